/*
 * Turns the device's proximity sensor into an RxJava stream of booleans. The static factory wraps
 * a fresh instance in Observable.create, so each subscription runs subscribe and registers its own
 * SensorEventListener. Every proximity reading becomes one emission: true for a reading of exactly
 * 0.0, false for anything else. Disposing the subscription unregisters that listener, so the
 * sensor stays active only while someone is subscribed.
 */
package com.lornevo.activities.sensor;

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

public class ProximitySensorManager implements ObservableOnSubscribe<Boolean>
{

    private static final String TAG = "ProximitySensorManager";
    private final SensorManager sensorManager;

    private ProximitySensorManager(Context act)
    {
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);

    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception
    {
        SensorEventListener sensorEventListener = new SensorEventListener()
        {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent)
            {
                Logger.t(TAG).d(sensorEvent);
                // Events with no value array are dropped without emitting anything. The type check
                // keeps readings from any other sensor type off the stream.
                if (sensorEvent.values == null) return;
                if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY)
                {
                    // Only an exact 0.0 emits true. Any other distance emits false, for example
                    // 5.0 or a sensor's maximum range.
                    if (sensorEvent.values[0] == 0.0)
                    {
                        emitter.onNext(true);
                    }
                    else
                    {
                        emitter.onNext(false);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy)
            {

            }
        };

        // SENSOR_DELAY_FASTEST asks for readings as often as the hardware allows. Consumers that
        // care only about state changes may need to filter repeated values themselves.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_FASTEST);
        // Without this disposable the listener would stay registered after unsubscribe, and the
        // sensor would keep delivering events to a dead emitter.
        emitter.setDisposable(Disposables.fromRunnable(() -> {
            sensorManager.unregisterListener(sensorEventListener);
        }));
    }

    /**
     * defer builds a new ProximitySensorManager for each subscriber. The SensorManager lookup
     * therefore happens per subscription and not once when create is called.
     */
    public static Observable<Boolean> create(Context act)
    {
        return Observable.defer(
                () ->
                        Observable.create(new ProximitySensorManager(act)
                        )
        );
    }

}
