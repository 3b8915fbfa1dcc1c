package com.lornevo.view.notifycation;

/**
 * The "extra" JSON of an FCM push: which event it is and the chat it belongs to. Subclasses add
 * the fields of their event types.
 */
public class BaseNotifycation {
    private int eventType;
    private String topicEntityId;

    public int getEventType() {
        return eventType;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{eventType=" + eventType + ", topicEntityId='" + topicEntityId + "'}";
    }
}
