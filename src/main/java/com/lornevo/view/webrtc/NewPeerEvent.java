package com.lornevo.view.webrtc;

/**
 * Data of a "_new_peer" signalling frame.
 */
public class NewPeerEvent extends Event {
}
