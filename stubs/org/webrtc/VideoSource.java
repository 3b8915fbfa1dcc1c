// Stand-in for WebRTC's VideoSource (the served builds ship only Android native code): hands the
// frames its capturer delivers to the enabled tracks made from it.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final List<MediaStreamTrack.State> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = frame -> {
        for (MediaStreamTrack.State track : tracks) {
            if (!track.enabled) continue;
            for (VideoSink sink : track.sinks) {
                sink.onFrame(frame);
            }
        }
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        tracks.clear();
    }
}
