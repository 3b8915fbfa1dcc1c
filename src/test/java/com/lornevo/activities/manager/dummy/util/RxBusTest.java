package com.lornevo.activities.manager.dummy.util;

import org.junit.Test;

import io.reactivex.observers.TestObserver;

/**
 * The app's event bus: conference, sticker download and image edit events reach the screens
 * that subscribed to their type, and only those.
 */
public class RxBusTest {

    static class Event {
    }

    static class StartEvent extends Event {
    }

    static class OtherEvent {
    }

    @Test
    public void postedEventReachesSubscribersOfItsTypeOnly() {
        TestObserver<Event> events = RxBus.create().toObservableE(Event.class).test();
        TestObserver<StartEvent> starts = RxBus.create().toObservableE(StartEvent.class).test();
        TestObserver<OtherEvent> others = RxBus.create().toObservableE(OtherEvent.class).test();

        StartEvent start = new StartEvent();
        RxBus.create().postE(start);
        Event plain = new Event();
        RxBus.create().postE(plain);

        // A subclass event also reaches the subscribers of its base type.
        events.assertValues(start, plain);
        starts.assertValues(start);
        others.assertNoValues();
        events.dispose();
        starts.dispose();
        others.dispose();
    }

    @Test
    public void subscriberSeesOnlyEventsPostedAfterItSubscribed() {
        RxBus.create().postE(new OtherEvent());
        TestObserver<OtherEvent> others = RxBus.create().toObservableE(OtherEvent.class).test();

        others.assertNoValues();
        others.dispose();
    }
}
