/*
 * Deletes a list of files off the main thread while a non-cancelable progress dialog is shown,
 * then signals the caller through its Handler. onPreExecute shows the dialog. doInBackground
 * deletes each file, removes its MediaStore video row, notifies observers and publishes the index.
 * onPostExecute dismisses the dialog and sends an empty Message to the handler.
 */
package com.zenlavex.HDvideoplayer.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class DeleteFilesTask extends AsyncTask<Void, Integer, Void> {

    private Activity activity;
    private ArrayList<File> files;
    private Handler handler;
    private ProgressDialog progressDialog;

    public DeleteFilesTask(Activity activity, ArrayList<File> files, Handler handler) {
        this.activity = activity;
        this.files = files;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.activity);
        if (!this.activity.isFinishing() && this.progressDialog != null) {
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Deleting...");
            this.progressDialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... args0) {
        for (int i = 0; i < this.files.size(); i++) {
            Uri contentUri;
            // The File is rebuilt from the element's path string, and the delete result is
            // ignored, so the MediaStore row is removed even when the file itself stayed.
            File localdata = new File(this.files.get(i).toString());
            localdata.delete();

            // From Android N on, a content URI is built through the FileProvider authority, and
            // older versions use a plain file URI. Either URI is used only for the change
            // notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentUri = FileProvider.getUriForFile(this.activity, "com.zenlavex.HDvideoplayer.provider", localdata);
            } else {
                contentUri = Uri.fromFile(localdata);
            }
            try {
                // Matches the _data column against the file's path; failures are ignored so the
                // loop goes on.
                this.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{localdata.getAbsolutePath()});
                this.activity.getContentResolver().notifyChange(contentUri, null);
            } catch (Exception e) {
            }

            // Publishes the zero-based index, so after the first file the dialog reads
            // "Deleting... 0".
            publishProgress(i);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.progressDialog.setMessage("Deleting... " + progress[0]);
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (!this.activity.isFinishing() && this.progressDialog != null) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            this.handler.sendMessage(new Message());
        } catch (Exception e2) {
        }
    }
}
