/*
 * Turns device location into an RxJava Observable of Location fixes. create defers construction,
 * so every subscription gets its own instance. subscribe first emits the fused provider's cached
 * last location if one exists. It then builds a listener that forwards each live update, ties
 * disposal to dispose(), and calls startLocation to register that listener with GPS or the network
 * provider. The listener field is shared by subscribe, startLocation and dispose, so it must be
 * assigned before either of the other two runs.
 */
package com.lornevo.view.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposables;

public class ShareLocationManager implements ObservableOnSubscribe<Location> {
    private boolean isDispose;
    private LocationManager mLocationManager1;
    private LocationListener mLocationListener;
    private final Context mContext;
    private static final String TAG = "ShareLocationManager";
    private final FusedLocationProviderClient mProviderClient;

    /**
     * 停止定位服务
     */
    public void dispose() {
        // The system service lookup can yield null, in which case there is nothing registered to
        // remove.
        if (mLocationManager1 == null) {
            return;
        }
        isDispose = true;
        //noinspection MissingPermission
        mLocationManager1.removeUpdates(mLocationListener);
    }

    private ShareLocationManager(Context context) {
        mLocationManager1 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mContext = context;
        isDispose = false;
        mProviderClient = LocationServices.getFusedLocationProviderClient(context);

    }

    @SuppressLint("MissingPermission")
    private void startLocation() {
        String provider;
        // GPS is used whenever it is enabled and fine location permission is held. Otherwise the
        // network provider is requested even if it is also disabled.
        if (mLocationManager1.getProviders(true).contains(LocationManager.GPS_PROVIDER)
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        //noinspection MissingPermission
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates arrive no more often than every 5000 ms and only after moving at least 100 m.
        // They are delivered on the main looper, so the listener runs on the main thread whatever
        // thread subscribed.
        mLocationManager1.requestLocationUpdates(provider, 5000, 100, mLocationListener, Looper.getMainLooper());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {
        // The cached fix arrives asynchronously, so it may be emitted after live updates have
        // begun; a failed task or a null result emits nothing.
        mProviderClient.getLastLocation().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Location location = task.getResult();
                if (location != null) {
                    Logger.t(TAG).d("location change:" + location);
                    emitter.onNext(location);
                }
            }
        });
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.t(TAG).d("location change:" + location);
                emitter.onNext(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        // Registered before startLocation so that disposing the subscription unregisters the same
        // listener instance that was just created.
        emitter.setDisposable(Disposables.fromRunnable(this::dispose));
        startLocation();


    }

    /**
     * create a rx object
     *
     * @return location observable
     */
    public static Observable<Location> create(final Context context) {
        // defer creates a new instance per subscriber; sharing one would let a second subscribe
        // replace the listener the first still needs to remove.
        return Observable.defer((Callable<ObservableSource<Location>>) () -> Observable.create(new ShareLocationManager(context)));
    }
}
