// Stand-in for the camera library's DeviceUtil (a private fork, not served): names the device.
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
