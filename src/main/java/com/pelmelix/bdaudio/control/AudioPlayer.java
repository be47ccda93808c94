package com.pelmelix.bdaudio.control;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelmelix.bdaudio.listener.MessageListener;

/**
 * Speaks text through the speech SDK; MessageListener logs each utterance's callbacks.
 */
public class AudioPlayer {

    private SpeechSynthesizer synthesizer;

    public AudioPlayer(Context context) {
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(new MessageListener());
    }

    /**
     * Text the SDK cannot speak (null or empty) reaches MessageListener.onError.
     */
    public void speak(String text) {
        synthesizer.speak(text);
    }

    public void release() {
        synthesizer.release();
    }
}
