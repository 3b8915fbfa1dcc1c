/*
 * Android service that owns a NewPushThread driving an OkWebSocketTcpPushChannel, and the outgoing
 * message state shared with that channel. onCreate publishes the static instance and installs a
 * network watcher. onStartCommand replaces any push thread and starts a new one. send queues each
 * Data in sendingQueue and wakes the channel. Messages with ids are also tracked in a
 * CountingDownMap, and after five minutes it calls back into removeFromSendingQAndWaitResultMap.
 * That method drops the message and injects a timeout Result through
 * EventPushChannel.handleEvents. onDestroy disposes subscriptions, unregisters the network
 * callback and terminates the thread.
 */
package com.lornevo.new_im;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.IncomingMessage;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.view.RxBroadcastReceiver;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.util.SortedMap;

public class NewIMHailStormService extends BaseService {

    /**
     * Holds the broadcast and polling subscriptions; cleared in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    //需要发送的消息
    private Queue<Data> sendingQueue = new LinkedList<>();
    //正在发送中的消息（未收到进程成功消息）
    private Map<String, OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper> waitResultMap = Collections.synchronizedMap(new SortedMap<String, OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper>());
    //所有未回执成功的消息（持续5分钟未收到成功回执）
    private CountingDownMap<String, Data> sendingMessageIds = new CountingDownMap<>();

    /**
     * startPush builds a thread only when this is null, so code that must force a fresh thread
     * terminates it and then sets it to null.
     */
    private NewPushThread<OkWebSocketTcpPushChannel> mPushThread;
    /**
     * Only refreshed in send, and read by the polling loop.
     */
    private OkWebSocketTcpPushChannel mPushChannel;

    /**
     * Set in onCreate and null before then; CountingDownMap reaches the service through it when an
     * entry expires.
     */
    private static NewIMHailStormService instance;

    /**
     * Kept so onDestroy can unregister the same callback object.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * True from send until the id is removed, either by success handling or by the five-minute
     * expiry.
     */
    public boolean isMessageSending(String messageId) {
        return sendingMessageIds.containsKey(messageId);
    }

    public static NewIMHailStormService getInstance() {
        return instance;
    }

    @Override
    protected void startPush() {
        // Reuses an existing thread and calls startPush on it again.
        if (mPushThread == null) {
            mPushThread = new NewPushThread<>(this, OkWebSocketTcpPushChannel.class);
        }
        mPushThread.startPush();
    }

