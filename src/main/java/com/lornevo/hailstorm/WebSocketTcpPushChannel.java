/*
 * Runs a Netty WebSocket client to the host from Conf, sending login details as a Cookie header on
 * the handshake, and keeps the calling thread blocked in standUntilDie until the channel is
 * stopped or fails. standUntilDie first connects and waits for the handshake in startClient, then
 * registers this instance's uuid as the current channel in Runtime, tells the listener it is
 * connected and waits on lock. Incoming text frames reach WebSocketClientHandler.channelRead0,
 * which routes them either as WebRTC signalling events posted on RxBus or as push messages handled
 * by handleRecivedPushMessage. Outgoing pings, topics, access flags and entity sync requests are
 * written to the shared channel field. stop, terminated and every failure path record a cause and
 * notifyAll on lock, which ends the wait; the thread then closes and throws.
 */
package com.lornevo.hailstorm;

import android.content.Context;
import android.util.Log;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.EntityData;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.SyncUtils;
import com.lornevo.Json;
import com.lornevo.view.webrtc.AnswerEvent;
import com.lornevo.view.webrtc.Event;
import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.NoticeEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.PeersEvent;
import com.lornevo.view.webrtc.ReadyEvent;
import com.lornevo.view.webrtc.WebRTCProcessEvent;
import com.lornevo.view.webrtc.WebRtcEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.exception.MException;

/**
 * 基于 Netty WebSocket 的推送通道
 */
public class WebSocketTcpPushChannel extends PushChannel {
    public final static String TAG = "WebSocketTcpPushChannel";
    private final Context mContext;
    private WebSocketClientHandler handler;
    private EventLoopGroup group;
    /**
     * Heartbeat interval in milliseconds, read from Runtime when standUntilDie starts; used only
     * in the pipeline setup log line.
     */
    private long hertbTime;
    private Bootstrap bootstrap;
    private Channel channel;
    private PushThread.WSConnectedListener connectedListener;

    /**
     * Counter sent as the "ping" value and incremented after each heartbeat, so successive pings
     * carry 0, 1, 2 and so on.
     */
    private int hertbValue = 0;
    /**
     * Identity of this channel instance; it is compared with Runtime's current TCP channel id on
     * every text frame, so an instance whose id has been replaced stops itself.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Zero-length array used only as the monitor for the wait in standUntilDie and the notifyAll
     * in notifyCurThread.
     */
    private final int[] lock = new int[0];

    /**
     * cause starts at 0 here; notifyCurThread overwrites it only while it still equals CAUSE_OKAY.
     */
    WebSocketTcpPushChannel(Context context,  PushThread.WSConnectedListener connectedListener) {
        super(context);
        this.mContext = context;
        this.cause = 0;
        this.connectedListener = connectedListener;
    }

    /**
     * Does nothing; the connection lifetime is driven by standUntilDie instead.
     */
    @Override
    public void run() {

    }

