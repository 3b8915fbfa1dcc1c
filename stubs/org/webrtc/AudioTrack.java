// Stand-in for WebRTC's AudioTrack (the served builds ship only Android native code): an audio
// track; no sound is captured or played.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    public AudioTrack(long nativeTrack) {
        super(nativeTrack);
    }
}
