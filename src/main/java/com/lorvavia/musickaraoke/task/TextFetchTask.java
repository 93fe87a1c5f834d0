/*
 * Fetches a URL's body as text through the AsyncTask lifecycle. onPreExecute calls onStart, and
 * doInBackground opens the connection and leaves the reading to readText. PostTask uses the same
 * readText after sending its body. onPostExecute treats null as failure and calls onError, and any
 * other string goes to onSuccess.
 */
package com.lorvavia.musickaraoke.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the text at the URL given to execute. Any failure, including an HTTP error status, ends in
 * onError.
 */
public class TextFetchTask extends AsyncTask<String, Void, String> {

    public interface TextListener {
        void onStart();

        void onSuccess(String response);

        void onError();
    }

    private Context context;
    private TextListener listener;

    public TextFetchTask(Context context, TextListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Without a request method set, HttpURLConnection sends a GET.
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            return readText(connection);
        } catch (IOException e) {
            e.printStackTrace();
            // null is the only failure signal; an empty body is a success and reaches onSuccess as
            // "".
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            listener.onError();
        } else {
            listener.onSuccess(response);
        }
    }

    /**
     * Reads the whole answer as UTF-8 and disconnects. Throws on a status other than 200.
     */
    static String readText(HttpURLConnection connection) throws IOException {
        try {
            // Turning a non-200 status into an IOException makes callers handle it like a network
            // error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response header names.
            return out.toString("UTF-8");
        } finally {
            // Disconnects on success and on failure alike, so callers must not reuse the
            // connection.
            connection.disconnect();
        }
    }
}