    /**
     * Never returns normally: it throws IllegalArgumentException when no host is configured, lets
     * connect or handshake failures from startClient propagate, and otherwise throws IOException
     * after the wait ends.
     */
    void standUntilDie() throws Throwable {
        Logger.t(TAG).d("run()  uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());

        this.hertbTime = Runtime.getInstance().getTcpHbt();
        String url = Conf.getHailStormHost();
        // With no host the cause is set to CAUSE_NEED2AUTOLOGIN and the channel is terminated
        // before the exception is thrown, so the caller can read the cause.
        if (url == null) {
            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
            throw new IllegalArgumentException("tcp connect info not Complete will call autologin!!!!!  uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
        }

        // Logs only whether a token exists, never its value.
        Logger.t(TAG).d("current login device token::: " + (ConfUtil.getLatestUpdatedAcuToken() != null ? "<present>" : "null"));

        LoggerEx.network(this, "Start connecting ws", url);

        prepare();
        // Blocks until both the TCP connect and the WebSocket handshake have finished; any failure
        // throws here, before the listener hears of a connection.
        startClient(url);
        // The id was registered by channelRead0 as the handshake completed, so the check there
        // treats this instance as the current channel from its first frame on.
        Runtime.getInstance().setTcpChanelId(uuid);
        Logger.t(TAG).d("run() after startClient set Runtime.getInstance().setTcpChanelId == " + uuid);
        // Reached only after a successful handshake.
        connectedListener.connected();
        synchronized (lock) {//等待通知模型，直到通道被结束
            try {
                // Because the check runs inside the lock, a stop that already changed cause before
                // this point does not leave the thread waiting for a notifyAll that has already
                // happened.
                if (cause == CAUSE_OKAY) {
                    LoggerEx.network(this, "PushChannel will wait until die... channel uuid is", uuid);
                    // Not in a loop: one notifyAll, or an interrupt (caught below), is enough to
                    // move on to closing.
                    lock.wait();
                } else {
                    LoggerEx.network(this, "PushChannel's cause is not okay but", cause,
                            "will not wait here");
                }
            } catch (InterruptedException e) {
                 LogEx.d(TAG,"lock InterruptedException == " +e.getMessage());
            }

            LogEx.d(TAG,"lock has notified");

            LoggerEx.network(this, "PushChannel is going to die");
        }
        // The channel's end is reported to the caller as an IOException after resources are
        // released.
        closeWS();
        throw new IOException("Channel closed by program");
    }

    /**
     * Drops the handler, channel and bootstrap references and shuts the event loop group down;
     * every field is null-checked, so a second call skips what an earlier call already cleared,
     * and errors are only logged.
     */
    private void closeWS() {
        try {
            if(handler != null) {
                handler = null;
            }
            if (channel != null) {
                channel.closeFuture();
                channel = null;
            }
            if(bootstrap != null) {
                bootstrap = null;

            }
            if (group != null) {
                group.shutdownGracefully();
            }

            if (group != null && !group.isTerminated()) {
                group.terminationFuture();
                group = null;
            }



        }catch (Exception e){
            LogEx.d(TAG,"terminated: error == " + e.getMessage());
        }
    }

    private void startClient(String url)throws Exception  {
        Logger.t(TAG).d("startClient() called with: url = [" + url + "]");
        URI uri = new URI(url);
        // A URL without a scheme is treated as plain ws.
        String scheme = uri.getScheme() == null ? "ws" : uri.getScheme();
        final String host = uri.getHost();
        final int port;
        if (uri.getPort() == -1) {
            if ("ws".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("wss".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                port = -1;
            }
        } else {
            port = uri.getPort();
        }

        final SslContext sslCtx;
        // TLS is set up only for wss; the client context is built with the library's default trust
        // settings.
        if ("wss".equalsIgnoreCase(scheme)) {
            sslCtx = SslContextBuilder.forClient().build();
        } else {
            sslCtx = null;
        }

        // A new event loop group is made for each start; closeWS shuts it down.
        group = new NioEventLoopGroup();

        //通过 Cookie 头传递登录信息
        HttpHeaders headers = new DefaultHttpHeaders().add("Cookie",
                "token=" + ConfUtil.getLatestUpdatedAcuToken() +
                    ";acldomain=" + Runtime.getInstance().getAcldomain() +
                    ";aclaccount=" + Runtime.getInstance().getUserId() +
                    ";aclterminal=" + Runtime.getInstance().getTerminal() +
                    ";aclsid=" + Runtime.getInstance().getSid()+
                    ";ver=" + Runtime.getInstance().getVersion()+
                    ";locale=" + Runtime.getInstance().getCurLanguage()+
                    ";s=" + Runtime.getInstance().getServer());

        // Handshaker for WebSocket version 13 with no subprotocol, extensions not allowed, the
        // Cookie headers above and a maximum frame payload of 6020000 bytes.
        handler =
                new WebSocketClientHandler(
                        WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, false, headers, 6020000));

        bootstrap = new Bootstrap();
        bootstrap.group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                // With hertbTime 30000, the cast applies to hertbTime first, giving 60 reader and
                // 30 writer seconds, the same ratio as the IdleStateHandler later added in
                // dealWithEntitySync.
                int readerIdleTimeSeconds = (int) hertbTime * 2 / 1000;
                int writerIdleTimeSeconds = (int) hertbTime / 1000;

                LogEx.d(TAG,"startClient() readerIdleTimeSeconds == " + readerIdleTimeSeconds + " writerIdleTimeSeconds == " + writerIdleTimeSeconds + "channelRead() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
                if (sslCtx != null) {
                    // The SSL handler goes first so that HTTP and WebSocket bytes are encrypted;
                    // host and port are passed to the engine for the TLS session.
                    pipeline.addLast(
                            sslCtx.newHandler(ch.alloc(), host, port)
                    );
                }


                // The codec plus an 8192-byte aggregator deliver the handshake response as one
                // FullHttpResponse, which channelRead0 casts directly.
                pipeline.addLast(new HttpClientCodec());
                // Allow aggregation of http messages
                pipeline.addLast(new HttpObjectAggregator(8192));
                pipeline.addLast(handler);

            }

        });

        Logger.t(TAG).d("netty connect " + url);

        // Waits for the TCP connect, then the next line waits on the handshake promise, which
        // channelRead0 completes or exceptionCaught fails.
        channel = bootstrap.connect(uri.getHost(), port).sync().channel();
        //阻塞等待握手完成
        handler.handshakeFuture().sync();
    }

