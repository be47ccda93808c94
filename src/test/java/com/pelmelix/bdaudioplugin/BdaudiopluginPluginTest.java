/*
 * Tests the "bdaudioplugin" method channel by calling its registered handler directly, with
 * MethodCalls whose arguments are a sound and a message. It covers both ways of registering: the
 * engine binding and the older Registrar. Robolectric's AudioTrack listener counts the PCM bytes
 * written, so a clip's playback can be compared with the asset's size. Robolectric's captured log
 * shows whether a message was spoken instead. The listener is added before each test and removed
 * after it, because the listener registry in ShadowAudioTrack is static and would otherwise keep
 * old tests' listeners.
 */
package com.pelmelix.bdaudioplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/** The "bdaudioplugin" channel, driven as the Dart side would through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BdaudiopluginPluginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Atomic because the audio listener adds to it while the loop in assertClipPlays reads it, and
     * playback may write from a thread other than the test's.
     */
    private final AtomicInteger pcmBytes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener =
            (track, data, format) -> pcmBytes.addAndGet(data.length);

    @Before
    public void listenToAudio() {
        // Must be in place before playAudio is called, or the first writes of the clip would go
        // uncounted.
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(audioListener);
    }

    /**
     * Puts both keys in the map even when a value is null, so the handler sees the keys present
     * with null values.
     */
    private static Object call(BinaryMessenger messenger, String method, String sound, String message) {
        Map<String, Object> args = new HashMap<>();
        args.put("sound", sound);
        args.put("message", message);
        // A one-element array lets the anonymous Result write the answer. "no answer" stays if the
        // handler calls neither success nor notImplemented before onMethodCall returns, so only a
        // synchronous answer is seen.
        Object[] answer = {"no answer"};
        messenger.getMethodCallHandler("bdaudioplugin").onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer[0];
    }

    /** A known clip name reaches the AudioTrack as the whole bundled .pcm. */
    private void assertClipPlays(BinaryMessenger messenger) throws Exception {
        // The expected byte count is the bundled asset's length, read through the same
        // AssetManager the plug-in runs against.
        int clip = app.getAssets().open("uploadDeliveryNote.pcm").readAllBytes().length;
        // playAudio answers null at once while playback carries on, so the bytes are awaited
        // below.
        assertNull(call(messenger, "playAudio", "uploadDeliveryNote.pcm", "unused"));
        // Polls every 20 ms for up to 5 s, stopping early once the count reaches the clip size.
        long deadline = System.currentTimeMillis() + 5000;
        while (pcmBytes.get() < clip && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Guards against an empty asset, which would make the equality below pass with nothing
        // played.
        assertTrue(clip > 0);
        // Exact equality: the whole clip was written once, neither cut short nor repeated.
        assertEquals(clip, pcmBytes.get());
    }

    /** Anything else is spoken: MessageListener logs the utterance's end of playback. */
    private static void assertSpoken(BinaryMessenger messenger, String sound) {
        // Clears earlier logs so that only this call's utterance can satisfy the check.
        ShadowLog.clear();
        assertNull(call(messenger, "playAudio", sound, "货物已到达"));
        assertTrue(ShadowLog.getLogsForTag("MessageListener").stream()
                .anyMatch(l -> l.msg.startsWith("播放结束回调")));
    }

    @Test
    public void attachedToEngine_answersVersion_playsClipOrSpeaks_andDetaches() throws Exception {
        FlutterEngine engine = new FlutterEngine();
        FlutterPluginBinding binding = new FlutterPluginBinding(app, engine);
        BdaudiopluginPlugin plugin = new BdaudiopluginPlugin();
        plugin.onAttachedToEngine(binding);
        BinaryMessenger messenger = engine.getDartExecutor();

        // Expects the version string built from "Android " and the device's release.
        assertEquals("Android " + Build.VERSION.RELEASE, call(messenger, "getPlatformVersion", null, null));
        assertClipPlays(messenger);
        // The empty string, an unknown file name and a bare name without the .pcm suffix all fall
        // through to speech.
        assertSpoken(messenger, "");
        assertSpoken(messenger, "unknownClip.mp3");
        assertSpoken(messenger, "freightArrived");
        // stopAudio is not handled by the plug-in, so the handler reports notImplemented.
        assertEquals("not implemented", call(messenger, "stopAudio", null, null));

        plugin.onDetachedFromEngine(binding);
        // Detaching must unregister the handler from the messenger.
        assertNull(messenger.getMethodCallHandler("bdaudioplugin"));
    }

    @Test
    public void oldEmbedding_registerWith_setsUpThePlayers() throws Exception {
        // A bare messenger stands in for the engine's; the Registrar supplies it and the
        // application context, as the old embedding would.
        BinaryMessenger messenger = new BinaryMessenger();
        BdaudiopluginPlugin.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public Context context() {
                return app;
            }
        });
        assertClipPlays(messenger);
        // A null sound is also spoken, not played.
        assertSpoken(messenger, null);
    }
}
