package com.lornevo.util;

import android.content.Context;

import com.orhanobut.logger.Logger;

/**
 * Logs an uncaught exception to the log files before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Logger.t(TAG).e(ex, "uncaught exception in thread " + thread.getName());
            LogEx.e(TAG, "uncaught exception in thread " + thread.getName() + ": "
                    + android.util.Log.getStackTraceString(ex));
        } catch (Throwable ignored) {
            // logging must not hide the crash
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
