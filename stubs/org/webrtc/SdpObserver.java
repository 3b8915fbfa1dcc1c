// Stand-in for WebRTC's SdpObserver (the served builds ship only Android native code): the result
// of creating or setting a session description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
