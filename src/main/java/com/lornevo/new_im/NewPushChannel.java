/*
 * Abstract base for push channels: it holds the Context, an SSL flag and a listener that receives
 * an error code when the channel closes. Subclasses implement start, stop, wakeUpSending and ping,
 * and prepare is an empty hook that they may override.
 */
package com.lornevo.new_im;

import android.content.Context;

public abstract class NewPushChannel {
    /**
     * Package-private; the service uses it as the code for synthetic timeout results.
     */
    static final int ERRORCODE_TIMEOUT = 101010;

    protected Context mContext;

    protected boolean sslEnabled = false;

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public ChannelClosedListener getChannelClosedListener() {
        return mChannelClosedListener;
    }

    public void setChannelClosedListener(ChannelClosedListener channelClosedListener) {
        mChannelClosedListener = channelClosedListener;
    }

    protected ChannelClosedListener mChannelClosedListener;

    public NewPushChannel(Context context) {
        mContext = context;

    }

    public void prepare() {

    }

    public abstract void start();

    public abstract void stop();

    public abstract void wakeUpSending();

    public abstract void ping();

    public interface ChannelClosedListener {
        void channelClosed(int errorCode);
    }
}
