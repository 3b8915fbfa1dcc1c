package com.lornevo.view.notifycation;

/**
 * Push of event 91, an incoming voice or video call.
 */
public class VideoCalllStartNotifycation extends BaseNotifycation {
}
