/*
 * Holds a forwarding envelope: a list of target ids plus a message body that is itself JSON text.
 * parse turns raw JSON into the envelope. InternalMessage decodes the body into a
 * MediaInsideMessage, and publish reverses this by re-serializing that body into a fresh envelope
 * with the same targets.
 */
package com.calviren.modules.forwarding.metas.messages.rtc;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ForwardingMessage {
    private List<String> targets;
    /**
     * Kept as a JSON string, not an object; InternalMessage parses it and publish writes it back.
     */
    private String msg;

    public static ForwardingMessage parse(String originalMessage) {
        return JSON.parseObject(originalMessage, ForwardingMessage.class);
    }

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class InternalMessage {
        private List<String> targets;
        private MediaInsideMessage message;

        public InternalMessage(ForwardingMessage forwardingMessage) {
            this.targets = forwardingMessage.getTargets();
            // MediaInsideMessage is named without a type argument here, so content is not bound to
            // a specific class.
            this.message = JSON.parseObject(forwardingMessage.getMsg(), MediaInsideMessage.class);
        }

        public InternalMessage() {
        }

        public List<String> getTargets() {
            return targets;
        }

        public MediaInsideMessage getMessage() {
            return message;
        }

        public void setTargets(List<String> targets) {
            this.targets = targets;
        }

        public void setMessage(MediaInsideMessage message) {
            this.message = message;
        }

        /**
         * The new envelope receives the same targets list reference, not a copy, and the message
         * serialized back to a JSON string.
         */
        public ForwardingMessage publish() {
            ForwardingMessage forwardingMessage = new ForwardingMessage();
            forwardingMessage.setTargets(targets);
            forwardingMessage.setMsg(JSON.toJSONString(message));
            return forwardingMessage;
        }
    }

}
