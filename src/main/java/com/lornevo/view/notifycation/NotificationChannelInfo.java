package com.lornevo.view.notifycation;

/**
 * Id and shown name of a notification channel.
 */
public class NotificationChannelInfo {
    private final String channelId;
    private final String channelName;

    public NotificationChannelInfo(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
