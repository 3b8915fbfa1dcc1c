// Stand-in for WebRTC's DefaultVideoDecoderFactory (the served builds ship only Android native
// code): the software and hardware decoders. Nothing is decoded here.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
