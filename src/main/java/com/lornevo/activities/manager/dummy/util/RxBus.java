package com.lornevo.activities.manager.dummy.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app-wide event bus. create() gives the one shared bus; an event posted with postE reaches
 * every current subscriber of its type, subclasses included.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus create() {
        return INSTANCE;
    }

    public void postE(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservableE(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
