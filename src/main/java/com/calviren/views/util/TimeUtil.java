/*
 * Formats a duration in seconds as a clock string. Under one hour it gives minutes and seconds;
 * from one hour up it uses a localized hour-minute-second pattern from app resources.
 */
package com.calviren.views.util;

import com.calviren.cloud.R;
import com.calviren.modules.util.TCContexRuntime;

public class TimeUtil {


    public static String secToTime(long time) {
        String timeStr;
        long hour;
        long minute;
        long second;
        // Zero and negative input both give 00:00.
        if (time <= 0) {
            return "00:00";
        } else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Above 99 hours every field shows 99, so the hour field never grows past two
                // digits.
                if (hour > 99)
                    return String.format(TCContexRuntime.getInstance().getContext().getString(R.string.time_format), "99", "99", "99");
                minute = minute % 60;
                // For example, 3725 seconds gives 62 minutes, then hour 1, minute 2 and second
                // 3725-3600-120=5.
                second = time - hour * 3600 - minute * 60;
                timeStr = String.format(TCContexRuntime.getInstance().getContext().getString(R.string.time_format),unitFormat(hour),unitFormat(minute),unitFormat(second));
            }
        }
        return timeStr;
    }

    private static String unitFormat(long i) {
        String retStr;
        // Pads 0 to 9 to two digits; values of 10 or more are left as they are.
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

}
