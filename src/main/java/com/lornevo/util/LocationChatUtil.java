/*
 * Sends real-time location updates and exits to the server as commands, and turns server results
 * and share-location events into local broadcasts for the UI. The two server methods build a
 * Command with a route path and arguments, attach a listener that mostly just logs, and hand it to
 * CommandCenter. An MException from sending is logged, not rethrown. The two event methods check
 * Runtime's active and all-topic maps to choose between a broadcast to the session receiver, a
 * broadcast to the location-chat receiver, or only storing the count on the TopicEntity. Receivers
 * tell the messages apart by the int "type" extra.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.MarkerUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;

import java.io.Serializable;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class LocationChatUtil {

    private static final String TAG = "LocationChatUtil";

    public static String ACTION_EXIT = "realtime_location_exit";
    public static String ACTION_BACKGROUD = "realtime_location_backgroud";

    //开启实时位置的方式
    public static final int SHARELOCATION_TYPE_START = 10;
    public static final int SHARELOCATION_TYPE_JOIN = 11;

    /**
     * 更新当前的位置到服务端
     */
    public static void updateCurLocationToServer(String teId,double latitde, double longitude) {
        LogEx.d(TAG, "updateCurLocationToServer() called with: teId = ["+teId+"], " +
                "latitde = ["+latitde+"], longitude = ["+longitude+"]");

        // Arguments go in the order teId, latitude, longitude. The outcome is handled in the
        // listener below, not returned to the caller.
        Command command = Command.create("/lornevo/ISessionModule/updateLocationChat", teId,latitde, longitude);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType type = result.getResultType();

                switch (type){
                    case Success:
                        LogEx.d(TAG, "updateCurLocationToServer success");
                        break;
                    case Failed:
                        MException error = result.getError();
                        // Only a failure carrying error code 1400 stops the real-time location.
                        // Any other failure, including one with a null error, is only logged.
                        if (error!=null&&error.getCode() == 1400) {
                            sendMsg4StopRuntimeLocation(error.getMessage());
                        }
                        LogEx.w(TAG, "updateCurLocationToServer result sm error");
                        break;
                    default:
                        break;

                }
            }
        });
        // sendCommand may throw MException. It is caught here, so callers of this method never see
        // a send failure.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.w(TAG, "updateCurLocationToServer error == " + (e != null ? e.getMessage() : null));
        }
    }

    /**
     * 当实时位置发生异常时候, 停止该实时位置
     */
    private static void sendMsg4StopRuntimeLocation(String notice) {
        // Two broadcasts are sent with the same type 82 and notice: one to the location-chat
        // screen and one to the session list. A screen that is not registered for its action
        // simply misses the broadcast.
        LogEx.d(TAG, "sendMsg4StopRuntimeLocation() called with: notice = [" + notice + "]");

        Context cx = Runtime.getInstance().getContext();

        //1. 地理位置会话发送本地错误消息

        // init local broadcast for location chating ui to inform UI to update
        LocalBroadcastManager localBroadcastManagerLocationChat = LocalBroadcastManager.getInstance(cx);
        Intent localIntentLocationChat = new Intent(AppBuffer.LOCATIONCHAT_RECEIVER_ACTION);
        localIntentLocationChat.putExtra("type", 82);
        localIntentLocationChat.putExtra("notice", notice);
        localBroadcastManagerLocationChat.sendBroadcast(localIntentLocationChat);

        // 2. 会话发送停止
        // init local broadcast for topic entity list ui to inform UI to update
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(cx);
        // The session receiver gets its copy separately because it listens on a different action
        // than the location-chat screen.
        Intent localIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        localIntent.putExtra("type", 82);
        localIntent.putExtra("notice", notice);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    public void sendBroadcast4NeedCloseRuntimeLocation(String notice){

    }


    /**
     * 实时位置终止点
     */
    public static void exitCurLocationToServer(String teId,Double latitde, Double longitude) {
        LogEx.d(TAG, "exitCurLocationToServer() called with: teId = [" + teId + "], latitde = [" + latitde + "], " +
                "longitude = [" + longitude + "]");

        // Same shape as the update command, but a failed result here is only logged and never
        // triggers the stop broadcasts.
        Command command = Command.create("/lornevo/ISessionModule/exitLocationChat", teId, latitde, longitude);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {

                CommandResult.ResultType type = result.getResultType();

                switch (type){
                    case Success:
                        LogEx.d(TAG, "exitCurLocationToServer success");
                        break;
                    case Failed:
                        LogEx.w(TAG, "exitCurLocationToServer result sm error");
                        break;
                    default:
                        break;

                }

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.w(TAG, "exitCurLocationToServer error == " + (e != null ? e.getMessage() : null));
        }

    }


    /**
     * 用来处理更新topic的事件
     */
    public static void dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(String teId,int shareLocationNum) {

        LogEx.d(TAG, "dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent() called with: teId = [" + teId + "], shareLocationNum = [" + shareLocationNum + "]");


        // A negative count or a teId missing from both maps does nothing. An active topic gets a
        // type 103 broadcast carrying the count. A known but inactive topic only has the count
        // stored on its TopicEntity. For example, teId active with count 0 gives a broadcast with
        // shareNum 0.
        if (shareLocationNum>=0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
            LogEx.d(TAG, "Counterpart te is active ");
            Context cx = Runtime.getInstance().getContext();

            //init local broadcast for location chatting update
            LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(cx);
            Intent lIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            lIntent.putExtra("type", 103);
            lIntent.putExtra("teId", teId);
            //开启后当前实时位置的人数情况，0则表示关闭实时位置
            lIntent.putExtra("shareNum", shareLocationNum);
            lbManager.sendBroadcast(lIntent);

        } else if (shareLocationNum >= 0 && Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {

            LogEx.d(TAG, "Counterpart te is not active ");

            // The map can report containsKey true while holding a null value, so the result is
            // checked before setShareLocation.
            TopicEntity lte = Runtime.getInstance().getAllTopicEntity().get(teId);
            if (lte != null) {
                lte.setShareLocation(shareLocationNum);
            }
        }
    }

    /**
     * Count > 0 with an active teId and a non-empty list sends type 210 and the markers to the
     * location-chat receiver. Count 0 with an active teId sends type 103 to the session receiver.
     * Every other case, including inactive topics, does nothing here.
     */
    public static void dealWithShareLocationEvent(String teId,int shareLocationNum,List<MarkerUser> list) {
        // This uses android Log directly, so this line reaches logcat but not the LogEx daily
        // file.
        Log.d(TAG, "dealWithShareLocationEvent() called with: teId = [" + teId + "], shareLocationNum = [" + shareLocationNum + "], list.size = [" + (list != null ? list.size() : null) + "]");

        //1.当前te和会话处于激活状态的话
        if (shareLocationNum > 0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId) && list != null && list.size() > 0) {

            Context cx = Runtime.getInstance().getContext();
            //init local broadcast for location chating update
            LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(cx);
            Intent lIntent = new Intent(AppBuffer.LOCATIONCHAT_RECEIVER_ACTION);
            lIntent.putExtra("type", 210);
            lIntent.putExtra("teId", teId);
            //当前实时位置的人数情况，0则表示关闭实时位置
            lIntent.putExtra("shareNum", shareLocationNum);
            // putExtra needs a Serializable. The cast succeeds only if the concrete list class
            // implements it (ArrayList does); otherwise it throws ClassCastException.
            lIntent.putExtra("markusers", (Serializable) list);
            lbManager.sendBroadcast(lIntent);

        } else if (shareLocationNum == 0 && Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
            //接收到shareLocationNum为0 的时候进行关闭
            Context cx = Runtime.getInstance().getContext();

            //init local broadcast for top bar list
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(cx);
            Intent localIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            localIntent.putExtra("type", 103);
            localIntent.putExtra("teId", teId);
            //当前实时位置的人数情况，0则表示关闭实时位置
            localIntent.putExtra("shareNum", shareLocationNum);
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }



}
