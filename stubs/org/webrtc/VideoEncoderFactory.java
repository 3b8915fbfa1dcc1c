// Stand-in for WebRTC's VideoEncoderFactory (the served builds ship only Android native code):
// makes video encoders. Nothing is encoded here.
package org.webrtc;

public interface VideoEncoderFactory {
}
