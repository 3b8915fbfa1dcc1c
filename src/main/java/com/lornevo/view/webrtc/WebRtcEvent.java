package com.lornevo.view.webrtc;

import com.google.gson.JsonObject;

/**
 * A 1:1 WebRTC signalling frame on the chat WebSocket: {"eventName": …, "data": {…}}.
 */
public class WebRtcEvent {
    private String eventName;
    private JsonObject data;

    public String getEventName() {
        return eventName;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WebRtcEvent{" +
                "eventName='" + eventName + '\'' +
                ", data=" + data +
                '}';
    }
}
