package com.lornevo.view.notifycation;

/**
 * Push of event 201, an incoming WebRTC call.
 */
public class WebRTCStartNotifycation extends BaseNotifycation {
}
