package com.calviren.modules.forwarding.metas.messages.datachannel;

public class PongMessage extends DataChannelMessage {
    public PongMessage() {
        super("pong");
    }
}
