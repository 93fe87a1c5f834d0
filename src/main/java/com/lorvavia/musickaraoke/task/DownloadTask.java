/*
 * Downloads one URL into the given file through the AsyncTask lifecycle. onPreExecute calls
 * onStart on the UI thread, and doInBackground streams the body to the file and publishes
 * percentages. onProgressUpdate forwards them to onProgress. onPostExecute chooses onComplete or
 * onError depending on whether the background step returned the file or null.
 */
package com.lorvavia.musickaraoke.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL given to execute into the file, reporting the percent done when the server gives
 * the length. Any failure ends in onError.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onError();

        void onComplete(File file);
    }

    private Context context;
    private File file;
    private DownloadListener listener;

    public DownloadTask(Context context, File file, DownloadListener listener) {
        this.context = context;
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected File doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Any status other than 200 gives null before the file is opened, so the file stays as
            // it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // This is -1 when the server sends no length, and then no progress is published.
            long length = connection.getContentLengthLong();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    // The check also avoids dividing by zero. After 250000 of 1000000 bytes, the
                    // value is 25. One value is published per chunk of up to 8192 bytes, so the
                    // same percent can repeat.
                    if (length > 0) {
                        publishProgress((int) (done * 100 / length));
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails; the file may then hold
                // part of the body, and the task returns null.
                out.close();
                in.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File result) {
        if (result == null) {
            listener.onError();
        } else {
            listener.onComplete(result);
        }
    }
}
