/*
 * Wraps an OkHttp WebSocket for the push connection. The Builder gathers the URL, listeners and an
 * optional client or request, and build wires them into one OkWebSocketListener. connect then
 * opens the socket that listener serves. Sends go straight to the open socket and are dropped
 * while none exists; disconnect closes it and stops the listener's timers. getInstance instead
 * keeps one shared instance holding only a Context.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.pack.HailPack;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

public class OkWebSocketClient {
    /**
     * Shared instance created on the first getInstance call; later calls return it whatever
     * Context they pass.
     */
    private static OkWebSocketClient mOkWebSocketClient;
    private OnReceiveMessageListener mOnReceiveMessageListener;
    private ConnectListener mConnectListener;
    private String mWsUrl;
    private OkHttpClient mOkHttpClient;
    private Request mRequest;
    private Context mContext;
    private OkWebSocketListener mOkWebSocketListener;

    private WebSocket mWebSocket;

    private OkWebSocketClient(Context context) {
        this.mContext = context;
    }

    public static OkWebSocketClient getInstance(Context context) {
        if (mOkWebSocketClient == null) {
            synchronized (OkWebSocketClient.class) {
                if (mOkWebSocketClient == null) {
                    mOkWebSocketClient = new OkWebSocketClient(context);
                }
            }
        }
        return mOkWebSocketClient;
    }

    /**
     * Copies the builder's values; the listener is made once here, so every connect on this client
     * reuses it.
     */
    private OkWebSocketClient(Builder builder) {
        this.mOnReceiveMessageListener = builder.mOnReceiveMessageListener;
        this.mConnectListener = builder.mConnectListener;
        this.mWsUrl = builder.wsUrl;
        this.mOkHttpClient = builder.mOkHttpClient;
        this.mRequest = builder.mRequest;
        this.mContext = builder.mContext;
        mOkWebSocketListener = new OkWebSocketListener(mConnectListener, mOnReceiveMessageListener, mContext);
    }

    /**
     * 1000 is the WebSocket normal-closure code. Clearing mWebSocket afterwards turns later sends
     * into no-ops, and a second call does nothing.
     */
    public void disconnect() {
        if (mWebSocket != null) {
            Logger.t("Conference").d("close websocket::");
            mWebSocket.close(1000, "bye bye");
            mOkWebSocketListener.release();
            mWebSocket = null;
        }
    }

    /**
     * Opens asynchronously: newWebSocket returns at once and the handshake outcome arrives through
     * the listener's onOpen or onFailure.
     */
    public void connect() {
        initWebSocket();
        mWebSocket = mOkHttpClient.newWebSocket(mRequest, mOkWebSocketListener);
    }

    /**
     * Fills only what the builder left unset: a client that does not retry failed connections, and
     * a request built from mWsUrl.
     */
    private void initWebSocket() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(false).build();
        }
        if (mRequest == null) {
            mRequest = new Request.Builder().url(mWsUrl).build();
        }
    }

    public void send(byte[] msg) {
        ByteString byteString = ByteString.of(msg);
        if (mWebSocket != null) {
            mWebSocket.send(byteString);
        }
    }

    public void send(ByteString msg) {
        if (mWebSocket != null) {
            mWebSocket.send(msg);
        }
    }

    /**
     * Frames the message as type, length, then content, the same order
     * OkWebSocketListener.onMessage reads back; a false result from send means OkHttp did not
     * queue the frame.
     */
    public void send(Data msg) {
        HailPack hailPack = new HailPack(msg);
        hailPack.setEncode((byte) 1);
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
                Logger.t("Conference").d("send " + result);
                if (!result) {
                    Logger.t("Conference").e("发送失败" + msg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Header values stamped on every pack this class sends.
     */
    private static final short ENCODEVERSION = 1;
    public static final byte VERSION = 1;

    public static final class Builder {
        private OnReceiveMessageListener mOnReceiveMessageListener;
        private ConnectListener mConnectListener;
        private OkHttpClient mOkHttpClient;
        private String wsUrl;
        private Request mRequest;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }


        /**
         * Package-private, so only code in this package can set the URL and listeners.
         */
        Builder wsUrl(String val) {
            wsUrl = val;
            return this;
        }

        Builder connectListener(ConnectListener val) {
            mConnectListener = val;
            return this;
        }


        Builder receiveMessageListener(OnReceiveMessageListener receiveMessageListener) {
            mOnReceiveMessageListener = receiveMessageListener;
            return this;
        }

        public Builder client(OkHttpClient okHttpClient) {
            mOkHttpClient = okHttpClient;
            return this;
        }

        public Builder request(Request request) {
            mRequest = request;
            return this;
        }

        /**
         * Each call makes a new client with its own listener, separate from the getInstance
         * instance.
         */
        public OkWebSocketClient build() {
            return new OkWebSocketClient(this);

        }
    }

}
