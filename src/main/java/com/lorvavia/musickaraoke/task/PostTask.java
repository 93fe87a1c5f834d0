package com.lorvavia.musickaraoke.task;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs its second parameter, as the request body, to the URL in its first and hands the answer's
 * text to onSuccess. Any failure ends in onError.
 */
public class PostTask extends TextFetchTask {

    public interface PostListener extends TextListener {
    }

    public PostTask(Context context, PostListener listener) {
        super(context, listener);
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
            return readText(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
