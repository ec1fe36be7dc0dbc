/*
 * Shows a progress dialog that cannot be cancelled, then, in an AsyncTask, logs in anonymously,
 * lists the version folder on the server and fetches each file into the XML folder. Progress
 * reaches the dialog through onProgressUpdate on the main thread. onPostExecute closes the dialog
 * and either records the download or shows PopUp.updatefailed.
 */
package com.garnetor.xmlAndPersistent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.garnetor.FixMarco;
import com.garnetor.fixes.Fixes;
import com.garnetor.popUp.PopUp;
import com.garnetor.strings.MarcosStrings;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads every XML of this version from the XML server into the XML folder, with a progress
 * bar; afterwards .lastmod holds the server's newest timestamp.
 */
public class Download {

    public static void progress(Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("Downloading XMLs");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();

        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                FTPClient client = new FTPClient();
                try {
                    if (!AsyncFTPcheck.login(client, "anonymous", "")) return false;
                    FTPFile[] files = client.listFiles(MarcosStrings.gcamversion);
                    // an empty listing counts as failed, as in Fixes.lastFTPmod
                    if (files.length == 0) return false;
                    for (int i = 0; i < files.length; i++) {
                        // Progress is sent before each file, so the bar shows how many files are
                        // already done: with 3 files it shows 0, 1 and 2 of 3.
                        publishProgress(i, files.length);
                        File local = new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/" + files[i].getName());
                        // A file of the same name in the XML folder is overwritten.
                        OutputStream out = new FileOutputStream(local);
                        boolean done = client.retrieveFile(MarcosStrings.gcamversion + "/" + files[i].getName(), out);
                        out.close();
                        // The first failed transfer ends the task as failed, and files fetched
                        // before it stay on disk.
                        if (!done) return false;
                    }
                    client.logout();
                    return true;
                } catch (IOException e) {
                    Log.e(MarcosStrings.TAG, "XML download failed", e);
                    return false;
                } finally {
                    AsyncFTPcheck.disconnect(client);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The maximum is set on each update because the file count is known only inside
                // the background task.
                dialog.setMax(values[1]);
                dialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                dialog.dismiss();
                if (success) {
                    // Stores the value already held in FixMarco.lastOnlineModified and sets
                    // xmlDownloadFinished; a failure leaves both unchanged.
                    Fixes.writeLineToFile(new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.lastmod"), String.valueOf(FixMarco.lastOnlineModified));
                    FixMarco.xmlDownloadFinished = true;
                    FixMarco.toaster("XMLs updated!");
                } else {
                    PopUp.updatefailed();
                }
            }
        }.execute();
    }
}
