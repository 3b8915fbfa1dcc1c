package com.calviren.modules.forwarding.metas.messages.datachannel;

public class PingMessage extends DataChannelMessage {
    public PingMessage() {
        super("ping");
    }
}
