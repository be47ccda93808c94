/*
 * Checks how SoundUtils turns numbers, turn-prompt data strings, messages and repeated calls into
 * sequences of sound clips. Each test gets a fresh SoundUtils on the Robolectric application and a
 * SpokenClips over it, which reads back the clip names played through the SoundPool shadow.
 * Expected names pass through words(), which adds the "basic_" prefix. numberData is checked
 * directly without playing anything. The other tests wait on the playing thread through
 * clips.next, which returns only the clips played since its previous call, so the assertions
 * within a test must follow the order of play.
 */
package com.pelmelix.map;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundUtilsTest {
    /**
     * Passed as the road argument of playData. Tests that pass it expect a trailing "road" clip
     * after a left or right turn; tests that pass null expect none.
     */
    private static final int[] ROAD = {-5, 1};
    private SoundUtils soundUtils;
    private SpokenClips clips;

    @Before
    public void setUp() throws Exception {
        soundUtils = new SoundUtils(RuntimeEnvironment.getApplication());
        clips = new SpokenClips(soundUtils);
    }

    /**
     * Rewrites the given array in place. "road" is left unprefixed because SpokenClips names any
     * id outside soundMap "road". For example, words("3", "ten") gives ["basic_3", "basic_ten"].
     */
    private static List<String> words(String... names) {
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].equals("road") ? "road" : "basic_" + names[i];
        }
        return asList(names);
    }

    private void assertNumber(int number, String... names) {
        // The number is the assertion message, so a failure names the case. numberData returns int
        // arrays whose first element is the sound id that names() looks up.
        assertEquals("" + number, words(names), clips.names(soundUtils.numberData(number)));
    }

    @Test
    public void numbersAreSpokenInChineseOrderFromTheirLastThreeDigits() {
        // Zero gives no clips. 10 is "ten" without a leading 1. 105 speaks its inner zero. 110
        // ends on "ten" with no zero. 1234 keeps only 234.
        assertNumber(0);
        assertNumber(10, "ten");
        assertNumber(35, "3", "ten", "5");
        assertNumber(105, "1", "hundred", "0", "5");
        assertNumber(110, "1", "hundred", "1", "ten");
        assertNumber(1234, "2", "hundred", "3", "ten", "4");
    }

    private void assertPlayData(String data, int[] road, String... names) throws Exception {
        soundUtils.playData(data, road);
        // With no names, next(0) skips its waiting loop, sleeps 50 ms and must return an empty
        // list, which asserts that nothing was played.
        assertEquals(data, words(names), clips.next(names.length));
    }

    @Test
    public void turnPromptsSpeakDistanceTurnAndRoad() throws Exception {
        // The third field, 350, is spoken as metres. The last field, 1, is a left turn, and ROAD
        // adds "into road".
        assertPlayData("1,2,350,1,x,1", ROAD, "forward", "3", "hundred", "5", "ten", "m", "left", "into", "road");
        // A distance of 0 replaces the distance with "turn". A distance of -1 drops the "forward"
        // lead-in as well.
        assertPlayData("1,2,0,1,x,2", ROAD, "forward", "turn", "right");
        assertPlayData("1,2,-1,1,x,1", ROAD, "left");
        // km with one decimal, truncated, a zero decimal included; 1080 m is over 100 m, so the road follows
        assertPlayData("1,2,1080,1,x,1", ROAD, "forward", "1", "point", "0", "km", "left", "into", "road");
        // the road only after a left or right turn
        assertPlayData("1,2,350,1,x,1-7", ROAD, "forward", "3", "hundred", "5", "ten", "m", "left", "then", "off");
        assertPlayData("1,2,350,1,x,1", null, "forward", "3", "hundred", "5", "ten", "m", "left");
    }

    @Test
    public void turnCodesCoverLanesRotariesAndArrival() throws Exception {
        // Codes joined by '-' are each spoken, with "then" between consecutive ones; 35 and 42
        // carry a lane count, and 10 to 12 and 15 are rotary exits.
        assertPlayData("1,2,-1,1,x,35-42-10-11-12-15-9-2!x", null,
                "leftpath", "5", "npath", "then", "rightpath", "2", "npath", "then", "rotary", "off", "then",
                "rotary", "left", "then", "rotary", "straight", "then", "rotary", "right", "then", "arrive",
                "then", "right");
    }

    @Test
    public void messagesAreSpokenByCode() throws Exception {
        // Fourth field 2 with value 3 gives the deviation clip. Type 5 with value 6 gives the fire
        // station clip, and type 3 with value 3 plays nothing.
        assertPlayData("1,2,0,2,x,3", null, "deviate");
        assertPlayData("1,2,0,5,x,6", null, "firestation");
        // Besides the name lookup, this confirms that the raw resource itself reached the
        // SoundPool shadow.
        assertTrue(shadowOf(SpokenClips.<SoundPool>field(soundUtils, "soundpool"))
                .wasResourcePlayed(R.raw.basic_firestation_3040));
        // With '#' on the type, the value "2#8" speaks the turn and then the traffic-light clip,
        // with no "then" between them.
        assertPlayData("1,2,-1,1#,x,2#8", null, "right", "trafficlight");
        assertPlayData("1,2,0,3,x,3", null);
    }

    @Test
    public void repeatedTurnPointsAndOverspeedWithin20sAreDropped() throws Exception {
        VoicePoint vp = new VoicePoint();
        vp.setType("1");
        vp.setDisFlag(-1);
        vp.setTurnInLinkId("none");
        vp.setValue("2");
        // The same turn point played twice yields a single "right" clip.
        soundUtils.play(vp);
        soundUtils.play(vp);
        assertEquals(words("right"), clips.next(1));

        // Within 20 s only the first overspeed call is spoken. refresh() lets the next one
        // through. 1120 speaks its last three digits, 120.
        soundUtils.playOverSpeed(60);
        soundUtils.playOverSpeed(80);
        assertEquals(words("overspeed", "6", "ten"), clips.next(3));
        soundUtils.refresh();
        soundUtils.playOverSpeed(1120);
        assertEquals(words("overspeed", "1", "hundred", "2", "ten"), clips.next(5));
    }

    @Test
    public void startAndEndAreSpokenOnceAndTheEndFollowsADeviation() throws Exception {
        // Start and end are each spoken once despite the double calls. The two yaw calls together
        // add one deviation clip, which comes before the end.
        soundUtils.playStart();
        soundUtils.playStart();
        soundUtils.playYaw("0");
        soundUtils.playYaw("1");
        soundUtils.playEnd();
        soundUtils.playEnd();
        assertEquals(words("start", "deviate", "end"), clips.next(3));
    }
}
