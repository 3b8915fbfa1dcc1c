package com.lornevo.view.webrtc;

/**
 * Data of a "_answer" signalling frame.
 */
public class AnswerEvent extends Event {
}
