package com.lornevo.new_im;

import com.calviren.data.VerifyResponse;

/**
 * Session settings of the conference IM channel, set once the enter code is verified and the IM
 * login answered. start() of the channel does nothing while imLoginData is null.
 */
public class Config {
    /**
     * Answer of the IM login: which server to name, the session id and where the socket listens.
     */
    public static ImLoginData imLoginData;
    /**
     * Answer of the enter-code verification; its service is stamped on every sent message.
     */
    public static VerifyResponse verifyResponse;
    public static String service;
    public static int terminal;
    public static String userID;
    public static String currentAcount;

    private Config() {
    }

    public static class ImLoginData {
        private String server;
        private String sid;
        private String host;
        private int wsport;

        public String getServer() {
            return server;
        }

        public String getSid() {
            return sid;
        }

        public String getHost() {
            return host;
        }

        public int getWsport() {
            return wsport;
        }
    }
}
