/*
 * Keeps one push channel alive on a dedicated thread. startPush launches the loop. The loop
 * creates a channel of the given class by reflection, starts it, and blocks on lock until
 * notified, normally by the channel's close callback clearing pushChannel. On the next pass the
 * recorded close cause becomes a longer back-off, a shutdown or no change. stopChannel, terminate
 * and a repeated startPush reset the back-off and notify lock so the loop reacts at once.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.orhanobut.logger.Logger;

public class NewPushThread<T extends NewPushChannel> extends Thread {

    private Class<T> pushChannelClass;

    /**
     * 1 before startPush, 2 while the loop runs, 4 after terminate; the loop exits as soon as this
     * is no longer 2.
     */
    private int status = 1;
    private BaseService mService;
    private volatile T pushChannel;
    /**
     * Empty array used only as the monitor for wait and notify between the loop and the other
     * methods.
     */
    private final int lock[] = {};

    private int count = 0;
    private int RETRY_TIME = 300;

    //retry every times for connection 
    private final long retryTimes[] = {300, 5 * 1000, 6 * 1000, 7 * 1000, 8 * 1000, 9 * 1000, 10 * 1000, 20 * 1000, 30 * 1000, 45 * 1000, 60 * 1000, 10 * 60 * 1000};

    private long retryTime = 0;

    /**
     * Blocking Thread.start forces launch through startPush, which sets status to 2 before the
     * loop's first check.
     */
    @Override
    public synchronized void start() {
        throw new IllegalStateException("User startPush instead to start PushThread.");
    }

    /**
     * start push thread is the channel is closed
     */
    int startPush() {
        switch (status) {
            case 1:
                status = 2;
                if (!isAlive())
                    super.start();
                break;
            // Already running without a channel: zero the back-off and wake a loop that is waiting
            // it out, so it retries now.
            case 2:
                if (pushChannel == null) {
                    synchronized (lock) {
                        retryTime = 0;
                        count = 0;
                        lock.notifyAll();
                    }
                }
        }
        return status;
    }

    /**
     * status stays 2, so the woken loop builds a fresh channel without waiting, unless a recorded
     * close cause sets a new delay first.
     */
    public void stopChannel() {
        Logger.t("Conference").i("stopChannel");
        if (pushChannel != null) {
            pushChannel.stop();
            pushChannel = null;
        }
        synchronized (lock) {
            retryTime = 0;
            count = 0;
            lock.notifyAll();
        }
    }
    /**
     * interrupt push thread and push channel
     */
    void terminate() {
        if (status == 4)
            return;

        // Set before notifying, so the woken loop fails its while test and the thread ends.
        status = 4;

        if (pushChannel != null)
            pushChannel.stop();
        synchronized (lock) {
            retryTime = 0;
            count = 0;
            lock.notifyAll();
        }
    }

    /**
     * Failure 1 waits retryTimes[0] = 300 ms and failure 2 waits 5000 ms. From failure 12 on, each
     * waits the last entry, 600000 ms. count stops at Integer.MAX_VALUE so it cannot wrap
     * negative.
     */
    private void shiftIdleTimes() {
        if (count < Integer.MAX_VALUE)
            count++;

        if (count > retryTimes.length) {
            retryTime = retryTimes[retryTimes.length - 1];
        } else {
            retryTime = retryTimes[count - 1];
        }
    }

    private void resetIdelTimes() {
        count = 0;
        retryTime = RETRY_TIME;
    }

    /**
     * A failed connect lengthens the back-off, a kick-out resets it and ends the thread, and any
     * other cause keeps the current delay; clearing lastCause makes each close count once.
     */
    private void handleLastCause() {
        switch (lastCause) {
            case OkWebSocketTcpPushChannel.CauseClosed.CAUSE_CONNECT_FAILED:
                shiftIdleTimes();
                break;
            case OkWebSocketTcpPushChannel.CauseClosed.CAUSE_KICK_OUT:
                resetIdelTimes();
                terminate();
                break;
            default:
                break;
        }
        lastCause = 0;
    }

    private int lastCause;

    @Override
    public void run() {
        super.run();
        while (status == 2) {//step1 change to start push
            try {
                handleLastCause();

                if (pushChannel == null) {
                    synchronized (lock) {
                        try {
                            // Timed wait: ends after retryTime ms, or sooner when another method
                            // notifies lock.
                            if (retryTime > 0) {
                                Logger.t("Conference").i("=================== wait idleTime " + "   " + retryTime + "=============================");
                                lock.wait(retryTime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger.t("Conference").e(e, e.getMessage());
                        }
                    }
                    // Checked again because terminate may have run during the wait.
                    if (status == 2) {
                        if (pushChannelClass != null) {
                            // getConstructor needs a public constructor taking a Context; if
                            // reflection throws, the outer catch logs it and the loop tries again
                            // on the next pass.
                            pushChannel = pushChannelClass.getConstructor(Context.class).newInstance(mService);
                            pushChannel.setChannelClosedListener(cause -> {
                                lastCause = cause;
                                pushChannel = null;
                                Logger.t("Conference").i("pushChannel finished by cause " + cause + ", idleTime " + retryTime);
                                synchronized (lock) {
                                    lock.notifyAll();
                                }
                            });
                            if (pushChannel != null)
                                pushChannel.start();
                        }
                    }
                    continue;
                }

                // Untimed wait, ended only by a notify on lock from the close callback,
                // stopChannel or terminate.
                synchronized (lock) {//step3 wait util channel closed.
                    try {
                        if (pushChannel != null && status == 2)
                            lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.t("Conference").i("PushControl thread wake up for creating new channel " + pushChannel);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.t("Conference").e(e, "push thread");
            }
        }
    }

    @Override
    public String toString() {
        return getName() + "|status:" + status + "|count:" + count;
    }

    T getPushChannel() {
        return pushChannel;
    }

    public void setService(BaseService service) {
        mService = service;
    }

    int getStatus() {
        return status;
    }

    /**
     * context must be a BaseService, or the cast throws ClassCastException.
     */
    NewPushThread(Context context, Class<T> pushChannelClass) {
        super("PushThread");
        this.mService = (BaseService) context;
        this.pushChannelClass = pushChannelClass;
    }

}
