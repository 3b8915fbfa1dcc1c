package com.lornevo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;

/**
 * System broadcasts as an Observable: the receiver is registered when subscribed and
 * unregistered when the subscription is disposed.
 */
public class RxBroadcastReceiver {

    public static Observable<Intent> create(Context context, IntentFilter filter) {
        final Context appContext = context.getApplicationContext();
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            appContext.registerReceiver(receiver, filter);
            emitter.setCancellable(() -> appContext.unregisterReceiver(receiver));
        });
    }
}
