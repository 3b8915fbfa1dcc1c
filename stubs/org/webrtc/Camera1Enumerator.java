// Stand-in for WebRTC's Camera1Enumerator (the served builds ship only Android native code; a
// camera is a device): a plain front and back camera whose capturers deliver no frames.
package org.webrtc;

import android.content.Context;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "Camera 1, Facing front";
    private static final String BACK = "Camera 0, Facing back";

    /** captureToTexture: whether frames would come as textures rather than byte buffers. */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT, BACK};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName, eventsHandler);
    }

    private final class Capturer implements CameraVideoCapturer {
        private String deviceName;
        private final CameraEventsHandler eventsHandler;
        private boolean capturing;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            capturing = true;
            if (eventsHandler != null) eventsHandler.onCameraOpening(deviceName);
        }

        @Override
        public void stopCapture() {
            capturing = false;
        }

        @Override
        public void dispose() {
            capturing = false;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            deviceName = isFrontFacing(deviceName) ? BACK : FRONT;
            if (capturing && eventsHandler != null) eventsHandler.onCameraOpening(deviceName);
            if (handler != null) handler.onCameraSwitchDone(isFrontFacing(deviceName));
        }
    }
}
