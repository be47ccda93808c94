// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformView (the Flutter engine is
// a host program that cannot be had here).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
