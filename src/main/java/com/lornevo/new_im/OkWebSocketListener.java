/*
 * Handles events of one push WebSocket and speaks the binary pack protocol over it. On open it
 * sends a server frame and an identity frame, then runs two timers that together send a ping only
 * when no binary frame has arrived lately. Each binary frame is parsed into a HailPack and decoded
 * by DataVersioning. An OutgoingMessage is acknowledged, and every decoded item goes to the
 * receive listener; result codes also drive the connect listener. Close and failure are both
 * reported as connect failures, and release stops the timers.
 */
package com.lornevo.new_im;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Acknowledge;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.DataVersioning;
import com.lornevo.new_im.transport.tcp.data.Identity;
import com.lornevo.new_im.transport.tcp.data.OutgoingMessage;
import com.lornevo.new_im.transport.tcp.data.Ping;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.lornevo.util.ConfUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.apache.commons.io.IOUtils;

public class OkWebSocketListener extends WebSocketListener {
    private OnReceiveMessageListener mOnReceiveMessageListener;
    private ConnectListener mConnectListener;
    private Context mContext;
    /**
     * False until a Result with code 11 arrives; before then every decoded frame goes to
     * onReceiveOutlineMessage, after it to onReceiveNewMessage. Nothing in this class sets it
     * back.
     */
    private boolean isCurrentMessageNews;
    /**
     * Set only when a binary frame arrives, so sendPing and getWebSocket see null until the first
     * one.
     */
    private WebSocket mWebSocket;
    OkWebSocketListener(ConnectListener connectListener, OnReceiveMessageListener onReceiveMessageListener, Context context) {
        mConnectListener = connectListener;
        mOnReceiveMessageListener = onReceiveMessageListener;
        mContext = context;
    }

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onOpen(final WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // The first frame is the server string from the login data, encoded with the platform
        // default charset (UTF-8 on Android), sent before the identity pack.
        webSocket.send(ByteString.of(Config.imLoginData.getServer().getBytes()));
        byte[] bytes = identity();
        // identity returns null when framing fails; the frame is then skipped, but the timers
        // still start.
        if (bytes != null) {
            boolean result = webSocket.send(ByteString.of(bytes));
            Logger.t("Conference").d("=====send identity to channel=====" + result);
        }
        // Every 3 s this marks a ping as due, and onMessage clears the mark on each binary frame.
        // With the 30 s check in timerPing, a ping goes out only if a 3 s tick has run since the
        // last binary frame.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isNeedPing = true;
            }
        }, 3000,3000);
        timerPing();

    }

    /**
     * Text frames are only logged; they neither clear isNeedPing nor reach the listeners.
     */
    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);
        Logger.t("Conference").i("=====receive message =====" + text);
    }

    private Disposable mTimerPing;

    /**
     * interval runs on RxJava's computation scheduler by default; adding it to
     * mCompositeDisposable lets release stop it.
     */
    private void timerPing() {
        mTimerPing = Observable.interval(30, 30, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                    if (isNeedPing) {
                        sendPing();
                    }
                });
        mCompositeDisposable.add(mTimerPing);

    }
    private final Timer mTimer = new Timer();
    /**
     * Volatile because the Timer thread sets it, the OkHttp callback thread clears it and the
     * interval thread reads it.
     */
    private volatile boolean isNeedPing;
    private void sendPing() {
        Ping ping = new Ping();
        HailPack hailPack = new HailPack(ping);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);
        try {
            byte[] bytes = ByteArrayUtils.create()
                    .writeByte(hailPack.getType())
                    .writeInt(hailPack.getLength())
                    .write(hailPack.getContent())
                    .toBytes();
            if (mWebSocket != null) {
                boolean result = mWebSocket.send(ByteString.of(bytes));
                Logger.t("Conference").d("==send msg to ping==" + result);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.t("Conference").e(e, "");
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        mWebSocket = webSocket;
        byte[] temp = bytes.toByteArray();
        // Any binary frame counts as activity and postpones the next ping.
        isNeedPing = false;
        Logger.t("Conference").v("======receive message===== ");
        ByteArrayInputStream bais = new ByteArrayInputStream(temp);
        DataInputStream dis = new DataInputStream(bais);
        HailPack hailPack = new HailPack();
        try {
            // DataInputStream reads 1 type byte, then a 4-byte big-endian length, then that many
            // content bytes.
            byte type = dis.readByte();
            int length = dis.readInt();
            // Rejects a negative or oversized length before allocating: in a 10-byte frame the 5
            // header bytes leave 5 available, so a length of 6 throws and the frame is dropped.
            if (length < 0 || length > bais.available()) {
                throw new EOFException("pack length " + length + " exceeds frame size");
            }
            byte[] content = new byte[length];
            IOUtils.readFully(dis, content);
            hailPack.setContent(content);
            // The frame carries only type, length and content, so the remaining pack fields come
            // from this class's constants.
            hailPack.setEncode(ENCODE);
            hailPack.setEncodeVersion(ENCODEVERSION);
            hailPack.setLength(length);
            hailPack.setType(type);
            hailPack.setVersion(VERSION);
            final Data data = DataVersioning.get(hailPack);
            // Undecodable packs are ignored; this early return also skips super.onMessage.
            if (data == null) {
                return;
            }
            Logger.t("Conference").d("the result from service:" + data + Arrays.toString(data.getData()));
            if (data instanceof Result) {
                int code = ((Result) data).getCode();
                // Code 11 reports connect success and switches delivery to new messages, and code
                // 1075 asks the connect listener to close. Any other code only reaches
                // onReceiveResult.
                switch (code) {
                    case 11: {
                        isCurrentMessageNews = true;
                        mConnectListener.connectSuccess();
                    }
                    break;
                    case 1075: {
                        mConnectListener.doClose();
                    }
                    break;
                }
                mOnReceiveMessageListener.onReceiveResult(data);
            }
            // Each OutgoingMessage is acknowledged by its id on the same socket before the
            // listeners see it; if framing fails, no ack is sent.
            if (data instanceof OutgoingMessage) {
                Acknowledge acknowledge = new Acknowledge();
                acknowledge.setMsgIds(new String[]{data.getId()});
                acknowledge.setService(Config.service);
                byte[] acknowledgeBytes = send(acknowledge);
                if (acknowledgeBytes != null) {
                    webSocket.send(ByteString.of(acknowledgeBytes));
                }
            }
            // Every decoded item, Results included, is delivered once more here according to
            // isCurrentMessageNews.
            if (mOnReceiveMessageListener != null) {
                if (isCurrentMessageNews) {
                    mOnReceiveMessageListener.onReceiveNewMessage(data);
                } else {
                    mOnReceiveMessageListener.onReceiveOutlineMessage(data);
                }
            }
        } catch (EOFException eof) {
            // Truncated frames get their own log line; any other failure, including a listener
            // throwing, is logged by the next catch and the frame is dropped.
            Logger.t("Conference").e(eof, "EOFException");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.t("Conference").e(e, "Exception");
        }
        super.onMessage(webSocket, bytes);
    }

    /**
     * Frames data as type, length and content without sending it; returns null when writing fails.
     */
    private byte[] send(Data data) {
        HailPack hailPack = new HailPack(data);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);
        try {
            byte[] bytes = ByteArrayUtils.create()
                    .writeByte(hailPack.getType())
                    .writeInt(hailPack.getLength())
                    .write(hailPack.getContent())
                    .toBytes();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface MSGType {
        int ACK = 0;
        int PING = 1;

    }

    private static final byte ENCODE = 1;
    private static final short ENCODEVERSION = 1;
    public static final byte VERSION = 1;

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    /**
     * Even a normal server close reaches connectFailed, with the close code and reason wrapped in
     * a CoreException.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        if (mConnectListener != null) {
            CoreException e = new CoreException(code, reason);
            mConnectListener.connectFailed(e);
        }
        Logger.t("Conference").e(reason);
    }

    /**
     * Reports the transport error itself; response may be null when no HTTP response was received.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        if (mConnectListener != null) {
            mConnectListener.connectFailed(t);
        }

    }

    /**
     * 注册
     */
    private byte[] identity() {
        // Stays null if the package lookup fails, and the identity then carries a null app id.
        String packageName = null;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Identity identity = new Identity();
        identity.setId(UUID.randomUUID().toString());
        identity.setEncode(ENCODE);
        identity.setAppId(packageName);
        identity.setCode(Config.imLoginData.getSid());
        identity.setDeviceToken(ConfUtil.getLatestUpdatedAcuToken());
        identity.setKey("YOUR_IDENTITY_KEY");
        identity.setSdkVersion(1);
        identity.setService(Config.service);
        identity.setSessionId(Config.imLoginData.getSid());
        identity.setTerminal((byte) Config.terminal);
        identity.setUserId(Config.userID);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        HailPack hailPack = new HailPack(identity);
        hailPack.setEncode(ENCODE);
        hailPack.setEncodeVersion(ENCODEVERSION);
        hailPack.setVersion(VERSION);
        // Unlike the other frames, this one has a 9-byte header: version byte, 2-byte encode
        // version, type byte, encode byte and 4-byte length, then the content.
        try {
            dos.writeByte(hailPack.getVersion());
            dos.writeShort(hailPack.getEncodeVersion());
            dos.writeByte(hailPack.getType());
            dos.writeByte(hailPack.getEncode());
            dos.writeInt(hailPack.getLength());
            dos.write(hailPack.getContent());
            Logger.t("Conference").i("======register identity: ======" + identity);
            return baos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the ping interval and cancels the Timer. Timer cancellation is permanent, so any
     * later schedule on mTimer, such as another onOpen on this listener, throws
     * IllegalStateException.
     */
    public void release() {
        mCompositeDisposable.clear();
        mTimer.cancel();
    }
}
