package com.calviren.tccore.modules.imclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.modules.imclient.impls.data.Data;
import com.calviren.tccore.modules.imclient.impls.data.Identity;
import com.calviren.tccore.modules.imclient.impls.data.IncomingData;
import com.calviren.tccore.modules.imclient.impls.data.OutgoingData;
import com.calviren.tccore.modules.imclient.impls.data.Pack;
import com.calviren.tccore.modules.imclient.impls.data.PackVersioning;
import com.calviren.tccore.modules.imclient.impls.data.Result;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.calviren.tccore.utils.LoggerEx;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Client of the IM server over a WebSocket. start() logs in at the login URL, which answers
 * {server, sid, host, wsport}, connects to wss://host:wsport, sends the server's name (UTF-8) as
 * the first frame and the Identity pack as the second. Events, named after the prefix:
 * "{prefix}.status" with a ChannelStatus; "{prefix}.data.{contentType}" with each OutgoingData
 * received; "{prefix}.imdata.{contentType}" with its content decoded, for the content types
 * registered. After a lost connection it connects again until stop().
 */
public class IMClient {
    private static final String TAG = IMClient.class.getSimpleName();
    private static final byte VERSION = 1;
    private static final byte ENCODE = 1;
    private static final short ENCODE_VERSION = 1;
    private static final long RECONNECT_DELAY = TimeUnit.SECONDS.toMillis(5);

    private final String userId;
    private final String token;
    private final Integer terminal;
    private final String service;
    private final String prefix;
    private final String loginUrl;
    private final EventManager eventManager = EventManager.getInstance();
    private final Map<String, Class<? extends IMData>> dataContentTypes = new ConcurrentHashMap<>();
    private final Map<String, ResultHandler<IMResult>> waitingResults = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    private volatile WebSocket webSocket;
    private volatile boolean connected = false;
    private volatile boolean stopped = false;
    private boolean started = false;

    IMClient(IMClientBuilder builder) {
        userId = builder.userId;
        token = builder.token;
        terminal = builder.terminal;
        service = builder.service;
        prefix = builder.prefix;
        loginUrl = builder.loginUrl;
    }

    /**
     * Received data of this content type is also decoded to clazz and sent as
     * "{prefix}.imdata.{contentType}".
     */
    public void registerDataContentType(String contentType, Class<? extends IMData> clazz) {
        dataContentTypes.put(contentType, clazz);
    }

    public synchronized void start() {
        if (started || stopped) {
            LoggerEx.warn(TAG, "IMClient already started or stopped");
            return;
        }
        started = true;
        executor.execute(this::connect);
    }

