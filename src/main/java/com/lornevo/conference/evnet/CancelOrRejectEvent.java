package com.lornevo.conference.evnet;

/**
 * Posted on RxBus when the TC conference being offered was cancelled by the caller or rejected.
 */
public class CancelOrRejectEvent {
}
