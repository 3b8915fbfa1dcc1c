/*
 * Collects location fixes from the network and GPS providers for a bounded time. start registers a
 * listener for each enabled provider the permissions allow and schedules a TimerTask that calls
 * stop after delayTime. Both inner listeners store each non-null fix in the shared curLocation and
 * pass it to the LocationCallBack. stop unregisters both listeners and cancels and nulls the timer
 * and task, so a later start builds new ones.
 */
package com.lornevo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位工具类：
 * 1. 使用说明：先调用 start 方法开始定位，一旦拿到定位数据，就会调用  LocationCallBack.locationResult(Location) ,停止定位调用 stop 方法
 * stop 之后定位 listener 失效
 * <p>
 * 2. 注意事项：在没有定位权限的时候 start 直接返回；开始定位后经过 delayTime 时间，定时任务会自动调用 stop 停止定位
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";

    private LocationManager locationMgr;
    private LocationListener gpsLocationListener;
    private LocationListener netWrokLocalListener;
    private Context cx;
    private LocationCallBack locationCallBack;
    private Location curLocation;
    private Timer myTimer = null;
    private TimerTask myTimerTask = null;
    /**
     * 180000 ms repeat interval passed to Timer.schedule. It is static, so all instances share it.
     */
    private static int periodTime = 1000 * 60 * 3;
    /**
     * The first run of the stop task comes 180000 ms (3 minutes) after start.
     */
    private int delayTime = 1000 * 60 * 3;

    public LocationHelper(Context context, LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
        this.cx = context;
        locationMgr = (LocationManager) cx.getSystemService(Context.LOCATION_SERVICE);
        gpsLocationListener = new GpsLocationListener();
        netWrokLocalListener = new NetWrokLocalListener();
    }


    /**
     * It can be called again after stop, because stop nulls the timer and initTimer then creates a
     * fresh one.
     */
    public void start() {
        LogEx.d(TAG, "called start method");

        // start() returns early only when both fine and coarse permission are missing. The GPS
        // provider is registered only when fine permission is granted.
        if (cx != null && ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogEx.d(TAG, "start: no location perm for gps or network will return");
            return;
        }

        // Only coarse or fine permission is needed to get here. Requests a fix at most every 2000
        // ms, with a minimum distance of 0 m.
        if (locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, netWrokLocalListener);
        }
        if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsLocationListener);
        }
        //初始化 定时任务
        initTimer();
        //初始化 定时任务中具体执行的任务
        initTimerTask();
        //为定时器 设置定时任务 和 间隔时间
        myTimer.schedule(myTimerTask, delayTime, periodTime);
    }


    /**
     * It does not track whether start registered anything. Callers may invoke it directly, and the
     * timer task invokes it on the Timer's own thread.
     */
    public void stop() {
        removeFineLocationListener(gpsLocationListener);
        removeCoarseLocationListener(netWrokLocalListener);
        destoryTimerAbout();
        LogEx.d(TAG, "called Stop method");
    }


    // 初始化 定时任务
    private void initTimer() {
        // A cancelled Timer cannot schedule again. A non-null timer is reused here only because
        // destoryTimerAbout always nulls it after cancelling.
        if (myTimer == null) {
            myTimer = new Timer();
        }
    }

    // 初始化 定时任务中具体执行的任务
    private void initTimerTask() {
        // A fresh task is needed on every start because a TimerTask can be scheduled only once.
        myTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogEx.d("lll", "时间到，回调函数调用 stop 方法停止定位");
                // Calling stop from inside the task cancels the Timer that is running it, which is
                // allowed: no further runs follow.
                stop();
            }
        };
    }


    //销毁 定时器
    private void destoryTimerAbout() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (myTimerTask != null) {
            myTimerTask.cancel();
        }
        // Clearing both fields lets initTimer and initTimerTask build new objects on the next
        // start.
        myTimer = null;
        myTimerTask = null;
    }


    /**
     * 移除指定的location 监听
     */
    private void removeFineLocationListener(LocationListener locationListener) {
        // If fine permission is not granted, the method returns without calling removeUpdates for
        // the listener.
        if (locationMgr != null && locationListener != null) {
            if (ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationMgr.removeUpdates(locationListener);
        }

    }

    /**
     * The network listener is removed only while coarse permission is granted.
     */
    private void removeCoarseLocationListener(LocationListener locationListener) {

        if (locationMgr != null && locationListener != null) {
            if (ActivityCompat.checkSelfPermission(cx, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationMgr.removeUpdates(locationListener);
        }

    }

    /**
     * 判断两个位置是否相同，目前总是返回 false
     */
    private boolean isSameLocation(Location myLocation) {
        return false;
    }


    /**
     * 接口回调
     *
     */
    public interface LocationCallBack {
        void locationResult(Location location);
    }

    /**
     * Because isSameLocation returns false, every non-null network fix is forwarded.
     */
    private class NetWrokLocalListener implements LocationListener {
        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {

            LogEx.d(TAG, "get location from network!!!");
            if (null != location && !isSameLocation(location)) {
                // curLocation is shared with the GPS listener, so it holds the most recent fix
                // from either provider.
                curLocation = location;
                locationCallBack.locationResult(curLocation);
            }
        }

        /**
         * 定位状态变化时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * 定位开启时触发
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * 定位禁用时触发
         */
        @Override
        public void onProviderDisabled(String provider) {

        }
    }


    /**
     * Same handling as the network listener. Each non-null GPS fix overwrites curLocation and
     * reaches the callback.
     */
    private class GpsLocationListener implements LocationListener {
        /**
         * 位置信息变化时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            LogEx.d(TAG, "get location from gps!!!");
            if (null != location && !isSameLocation(location)) {
                curLocation = location;
                locationCallBack.locationResult(curLocation);
            }
        }

        /**
         * GPS状态时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * GPS开启时触发
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * GPS禁用时触发
         */
        @Override
        public void onProviderDisabled(String provider) {

        }
    }


}
