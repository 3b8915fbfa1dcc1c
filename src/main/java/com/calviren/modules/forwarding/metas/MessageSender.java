package com.calviren.modules.forwarding.metas;

import com.calviren.modules.forwarding.listeners.MessageSendResultListener;

/**
 * Carries signalling messages to the remote users; the app hands it in (WebRTCManager posts them
 * through the signal manager).
 */
public interface MessageSender<T> {
    void send(T message, MessageSendResultListener listener);
}
