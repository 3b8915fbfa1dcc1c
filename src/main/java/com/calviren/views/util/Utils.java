/*
 * Converts dp sizes to pixels using the screen density. It also checks, through the app-wide
 * context's audio manager, whether audio goes to a wired headset or a Bluetooth A2DP device.
 */
package com.calviren.views.util;

import android.content.Context;
import android.media.AudioManager;

import com.calviren.modules.util.TCContexRuntime;

public class Utils {
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest whole number;
        // 10dp at density 2.75 gives 27.5+0.5, which becomes 28.
        int px = (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        return px;
    }

    public static int getScale(Context context) {
        // The density is rounded the same way, so density 1.5 gives scale 2.
        int scale = (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        return scale;
    }

    public static boolean isHaveHeadsetOn() {
        AudioManager am = (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = am.isWiredHeadsetOn();
        boolean isBluetoothA2dpOn = am.isBluetoothA2dpOn();
        return isWiredHeadsetOn || isBluetoothA2dpOn;
    }

    public static boolean isBluetoothON() {
        AudioManager am = (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        return am.isBluetoothA2dpOn();
    }
}
