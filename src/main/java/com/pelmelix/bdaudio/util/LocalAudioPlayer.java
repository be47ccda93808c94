/*
 * Plays a short asset clip off the main thread. The whole file is loaded into memory and handed to
 * a streaming AudioTrack in one write. The thread then sleeps for the clip's duration before
 * stopping and releasing the track. Each call starts its own thread and track, so overlapping
 * calls play at the same time and share nothing.
 */
package com.pelmelix.bdaudio.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a bundled clip from assets: raw PCM, 16 kHz, mono, 16-bit.
 */
public class LocalAudioPlayer {

    private static final String TAG = "LocalAudioPlayer";
    /**
     * Must match the clip's recorded rate, since the sleep below derives the duration from it as
     * well.
     */
    private static final int SAMPLE_RATE = 16000;

    /**
     * Reads assets/fileName and writes it to an AudioTrack on a worker thread, which then waits
     * for the clip's length (2 bytes a sample) before releasing the track.
     */
    public void play(final String fileName, final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try (InputStream in = ctx.getAssets().open(fileName)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // Copies in chunks until end of stream, so the asset's size need not be known
                    // beforehand.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    data = out.toByteArray();
                } catch (IOException e) {
                    Log.e(TAG, "cannot read " + fileName, e);
                    return;
                }
                int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuffer, data.length), AudioTrack.MODE_STREAM);
                try {
                    track.play();
                    track.write(data, 0, data.length);
                    // Duration in ms is bytes × 1000 / (rate × 2 bytes): a 64000-byte clip gives
                    // 64000 × 1000 / 32000 = 2000 ms.
                    Thread.sleep(data.length * 1000L / (SAMPLE_RATE * 2));
                    track.stop();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the thread; the finally block still releases
                    // the track.
                    Thread.currentThread().interrupt();
                } finally {
                    track.release();
                }
            }
        }).start();
    }
}
