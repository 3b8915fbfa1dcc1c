// Stand-in for WebRTC's VideoTrack (the served builds ship only Android native code): a video
// track that passes the frames of its source, while enabled, to the sinks added to it.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    public VideoTrack(long nativeTrack) {
        super(nativeTrack);
    }

    public void addSink(VideoSink sink) {
        state.sinks.add(sink);
    }
}
