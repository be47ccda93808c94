// Stand-in for the Flutter engine's io.flutter.Log (the Flutter engine is a host program that
// cannot be had here): writes to Android's log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
