// Stand-in for the Flutter embedding (not served by any registry): a named event channel; the
// host's StreamHandler gets an EventSink when the Dart side listens.
package io.flutter.plugin.common;

public class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
