/*
 * Models one media signaling message as an action name plus a content payload of type T, and
 * parses it from JSON either with a known content class or with plain Object content.
 */
package com.calviren.modules.forwarding.metas.messages.rtc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

public class MediaInsideMessage<T> {
    /**
     * Action values for an SDP answer, an SDP offer and an ICE candidate.
     */
    public static final String ACTION_SDP_ANSWER = "sdpAnswer";
    public static final String ACTION_SDP_OFFER = "sdpOffer";
    public static final String ACTION_ICE_CANDIDATE = "candidate";
    private String action;
    private T content;

    public static <T> MediaInsideMessage<T> from(String data, Class<T> clazz) {
        // Passing clazz to the TypeReference fills in T, so fastjson builds content as that class.
        MediaInsideMessage<T> message = JSON.parseObject(data, new TypeReference<MediaInsideMessage<T>>(clazz) {
        });
        return message;
    }

    /**
     * With T fixed to Object, content keeps fastjson's generic JSON form and callers must convert
     * it themselves.
     */
    public static MediaInsideMessage<Object> from(String data) {
        MediaInsideMessage<Object> message = JSON.parseObject(data, new TypeReference<MediaInsideMessage<Object>>() {
        });
        return message;
    }


    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

}
