package com.calviren.rx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observable;

/**
 * Local broadcasts matching the filter as an Observable of their intents. The receiver is
 * registered on subscribe and unregistered when the subscription is disposed.
 */
public class RxLocalBroadcastReceiver {

    public static Observable<Intent> create(Context context, IntentFilter intentFilter) {
        return Observable.create(emitter -> {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            manager.registerReceiver(receiver, intentFilter);
            emitter.setCancellable(() -> manager.unregisterReceiver(receiver));
        });
    }
}
