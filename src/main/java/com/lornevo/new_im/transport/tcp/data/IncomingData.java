package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * Data sent to the server once, with no result awaited: a typed content for the service.
 */
public class IncomingData extends Data {
    private long time;
    private String service;
    private String contentType;
    private byte[] content;
    private int contentEncode;

    @Override
    public byte getType() {
        return HailPack.TYPE_IN_INCOMINGDATA;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setContentEncode(int contentEncode) {
        this.contentEncode = contentEncode;
    }
}
