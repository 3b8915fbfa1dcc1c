// Stand-in for WebRTC's SurfaceTextureHelper (the served builds ship only Android native code):
// the texture a camera captures into, on its own thread. No camera frames arrive here.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
