// Stand-in for WebRTC's RendererCommon (the served builds ship only Android native code): what
// renderers share - how a frame is fitted into the view, and the events a renderer reports.
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL
    }

    public interface RendererEvents {
        void onFirstFrameRendered();
    }
}
