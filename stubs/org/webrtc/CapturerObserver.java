// Stand-in for WebRTC's CapturerObserver (the served builds ship only Android native code): where
// a capturer hands its frames, the video source's input.
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
