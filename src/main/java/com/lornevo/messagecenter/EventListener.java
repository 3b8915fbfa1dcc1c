package com.lornevo.messagecenter;

import com.lornevo.messagecenter.event.Event;

import java.util.List;

/**
 * Receives the events of the class it was registered for, one batch at a time, in arrival order.
 */
public interface EventListener<T extends Event> {
	void onEvent(List<T> events);
}
