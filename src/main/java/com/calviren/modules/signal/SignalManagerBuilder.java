package com.calviren.modules.signal;

import com.calviren.modules.signal.impl.SignalManagerImpl;

public class SignalManagerBuilder {
    private String host;
    private String classToken;

    /**
     * Base URL of the class server, e.g. https://conference.example, without a trailing slash.
     */
    public SignalManagerBuilder withHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * The enter code of the room.
     */
    public SignalManagerBuilder withClassToken(String classToken) {
        this.classToken = classToken;
        return this;
    }

    /**
     * The IM client is built by start() from the verify reply.
     */
    public SignalManager build() {
        return new SignalManagerImpl(host, classToken, null);
    }
}
