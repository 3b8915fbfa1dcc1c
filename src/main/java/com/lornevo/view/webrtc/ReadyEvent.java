package com.lornevo.view.webrtc;

/**
 * Data of a "_ready" signalling frame.
 */
public class ReadyEvent extends Event {
}
