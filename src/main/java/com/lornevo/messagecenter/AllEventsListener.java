package com.lornevo.messagecenter;

import com.lornevo.messagecenter.event.Event;

import java.util.List;

/**
 * Receives every batch of events, with the time of the batch's last event.
 */
public interface AllEventsListener {
	void onEvent(List<? extends Event> events, long lastEventTime);
}
