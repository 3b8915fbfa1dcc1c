// Stand-in for the old WebRTC voiceengine.WebRtcAudioUtils (in no served build): whether WebRTC's
// own echo canceller and noise suppressor are to be used. No sound is processed here.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
    private static boolean webRtcBasedAcousticEchoCanceler;
    private static boolean webRtcBasedNoiseSuppressor;

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }
}
