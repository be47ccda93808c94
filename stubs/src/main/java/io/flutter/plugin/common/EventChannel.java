// Stand-in for the Flutter engine's io.flutter.plugin.common.EventChannel (the Flutter engine is a
// host program that cannot be had here): setting a stream handler stores it in the messenger under
// the channel name; the host calls its onListen with a sink of its own.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
