package com.calviren.modules.forwarding.metas.messages.rtc;

/**
 * A message for the MessageSender, typed by what it carries.
 */
public class RTCMessage<T> {
    private Type type;
    private T content;

    public void setType(Type type) {
        this.type = type;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public enum Type {
        /**
         * content is a ForwardingMessage: a payload for the target users.
         */
        Forwarding
    }
}
