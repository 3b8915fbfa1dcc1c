/*
 * Keeps one long-lived, encrypted TCP push connection open with Netty. run() reads its connection
 * settings from Runtime and Conf, connects, sends a registration message, then blocks on lock
 * until a failure wakes it. Each inbound frame is split on a delimiter, decoded as UTF-8,
 * decrypted with the AES key and parsed into events; a sync command is answered with an entity
 * list, and other events are handled and followed by a notification refresh. Idle timers send
 * heartbeats or tear the link down. Failures go through setTcpCauseAndStopTcpPush, which records
 * the first cause, closes the channel and wakes run().
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.data.EntityData;
import com.lornevo.hailstorm.data.Identity;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.SyncUtils;
import com.lornevo.util.TimeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.UUID;

import org.exception.MException;
import org.json.JSONException;

public class TcpPushChannelEx extends PushChannel
{
	public static final String TAG = "TcpPushChannelEx";
	private final static int TIMEOUT = 2 * 60 * 1000;

	private boolean isRunning;

	private String host;
	private int port;

	private String sEndFlag;
	/**
	 * Heartbeat interval in milliseconds, taken from Runtime; it sets both idle timeouts in
	 * initChannel.
	 */
	private long hertbTime;
	private String aesKey;
	/**
	 * Counter sent as the "ping" value, so heartbeats go out as 0, 1, 2 and so on.
	 */
	private int hertbValue = 0;
	
	private EventLoopGroup eventLoopGroup;
	private SocketChannel socketChannel;
	/**
	 * Empty array used only as the monitor on which run() waits and setTcpCauseAndStopTcpPush
	 * notifies.
	 */
	private int[] lock = new int[]{};
	private long latestRecivedTime = 0L;
	/**
	 * Set by stop() so that the channelInactive caused by our own close does not report a second
	 * connect failure.
	 */
	private boolean isHandleChanelErrorFlag;
	/**
	 * Set once the connection and the uuid publication succeed; a later run() call then skips
	 * connecting and goes straight to the wait, and only then does setTcpCauseAndStopTcpPush
	 * notify the lock.
	 */
	private boolean isInstanceExsit;

	/**
	 * One-shot guard that is never reset here, so the first cause reported wins and later failures
	 * are only logged.
	 */
	private boolean hadCalledStopTcpPush;
	
	/**
	 * Identifies this instance's connection; it is stored in Runtime after connecting and compared
	 * on every inbound frame.
	 */
	String uuid = UUID.randomUUID().toString();

 	public TcpPushChannelEx(Context context) {
		super(context);
		cause = 0;
	}

	/**
	 * Builds a new event loop group and bootstrap for each connection; stop() shuts that group
	 * down again.
	 */
	private void startClient() throws InterruptedException {

		eventLoopGroup = new NioEventLoopGroup();

		Bootstrap bstrap = new Bootstrap();
		bstrap.channel(NioSocketChannel.class);
		bstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bstrap.group(eventLoopGroup);
		bstrap.remoteAddress(host, port);
		bstrap.handler(new ChannelInitializer<SocketChannel>() {
			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				// For example, hertbTime 30000 gives a writer timeout of 30 s and a reader timeout
				// of 60 s, so the server may miss one heartbeat reply before the link is dropped.
				int readerIdleTimeSeconds = (int)hertbTime * 2 / 1000;
				int writerIdleTimeSeconds = (int)hertbTime / 1000;
				LogEx.d(TAG, "startClient() readerIdleTimeSeconds == " + readerIdleTimeSeconds +" writerIdleTimeSeconds == " + writerIdleTimeSeconds
						+"channelRead() uuid======" + uuid
						+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
				// Placed first so that any inbound bytes reset the reader timer; the third
				// argument 0 turns off the all-idle event.
				ch.pipeline().addLast(
						new IdleStateHandler(readerIdleTimeSeconds,
								writerIdleTimeSeconds, 0));
				// frames are split on the end flag
				ch.pipeline().addLast(
						new DelimiterBasedFrameDecoder(
								5 * 1024 * 1000, true, Unpooled
										.copiedBuffer(sEndFlag.getBytes())));

				// The frame limit above is 5 * 1024 * 1000 = 5,120,000 bytes, and the delimiter is
				// stripped, so this decoder receives only the encrypted text of one message.
				ch.pipeline()
						.addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
				// Lets writes pass a plain String, which writeAndflush2Server and
				// sendAccessDataLogical rely on.
				ch.pipeline()
						.addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
				ch.pipeline().addLast(new NettyClientHandler());
			}
		});
		// sync() blocks until the attempt ends and rethrows a connect failure, which run() catches
		// and reports as CAUSE_CONNECT_FAILED.
		ChannelFuture future = bstrap.connect(host, port).sync();
		LogEx.d(TAG, "startClient() future.isDone() is " + future.isDone()+"channelRead() uuid======" + uuid
				+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
		if(future.isDone()){
			if(future.isSuccess()){
				// The channel is kept only on success; until then, writes just log that the
				// channel is null.
				socketChannel = (SocketChannel) future.channel();
				LogEx.d(TAG, "connect server  成功---------");
			}else{
				LogEx.d(TAG, "connect failed  will call future.cancel !!!");
				future.cancel(true);
			}
		}
	}

	class NettyClientHandler extends ChannelInboundHandlerAdapter {

		/**
		 * Writer idle means nothing was sent for one interval, so a heartbeat and any pending
		 * access flag go out; reader idle means nothing arrived for two intervals, so the link is
		 * treated as lost.
		 */
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
				throws Exception {
			if (evt instanceof IdleStateEvent) {
				IdleStateEvent e = (IdleStateEvent) evt;
				switch (e.state()) {
				case WRITER_IDLE:
					LogEx.d(TAG, "WRITER_IDLE");
					sendHeartBeat();
					sendAccessDataLogical();
					break;
				case READER_IDLE:
					LogEx.d(TAG, "READER_IDLE  hertbTime * 2 no response and will reconnect pushChanel !!");
					setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
					break;
				case ALL_IDLE:
					break;
				}
			}
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			// Recorded only for logging; the read timeout itself is enforced by IdleStateHandler.
			latestRecivedTime = System.currentTimeMillis();
			LogEx.d(TAG, "channelRead() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId()
					+"  latestRecivedTime == " + TimeUtil.formatLogTime(latestRecivedTime));
			try{
				 // 服务器返回telegram
				String result = (String) msg;
				if(result == null){
					LogEx.d(TAG, "result is null");
					return;
				}
				// When Runtime holds another instance's uuid, this connection is stale and closes
				// itself through stop(), without setting a cause.
				if(uuid!=null
						&&!uuid.equals(Runtime.getInstance().getTcpChanelId())){
					LogEx.d(TAG, "cur uuid not fix rutnimeChanelId will drop this message and close cur tcpChanel !!!!"
							+" uuid======" + uuid +" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
					stop();
					return;
				}
				// Decryption or parse errors are thrown into the catch below, where only
				// MException codes can end the connection.
				String result2acu = AESTCP.Decrypt(result, aesKey);
				LogEx.d(TAG, "channelRead() resultStr === " + result2acu+"   uuid======" + uuid
						+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
				JsonObject resultJsonObject = JsonUtil.parseResponseData(result2acu);
				// 判断是否需要静默
				PushSortResult pushSortResult = new PushSortResult();
				pushSortResult.fromJsonObject(resultJsonObject);
				PushMessage paramPushMsg = new PushMessage();
				try {
					paramPushMsg.fromJsonObject(resultJsonObject);
				} catch (Throwable t) {
					LogEx.e(TAG, "channelRead() analyze eventJson error, we will miss the event " + "eventJson= "
							+ resultJsonObject + " the error is= " + t.getMessage());
				}finally{
					// Runs in finally, so the quiet flag is still updated when PushMessage parsing
					// fails; that failure is only logged.
					AppBuffer.isNeedQuietFromServer = pushSortResult.isNeedQuiet();
				}

				List<Event> eventList = paramPushMsg.getEvents();
				LogEx.d(TAG, "channelRead() events != null is ======== " + (eventList != null));
				if (eventList != null && eventList.size() > 0) {
					Event event2handler = eventList.get(0);
					// Only the first event's type is checked; for a sync command the whole message
					// is answered with the entity list and no event is handled.
					if (event2handler instanceof SyncCommandEvent){
						dealWithEntitySync(paramPushMsg
								.getHeartBeatTime());
					}else{
						// Only the first message after a UI login is tagged, because the flag is
						// cleared here before the tagging loop.
						if (Runtime.getInstance().isFirstFromUILogin()) {
							Runtime.getInstance().setFirstFromUILogin(false);
							for (Event event : eventList) {
								event.setAction("ACTION_ISFIRSTFROMUILOGIN");
							}
						}
						// Post-sync processing runs only when the payload carries both noteTime
						// and perm.
						if(resultJsonObject.get("noteTime")!=null
								&&resultJsonObject.get("perm")!=null){
							SyncUtils.dealWithDataAfterSync(resultJsonObject, eventList);
						}
						// 判断是否发生漏通知（与精灵有关）
						boolean isConntiansMissedNotify = SyncNotifyUtil.isContainsMissedNotifyPreHandleSync(eventList);
						LogEx.d(TAG, "channelRead() isConntiansMissedNotify == "+isConntiansMissedNotify);
						handleEvents(eventList);
						// The missed-notify check runs before handleEvents, so its result reflects
						// the events as they arrived.
						if (isConntiansMissedNotify){
							DataUtil.dealWithRefreshNotify(true, true);	
						}else{
							DataUtil.dealWithRefreshNotify(false, false);
						}
					}
				} else {
					LogEx.d(TAG, "channelRead() events is null or events size is 0!!!!!!!!!!!!!!!!!!");
				}
			}catch(Throwable e){
				LogEx.d(TAG, "channelRead() uuid======" + uuid
						+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId() + " Throwable");
				// Codes 4000 to 4999 and 1202 ask for auto-login; 57, 1060 and 1220 map to their
				// own causes; other server exceptions count as connect failures. For example, code
				// 4010 matches the range first and gives CAUSE_NEED2AUTOLOGIN. Any other error is
				// only logged and the connection stays open.
				if( e instanceof MException){
					MException exception = ((MException) e);
					if(exception.getCode()>=4000&&exception.getCode()<5000){
						setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					}else if (exception.getCode() == 57) {
						setTcpCauseAndStopTcpPush(CAUSE_SERVER_NO_USER);
					}else if (exception.getCode() == 1060) {
						setTcpCauseAndStopTcpPush(CAUSE_ERROR_LOGIN_OTER_DEVICE);
					}else if (exception.getCode() == 1220) {
						setTcpCauseAndStopTcpPush(CAUSE_ERROR_PSWCHANGED);
					}else if (exception.getCode() == 1202) {
						setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					}else if( exception.isServerException()){
						setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
					}
				}else{
					LogEx.d(TAG, "channelRead() catch Throwable is not MException info ==== " + e.getMessage());
				}
			}
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			// run() reported the connecting state before it connected; this marks the connection
			// as established.
			DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTED);
			LogEx.d(TAG, "channelActive() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());

		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);						
			LogEx.d(TAG, "channelInactive() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId()
					+" isHandleChanelErrorFlag === "+ isHandleChanelErrorFlag);
			// Only a close that stop() did not start, such as one from the server, is reported as
			// a failure.
			if(!isHandleChanelErrorFlag){
				 setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
			}
		}

		@Override
		public void channelUnregistered(ChannelHandlerContext ctx)
				throws Exception {
			super.channelUnregistered(ctx);
			LogEx.d(TAG, "channelUnregistered() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());

		}

		@Override
		public void channelReadComplete(ChannelHandlerContext ctx)
				throws Exception {
			super.channelReadComplete(ctx);
			ctx.flush();// 刷新后才将数据发出到SocketChannel
			LogEx.d(TAG, "channelReadComplete() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());


		}

		@Override
		public void channelRegistered(ChannelHandlerContext ctx)
				throws Exception {
			super.channelRegistered(ctx);
			LogEx.d(TAG, "channelRegistered() uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());

		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
				throws Exception {
			// The exception is passed on down the pipeline and logged; no cause is set here.
			super.exceptionCaught(ctx, cause);
			LogEx.d(TAG, "exceptionCaught() case == " + cause + "  uuid======" + uuid
					+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
		}

	}

	public void stop() {
		// Set before close() so that the channelInactive this close triggers skips its own failure
		// report.
		isHandleChanelErrorFlag = true;
		LogEx.d(TAG, " stop() uuid======" + uuid
				+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId()
				+" socketChannel != null is "+(socketChannel!=null)
				+" eventLoopGroup != null is "+(eventLoopGroup!=null));
		isRunning = false;
		// Does not touch lock; waking run() is left to setTcpCauseAndStopTcpPush.
		if (socketChannel != null) {
			socketChannel.close();
		}
		if (eventLoopGroup != null) {
			eventLoopGroup.shutdownGracefully();
		}

	}

	public void terminated() {
	}
	
	public void run()
	{
		LogEx.d(TAG, "run()  uuid======" + uuid
				+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId()
				+" isInstanceExsit == "+isInstanceExsit);
		isRunning = true;
		// Settings are read and the connection is made only on the first call; a repeated call
		// goes straight to the wait.
		if(!isInstanceExsit){
			try {
				sEndFlag = Runtime.getInstance().getTcpEndb();
				hertbTime = Runtime.getInstance().getTcpHbt();
				host = Conf.getHailStormHost();
				port = Conf.getHailStormPort();
				aesKey = Runtime.getInstance().getAesKey();

				if (sEndFlag == null || host == null || port <= 0
						|| aesKey == null) {
					// The cause is recorded first and then the exception jumps to the catch, which
					// does not overwrite it.
					setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					throw new InterruptedException(
							"tcp connect info not Complete will call autologin!!!!!  uuid======" + uuid
							+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
				}

				prepare();
				DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTING);
				startClient();
				// Published only after connect succeeds, so an older instance sees a mismatch on
				// its next frame and stops itself.
				Runtime.getInstance().setTcpChanelId(uuid);
				LogEx.d(TAG, "run() after startClient set Runtime.getInstance().setTcpChanelId == "+uuid);
				isInstanceExsit = true;
				// set connect info

				String registData = getRegistData();
				// The registration is the first message on the channel and is encrypted and
				// delimited like every other write.
				writeAndflush2Server(registData);			

			} catch (Throwable e) {
				e.printStackTrace();
				LogEx.d(TAG, "in run() Exception e " + e+" uuid======" + uuid
						+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
				// This repeats the completeness check so that only a failure with complete
				// settings is reported as CAUSE_CONNECT_FAILED; incomplete settings were already
				// reported above.
				if (sEndFlag == null || host == null || port <= 0
						|| aesKey == null) {
					
				}else{
					setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
				}
				// On failure, run() returns at once and does not wait, so no later notify is
				// needed.
				return;
			}
		}
		synchronized (lock) {
			try{
			// The thread blocks only while the cause is still CAUSE_OKAY; if a failure was already
			// recorded, for example during the connect, it returns at once.
			if (cause == CAUSE_OKAY) {
				LogEx.d(TAG, "cause == " + cause + "  thread will wait");
				 lock.wait();
			} else {
				LogEx.d(TAG, "cause == " + cause + "  thread will die");
			}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogEx.d(TAG, "lock has notify");
		}
	}

	/**
	 * Each message is encrypted, then the end flag is appended so the server can split frames the
	 * same way this client does. Nothing is written unless the channel is active, open and
	 * writable, and errors are printed but never rethrown.
	 */
	private void writeAndflush2Server(String registData) {
		if (socketChannel != null) {
			try {
				String encryptStr = null;
				LogEx.d(TAG, "writeAndflush2Server() message == " + registData
						+" socketChannel is active == " + socketChannel.isActive()
						+" isOpen == " + socketChannel.isOpen() +
						"  isWritable == " + socketChannel.isWritable()+"uuid======" + uuid
						+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
				if (socketChannel.isActive() && socketChannel.isOpen() && socketChannel.isWritable() ) {
					encryptStr = AESTCP.Encrypt(registData, aesKey) + sEndFlag;
					// sync() blocks the calling thread until the write completes.
					socketChannel.writeAndFlush(encryptStr).sync();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogEx.e(TAG, "writeAndflush2Server() socketChannel is null !!!");
		}

	}

	public void sendHeartBeat() {
		LogEx.d(TAG, "sendHeartBeat()"+" uuid======" + uuid
				+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId());
		// hertbValue is incremented only when a heartbeat is actually built, so a dead channel
		// does not use up a number.
		if (socketChannel != null && socketChannel.isActive() && socketChannel.isOpen()) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("ping", hertbValue++);
			writeAndflush2Server(jsonObject.toString());
		}
	}
	
	public void sendAccessDataLogical(){
		LogEx.d(TAG, "sendAccessDataLogical()"
				+" uuid======" + uuid
				+" runtimeChanelId == " + Runtime.getInstance().getTcpChanelId()
				+"Runtime.getInstance().isNeedSendAccessData() == "+Runtime.getInstance().isNeedSendAccessData());
		// The Runtime flag makes this a no-op on most writer-idle events; it is set elsewhere and
		// cleared by the listener below.
		if ( Runtime.getInstance().isNeedSendAccessData()){
			if(socketChannel != null && socketChannel.isActive() && socketChannel.isOpen() && socketChannel.isWritable()) {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("access", 1);
				// Cleared only after the write succeeds. Otherwise it is retried on the next
				// writer-idle event.
				try {
					String encryptStr = AESTCP.Encrypt(jsonObject.toString(), aesKey) + sEndFlag;
					// Idle events run on the event loop, where sync() throws, so the result is
					// awaited by a listener.
					socketChannel.writeAndFlush(encryptStr).addListener(future -> {
						if (future.isSuccess()) {
							Runtime.getInstance().setNeedSendAccessData(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}

	/**
	 * Replies with {"entities":[...],"token":{"android":token}}, then broadcasts a request to
	 * reload topic read counts. An MException thrown here reaches channelRead's catch and can end
	 * the connection.
	 */
	public void dealWithEntitySync(int iHeartbSec) throws MException {
		
		EntityData[] entityData = AcuServerUtils.getSyncEntityData();
		JsonObject jsonObject = new JsonObject();
		JsonArray jsonArray = new JsonArray();
		for (EntityData e:entityData){
			jsonArray.add(e.toJsonObject());
		}
		jsonObject.add("entities", jsonArray);
		JsonObject tokenObject = new JsonObject();
		tokenObject.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
		jsonObject.add("token", tokenObject);
		writeAndflush2Server(jsonObject.toString());
		ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);	
	}

	/**
	 * Builds the identity from the current Runtime session and the latest stored token; the server
	 * receives it as JSON text before encryption.
	 */
	private String getRegistData() throws JSONException {
		String result = null;
			Identity identity = new Identity();
			identity.setDomain(Runtime.getInstance().getAcldomain());
			identity.setUserid(Runtime.getInstance().getUserId());
			identity.setTerminal(Runtime.getInstance().getTerminal());
			identity.setSessionid(Runtime.getInstance().getSid());
			identity.setVersion(Runtime.getInstance().getVersion());
			identity.setToken(ConfUtil.getLatestUpdatedAcuToken());
			identity.setLocale(Runtime.getInstance().getCurLanguage());
			result = identity.toJsonObject().toString();
			return result;
	}
	
	
	/**
	 * Records the cause, marks the instance stopped and closes the connection, all guarded so only
	 * the first call acts.
	 */
	private void setTcpCauseAndStopTcpPush(int cause) {
		LogEx.d(TAG, "setTcpCauseAndStopTcpPush() case == "+cause+"  hadCalledStopTcpPush == "+hadCalledStopTcpPush+
				"  isInstanceExsit == "+isInstanceExsit);
		
		if(!hadCalledStopTcpPush){
			hadCalledStopTcpPush = true;
			setCause(cause);
			isRunning = false;
			stop();
			// Notifies only after a successful run(), because only then can that thread be waiting
			// on lock.
			if (isInstanceExsit){
				// wake the run() thread waiting on the lock
				synchronized (lock) {
					LogEx.d(TAG, "setTcpCauseAndStopTcpPush() will call lock.notify()");
					lock.notify();
				}
			}
		}
	}
	
}
