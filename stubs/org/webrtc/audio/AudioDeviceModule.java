// Stand-in for WebRTC's AudioDeviceModule (the served builds ship only Android native code): the
// microphone and speaker that calls use, a device.
package org.webrtc.audio;

public interface AudioDeviceModule {
}
