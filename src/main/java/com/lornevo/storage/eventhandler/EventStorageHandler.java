package com.lornevo.storage.eventhandler;

import com.lornevo.messagecenter.event.Event;

import org.exception.MException;

/**
 * Stores the incoming events of the types EventStorage routes to it, before they reach the
 * screens.
 */
public abstract class EventStorageHandler {

	public abstract void handleEvent(Event event) throws MException;
}
