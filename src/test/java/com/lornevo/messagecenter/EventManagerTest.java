package com.lornevo.messagecenter;

import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.UIEvent;
import com.lornevo.modules.net.impl.EventModuleImpl;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * UI events reach the listeners registered for their exact class, and the catch-all listener gets
 * the whole batch, as the chat list relies on.
 */
public class EventManagerTest {
	private final EventModuleImpl module = new EventModuleImpl();

	@After
	public void tearDown() {
		module.unRegisterAllEventListeners();
	}

	private static class Recorder implements EventListener<UIEvent> {
		final List<UIEvent> received = new ArrayList<>();

		@Override
		public void onEvent(List<UIEvent> events) {
			received.addAll(events);
		}
	}

	@Test
	public void eventsGoToTheListenersOfTheirClass() {
		Recorder chatList = new Recorder();
		Recorder launcher = new Recorder();
		module.registerEventListener((EventListener) chatList, SessionListChangedEvent.class);
		module.registerEventListener((EventListener) chatList, SessionListChangedEvent.class);
		module.registerEventListener((EventListener) launcher, SpringboardChangedEvent.class);
		final List<Event> all = new ArrayList<>();
		final long[] lastTime = new long[1];
		module.registerAllUIEventListener(new AllEventsListener() {
			@Override
			public void onEvent(List<? extends Event> events, long lastEventTime) {
				all.addAll(events);
				lastTime[0] = lastEventTime;
			}
		});

		SessionListChangedEvent sessions = new SessionListChangedEvent();
		SpringboardChangedEvent links = new SpringboardChangedEvent();
		links.setTime(42L);
		EventManager.getInstance().processUIEvents(new ArrayList<Event>(Arrays.asList(sessions, links)));

		// registered twice, delivered once
		assertEquals(1, chatList.received.size());
		assertSame(sessions, chatList.received.get(0));
		assertEquals(1, launcher.received.size());
		assertSame(links, launcher.received.get(0));
		assertEquals(2, all.size());
		assertEquals(42L, lastTime[0]);
	}

	@Test
	public void anUnregisteredListenerGetsNothing() {
		Recorder chatList = new Recorder();
		module.registerEventListener((EventListener) chatList, SessionListChangedEvent.class);
		module.registerEventListener((EventListener) chatList, SpringboardChangedEvent.class);
		module.unRegisterEventListener(chatList);

		EventManager.getInstance().processUIEvents(new ArrayList<Event>(Arrays.asList(new SessionListChangedEvent(),
				new SpringboardChangedEvent())));

		assertTrue(chatList.received.isEmpty());
	}
}
