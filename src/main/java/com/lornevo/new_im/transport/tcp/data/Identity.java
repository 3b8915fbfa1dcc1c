package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * The first packet on a new connection: who logs in, with which session, from which app.
 */
public class Identity extends Data {
    private byte encode;
    private String appId;
    private String code;
    private String deviceToken;
    private String key;
    private int sdkVersion;
    private String service;
    private String sessionId;
    private byte terminal;
    private String userId;

    @Override
    public byte getType() {
        return HailPack.TYPE_IN_IDENTITY;
    }

    public void setEncode(byte encode) {
        this.encode = encode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTerminal(byte terminal) {
        this.terminal = terminal;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
