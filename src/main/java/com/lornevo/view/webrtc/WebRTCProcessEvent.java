/*
 * Mutable holder pairing an event name with an untyped event payload, with a toString that prints
 * both values for logging.
 */
package com.lornevo.view.webrtc;

public class WebRTCProcessEvent {

    private String eventName;
    /**
     * The payload type is not checked, so readers must cast it themselves.
     */
    private Object mEvent;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Object getEvent() {
        return mEvent;
    }

    public void setEvent(Object event) {
        mEvent = event;
    }

    @Override
    public String toString() {
        return "WebRTCProcessEvent{" +
                "eventName='" + eventName + '\'' +
                ", mEvent=" + mEvent +
                '}';
    }
}
