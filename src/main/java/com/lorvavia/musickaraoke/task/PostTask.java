package com.lorvavia.musickaraoke.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs its second parameter, as the request body, to the URL in its first and hands the answer's
 * text to onSuccess. Any failure ends in onError.
 */
public class PostTask extends AsyncTask<String, Void, String> {

    public interface PostListener {
        void onStart();

        void onSuccess(String response);

        void onError();
    }

    private Context context;
    private PostListener listener;

    public PostTask(Context context, PostListener listener) {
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
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(params[1].getBytes("UTF-8"));
            out.close();
            return TextFetchTask.readText(connection);
        } catch (IOException e) {
            e.printStackTrace();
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
}
