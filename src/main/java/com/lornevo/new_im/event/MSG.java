package com.lornevo.new_im.event;

/**
 * What one peer posts to another through postMsg: an action (sdpOffer, sdpAnswer, candidate) and
 * its content, sent as JSON in the msg field.
 */
public class MSG<T> {
    private String action;
    private T content;

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(T content) {
        this.content = content;
    }
}
