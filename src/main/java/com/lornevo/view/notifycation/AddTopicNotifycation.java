package com.lornevo.view.notifycation;

/**
 * Push of event 11, a new message: seq is the message's sequence in its chat.
 */
public class AddTopicNotifycation extends BaseNotifycation {
    private long seq;

    public long getSeq() {
        return seq;
    }
}
