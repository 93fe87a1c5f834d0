/*
 * Records microphone audio into a WAV file on a background thread. start first stops any earlier
 * thread, then runs record. record writes a zero-size header, reads from AudioRecord while running
 * is set, passes each buffer that is not paused to the listener and appends it, then rewrites the
 * header with the real byte count. running and paused are volatile because the caller's thread
 * sets them and the loop reads them. Because stop joins the thread, the header is complete once
 * stop returns.
 */
package com.lorvavia.musickaraoke.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lorvavia.musickaraoke.listener.BufferListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16-bit mono PCM from the microphone on its own thread, hands each buffer to the
 * listener and writes the samples to the path as a WAV file. While paused, what is read is
 * dropped. Each start records the file anew.
 */
public class AudioEncoder {
    /**
     * The fixed 44-byte header of a plain PCM WAV file: the RIFF, fmt and data chunk headings with
     * no extra fields.
     */
    private static final int HEADER_SIZE = 44;

    private final String path;
    private final int sampleRate;
    private final BufferListener listener;
    private volatile boolean running;
    private volatile boolean paused;
    private Thread thread;

    public AudioEncoder(String path, int sampleRate, BufferListener listener) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.listener = listener;
    }

    public void start() {
        // Joining any earlier thread first means only one thread writes the file at a time.
        stop();
        running = true;
        paused = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioEncoder");
        thread.start();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends the recording thread and completes the file's header.
     */
    public void stop() {
        running = false;
        if (thread != null) {
            try {
                // The loop sees running cleared only after its current read returns, so join can
                // wait up to one buffer's length.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private void record() {
        // The buffer is the larger of the platform minimum and sampleRate / 5 bytes; at 44100 Hz
        // that is 8820 bytes, or 4410 samples, which is 0.1 s of mono 16-bit audio.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        short[] buffer = new short[bufferSize / 2];
        ByteBuffer bytes = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            try {
                // Truncating first keeps a shorter new take from leaving the old recording's tail
                // in the file.
                file.setLength(0);
                // A header with size 0 reserves the first 44 bytes, and the data follows it. The
                // header is written again at the end, once the size is known.
                file.write(header(0));
                long dataSize = 0;
                recorder.startRecording();
                while (running) {
                    int length = recorder.read(buffer, 0, buffer.length);
                    // Reads continue while paused so the recorder's buffer keeps draining, but
                    // those samples are dropped. Error codes and empty reads are skipped the same
                    // way.
                    if (length <= 0 || paused) {
                        continue;
                    }
                    listener.onBuffer(buffer, length);
                    bytes.clear();
                    // The short view inherits little-endian order from bytes, so each sample is
                    // stored low byte first as WAV requires, and length samples fill length * 2
                    // bytes.
                    bytes.asShortBuffer().put(buffer, 0, length);
                    file.write(bytes.array(), 0, length * 2);
                    dataSize += length * 2;
                }
                recorder.stop();
                file.seek(0);
                file.write(header(dataSize));
            } finally {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recorder.release();
        }
    }

    private byte[] header(long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes; for 8820 data bytes it is 8820 +
        // 44 - 8 = 8856.
        header.put("RIFF".getBytes()).putInt((int) (dataSize + HEADER_SIZE - 8)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate is sampleRate * 2 and block align is 2 because each frame is one 16-bit
        // channel; the line before set the fmt size to 16, format 1 (PCM) and 1 channel.
        header.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataSize);
        return header.array();
    }
}
