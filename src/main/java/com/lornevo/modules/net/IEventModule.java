package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.messagecenter.AllEventsListener;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.Event;

import java.util.List;

import org.module.IModule;

/**
 * Registration of event listeners and hand-over of pushed events (EventModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IEventModule/" + the method name.
 */
public interface IEventModule extends IModule {
	@DontCareDisconnect
	void registerAllEventListener(AllEventsListener listener);

	@DontCareDisconnect
	void unRegisterAllEventListener();

	@DontCareDisconnect
	void registerAllUIEventListener(AllEventsListener listener);

	@DontCareDisconnect
	void unRegisterAllUIEventListener();

	@DontCareDisconnect
	<T extends Event> void registerEventListener(EventListener<T> listener, Class<T> eventClass);

	@DontCareDisconnect
	<T extends Event> void unRegisterEventListener(EventListener<T> listener);

	@DontCareDisconnect
	<T extends Event> void unRegisterEvent(Class<T> event);

	@DontCareDisconnect
	void unRegisterAllEventListeners();

	@DontCareDisconnect
	void processEvents(List<Event> events);

	@DontCareDisconnect
	void setLatestEventTime(Long time);
}
