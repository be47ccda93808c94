package com.pelmelix.plugin.map.router;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

/**
 * Links a route-map platform view and a broadcast-to-Flutter event stream under one shared name
 * string. onAttachedToEngine registers the RouterViewFactory and an event channel. When the Dart
 * side listens, a receiver for the action of the same value is registered on the activity and
 * forwards each broadcast as the fixed string "333". onCancel and onDetachedFromEngine unregister
 * it. The receiver and the sink are static fields of this class, separate from the home plugin's,
 * and shared across its instances.
 */
public class ZJXLFactoryMapRouterPlugin implements FlutterPlugin {
    public static final String channel = "com.pelmelix.factory.map.router.plugin";
    public static final String ACTION_MAP = "com.pelmelix.factory.map.router.plugin";
    private Activity activity;
    /**
     * Created once by getInstance and kept for the life of the class, so a later listen registers
     * the same object again.
     */
    private static BroadcastReceiver broadcastReceiver;
    /**
     * Per-instance flag that stops removeBroad from unregistering a receiver this instance never
     * registered.
     */
    private boolean registered;
    private EventChannel eventChannel;
    /**
     * Overwritten on each onListen; the receiver always sends to the latest sink, even after a
     * cancel.
     */
    private static EventChannel.EventSink eventSink;

    public ZJXLFactoryMapRouterPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory(channel, new RouterViewFactory(messenger, activity));
        eventChannel = new EventChannel(messenger, channel);
        EventChannel.StreamHandler streamHandler = new EventChannel.StreamHandler() {
            @SuppressLint("UnspecifiedRegisterReceiverFlag")
            @Override
            public void onListen(Object o, EventChannel.EventSink events) {
                Log.e("RouterViewFlutterPlugin", "初始化成功。。。。onListen");
                // The registration happens before the sink assignment, and onReceive needs
                // eventSink to be non-null.
                addBroad(events);
                eventSink = events;

            }

            @Override
            public void onCancel(Object o) {
                removeBroad();
            }
        };
        eventChannel.setStreamHandler(streamHandler);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        removeBroad();
    }

    /**
     * getInstance creates the receiver when it is missing, so the receiver is registered for
     * ACTION_MAP and this instance records that it holds the registration.
     */
    private void addBroad(EventChannel.EventSink events) {
        createMapEventReceiver(events);
        if (broadcastReceiver != null) {
            activity.registerReceiver(broadcastReceiver, new IntentFilter(ACTION_MAP));
            registered = true;
        }
    }

    /**
     * Unregisters the receiver only while this plugin has it registered, so a cancel followed by a
     * detach, or a second detach, does not unregister it again; the static instance stays set.
     */
    private void removeBroad() {
        if (registered) {
            activity.unregisterReceiver(broadcastReceiver);
            registered = false;
        }
    }

    /**
     * 广播接收者
     */
    private BroadcastReceiver createMapEventReceiver(EventChannel.EventSink events) {
        return ZJXLFactoryMapRouterPlugin.getInstance(events);
    }

    /**
     * Double-checked creation under a lock on BroadcastReceiver.class, the same lock object the
     * home plugin uses. The events argument is not captured.
     */
    public static BroadcastReceiver getInstance(EventChannel.EventSink events) {
        //单例模式
        if (ZJXLFactoryMapRouterPlugin.broadcastReceiver == null) {
            synchronized (BroadcastReceiver.class) {
                if (ZJXLFactoryMapRouterPlugin.broadcastReceiver == null) {
                    ZJXLFactoryMapRouterPlugin.broadcastReceiver = new BroadcastReceiver() {
                        //重写onReceive方法
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Log.e("RouterViewFlutterPlugin", "收到广播");
                            // The intent content is not read, so every broadcast yields the same
                            // event value.
                            eventSink.success("333");
                        }
                    };
                }
            }
        }
        return broadcastReceiver;
    }


}
