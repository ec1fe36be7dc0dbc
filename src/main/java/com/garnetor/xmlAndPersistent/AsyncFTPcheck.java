package com.garnetor.xmlAndPersistent;

import android.os.AsyncTask;
import android.util.Log;

import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.IOException;

/**
 * Asks the XML server for its newest file; Fixes.lastFTPmod shows the found-XML popup when it
 * is newer than .lastmod.
 */
public class AsyncFTPcheck extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        FTPClient client = new FTPClient();
        try {
            if (login(client, "anonymous", "")) {
                Fixes.lastFTPmod(client, false, new FTPFile[0]);
                client.logout();
            }
        } catch (IOException e) {
            Log.e(MarcosStrings.TAG, "XML check failed", e);
        } finally {
            disconnect(client);
        }
        return null;
    }

    // connects to the XML server (UTF-8 file names) and logs in for binary transfers
    static boolean login(FTPClient client, String user, String password) throws IOException {
        client.setControlEncoding("UTF-8");
        client.connect(MarcosStrings.server, MarcosStrings.port);
        if (!client.login(user, password)) return false;
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        return true;
    }

    static void disconnect(FTPClient client) {
        try {
            if (client.isConnected()) client.disconnect();
        } catch (IOException e) {
            Log.e(MarcosStrings.TAG, "disconnect failed", e);
        }
    }
}
