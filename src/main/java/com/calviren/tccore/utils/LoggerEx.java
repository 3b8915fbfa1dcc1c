package com.calviren.tccore.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging of the conference core. It goes through java.util.logging, which Android hands to
 * logcat, so the core also runs on a plain JVM (see Promise's Main).
 */
public class LoggerEx {
    private static final String TAG = "TCCore";

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Logger.getLogger(tag).log(Level.INFO, msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.getLogger(tag).log(Level.WARNING, msg);
    }

    public static void error(String msg) {
        error(TAG, msg, null);
    }

    public static void error(String msg, Throwable throwable) {
        error(TAG, msg, throwable);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Logger.getLogger(tag).log(Level.SEVERE, msg, throwable);
    }
}
