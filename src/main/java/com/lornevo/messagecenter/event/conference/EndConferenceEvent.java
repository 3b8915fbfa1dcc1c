package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

/**
 * Event 112: the conference this user was called into has ended. Gson fills it; it carries only
 * the base Event fields.
 */
public class EndConferenceEvent extends Event {
	private static final long serialVersionUID = -7448116082561945623L;
}
