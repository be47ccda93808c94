// Stand-in for the Baidu speech SDK's com.baidu.tts.client.SpeechSynthesizer (the SDK and its cloud
// service are not on Maven Central). It makes no audio: speak gives each call the next utterance
// id and reports to the listener, at once and in order, synthesis start, data (progress = the
// number of characters), synthesis finish, speech start, progress and finish; text it cannot
// speak (null or empty) gets onError instead.
package com.baidu.tts.client;

import android.content.Context;

public class SpeechSynthesizer {
    /** The error code given to onError for text that cannot be spoken. */
    private static final int ERROR_TEXT_EMPTY = -1;

    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;
    private int nextUtterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /** The stand-in synthesizes nothing, so it needs no context. */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void speak(String text) {
        String id = String.valueOf(nextUtterance++);
        if (text == null || text.isEmpty()) {
            SpeechError error = new SpeechError();
            error.code = ERROR_TEXT_EMPTY;
            error.description = "text is empty";
            if (listener != null) {
                listener.onError(id, error);
            }
            return;
        }
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeDataArrived(id, new byte[0], text.length(), 0);
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            listener.onSpeechProgressChanged(id, text.length());
            listener.onSpeechFinish(id);
        }
    }

    /** Drops the listener; the next getInstance gives a fresh synthesizer. */
    public void release() {
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        listener = null;
    }
}
