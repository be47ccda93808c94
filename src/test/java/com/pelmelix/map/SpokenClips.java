package com.pelmelix.map;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the clips a SoundUtils played, in order, from Robolectric's SoundPool shadow (a clip
 * loaded outside soundMap, a road name, is "road"). It makes every basic hold 1 ms so that the
 * queue thread plays at once.
 */
final class SpokenClips {
    private final Map<Integer, String> names = new HashMap<>();
    private final ShadowSoundPool pool;
    private int seen;

    SpokenClips(SoundUtils soundUtils) throws Exception {
        Map<String, Integer> soundMap = field(soundUtils, "soundMap");
        soundMap.forEach((name, id) -> names.put(id, name));
        Map<String, Integer> holds = field(soundUtils, "soundHoldMap");
        holds.replaceAll((name, hold) -> 1);
        pool = shadowOf((SoundPool) field(soundUtils, "soundpool"));
    }

    String name(int soundId) {
        return names.getOrDefault(soundId, "road");
    }

    List<String> names(List<int[]> clips) {
        List<String> list = new ArrayList<>();
        for (int[] clip : clips) {
            list.add(name(clip[0]));
        }
        return list;
    }

    /** The clips played since the last call, once at least n have been (or after 5 s). */
    List<String> next(int n) throws Exception {
        List<ShadowSoundPool.Playback> played = field(pool, "playedSounds");
        for (int i = 0; i < 250 && played.size() < seen + n; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        List<String> list = new ArrayList<>();
        for (Object p : played.toArray()) {
            list.add(name(((ShadowSoundPool.Playback) p).soundId));
        }
        List<String> fresh = list.subList(seen, list.size());
        seen = list.size();
        return fresh;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
