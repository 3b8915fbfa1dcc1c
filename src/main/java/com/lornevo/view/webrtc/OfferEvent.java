package com.lornevo.view.webrtc;

/**
 * Data of a "_offer" signalling frame.
 */
public class OfferEvent extends Event {
}
