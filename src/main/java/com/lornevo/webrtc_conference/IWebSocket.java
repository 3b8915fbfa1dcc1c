package com.lornevo.webrtc_conference;

import org.webrtc.IceCandidate;

/**
 * The signalling connection of a conference call.
 */
public interface IWebSocket {
    void connect();

    boolean isOpen();

    void close();

    void joinRoom(String userId);

    void sendIceCandidate(String socketId, IceCandidate candidate);

    void sendAnswer(String socketId, String sdp);

    void sendOffer(String socketId, String description);

    void handleMessage(String msg);
}
