// Stand-in for the Flutter engine's io.flutter.plugin.common.PluginRegistry (the Flutter engine is
// a host program that cannot be had here): the old embedding's Registrar, implemented by the host.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
