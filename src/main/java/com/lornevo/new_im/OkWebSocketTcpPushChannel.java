/*
 * Runs a push channel over a secure web socket. start() queues one write loop on a single-thread
 * executor, then builds and connects an OkWebSocketClient whose listeners turn connect, close and
 * result callbacks into bus events or channel closure. The write loop drains the service's sending
 * queue and gives each IncomingMessage that has an id a 3-second resend timer in the service's
 * wait-result map. When the queue is empty, the loop sleeps on writeLock until wakeUpSending()
 * wakes it. Failures reach channelClosed(), which acts once per instance: it notifies the closed
 * listener, stops the socket and hands every pending timed message back to the service.
 */
package com.lornevo.new_im;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.handleReceiveMessage.event.ConferenceServerConnectStateEvent;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.Identity;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.lornevo.new_im.transport.tcp.data.IncomingMessage;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OkWebSocketTcpPushChannel extends EventPushChannel {
    /**
     * Blocks a second start() and keeps the write loop alive; stop() clears it.
     */
    private boolean isRunning = false;
    /**
     * One-element array used only as a monitor: the write loop waits on it and wakeUpSending()
     * notifies it.
     */
    private final int[] writeLock = new int[1];
    /**
     * Set by channelClosed and never cleared here, so every later close request on this instance
     * is ignored.
     */
    private boolean isChannelClosed;
    private final NewIMHailStormService mService;
    private final ExecutorService mExecutor;
    private OkWebSocketClient mSocketClient;

    public OkWebSocketTcpPushChannel(Context context) {
        super(context);
        // The context must be the NewIMHailStormService, otherwise construction fails with a
        // ClassCastException.
        mService = (NewIMHailStormService) context;
        // One thread, so a second WriteThread would only run after the first one returns.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the registration frame: a 9-byte header (version byte, short encode version, type
     * byte, encode byte, int length) followed by the content bytes. Returns null if writing fails.
     */
    private byte[] identity() {
        PackageManager manager = mContext.getPackageManager();
        String packageName = null;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            packageName = info.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Identity identity = new Identity();
        identity.setId(UUID.randomUUID().toString());
        identity.setEncode((byte) 1);
        identity.setAppId(packageName);
        // Code and session id both come from the login sid, so Config.imLoginData must be non-null
        // here.
        identity.setCode(Config.imLoginData.getSid());
        identity.setDeviceToken("sss");
        identity.setKey("<IDENTITY_KEY>");
        identity.setSdkVersion(1);
        identity.setService(Config.service);
        identity.setSessionId(Config.imLoginData.getSid());
        identity.setTerminal((byte) 1);
        identity.setUserId(Config.currentAcount);
        ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(tempOut);
        HailPack hailPack = new HailPack(identity);
        hailPack.setEncode((byte) 1);
        hailPack.setEncodeVersion((short) 1);
        hailPack.setVersion((byte) 1);

        try {
            os.writeByte(hailPack.getVersion());
            os.writeShort(hailPack.getEncodeVersion());
            os.writeByte(hailPack.getType());
            os.writeByte(hailPack.getEncode());
            os.writeInt(hailPack.getLength());
            os.write(hailPack.getContent());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Logger.t("Conference").v("======register identity: ======");
        return tempOut.toByteArray();
    }

    /**
     * Returns early when already running or when there is no login data. The write loop is queued
     * before the socket client is built and connected.
     */
    @Override
    public synchronized void start() {
        try {
            if (isRunning) {
                return;
            }
            WriteThread writeThread = new WriteThread();
            // Returns before isRunning is set, so a later start() can try again. The WriteThread
            // built above is simply discarded.
            if (Config.imLoginData == null) {
                return;
            }

            mExecutor.execute(writeThread);
            isRunning = true;
            Logger.t("Conference").d("websocket start::" + Thread.currentThread());
            String url = "wss://" + Config.imLoginData.getHost() + ":" + Config.imLoginData.getWsport();
            Logger.t("Conference").d("websocket url ::" + url);
            mSocketClient = new OkWebSocketClient.Builder((NewIMHailStormService) mContext)
                    .connectListener(new ConnectListener() {
                        @Override
                        public void connectSuccess() {
                            ConferenceServerConnectStateEvent conferenceServerConnectStateEvent = new ConferenceServerConnectStateEvent();
                            // Connection type 1 marks a successful connect for RxBus subscribers.
                            conferenceServerConnectStateEvent.setConnType(1);
                            conferenceServerConnectStateEvent.setDesp("connectSuccess");
                            RxBus.create().postE(conferenceServerConnectStateEvent);
                            Logger.t("Conference").d("connectSuccess");
                        }

                        @Override
                        public void doClose() {
                            // A close reported by the client stops the hosting service directly
                            // rather than going through channelClosed.
                            mService.stopSelf();
                        }

                        @Override
                        public void connectFailed(Throwable throwable) {
                            Logger.t("Conference").e(throwable, "通道断开========");
                            channelClosed(CauseClosed.CAUSE_CONNECT_FAILED);
                        }
                    })
                    .receiveMessageListener(new OnReceiveMessageListener() {
                        @Override
                        public void onReceiveNewMessage(Data data) {
                            handleEvents(data, false);
                        }

                        @Override
                        public void onReceiveOutlineMessage(Data pack) {
                            handleEvents(pack, true);
                        }

                        @Override
                        public void onReceiveResult(Data data) {
                            Result result = (Result) data;
                            int code = result.getCode();
                            // Of the two known codes, only 1075 closes the channel; 1016 is only
                            // logged and every other code is ignored.
                            switch (code) {
                                // kicked out by the server
                                case 1075: {
                                    Logger.t("Conference").e("kick out");
                                    channelClosed(OkWebSocketTcpPushChannel.CauseClosed.CAUSE_KICK_OUT);
                                }
                                break;
                                // identity rejected
                                case 1016: {
                                    Logger.t("Conference").e("IdentityError");
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    })
                    .wsUrl(url)
                    .build();
            mSocketClient.connect();

        } catch (Exception e) {
            // Setup errors are only logged. If isRunning was already set, later start() calls
            // return early until stop() runs.
            Logger.t("Conference").e(e, "web socket error");
        }

    }

    @Override
    public void stop() {
        // The write loop sees this only after its current pass or wait ends, because writeLock is
        // not notified here.
        isRunning = false;
        if (mSocketClient != null) {
            mSocketClient.disconnect();
            mSocketClient = null;
        }
    }

    /**
     * No heartbeat is sent by this channel.
     */
    @Override
    public void ping() {
    }

    @Override
    public void wakeUpSending() {
        synchronized (writeLock) {
            // Only the single write loop waits on this monitor, so notify() is enough to wake it.
            writeLock.notify();
        }
    }

    /**
     * The listener runs first. The finally block still stops the socket and drains the pending
     * timers if the listener throws.
     */
    private synchronized void channelClosed(int cause) {
        if (!isChannelClosed) {
            isChannelClosed = true;
            try {
                if (mChannelClosedListener != null) {
                    mChannelClosedListener.channelClosed(cause);
                }
            } finally {
                stop();
                Map<String, ReceiveMessagePackageHelper> wait = mService.getWaitResultMap();
                Set<String> keys = wait.keySet();
                for (String key : keys) {
                    ReceiveMessagePackageHelper helper = wait.get(key);
                    if (helper != null) {
                        try {
                            helper.cancel();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // cancel() sets isCanceled before anything else, so after it returns the
                        // flag is true and each pending message is handed back to mService.send.
                        if (helper.isCanceled) {
                            mService.send(helper.getMessage());
                        }
                    }
                }
                // Clears the pending entries once every timer has been canceled and its message
                // handed back.
                wait.clear();
            }
        }
    }

    /**
     * Swallows every throwable. A CoreException closes the channel, with its code mapped
     * through Cause.getCause; any other throwable while running closes it as a connect failure.
     */
    private void handle(HandlerEx handler) {
        try {
            handler.handle();
        } catch (Throwable e) {
            Logger.t("Conference").e(e, "");
            if (!(e instanceof IOException)) {
                if (e instanceof CoreException) {
                    channelClosed(Cause.getCause(((CoreException) e).getCode()));
                }
            }
            // Any throwable other than a CoreException closes the channel as a connect failure,
            // but only while running; after stop() it is just logged.
            if (!(e instanceof CoreException) && isRunning) {
                channelClosed(CauseClosed.CAUSE_CONNECT_FAILED);
            }
        }
    }


    private void sendWebRTCReEvent() {
    }

    /**
     * The whole loop runs inside handle(), so any throwable ends it for good. Only a new start()
     * queues another loop.
     */
    private class WriteThread implements Runnable {
        @Override
        public void run() {
            handle(() -> {
                while (isRunning) {
                    // poll() returns null on an empty queue, which leads to the timed wait below.
                    Data data = mService.getSendingQueue().poll();
                    if (data != null) {
                        if (data instanceof IncomingMessage) {
                            IncomingMessage message = (IncomingMessage) data;
                            String id = message.getId();
                            if (id != null) {
                                // resend if no result arrives in time
                                ReceiveMessagePackageHelper helper = new ReceiveMessagePackageHelper(message);
                                // A message with an id sent at time t is resent at t+3s unless its
                                // helper is canceled first.
                                TimerEx.schedule(helper, TimeUnit.SECONDS.toMillis(3));
                                // Keyed by message id; channelClosed walks this map to cancel and
                                // resend what is still pending.
                                mService.getWaitResultMap().put(id, helper);
                            }
                            // Messages without an id are sent once, with no resend timer.
                            mSocketClient.send(data);
                        }
                        // Data of neither type is polled and dropped without sending.
                        if (data instanceof IncomingData) {
                            IncomingData incomingData = (IncomingData) data;
                            incomingData.getId();

                            mSocketClient.send(data);
                        }
                    } else {
                        synchronized (writeLock) {
                            try {
                                // Waits up to one hour; wakeUpSending() ends the wait early, and
                                // the loop then rechecks isRunning and the queue.
                                writeLock.wait(TimeUnit.HOURS.toMillis(1));
                            } catch (InterruptedException e) {
                                Logger.t("Conference").e(e, "WriteThread error");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A one-shot timer task that resends its message when it fires unless canceled first.
     * cancelLock makes run()'s check-and-send and cancel()'s flag set exclusive, so no resend
     * starts once cancel() has returned.
     */
    public class ReceiveMessagePackageHelper extends TimerTask {

        private final Object cancelLock = new Object();
        private IncomingMessage mMessage;
        private boolean isCanceled = false;

        ReceiveMessagePackageHelper(IncomingMessage message) {
            mMessage = message;
        }

        @Override
        public void run() {
            // Unlocked early exit; the check under cancelLock below is the one that decides.
            if (isCanceled) {
                return;
            }
            synchronized (cancelLock) {
                if (!isCanceled) {
                    Logger.t("Conference").d("========================消息重新发送==========================" + mMessage);
                    mService.send(mMessage);
                }
            }
        }

        @Override
        public boolean cancel() {
            synchronized (cancelLock) {
                isCanceled = true;
                // Follows TimerTask semantics, returning true only if this cancel kept a scheduled
                // run from happening.
                return super.cancel();
            }
        }

        public IncomingMessage getMessage() {
            return mMessage;
        }
    }


    /**
     * 关闭原因
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CauseClosed {
        /**
         * Values passed to channelClosed and on to the closed listener.
         */
        int CAUSE_CONNECT_FAILED = 1; // 连接失败
        int CAUSE_KICK_OUT = 2;
    }
}
