/*
 * Distance helpers plus a location report command. getDistance applies the spherical law of
 * cosines with a 6371 km radius, returns meters, and returns -1 when any input is null.
 * getDistanceEx delegates to Android's Location.distanceBetween. reportLocationByDistance forwards
 * its arguments to CommandCenter.
 */
package com.lornevo.util;

import android.location.Location;

import com.lornevo.data.LocationEntity;

import org.command.CommandCenter;
import org.exception.MException;

public class LocationUtil {

	private static final String TAG = "LocationUtil";
	
	/**
	 * Worked example: (0,0) to (0,1) gives cos = cos(1°) and acos = 0.0174533 rad. Then 0.0174533
	 * × 6371 ≈ 111.195 km, so the method returns about 111195 m.
	 */
	public static double getDistance(Double la1,Double lo1, Double la2, Double lo2) {
	
		if (null == la1 || null == lo1 || null == la2 || null == lo2) 
			return -1;

		double R = 6371; // 地球半径
		double radLa1 = la1 * (Math.PI / 180.0);
		double radLa2 = la2 * (Math.PI / 180.0);
		double radLo1 = lo1 * (Math.PI / 180.0);
		double radLo2 = lo2 * (Math.PI / 180.0);
		// 球面余弦公式，舍入误差可能让余弦值略超出 [-1, 1]
		double cos = Math.sin(radLa1) * Math.sin(radLa2)
				+ Math.cos(radLa1) * Math.cos(radLa2) * Math.cos(radLo2 - radLo1);
		// Without this clamp, identical points could give a value like 1.0000000002, and acos of
		// that is NaN.
		cos = Math.max(-1.0, Math.min(1.0, cos));
		double d = Math.acos(cos) * R;
		return d * 1000;

	}

	/**
	 * distanceBetween writes the distance in meters to results[0] as a float, which is widened to
	 * double here.
	 */
	public static double getDistanceEx(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
	
	public static double getDistance(Location la, Location lb) {
		
		// A null Location returns the same -1 sentinel as the Double overload, so callers must
		// treat negative values as "unknown".
		if (null == la || null == lb) return -1;
		
		return getDistance(la.getLatitude(), la.getLongitude(), lb.getLatitude(), lb.getLongitude());
	}
	
	
	public static void reportLocationByDistance(LocationEntity[] les, String locationType,
			double refLongitude, double refLatitude, Long refTime) {
		
		// The return value of executeCommand is dropped, and an MException is only printed, never
		// passed to the caller.
		try {
			CommandCenter.getInstance().executeCommand
			("/lornevo/ISessionModule/reportLocationByDistance", les, locationType , refLongitude, refLatitude, refTime);
		} catch (MException e) {
			e.printStackTrace();
		}
	}
}
