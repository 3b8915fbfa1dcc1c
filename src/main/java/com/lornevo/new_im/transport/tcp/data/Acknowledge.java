package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * Tells the server which of its OutgoingMessages arrived.
 */
public class Acknowledge extends Data {
    private String[] msgIds;
    private String service;

    @Override
    public byte getType() {
        return HailPack.TYPE_IN_ACKNOWLEDGE;
    }

    public void setMsgIds(String[] msgIds) {
        this.msgIds = msgIds;
    }

    public void setService(String service) {
        this.service = service;
    }
}
