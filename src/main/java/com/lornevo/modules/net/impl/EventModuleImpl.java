/*
 * Registers and removes event listeners by editing state held in the EventManager singleton. The
 * two catch-all listeners are set through its setters, and the per-class listener lists are edited
 * in the map returned by getListenerMap.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.modules.net.IEventModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 封装与事件注册，注销有关的方法
 *
 */
public class EventModuleImpl implements IEventModule {
	@Override
	public void registerAllEventListener(AllEventsListener listener) {
		EventManager.getInstance().setAllEventsListener(listener);
	}
	
	@Override
	public void unRegisterAllEventListener() {
		EventManager.getInstance().setAllEventsListener(null);
	}
	
	@Override
	public void registerAllUIEventListener(AllEventsListener listener) {
		EventManager.getInstance().setAllUIEventsListener(listener);
	}
	
	@Override
	public void unRegisterAllUIEventListener() {
		EventManager.getInstance().setAllUIEventsListener(null);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Event> void registerEventListener(EventListener<T> listener, Class<T> eventClass) {
		// The raw cast lets the lists hold listeners of any event type; each event class maps to
		// its own list.
		Map<Class,List<EventListener>> lm = (Map) EventManager.getInstance().getListenerMap();
		List<EventListener> l = lm.get(eventClass);
		// The first listener for a class creates the list; later ones are appended only if not
		// already present by equals, so registering the same listener twice keeps one entry.
		if(l == null) {
			l = new ArrayList<EventListener>();
			l.add(listener);
			lm.put(eventClass, l);
		} else if(!l.contains(listener)) {
			l.add(listener);
		}
	}

	@Override
	public <T extends Event> void unRegisterEventListener(EventListener<T> listener) {
		Map<Class,List<EventListener>> lm = (Map) EventManager.getInstance().getListenerMap();
		// Every event class's list drops the listener, so a listener registered for several
		// event classes is unregistered from all of them.
		for(Map.Entry<Class, List<EventListener>> entry : lm.entrySet()) {
			List<EventListener> l = entry.getValue();
			Iterator it = l.iterator();
			while(it.hasNext()) {
				EventListener el = (EventListener) it.next();
				if(el.equals(listener)) {
					it.remove();
					// Stopping at the first match is enough because registration never adds the
					// same listener twice to one list; an emptied list stays in the map.
					break;
				}
			}
		}
	}
	
	@Override
	public <T extends Event> void unRegisterEvent(Class<T> event) {
		// Drops every listener registered for that event class and leaves the catch-all listeners
		// in place.
		EventManager.getInstance().getListenerMap().remove(event);
	}
	
	@Override
	public void unRegisterAllEventListeners() {
		EventManager.getInstance().getListenerMap().clear();
		EventManager.getInstance().setAllEventsListener(null);
		EventManager.getInstance().setAllUIEventsListener(null);
	}

	@Override
	public void processEvents(List<Event> events) {
		EventManager.getInstance().processEvents(events);
	}

	@Override
	public void setLatestEventTime(Long time) {
		com.lornevo.runtime.Runtime.getInstance().setLastEventTime(time);
	}
}
