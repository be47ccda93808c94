/*
 * Drives NavActivity through a navigation job against a local map server, feeding location fixes
 * by hand. The web map's javascript calls are read from the last URL loaded into the WebView.
 * setUp starts the server on a free port, points the library's navigation and base URLs at it,
 * grants location permission and builds the launch Intent with the target, bind points and
 * vehicle. tearDown stops the location singleton and the server, so each test starts without the
 * last one's state. Server answers are posted to the main looper, so every fix idles it and
 * awaitJs keeps idling while it polls. SpokenClips follows the voice prompts given to the shared
 * sound helper.
 */
package com.pelmelix.map;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.mapserver.MapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;

/** The navigation job from NavActivity over the map server stand-in's path. */
@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {
    private MapServer server;
    private Intent intent;
    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, so several runs never clash over a fixed one.
        server = MapServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        // The builder writes static configuration, which is why the closed-port test can swap
        // mapBaseUrl and put it back.
        new ZJXLMapBuilder.Builder(RuntimeEnvironment.getApplication(), "test")
                .mapNavigationUrl(base + "/map/navigation.jsp").mapBaseUrl(base + "/app/").build();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // from 胜利路 and 平安路's corner (120.145,30.24) 445 m north
        intent = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class)
                .putExtra("targeLat", 30.244).putExtra("targeLon", 120.145)
                .putExtra("bindPoints", "").putExtra("vehicleNo", "浙A12345");
    }

    @After
    public void tearDown() {
        LocationListener.getInstance().stop();
        server.stop();
    }

    /**
     * Speed is in metres per second, so 20 is shown as 72 km/h. Idling afterwards runs whatever
     * the fix posted to the main thread.
     */
    private void fix(double lon, double lat, float speed) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(speed);
        LocationListener.getInstance().mLocationListener.onLocationChanged(new AMapLocation(location));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call into the web map is loaded as a "javascript:" URL, so the last loaded URL is the
     * latest call.
     */
    private String js() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for the server's answer (posted to the main looper) to make this web map call. */
    private void awaitJs(String prefix) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, idling each time so that the posted answer can
        // run.
        for (int i = 0; i < 250 && !js().startsWith(prefix); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message is the actual URL, so a failure shows which call was made instead.
        assertTrue(js(), js().startsWith(prefix));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void navigatesWithPromptsReroutesAndEnds() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist for the
        // reads below.
        ActivityController<NavActivity> controller = Robolectric.buildActivity(NavActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        SpokenClips clips = new SpokenClips(ZJXLMapBuilder.soundUtils);
        // Finishing the page by hand makes the activity's first call into the map, a resize.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
        assertTrue(js().startsWith("javascript:resize("));

        // 1: the first fix asks for the path (east on 平安路, left into 胜利路)
        fix(120.141, 30.24, 10);
        // A path is "-|-|" followed by lon,lat points, each ended by '-'.
        awaitJs("javascript:startNav('-|-|120.141,30.24-120.145,30.24-120.145,30.244-',");
        long pathTime = System.currentTimeMillis();
        // 829.0 m is the path length: east 0.004° at latitude 30.24 is about 384.2 m, plus north
        // 0.004°, about 444.8 m.
        assertEquals("829.0米", text(R.id.tv_distance));
        // Text in whole minutes, with no hours and minutes above zero, means between 60 and 119
        // seconds remain.
        assertEquals("1分钟", text(R.id.tv_time));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(VISIBLE, seekBar.getVisibility());
        assertEquals(Arrays.asList("basic_start"), clips.next(1));

        // 2: 72 km/h on a 50 km/h link, then the left-turn voice point 250 m before 胜利路
        fix(120.1415, 30.24, 20);
        assertEquals("72.0", text(R.id.tv_speed));
        assertTrue(js(), js().startsWith("javascript:updateRoute('-|-|120.14"));
        // After the remaining path, updateRoute gets a heading of 90.0 (due east) and the speed
        // text.
        assertTrue(js(), js().endsWith("-120.145,30.24-120.145,30.244-',90.0,'72.0km/h')"));
        assertTrue(text(R.id.tv_distance), text(R.id.tv_distance).startsWith("781."));
        assertEquals(5, seekBar.getProgress());
        assertEquals(VISIBLE, activity.findViewById(R.id.road_status_view).getVisibility());
        assertTrue(text(R.id.tv_road_distance).startsWith("336."));
        assertEquals("胜利路", text(R.id.tv_road_name));
        assertEquals("进入", text(R.id.arrived_text));
        assertEquals(Arrays.asList("basic_overspeed", "basic_5", "basic_ten"), clips.next(3));
        fix(120.1424, 30.24, 10);
        assertEquals(Arrays.asList("basic_forward", "basic_2", "basic_hundred", "basic_5", "basic_ten", "basic_m",
                "basic_left", "basic_into", "road"), clips.next(9));
        // Reads the private sound pool by reflection to check that the road-name clip itself was
        // played.
        assertTrue(shadowOf(SpokenClips.<android.media.SoundPool>field(ZJXLMapBuilder.soundUtils, "soundpool"))
                .wasResourcePlayed(R.raw.road_1_900));

        // 3: 55 m south of the path; re-routing waits 5 s after an answer and 3 counted yaws
        Thread.sleep(Math.max(0, pathTime + 5100 - System.currentTimeMillis()));
        for (int i = 0; i < 5; i++) {
            // Each fix is 0.0005° of latitude, about 55 m, south of the street and moves about 29
            // m further east.
            fix(120.1427 + i * 0.0003, 30.2395, 10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Five off-path fixes still give only updateRoute, as no new path has come back yet.
        assertTrue(js(), js().startsWith("javascript:updateRoute("));
        fix(120.1442, 30.2395, 10);
        // The new path starts at the fix's longitude snapped to the street's latitude, 30.24.
        awaitJs("javascript:startNav('-|-|120.1442,30.24-120.145,30.24-120.145,30.244-',");
        assertEquals(Arrays.asList("basic_deviate"), clips.next(1));

        // 4: back on the path and north to the end point; later fixes are ignored
        fix(120.1447, 30.24, 10);
        fix(120.145, 30.241, 10);
        assertTrue(js(), js().startsWith("javascript:updateRoute('-|-|120.145,30.241"));
        // the end voice point: endNav, then the last updateRoute of the same fix
        fix(120.145, 30.2439, 10);
        String last = js();
        assertTrue(last, last.startsWith("javascript:updateRoute('-|-|120.145,30.2439-120.145,30.244-'"));
        fix(120.145, 30.2441, 10);
        // A later fix past the end leaves the last call unchanged, as navigation has ended.
        assertEquals(last, js());
        assertEquals(Arrays.asList("basic_end"), clips.next(1));

        // 5: exit with confirmation
        activity.findViewById(R.id.tv_exit).performClick();
        // The first exit tap only swaps the exit row for the confirmation row.
        assertEquals(VISIBLE, activity.findViewById(R.id.ll_exit_ture).getVisibility());
        assertEquals(INVISIBLE, activity.findViewById(R.id.ll_exit).getVisibility());
        activity.findViewById(R.id.tv_cancle).performClick();
        assertEquals(GONE, activity.findViewById(R.id.ll_exit_ture).getVisibility());
        activity.findViewById(R.id.tv_exit_true).performClick();
        assertTrue(activity.isFinishing());
        LocationListener location = LocationListener.getInstance();
        // Destroying the activity replaces the location singleton, so getInstance then returns a
        // new object.
        controller.pause().stop().destroy();
        assertNotSame(location, LocationListener.getInstance());
    }

    @Test
    public void aFailedPathRequestIsAskedAgainAndDistancesParseUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        String mapServer = ZJXLMapBuilder.mapBaseUrl;
        // Binding and then releasing a loopback port gives a port that nothing listens on, so a
        // request to it fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The German locale writes a decimal comma, which the distance check below must survive.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
            webView = activity.findViewById(R.id.webview);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
            // Only the first path request goes to the closed port; the real server is put back
            // straight after that fix.
            ZJXLMapBuilder.mapBaseUrl = "http://127.0.0.1:" + closedPort + "/app/";
            fix(120.141, 30.24, 10);
            ZJXLMapBuilder.mapBaseUrl = mapServer;
            // Up to 49 more fixes, 50 ms apart and 0.0001° further east each, until a retried
            // request brings a path.
            for (int i = 1; i < 50 && !js().startsWith("javascript:startNav("); i++) {
                Thread.sleep(50);
                fix(120.141 + i * 0.0001, 30.24, 10);
            }
            assertTrue(js(), js().startsWith("javascript:startNav('-|-|120.14"));
            // The distance must still read as digits, a dot, digits and 米, under the comma locale.
            assertTrue(text(R.id.tv_distance), text(R.id.tv_distance).matches("\\d+\\.\\d+米"));
        } finally {
            // Restores the locale even on failure, since the default is shared by later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void backTwiceWithinASecondExits() {
        activity = Robolectric.buildActivity(NavActivity.class, intent).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        // The first back press only shows a toast; the second, within the second, finishes the
        // activity.
        assertEquals("再按一次退出导航", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
