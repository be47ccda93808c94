/*
 * Runs the host's setup from start to end, printing each observable result instead of asserting
 * it. A map server is started first, and the library is configured to load its pages from that
 * server. Permissions are granted before HomeActivity is built, then the map page's load is
 * finished by hand and one location fix is fed in. After that, the audio, home and router plug-ins
 * are attached to one engine binding, and the audio channel is called. Both platform views are
 * created from the registered factories, and each channel's stream listener is shown a broadcast.
 * The server is stopped only when no step has thrown.
 */
package com.pelmelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.pelmelix.bdaudioplugin.BdaudiopluginPlugin;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.activity.HomeActivity;
import com.pelmelix.mapserver.MapServer;
import com.pelmelix.plugin.map.home.ZJXLFactoryMapHomePlugin;
import com.pelmelix.plugin.map.router.ZJXLFactoryMapRouterPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, run under Robolectric: the map server stand-in, the library's configuration,
 * the home screen with one location fix, and a Flutter engine stand-in with the three plug-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, so the base URL is built from the port actually
        // bound.
        MapServer server = MapServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        Application app = RuntimeEnvironment.getApplication();
        // The builder stores the URLs in static fields that the screens read, as the printed
        // mapBaseUrl shows.
        new ZJXLMapBuilder.Builder(app, "example").mapChooseUrl(base + "/map/choose.jsp")
                .mapNavigationUrl(base + "/map/navigation.jsp").mapBaseUrl(base + "/app/").build();
        System.out.println("map server: " + ZJXLMapBuilder.mapBaseUrl);

        // Granted before the activity exists, because setup() runs its whole create, start and
        // resume at once.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView map = activity.findViewById(R.id.mapview);
        System.out.println("home page: " + shadowOf(map).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand. The URLs
        // printed before and after it show any javascript call that finishing the page made.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        System.out.println("page finished: " + shadowOf(map).getLastLoadedUrl());
        Location location = new Location("gps");
        location.setLatitude(30.2402);
        location.setLongitude(120.1405);
        // The fix is handed straight to the listener's callback field, so no real location client
        // is needed.
        LocationListener.getInstance().mLocationListener.onLocationChanged(new AMapLocation(location));
        System.out.println("location fix: " + shadowOf(map).getLastLoadedUrl());

        FlutterEngine engine = new FlutterEngine();
        FlutterPluginBinding binding = new FlutterPluginBinding(app, engine);
        new BdaudiopluginPlugin().onAttachedToEngine(binding);
        // Both map plug-ins get the Activity, which their factories give to the views in place of
        // the context the engine passes.
        new ZJXLFactoryMapHomePlugin(activity).onAttachedToEngine(binding);
        new ZJXLFactoryMapRouterPlugin(activity).onAttachedToEngine(binding);
        BinaryMessenger dart = engine.getDartExecutor();

        dart.getMethodCallHandler("bdaudioplugin").onMethodCall(new MethodCall("getPlatformVersion", null),
                printed("getPlatformVersion"));
        // This listener is static and never removed here, so it also prints any later PCM writes
        // during the run.
        ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                System.out.println("playAudio clip: " + data.length + " bytes of PCM at " + format.getSampleRate() + " Hz"));
        // The half-second sleep gives the clip's playback time to write before the speech call.
        playAudio(dart, "freightArrived.pcm", "货物已到达");
        Thread.sleep(500);
        // Clears the log so that only the second call's speech entries are printed below.
        ShadowLog.clear();
        // An empty sound name makes the plug-in speak the message instead of playing a clip.
        playAudio(dart, "", "请上传送货单");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MessageListener")) {
            System.out.println("playAudio speech: " + item.msg);
        }

        // Null arguments pass the factory's cast to Map unchanged.
        PlatformView home = binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapHomePlugin.channel)
                .create(app, 1, null);
        System.out.println("home view: " + home.getView().getClass().getSimpleName());
        // Map.of rejects null values, so every key gets a value; bindPoints is an empty string and
        // isStartPoint a Boolean.
        PlatformView route = binding.getPlatformViewRegistry().getFactory(ZJXLFactoryMapRouterPlugin.channel)
                .create(app, 2, Map.of("sAddress", "火车站", "eAddress", "体育中心", "vehicleNo", "浙A12345",
                        "sPoint", "120.1405,30.2402", "bindPoints", "", "ePoint", "120.1548,30.2423", "isStartPoint", false));
        System.out.println("route view: " + route.getView().getClass().getSimpleName());

        // Each channel name serves as both the event channel and the broadcast action.
        for (String channel : new String[]{ZJXLFactoryMapHomePlugin.channel, ZJXLFactoryMapRouterPlugin.channel}) {
            // A listener is subscribed before the broadcast, so that the event it triggers has
            // somewhere to go.
            dart.getStreamHandler(channel).onListen(null, event -> System.out.println("event on " + channel + ": " + event));
            app.sendBroadcast(new Intent(channel));
            // Idling the main looper delivers the broadcast, so the event is printed before the
            // next channel is tried.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    /**
     * Map.of throws on null, so sound and message must both be non-null here.
     */
    private static void playAudio(BinaryMessenger dart, String sound, String message) {
        dart.getMethodCallHandler("bdaudioplugin").onMethodCall(
                new MethodCall("playAudio", Map.of("sound", sound, "message", message)), printed("playAudio answer"));
    }

    private static MethodChannel.Result printed(String method) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object answer) {
                System.out.println(method + ": " + answer);
            }

            @Override
            public void notImplemented() {
                System.out.println(method + ": not implemented");
            }
        };
    }
}
