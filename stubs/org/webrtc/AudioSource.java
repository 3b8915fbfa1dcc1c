// Stand-in for WebRTC's AudioSource (the served builds ship only Android native code): the
// microphone input of audio tracks; no sound is captured.
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }

    public void dispose() {
    }
}
