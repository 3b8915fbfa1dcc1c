package com.calviren.views;

import org.webrtc.MediaStream;

/**
 * Told by WebRTCManager when the local stream is ready to be shown.
 */
public interface IViewCallback {
    void onSetLocalStream(MediaStream stream, String socketId);
}