    public synchronized void stop() {
        stopped = true;
        connected = false;
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            socket.close(1000, "bye");
        }
        executor.shutdownNow();
        rejectWaitingResults(new CoreException(1002, "IM client stopped"));
    }

    /**
     * Resolves with the IMResult of code 1 that the server answers for the data's id, rejects with
     * a CoreException for another code or when the channel is not connected or gets lost.
     */
    public Promise sendData(IMData data) {
        return Promise.asyncHandle((ResultHandler<IMResult> resultHandler) -> {
            WebSocket socket = webSocket;
            if (!connected || socket == null) {
                resultHandler.reject(new CoreException(1003, "IM channel is not connected"));
                return;
            }
            IncomingData incomingData = new IncomingData();
            incomingData.setId(data.getId());
            incomingData.setTime(data.getTime());
            incomingData.setService(service);
            incomingData.setContentType(data.getContentType());
            incomingData.setContent(JSON.toJSONBytes(data));
            byte[] bytes = PackVersioning.get(VERSION, incomingData).toBytes();
            waitingResults.put(data.getId(), resultHandler);
            if (!socket.send(ByteString.of(bytes))) {
                waitingResults.remove(data.getId());
                resultHandler.reject(new CoreException(1003, "IM channel is closing"));
            }
        });
    }

    private void connect() {
        if (stopped) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put("userId", userId);
            param.put("token", token);
            param.put("terminal", terminal);
            param.put("service", service);
            JSONObject login = HttpUtils.post(loginUrl, param, null);
            String url = "wss://" + login.getString("host") + ":" + login.getInteger("wsport");
            LoggerEx.info(TAG, "IM login done, connecting " + url);
            synchronized (this) {
                if (!stopped) {
                    webSocket = okHttpClient.newWebSocket(new Request.Builder().url(url).build(),
                            new ChannelListener(login.getString("server"), login.getString("sid")));
                }
            }
        } catch (Throwable t) {
            LoggerEx.error(TAG, "IM login failed, " + t.getMessage(), t);
            channelLost(null, ChannelStatus.TYPE_DISCONNECTED);
        }
    }

    /**
     * Only the current socket's loss counts. "disconnected" connects again after a delay; the
     * other statuses end the client's work.
     */
    private synchronized void channelLost(WebSocket socket, String statusType) {
        if (stopped || (socket != null && socket != webSocket)) {
            return;
        }
        connected = false;
        webSocket = null;
        rejectWaitingResults(new CoreException(1003, "IM channel lost, " + statusType));
        eventManager.sendEvent(prefix + ".status", new ChannelStatus(statusType));
        if (ChannelStatus.TYPE_DISCONNECTED.equals(statusType)) {
            if (!stopped) {
                executor.schedule(this::connect, RECONNECT_DELAY, TimeUnit.MILLISECONDS);
            }
        } else {
            stopped = true;
            if (socket != null) {
                socket.close(1000, statusType);
            }
        }
    }

    private void rejectWaitingResults(Throwable throwable) {
        List<ResultHandler<IMResult>> handlers = new ArrayList<>(waitingResults.values());
        waitingResults.clear();
        for (ResultHandler<IMResult> handler : handlers) {
            handler.reject(throwable);
        }
    }

    private void handleData(WebSocket socket, Data data) {
        if (data instanceof Result) {
            Result result = (Result) data;
            switch (result.getCode()) {
                case Result.CODE_CONNECTED:
                    connected = true;
                    eventManager.sendEvent(prefix + ".status", new ChannelStatus(ChannelStatus.TYPE_CONNECTED));
                    break;
                case Result.CODE_KICKED:
                    channelLost(socket, ChannelStatus.TYPE_KICKED);
                    break;
                default:
                    ResultHandler<IMResult> handler = result.getForId() == null ? null : waitingResults.remove(result.getForId());
                    if (handler == null) {
                        LoggerEx.warn(TAG, "Result " + result.getCode() + " for no waiting data " + result.getForId());
                    } else if (result.getCode() == Result.CODE_SUCCESS) {
                        handler.resolve(new IMResult(result.getCode(), result.getDescription(), result.getForId()));
                    } else {
                        handler.reject(new CoreException(result.getCode(), result.getDescription()));
                    }
                    break;
            }
        } else if (data instanceof OutgoingData) {
            OutgoingData outgoingData = (OutgoingData) data;
            String contentType = outgoingData.getContentType();
            eventManager.sendEvent(prefix + ".data." + contentType, outgoingData);
            Class<? extends IMData> clazz = dataContentTypes.get(contentType);
            if (clazz != null) {
                IMData imData = JSON.parseObject(new String(outgoingData.getContent(), StandardCharsets.UTF_8), clazz);
                imData.setId(outgoingData.getId());
                imData.setContentType(contentType);
                imData.setTime(outgoingData.getTime());
                eventManager.sendEvent(prefix + ".imdata." + contentType, imData);
            }
        }
    }

    private class ChannelListener extends WebSocketListener {
        private final String server;
        private final String sessionId;

        ChannelListener(String server, String sessionId) {
            this.server = server;
            this.sessionId = sessionId;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            try {
                Identity identity = new Identity();
                identity.setId(UUID.randomUUID().toString());
                identity.setUserId(userId);
                identity.setService(service);
                identity.setTerminal(terminal);
                identity.setSessionId(sessionId);
                Pack pack = PackVersioning.get(VERSION, ENCODE, ENCODE_VERSION);
                pack.setData(identity);
                socket.send(ByteString.encodeUtf8(server));
                socket.send(ByteString.of(pack.toIdentityBytes()));
            } catch (Throwable t) {
                LoggerEx.error(TAG, "Send identity failed, " + t.getMessage(), t);
                socket.cancel();
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            try {
                Pack pack = PackVersioning.get(VERSION, ENCODE, ENCODE_VERSION);
                pack.fromBytes(bytes.toByteArray());
                if (pack.getData() != null) {
                    handleData(socket, pack.getData());
                }
            } catch (Throwable t) {
                LoggerEx.error(TAG, "Handle pack failed, " + t.getMessage(), t);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            channelLost(socket, ChannelStatus.TYPE_BYE);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            LoggerEx.error(TAG, "IM channel failed, " + t.getMessage(), t);
            channelLost(socket, ChannelStatus.TYPE_DISCONNECTED);
        }
    }
}
