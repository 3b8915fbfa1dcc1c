/*
 * Runs one background thread that keeps a push connection open and recreates it after each drop
 * with a growing delay. startPush moves the thread from idle to started and launches it; if it is
 * already running with no channel, it wakes the thread to reconnect at once. terminate stops the
 * loop and closes the current channel. Each pass of run creates a WebSocketTcpPushChannel, may
 * trigger auto login, blocks until the channel dies, and then turns the close cause into one of
 * three outcomes: reconnect at once, send the user to login and stop the service, or back off. The
 * status, the channel reference and the retry counters are shared between callers and the loop,
 * with the empty lock array as the monitor.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.R;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import org.exception.MException;

public class PushThread extends Thread {

    /**
     * Status only moves forward: IDLE becomes STARTED in startPush, then TERMINATED from terminate
     * or when run exits; nothing sets it back to IDLE.
     */
    private static final int STATUS_IDLE = 1;
    private static final int STATUS_STARTED = 2;
    private static final int STATUS_TERMINATED = 4;

    /**
     * A zero delay skips the wait in run entirely, because run only waits when idleTime is
     * positive.
     */
    private static final long RETRY_TIME = 0;
    private volatile int status = STATUS_IDLE;
    /**
     * The empty array serves only as a monitor; the wait in run and the notifyAll calls in
     * startPush and terminate all go through it.
     */
    private final int[] lock = {};
    /**
     * Counts consecutive failed connections; it picks the backoff entry and, when positive, forces
     * auto login before the next attempt.
     */
    private int count = 0;
    /**
     * Holds 32 backoff delays in milliseconds, indexed by count minus one after the increment: the
     * first failure gives 0, the second 300, the eighth 2000, and from the 32nd on every wait is
     * 30000.
     */
    private final long[] idleTimes = {RETRY_TIME, 300, 500, 700, 800, 900, 1000, 2000,
            3000, 3000, 3000, 3000,
            5000, 5000, 5000, 5000, 5000, 5000,
            6000, 6000, 6000, 6000, 6000, 6000, 6000, 6000,
            7000,
            8000,
            9000,
            10000,
            20000, 30000
    };
    /**
     * Sets the delay before the next channel is created; startPush, terminate, a heartbeat reply
     * and a read/write failure reset it to zero.
     */
    private long idleTime = RETRY_TIME;
    private boolean isFirstLoginIM = true;
    private Context context;

    /**
     * Volatile because sender methods on other threads read it while run and terminate replace or
     * clear it.
     */
    private volatile PushChannel pushChannel;
    private static final String TAG = "PushThread";

    PushThread(Context context) {
        this.context = context;
    }

    /**
     * Blocks a plain start call so the status bookkeeping in startPush cannot be bypassed;
     * startPush calls super.start itself.
     */
    @Override
    public final void start() {
        throw new IllegalStateException("User startPush instead to start PushThread.");
    }

    /**
     * Returns the status after the call. When the thread is started but has no channel, run is
     * between attempts and may be in its backoff wait, so resetting the delay and count and
     * notifying the lock makes it reconnect at once.
     */
    int startPush() {
        LogEx.d(TAG,"startPush() status == "+status+" pushChannel != null is  "+(pushChannel != null));
        if (status == STATUS_STARTED) {
            if (null == pushChannel) {
                synchronized (lock) {
                    idleTime = RETRY_TIME;
                    count = 0;
                    lock.notifyAll();
                    LoggerEx.network(this, "Notify waited push thread for re-establish push channel");
                }
            } else {
                LoggerEx.network(this, "Push channel is alive then do nothing, push channel has its own reconnect process. ");
            }
        } else if (status == STATUS_IDLE) {
            // Status is set before the thread starts so the loop condition in run holds on its
            // first check.
            status = STATUS_STARTED;
            if (!isAlive()) {
                super.start();
                LoggerEx.network(this, "Start thread");
            } else {
                LoggerEx.network(this, "Thread isAlive then do nothing");
            }
        } else {
            // Reached only when status is TERMINATED, so a stopped instance cannot be started
            // again through this method.
            LoggerEx.network(this, "status is unexpected", status, "and do nothing");
        }
        return status;
    }

    /**
     * Calling it a second time returns at once.
     */
    public void terminate() {
        if (STATUS_TERMINATED == status) {
            LoggerEx.network(this, "Already terminated");
            return;
        }

        // Status changes before the notify, so a run loop woken from its wait sees TERMINATED and
        // neither creates a channel nor keeps looping.
        status = STATUS_TERMINATED;
        PushChannel channel;
        // Both this method and the teardown in run swap the field out under the lock, so whichever
        // goes first gets the channel and the other sees null.
        synchronized (lock) {
            idleTime = RETRY_TIME;
            count = 0;
            lock.notifyAll();
            channel = pushChannel;
            pushChannel = null;
        }
        LoggerEx.network(this, "Terminated");

        // The channel is closed outside the lock; any exception is printed and swallowed.
        if (channel != null) {
            try {
                LogEx.d(TAG,"terminate: pushChannel.terminated() successed and will call pushChannel.terminated()");
                channel.terminated();
                LogEx.d(TAG,"terminate: pushChannel.terminated() successed!");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            LoggerEx.network(this, "closed channel, pushChannel = null");
        }
    }


    @Override
    public void run() {
        Logger.t("PushThread").d("push thread run");
        try {
            // The loop ends when status leaves STARTED, when no channel is present at the read
            // below, or when an exception escapes.
            while (STATUS_STARTED == status) {
                if (null == pushChannel) {
                    synchronized (lock) {
                        try {
                            // The wait can end early when startPush or terminate calls notifyAll;
                            // an interrupt is printed and handled like a timeout.
                            if (idleTime > 0) {
                                LoggerEx.network(this, "idle", idleTime, "for creating channel");
                                lock.wait(idleTime);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked again after the wait so a terminate during the backoff does not lead
                    // to a new channel.
                    if (status == STATUS_STARTED) {
                        pushChannel = new WebSocketTcpPushChannel(context, new WSConnectedListener() {
                            @Override
                            public void connected() {
                                LoggerEx.network(this, "Channel connected");
                            }

                            @Override
                            public void synced() {
                                LoggerEx.network(this, "Channel synced");
                                DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTED);
                                MessageWorkerManager.getInstance().connectedToTcp();
                            }
                        });
                        LoggerEx.network(this, "channel created");
                    }
                }
                // Read once, since terminate() may clear the field from another thread.
                PushChannel channel = pushChannel;
                // Null here means status changed during the wait or terminate cleared the channel.
                if (channel == null) {
                    break;
                }
                Integer finallyCause = null;
                try {
                    if (Utils.isNetworkAvailable(context)) {
                        DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTING);
                        LoggerEx.network(this, "Start creating channel");
                        long timeNow = System.currentTimeMillis();
                        long lastLoginTime = SharePreferenceStorage.getSharedPreferences().getLong("last_login_time", 0L);
                        // log in again when the last login is at least 15 minutes old
                        boolean needLogin = (timeNow - lastLoginTime) >= 900000L;
                        // count is positive after any backoff failure, so every reconnect after
                        // such a failure requests auto login even when the last login is recent.
                        boolean doAutoLogin = (count > 0) || needLogin;
                        LoggerEx.network(this, doAutoLogin ? "Will" : "Will NOT", "auto login for reconnect ws. count", count, "isLogin", needLogin);

                        if (doAutoLogin) {
                            ((HailStormService) context).startAutoLoginTask();
                        }

                        ((WebSocketTcpPushChannel) channel).standUntilDie(); // blocks here until the channel dies

                        LoggerEx.network(this, "Channel died for", channel.getCause());
                    } else {
                        LoggerEx.network(this, "Network is not available to create channel");
                        // Without network the attempt counts as a connect failure, which takes the
                        // default backoff branch below.
                        channel.setCause(Cause.CAUSE_CONNECT_FAILED);
                        DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_DISCONNECTED);
                    }
                } catch (Throwable e) {
                    // Other throwables leave finallyCause null, so the cause falls back to the
                    // channel's own cause or to CONNECT_FAILED.
                    if (e instanceof HttpRuntimeException) {
                        // map the server error code to a close cause
                        int errorCode = ((HttpRuntimeException) e).getCode();
                        switch (errorCode) {
                            case 57:
                                finallyCause = Cause.CAUSE_SERVER_NO_USER;
                                break;
                            case 5005:
                            case 5196:
                            case 5212:
                                finallyCause = Cause.CAUSE_NO_USER;
                                break;
                            case 5003:
                                finallyCause = Cause.CAUSE_ERROR_PSWCHANGED;
                                break;
                            case 1060:
                            case 1199:
                            case 1200:
                            case 5211:
                                finallyCause = Cause.CAUSE_ERROR_LOGIN_OTER_DEVICE;
                                break;
                            default:
                                // Unlisted codes map to CAUSE_NEED2AUTOLOGIN, which has no case
                                // below and so takes the default backoff path.
                                finallyCause = Cause.CAUSE_NEED2AUTOLOGIN;
                        }
                    }
                } finally {
                    // A cause derived from an exception takes priority over what the channel
                    // reported.
                    if (finallyCause == null) {
                        try {
                            if (channel != null) {
                                finallyCause = channel.getCause();
                            }
                        } catch (Exception e) {
                            LogEx.d(TAG,"PushThread run(): call pushChannel.getCause() error == "+e.getMessage());
                        }
                    }
                    if (finallyCause == null) {
                        finallyCause = Cause.CAUSE_CONNECT_FAILED;
                    }
                    switch (finallyCause) {
                        // A read/write failure resets the backoff, so the next attempt does not
                        // wait, and with count at zero auto login runs only if the stored login is
                        // old.
                        case Cause.CAUSE_READWRITE_FAILED:
                            count = 0;
                            idleTime = RETRY_TIME;
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "will reconnect immediately");
                            break;
                        // These four causes show the login page with a message for that cause and
                        // stop the service; count and idleTime stay as they were.
                        case Cause.CAUSE_NO_USER:
                            DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.local_nouser_error));
                            ((HailStormService) context).stopSelf();
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "to login page, reason", context.getString(R.string.local_nouser_error));
                            break;
                        case Cause.CAUSE_SERVER_NO_USER:
                            DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_nouser_error));
                            ((HailStormService) context).stopSelf();
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "to login page, reason", context.getString(R.string.server_nouser_error));
                            break;
                        case Cause.CAUSE_ERROR_PSWCHANGED:
                            DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_pwschanged_error));
                            ((HailStormService) context).stopSelf();
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "to login page, reason", context.getString(R.string.server_pwschanged_error));
                            break;
                        case Cause.CAUSE_ERROR_LOGIN_OTER_DEVICE:
                            // The saved token is cleared before the user is sent to login.
                            PushUtil.saveLatestAcuToken2Sp("");
                            DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_login_otherdevices_error));
                            ((HailStormService) context).stopSelf();
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "to login page, reason", context.getString(R.string.server_login_otherdevices_error));
                            break;

                        default:
                            // The counter is capped so it never wraps negative, which would break
                            // the array index below.
                            if (count < Integer.MAX_VALUE) {
                                count++;
                            }
                            // After the third failure in a row, count is 3 and idleTime is
                            // idleTimes[2] = 500 ms; with count at 40 the last entry, 30000, is
                            // used.
                            idleTime = count > idleTimes.length ? idleTimes[idleTimes.length - 1] : idleTimes[count - 1];
                            DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTING);
                            LoggerEx.network(this, "Channel closed because of", finallyCause, "will reconnect in", idleTime);

                            break;
                    }
                    PushChannel closing;
                    // A channel already taken by terminate shows up here as null, so it is not
                    // closed twice and disconnectedFromTcp is skipped.
                    synchronized (lock) {
                        closing = pushChannel;
                        pushChannel = null;
                    }
                    if (closing != null) {
                        LogEx.d(TAG,"PushThread run(): will call pushChannel.terminated()");
                        try {
                            // disconnectedFromTcp runs in the finally, so the worker manager is
                            // told even when closing the channel throws.
                            closing.terminated();
                        } catch (Throwable e) {
                            LogEx.d(TAG,"PushThread run(): call pushChannel.terminated() error == "+e.getMessage());
                        }finally {
                            MessageWorkerManager.getInstance().disconnectedFromTcp();
                        }
                        LogEx.d(TAG,"PushThread run(): do pushChannel.terminated() end");
                        pushChannel = null;
                        DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_DISCONNECTED);
                        LoggerEx.network(this, "Channel closed by cause", finallyCause);
                    }
                    LogEx.d("HailStormService","pushChannel finished by cause " + finallyCause + ", idleTime " + idleTime);
                }

            }	//push loop over

        } finally {
            LogEx.d(TAG,"PushThread run() finally status == "+status);
            // Runs on every exit, including an exception, so a dead thread is never left marked as
            // STARTED.
            status = STATUS_TERMINATED;
            LogEx.d(TAG,"PushThread run() finally set status = STATUS_TERMINATED");
            LoggerEx.network(this, "Push thread stopped");
        }
    }


    /**
     * Returns early when there is no network. The listed MException codes send the user to login
     * and terminate the service, and code 134 shows the exception's own message; any other code is
     * only logged.
     */
    private void doAutoLoginLogical() {
        if (!Utils.isNetworkAvailable(context)) {
            LogEx.d(TAG, "doAutoLoginLogical: network not avalable and will return this method");
            return;
        }
        try {
            LogEx.d(TAG,"doAutoLoginLogical()");
            DataUtil.autoLoginLogical();
        } catch (MException e) {
            LogEx.d(TAG,"doAutoLoginLogical() error code== "+e.getCode()+"  errorMsg== "+(e !=null?e.getMessage():null));
            e.printStackTrace();
            if (e.getCode() == 57 || e.getCode() == 5211 || e.getCode() == 5212 || e.getCode() == 5196 || e.getCode() == 1200 || e.getCode() == 1199) {
                DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_nouser_error));
                ((HailStormService) context).terminate();
            } else if (e.getCode() == 1060) {
                DataUtil.errorAppearNeedTurn2Login(context.getString(R.string.server_login_otherdevices_error));
                ((HailStormService) context).terminate();
            } else if (e.getCode() == 134) {
                DataUtil.errorAppearNeedTurn2Login(e.getMessage());
                ((HailStormService) context).terminate();
            }
        }
    }

    /**
     * Does nothing while there is no channel, for example during the backoff wait.
     */
    void sendHeartBeat() {
        if (pushChannel != null) {
            pushChannel.sendHeartBeat();
        }
    }

    /**
     * A heartbeat reply shows the link works, so the next drop starts the backoff again from its
     * first step.
     */
    void doUpdateAfterRecivedHB() {
        idleTime = RETRY_TIME;
        count = 0;
    }

    void sendDataByPushThread(String data) {
        if (null != pushChannel) {
            pushChannel.sendDataBySocketPushChannel(data);
        }
    }

    /**
     * Without a channel the topic is reported as failed at once, while the one-argument overload
     * drops the data silently.
     */
    void sendDataByPushThread(String data, Topic topic) {
        LogEx.d(TAG,"sendData: ");
        if (null != pushChannel) {
            pushChannel.sendDataBySocketPushChannel(data, topic);
        } else {
            MessageWorkerManager.getInstance().sendFailed(topic);
        }
    }

    /**
     * The code is forwarded only while the thread is started and a channel exists; otherwise it is
     * ignored.
     */
    public void doActionByPushChannel(int code) {
        LogEx.d(TAG,"doActionByPushChannel: ");
        if (status == STATUS_STARTED && pushChannel != null) {
            pushChannel.doActionByPushChannel(code);
        }
    }

    @Override
    public String toString() {
        return getName() + "|status:" + status + "|count:" + count;
    }

    public void sendMessage() {

    }

    /**
     * Callbacks from the channel; in run's implementation, synced marks the state connected and
     * notifies the worker manager, while connected only logs.
     */
    public interface WSConnectedListener {
        void connected();
        void synced();
    }


    public static abstract class Cause {

        public static final int CAUSE_ERROR_UNKNOWN = 12;

        static final int CAUSE_OKAY = 0;

        static final int CAUSE_CONNECT_FAILED = 1;

        static final int CAUSE_READWRITE_FAILED = 2;

        static final int CAUSE_NO_USER = 3;

        static final int CAUSE_FINISHED = 4;

        static final int CAUSE_LOGIC_FAILED = 5;


        static final int CAUSE_NEED2AUTOLOGIN = 8;

        static final int CAUSE_SERVER_NO_USER = 9;
        static final int CAUSE_ERROR_PSWCHANGED = 10;
        static final int CAUSE_ERROR_LOGIN_OTER_DEVICE = 11;


        /**
         * Defaults to CAUSE_OKAY, which has no case in run's switch, so like any unlisted cause it
         * leads to the backoff path.
         */
        protected int cause = Cause.CAUSE_OKAY;

        Cause() {

        }

        public int getCause() {
            return cause;
        }
    }


}
