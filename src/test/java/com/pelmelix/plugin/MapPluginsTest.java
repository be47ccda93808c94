/*
 * Tests the home and router map plug-ins as attached to a FlutterEngine binding with a host
 * Activity. setUp starts a local MapServer on a free port and points ZJXLMapBuilder's base URL at
 * it, then grants storage and location permissions. Each test attaches a plug-in, creates its
 * platform view through the factory registered under the plug-in's channel name, and checks the
 * view type. A shared helper checks that a broadcast whose action is that channel name is
 * forwarded to the event channel only while it is listened to. tearDown stops the LocationListener
 * singleton and the server so no fix or port carries into the next test.
 */
package com.pelmelix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.example.rongcheng_flutter.MainActivity;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.view.main.HomePage;
import com.pelmelix.map.view.main.RouterPage;
import com.pelmelix.mapserver.MapServer;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two map plug-ins attached to the engine stand-in with the host's Activity. */
@RunWith(RobolectricTestRunner.class)
public class MapPluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MapServer server;
    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; getPort reads the one actually bound.
        server = MapServer.start(0);
        // The base URL ends in /app/, so plug-in requests reach the local server.
        new ZJXLMapBuilder.Builder(app, "test").mapBaseUrl("http://127.0.0.1:" + server.getPort() + "/app/").build();
        // Granted here so the plug-ins get past their permission checks; the last test denies the
        // same four permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = new FlutterPlugin.FlutterPluginBinding(app, new FlutterEngine());
    }

    @After
    public void tearDown() {
        // LocationListener is a process-wide singleton, so without stop a fix fed in one test
        // could reach the next.
        LocationListener.getInstance().stop();
        server.stop();
    }

    private void broadcast(String channel) {
        app.sendBroadcast(new Intent(channel));
        // The receiver runs on the main looper; idling it makes the event arrive before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each broadcast reaches the event channel once while it is listened to, and none after cancel or detach. */
    private void assertBroadcastForwardedWhileListening(FlutterPlugin plugin, String channel) {
        List<Object> events = new ArrayList<>();
        // The event channel and the broadcast action share the same name, so one string selects
        // both.
        EventChannel.StreamHandler handler = binding.getBinaryMessenger().getStreamHandler(channel);
        EventChannel.EventSink sink = new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }
        };
        // The arguments are null; only the sink matters for forwarding.
        handler.onListen(null, sink);
        broadcast(channel);
        assertEquals(List.of("333"), events);

        // After cancel the broadcast must not reach the sink, so the count stays 1.
        handler.onCancel(null);
        broadcast(channel);
        assertEquals(1, events.size());
        // Listening again with the same sink resumes forwarding.
        handler.onListen(null, sink);
        broadcast(channel);
        assertEquals(List.of("333", "333"), events);

        // Detaching twice must not throw, and after detach no broadcast reaches the sink.
        plugin.onDetachedFromEngine(binding);
        plugin.onDetachedFromEngine(binding);
        broadcast(channel);
        assertEquals(2, events.size());
    }

    @Test
    public void homePlugin_createsHomePageWithActivity_andForwardsBroadcast() {
        ZJXLFactoryMapHomePlugin plugin = new ZJXLFactoryMapHomePlugin(activity);
        plugin.onAttachedToEngine(binding);
        // The engine may hand over a context that is not the Activity; the page needs the Activity.
        PlatformView view = binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapHomePlugin.channel)
                .create(app, 1, null);
        assertTrue(view.getView() instanceof HomePage);
        assertSame(activity, view.getView().getContext());

        assertBroadcastForwardedWhileListening(plugin, ZJXLFactoryMapHomePlugin.channel);
    }

    @Test
    public void routerPlugin_plansRouteToParamsPointAfterFirstFix_goesBackInTheHost_andForwardsBroadcast() throws Exception {
        // MainActivity counts back presses from the route page in routePageBacks, which the
        // back-button check reads.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ZJXLFactoryMapRouterPlugin plugin = new ZJXLFactoryMapRouterPlugin(host);
        plugin.onAttachedToEngine(binding);
        Map<String, Object> params = new HashMap<>();
        params.put("sAddress", "火车站");
        params.put("eAddress", "体育中心");
        params.put("vehicleNo", "浙A12345");
        // Points are "lon,lat"; ePoint is the planned end, while sPoint is not used as the start
        // below, which comes from the first fix.
        params.put("sPoint", "120.1405,30.2402");
        params.put("bindPoints", "");
        params.put("ePoint", "120.1548,30.2423");
        params.put("isStartPoint", false);
        PlatformView view = binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapRouterPlugin.channel)
                .create(app, 2, params);
        assertTrue(view.getView() instanceof RouterPage);

        // The fix sits at sPoint's coordinates and is fed straight into the listener's callback,
        // so no location service is needed.
        Location fix = new Location("gps");
        fix.setLatitude(30.2402);
        fix.setLongitude(120.1405);
        LocationListener.getInstance().mLocationListener.onLocationChanged(new AMapLocation(fix));
        WebView web = view.getView().findViewById(R.id.webview);
        String last = "";
        // Polls for up to 200 × 25 ms = 5 s, idling the main looper each time so posted work runs,
        // until the WebView has been asked to run planRoute.
        for (int i = 0; i < 200 && !last.startsWith("javascript:planRoute("); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            last = String.valueOf(shadowOf(web).getLastLoadedUrl());
        }
        // From the fix along the roads to the params' ePoint (120.1548,30.2423, on the road at 120.155).
        assertTrue(last, last.startsWith("javascript:planRoute('-|-|120.1405,30.24-") && last.contains("-120.155,30.2423-'"));
        // Back must reach the host once without finishing it.
        view.getView().findViewById(R.id.iv_back).performClick();
        assertEquals(1, host.routePageBacks);
        assertFalse(host.isFinishing());

        assertBroadcastForwardedWhileListening(plugin, ZJXLFactoryMapRouterPlugin.channel);
    }

    @Test
    public void viewsOpenWhenPermissionsAreDeniedOrTheRouteHasNoPoint() {
        // Denied permissions must still let both views be created.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new ZJXLFactoryMapHomePlugin(activity).onAttachedToEngine(binding);
        new ZJXLFactoryMapRouterPlugin(activity).onAttachedToEngine(binding);
        assertTrue(binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapHomePlugin.channel)
                .create(app, 1, null).getView() instanceof HomePage);
        // These params carry no sPoint or ePoint, the case where the route has no point.
        Map<String, Object> params = new HashMap<>();
        params.put("eAddress", "体育中心");
        params.put("isStartPoint", false);
        assertTrue(binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapRouterPlugin.channel)
                .create(app, 2, params).getView() instanceof RouterPage);
    }
}
