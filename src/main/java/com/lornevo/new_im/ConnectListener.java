package com.lornevo.new_im;

/**
 * State of one web socket connection, told by OkWebSocketListener.
 */
public interface ConnectListener {
    /**
     * The server accepted the identity (result code 11).
     */
    void connectSuccess();

    /**
     * The server asked the client to close (result code 1075).
     */
    void doClose();

    void connectFailed(Throwable throwable);
}
