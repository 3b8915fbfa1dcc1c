package com.lornevo.messagecenter.event.conference;

import com.lornevo.messagecenter.event.Event;

/**
 * Event 113: the call was answered on another device of this user. Gson fills it; it carries only
 * the base Event fields.
 */
public class AnswerConferenceEvent extends Event {
	private static final long serialVersionUID = 5120987342216658034L;
}
