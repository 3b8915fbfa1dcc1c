package com.calviren.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of {host}/rest/tcclass/verify ({userId, roomId, terminal, service, turnServers}); the
 * TURN servers are read from it.
 */
public class VerifyResponse {
    private List<TurnServer> turnServers = new ArrayList<>();

    public List<TurnServer> getTurnServers() {
        return turnServers;
    }

    public static class TurnServer {
        private String ip;
        private int port;
        private String username;
        private String credential;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public String getUsername() {
            return username;
        }

        public String getCredential() {
            return credential;
        }
    }

    private String service;

    public String getService() {
        return service;
    }
}
