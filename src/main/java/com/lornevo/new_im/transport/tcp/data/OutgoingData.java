package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * Data the server sends: a typed content, such as a conference's peers or a message from a peer.
 */
public class OutgoingData extends Data {
    private long time;
    private String service;
    private String contentType;
    private byte[] content;
    private int contentEncode;

    @Override
    public byte getType() {
        return HailPack.TYPE_OUT_OUTGOINGDATA;
    }

    public long getTime() {
        return time;
    }

    public String getService() {
        return service;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public int getContentEncode() {
        return contentEncode;
    }
}
