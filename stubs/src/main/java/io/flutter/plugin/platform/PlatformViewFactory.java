// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformViewFactory (the Flutter
// engine is a host program that cannot be had here); the host calls create with the creation
// params already decoded.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
