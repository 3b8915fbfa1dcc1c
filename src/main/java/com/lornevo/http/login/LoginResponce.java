package com.lornevo.http.login;

import com.lornevo.data.SimpleUser;
import com.google.gson.annotations.SerializedName;

/**
 * The data of a login reply, stored by UserStorage.handleLoginStorage.
 */
public class LoginResponce {
    private SimpleUser user;
    /** Chat server host, without scheme; a port is kept. */
    private String host;
    private String aclsid;
    @SerializedName("s")
    private String server;
    /** Full URL of the upload server. */
    private String upload;
    private Wss wss;
    /** Whether the user must choose a new password now, and why. */
    private boolean changePwd;
    private String changePwdReason;

    public SimpleUser getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public String getAclsid() {
        return aclsid;
    }

    public String getServer() {
        return server;
    }

    public String getUpload() {
        return upload;
    }

    public Wss getWss() {
        return wss;
    }

    public boolean isChangePwd() {
        return changePwd;
    }

    public String getChangePwdReason() {
        return changePwdReason;
    }

    /**
     * The push channel: host is a full ws:// or wss:// URI.
     */
    public static class Wss {
        private String host;

        public String getHost() {
            return host;
        }
    }
}
