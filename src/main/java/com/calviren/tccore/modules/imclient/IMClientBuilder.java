package com.calviren.tccore.modules.imclient;

public class IMClientBuilder {
    String userId;
    String token;
    Integer terminal;
    String service;
    String prefix;
    String loginUrl;

    public IMClientBuilder withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public IMClientBuilder withToken(String token) {
        this.token = token;
        return this;
    }

    public IMClientBuilder withTerminal(Integer terminal) {
        this.terminal = terminal;
        return this;
    }

    public IMClientBuilder withService(String service) {
        this.service = service;
        return this;
    }

    /**
     * Prefix of the event names the client sends, e.g. "p2p" gives p2p.status.
     */
    public IMClientBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public IMClientBuilder withLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
        return this;
    }

    public IMClient build() {
        return new IMClient(this);
    }
}
