package com.calviren.tccore.modules.imclient.impls.data;

/**
 * First pack of a connection: who logs in, to which service, with the session id the login gave.
 * The server answers with a Result of code 11 once the channel is ready.
 */
public class Identity extends Data {
    private String id;
    private String userId;
    private String service;
    private Integer terminal;
    private String sessionId;
    private int sdkVersion = 1;

    @Override
    public byte getType() {
        return TYPE_IDENTITY;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
