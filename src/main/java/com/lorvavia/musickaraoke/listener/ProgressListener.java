package com.lorvavia.musickaraoke.listener;

/**
 * Tells which button of a dialog was chosen, by the button's view id.
 */
public interface ProgressListener {
    void onProgress(int id);
}
