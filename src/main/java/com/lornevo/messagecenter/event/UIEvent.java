package com.lornevo.messagecenter.event;

/**
 * Base of the events the app raises for its own screens through EventManager.processUIEvents.
 * They never come from the server.
 */
public class UIEvent extends Event {
	private static final long serialVersionUID = -2391648735012845871L;
}
