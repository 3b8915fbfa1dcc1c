package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

/**
 * Event 114: this user is to enter the conference conferenceId. Gson fills it.
 */
public class EnterConferenceEvent extends Event {
	private static final long serialVersionUID = 1208839164237712549L;

	private String conferenceId;

	public String getConferenceId() {
		return conferenceId;
	}
}