    @Override
    protected void pingChannel() {
        // Does nothing when no thread or channel exists yet.
        if (mPushThread != null) {
            final OkWebSocketTcpPushChannel pushChannel = mPushThread.getPushChannel();
            if (pushChannel != null) {
                pushChannel.ping();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the network watcher is installed, so callbacks and CountingDownMap
        // expiry can find the instance.
        instance = this;

        initBroadcastReceiver();
        // Terminates and drops any existing thread so the next startPush creates a new one.
        if (mPushThread != null) {
            mPushThread.terminate();
            mPushThread = null;
        }
    }

    private boolean isServiceRuning;

    class ConnectChangeReceiver extends BroadcastReceiver {

        private static final int NETTYPE_WIFI = 0x00;
        private static final int NETTYPE_MOBILE = 0x01;
        private int latestNet;

        @Override
        public void onReceive(Context context, Intent intent) {
            // status 2: push thread is running
            if (mPushThread != null && mPushThread.getStatus() == 2) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // -1 means neither network is connected; mobile is checked first, so it wins
                    // when both are connected.
                    int curNetType = -1;
                    if (networkInfo != null && networkInfo.isConnected()) {
                        curNetType = NETTYPE_MOBILE;
                    } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                        curNetType = NETTYPE_WIFI;
                    }
                    Logger.t("Conference").d("net is changed!!! cur is = " + curNetType + " latestNet = " + latestNet);
                    // latestNet starts at 0, the same as NETTYPE_WIFI, so the first Wi‑Fi event
                    // does not count as a change while the first mobile event does; here the
                    // thread is only terminated, not restarted.
                    if (curNetType != -1 && latestNet != curNetType) {
                        latestNet = curNetType;

                        if (mPushThread != null) {
                            mPushThread.terminate();
                        }

                        Logger.t("Conference").d("will call for stopChannel");
                    }
                }
            }
        }
    }

    private void initBroadcastReceiver() {
        // From Lollipop on, a NetworkCallback is used; older versions watch the connectivity
        // broadcast through RxBroadcastReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listenConnect();
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            Disposable netChanged = RxBroadcastReceiver.create(this, intentFilter)
                    .subscribe(new Consumer<Intent>() {
                        private static final int NETTYPE_WIFI = 0x00;
                        private static final int NETTYPE_MOBILE = 0x01;
                        private int latestNet;
                        @Override
                        public void accept(Intent intent) throws Exception {
                            // status 2: push thread is running
                            if (mPushThread != null && mPushThread.getStatus() == 2) {
                                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                                if (manager != null) {
                                    NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    int curNetType = -1;
                                    if (networkInfo != null && networkInfo.isConnected()) {
                                        curNetType = NETTYPE_MOBILE;
                                    } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                                        curNetType = NETTYPE_WIFI;
                                    }
                                    Logger.t("Conference").d("net is changed!!! cur is = " + curNetType + " latestNet = " + latestNet);
                                    // Same change test as ConnectChangeReceiver, but followed by
                                    // startPush; mPushThread is not cleared, so the same
                                    // NewPushThread object is started again after terminate.
                                    if (curNetType != -1 && latestNet != curNetType) {
                                        latestNet = curNetType;
                                        if (mPushThread != null) {
                                            mPushThread.terminate();
                                        }
                                        startPush();
                                        Logger.t("Conference").d("will call for stopChannel");
                                    }
                                }
                            }
                        }
                    }, throwable -> {

                    });

            // Added so onDestroy can dispose the broadcast subscription.
            mCompositeDisposable.add(netChanged);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void listenConnect() {
        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                // A default NetworkRequest matches any network; the callback is stored for
                // unregistering in onDestroy.
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Logger.t("Conference").d("onAvailable: ");
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        Logger.t("Conference").d("onLost: ");
                        // Losing a network terminates and clears the thread but does not restart
                        // it; onAvailable only logs, so a new thread waits for the next startPush.
                        if (mPushThread != null) {
                            mPushThread.terminate();
                            mPushThread = null;
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Logger.t("Conference").e(e, "listenConnect: error ==");
        } catch (Throwable throwable) {
            Log.e("abcd", "listenConnect: throwable == " + throwable.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //先停止 后启动
        if (mPushThread != null) {
            mPushThread.terminate();
            mPushThread = null;
        }

        startPush();


        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // intents arrive.
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    public void send(Data outgoingPackage) {
        Logger.t("Conference").d("發送" + outgoingPackage);
        // Only IncomingMessage with a non-null id is tracked; a repeated id keeps the first entry
        // and its timer, yet the package is queued again, so sending the same message twice leaves
        // two queue entries and one tracked id.
        if (outgoingPackage instanceof IncomingMessage) {
            String id = ((IncomingMessage) outgoingPackage).getId();
            if (id != null && !sendingMessageIds.containsKey(id)) {
                sendingMessageIds.put(id, outgoingPackage);
            }

        }
        // Every package is queued, whether or not it is tracked.
        sendingQueue.offer(outgoingPackage);
        //唤醒自身发送
        if (mPushThread != null) {
             // Refreshes the cached channel that the polling loop uses.
             mPushChannel = mPushThread.getPushChannel();
            if (mPushChannel != null) {
                mPushChannel.wakeUpSending();
            }
        }
    }

    /**
     * Removing from sendingMessageIds cancels its expiry timer; the returned Data is then removed
     * from the queue, and any waiting helper is cancelled.
     */
    private void messageSendSuccess(String messageId) {
        Data removedData = sendingMessageIds.remove(messageId);
        sendingQueue.remove(removedData);

        OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper removed = waitResultMap.remove(messageId);
        if (removed != null) {
            removed.cancel();
        }
    }

    public void removeFromSendingQAndWaitResultMap(String messageId, IncomingMessage messageInSendingQ) {
        // Locks on the service while the queue, the wait map and the result are handled for one
        // id.
        synchronized (this) {
            if (messageInSendingQ != null) {
                sendingQueue.remove(messageInSendingQ);
            }
            OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper removed = waitResultMap.remove(messageId);
            if (removed != null) {
                removed.cancel();
            }
            //主动传递一个超时异常到事件处理
            generateFakeFailedResultPack(messageId);
        }
    }

    public Map<String, OkWebSocketTcpPushChannel.ReceiveMessagePackageHelper> getWaitResultMap() {
        return waitResultMap;
    }

    /**
     * Builds a Result for the id with code ERRORCODE_TIMEOUT (101010) and description "time out",
     * and processes it with isNotify false.
     */
    private void generateFakeFailedResultPack(String messageId) {
        //生产一个虚假的失败数据包传到handler里面
        Result result = new Result();
        result.setForId(messageId);
        result.setCode(NewPushChannel.ERRORCODE_TIMEOUT);
        result.setDescription("time out");
        EventPushChannel.handleEvents(result, false);
    }

    @Override
    public void terminate() {
        Logger.t("Conference").d("========IM==正常退出=======");
        Logger.t("Conference").d("terminate service=" + this);
        if (mPushThread != null) {
            mPushThread.terminate();
        }
        // Stops the thread first, then asks Android to stop the service.
        stopSelf();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the broadcast and polling subscriptions.
        mCompositeDisposable.clear();
        if (mNetworkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(mNetworkCallback);
                } catch (IllegalArgumentException e) {
                    Logger.t("Conference").e(e, "unregisterNetworkCallback: error ==");
                }
            }
            mNetworkCallback = null;
        }
        // Calls terminate last so the push thread also stops when the service is destroyed.
        terminate();
    }

    /**
     * Returns the live queue used by send, not a copy.
     */
    public Queue<Data> getSendingQueue() {
        return sendingQueue;
    }

    /**
     * Ticks at once and then every 5 seconds, waking the cached channel whenever the queue is
     * non-empty; no wake-up happens until send has set mPushChannel.
     */
    private void pollingSendMessage() {
        Disposable interval = Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (!sendingQueue.isEmpty()) {
                            //唤醒自身发送
                            if (mPushChannel != null) {
                                mPushChannel.wakeUpSending();
                            }
                        }
                    }
                });
        mCompositeDisposable.add(interval);
    }
}
