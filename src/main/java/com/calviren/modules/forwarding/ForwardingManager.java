/*
 * Keeps one RemoteMediaUser peer connection per remote participant in a call, driven by two event
 * streams from EventManager. Signal events about users added, changed or left rebuild
 * roomParticipants, and then checkRemoteUser creates or closes connections. IM messages carry SDP
 * offers, answers and ICE candidates to the matching RemoteMediaUser. In each pair, the side with
 * the higher terminal value creates the connection as creator; the other side creates its own when
 * the offer arrives. The expected order is Builder.build(), start(), then sendTrack and readyToGo
 * in any order, and shutdown() last.
 */
package com.calviren.modules.forwarding;

import com.alibaba.fastjson.JSON;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.forwarding.metas.MessageSender;
import com.calviren.modules.forwarding.metas.Participant;
import com.calviren.modules.forwarding.metas.RemoteMediaUser;
import com.calviren.modules.forwarding.metas.messages.rtc.ForwardingMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.MediaInsideMessage;
import com.calviren.modules.forwarding.metas.messages.rtc.RTCMessage;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class ForwardingManager {
    private static final String TAG = "ForwardingManager";

    private List<PeerConnection.IceServer> turns = new ArrayList<>();
    private MessageSender<RTCMessage<ForwardingMessage>> sender;

    private Map<String, RemoteMediaUser> remoteUsers = new HashMap<>();
    private String myUserId;
    private Participant myself;
    private PeerConnectionFactory factory;
    private ForwardingManagerObserver observer;
    /**
     * Local tracks keyed by stream id, handed to each RemoteMediaUser as it is built.
     */
    private Map<String, MediaStreamTrack> awaitingSendTracks = new HashMap<>();
    /**
     * Holds the latest known participant per user id, including the local user; entries are
     * removed only on UserLeft.
     */
    private Map<String, Participant> roomParticipants = new HashMap<>();
    private EventManager eventManager = EventManager.getInstance();
    private boolean isAudioOnly = false;
    /**
     * Until readyToGo() runs, creator connections are set up but send no SDP.
     */
    private boolean isReady = false;

    private ForwardingManager() {

    }

    public void start() {
        registerEvents();
    }

    /**
     * Marks every existing remote user ready and makes the creator ones send their SDP now. Users
     * created afterwards send it from checkRemoteUser, because isReady is then true.
     */
    public void readyToGo() {
        isReady = true;
        for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
            RemoteMediaUser remoteUser = entry.getValue();
            remoteUser.setReady(true);
            if (remoteUser.isCreator()) {
                remoteUser.toSendSdp();
            }
        }
    }

    /**
     * Listeners are registered with this as owner, which is how shutdown() removes them all at
     * once. The three signal events share one handler that switches on the event type.
     */
    private void registerEvents() {
        eventManager.registerEventListener(this, "signal.data.UserAdded",
                (String eventType, List<MediaUser> data) -> {
                    onSignalMessage(eventType, data);
                });
        eventManager.registerEventListener(this, "signal.data.UserLeft", (String eventType, List<MediaUser> data) -> {
            onSignalMessage(eventType, data);
        });
        eventManager.registerEventListener(this, "signal.data.UserChanged", (String eventType, List<MediaUser> data) -> {
            onSignalMessage(eventType, data);
        });
        eventManager.registerEventListener(this, "p2p.imdata.msgArrived", (String eventType, MsgArrivedData data) -> {
            onIMMessage(eventType, data);
        });
    }

    /**
     * A null track is ignored. The track is stored before being added to current remote users, so
     * users created later receive it through the awaiting map; reusing a stream id replaces the
     * stored track.
     */
    public void sendTrack(MediaStreamTrack track, String streamId) {
        if (track != null) {
            awaitingSendTracks.put(streamId, track);
            for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
                RemoteMediaUser remoteUser = entry.getValue();
                remoteUser.addTrack(track);
            }
        }
    }

    /**
     * Looks up the track that sendTrack stored under streamId and asks each current remote user to
     * remove it.
     */
    public void stopTrack(String streamId) {
        MediaStreamTrack track = awaitingSendTracks.get(streamId);
        for (Map.Entry<String, RemoteMediaUser> entry : remoteUsers.entrySet()) {
            RemoteMediaUser remoteUser = entry.getValue();
            remoteUser.removeTrack(track);
        }
    }

    /**
     * UserChanged is handled like UserAdded: a fresh Participant replaces the stored entry, with
     * its connect state derived from getConnected(). checkRemoteUser runs even when users is null.
     */
    private void onSignalMessage(String eventType, List<MediaUser> users) {
        if (users != null) {
            for (MediaUser user : users) {
                switch (eventType) {
                    case "signal.data.UserAdded":
                    case "signal.data.UserChanged":
                        Participant participant = new Participant();
                        participant.setUserId(user.getId());
                        participant.setConnectState(user.getConnected() ? Participant.CONNECT_STATE_CONNECTED : Participant.CONNECT_STATE_DISCONNECT);
                        participant.setTerminal(user.getTerminal());
                        roomParticipants.put(participant.getUserId(), participant);
                        // myUserId is non-null because Builder.build() requires it. The local
                        // user's own entry becomes myself, whose terminal later decides who
                        // creates connections.
                        if (myUserId.equals(participant.getUserId())) {
                            myself = participant;
                        }
                        break;
                    case "signal.data.UserLeft":
                        roomParticipants.remove(user.getId());
                        break;
                }
            }
        }
        checkRemoteUser();
    }

    /**
     * The message is parsed once to read its action, then again with the content type that action
     * needs: String for SDP, Map for a candidate. Unknown actions are ignored.
     */
    private void onIMMessage(String eventType, MsgArrivedData data) {
        LoggerEx.info(TAG, "onIMMessage, event: " + eventType + ", data: " + JSON.toJSONString(data));
        String msg = data.getMsg();
        String from = data.getFrom();
        RemoteMediaUser remoteUser = remoteUsers.get(from);
        MediaInsideMessage insideMessage = MediaInsideMessage.from(msg);
        switch (insideMessage.getAction()) {
            case "sdpAnswer":
                if (remoteUser != null) {
                    insideMessage = MediaInsideMessage.from(msg, String.class);
                    remoteUser.receiveSdpAnswer((String) insideMessage.getContent());
                } else {
                    LoggerEx.error(TAG, "FATAL! Can not come here");
                }
                break;
            case "sdpOffer":
                // An offer from an unknown user creates the connection here as non-creator; this
                // is how the lower-terminal side of a pair gets its RemoteMediaUser.
                if (remoteUser == null) {
                    remoteUser = toCreateRemoteUser(from, false);
                }
                insideMessage = MediaInsideMessage.from(msg, String.class);
                remoteUser.handleSdpOffer((String) insideMessage.getContent());
                break;
            case "candidate":
                if (remoteUser != null) {
                    insideMessage = MediaInsideMessage.from(msg, Map.class);
                    remoteUser.addIceCandidate((Map) insideMessage.getContent());
                } else {
                    // Candidates that arrive before a connection exists are dropped, not queued.
                    LoggerEx.warn(TAG, "WARNING! No remote user found, will throw out ice:" + insideMessage.getContent());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is created until myself and both terminals are known. Example: with my terminal 3
     * and a connected remote at terminal 1 that has no connection yet, a creator connection is
     * built and sends SDP at once if isReady is true. A remote at terminal 5 is left to send the
     * offer.
     */
    private void checkRemoteUser() {
        LoggerEx.info(TAG, "Checking remote user, current:" + JSON.toJSONString(roomParticipants));
        for (Map.Entry<String, Participant> entry : roomParticipants.entrySet()) {
            Participant remoteUser = entry.getValue();
            if (myself == null || myself.getTerminal() == null || remoteUser.getTerminal() == null)
                continue;
            String remoteUserUserId = entry.getKey();
            boolean isMe = remoteUserUserId.equals(myUserId);
            boolean hasAlready = remoteUsers.containsKey(remoteUserUserId);
            boolean isConnected = Objects.equals(remoteUser.getConnectState(), Participant.CONNECT_STATE_CONNECTED);
            boolean isLower = remoteUser.getTerminal() < myself.getTerminal();
            if (!isMe && !hasAlready && isConnected && isLower) {
                RemoteMediaUser currentUser = toCreateRemoteUser(remoteUserUserId, true);
                if (isReady) {
                    currentUser.toSendSdp();
                }
            }
            RemoteMediaUser mediaUser = remoteUsers.get(remoteUserUserId);
            // This is reached only when the terminal checks above passed. A participant still
            // listed but marked disconnected has its connection closed and dropped.
            if (mediaUser != null && !isConnected) {
                LoggerEx.info(TAG, "User quit, delete him: " + JSON.toJSONString(remoteUser));
                mediaUser.close();
                remoteUsers.remove(remoteUserUserId);
            }
        }
        // This second pass closes connections whose user is no longer in roomParticipants at all,
        // after UserLeft removed them. Copies are used so that removing from remoteUsers does not
        // disturb the iterated set.
        Set<String> mineRemoteUserIds = new HashSet<>(roomParticipants.keySet());
        Set<String> onlyDisconnectIds = new HashSet<>(remoteUsers.keySet());
        onlyDisconnectIds.removeAll(mineRemoteUserIds);
        if (!onlyDisconnectIds.isEmpty()) {
            LoggerEx.info(TAG, "Founded missing remote user, will delete : " + JSON.toJSONString(onlyDisconnectIds));
            for (String userId : onlyDisconnectIds) {
                RemoteMediaUser remoteUser = remoteUsers.remove(userId);
                if (remoteUser != null) {
                    LoggerEx.info(TAG, "User quit, delete him: " + JSON.toJSONString(roomParticipants.get(userId)));
                    remoteUser.close();
                }
            }
        }
    }

    /**
     * Stores the new user under its id, then calls connect(); the caller decides whether to send
     * SDP.
     */
    private RemoteMediaUser toCreateRemoteUser(String remoteUserUserId, boolean isCreator) {
        LoggerEx.info(TAG, "To create connection for " + remoteUserUserId);
        RemoteMediaUser remoteUser = new RemoteMediaUser.Builder()
                .configUserId(remoteUserUserId)
                .configPeerConnectionFactory(factory)
                .configAwaitingSendTracks(awaitingSendTracks)
                .configIsCreator(isCreator)
                .configMessageSender(sender)
                .configIceServers(turns)
                .configObserver(observer)
                .build();
        remoteUsers.put(remoteUserUserId, remoteUser);
        remoteUser.connect();
        return remoteUser;
    }

    /**
     * Each close failure is logged and skipped so the remaining users still close. The maps are
     * then set to null, so shutdown must be the last call on this manager; any other exception is
     * swallowed.
     */
    public void shutdown() {
        try {
            for (String userId : remoteUsers.keySet()) {
                try {
                    remoteUsers.get(userId).close();
                } catch (Throwable appError) {
                    LoggerEx.warn(TAG, "Release remote user throw exception, message " + appError.getMessage());
                }
            }
            eventManager.unregisterEventListener(this);
            awaitingSendTracks = null;
            roomParticipants = null;
            remoteUsers = null;
        } catch (Exception e) {
        }
    }

    /**
     * Collects the settings for a ForwardingManager. turns defaults to an empty list, and observer
     * may stay null.
     */
    public static class Builder {
        private List<PeerConnection.IceServer> turns = new ArrayList<>();
        private MessageSender<RTCMessage<ForwardingMessage>> sender;

        private ForwardingManagerObserver observer;
        private String myUserId;
        private PeerConnectionFactory factory;
        private boolean isAudioOnly;

        public Builder() {
        }

        public Builder configTurns(List<PeerConnection.IceServer> turns) {
            this.turns = turns;
            return this;
        }

        public Builder configMessageSender(MessageSender<RTCMessage<ForwardingMessage>> sender) {
            this.sender = sender;
            return this;
        }

        public Builder configObserver(ForwardingManagerObserver observer) {
            this.observer = observer;
            return this;
        }

        public Builder configMyUserId(String myUserId) {
            this.myUserId = myUserId;
            return this;
        }

        public Builder configPeerConnectionFactory(PeerConnectionFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder configIsAudioOnly(boolean isAudioOnly) {
            this.isAudioOnly = isAudioOnly;
            return this;
        }

        /**
         * myUserId, sender and factory are required; a missing one throws IllegalArgumentException
         * and no manager is built. The built manager does nothing until start() registers its
         * listeners.
         */
        public ForwardingManager build() throws IllegalArgumentException {
            if (myUserId == null)
                throw new IllegalArgumentException("(String)myUserId is required");
            if (sender == null)
                throw new IllegalArgumentException("(MessageSender)sender is required");
            if (factory == null)
                throw new IllegalArgumentException("(PeerConnectionFactory)factory is required");
            ForwardingManager forwardingManager = new ForwardingManager();
            forwardingManager.turns = this.turns;
            forwardingManager.sender = this.sender;
            forwardingManager.observer = this.observer;
            forwardingManager.myUserId = this.myUserId;
            forwardingManager.factory = this.factory;
            forwardingManager.isAudioOnly = this.isAudioOnly;
            return forwardingManager;
        }

    }
}
