// Stand-in for WebRTC's CameraVideoCapturer (the served builds ship only Android native code): a
// capturer that can switch between the device's cameras.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraOpening(String cameraName);
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
