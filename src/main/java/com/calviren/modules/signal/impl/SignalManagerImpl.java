/*
 * Runs a signaling session. start marks the manager started, verifies the class token over HTTP,
 * builds or reuses an IMClient and starts it, and subscribes to IM events: channel-status events
 * trigger the join request or map to signal.error codes, and peers events keep a user map and peer
 * list, emitting added, changed and left events. status moves from CREATED to STARTED to ENDED and
 * never back. stop stops the client, announces signal.closed and drops the listeners. switchVideo
 * and switchAudio send updateExtra data only while the manager is started.
 */
package com.calviren.modules.signal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.SignalManager;
import com.calviren.modules.signal.data.JoinData;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.data.UpdateExtraData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.IMClientBuilder;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.modules.imclient.impls.data.OutgoingData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalManagerImpl implements SignalManager {
    /**
     * Used both as the IM client prefix and to build the event names "p2p.status" and
     * "p2p.data.peers" that start listens to.
     */
    private static final String IM_PREFIX = "p2p";
    public static final int STATUS_CREATED = 10;
    public static final int STATUS_STARTED = 20;
    public static final int STATUS_ENDED = 30;
    private static final String TAG = SignalManager.class.getSimpleName();
    /**
     * start proceeds only from CREATED, and stop ends from CREATED or STARTED, so each instance
     * runs once.
     */
    private int status = STATUS_CREATED;
    /**
     * User details keyed by user id. Entries for users not in peerIds can be stored, but only
     * those in the peers list are announced.
     */
    private ConcurrentHashMap<String, MediaUser> mediaUserMap = new ConcurrentHashMap<>();
    private IMClient imClient;
    private String host;
    private String classToken;
    private String userId;
    private EventManager eventManager;
    /**
     * Peer ids from the last peers message that carried a peers array; getMediaUsers returns users
     * in this order.
     */
    private List<String> peerIds = new ArrayList<>();

    /**
     * imClient may be null here; start then builds one from the verify response.
     */
    public SignalManagerImpl(String host, String classToken, IMClient imClient) {
        this.host = host;
        this.classToken = classToken;
        this.imClient = imClient;
        eventManager = EventManager.getInstance();
    }

    @Override
    public Promise start() {
        if (this.status == STATUS_CREATED) {
            this.status = STATUS_STARTED;
            LoggerEx.info(TAG, "SignalManager started");
            // Listeners are registered with this as owner, so stop can remove all of them with one
            // unregisterEventListener call.
            eventManager.registerEventListener(this, IM_PREFIX + ".status", (String eventName, ChannelStatus channelStatus) -> {
                switch (channelStatus.getType()) {
                    case "connected":
                        // Every time a connected status arrives, a join request carrying
                        // classToken is sent. Success emits signal.joined with the send result,
                        // and a failure emits signal.error with code 1000.
                        JoinData joinData = IMData.buildSendingData("join", JoinData.class);
                        joinData.setEnterCode(classToken);
                        imClient.sendData(joinData).then((Object value) -> {
                            eventManager.sendEvent("signal.joined", value);
                            return null;
                        }).error(throwable -> eventManager.sendEvent("signal.error", new CoreException(1000, throwable.getMessage())));

                        break;
                    case "bye":
                        // Channel statuses map to error codes: bye gives 1002, disconnected 1003,
                        // kicked 1001. Other types are ignored.
                        eventManager.sendEvent("signal.error", new CoreException(1002));
                        break;
                    case "disconnected":
                        eventManager.sendEvent("signal.error", new CoreException(1003));
                        break;
                    case "kicked":
                        eventManager.sendEvent("signal.error", new CoreException(1001));
                        break;
                    default:
                        break;
                }

            });
            eventManager.registerEventListener(this, IM_PREFIX + ".data.peers", (String eventName, OutgoingData data) -> {
                byte[] content = data.getContent();
                List<MediaUser> addedUsers = new ArrayList<>();
                List<MediaUser> removedUsers = new ArrayList<>();
                List<MediaUser> updatedUsers = new ArrayList<>();
                try {
                    String json = new String(content, "utf8");
                    LoggerEx.info(SignalManager.class.getSimpleName(), "peers " + json);

                    JSONObject peersObject = (JSONObject) JSON.parse(json);
                    JSONArray jsonArray = peersObject.getJSONArray("peers");
                    // When the message lacks a peers array, newPeerIds stays null: no user is
                    // announced as added or changed, none is removed, and peerIds is kept.
                    List<String> newPeerIds = null;
                    if (jsonArray != null) {
                        newPeerIds = jsonArray.toJavaList(String.class);
                    }

                    JSONObject infos = peersObject.getJSONObject("infos");
                    if (infos != null) {
                        if (mediaUserMap == null) {
                            mediaUserMap = new ConcurrentHashMap<>();
                        }
                        // The entry keys are not used; each user's id comes from the userId field
                        // of the value.
                        for (Map.Entry<String, Object> entry : infos.entrySet()) {

                            JSONObject extraObject = null;
                            String extraIcon = null;
                            String extraName = null;
                            Integer extraAudio = null;
                            Integer extraVideo = null;
                            JSONObject singleInfo = (JSONObject) entry.getValue();
                            String userId = singleInfo.getString("userId");
                            Integer terminal = singleInfo.getInteger("terminal");
                            Integer connectState = singleInfo.getInteger("connectState");
                            extraObject = singleInfo.getJSONObject("extra");
                            if (extraObject != null) {
                                extraIcon = extraObject.getString("icon");
                                extraName = extraObject.getString("name");
                                extraAudio = extraObject.getInteger("audio");
                                extraVideo = extraObject.getInteger("video");
                            }
                            // Entries without userId or connectState are skipped. A missing extra
                            // object only leaves icon, name, audio and video null.
                            if (userId == null || connectState == null) {
                                LoggerEx.error(SignalManager.class.getSimpleName(), "MediaUser from peers is illegal, " + JSON.toJSONString(singleInfo));
                                continue;
                            }

                            MediaUser mediaUser = new MediaUser();
                            mediaUser.setVideo(extraVideo);
                            mediaUser.setAudio(extraAudio);
                            // Only connectState 1 counts as connected; any other number gives
                            // false.
                            mediaUser.setConnected(connectState == 1);
                            mediaUser.setIcon(extraIcon);
                            mediaUser.setId(userId);
                            mediaUser.setName(extraName);
                            mediaUser.setTerminal(terminal);
                            // Compares against the userId field stored by start, so
                            // SignalManagerImpl.this is needed because the local userId shadows
                            // it.
                            mediaUser.setCurrentUser(userId != null && SignalManagerImpl.this.userId.equals(userId));

                            MediaUser currentUser = mediaUserMap.get(mediaUser.getId());
                            if (currentUser != null) {
                                // A known user is updated through copy on the stored instance, so
                                // the map keeps that object while the change event lists the newly
                                // built one.
                                currentUser.copy(mediaUser);
                                if (newPeerIds != null && newPeerIds.contains(mediaUser.getId())) { //peer changed notify
                                    updatedUsers.add(mediaUser);
                                }
                            } else { // user added
                                mediaUserMap.put(mediaUser.getId(), mediaUser);
                                if (newPeerIds != null && newPeerIds.contains(mediaUser.getId())) {//peer add notify
                                    addedUsers.add(mediaUser);
                                }
                            }
                        }
                    }

                    // Example: peerIds [a, b] and newPeerIds [b, c] remove a from the map and
                    // report it in UserLeft, and c is reported as added if infos describes it.
                    for (String oldPeerId : peerIds) {
                        if (newPeerIds != null && !newPeerIds.contains(oldPeerId)) {//left user
                            MediaUser leftUser = mediaUserMap.remove(oldPeerId);
                            if (leftUser != null) {
                                removedUsers.add(leftUser);
                            }
                        }
                    }
                    // The old list is kept when the message carried no peers array.
                    if (newPeerIds != null) {
                        peerIds = newPeerIds;
                    }

                    // Events go out only after the map and peer list are updated, in the order
                    // added, changed, left, and only for non-empty lists.
                    if (!addedUsers.isEmpty()) {
                        eventManager.sendEvent("signal.data.UserAdded", addedUsers);
                    }
                    if (!updatedUsers.isEmpty()) {
                        eventManager.sendEvent("signal.data.UserChanged", updatedUsers);
                    }
                    if (!removedUsers.isEmpty()) {
                        eventManager.sendEvent("signal.data.UserLeft", removedUsers);
                    }
                    LoggerEx.info("userEvents, addedUsers " + Arrays.toString(addedUsers.toArray()) + " updatedUsers " + Arrays.toString(updatedUsers.toArray()) + " removedUsers " + Arrays.toString(removedUsers.toArray()));
                } catch (Throwable t) {
                    t.printStackTrace();
                    LoggerEx.error("Handle peers data failed, " + t.getMessage(), t);
                }

            });
            // The outer promise is returned to the caller. The inner one performs the blocking
            // HTTP post, and its outcome is forwarded to startResultHandler.
            return Promise.asyncHandle((ResultHandler<JSONObject> startResultHandler) -> Promise.asyncHandle((ResultHandler<JSONObject> resultHandler) -> {
                        JSONObject param = new JSONObject();
                        param.put("enterCode", classToken);
                        // The TURN-server flag is sent as the string "true", not a boolean.
                        param.put("needTurnserver", "true");
                        try {
                            JSONObject ret = HttpUtils.post(host + "/rest/tcclass/verify", param, null);
                            resultHandler.resolve(ret);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            resultHandler.reject(t);
                        }
                    }).then(obj -> {
                        // The caller's promise is resolved before userId is stored and the IM
                        // client is built and started.
                        startResultHandler.resolve(obj);
                        userId = obj.getString("userId");
                        if (imClient == null) {
                            // Built from the verify response only when no client was supplied;
                            // roomId becomes the IM user id and classToken the token.
                            imClient =
                                    new IMClientBuilder().withUserId(obj.getString("roomId"))
                                    .withToken(classToken)
                                    .withTerminal(obj.getInteger("terminal"))
                                    .withService(obj.getString("service"))
                                    .withPrefix(IM_PREFIX)
                                    .withLoginUrl(host + "/rest/tcclass/imlogin/proxy")
                                    .build();
                        }
                        // msgArrived payloads are registered to decode as MsgArrivedData, and this
                        // happens before the client starts.
                        imClient.registerDataContentType("msgArrived", MsgArrivedData.class);
                        imClient.start();
                        return null;
                    })
                    .error(throwable -> {

                        // A verify or setup failure rejects the caller's promise and ends the
                        // manager, so signal.closed carries the error.
                        startResultHandler.reject(throwable);
                        stop(throwable);
                    })


            );
        } else {
            LoggerEx.warn("SignalManager is already started");
            // A second start leaves the state untouched and returns a rejected promise.
            return Promise.reject();
        }
    }

    public void stop(Throwable throwable) {
        // Stopping from CREATED also ends the manager, so a later start is refused. signal.closed
        // carries the given throwable, null for the plain stop.
        if (this.status == STATUS_STARTED || this.status == STATUS_CREATED) {
            this.status = STATUS_ENDED;
            if (imClient != null) {
                imClient.stop();
            }
            eventManager.sendEvent("signal.closed", throwable);
            eventManager.unregisterEventListener(this);
        } else {
            LoggerEx.warn("SignalManager is already ended");
        }
    }

    @Override
    public Promise<IMResult> sendData(IMData data) {
        // Without a client (before start with none supplied, or after a failed verify) the send is
        // a rejected promise.
        if (imClient != null) {
            return imClient.sendData(data);
        } else {
            return (Promise<IMResult>) Promise.reject();
        }
    }

    @Override
    public void stop() {
        stop(null);
    }

    @Override
    public void switchVideo(int switchValue) {
        // Only values 1 and 2 are sent. The updateExtra carries toReplace false and a MediaUser
        // with only video set, and its result is only logged.
        if (status == STATUS_STARTED) {
            // only the two switch states 1 and 2 are accepted
            if (switchValue == 1 || switchValue == 2) {
                UpdateExtraData updateExtraData = IMData.buildSendingData("updateExtra", UpdateExtraData.class);
                updateExtraData.setToReplace(false);
                MediaUser mediaJoinUser = new MediaUser();
                mediaJoinUser.setVideo(switchValue);
                updateExtraData.setExtra(mediaJoinUser);
                imClient.sendData(updateExtraData).then(value -> {
                    LoggerEx.info("switchVideo successfully");
                    return null;
                }).error(throwable -> LoggerEx.error("switchVideo failed, " + throwable.getMessage()));
            } else {
                LoggerEx.error("switchVideo parameter illegal, " + switchValue);
            }
        } else {
            LoggerEx.error("witchVideo failed that status should be started, but status is " + status);
        }
    }

    @Override
    public void switchAudio(int switchValue) {
        // Same rules as switchVideo, with only the audio field set.
        if (status == STATUS_STARTED) {
            // only the two switch states 1 and 2 are accepted
            if (switchValue == 1 || switchValue == 2) {
                UpdateExtraData updateExtraData = IMData.buildSendingData("updateExtra", UpdateExtraData.class);
                updateExtraData.setToReplace(false);
                MediaUser mediaJoinUser = new MediaUser();
                mediaJoinUser.setAudio(switchValue);
                updateExtraData.setExtra(mediaJoinUser);
                imClient.sendData(updateExtraData).then(value -> {
                    LoggerEx.info("SwitchAudio successfully");
                    return null;
                }).error(throwable -> LoggerEx.error("SwitchAudio failed, " + throwable.getMessage()));
            } else {
                LoggerEx.error("switchAudio parameter illegal, " + switchValue);
            }
        } else {
            LoggerEx.error("witchAudio failed that status should be started, but status is " + status);
        }
    }

    @Override
    public List<MediaUser> getMediaUsers() {
        List<MediaUser> mediaUsers = new ArrayList<>();
        // Order follows peerIds; an id without a map entry adds a null element.
        for (String peerId : peerIds) {
            mediaUsers.add(mediaUserMap.get(peerId));
        }
        return mediaUsers;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Neither this setter nor the ones below are checked against status; start later overwrites
     * userId with the verify response.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassToken() {
        return classToken;
    }

    public void setClassToken(String classToken) {
        this.classToken = classToken;
    }

    public IMClient getImClient() {
        return imClient;
    }

    public void setImClient(IMClient imClient) {
        this.imClient = imClient;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
