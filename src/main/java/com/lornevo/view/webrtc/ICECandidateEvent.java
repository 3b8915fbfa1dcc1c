package com.lornevo.view.webrtc;

/**
 * Data of a "_ice_candidate" signalling frame.
 */
public class ICECandidateEvent extends Event {
}
