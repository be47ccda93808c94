/*
 * Drives HomeActivity, SearchActivity and RouterActivity under Robolectric against a local
 * MapServer started for each test on a free port, with its URLs registered through ZJXLMapBuilder.
 * The map WebView is played by hand. pageFinished fires the WebViewClient callback, js reads the
 * last javascript: URL loaded, tap calls the page's bridge object, and fix feeds a location into
 * the LocationListener singleton. Server answers arrive on worker threads and are posted to the
 * main looper, so await polls and idles that looper until a condition holds. tearDown stops both
 * the server and the shared LocationListener so that no state carries into the next test.
 */
package com.pelmelix.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.mapserver.MapServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The home, search and route screens, from their Activities, against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Granted in setUp; the permission test denies the same set to bring up the alert.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private MapServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getPort() then reports for the base URLs.
        server = MapServer.start(0);
        app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getPort();
        // The builder sets global URLs that the activities read later; the search test swaps
        // ZJXLMapBuilder.mapBaseUrl directly and restores it afterwards.
        new ZJXLMapBuilder.Builder(app, "test").mapChooseUrl(base + "/map/choose.jsp").mapBaseUrl(base + "/app/").build();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        server.stop();
        LocationListener.getInstance().stop();
    }

    // ---- the device, the web page and the network, played as NOTES.md "Running the jobs here" says

    private static void fix(double lat, double lon) {
        // The location is handed straight to the listener's callback, as if the location service
        // had reported it. The arguments are latitude then longitude, while the page calls expect
        // longitude first.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationListener.getInstance().mLocationListener.onLocationChanged(new AMapLocation(location));
    }

    private static String pageFinished(ZJXLMapView map) {
        // Returns the javascript the activity loads in answer to the page finishing.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        return js(map);
    }

    private static String js(ZJXLMapView map) {
        // The shadow keeps only the most recent loadUrl, so each assertion must read it right
        // after the step that caused it.
        return shadowOf(map).getLastLoadedUrl();
    }

    /** The page's tap: injectedObject.setTxt(coords). */
    private static void tap(ZJXLMapView map, String coords) throws Exception {
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        Object bridge = shadowOf(map).getJavascriptInterface("injectedObject");
        Method setTxt = bridge.getClass().getMethod("setTxt", String.class);
        setTxt.setAccessible(true);
        setTxt.invoke(bridge, coords);
        // Runs whatever setTxt posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers come on a worker thread and are posted to the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so that posted
        // answers run. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PoiKeyWordBean poi(Intent intent) {
        return (PoiKeyWordBean) intent.getSerializableExtra("poiKeyWord");
    }

    // ---- home

    @Test
    public void homeCentresOnTheFixAndOpensRouteOrSearch() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With every permission granted, no alert dialog is expected.
        assertNull(ShadowDialog.getLatestDialog()); // permissions granted: no alert
        ZJXLMapView map = home.findViewById(R.id.mapview);
        assertTrue(pageFinished(map).startsWith("javascript:resize('"));
        // Latitude 30.2402 and longitude 120.1405 come out as toCenter(120.1405,30.2402), with
        // longitude first.
        fix(30.2402, 120.1405);
        assertEquals("javascript:toCenter(120.1405,30.2402)", js(map));
        home.findViewById(R.id.iv_current).performClick();
        assertEquals("javascript:addCurrentPoint(120.1405,30.2402)", js(map));

        // An empty tap must start nothing. The sleep and idle give any request it might have sent
        // time to answer before the check.
        tap(map, "");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The tapped coordinates are looked up on the server. The route intent carries the nearest
        // place, with ePoint equal to the tapped coordinates and arriveType -1.
        tap(map, "120.1503,30.2526");
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent route = shadowOf(home).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("青年加油站", poi(route).getName());
        assertEquals("120.1503,30.2526", poi(route).getePoint());
        assertEquals(-1, route.getIntExtra("arriveType", 0));

        // Search opens for a result with request code 9999 and openType 1.
        home.findViewById(R.id.ll_search).performClick();
        IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(9999, search.requestCode);
        assertEquals(1, search.intent.getIntExtra("openType", 0));
    }

    @Test
    public void homeAsksAgainUntilPermissionsAreGranted() {
        // Denying the permissions shows the alert. Its left button replaces it with a fresh alert.
        // After the permissions are granted, the right button closes the alert without opening
        // another.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("亲,不同意权限无法使用导航", ((TextView) alert.findViewById(R.id.tv_content)).getText().toString());
        alert.findViewById(R.id.btn_left).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(alert, again);
        assertTrue(!alert.isShowing() && again.isShowing());
        shadowOf(app).grantPermissions(PERMISSIONS);
        again.findViewById(R.id.btn_right).performClick();
        assertSame(again, ShadowDialog.getLatestDialog());
        assertTrue(!again.isShowing());
    }

    // ---- search

    private static ActivityController<SearchActivity> search(int openType) {
        // openType 1 is how home opens search and 3 is how the route screen does; the two tests
        // check different outcomes for each.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("openType", openType);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    @Test
    public void searchListsPlacesAndOpensTheRouteScreen() throws Exception {
        SearchActivity activity = search(1).get();
        TextView input = activity.findViewById(R.id.et_search);
        ListView list = activity.findViewById(R.id.lv);
        // Two texts are typed in quick succession. Idling 300 ms of looper time lets the delayed
        // search run, and the later sleep and idle catch any second answer that would change the
        // count.
        input.setText("人");
        input.setText("人民医");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> list.getAdapter().getCount() > 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount()); // only the last text was searched

        // getView builds the row so it can be read and clicked. A row click opens the route screen
        // with arriveType -1, while the row's arrive button gives 1.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("青年路88号", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("人民医院", poi(route).getName());
        assertEquals("120.1502,30.2452", poi(route).getePoint());
        assertEquals(-1, route.getIntExtra("arriveType", 0));
        row.findViewById(R.id.btn_arrive).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("arriveType", 0));

        // answers held back until both a tapped search (dialog shown) and a typed one (no dialog) are sent
        String mapServer = ZJXLMapBuilder.mapBaseUrl;
        // The latch holds this handler's answers until both searches have been sent. Its body
        // carries code "0" with null data.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noData.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"code\":\"0\",\"message\":\"成功\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noData.start();
        // Points searches at the held server; the original URL is restored once the answers are
        // checked.
        ZJXLMapBuilder.mapBaseUrl = "http://127.0.0.1:" + noData.getAddress().getPort() + "/app/";
        // Tapping the search button shows the loading dialog. The typed text then sends a second
        // search without a dialog, and only after that is the latch released.
        activity.findViewById(R.id.tv_search).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        input.setText("人民");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        answer.countDown();
        await(() -> !loading.isShowing());
        assertEquals(0, list.getAdapter().getCount()); // an answer without data empties the rows too
        noData.stop(0);
        ZJXLMapBuilder.mapBaseUrl = mapServer;

        // A keyword the server does not know ends with the toast and no rows.
        input.setText("不存在");
        activity.findViewById(R.id.tv_search).performClick();
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        await(() -> !notFound.isShowing());
        assertEquals("暂无该地点", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchForTheRouteScreenReturnsThePick() throws Exception {
        // With openType 3, a pick finishes the screen with RESULT_OK and returns the place in the
        // result intent instead of starting the route screen.
        SearchActivity activity = search(3).get();
        ((TextView) activity.findViewById(R.id.et_search)).setText("图书馆");
        activity.findViewById(R.id.tv_search).performClick();
        ListView list = activity.findViewById(R.id.lv);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("openType", 0));
        assertEquals("图书馆", poi(result).getName());
        assertEquals("120.1475,30.2549", poi(result).getePoint());
    }

    // ---- route

    private static ActivityController<RouterActivity> route(int arriveType) {
        // Destination with its own bindPoints, so the route test can check that these are dropped
        // once another place is picked from the map.
        PoiKeyWordBean end = new PoiKeyWordBean();
        end.setName("人民医院");
        end.setLon(120.1502);
        end.setLat(30.2452);
        end.setePoint("120.1502,30.2452");
        end.setVehicleNo("浙A12345");
        end.setBindPoints("120.15,30.2452");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class)
                .putExtra("poiKeyWord", end).putExtra("arriveType", arriveType);
        return Robolectric.buildActivity(RouterActivity.class, intent).setup();
    }

    @Test
    public void routeShowsThePlaceTakesANewOneFromTheMapAndKeepsItOnRecreate() throws Exception {
        // With arriveType -1 the page centres on the destination. The result panel stays hidden
        // until the first fix.
        ActivityController<RouterActivity> controller = route(-1);
        RouterActivity activity = controller.get();
        ZJXLMapView map = activity.findViewById(R.id.webview);
        assertEquals("javascript:toCenter(120.1502,30.2452)", pageFinished(map));
        View panel = activity.findViewById(R.id.ll_result);
        assertEquals(View.GONE, panel.getVisibility());
        fix(30.2402, 120.1405);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("人民医院", text(activity, R.id.tv_name));
        View address = activity.findViewById(R.id.tv_address);
        assertEquals(View.GONE, address.getVisibility());

        // The screen shows the server's place and recentres on that place's coordinates
        // (120.1475,30.2549), not on the tapped ones.
        tap(map, "120.1476,30.2548");
        await(() -> "图书馆".equals(text(activity, R.id.tv_name)));
        assertEquals(View.VISIBLE, address.getVisibility());
        assertEquals("解放路66号", text(activity, R.id.tv_address));
        assertEquals("javascript:toCenter(120.1475,30.2549)", js(map));
        activity.findViewById(R.id.ll_nav).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("bindPoints")); // not 人民医院's

        // Recreating the activity must keep the tapped place, so navigation then targets it
        // without the first destination's bindPoints.
        controller.recreate();
        RouterActivity again = controller.get();
        fix(30.2402, 120.1405);
        again.findViewById(R.id.ll_nav).performClick();
        Intent nav = shadowOf(again).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(30.2549, nav.getDoubleExtra("targeLat", 0), 0);
        assertEquals(120.1475, nav.getDoubleExtra("targeLon", 0), 0);
        assertNull(nav.getStringExtra("bindPoints"));
        // The route button plans a route and opens the bottom panel, with the kept place as the
        // end.
        again.findViewById(R.id.ll_router).performClick();
        await(() -> again.findViewById(R.id.ll_router_bottom).getVisibility() == View.VISIBLE);
        assertEquals("图书馆", text(again, R.id.et_end));

        // Cancel closes the route screen.
        again.findViewById(R.id.tv_cancle).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void routePlansAtOnceSwapsAndReplansWithAPickedStart() throws Exception {
        // With arriveType 1 the route is planned at the first fix without a tap. The first call
        // starts from the fix, with latitude 30.24 in the points, and ends at the destination's
        // bindPoints, 120.15,30.2452.
        RouterActivity activity = route(1).get();
        ZJXLMapView map = activity.findViewById(R.id.webview);
        pageFinished(map);
        fix(30.2402, 120.1405);
        View details = activity.findViewById(R.id.ll_router_bottom);
        await(() -> details.getVisibility() == View.VISIBLE);
        String first = js(map);
        assertTrue(first, first.startsWith("javascript:planRoute('-|-|120.1405,30.24-")
                && first.endsWith("-120.15,30.2452-',120.1405,'30.2402')"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_result).getVisibility());
        assertEquals("我的位置", text(activity, R.id.et_begin));
        assertEquals("人民医院", text(activity, R.id.et_end));

        // Swapping makes the destination the start, so the replanned route begins at its bind
        // point.
        activity.findViewById(R.id.iv_change).performClick();
        assertEquals("人民医院", text(activity, R.id.et_begin));
        await(() -> !first.equals(js(map)));
        assertTrue(js(map).startsWith("javascript:planRoute('-|-|120.15,30.2452-"));

        // The end field opens search with 9999 and openType 3. The returned place becomes the end,
        // and the replan ends near 120.1598,30.245 while still passing the fix as the last
        // arguments.
        activity.findViewById(R.id.et_end).performClick();
        IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9999, search.requestCode);
        assertEquals(3, search.intent.getIntExtra("openType", 0));
        PoiKeyWordBean station = new PoiKeyWordBean();
        station.setName("汽车站");
        station.setLon(120.1598);
        station.setLat(30.2451);
        station.setePoint("120.1598,30.2451");
        String swapped = js(map);
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("openType", 3).putExtra("poiKeyWord", station));
        assertEquals("汽车站", text(activity, R.id.et_end));
        await(() -> !swapped.equals(js(map)));
        assertTrue(js(map).endsWith("-120.1598,30.245-',120.1405,'30.2402')"));

        // Navigation targets the new end, compared to within 1e-3.
        activity.findViewById(R.id.btn_nav).performClick();
        Intent nav = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(30.2451, nav.getDoubleExtra("targeLat", 0), 1e-3);
        assertEquals(120.1598, nav.getDoubleExtra("targeLon", 0), 1e-3);
    }

    @Test
    public void routePickedBeforeTheFirstFixIsDrawnFromTheGivenStart() throws Exception {
        // No fix arrives in this test. The start comes from the beginLat and beginLon extras, and
        // onActivityResult is called directly, as when a recreated screen gets the search's pick.
        Intent intent = new Intent(app, RouterActivity.class).putExtra("beginLat", 30.2402).putExtra("beginLon", 120.1405);
        RouterActivity activity = Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
        ZJXLMapView map = activity.findViewById(R.id.webview);
        pageFinished(map);
        PoiKeyWordBean station = new PoiKeyWordBean();
        station.setName("汽车站");
        station.setLon(120.1598);
        station.setLat(30.2451);
        // the search's pick comes back to a recreated screen that has no fix yet
        activity.onActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra("openType", 3).putExtra("poiKeyWord", station));
        await(() -> activity.findViewById(R.id.ll_router_bottom).getVisibility() == View.VISIBLE);
        assertTrue(js(map), js(map).endsWith("-120.1598,30.245-',120.1405,'30.2402')"));
        activity.findViewById(R.id.btn_nav).performClick();
        assertEquals(NavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
