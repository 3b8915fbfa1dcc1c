/*
 * Builds the JSON signalling messages for a call session, each an object with an eventName and a
 * nested data object, and sends call events to several screens as local broadcasts keyed by action
 * strings. It also sends reject, cancel and state-update requests as CommandCenter commands, and
 * it starts, joins or answers calls through NetClient's WebRTCService, with results going to a
 * WebRTCCallBack. A few audio helpers cover Bluetooth SCO and echo cancellation. Shared call state
 * is read from and written to the Runtime singleton, which must already hold a context, and for
 * some paths a current user and a service context.
 */
package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc.WebRTCService;
import com.lornevo.messagecenter.event.AnswerWebRTCEvent;
import com.lornevo.messagecenter.event.CancelWebRTCEvent;
import com.lornevo.messagecenter.event.RejectWebRTCEvent;
import com.lornevo.runtime.Runtime;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class WebRtcUtil {
    private static final String TAG = WebRtcUtil.class.getSimpleName();

    /**
     * Sample rate in Hz used only by getAudioRecord, both for the minimum-buffer query and for the
     * recorder itself, so the two always agree.
     */
    private static final int SAMPLING_RATE = 8000;
    /**
     * Only the offer, answer and notice builders use this key; the join, rejoin and ready builders
     * write "data" literally, so changing this value alone would not change their output.
     */
    private static final String FIELD_DATA = "data";
    private static final String FIELD_EVENTNAME = "eventName";
    /**
     * 被叫明确表示接听
     */
    public static final int VOIP_ANSWERTYPE_YES = 1;
    /**
     * 被叫明确表示拒绝接听
     */
    public static final int VOIP_ANSWERTYPE_NO = 0;
    /**
     * 主叫已经准备取消p2p通话,对端:p2p通话尚未连接
     */
    public static final int VOIP_CANCELTYPE_P2P_NOTCONNECTTED = 0;
    /**
     * 主叫已经准备取消p2p通话,对端:p2p通话已经连接
     */
    public static final int VOIP_CANCELTYPE_P2P_HADCONNECTTED = 1;

    /**
     * 本地音频 设备动作 开启
     */
    public static final String DEVICE_AUDIO_ON = "audioOn";
    /**
     * 本地音频 设备动作 关闭
     */
    public static final String DEVICE_AUDIO_OFF = "audioOff";
    /**
     * 本地视频 设备动作 关闭
     */
    static final String DEVICE_VIDEO_OFF = "videoOff";
    /**
     * 本地视频 设备动作开启
     */
    public static final String DEVICE_VIDEO_ON = "videoOn";


    /**
     * Builds the room-join message; for example, sessionId "r1" gives
     * {"eventName":"__join","data":{"room":"r1"}}.
     */
    static JsonObject getSendJoinEventJson(String sessionId) {
        LogEx.d(TAG, "getSendJoinEventJson() called with: sessionId = [" + sessionId + "]");

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__join");

        JsonObject subJsonObj = new JsonObject();
        subJsonObj.addProperty("room", sessionId);

        sendJsonObj.add("data", subJsonObj);

        return sendJsonObj;
    }


    /**
     * Uses the same "__join" event as getSendJoinEventJson and differs only by the extra socketId
     * in data, e.g. ("r1","s9") gives {"eventName":"__join","data":{"room":"r1","socketId":"s9"}}.
     */
    public static JsonObject getSendReJoinEventJson(String sessionId, String selfSocketId) {
        LogEx.d(TAG, "getSendReJoinEventJson() called with: sessionId = [" + sessionId + "], selfSocketId = [" + selfSocketId + "]");

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__join");

        JsonObject subJsonObj = new JsonObject();
        subJsonObj.addProperty("room", sessionId);
        subJsonObj.addProperty("socketId", selfSocketId);

        sendJsonObj.add("data", subJsonObj);

        return sendJsonObj;
    }


    /**
     * Builds {"eventName":"__ready","data":{"socketId":...}}, carrying only the given socket id.
     */
    public static JsonObject getSendReadyEventJson(String socketId) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + socketId + "]");

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__ready");

        JsonObject dataSubJsonObject = new JsonObject();
        dataSubJsonObject.addProperty("socketId", socketId);

        sendJsonObj.add("data", dataSubJsonObject);
        return sendJsonObj;
    }

    /**
     * The userId argument is written under the key "socketId", and the inner sdp type is fixed to
     * "offer"; the SDP text is passed through unchanged.
     */
    public static JsonObject getSendOfferEventJson(String userId, String sdpContent) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + userId + "]");

        //    '{"eventName":"__offer","data":{"sdp":{"type":"offer","sdp":"v=0..."},"socketId":"targetSocketId"}}'

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__offer");

        JsonObject dataSubJsonObject = new JsonObject();

        JsonObject sdpSubJsonObject = new JsonObject();
        sdpSubJsonObject.addProperty("sdp", sdpContent);
        sdpSubJsonObject.addProperty("type", "offer");

        dataSubJsonObject.addProperty("socketId", userId);
        dataSubJsonObject.add("sdp", sdpSubJsonObject);

        sendJsonObj.add(FIELD_DATA, dataSubJsonObject);
        return sendJsonObj;
    }

    /**
     * Mirrors getSendOfferEventJson field for field; only the event name "__answer" and the inner
     * type "answer" differ.
     */
    public static JsonObject getSendAnswerEventJson(String userId, String sdpContent) {
        LogEx.d(TAG, "getSendReadyEventJson() called with: socketId = [" + userId + "]");

        //    '{"eventName":"__answer","data":{"sdp":{"type":"answer","sdp":"v=0..."},"socketId":"targetSocketId"}}'

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__answer");

        JsonObject dataSubJsonObject = new JsonObject();

        JsonObject sdpSubJsonObject = new JsonObject();
        sdpSubJsonObject.addProperty("sdp", sdpContent);
        sdpSubJsonObject.addProperty("type", "answer");

        dataSubJsonObject.addProperty("socketId", userId);
        dataSubJsonObject.add("sdp", sdpSubJsonObject);

        sendJsonObj.add(FIELD_DATA, dataSubJsonObject);
        return sendJsonObj;
    }

    /**
     * {"eventName":"__notice","data":{"socketId":"curSocketId","device":"audioOn"}}
     */
    public static JsonObject getSendLocalDeviceChangedEventEventJson(String socketId, String localDeviceAction) {
        // localDeviceAction is meant to be one of the DEVICE_ constants, but it is not checked, so
        // any string is sent as the device value.
        LogEx.d(TAG, "getSendLocalDeviceChangedEventEventJson() called with: socketId = [" + socketId + "], localDeviceAction = [" + localDeviceAction + "]");

        JsonObject sendJsonObj = new JsonObject();
        sendJsonObj.addProperty(FIELD_EVENTNAME, "__notice");

        JsonObject subJsonObject = new JsonObject();

        subJsonObject.addProperty("socketId", socketId);
        subJsonObject.addProperty("device", localDeviceAction);

        sendJsonObj.add(FIELD_DATA, subJsonObject);

        return sendJsonObj;
    }

    /**
     * Stores config as Runtime's current WebRTC config, then asks the alert view to appear only
     * when a service context exists; the cast requires that context to be a HailStormService, or
     * it throws ClassCastException.
     */
    public static void dealWithNewVoipWhenCurNotWork(WebRTCConfig config) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork() called with: config = [" + config + "]");

        Runtime.getInstance().setWebRTCConfig(config);

        HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
        if (service != null) {
            service.showWebRTCAlertView(config);
        }
    }

    /**
     * Sends the same four extras (type 80, teId, csId and a localized reason) to four receiver
     * actions, so each registered screen gets the rejection; the reason fills the template with
     * the rejecting user's name, so getRejectUser() must not be null.
     */
    public static void sendBroadCast4CalledRejcetVideoCall(RejectWebRTCEvent rejectVoipInviteEvent) {
        LogEx.d(TAG, "sendBroadCast4CalledRejcetVideoCall");

        Context context = Runtime.getInstance().getContext();

        String teId = rejectVoipInviteEvent.getTeId();
        String rejectReason = I18nUtils.formatString(context, R.string.otheruser_reject_voipcall_notice, new String[]{rejectVoipInviteEvent.getRejectUser().getName()});

        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", 80);
        intent.putExtra("teId", teId);
        intent.putExtra("csId", rejectVoipInviteEvent.getCsid());
        intent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Intent forwardIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        forwardIntent.putExtra("type", 80);
        forwardIntent.putExtra("teId", teId);
        forwardIntent.putExtra("csId", rejectVoipInviteEvent.getCsid());
        forwardIntent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(forwardIntent);

        Intent searchResultIntent = new Intent(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
        searchResultIntent.putExtra("type", 80);
        searchResultIntent.putExtra("teId", teId);
        searchResultIntent.putExtra("csId", rejectVoipInviteEvent.getCsid());
        searchResultIntent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(searchResultIntent);

        Intent webRTCIntent = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
        webRTCIntent.putExtra("type", 80);
        webRTCIntent.putExtra("teId", teId);
        webRTCIntent.putExtra("csId", rejectVoipInviteEvent.getCsid());
        webRTCIntent.putExtra("rejectReason", rejectReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(webRTCIntent);
    }

    /**
     * 主叫:取消时,通知当前通话Activity关闭
     */
    public static void sendBroadCast2CloseWebRTCAlertActivity4CallingCancel() {
        LogEx.d(TAG, "sendBroadCast2CloseWebRTCAlertActivity4CallingCancel ");

        Context context = Runtime.getInstance().getContext();

        // A single broadcast to the alert action, with type 162 as the only extra.
        Intent intent = new Intent(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        intent.putExtra("type", 162);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 主叫取消视频通话后,若来电提醒界面仍在且用户尚未操作,则通知其关闭
     */
    public static void dealWithCallingCancelWebRTCLogical(CancelWebRTCEvent cancelWebRTCEvent) {
        LogEx.d(TAG, "dealWithCancelVoipByCaller isVideoCallActivityAlive == " + WebRTCAlertActivity.isVideoCallActivityAlive()
                + " isVoipFloatShowning == " + Runtime.getInstance().isVoipFloatShowning());

        // Closes the incoming-call screen only while it is alive and the user has not yet acted;
        // once the user has answered or declined, the screen is left to handle itself.
        if (WebRTCAlertActivity.isVideoCallActivityAlive() && !WebRTCAlertActivity.isUserDoAction()) {
            sendBroadCast2CloseWebRTCAlertActivity4CallingCancel();
        }

    }

    /**
     * 处理被叫接听事件:自己接听时通知提醒界面,否则通知各界面已被他人接听
     */
    public static void dealWithCalledAnsweredLogical(AnswerWebRTCEvent answerWebRTCEvent) {
        LogEx.d(TAG, "dealWithCalledAnsweredLogical: ");

        int answerType = answerWebRTCEvent.getaType();
        String eventUid = answerWebRTCEvent.getEventUid();
        // With no current user, curUserId is null, and the equals check below is then false, so
        // the event is treated as answered by someone else.
        String curUserId = Runtime.getInstance().getCurrentUser() != null ? Runtime.getInstance().getCurrentUser().getId() : null;

        // A null eventUid also takes the else branch.
        if (eventUid != null && eventUid.equals(curUserId)) {
            // 自己处理
            Context context = Runtime.getInstance().getContext();
            // Type 163 goes only to the alert action and carries answerType, which uses
            // VOIP_ANSWERTYPE_YES or VOIP_ANSWERTYPE_NO.
            Intent intent = new Intent(AppBuffer.WEBRTC_SHOWALERT_ACTION);
            intent.putExtra("type", 163);
            intent.putExtra("answerType", answerType);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // 其它人处理
            Context context = Runtime.getInstance().getContext();

            // Sends type 81 with teId and csId, but no reason text, to the same four receiver
            // actions used for rejection.
            Intent sessionIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            sessionIntent.putExtra("type", 81);
            sessionIntent.putExtra("teId", answerWebRTCEvent.getTeId());
            sessionIntent.putExtra("csId", answerWebRTCEvent.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(sessionIntent);

            Intent forwardIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            forwardIntent.putExtra("type", 81);
            forwardIntent.putExtra("teId", answerWebRTCEvent.getTeId());
            forwardIntent.putExtra("csId", answerWebRTCEvent.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(forwardIntent);

            Intent searchResultIntent = new Intent(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
            searchResultIntent.putExtra("type", 81);
            searchResultIntent.putExtra("teId", answerWebRTCEvent.getTeId());
            searchResultIntent.putExtra("csId", answerWebRTCEvent.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(searchResultIntent);

            Intent webRTCIntent = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
            webRTCIntent.putExtra("type", 81);
            webRTCIntent.putExtra("teId", answerWebRTCEvent.getTeId());
            webRTCIntent.putExtra("csId", answerWebRTCEvent.getCsid());
            LocalBroadcastManager.getInstance(context).sendBroadcast(webRTCIntent);
        }
    }

    /**
     * 向服务器发送服务 拒绝音视频邀请
     *
     * @param rejectType 拒绝原因
     */
    public static void rejectWebRTCInvite2Server(WebRTCConfig webRTCConfig, int rejectType) {
        LogEx.d(TAG, "rejectVoipInvite()");

        // A null config is silently ignored and no command is sent.
        if (webRTCConfig == null) {
            return;
        }

        // Arguments go in the order teId, sessionId, senderId, rejectType; the listener takes no
        // action on either outcome, so the result is never reported back.
        Command cmd = Command.create("/acucom/IMessageModule/rejectWebRTC2Server", webRTCConfig.getTeId(), webRTCConfig.getSessionId(), webRTCConfig.getSenderId(), rejectType);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType type = result.getResultType();
            switch (type) {
                case Success:
                    break;
                case Failed:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            // A failure to send is only printed and is not rethrown, so callers cannot tell that
            // the request did not go out.
            e.printStackTrace();
        }
    }

    /**
     * 开启会话
     */
    public static Disposable startOrJoinWebRTC(String topicNetId, int orginCallType, boolean isStartAction,
                                               WebRTCCallBack webRTCCallBack) {
        // A start passes orginCallType to the server; a join sends only the topic id, so the call
        // type is ignored on that path.
        if (isStartAction) {
            return startWebRTC2Server(topicNetId, orginCallType, webRTCCallBack);
        } else {
            return joinWebRTC2Server(topicNetId, webRTCCallBack);
        }
    }

    /**
     * 开始WebRTC
     *
     * @param topicNetId 话题ID
     * @param callType   音视频通话类型
     */
    private static Disposable startWebRTC2Server(String topicNetId, int callType,
                                                 WebRTCCallBack webRTCCallBack) {
        // showLoading runs on subscription and hideLoading in doFinally, which fires on success,
        // error or disposal; a successful payload is parsed into a fresh WebRTCConfig for
        // showSuccess, and errors pass their message, which may be null, to showError. The caller
        // owns the returned Disposable and must dispose it to stop these callbacks.
        return NetClient.create(WebRTCService.class)
                .startWebRTC2Server(topicNetId, callType, 1)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> webRTCCallBack.showLoading())
                .doFinally(webRTCCallBack::hideLoading)
                .compose(RxHelper.handleResult())
                .subscribe(jsonObject -> {
                    Logger.t("WebRTC").d("success:" + jsonObject);
                    WebRTCConfig webRTCConfig = new WebRTCConfig();
                    webRTCConfig.fromJsonObject(jsonObject);
                    webRTCCallBack.showSuccess(webRTCConfig);
                }, throwable -> {
                    webRTCCallBack.showError(throwable.getMessage());
                    Logger.t("WebRTC").e(throwable, "webrtc start error");
                });
    }

    /**
     * 加入WebRTC
     *
     * @param topicNetId 话题ID
     */
    private static Disposable joinWebRTC2Server(String topicNetId, WebRTCCallBack webRTCCallBack) {
        // Same pipeline and callback contract as startWebRTC2Server, but with only the topic id in
        // the request.
        return NetClient.create(WebRTCService.class)
                .joinWebRTC2Server(topicNetId)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> webRTCCallBack.showLoading())
                .doFinally(webRTCCallBack::hideLoading)
                .compose(RxHelper.handleResult())
                .subscribe(jsonObject -> {
                    WebRTCConfig webRTCConfig = new WebRTCConfig();
                    webRTCConfig.fromJsonObject(jsonObject);
                    Logger.t("WebRTC").d("success:" + jsonObject);
                    webRTCCallBack.showSuccess(webRTCConfig);
                }, throwable -> {
                    Logger.t("WebRTC").e(throwable, "webrtc start error");
                    webRTCCallBack.showError(throwable.getMessage());
                });
    }

    /**
     * 向服务器发送服务 音视频接听命令
     */
    public static Disposable answerWebRTCInvite2Server(WebRTCConfig webRTCConfig, int answerType) {
        LogEx.d(TAG, "answerWebRTCInvite()");

        // Returns null rather than a Disposable for a null config, so callers must null-check
        // before disposing.
        if (webRTCConfig == null) {
            return null;
        }

        // Unlike start and join, there are no loading callbacks, and the outcome is only logged,
        // so the caller learns nothing about success or failure.
        return NetClient.create(WebRTCService.class)
                .answerWebRTC2Server(webRTCConfig.getTeId(), webRTCConfig.getSessionId(), answerType, 1)
                .compose(RxHelper.applySchedulers())
                .subscribe(objectResult -> {
                    Logger.t("WebRTC").d("answerWebRTCInvite2Server:::" + objectResult);
                }, throwable -> {
                    Logger.t("WebRTC").e(throwable, "answerWebRTCInvite2Server");
                });
    }

    /**
     * 主叫:WebRTC通话过程中,取消
     * cancelType 取消类型：P2P通话尚未连接（0）  P2P通话已连接（1）
     */
    public static void cancelWebRTC2Server(WebRTCConfig webRTCConfig, int cancelType) {
        LogEx.d(TAG, "cancelWebRTCByCallingLogical() cancelType == " + cancelType);

        // A null config is ignored; otherwise cancelType should be
        // VOIP_CANCELTYPE_P2P_NOTCONNECTTED or VOIP_CANCELTYPE_P2P_HADCONNECTTED.
        if (webRTCConfig == null) {
            return;
        }

        Command cmd = Command.create("/acucom/IMessageModule/cancelWebRTC2Server", webRTCConfig.getTeId(), webRTCConfig.getSessionId(), cancelType);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType type = result.getResultType();
            switch (type) {
                case Success:
                    Log.d(TAG, "cancelWebRTCByCallingLogical(): Success");

                    break;
                case Failed:
                    Log.d(TAG, "cancelWebRTCByCallingLogical(): Failed");
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            // Send failures are logged and swallowed, as in rejectWebRTCInvite2Server.
            e.printStackTrace();
            Log.d(TAG, "cancelWebRTCByCallingLogical(): error == " + e.getMessage());
        }
    }

    /**
     * 通知服务器WebRTC状态更新
     */
    static void tellServerWebRtcStateUpdate(WebRTCConfig webRTCConfig, int status) {
        LogEx.d(TAG, "tellServerWebRtcStateUpdate() called with: config = [" + webRTCConfig + "], state = [" + status + "]");

        // Follows the same fire-and-forget command pattern: a null config returns early, the
        // result listener does nothing, and send errors are only printed.
        if (webRTCConfig == null) {
            return;
        }

        Command cmd = Command.create("/lornevo/IMessageModule/tellServerWebRtcStateUpdate", webRTCConfig.getTeId(), webRTCConfig.getSessionId(), status);

        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType type = result.getResultType();
            switch (type) {
                case Success:

                    break;
                case Failed:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data 当前正在说话的人
     */
    public static String getCurSpeakerId(String data) {
        // Returns the dominant speaker only for that event type, e.g.
        // {"colibriClass":"DominantSpeakerEndpointChangeEvent","dominantSpeakerEndpoint":"abc"}
        // gives "abc"; a null or empty string, non-object JSON, another colibriClass or a missing
        // endpoint gives null.
        String speakerId = null;

        if (data == null || data.length() == 0) {
            return speakerId;
        }


        // Text that is not valid JSON makes the parser throw, and the exception is not caught
        // here.
        JsonElement jsonElement = new JsonParser().parse(data);

        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null && !jsonObject.isJsonNull()) {
                JsonElement colibriClassData = jsonObject.get("colibriClass");
                if (colibriClassData != null) {
                    String colibriClassDataStr = colibriClassData.getAsString();
                    if (colibriClassDataStr.equals("DominantSpeakerEndpointChangeEvent")) {
                        JsonElement jsonDominantSpeakerEndpoint = jsonObject.get("dominantSpeakerEndpoint");
                        if (jsonDominantSpeakerEndpoint != null) {
                            speakerId = jsonDominantSpeakerEndpoint.getAsString();
                            Log.d(TAG, "getCurSpeakerId: speakerId == " + speakerId);
                        }
                    }

                }
            }
        }

        return speakerId;
    }

    /**
     * True for voice calls, interactive PTT, and normal PTT when the current user is the sender;
     * every other call type, such as video, gives false. The config, its senderId and the current
     * user must all be non-null.
     */
    public static boolean isUI9GridMode(WebRTCConfig webRTCConfig) {
        if (webRTCConfig.getCallType() == WebRTCConfig.CALLTYPE_VOICE
                || webRTCConfig.getCallType() == WebRTCConfig.CALLTYPE_PTT_INTERACTIVE
                || (webRTCConfig.getCallType() == WebRTCConfig.CALLTYPE_PTT_NORMAL && webRTCConfig.getSenderId().equals(Runtime.getInstance().getCurrentUser().getId()))) {
            return true;
        } else {
            return false;
        }
    }

    public static void closeBluetoothScoAfterCloseWebRtc() {
    }

    /**
     * 关闭系统蓝牙通道
     */
    public static void closeBluetoothSco(AudioManager audioManager) {
        LogEx.d(TAG, "closeBluetoothSco: ");

        // Does nothing unless SCO is currently on; the audio mode is reset to normal before SCO is
        // turned off and stopped.
        if (audioManager != null && audioManager.isBluetoothScoOn()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

            try {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                Log.d(TAG, "closeBluetoothScoAfterCloseWebRtc: audioManager.stopBluetoothSco()");
            } catch (NullPointerException e) {
                Log.d(TAG, "closeBluetoothScoAfterCloseWebRtc: error == " + e.getMessage());
            }
        }
    }

    /**
     * Always returns VOIP_CANCELTYPE_P2P_NOTCONNECTTED (0), boxed as an Integer.
     */
    public static Integer getVoipCancelTypeWhenClickOut() {
        Integer cancelType = VOIP_CANCELTYPE_P2P_NOTCONNECTTED;

        return cancelType;
    }

    /**
     * 创建录音对象
     */
    private static AudioRecord getAudioRecord() {
        // The recorder gets ten times the minimum buffer; if the query returns a negative error
        // code, the product is negative too, the constructor throws IllegalArgumentException, and
        // the method returns null.
        int minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLING_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    SAMPLING_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 10);
        } catch (IllegalArgumentException e) {
            Log.d("Demo", "AudioRecord invalid parameter");
        }

        return audioRecord;
    }

    private static boolean hasMicrophone() {
        // Needs Runtime's context to be set, or this line throws a NullPointerException.
        PackageManager pmanager = Runtime.getInstance().getContext().getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /**
     * 检测设备(系统)是否支持回声消除(AEC),
     * 并手动开启回声消除
     */
    public static void setAec(final Activity activity) {
        // Builds a temporary recorder only to get an audio session id for the echo canceller; if
        // the recorder cannot be built, nothing else happens.
        AudioRecord audioRecord = getAudioRecord();
        if (audioRecord == null) {
            return;
        }
        final AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

        boolean hasAec = AcousticEchoCanceler.isAvailable();   //是否支持AEC
        Log.d("Demo", "是否支持回声消除(AEC) ========== " + hasAec);
        Log.d("Demo", "是否支持麦克风 ========== " + hasMicrophone());


        // Enabling is tried only when the platform reports AEC support and the device declares a
        // microphone.
        if (hasAec && hasMicrophone()) {
            //若系统支持AEC,则开启系统的AEC(需要app自行调用)
            try {
                aec.setEnabled(true);
                Log.d("Demo", "AEC is Enable");

                // The toast is posted to the UI thread because setAec may be called from another
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "系统AEC已打开", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (IllegalStateException e) {
                Log.e("Demo", "setEnabled() in wrong state");
            }
        }

        // The canceller, when one was created, and the recorder are both released before return,
        // whatever the outcome above.
        if (aec != null) {
            aec.release();
        }
        audioRecord.release();
    }

    public static void turn2WebRTCActity(Activity activity, WebRTCConfig webRTCConfig, String topicLastMid) {
    }

    /**
     * Receives the progress and outcome of startOrJoinWebRTC: showLoading on subscription,
     * hideLoading on termination or disposal, and showSuccess with the parsed config or showError
     * with the error message.
     */
    public interface WebRTCCallBack {
        void showLoading();

        void hideLoading();

        void showSuccess(WebRTCConfig webRTCConfig);

        void showError(String errMsg);
    }
}
