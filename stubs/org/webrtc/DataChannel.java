// Stand-in for WebRTC's DataChannel (the served builds ship only Android native code): a labelled
// message channel of a peer connection. Messages travel over the media transport, which the
// stand-in lacks, so the channel never opens and send() reports failure.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private final String label;
    private Observer observer;

    DataChannel(String label, Init init) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public void dispose() {
    }

    /** Called when the peer connection is disposed: the channel is closed. */
    void close() {
        if (observer != null) observer.onStateChange();
    }

    /** Returns whether the message was queued for sending: never, as the channel is not open. */
    public boolean send(Buffer buffer) {
        return false;
    }
}
