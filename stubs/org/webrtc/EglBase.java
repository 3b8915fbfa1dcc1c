// Stand-in for WebRTC's EglBase (the served builds ship only Android native code): the GL context
// that renderers and capturers share. Nothing is drawn with GL here, so it holds no context.
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
