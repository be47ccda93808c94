// Stand-in for the Flutter engine's io.flutter.embedding.engine.FlutterEngine (the Flutter engine
// is a host program that cannot be had here): it runs no Dart; its executor is the messenger that
// holds the channels' handlers.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
