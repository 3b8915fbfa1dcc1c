// Stand-in for WebRTC's VideoSink (the served builds ship only Android native code): receives
// video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
