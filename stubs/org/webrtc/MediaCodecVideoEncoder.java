// Stand-in for the old WebRTC MediaCodecVideoEncoder (in no served build; MediaCodec hardware
// encoding): only its factory. Nothing is encoded here.
package org.webrtc;

public class MediaCodecVideoEncoder {

    public static VideoEncoderFactory createFactory() {
        return new VideoEncoderFactory() {
        };
    }
}
