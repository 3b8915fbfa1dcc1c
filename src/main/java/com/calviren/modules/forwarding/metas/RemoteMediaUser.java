/*
 * Keeps one WebRTC peer connection to a single remote user (userId), sending SDP offers, answers
 * and ICE candidates to that user as forwarding messages through messageSender and passing the
 * user's incoming tracks to the observer. The creator side creates a "ping" data channel, sends
 * offers, and runs a 5-second timer that rebuilds the whole connection when connecting or ping
 * replies take too long; the other side picks up the channel in onDataChannel and replies to pings
 * with pongs. currentState is written by connect(), close() and onIceConnectionChange and read by
 * intervalCheck and createSdpOffer, while lastPingTime is refreshed by pongs. Instances come only
 * from Builder, and connect() must run before the SDP, ICE and track methods, since they use
 * peerConnection and currentStream.
 */
package com.calviren.modules.forwarding.metas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.forwarding.listeners.MessageSendResultListener;
import com.calviren.modules.forwarding.metas.messages.datachannel.DataChannelMessage;
import com.calviren.modules.forwarding.metas.messages.datachannel.PingMessage;
import com.calviren.modules.forwarding.metas.messages.datachannel.PongMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.ForwardingMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.MediaInsideMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.RTCMessage;
import com.calviren.modules.forwarding.util.PeerConnectionUtil;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.utils.LoggerEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public class RemoteMediaUser implements DataChannel.Observer, PeerConnection.Observer, SdpObserver {

    /**
     * Milliseconds; intervalCheck rebuilds when CONNECTING or CLOSED has lasted longer than this
     * since connectTime.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = 15000L;

    /**
     * Milliseconds allowed since the last pong, or since ICE connected, before intervalCheck
     * rebuilds the connection.
     */
    private static final long DEFAULT_PING_TIMEOUT = 15000L;

    private String userId;
    /**
     * Values are re-added to a fresh local stream on every connect(); the keys are only used for
     * lookup.
     */
    private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<String, MediaStreamTrack>();
    /**
     * Only the creator creates the ping channel, runs the check timer and sends an offer from
     * connect().
     */
    private boolean isCreator = false;

    private MessageSender<RTCMessage<ForwardingMessage>> messageSender;
    /**
     * Empty by default; build() replaces it only when a non-null list was configured.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

    private long pingTimeout = DEFAULT_PING_TIMEOUT;
    private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private PeerConnection peerConnection;
    private PeerConnectionFactory factory;
    private MediaStream currentStream;
    private DataChannel pingChannel;
    private TimerTask intervalTask;
    private long lastPingTime;
    /**
     * NEW until connect() sets CONNECTING; close() sets CLOSED; ICE changes set CONNECTED or
     * CLOSED. createSdpOffer builds a new offer only while CONNECTING.
     */
    private State currentState = State.NEW;
    /**
     * Last offer created; toSendSdp always replaces it, and receiveSdpAnswer reuses it rather than
     * creating another.
     */
    private String localSdpStr;
    /**
     * Read only in connect(), where it decides whether the creator sends an offer right away.
     */
    private boolean isReady = false;
    private ForwardingManagerObserver observer;
    private Timer timer;
    private Map<String, RtpSender> senderMap;

    /**
     * Start point for the connect timeout; reset in connect() and when ICE reports CONNECTED or
     * CLOSED.
     */
    private long connectTime = System.currentTimeMillis();

    private String TAG;

    /**
     * Remote offers that arrived while this side's own offer still waited for an answer; each
     * completed negotiation takes at most one of them.
     */
    private Queue<String> remoteSdpOfferMessageQueue = new LinkedList<String>();

    /**
     * Private so that instances come from Builder, which checks the required fields.
     */
    private RemoteMediaUser() {}

    public void connect() {
        if (awaitingSendTracks.isEmpty())
            LoggerEx.info(TAG, "No awaiting send track! Warning!");
        // Disposes any earlier connection, channel and timer so a rebuild from intervalCheck
        // starts clean; the CLOSED state that close() sets is replaced on the next line.
        close();
        currentState = State.CONNECTING;
        // The stream must exist before addTrack runs, since addTrack writes into currentStream.
        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        currentStream = stream;
        Iterator<String> iterator = awaitingSendTracks.keySet().iterator();
        while (iterator.hasNext()) {
            // addTrack skips null values and tracks whose kind is neither audio nor video.
            MediaStreamTrack item = awaitingSendTracks.get(iterator.next());
            addTrack(item);
        }

        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);

        MediaConstraints constraints = PeerConnectionUtil.mediaConstraints();
        PeerConnection newPeerConnection = factory.createPeerConnection(rtcConfiguration, constraints, this);
        if (newPeerConnection == null) {
            throw new IllegalArgumentException("FATAL! Create peer connection error, interrupted!");
        }
        // Restarts the connect timeout so it counts from this new connection.
        connectTime = System.currentTimeMillis();
        newPeerConnection.addStream(stream);
        peerConnection = newPeerConnection;
        if (isCreator) {
            // Created before any offer, so the offer built afterwards carries the data channel
            // section.
            setPingChannel(peerConnection.createDataChannel("ping", new DataChannel.Init()));
            // A new Timer is made here, because close() cancelled the old one.
            startPingTimer();
            // When not ready, no offer goes out here; toSendSdp has to be called later.
            if (isReady) {
                toSendSdp();
            }
        }

    }

    /**
     * Runs intervalCheck at once and then every 5000 ms on the Timer's own thread, so the checks
     * and any rebuild they start run off the caller's thread.
     */
    private void startPingTimer() {
        // Cancelling the previous task keeps a single check schedule per timer.
        stopPingTimer(); // Stop other timers
        if (timer == null) timer = new Timer();

        TimerTask task = intervalTask = new TimerTask() {
            @Override
            public void run() {
                intervalCheck();
            }
        };

        timer.schedule(task, 0, TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * Cancels only the task; the Timer and its thread remain until close() cancels them.
     */
    private void stopPingTimer() {
        TimerTask task = intervalTask;
        if (task != null) {
            task.cancel();
            this.intervalTask = null;
        }
    }

    /**
     * Resolves with the cached offer unless forceReGet is set; otherwise it creates an offer only
     * while CONNECTING. In any other state, or when creation fails (which is only logged), the
     * promise never resolves, so the callers' then blocks do not run.
     */
    private Promise<String> createSdpOffer(boolean forceReGet) {
        return Promise.asyncHandle(resultHandler -> {
            if (localSdpStr != null && !forceReGet) { // First, check offer exists, it's unnecessary to create another offer
                resultHandler.resolve(localSdpStr);
                return;
            }
            if (currentState == State.CONNECTING) { // Create offer
                PeerConnectionUtil.createSdpOffer(peerConnection).then(sdp -> {
                    // Cached before resolving, so holdToSendSdp and receiveSdpAnswer read the same
                    // offer text.
                    localSdpStr = sdp;
                    resultHandler.resolve(sdp);
                    return null;
                }).error(throwable -> LoggerEx.error(TAG, "Create sdp offer error, message: " + throwable.getMessage(), throwable));
            }
        });
    }

    /**
     * Always builds a fresh offer, wraps it as action "sdpOffer" in a forwarding message addressed
     * only to userId, and hands it to holdToSendSdp.
     */
    public void toSendSdp() {
        createSdpOffer(true).then(ret -> {
            MediaInsideMessage message = new MediaInsideMessage();
            message.setAction("sdpOffer");
            message.setContent(ret);

            ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
            internalMessage.setTargets(Collections.singletonList(userId));
            internalMessage.setMessage(message);

            RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<ForwardingMessage>();
            rtcMessage.setType(RTCMessage.Type.Forwarding);
            rtcMessage.setContent(internalMessage.publish());
            holdToSendSdp(rtcMessage);
            return null;
        });
    }

    /**
     * The local offer is set only after the send succeeds; on a send error it is only logged, so
     * no local offer is left pending. localSdpStr is read when the callback runs, so it holds the
     * latest offer.
     */
    private void holdToSendSdp(RTCMessage<ForwardingMessage> rtcMessage) {
        messageSender.send(rtcMessage, new MessageSendResultListener() {
            @Override
            public void onSuccess() {
                LoggerEx.info(TAG, "Sent sdp offer success! " + localSdpStr);
                SessionDescription localSessionDescription = new SessionDescription(SessionDescription.Type.OFFER, localSdpStr);
                PeerConnectionUtil.setLocalDescription(peerConnection, localSessionDescription).then(result -> {
                    LoggerEx.info(TAG, "Set local description offer success");
                    return null;
                }).error(throwable -> LoggerEx.error(TAG, "Set local description offer error, message: " + throwable.getMessage(), throwable));
            }

            @Override
            public void onError(int code, String message) {
                LoggerEx.info(TAG, "Sent sdp error! " + localSdpStr + ", code: " + code + ", message: " + message);
            }
        });
    }

    /**
     * Takes the cached offer, or creates one if none exists and the state is CONNECTING. It then
     * starts setting the local offer and the remote answer one after the other, without chaining
     * them, and after the answer is applied it handles one queued remote offer.
     */
    public void receiveSdpAnswer(String remoteSdpStr) {
        LoggerEx.info(TAG, "Received sdp answer, sdp: " + remoteSdpStr);
        createSdpOffer(false).then(sdp -> {
            SessionDescription localSessionDescription = new SessionDescription(SessionDescription.Type.OFFER, localSdpStr);
            SessionDescription remoteSessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, remoteSdpStr);

            PeerConnectionUtil.setLocalDescription(peerConnection, localSessionDescription).then(r -> {
                LoggerEx.info(TAG, "Set local description offer success");
                return null;
            }).error(throwable -> LoggerEx.error(TAG, "Set local description offer error, message: " + throwable.getMessage(), throwable));

            PeerConnectionUtil.setRemoteDescription(peerConnection, remoteSessionDescription).then(r -> {
                // Once the answer is applied, a remote offer that handleSdpOffer deferred can be
                // taken. Only one is taken here; the next waits until that offer's answer has been
                // set.
                String remoteSdp = remoteSdpOfferMessageQueue.poll();
                if (remoteSdp != null)
                    handleSdpOffer(remoteSdp);
                LoggerEx.info(TAG, "Set remote description answer success");
                return null;
            }).error(throwable -> LoggerEx.error(TAG, "Set remote description answer error, message: " + throwable.getMessage(), throwable));
            return null;
        });
    }

    /**
     * Answerer path: set the remote offer, create an answer, send it to userId as "sdpAnswer", and
     * only after a successful send set it as the local description and take the next queued offer.
     */
    public void handleSdpOffer(String sdpOffer) {
        LoggerEx.info(TAG, "Received sdp offer, sdp: " + sdpOffer);

        // While this side's own offer waits for an answer, a remote offer cannot be applied, so it
        // is queued. Example: both sides send offers at once; this side queues theirs and handles
        // it from receiveSdpAnswer once their answer arrives.
        if (peerConnection.signalingState().equals(PeerConnection.SignalingState.HAVE_LOCAL_OFFER)) {
            remoteSdpOfferMessageQueue.offer(sdpOffer);
            return;
        }

        SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, sdpOffer);
        // The chain goes on to sending only if creating the answer succeeds; a failure is only
        // logged, and nothing is sent.
        PeerConnectionUtil.setRemoteDescription(peerConnection, sessionDescription).<String>asyncThen((resultHandler, vooid) -> {
            PeerConnectionUtil.createSdpAnswer(peerConnection).then(sdp -> {
                resultHandler.resolve(sdp);
                return null;
            }).error(throwable -> LoggerEx.error(TAG, "Create description answer error, message: " + throwable.getMessage(), throwable));
        }).then(sdp -> {
            MediaInsideMessage message = new MediaInsideMessage();
            message.setAction("sdpAnswer");
            message.setContent(sdp);

            ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
            internalMessage.setTargets(Collections.singletonList(userId));
            internalMessage.setMessage(message);

            RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<ForwardingMessage>();
            rtcMessage.setType(RTCMessage.Type.Forwarding);
            rtcMessage.setContent(internalMessage.publish());
            messageSender.send(rtcMessage, new MessageSendResultListener() {
                @Override
                public void onSuccess() {
                    LoggerEx.info(TAG, "Sent sdp answer success, sdp: " + sdp);
                    SessionDescription localSessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
                    PeerConnectionUtil.setLocalDescription(peerConnection, localSessionDescription).then(r -> {
                        LoggerEx.info(TAG, "Set sdp answer success, sdp: " + sdp);
                        // Taking the next queued offer here handles queued offers one per
                        // completed answer.
                        String remoteSdp = remoteSdpOfferMessageQueue.poll();
                        if (remoteSdp != null)
                            handleSdpOffer(remoteSdp);
                        return null;
                    }).error(throwable -> LoggerEx.error(TAG, "Set description answer error, message: " + throwable.getMessage(), throwable));
                }

                @Override
                public void onError(int code, String message) {

                }
            });
            return null;
        }).error(throwable -> LoggerEx.error(TAG, "Set remote description offer error, message: " + throwable.getMessage(), throwable));
    }

    /**
     * Writes only to currentStream, casting by kind so the matching addTrack overload is used.
     * currentStream must exist, so connect() must already have run.
     */
    public void addTrack(MediaStreamTrack track) {
        if (track == null) return;
        if ("audio".equals(track.kind())) {
            currentStream.addTrack((AudioTrack) track);
        } else if ("video".equals(track.kind())) {
            currentStream.addTrack((VideoTrack) track);
        }
    }

    /**
     * Mirrors addTrack and removes from currentStream by kind.
     */
    public void removeTrack(MediaStreamTrack track) {
        if (track == null) return;
        if ("audio".equals(track.kind())) {
            currentStream.removeTrack((AudioTrack) track);
        } else if ("video".equals(track.kind())) {
            currentStream.removeTrack((VideoTrack) track);
        }
    }

    /**
     * Expects the keys sdpMid (String), sdpMLineIndex (Integer) and candidate (String), the same
     * names onIceCandidate sends; serverUrl is ignored. A missing key, a wrong type or a null
     * peerConnection throws, and the catch logs it and drops the candidate.
     */
    public void addIceCandidate(Map candidateMap) {
        try {
            String id = (String) candidateMap.get("sdpMid");
            // Unboxing goes through Integer, so a Long or null value throws a ClassCastException
            // or NullPointerException and is caught below.
            int label = (int) candidateMap.get("sdpMLineIndex");
            String candidate = (String) candidateMap.get("candidate");
            LoggerEx.info(TAG, "Will set ice: " + JSON.toJSONString(candidateMap));

            IceCandidate ice = new IceCandidate(id, label, candidate);
            peerConnection.addIceCandidate(ice);
        } catch (Exception e) {
            LoggerEx.info(TAG, "Set ice candidate error, " + e.getMessage());
        }

    }

    /**
     * Creator only. Example with connectTimeout 15000 and connectTime at 0: the checks at 5000,
     * 10000 and 15000 do nothing (15000 is not greater than 15000), and the check at 20000
     * rebuilds. NEW state does nothing.
     */
    private void intervalCheck() {
        if (!isCreator)
            return;
        long current = System.currentTimeMillis();
        if (currentState == State.CONNECTING || currentState == State.CLOSED) {
            if (current - connectTime > connectTimeout) {
                // connect() cancels the timer this check runs on and starts a new one; the rest of
                // this run still completes.
                connect();
                LoggerEx.info(TAG, "Connect timeout, rebuilding the connection...");
                connectTime = current;
            }
        } else if (currentState == State.CONNECTED) {
            // lastPingTime is refreshed by pong messages
            long lastInterval = current - lastPingTime;
            // Example with pingTimeout 15000: pongs stop and checks come every 5 s, so the rebuild
            // happens at the first check more than 15000 ms after the last pong, about 15 to 20 s
            // later.
            if (lastInterval > pingTimeout) {
                connect();
                LoggerEx.info(TAG, "Ping timeout, rebuilding the connection...");
            } else {
                // A ping goes out on each check while within the timeout; the pong it draws
                // refreshes lastPingTime in onMessage.
                if (pingChannel != null)
                    dataChannelSend(new PingMessage());
                LoggerEx.info(TAG, "Sent ping to " + userId);
            }
        }
    }

    /**
     * pingChannel must be set before calling.
     */
    private void dataChannelSend(DataChannelMessage message) {
        pingChannel.send(message.toBuffer());
    }

    /**
     * Registering this object sends incoming ping and pong messages to onMessage. Used both for
     * the channel the creator creates and for the one the other side receives in onDataChannel.
     */
    private void setPingChannel(DataChannel channel) {
        this.pingChannel = channel;
        channel.registerObserver(this);
    }

    /**
     * Read on each check, so a new value takes effect at the next intervalCheck.
     */
    public void setPingTimeout(long pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    /**
     * Read on each check, like pingTimeout.
     */
    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Safe to call repeatedly and before connect(). Every throwable from disposal is swallowed.
     * The Timer is cancelled as well; connect() creates a new one.
     */
    public void close() {
        try {
            currentState = State.CLOSED;
            DataChannel dc = pingChannel;
            if (dc != null) {
                // The observer is removed before disposal so no onMessage reaches a disposed
                // channel.
                dc.unregisterObserver();
                dc.dispose();
                pingChannel = null;
            }
            PeerConnection pc = peerConnection;
            if (pc != null) {
                // Only detaches the stream; the stream itself is not disposed here.
                pc.removeStream(currentStream);
                pc.dispose();
                peerConnection = null;
            }

            stopPingTimer();
            Timer t = timer;
            if (t != null) {
                t.cancel();
                timer = null;
            }
        } catch (Throwable throwable) {

        }
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Only connect() reads this; changing it later has an effect only on the next connect().
     */
    public void setReady(boolean ready) {
        isReady = ready;
    }

    /**
     * Both sides answer "ping" with "pong". Only a pong refreshes lastPingTime, so the timeout
     * refresh happens on the side that sends pings. Other message types are ignored.
     */
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        DataChannelMessage dataChannelMessage = DataChannelMessage.fromBuffer(buffer);
        if ("ping".equals(dataChannelMessage.getType())) {
            LoggerEx.info(TAG, "Received ping from " + userId);
            dataChannelSend(new PongMessage());
            LoggerEx.info(TAG, "Sent pong to " + userId);
        } else if ("pong".equals(dataChannelMessage.getType())) {
            lastPingTime = System.currentTimeMillis();
            LoggerEx.info(TAG, "Received pong from " + userId);
        }
    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void onBufferedAmountChange(long l) {

    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {
        LoggerEx.error(TAG, "Sdp onSetSuccess");

    }

    @Override
    public void onCreateFailure(String s) {
        LoggerEx.error(TAG, "Sdp onCreateFailure, " + s);

    }

    @Override
    public void onSetFailure(String s) {
        LoggerEx.error(TAG, "Sdp onSetFailure, " + s);

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }

    /**
     * Only CONNECTED and CLOSED change state. DISCONNECTED or FAILED leave it unchanged, so the
     * ping timeout decides when to rebuild. Resetting lastPingTime on connect gives a full
     * pingTimeout before the first pong is needed; on CLOSED, resetting connectTime makes a
     * rebuild come about connectTimeout later.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        LoggerEx.info(TAG, "PeerConnection.IceConnectionState changed, " + iceConnectionState);
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
            currentState = State.CONNECTED;
            lastPingTime = System.currentTimeMillis(); // Do not check ping timeout at first time
            connectTime = System.currentTimeMillis();
        } else if (iceConnectionState == PeerConnection.IceConnectionState.CLOSED) {
            currentState = State.CLOSED;
            lastPingTime = System.currentTimeMillis();
            connectTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    /**
     * Sends each locally gathered candidate to userId as action "candidate", with the key names
     * addIceCandidate reads plus serverUrl. Send results are ignored.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        MediaInsideMessage message = new MediaInsideMessage();

        JSONObject json = new JSONObject();
        json.put("candidate", iceCandidate.sdp);
        json.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
        json.put("sdpMid", iceCandidate.sdpMid);
        json.put("serverUrl", iceCandidate.serverUrl);

        message.setAction("candidate");
        message.setContent(json);

        ForwardingMessage.InternalMessage internalMessage = new ForwardingMessage.InternalMessage();
        internalMessage.setTargets(Collections.singletonList(userId));
        internalMessage.setMessage(message);

        RTCMessage<ForwardingMessage> rtcMessage = new RTCMessage<ForwardingMessage>();
        rtcMessage.setType(RTCMessage.Type.Forwarding);
        rtcMessage.setContent(internalMessage.publish());
        messageSender.send(rtcMessage, new MessageSendResultListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    /**
     * The non-creator side gets the creator's "ping" channel here; channels with other labels are
     * not kept.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        if ("ping".equals(dataChannel.label())) {
            setPingChannel(dataChannel);
        }
    }

    @Override
    public void onRenegotiationNeeded() {

    }

    /**
     * Rebuilds the received track as a VideoTrack or AudioTrack from the native handle held in
     * MediaStreamTrack's private "nativeTrack" field, read by reflection, and passes it with
     * userId to the observer. If the field cannot be read, the handle stays 0 and nothing is
     * passed on; other kinds are skipped.
     */
    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        LoggerEx.info(TAG, "On new track");
        MediaStreamTrack track = rtpReceiver.track();

        long nativeTrack = 0;
        try {
            Field nativeTrackField = MediaStreamTrack.class.getDeclaredField("nativeTrack");
            nativeTrackField.setAccessible(true);
            nativeTrack = (long) nativeTrackField.get(track);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LoggerEx.error(TAG, "Cannot change to VideoTrack/AudioTrack, message: " + e.getMessage());
            e.printStackTrace();
        }

        if (observer != null && nativeTrack != 0) {
            if (Objects.equals(track.kind(), "video")) {
                VideoTrack videoTrack = new VideoTrack(nativeTrack);
                observer.onRemoteTrack(videoTrack, userId);
            } else if (Objects.equals(track.kind(), "audio")) {
                AudioTrack audioTrack = new AudioTrack(nativeTrack);
                observer.onRemoteTrack(audioTrack, userId);
            }
        }
    }

    public boolean isCreator() {
        return isCreator;
    }

    /**
     * Connection life cycle as tracked by this class; intervalCheck acts on CONNECTING, CLOSED and
     * CONNECTED.
     */
    enum State {
        NEW,
        CONNECTING,
        CONNECTED,
        CLOSED
    }

    /**
     * Collects settings; build() checks the required ones and copies all of them into a new
     * instance. Defaults: not creator, 15000 ms timeouts, empty track map.
     */
    public static class Builder {

        private String userId;
        private PeerConnectionFactory factory;
        private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<String, MediaStreamTrack>();
        private boolean isCreator = false;

        private MessageSender<RTCMessage<ForwardingMessage>> messageSender;
        private List<PeerConnection.IceServer> iceServers;
        private ForwardingManagerObserver observer;

        private long pingTimeout = DEFAULT_PING_TIMEOUT;
        private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;

        /**
         * required
         *
         * @param userId userId
         * @return Builder
         */
        public Builder configUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * required
         *
         * @param factory factory
         * @return Builder
         */
        public Builder configPeerConnectionFactory(PeerConnectionFactory factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Stored as given; the same map reaches the user, so later changes by the caller show up
         * on the next connect().
         */
        public Builder configAwaitingSendTracks(Map<String, MediaStreamTrack> tracks) {
            this.awaitingSendTracks = tracks;
            return this;
        }

        public Builder configIsCreator(boolean isCreator) {
            this.isCreator = isCreator;
            return this;
        }

        /**
         * required
         *
         * @param messageSender send
         * @return Builder
         */
        public Builder configMessageSender(MessageSender<RTCMessage<ForwardingMessage>> messageSender) {
            this.messageSender = messageSender;
            return this;
        }

        public Builder configIceServers(List<PeerConnection.IceServer> iceServers) {
            this.iceServers = iceServers;
            return this;
        }

        public Builder configObserver(ForwardingManagerObserver observer) {
            this.observer = observer;
            return this;
        }

        public Builder configPingTimeout(long pingTimeout) {
            this.pingTimeout = pingTimeout;
            return this;
        }

        public Builder configConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * factory, userId and messageSender are required. iceServers may stay null, in which case
         * an empty list is passed to the RTC configuration.
         */
        public RemoteMediaUser build() throws IllegalArgumentException {
            if (factory == null)
                throw new IllegalArgumentException("(PeerConnectionFactory)factory is required");
            if (userId == null)
                throw new IllegalArgumentException("(String)userId is required");
            if (messageSender == null)
                throw new IllegalArgumentException("(MessageSender)messageSender is required");

            RemoteMediaUser user = new RemoteMediaUser();
            user.awaitingSendTracks = this.awaitingSendTracks;
            user.userId = userId;
            user.isCreator = isCreator;
            user.messageSender = messageSender;
            if (iceServers != null)
                user.iceServers = iceServers;
            user.pingTimeout = pingTimeout;
            user.connectTimeout = connectTimeout;
            user.factory = factory;
            user.observer = observer;
            // Adding userId to the tag keeps log lines apart per remote user, e.g.
            // "RemoteMediaUser----u1".
            user.TAG = RemoteMediaUser.class.getSimpleName() + "----" + userId;

            return user;
        }

    }

}
