/*
 * Helpers for a random device id and for logging a byte array as hex text, a chosen number of
 * bytes per log line.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.util.LogEx;

import java.util.UUID;

public class HailStormUtils {
	private final static String TAG = "HailStormUtils";
	
	private static final String HEX_PREFIX  = "0x";
	private static final String HEX_SPACE   = " ";
	
	/**
	 * Each call generates a new random UUID and stores nothing.
	 */
	public static String getDeviceID(Context context){
        String deviceId = UUID.randomUUID().toString();
        LogEx.i("-------------DeviceID------------",
                deviceId);
        LogEx.d("DeviceIdCheck", "DeviceId that generated MPreferenceActivity:"+deviceId);

        return deviceId;
	}

	public static void printBinary(String className, int displayEveryBytes, byte[] bytes){
		if (bytes == null || bytes.length == 0)
			return;
		
		StringBuffer sbuff = new StringBuffer();
		int length = bytes.length;
		int index = 0;
		for (byte b: bytes){
			sbuff.append(HEX_PREFIX).append(getByteStr(b));
			index++;
			// A line is logged after every displayEveryBytes bytes and after the last byte; for
			// example, 5 bytes at 2 per line log "0x01 0x02", "0x03 0x04" and "0x05".
			if (index%displayEveryBytes != 0 && index<length){				
				sbuff.append(HEX_SPACE);
				continue;
			}
			LogEx.d(className, sbuff.toString());
			sbuff = new StringBuffer();
		}
	}
	
	private static String getByteStr(byte b){
		int val = b;
		// Maps a signed byte into 0..255 and pads to two hex digits; for example, -1 becomes 255,
		// giving "ff", and 10 gives "0a".
		if (val<0)
			val = b+256;
		
		String strVal = Integer.toHexString(val);
		if (strVal.length()<2)
			strVal = "0"+strVal;
		
		return strVal;
	}


}
