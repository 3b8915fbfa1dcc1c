/*
 * Static helpers for incoming and outgoing call invites: they send in-app broadcasts whose integer
 * "type" extra tells each receiver what to do, and they send reject, answer and cancel commands
 * through CommandCenter. State is shared through the Runtime singleton: the current user, the
 * current call config, the topic entity map and a voip stack where pending call events wait. Call
 * events are queued with addNewWaitVoip2Stack and later taken out one at a time by
 * dealWithCacheEventWhenViopEntered, which turns each into a broadcast. Command results are not
 * acted on; a send failure is only printed.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.VideoCallAlertActivity;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.event.CancelVoipByCallerEvent;
import com.lornevo.messagecenter.event.RejectVoipCallEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.VoipConstant;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class VoipUtil {
    public static final String  TAG = "com.lornevo.util.VoipUtil";

    public static final int         VOIP_ANSWERTYPE_YES = 1;
    public static final int         VOIP_ANSWERTYPE_NO = 0;


    /**
     * Reason codes passed as rejectType to rejectVoipInvite; in this class only
     * REJECTREASON_CALLING is sent.
     */
    public static final int        REJECTREASON_BUSY = 1;
    public static final int        REJECTREASON_BUSYTIMEOUT = 10;
    public static final int        REJECTREASON_INCALL = 20;
    public static final int        REJECTREASON_INCALLTIMEOUT = 30;
    public static final int         REJECTREASON_ALREADY = 40;
    public static final int        REJECTREASON_CALLING = 50;
    public static final int        REJECTREASON_CALLINGTIMEOUT = 60;

    public static void sendBroadCast2CloseVideoCallActivity(final VoipConfig voipCfgObj) {
        if (voipCfgObj == null) {
            return;
        }
        final String teId = voipCfgObj.getTopicEntityId();
        //判断是否谁发的，如果是自己发的，则不要执行通知到activity进行关闭
        if (voipCfgObj.getSenderId().equals(Runtime.getInstance().getCurrentUser().getId()) == false) {
            LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity teId= " + teId);
            Context context = Runtime.getInstance().getContext();
            // Types 150, 152 and 153 all go to the same action, so receivers tell close requests
            // apart by the type extra; only 150 carries the topic entity id.
            Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
            intent.putExtra("type", 150);
            intent.putExtra("teId",  teId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //回执拒绝
            rejectVoipInvite(voipCfgObj, REJECTREASON_CALLING);
        }

    }

    public static void sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller() {
        LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller ");
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
        intent.putExtra("type", 152);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    public static void sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice() {
        LogEx.d(TAG, "sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice ");
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
        intent.putExtra("type", 153);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadCast2OpenNewVideoCall(VoipConfig voipCfgObj) {
        LogEx.d(TAG, "sendBroadCast2OpenNewVideoCall");
        // The live alert screen gets an in-process broadcast with type 151; otherwise a type 99
        // ordered broadcast, limited by setPackage to this app's package, goes to the session
        // receiver action, since an in-process broadcast would not start anything.
        if (VideoCallAlertActivity.isVideoCallActivityAlive()) {
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.VOIP_SHOWALERT_ACTION);
            intent.putExtra("type", 151);
            intent.putExtra("voipConfig",  voipCfgObj);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Context context = Runtime.getInstance().getContext();
            final Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra("type", 99);
            intent.putExtra("voipConfig",  voipCfgObj);
            // With a null permission any receiver in the package may receive it, one at a time in
            // priority order.
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public static void sendBroadCast2Cf4NewVoipWhenCurIsWork(VoipConfig voipCfgObj) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurIsWork");
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type", 0);
        // A clone of the config is carried, together with its session id under a separate key so a
        // receiver can match the call without reading the config.
        intent.putExtra("key_new_incoming_cfg_obj",  voipCfgObj.clone());
        intent.putExtra("key_new_incoming_id",  voipCfgObj.getSessionId());
        // The sender's display name is wrapped in double quotes before formatting, so a name Ann
        // fills the string as "Ann" with the quotes.
        String msg = I18nUtils.formatString(context, R.string.otheruser_launch_voipcall_notice, new String[]{"\"" + voipCfgObj.getSenderDisplayName() + "\""});
        intent.putExtra("key_new_incoming_msg",  msg);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void dealWithNewVoipWhenCurNotWork(VoipConfig voipCfgObj) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork");
        //将新接到的视频请求放到全局变量上
        Runtime.getInstance().setVoipConfig(voipCfgObj);
        HailStormService his = (HailStormService)Runtime.getInstance().getServiceContext();
        if(his != null){

            his.showVoipAlertView(voipCfgObj);
        }
    }

    public static void addNewWaitVoip2Stack(VoipConfig voipCfgObj) {
        LogEx.d(TAG, "addNewWaitVoip2Stack");
        //将请求放入堆栈中去
        if(!Runtime.getInstance().getVoipStack().containsKey(voipCfgObj.getSessionId())){
            Runtime.getInstance().getVoipStack().put(voipCfgObj.getSessionId(),  voipCfgObj);
        }
    }

    public static void sendBroadCast2Cf4RejcetVideoCall(RejectVoipCallEvent rejectVoipCallEvent) {
        LogEx.d(TAG, "dealWithRejcetVideoCall");
        Context context = Runtime.getInstance().getContext();
        // The tip text is formatted from the rejecting user's name.
        String msg =  I18nUtils.formatString(context, R.string.otheruser_reject_voipcall_notice, new String[]{rejectVoipCallEvent.getRejectUser().getName()});
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type",  1);
        intent.putExtra("call_out_reject_key_tips",  msg);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadCast2Cf4CancelVoipByCaller() {
        LogEx.d(TAG, "sendBroadCast2Cf4CancelVoipByCaller");
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type",  4);
        // Unlike the other tips, this text is a fixed English string rather than a string
        // resource.
        intent.putExtra("caller_canceled_key_tips",  "Call cancelled");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void dealWithCancelVoipByCaller(CancelVoipByCallerEvent cancelVoipByCallerEvent) {
        LogEx.d(TAG, "dealWithCancelVoipByCaller");
        //先查看VideoCallActivity是不是打开状态
        if (VideoCallAlertActivity.isVideoCallActivityAlive() && !VideoCallAlertActivity.isUserDoAction()) {
            //将VideoCallActivity关闭，并且用户没作任何操作
            sendBroadCast2CloseVideoCallActivity4CancelVoipByCaller();
        }
    }

    /**
     * Always tells the voip receiver with type 2 first, then sends exactly one more broadcast:
     * type 230 to the call screen, or type 243 to the floating window service.
     */
    public static void sendBroadCast2Cf4UserKickOutLogcial(String errorNotice) {
        LogEx.d(TAG, "dealWithUserKickOutLogcial errorNotice= " + errorNotice);
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(VoipConstant.VOIPRECEIVER_ACTION);
        intent.putExtra("type",  2);
        intent.putExtra("user_kick_out_key_tips",  errorNotice);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        //如果小窗关闭，同事前台服务也没有正在运行WebrtcActivity
        if ((Runtime.getInstance().isVoipFloatShowning() == false)
                && (Runtime.getInstance().isVoipInFrontService() == false)) {
            Intent intent2voipActivity = new Intent(AppBuffer.WEBRTC_ACTIVITY_ACTION);
            intent2voipActivity.putExtra("type", 230);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2voipActivity);
        } else {
            Intent intent2floatService = new Intent(AppBuffer.WEBRTC_FLOAT_SERVICE_ACTION);
            intent2floatService.putExtra("type", 243);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2floatService);

        }
    }

    public static void sendBroadCast2TopicForwad4EnterConference() {
        LogEx.d(TAG, "sendBroadCast2TopicForwad4EnterConference()");

        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        intent.putExtra("type", 105);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Sends the same type 105 broadcast to the same action as
     * sendBroadCast2TopicForwad4EnterConference.
     */
    public static void sendBroadCast2TopicForwad4MyselfHangUp() {
        LogEx.d(TAG, "sendBroadCast2TopicForwad4MyselfHangUp()");

        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
        intent.putExtra("type", 105);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }


    /**
     * Handles at most one waiting entry per call: the entry returned by get(0) is removed under
     * its own key and turned into a broadcast by its class.
     */
    public static void dealWithCacheEventWhenViopEntered() {
        LogEx.d(TAG, "dealWithCacheEventWhenViopEntered()");
        SortedMap<String, Object> voipStack = Runtime.getInstance().getVoipStack();
        if ((voipStack != null) && (voipStack.size() > 0)) {
            Object voipObj = voipStack.get(0);
            if (voipObj instanceof VoipConfig) {
                VoipConfig voipCfg = (VoipConfig)voipObj;
                // The entry is removed even when no broadcast follows, so a queued config for the
                // session already in progress is dropped without notice.
                voipStack.remove(voipCfg.getSessionId());
                VoipConfig curVoipCfg = Runtime.getInstance().getVoipConfig();
                // With a current session "s1", a queued config for "s2" is announced as a new
                // incoming call, while one for "s1" is not.
                if (curVoipCfg == null || !curVoipCfg.getSessionId().equals(voipCfg.getSessionId())) {
                    sendBroadCast2Cf4NewVoipWhenCurIsWork(voipCfg);
                }
            } else if (voipObj instanceof RejectVoipCallEvent) {
                RejectVoipCallEvent rejectVoipCallEvent = (RejectVoipCallEvent) voipObj;
                // Reject and cancel events are keyed by their event id, not by a session id.
                voipStack.remove(rejectVoipCallEvent.getId());
                sendBroadCast2Cf4RejcetVideoCall(rejectVoipCallEvent);
            } else if (voipObj instanceof  CancelVoipByCallerEvent) {
                voipStack.remove(((CancelVoipByCallerEvent)voipObj).getId());
                sendBroadCast2Cf4CancelVoipByCaller();
            }
        }

    }

    /**
     * Returns null when the session id is null, has no topic entity, or the computed icon URL is
     * null or empty.
     */
    public static String getVoipIconUrlBySessionId(final String sessionId) {
        String voipIconUrl = null;
        if ((sessionId != null) && Runtime.getInstance().getAllTopicEntity().containsKey(sessionId)) {
            TopicEntity curTopicEntity = Runtime.getInstance().getAllTopicEntity().get(sessionId);
            voipIconUrl = DataUtil.getTeIconLogical(curTopicEntity,
                    Runtime.getInstance().getCurrentUser());
            if ((voipIconUrl != null) && (!"".equals(voipIconUrl))) {
                // A relative path is made absolute on the chat server and sized to 200 by 200:
                // "/img/a.png" becomes the server address followed by "/img/a.png?w=200&h=200";
                // URLs starting with "http" are kept as they are.
                if (voipIconUrl.startsWith("http") == false) {
                    voipIconUrl = Conf.getAcuChatServer() + voipIconUrl + "?" + "w" + "=" + 200 + "&" + "h" + "=" + 200;
                }
            } else {
                voipIconUrl = null;
            }
        }
        return voipIconUrl;

    }

    /**
     * Returns null when the session id is null or has no topic entity; otherwise the title comes
     * from DataUtil for the current user.
     */
    public static String getVoipTitleBySessionId(String sessionId) {
        String voipTile = null;
        if ((sessionId != null) && Runtime.getInstance().getAllTopicEntity().containsKey(sessionId)) {
            TopicEntity curTopicEntity = Runtime.getInstance().getAllTopicEntity().get(sessionId);
            voipTile = DataUtil.getTeTileLogical(curTopicEntity,
                    Runtime.getInstance().getCurrentUser());
        }
        return voipTile;

    }


    public static void rejectVoipInvite(VoipConfig _voipConfig, int rejectType) {
        LogEx.d(TAG, "rejectVoipInvite()");
        if (_voipConfig == null) {
            return;
        }
        // The command carries the topic entity id, session id, caller id and reason code, in that
        // order.
        Command cmd = Command.create("/lornevo/IMessageModule/rejectVoipInvite", _voipConfig.getTopicEntityId(), _voipConfig.getSessionId(), _voipConfig.getSenderId(), rejectType);
        // The listener takes no action for any result type, so the outcome of the reject is not
        // checked here.
        cmd.addOnCommandResultListener((commandResult -> {
            CommandResult.ResultType type = commandResult.getResultType();
            switch (type) {
                case SUCCESS:
                    break;
                case FAILED:
                    break;
                case REJECTED:
                    break;
                case LOGOUT:
                    break;

            }
        }));

        // A send failure is printed and not rethrown, so callers go on as if the command was sent.
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    public static void answerVoipInvite(VoipConfig _voipConfig, int isResp) {
        LogEx.d(TAG, "rejectVoipInvite()");
        if (_voipConfig == null) {
            return;
        }
        // Unlike the reject command, this one does not carry the caller id; isResp is passed
        // through unchanged.
        Command cmd = Command.create("/lornevo/IMessageModule/answerVoipInvite", _voipConfig.getTopicEntityId(), _voipConfig.getSessionId(), isResp);
        cmd.addOnCommandResultListener((commandResult -> {
            CommandResult.ResultType type = commandResult.getResultType();
            switch (type) {
                case SUCCESS:
                    break;
                case FAILED:
                    break;
                case REJECTED:
                    break;
                case LOGOUT:
                    break;

            }
        }));

        // As with the reject, a send failure is only printed.
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }

    }


    public static void cancelVoipByCallerLogical( VoipConfig _voipConfig ) {
        LogEx.d(TAG, "rejectVoipInvite()");
        if (_voipConfig == null) {
            return;
        }

        String curUserId = null;
        if (Runtime.getInstance().getCurrentUser() != null) {
            curUserId = Runtime.getInstance().getCurrentUser().getId();
        }
        String callerId = _voipConfig.getSenderId();
        // Only the caller may cancel: when there is no current user, or the current user did not
        // send the invite, no command is sent.
        if ((curUserId != null) && (curUserId.equals(callerId))) {
            // Only the topic entity id and session id are sent; the listener below ignores every
            // result, as with the other commands.
            Command cmd = Command.create("/lornevo/IMessageModule/cancelVoipByCaller", _voipConfig.getTopicEntityId(), _voipConfig.getSessionId());
            cmd.addOnCommandResultListener((commandResult -> {
                CommandResult.ResultType type = commandResult.getResultType();
                switch (type) {
                    case SUCCESS:
                        break;
                    case FAILED:
                        break;
                    case REJECTED:
                        break;
                    case LOGOUT:
                        break;

                }
            }));

            try {
                CommandCenter.getInstance().sendCommand(cmd);
            } catch (MException e) {
                e.printStackTrace();
            }
        }

    }

}
