package com.calviren.tccore.modules.imclient.impls.data;

/**
 * Data the server sends to the client (type 11), e.g. peers or msgArrived; content is JSON.
 */
public class OutgoingData extends Data {
    private String id;
    private long time;
    private String service;
    private String contentType;
    private byte[] content;
    private int contentEncode = 1;

    @Override
    public byte getType() {
        return TYPE_OUTGOING_DATA;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getContentEncode() {
        return contentEncode;
    }

    public void setContentEncode(int contentEncode) {
        this.contentEncode = contentEncode;
    }
}
