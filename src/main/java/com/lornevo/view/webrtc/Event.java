package com.lornevo.view.webrtc;

/**
 * Base of the data of the 1:1 WebRTC signalling frames, posted on RxBus in a WebRTCProcessEvent.
 */
public class Event {
}
