package com.calviren.modules.forwarding.listeners;

import org.webrtc.MediaStreamTrack;

public interface ForwardingManagerObserver {
    /**
     * A track of the remote user arrived (a VideoTrack or an AudioTrack).
     */
    void onRemoteTrack(MediaStreamTrack track, String userId);
}
