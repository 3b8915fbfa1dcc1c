/*
 * Exposes the proximity sensor as an RxJava Observable of booleans: true when the reading is 0,
 * meaning an object is near, and false for any other value. Each subscription registers its own
 * listener at the fastest rate, and disposing that subscription unregisters it.
 */
package com.calviren.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

/**
 * 接近感应器
 *
 */
public class ProximitySensorManager implements ObservableOnSubscribe<Boolean> {
    private static final String TAG = "ProximitySensorManager";
    private final SensorManager sensorManager;

    private ProximitySensorManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
        final SensorEventListener sensorEventListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                Logger.t(TAG).d(event);
                float[] values = event.values;
                if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // Only an exact 0.0 reading counts as near; for example, a reading of 5.0
                    // emits false.
                    if (values[0] == 0.0) {//有物体靠近
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(false);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);
        // Disposal is the only point where the listener is unregistered, so subscribers must
        // dispose to stop sensor updates.
        emitter.setDisposable(Disposables.fromRunnable(() -> {
            Logger.t(TAG).d("unregisterListener sensorEventListener");
            sensorManager.unregisterListener(sensorEventListener);
        }));
    }

    public static Observable<Boolean> create(Context context) {
        // The deferral builds a fresh instance per subscription, so each subscriber gets its own
        // SensorManager lookup and listener.
        return Observable.defer(() -> Observable.defer(() -> Observable.create(new ProximitySensorManager(context))));
    }
}
