// Stand-in for WebRTC's MediaStream (the served builds ship only Android native code): a named
// group of audio and video tracks.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new LinkedList<>();
    public final List<VideoTrack> videoTracks = new LinkedList<>();
    final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }
}
