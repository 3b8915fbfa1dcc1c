package com.lornevo.view.webrtc;

/**
 * Data of a "_peers" signalling frame.
 */
public class PeersEvent extends Event {
}
