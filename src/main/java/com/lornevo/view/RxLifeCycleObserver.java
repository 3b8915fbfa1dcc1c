package com.lornevo.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds a screen's Rx subscriptions and disposes them when the screen is destroyed.
 */
public class RxLifeCycleObserver implements LifecycleObserver {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void addCompositeDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        mCompositeDisposable.clear();
    }
}
