package com.lornevo.new_im;

import android.app.Service;

/**
 * Base of the push services: each one starts its push thread, pings its channel and terminates
 * itself in its own way.
 */
public abstract class BaseService extends Service {

    protected abstract void startPush();

    protected abstract void pingChannel();

    public abstract void terminate();
}
