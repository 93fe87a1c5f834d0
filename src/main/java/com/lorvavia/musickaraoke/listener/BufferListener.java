package com.lorvavia.musickaraoke.listener;

/**
 * Receives each buffer of recorded samples; only the first length samples are valid.
 */
public interface BufferListener {
    void onBuffer(short[] buffer, int length);
}
