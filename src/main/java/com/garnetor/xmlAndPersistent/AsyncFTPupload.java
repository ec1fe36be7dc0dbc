/*
 * Logs in through AsyncFTPcheck.login and stores each listed file from the XML folder into the
 * server folder named by MarcosStrings.gcamversion. It counts each store the server accepts, and
 * onPostExecute toasts the count or a failure.
 */
package com.garnetor.xmlAndPersistent;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.garnetor.FixMarco;
import com.garnetor.strings.MarcosStrings;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the XMLs chosen in Upload.xmllist to the XML server with the upload account; the
 * result is the number uploaded, or -1 when the upload failed.
 */
public class AsyncFTPupload extends AsyncTask<Integer, Void, Integer> {

    @Override
    protected Integer doInBackground(Integer... params) {
        FTPClient client = new FTPClient();
        try {
            if (!AsyncFTPcheck.login(client, MarcosStrings.user, Upload.password)) return -1;
            int count = 0;
            for (String name : Upload.xmllist) {
                InputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + name));
                // A store the server refuses is not counted, and the loop goes on with the next
                // name.
                if (client.storeFile(MarcosStrings.gcamversion + "/" + name, in)) count++;
                in.close();
            }
            client.logout();
            return count;
        } catch (IOException e) {
            Log.e(MarcosStrings.TAG, "XML upload failed", e);
            return -1;
        } finally {
            AsyncFTPcheck.disconnect(client);
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        FixMarco.toaster(count < 0 ? "Upload failed!" : count + " XML(s) uploaded!");
    }
}
