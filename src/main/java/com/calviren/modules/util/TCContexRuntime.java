package com.calviren.modules.util;

import android.content.Context;

/**
 * Holds the application context for the conference code; ConferenceApplication sets it at start.
 */
public class TCContexRuntime {
    private static final TCContexRuntime instance = new TCContexRuntime();
    private Context context;

    public static TCContexRuntime getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
