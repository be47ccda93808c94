package com.pelmelix.plugin.map.router;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates RouterViews for the plug-in's view type.
 */
public class RouterViewFactory extends PlatformViewFactory {

    private final BinaryMessenger messenger;
    private final Activity activity;

    public RouterViewFactory(BinaryMessenger messenger, Activity activity) {
        this.messenger = messenger;
        this.activity = activity;
    }

    /**
     * The page casts its context to Activity, so it gets the plug-in's Activity, not the given
     * context (the engine may pass a wrapper).
     */
    @SuppressWarnings("unchecked")
    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new RouterView(activity, messenger, viewId, (Map<String, Object>) args);
    }
}
