// Stand-in for WebRTC's DefaultVideoEncoderFactory (the served builds ship only Android native
// code): the software and hardware encoders. Nothing is encoded here.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }
}
