package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * The server's answer: a code, and for a sent message its id (forId), the id the server gave it
 * and the time.
 */
public class Result extends Data {
    private int code;
    private String description;
    private String forId;
    private String serverId;
    private long time;

    @Override
    public byte getType() {
        return HailPack.TYPE_OUT_RESULT;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public String getServerId() {
        return serverId;
    }

    public long getTime() {
        return time;
    }
}
