/*
 * Routes incoming events, one batch at a time, to storage handlers chosen by each event's type
 * code, then saves the batch's last event time. The code-to-handler table is built once by the
 * private constructor and shared through the eagerly created singleton. onEvent stores each event
 * in turn, logs types that have no handler, and catches any handler error so the rest of the batch
 * is still stored.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.storage.eventhandler.LauncherEventStorageHandler;
import com.lornevo.storage.eventhandler.LocationEventHandler;
import com.lornevo.storage.eventhandler.MessageEventStorageHandler;
import com.lornevo.storage.eventhandler.NoteEventStorageHandler;
import com.lornevo.storage.eventhandler.OtherEventStorageHandler;
import com.lornevo.storage.eventhandler.SessionEventStorageHandler;
import com.lornevo.storage.eventhandler.VoipEventStorageHandler;
import com.lornevo.util.LogEx;

import java.util.HashMap;
import java.util.List;

public class EventStorage implements AllEventsListener {

	/**
	 * Key is the event type code; one handler instance can serve several codes.
	 * getEventStorageHandlers returns this same map, not a copy.
	 */
	private HashMap<Integer, EventStorageHandler> map = new HashMap<Integer, EventStorageHandler>();
	private EventStorage() {
		initEventStorageHandlers();
	}
	
	// Maps event type codes to the handler that stores them
	public void initEventStorageHandlers()
	{
		// Each group shares one handler instance; calling this again swaps in new instances for
		// the same codes.
		LauncherEventStorageHandler le = new LauncherEventStorageHandler();
		map.put(51, le);
		map.put(52, le);
		map.put(53, le);
		
		
		SessionEventStorageHandler se = new SessionEventStorageHandler();
		map.put(1, se);
		map.put(2, se);
		map.put(3, se);
		map.put(101, se);
		map.put(301, se);
		
		OtherEventStorageHandler oe = new OtherEventStorageHandler();
		map.put(45, oe);
		
		MessageEventStorageHandler me = new MessageEventStorageHandler();
		map.put(11, me);
		map.put(12, me);
		map.put(21, me);
		map.put(13, me);
		
		LocationEventHandler locHandler = new LocationEventHandler();
		map.put(42, locHandler);
		
		NoteEventStorageHandler nh = new NoteEventStorageHandler();
		map.put(81, nh);
		map.put(82, nh);
		map.put(83, nh);
		
		VoipEventStorageHandler vh = new VoipEventStorageHandler();
		map.put(91, vh);
		map.put(92, vh);
		map.put(93, vh);
		map.put(94, vh);
		map.put(201, vh);
		map.put(202, vh);
		map.put(203, vh);
		map.put(204, vh);
		map.put(96, vh);
		map.put(99, vh);
		map.put(97, vh);
		map.put(98, vh);
		map.put(111, vh);
		map.put(112, vh);
		map.put(113, vh);
		map.put(114, vh);
		
	}
	
	/**
	 * Built when the class loads, so the handler table exists before any event arrives.
	 */
	private static EventStorage instance = new EventStorage();
	public static EventStorage getInstance() {
		return instance;
	}
	
	public HashMap<Integer, EventStorageHandler> getEventStorageHandlers()
	{
		return this.map;
	}

	@Override
	public void onEvent(List<? extends Event> events, long lastEventTime) {
		
		for (Event event : events) {
			
			// Codes absent from the table, such as 54, get no handler and fall to the log below.
			EventStorageHandler handler = map.get(event.getType());
			if (handler != null) {
				try {
					// Errors are caught per event, so a failing event does not stop later events
					// or the time update.
					handler.handleEvent(event);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}else 
			{
				LogEx.e(EventStorage.class.getName(), "Unsupport event type,can't store");
			}
			
		}
		
		// lastEventTime is saved after the whole batch, even if some events failed. It goes to
		// Runtime and to the "lornevoUser" preferences, and apply writes asynchronously.
		Runtime.getInstance().setLastEventTime(lastEventTime);
		Editor editor = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit();
		editor.putLong("lastEventTime", lastEventTime);
		editor.apply();
		LogEx.d(EventStorage.class.getName(), "Receive events,and set lastEventTime is "+lastEventTime);
	}

	
}
