package com.calviren.tccore.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide event bus of the conference core. Listeners are kept per owner and event name, so
 * registering again for the same pair replaces the earlier listener, and unregisterEventListener
 * drops all of an owner's listeners. Events are delivered on the sender's thread, in registration
 * order; a listener that throws is logged and the others still run.
 */
public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();
    private static volatile EventManager instance;
    /**
     * Owner of the listeners registered without one.
     */
    private static final Object DEFAULT_OWNER = new Object();
    private final List<Registration> registrations = new ArrayList<>();

    public interface EventListener<T> {
        void onEvent(String eventName, T data);
    }

    private static class Registration {
        final Object owner;
        final String eventName;
        final EventListener listener;

        Registration(Object owner, String eventName, EventListener listener) {
            this.owner = owner;
            this.eventName = eventName;
            this.listener = listener;
        }
    }

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    public <T> void registerEventListener(String eventName, EventListener<T> listener) {
        registerEventListener(DEFAULT_OWNER, eventName, listener);
    }

    public <T> void registerEventListener(Object owner, String eventName, EventListener<T> listener) {
        synchronized (registrations) {
            removeRegistration(owner, eventName);
            registrations.add(new Registration(owner, eventName, listener));
        }
    }

    public void unregisterEventListener(Object owner) {
        removeRegistration(owner, null);
    }

    private void removeRegistration(Object owner, String eventName) {
        synchronized (registrations) {
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                Registration registration = iterator.next();
                if (registration.owner == owner && (eventName == null || eventName.equals(registration.eventName))) {
                    iterator.remove();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void sendEvent(String eventName, Object data) {
        List<EventListener> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.eventName.equals(eventName)) {
                    targets.add(registration.listener);
                }
            }
        }
        for (EventListener listener : targets) {
            try {
                listener.onEvent(eventName, data);
            } catch (Throwable t) {
                LoggerEx.error(TAG, "Handle event " + eventName + " failed, " + t.getMessage(), t);
            }
        }
    }
}
