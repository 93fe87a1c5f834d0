/*
 * Reuses one Toast so each new message replaces the shown text rather than queueing another toast.
 */
package com.lorvavia.musickaraoke.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static ToastHelper instance;
    /**
     * Static, so building another ToastHelper with the public constructor replaces the Toast that
     * the singleton shows.
     */
    private static Toast toast;

    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public ToastHelper(Context context) {
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }


    public void show(String msg){
        // The duration is reset on every call, before the text changes.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }
}
