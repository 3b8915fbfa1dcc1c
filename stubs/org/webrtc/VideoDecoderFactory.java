// Stand-in for WebRTC's VideoDecoderFactory (the served builds ship only Android native code):
// makes video decoders. Nothing is decoded here.
package org.webrtc;

public interface VideoDecoderFactory {
}
