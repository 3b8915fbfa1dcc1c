package com.calviren.modules.forwarding.listeners;

public interface MessageSendResultListener {
    void onSuccess();

    void onError(int code, String message);
}
