// Stand-in for WebRTC's SurfaceViewRenderer (the served builds ship only Android native code; the
// real one draws frames with GL): a black SurfaceView that takes frames as a VideoSink. Frames
// carry no pixels here, so it stays black; the first frame is reported to the renderer events.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
    }

    // How frames are fitted, mirrored and scaled; frames carry no pixels here, so nothing changes.
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (rendererEvents != null) rendererEvents.onFirstFrameRendered();
        }
    }

    /** Paints the surface black, as when no frame has been drawn. */
    public void clearImage() {
        SurfaceHolder holder = getHolder();
        Surface surface = holder.getSurface();
        if (surface == null || !surface.isValid()) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        holder.unlockCanvasAndPost(canvas);
    }

    public void release() {
        rendererEvents = null;
    }
}
