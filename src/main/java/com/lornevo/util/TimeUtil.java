package com.lornevo.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the lists, chats and logs, in the device's time zone. Millisecond time stamps
 * in; a null time stamp gives an empty label.
 */
public class TimeUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Chat and launcher list label: "HH:mm" today, the short week day within the last six days,
     * "MM-dd" earlier this year and "yyyy-MM-dd" before.
     */
    public static String formatTime(Long time) {
        if (time == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (isInOneDay(time, now)) {
            return format("HH:mm", time);
        }
        long daysAgo = startOfDay(now) - startOfDay(time);
        if (daysAgo > 0 && daysAgo < 7 * DAY_MILLIS) {
            return format("EEE", time);
        }
        if (isInOneYear(time, now)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Note and comment label: like formatTime, with the time of day after any date.
     */
    public static String formatNoteTime(Long time) {
        if (time == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        if (isInOneDay(time, now)) {
            return format("HH:mm", time);
        }
        if (isInOneYear(time, now)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Time of day, "HH:mm".
     */
    public static String formatSimpleTime(Long time) {
        return time == null ? "" : format("HH:mm", time);
    }

    /**
     * Day, "yyyy-MM-dd": the chat's day headers and the name of a day's log file.
     */
    public static String formatYMDTime(Long time) {
        return time == null ? "" : format("yyyy-MM-dd", time);
    }

    /**
     * Day and time of a shared file, "yyyy-MM-dd HH:mm".
     */
    public static String formatYMDTime2(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Time stamp of a log line, "MM-dd HH:mm:ss.SSS".
     */
    public static String formatLogTime(long time) {
        return format("MM-dd HH:mm:ss.SSS", time);
    }

    /**
     * Full date and time for logs, "yyyy-MM-dd HH:mm:ss"; "null" for no time.
     */
    public static String getStringDate(Long time) {
        return time == null ? "null" : format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * The time stamp of today at hour:minute. Only its time of day is read back (notify and
     * location report settings).
     */
    public static Long formatHoursAndMinutes2LongValue(int hour, int minute) {
        Calendar cl = Calendar.getInstance();
        cl.set(Calendar.HOUR_OF_DAY, hour);
        cl.set(Calendar.MINUTE, minute);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        return cl.getTimeInMillis();
    }

    /**
     * True when both time stamps fall on the same calendar day.
     */
    public static boolean isInOneDay(Long time1, Long time2) {
        if (time1 == null || time2 == null) {
            return false;
        }
        return startOfDay(time1) == startOfDay(time2);
    }

    /**
     * Length of a voice message given in seconds, "m:ss".
     */
    public static String getNewVoiceLengthDate(Context context, Integer seconds) {
        return minutesAndSeconds(seconds == null ? 0 : seconds);
    }

    /**
     * Play position of a voice message given in milliseconds, "m:ss".
     */
    public static String getNewVoiceLengthDateMill(Context context, int millis) {
        return minutesAndSeconds(millis / 1000);
    }

    private static String minutesAndSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    private static boolean isInOneYear(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    private static long startOfDay(long time) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(time);
        cl.set(Calendar.HOUR_OF_DAY, 0);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);
        cl.set(Calendar.MILLISECOND, 0);
        return cl.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
