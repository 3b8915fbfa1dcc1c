/*
 * Wraps the Android LocationManager so that location fixes reach one caller-supplied callback. The
 * constructor takes the system service from the app-wide runtime context. start registers a
 * network listener when that provider is enabled, and also a GPS listener only for the "all" type;
 * stop unregisters whichever listeners start created. Both listeners share curLocation, and a fix
 * is forwarded only when it is non-null and differs in latitude or longitude from the last one
 * forwarded.
 */
package com.lornevo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class TopicLocationHelper
{

    private static final String TAG = "TopicLocationHelper";
    private LocationManager locationMgr;
    private TopicLocationCallBack callBack;
    private NetWrokLocalListener netWrokLocalListener;
    private GpsLocationListener gpsLocationListener;

    /**
     * Last location passed to the callback; it is null until the first fix, written by both
     * listeners and read by isSameLocation.
     */
    private Location curLocation;

    public interface TopicLocationCallBack
    {
        void locationResult(Location location);
    }

    /**
     * Any listenerType other than LSTENER_TYPE_ALL, including this value or null, registers only
     * the network listener.
     */
    public static String LSTENER_TYPE_DEFAULT = "default";
    public static String LSTENER_TYPE_ALL = "all";

    public TopicLocationHelper(TopicLocationCallBack callBack)
    {
        Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
        this.callBack = callBack;
        locationMgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The network listener asks for updates at most every 10 s or 10 m of movement, and GPS every
     * 2 s with no distance threshold. A SecurityException from a missing permission is logged and
     * swallowed rather than thrown to the caller.
     */
    public void start(String listenerType)
    {
        if (locationMgr
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
        {
            netWrokLocalListener = new NetWrokLocalListener();

            try
            {
                locationMgr.requestLocationUpdates(
                        android.location.LocationManager.NETWORK_PROVIDER,
                        1000 * 10, 10, netWrokLocalListener);

            }
            catch (SecurityException e)
            {

                e.printStackTrace();
                LogEx.d(TAG, "start: error == " + e.getMessage());
            }
        }

        if (listenerType != null
                && listenerType.equals(LSTENER_TYPE_ALL))
        {
            if (locationMgr
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
            {

                gpsLocationListener = new GpsLocationListener();

                try
                {
                    locationMgr.requestLocationUpdates(
                            android.location.LocationManager.GPS_PROVIDER,
                            1000 * 2, 0, gpsLocationListener);

                }
                catch (SecurityException e)
                {

                    e.printStackTrace();
                    LogEx.d(TAG, "start: error == " + e.getMessage());
                }
            }
        }

    }

    /**
     * A listener is removed only if start created it. curLocation is not cleared here, so after a
     * later start a first fix with the same coordinates is still suppressed.
     */
    public void stop()
    {
        try
        {
            if (gpsLocationListener != null)
            {
                locationMgr.removeUpdates(gpsLocationListener);
            }
            if (netWrokLocalListener != null)
            {
                locationMgr.removeUpdates(netWrokLocalListener);
            }
        }
        catch (SecurityException e)
        {

            e.printStackTrace();
            LogEx.d(TAG, "start: error == " + e.getMessage());
        }
        LogEx.d(TAG, "called Stop method");
    }

    private class NetWrokLocalListener implements LocationListener
    {

        public void onLocationChanged(Location location)
        {
            // Called when a new location is found by the network location
            // provider.
            LogEx.d(TAG, "get location from network!!!");
            // Dropping unchanged coordinates keeps repeated identical fixes from reaching the
            // callback; for example, lat 30.0 and lon 120.0 arriving twice in a row produce one
            // callback.
            if (location != null && !isSameLocation(location))
            {
                curLocation = location;
                callBack.locationResult(curLocation);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }
    }

    private class GpsLocationListener implements LocationListener
    {

        public void onLocationChanged(Location location)
        {
            // Called when a new location is found by the gps location
            // provider.
            LogEx.d(TAG, "get location from gps!!!");
            // Uses the same filter as the network listener; because curLocation is shared, a GPS
            // fix equal to the last network fix is also suppressed.
            if (location != null && !isSameLocation(location))
            {
                curLocation = location;
                callBack.locationResult(curLocation);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        public void onProviderEnabled(String provider)
        {
        }

        public void onProviderDisabled(String provider)
        {
        }
    }

    /**
     * Returns false when nothing has been forwarded yet, so the first fix always passes. The
     * comparison uses exact double equality, so any tiny coordinate change counts as a new
     * location, while altitude, accuracy and provider are ignored.
     */
    private boolean isSameLocation(Location myLocation)
    {
        if (curLocation == null)
        {
            return false;
        }

        // 坐标完全相同时视为同一位置
        if (myLocation.getLatitude() == curLocation.getLatitude()
        		&& myLocation.getLongitude() == curLocation.getLongitude()) {
        	
        	return true;
        }

        return false;
    }
}
