package com.lornevo.view.webrtc;

/**
 * Data of a "_notice" signalling frame.
 */
public class NoticeEvent extends Event {
}
