package com.calviren;

import android.app.Application;

import com.calviren.modules.util.TCContexRuntime;

/**
 * Application base of the conference code: makes the application context known to it.
 */
public class ConferenceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TCContexRuntime.getInstance().setContext(this);
    }
}
