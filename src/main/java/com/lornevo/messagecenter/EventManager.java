/*
 * Singleton that delivers batches of parsed events. Each batch first goes whole to a catch-all
 * listener, then is split by event class and sent to the listeners registered for that class in
 * listenerMap. processEvents and processUIEvents differ only in which catch-all listener they
 * call. Both are synchronized on the instance, so two batches are never dispatched at once.
 */
package com.lornevo.messagecenter;

import android.util.Log;

import com.lornevo.messagecenter.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
	private static final String TAG = "EventManager";
	private static EventManager instance = new EventManager();
	private AllEventsListener allEventsListener;
	private AllEventsListener allUIEventsListener;
	/**
	 * Keyed by exact event class; registration goes through getListenerMap, and the synchronized
	 * wrapper guards single map calls only.
	 */
	private java.util.Map<Class<? extends Event>, List<EventListener<? extends Event>>> listenerMap = Collections
			.synchronizedMap(new HashMap<Class<? extends Event>, List<EventListener<? extends Event>>>());

	private EventManager() {
	}

	public static EventManager getInstance() {
		return instance;
	}

	public synchronized <T extends Event> void processUIEvents(List<Event> events) {
		System.out.println("com.acucom>>>>>>>ProcessUIEvents");

		if (allUIEventsListener != null) {
			try {
				// The catch-all listener gets the time of the last event in the batch; an empty
				// list makes get(-1) throw here, which is caught and printed, and dispatch still
				// runs afterwards.
				allUIEventsListener.onEvent(events, events.get(events.size() - 1).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		dispatchEvent(events);
	}

	public synchronized <T extends Event> void processEvents(List<Event> events) {
		Log.d(TAG, "processEvents: " + events);
		if (allEventsListener != null) {
			try {
				allEventsListener.onEvent(events, events.get(events.size() - 1).getTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		dispatchEvent(events);
	}

	private void notifyNewMessageReceived(List<Event> events) {
	}

	private <T extends Event> void dispatchEvent(List<Event> events) {
		// With no registered listeners, the batch is not grouped at all.
		if (listenerMap.size() > 0) {

			Map<Class<? extends Event>, List<Event>> eventsMap = new HashMap<>();
			for (Event event : events) {
				// Grouping uses the runtime class, so a listener registered for a superclass gets
				// no events of its subclasses; within a group, events keep their batch order,
				// while the order of groups follows the HashMap.
				Class<? extends Event> eventType = event.getClass();

				System.out.println("com.lornevo>>>>>>receive " + eventType.getName());

				List<Event> eventList = eventsMap.get(eventType);
				if (eventList == null) {
					eventList = new ArrayList<>();
					eventsMap.put(eventType, eventList);
				}
				eventList.add(event);
			}
			for (java.util.Map.Entry<Class<? extends Event>, List<Event>> entry : eventsMap.entrySet()) {
				List<EventListener<? extends Event>> eventListenerList = listenerMap.get(entry.getKey());
				if (eventListenerList != null) {
					for (EventListener<? extends Event> eventListener : eventListenerList) {
						// Each listener runs in its own try, so one that throws does not stop the
						// rest from getting the group.
						try {
							((EventListener<Event>) eventListener).onEvent(entry.getValue());
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					}
				}
			}
		}
	}

	public AllEventsListener getAllEventsListener() {
		return allEventsListener;
	}

	public synchronized void setAllEventsListener(AllEventsListener allEventsListener) {
		this.allEventsListener = allEventsListener;
	}

	public java.util.Map<Class<? extends Event>, List<EventListener<? extends Event>>> getListenerMap() {
		return listenerMap;
	}

	public synchronized void setAllUIEventsListener(AllEventsListener allEventsListener) {
		this.allUIEventsListener = allEventsListener;
	}

}
