/*
 * Turns a duration in seconds into text using localized templates for seconds only, minutes and
 * seconds, or hours, minutes and seconds, with two-digit padding.
 */
package com.lornevo;

import acu.base.R;

import com.lornevo.runtime.Runtime;

public class TimeUtil {


    /**
     * 秒转时分秒
     */
    public static String secToTime(long second) {
        long hours = 0;
        long minutes = 0;
        StringBuilder time = new StringBuilder();
        // Zero or negative input returns "00:00" without reading any string resource.
        if (second <= 0) {
            time.append("00:00");
            return time.toString();
        }

        if (second < 60) {
            time.append(String.format(Runtime.getInstance().getContext().getString(R.string.second), unitFormat(second)));
            return time.toString();
        } else {
            minutes = second / 60;
            if (minutes < 60) {
                second %= 60;
                time.append(String.format(Runtime.getInstance().getContext().getString(R.string.min_s), unitFormat(minutes), unitFormat(second)));
                return time.toString();
            } else {
                hours = minutes / 60;
                // Durations of 100 hours or more (360,000 s and up) are clamped to 99, 99, 99.
                if (hours > 99) {
                    return String.format(Runtime.getInstance().getContext().getString(R.string.time_format), "99", "99", "99");
                }
                minutes = minutes % 60;
                // Example: 3725 s gives minutes 62 and hours 1, then minutes 2 and seconds 3725 -
                // 3600 - 120 = 5, which formats as "01", "02", "05".
                second = second - hours * 3600 - minutes * 60;
                time.append(String.format(Runtime.getInstance().getContext().getString(R.string.time_format), unitFormat(hours), unitFormat(minutes), unitFormat(second)));
                return time.toString();
            }
        }
    }

    /**
     * Pads values 0 to 9 to two digits. Negative values and values of 10 or more are used as they
     * are.
     */
    private static String unitFormat(long i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }
}
