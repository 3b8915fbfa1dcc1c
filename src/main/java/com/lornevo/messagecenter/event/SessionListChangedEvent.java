package com.lornevo.messagecenter.event;

/**
 * The chat list changed; the chat list screens redraw on it. eventType and teId tell which server
 * event changed which chat, when known.
 */
public class SessionListChangedEvent extends UIEvent {
	private static final long serialVersionUID = -5712290845130946237L;

	private int eventType;
	private String teId;

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}
}