    /**
     * Only records CAUSE_FINISHED, if no cause was set before, and wakes the waiting thread; that
     * thread then does the closing.
     */
    @Override
    public void stop() {

        Logger.t(TAG).d(" stop() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId() + " socketChannel != null is " + (channel != null) + " eventLoopGroup != null is " + (group != null));

        notifyCurThread(CAUSE_FINISHED);
    }

    /**
     * Unlike stop, it also closes resources on the calling thread; standUntilDie will call closeWS
     * again after waking.
     */
    @Override
    public void terminated() {
        Logger.t(TAG).d("terminated: ");
        notifyCurThread(CAUSE_FINISHED);
        closeWS();

    }

    /**
     * Maps the envelope's event name to its typed payload class, for example "_offer" to
     * OfferEvent; an unknown name leaves the event null, but a WebRTCProcessEvent is still posted
     * on RxBus carrying the name.
     */
    private void paseWebRTCEvent(JsonObject eventNameData) {
        WebRtcEvent webRtcEvent = Json.getInstance().fromJson(eventNameData, WebRtcEvent.class);
        String eventName = webRtcEvent.getEventName();
        Logger.t(TAG).d("webrtc ::"+webRtcEvent);

        Event event = null;
        JsonObject data = webRtcEvent.getData();

        switch (eventName) {
            case "_answer":
                event = Json.getInstance().fromJson(data, AnswerEvent.class);
                break;
            case "_peers":
                event = Json.getInstance().fromJson(data, PeersEvent.class);
                break;
            case "_new_peer":
                event = Json.getInstance().fromJson(data, NewPeerEvent.class);
                break;
            case "_ice_candidate":
                event = Json.getInstance().fromJson(data, ICECandidateEvent.class);
                break;
            case "_notice":
                event = Json.getInstance().fromJson(data, NoticeEvent.class);
                break;
            case "_offer":
                event = Json.getInstance().fromJson(data, OfferEvent.class);
                break;
            case "_ready":
                event = Json.getInstance().fromJson(data, ReadyEvent.class);
                break;
            default:
                break;
        }
        WebRTCProcessEvent MSEvent = new WebRTCProcessEvent();
        MSEvent.setEvent(event);
        MSEvent.setEventName(eventName);
        RxBus.create().postE(MSEvent);

    }


    /**
     * The synced flag is handled first and on its own; after that exactly one branch runs: events,
     * else a socket back topic, else ping, else a note-time refresh.
     */
    private void handleRecivedPushMessage(PushMessage message, boolean isFirstSynce, JsonObject eventJson) throws Exception {
        List<com.lornevo.messagecenter.event.Event> events = message.getEvents();
        Logger.t(TAG).d("channelRead() events != null is ======== " + (events != null));
        if (message.isSynced()) {
            //回调同步完成
            connectedListener.synced();
            PushUtil.checkNewTokenLogical();
            SyncEventFinish syncEventFinish = new SyncEventFinish();
            syncEventFinish.setFinish(true);
            RxBus.create().postE(syncEventFinish);

        }
        if (events != null && events.size() > 0) {
            // Only the first event's type decides the branch; a sync command list is processed and
            // followed by a new entity sync using the heartbeat time from the message, which also
            // reinstalls the idle handler.
            if (events.get(0) instanceof SyncCommandEvent) {//同步命令
                SyncUtils.dealWithDataAfterSync(eventJson, events);
                dealWithEntitySync(message.getHeartBeatTime());
            } else {
                // The first-login flag is cleared before tagging, so only the first event batch
                // after a UI login gets the ACTION_ISFIRSTFROMUILOGIN action.
                if (Runtime.getInstance().isFirstFromUILogin()) {
                    Runtime.getInstance().setFirstFromUILogin(false);
                    // 如果是第一次从UI登录，则给所有消息设置 ACTION_ISFIRSTFROMUILOGIN

                    for (com.lornevo.messagecenter.event.Event evt : events) {
                        evt.setAction("ACTION_ISFIRSTFROMUILOGIN");
                    }
                    Logger.d("send message sync: " + "success");
                }
                //针对第一次连接的同步请求
                if (isFirstSynce) {
                    // The first sync reply after connecting, recognised by channelRead0 from its
                    // noteTime and perm keys, also gets the sync data processing before its events
                    // are handled.
                    SyncUtils.dealWithDataAfterSync(eventJson, events);
                }

                boolean isConntiansMissedNotify = SyncNotifyUtil.isContainsMissedNotifyPreHandleSync(events);
                Logger.t(TAG).d("channelRead() isConntiansMissedNotify == " + isConntiansMissedNotify );
                handleEvents(events);
                if(isConntiansMissedNotify) {
                    DataUtil.dealWithRefreshNotify(false, false);
                }else {
                    DataUtil.dealWithRefreshNotify(false, false);
                }
            }
        }else if(message.getBackT() != null){
            Logger.t(TAG).d("WebSocketTcpPushChannel", "handleRecivedPushMessage: deal with socket back topic");
            SocketBackTopic socketBackTopic = message.getBackT();
            // A back topic without an id is ignored.
            if(socketBackTopic != null && socketBackTopic.getId()!= null)
            MessageWorkerManager.getInstance().handleResult(socketBackTopic);
        }
        else {
            // A ping reply only updates the service's heartbeat bookkeeping; it is skipped when
            // Runtime holds no service context.
            if (message.isPing()) {
                long heartBeatTime  =  System.currentTimeMillis();
                HailStormService context = (HailStormService) Runtime.getInstance().getServiceContext();
                if(context != null) {
                    context.doUpdateAfterRecivedHB();
                }

            }else{
                // Any other message without events still has its note time refreshed from the raw
                // JSON.
                SyncUtils.refreshNoteTime(eventJson);
                Logger.t(TAG).d("channelRead() events is null or events size is 0!");
            }
        }
    }

    /**
     * Send a message.
     */
    private void sendMessage(String message) {

        // A null message is ignored; when the channel is closed or not writable the frame is
        // dropped and only logged, and the outcome of a write is also only logged.
        if (message == null) {
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(message);
        //如果websocket与服务器保持正常连接
        if (channel != null && channel.isOpen() && channel.isWritable()) {

            channel.writeAndFlush(frame).addListener((ChannelFutureListener) future -> {

                if (future.isSuccess()) {
                    Logger.t(TAG).d("send message success :" + message);

                } else {
                    Logger.t(TAG).e("send message failed" + message);
                }
            });
        }else {
            Logger.e("send message failed" + message);
        }
    }


    /**
     * Send a message.
     */
    private void writeAndflush2Server(String message) {
        // Behaves the same as sendMessage; pings, the access flag and entity sync requests are
        // written through this method.
        if (message == null) {
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(message);
        //如果websocket与服务器保持正常连接
        if (channel != null && channel.isOpen() && channel.isWritable()) {

            channel.writeAndFlush(frame).addListener((ChannelFutureListener) future -> {

                if (future.isSuccess()) {
                    Logger.t(TAG).d("send message success :" + message);

                } else {
                    Logger.t(TAG).e("send message failed" + message);
                }
            });
        }else {
            Logger.e("send message failed" + message);
        }
    }

    /**
     * Send a message.
     */
    private void sendTopic(String message, Topic topic) {
        // A write failure, either from the write future or from an unusable channel, is reported
        // to MessageWorkerManager.sendFailed for the topic; a null message returns without
        // reporting.
        if (message == null) {
            return;
        }
        TextWebSocketFrame frame = new TextWebSocketFrame(message);
        //如果websocket与服务器保持正常连接
        if (channel != null && channel.isOpen() && channel.isWritable()) {

            channel.writeAndFlush(frame).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {

                    if (future.isSuccess()) {
                        LoggerEx.network(this, "Send topic successfully", message);

                        Logger.t(TAG).d("send message success :" + message);

                    } else {
                        MessageWorkerManager.getInstance().sendFailed(topic);
                        Logger.t(TAG).e("send message failed" + message);
                    }
                }
            });
        }else {
            MessageWorkerManager.getInstance().sendFailed(topic);
            Logger.e("send message failed" + message);
        }
    }

    /**
     * 发送心跳消息，必要时一并发送 access 数据
     */
    @Override
    public void sendHeartBeat() {
        // Sends {"ping":n} and then any pending access flag, but only while the channel is active
        // and open; it is also called by the handler on each writer-idle event.
        Logger.t(TAG).d("sendHeartBeat() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
        if(channel != null && channel.isActive() && channel.isOpen()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("ping", hertbValue++);
            writeAndflush2Server(jo.toString());


            sendAccessDataLogical();
        }

    }



    /**
     * 发送 topic 消息，通道不可用时标记为发送失败
     */
    @Override
    public void sendDataBySocketPushChannel(String topic, Topic msg) {
        super.sendDataBySocketPushChannel(topic,msg);
        // When the channel is not active and open, the topic is marked failed at once; sendTopic
        // repeats the check and adds a writability check.
        if(channel != null && channel.isActive() && channel.isOpen()) {


            sendTopic(topic, msg);
            Logger.t(TAG).i("sendDataBySocketPushChannel: " + topic);
        }else{
            MessageWorkerManager.getInstance().sendFailed(msg);
            Logger.e(new Exception("send message error "), "error" + topic);
        }
    }

    /**
     * 通道可用时直接发送
     */
    @Override
    public void sendDataBySocketPushChannel(String topic) {
        super.sendDataBySocketPushChannel(topic);
        // Unlike the topic overload, nothing is reported when the channel is unavailable; the
        // message is simply not sent.
        if(channel != null  && channel.isActive() && channel.isOpen()) {

            sendMessage(topic);
            Logger.t(TAG).i("sendDataBySocketPushChannel: " + topic);
        }

    }

    @Override
    public void doActionByPushChannel(int action) {
        super.doActionByPushChannel(action);
        Log.d(TAG, "doActionByPushChannel() called with: action = [" + action + "]");
        // The forced sync sends a request with syncOnly set; an MException is printed and not
        // passed on.
        if(action  == AcuConstant.PUSHCHANNEL_FORCESYNCTES_ACTION){
            try {
                dealWithEntitySync(true);
            } catch (MException e) {
                e.printStackTrace();
            }

        }
    }

    private void sendAccessDataLogical()  {
        LogEx.d(TAG, "sendAccessDataLogical() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId() + "Runtime.getInstance().isNeedSendAccessData() == " + Runtime.getInstance().isNeedSendAccessData());
        // Sends {"access":1} once per set flag, piggybacking on the heartbeat.
        if(Runtime.getInstance().isNeedSendAccessData()) {
            if (channel != null && channel.isActive() && channel.isOpen() && channel.isWritable()) {
                JsonObject object = new JsonObject();
                object.addProperty("access", 1);
                writeAndflush2Server(object.toString());
                // The flag is cleared only when the write was attempted on an active, writable channel.
                // Otherwise it stays set for the next heartbeat.
                Runtime.getInstance().setNeedSendAccessData(false);

            }
        }
    }


    /**
     * Entry point used with a heartbeat time; it never sets syncOnly.
     */
    @Override
    public void dealWithEntitySync(int hertbTime) throws MException {
        dealWithEntitySync( false, hertbTime);
    }

    /**
     * Builds {"entities":[...],"token":{"android":token}} plus syncOnly 1 when an answer is wanted
     * and a msgLimit of 20, reinstalls idle detection and then sends.
     */
    private void dealWithEntitySync(boolean isNeedAnswer, int hertbTime) throws MException {

        EntityData[] entitys = AcuServerUtils.getSyncEntityData();
        JsonObject jo = new JsonObject();
        JsonArray array = new JsonArray();
        for (EntityData en : entitys) {
            array.add(en.toJsonObject());
        }
        jo.add("entities", array);

        JsonObject objectToken = new JsonObject();
        objectToken.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
        jo.add("token", objectToken);
        if(isNeedAnswer) {
            jo.addProperty("syncOnly", 1);
        }
        jo.addProperty("msgLimit",20);
        String json2 = jo.toString();
        // A heartbeat time of 0 falls back to 30000 ms.
        if(hertbTime == 0){
            hertbTime = 30000;
        }

        //按心跳时间添加空闲检测
        if(channel != null){
            // Any earlier IdleStateHandler is removed first so two handlers never fire idle
            // events; the new one goes at the head of the pipeline.
            if (channel.pipeline().get(IdleStateHandler.class) != null) {
                channel.pipeline().remove(IdleStateHandler.class);
            }
            // With 30000 ms, reading nothing for 60000 ms triggers a push restart, writing nothing
            // for 30000 ms triggers a heartbeat, and all-idle detection is off; idle detection
            // therefore starts only once an entity sync has been sent.
            channel.pipeline().addFirst(new IdleStateHandler((long) (hertbTime * 2), (long) (hertbTime), 0, TimeUnit.MILLISECONDS));

        }

        writeAndflush2Server(json2);
        Logger.d("send message sync: " + json2 + hertbTime);
        ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);

    }


    /**
     * Same request as the heartbeat variant but without msgLimit, and it leaves the pipeline's
     * idle detection untouched.
     */
    private void dealWithEntitySync(boolean isNeedAnswer) throws MException {

        EntityData[] entitys = AcuServerUtils.getSyncEntityData();
        JsonObject jo = new JsonObject();
        JsonArray array = new JsonArray();
        for (EntityData en : entitys) {
            array.add(en.toJsonObject());
        }
        jo.add("entities", array);

        JsonObject objectToken = new JsonObject();
        objectToken.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
        jo.add("token", objectToken);
        if(isNeedAnswer) {
            jo.addProperty("syncOnly", 1);
        }

        String json2 = jo.toString();

        writeAndflush2Server(json2);
        ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);
        LoggerEx.network(this, "isActiveAction", isNeedAnswer, "message", json2);

    }




    /**
     * The cause is set through the base class before terminated runs, so the cause recorded there
     * wins over the CAUSE_FINISHED passed to notifyCurThread.
     */
    private void setTcpCauseAndStopTcpPush(int TP_CAUSE_CASE) {
        Logger.t(TAG).d("setTcpCauseAndStopTcpPush() case == " + TP_CAUSE_CASE);
        setCause(TP_CAUSE_CASE);
        terminated();
    }

    /**
     * A cause is stored here only when none was set before, so a stop keeps whatever cause was
     * set earlier and otherwise records the given one before waking the waiting thread.
     */
    private void notifyCurThread(int cause) {
        Log.d(TAG, "notifyCurThread: ");
        if (this.cause == CAUSE_OKAY) {
            this.cause = cause;
        }
        // notifyAll must be called while holding the monitor, so the lock is taken here too; it
        // wakes standUntilDie if it is waiting.
        synchronized (lock) {
            Logger.t(TAG).d("terminated() will call lock.notify()");
            lock.notifyAll();
        }
    }


    /**
     * Inner handler sharing the outer instance's uuid, listener and stop methods; it owns the
     * handshake promise that startClient waits on.
     */
    class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {
        private final WebSocketClientHandshaker handshaker;
        private ChannelPromise handshakeFuture;
        WebSocketClientHandler(WebSocketClientHandshaker handshaker) {
            this.handshaker = handshaker;
        }

        /**
         * Returns the promise created in handlerAdded.
         */
        ChannelFuture handshakeFuture() {
            return handshakeFuture;
        }

        /**
         处理空闲检测事件
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Writer idle sends a heartbeat; reader idle means nothing arrived for twice the
            // interval, so a HailStormService context restarts push; other contexts do nothing.
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                switch (event.state()) {
                    case WRITER_IDLE:
                        sendHeartBeat();
                        break;
                    case READER_IDLE:
                        Logger.t(TAG).d("READER_IDLE  hertbTime * 2 no response");
                        //服务端没有回应，重启推送
                        if (mContext instanceof  HailStormService){
                            ((HailStormService)mContext).reStartPush();
                        }
                        break;
                    default:
                        break;
                }

            }
            // The event is still passed to the next handler in the pipeline.
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            Logger.t(TAG).d("handlerAdded: ");
            handshakeFuture = ctx.newPromise();
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            LoggerEx.network(this);
            Log.d("im_login", "startClient: success");
            // The handshake request goes out as soon as TCP is connected, and the global connected
            // flag is set at the same time.
            handshaker.handshake(ctx.channel());
            AcuServerConstant.mIsConnected = true;
            Logger.t(TAG).d("channelActive() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            LoggerEx.network(this);
            Logger.t(TAG).e("channelInactive() uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
            // Any close, including one after a server close frame, stops push with
            // CAUSE_CONNECT_FAILED unless a cause was already recorded.
            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
            AcuServerConstant.mIsConnected = false;
        }

        @Override
        public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
            Channel ch = ctx.channel();
            // Until the handshake completes, the message must be the HTTP upgrade response; if
            // finishHandshake rejects it, the exception reaches exceptionCaught, which fails the
            // promise.
            if (!handshaker.isHandshakeComplete()) {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);

                LogEx.d(TAG,"channelRead0: WebSocket Client connected!");

                // Registering the id here, before the promise completes, means the stale-channel
                // check below accepts this channel's first text frame.
                Runtime.getInstance().setTcpChanelId(uuid);
                handshakeFuture.setSuccess();
                return;
            }

            // After the handshake any plain HTTP response is an error and is thrown to
            // exceptionCaught.
            if (msg instanceof FullHttpResponse) {
                FullHttpResponse response = (FullHttpResponse) msg;
                throw new IllegalStateException(
                        "Unexpected FullHttpResponse (getStatus=" + response.getStatus() +
                                ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
            }

            // Frames other than text, pong or close, such as binary or ping frames, match no
            // branch below and are ignored.
            WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof TextWebSocketFrame) {
                //收到服务端发送数据
                String result = ((TextWebSocketFrame) frame).text();
                try {
                    if (result == null) {
                        Logger.t(TAG).e("result is null");
                        return;
                    }
                    // If Runtime has since registered another channel id, this instance stops
                    // itself with CAUSE_READWRITE_FAILED and drops the frame.
                    if (uuid != null && !uuid.equals(Runtime.getInstance().getTcpChanelId())) {
                        setTcpCauseAndStopTcpPush(CAUSE_READWRITE_FAILED);
                        return;
                    }
                    Logger.t(TAG).d("channelRead() resultStr === " + result + "   uuid======" + uuid + " runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
                    LoggerEx.network(this, "message received", result, "uuid", uuid);
                    //记录下最后一次接收数据的时间
                    Runtime runtime = Runtime.getInstance();
                    // The receive time is stored before parsing, so even a frame that later fails
                    // still counts as received data.
                    long lastRecivedSocketDataTime = System.currentTimeMillis();
                    runtime.setLatestRecivedSocketDataTime(lastRecivedSocketDataTime);

                    // A frame with an event name envelope is WebRTC signalling and takes no part
                    // in push handling.
                    JsonObject jo = JsonUtil.parseResponseEventNameData(result);
                    if (jo != null) {
                        paseWebRTCEvent(jo);
                        return;
                    }
                    jo = JsonUtil.parseResponseData(result);
                    PushSortResult resultData = new PushSortResult();
                    resultData.fromJsonObject(jo);

                    PushMessage hp = new PushMessage();
                    try {
                        // A parse failure is logged and still reports synced to the listener; the
                        // message is then handled with whatever fields were filled.
                        hp.fromJsonObject(jo);

                    } catch (Throwable throwable) {
                        connectedListener.synced();
                        Logger.t(TAG).e("channelRead() analyze eventJson error, we will miss the event eventJson= " + jo + " the error is= " + throwable.getMessage());
                    }finally {
                        // The quiet flag from the sort result is stored whether or not the push
                        // message parsed.
                        AppBuffer.isNeedQuietFromServer = resultData.isNeedQuiet();
                    }

                    // A first-sync reply is recognised by having both noteTime and perm keys.
                    boolean isFirstSync = (jo.get("noteTime") != null && jo.get("perm") != null);
                    handleRecivedPushMessage(hp, isFirstSync, jo);
                } catch (Throwable e) {
                    Logger.t(TAG).e(e, "receiver message info error ");

                    LoggerEx.network(this, "handle received message failed", e, "uuid", uuid);

                    if (e instanceof MException) {
                        MException me = (MException) e;
                        // Error codes choose the stop cause: 4000 to 4999 (for example 4010) and
                        // 1202 need auto login, 57 means no such user, 1060 login from another
                        // device, 1220 password changed, and a server exception counts as a
                        // connect failure; any other code is only logged.
                        if (me.getCode() >= 4000 && me.getCode() < 5000) {
                            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
                        } else if (me.getCode() == 57) {
                            setTcpCauseAndStopTcpPush(CAUSE_SERVER_NO_USER);

                        } else if (me.getCode() == 1060) {
                            setTcpCauseAndStopTcpPush(CAUSE_ERROR_LOGIN_OTER_DEVICE);

                        } else if (me.getCode() == 1220) {
                            setTcpCauseAndStopTcpPush(CAUSE_ERROR_PSWCHANGED);

                        } else if (me.getCode() == 1202) {
                            setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
                        } else if (me.getCode() == 1503) {
                            // Code 1503 does not stop the channel: the raw text is parsed as
                            // SocketBackError, its description is toasted and the error goes to
                            // MessageWorkerManager.
                            Logger.t(TAG).d("UPLOAD_ERROR_CODE");
                            Json json = Json.getInstance();
                            SocketBackError error = json.fromJson(result, SocketBackError.class);
                            HailStormService context = (HailStormService) mContext;
                            context.toast(error.getDescription());
                            MessageWorkerManager.getInstance().handleResultError(error);
                        } else if (me.isServerException()) {//服务端问题
                            Logger.t(TAG).d("isServerException");
                            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
                        }

                    } else {
                        Logger.t(TAG).e("channelRead() catch Throwable is not MException info ==== " + e.getMessage());
                    }
                }
            } else if (frame instanceof PongWebSocketFrame) {
                LogEx.d(TAG, "channelRead0: WebSocket Client received pong");
            } else if (frame instanceof CloseWebSocketFrame) {
                LogEx.d(TAG, "channelRead0: WebSocket Client received closing");
                // Closing here leads to channelInactive, which stops push with
                // CAUSE_CONNECT_FAILED unless another cause was set.
                ch.close();
            }
        }

        //异常捕获
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LoggerEx.network(this, "network error", cause);
            cause.printStackTrace();
            // Stops push first; if the handshake is still pending its promise is failed, so the
            // sync in startClient throws instead of blocking, and then the channel is closed.
            setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);

            if (!handshakeFuture.isDone()) {
                handshakeFuture.setFailure(cause);
            }
            ctx.close();
        }


    }
}
