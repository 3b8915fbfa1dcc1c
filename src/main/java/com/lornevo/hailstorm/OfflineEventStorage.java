/*
 * Singleton listener that stores incoming events. Each event goes to a storage handler chosen by
 * the event's type, through a map that getEventStorageHandlers hands out directly. After every
 * batch, the latest event time is written both to Runtime and to the lornevoUser shared
 * preferences.
 */
package com.lornevo.hailstorm;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.util.LogEx;

import java.util.HashMap;
import java.util.List;

public class OfflineEventStorage implements AllEventsListener {
	private HashMap<String,EventStorageHandler> map = new HashMap<String,EventStorageHandler>();
	/**
	 * Created eagerly when the class loads, so the constructor and its handler setup run once.
	 */
	private static OfflineEventStorage instance = new OfflineEventStorage(); 
	
	private OfflineEventStorage(){
		initEventStorageHandlers();
	}
	
	public static OfflineEventStorage getInstance(){
		return instance;
	}
	
	public HashMap<String,EventStorageHandler> getEventStorageHandlers(){
		return map;
	}

	/**
	 * Exceptions from a handler are caught per event, so the rest of the batch is still stored.
	 * Events with no handler are logged and skipped.
	 */
	public void onEvent(List<? extends Event> events,long latestEventTime) {
		for (Event event : events) {
						
			EventStorageHandler handler = map.get(event.getType());
			if (handler != null) {
				try {
					handler.handleEvent(event);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				
			} else {
				LogEx.e(OfflineEventStorage.class.getName(),
						"Unsupport event type,can't store");
			}
		}
		
		/*
		 * 记录最后一条事件时间，这个时间很重要，不讨论事件储存成功与否，一定要执行这一个
		 */
		com.lornevo.runtime.Runtime.getInstance().setLastEventTime(latestEventTime);
		
		Context ctx = com.lornevo.runtime.Runtime.getInstance().getContext();
		SharedPreferences pref = ctx.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("lastEventTime", latestEventTime);
		// commit writes synchronously, so the time is saved before onEvent returns.
		edit.commit();	
		LogEx.d(OfflineEventStorage.class.getName(),"Receive events,and set lastEventTime is "+latestEventTime);
		
	}
	
	public void initEventStorageHandlers() {
		
	}

}
