// Stand-in for the old WebRTC MediaCodecVideoDecoder (in no served build; MediaCodec hardware
// decoding): only its factory. Nothing is decoded here.
package org.webrtc;

public class MediaCodecVideoDecoder {

    public static VideoDecoderFactory createFactory() {
        return new VideoDecoderFactory() {
        };
    }
}
