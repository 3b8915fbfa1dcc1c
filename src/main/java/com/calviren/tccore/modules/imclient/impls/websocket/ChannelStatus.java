package com.calviren.tccore.modules.imclient.impls.websocket;

/**
 * State of the IM channel, sent as the event "{prefix}.status". type is one of connected,
 * disconnected (the client connects again), kicked and bye (both end the session).
 */
public class ChannelStatus {
    public static final String TYPE_CONNECTED = "connected";
    public static final String TYPE_DISCONNECTED = "disconnected";
    public static final String TYPE_KICKED = "kicked";
    public static final String TYPE_BYE = "bye";

    private String type;

    public ChannelStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ChannelStatus{" + type + "}";
    }
}
