// Stand-in for WebRTC's VideoFrame (the served builds ship only Android native code): one video
// frame. The stand-in has no camera or decoder, so no frame is ever made; no pixels are held.
package org.webrtc;

public class VideoFrame {
}
