// Stand-in for WebRTC's RtpSender (the served builds ship only Android native code): sends one
// local track; the project's code only names the type.
package org.webrtc;

public class RtpSender {

    private RtpSender() {
    }
}
