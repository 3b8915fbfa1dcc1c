package com.calviren.tccore.modules.imclient.impls.data;

/**
 * The server's answer (type 100): code 11 to the identity, code 1 (or an error code) for the
 * data whose id is forId, code 1075 when the user is kicked.
 */
public class Result extends Data {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_CONNECTED = 11;
    public static final int CODE_KICKED = 1075;

    private int code;
    private String description;
    private String forId;
    private long time;

    @Override
    public byte getType() {
        return TYPE_RESULT;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
