/*
 * Tracks note activity with two time stamps kept in the "lornevoUser" preferences: the newest note
 * time seen and the time up to which notes have been read. A new note exists while the first is
 * greater than the second. The dealWith handlers raise or lower these stamps on add, read, fetch
 * and send events, then send a local TABBADGE broadcast so the timeline badge redraws. After a
 * server fetch, the read time is also sent to the server as a command. The remaining helpers post
 * note notifications, fill in outgoing notes, build image paths and open the video player.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.mediaplayer.NoteVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class NoteUtil {
    private static final String TAG = NoteUtil.class.getName();

    /**
     * Both stamps default to 0 when unset, so this is false until a latest time has been stored
     * above the read time.
     */
    public static boolean isNoteHadNew() {
        return getLatestNoteTime() > getCurrentNoteTime();
    }

    /**
     * 获取最新更新的时间日期
     */
    public static long getLatestNoteTime() {
        // Both timestamps live in the "lornevoUser" preferences; the keys must match those written
        // by the update methods below.
        SharedPreferences pref = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        // Returns 0 when the key has never been written.
        long latestNoteTime = pref.getLong("latestNoteTime", 0L);
        return latestNoteTime;
    }

    /**
     * 获取当前已读的时间日期
     */
    public static long getCurrentNoteTime() {
        SharedPreferences pref = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        long currentNoteTime = pref.getLong("currentNoteTime", 0L);
        return currentNoteTime;
    }

    public static void updateLatestNoteTime(long latestNoteTime) {
        LogEx.d(TAG, "updateLatestNoteTime() latestNoteTime == " + TimeUtil.getStringDate(latestNoteTime));

        SharedPreferences.Editor editor = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit();
        // The key must match the one read in getLatestNoteTime; commit writes synchronously on the
        // calling thread, so a read right after sees the new value.
        editor.putLong("latestNoteTime", latestNoteTime);
        editor.commit();
    }

    public static void updateCurrentNoteTime(long currentNoteTime) {
        LogEx.d(TAG, "updateCurrentNoteTime() latestNoteTime == " + TimeUtil.getStringDate(currentNoteTime));

        SharedPreferences.Editor editor = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit();
        // The key must match the one read in getCurrentNoteTime, and isNoteHadNew compares it
        // against the latest time.
        editor.putLong("currentNoteTime", currentNoteTime);
        editor.commit();
    }

    public static void dealWithNewNote4Notify(NoteMessage noteMsg){
        LogEx.d(TAG, "dealWithNewNote4Notify() ");

        Context context = Runtime.getInstance().getContext();
        String title = context.getString(R.string.product_name);
        // noteMsg and its creator must be non-null because getName() is called directly. This
        // variant passes no big text and false as the last argument to createNoteNotify.
        String text = noteMsg.getCreator().getName() + ": " + context.getString(R.string.new_note_notify_text);
        String noteId = noteMsg.getId();
        String peopleId = noteMsg.getTeId();
        NotificationManagerCtl.getInstance().createNoteNotify(context, title, text, null, noteId, peopleId, false);


    }


    public static void dealWithNewNoteComment4Notify(NoteComment noteComment){
        LogEx.d(TAG, "dealWithNewNoteComment4Notify() ");

        Context context = Runtime.getInstance().getContext();
        String title = context.getString(R.string.product_name);
        // The short text and the big text are built the same way. The notification is keyed by the
        // comment's note id and passes true where a new note passes false.
        String text =  noteComment.getCreator().getName() + ": " + noteComment.getContent();
        String bigText = noteComment.getCreator().getName() + ": " + noteComment.getContent();
        // noteId=refId
        String refId = noteComment.getNoteId();
        String peopleId = noteComment.getTeId();
        NotificationManagerCtl.getInstance().createNoteNotify(context, title, text, bigText, refId, peopleId, true);

    }


    /**
     * 当收到的消息时间大于已读消息时间，起到即时刷新本地飞信时间轴上的新亮标UI
     * @param msgCreateTime 创建时间
     */
    public static void dealWithAddEvent4RefreshTimeLineIcon(Long msgCreateTime){
        LogEx.d(TAG, "dealWithAddEvent4RefreshTimeLineIcon() updateTime == " + TimeUtil.getStringDate(msgCreateTime));
        // Example: with latest 100 and read 80, a message at 120 raises latest to 120, and since
        // 120 > 80 the badge broadcast goes out. A message at 90 changes nothing. A null time does
        // nothing.
        long latestNoteTime= getLatestNoteTime();
        if (msgCreateTime != null && msgCreateTime > latestNoteTime){
            //step1: 更新CHL数据库最新飞信时间
            updateLatestNoteTime(msgCreateTime);

            long currentNoteTime = getCurrentNoteTime();
            // The read time is checked separately because it can already be at or above the new
            // latest, and then no badge is shown.
            if (msgCreateTime > currentNoteTime){
               //如果收到的消息大于已读，则让时间轴上出现新亮标
               sendBroadcast2RefreshTimeLineState();
            }
        }
    }

    /**
     * 读完当前飞信，起刷新时间轴上亮标的UI作用
     * @param msgCreateTime 创建时间
     */
    public static void dealWithReadEvent4RefreshTimeLineicon(Long msgCreateTime){
        LogEx.d(TAG, "dealWithReadEvent4RefreshTimeLineicon() updateTime == " + TimeUtil.getStringDate(msgCreateTime));
        long currentNoteTime = getCurrentNoteTime();
        // The read time only ever moves up here. A message older than the current read time leaves
        // it unchanged but still triggers the refresh below.
        if (msgCreateTime != null && msgCreateTime > currentNoteTime){
            //step1: 更新CHL数据库当前已读飞信时间
            updateCurrentNoteTime(msgCreateTime);
        }

        //更新UI显示
        if (msgCreateTime != null) {
            sendBroadcast2RefreshTimeLineState();
        }
    }

    /**
     * 从Server获取数据后，用最后一条最新消息时间和CHL的latestNoteTime和当前飞信的时间进行比较，
     * 来刷新时间轴上亮标和CHL数据库中的最新时间,同时同步当前已读时间到服务器
     * @param updateTime 最新消息更新时间
     * @param isFromTimeLine true:来自时间轴,false:不是来自时间轴(飞信详情内部Activity)
     */
    public static void dealWithUpdateTimeAfterGetDataFromServer(Long updateTime, boolean isFromTimeLine){
        LogEx.d(TAG, "dealWithUpdateTimeAfterGetDataFromServer() updateTime == " + TimeUtil.getStringDate(updateTime) + "  isFromTimeLine == " + isFromTimeLine);
        long latestNoteTime = getLatestNoteTime();
        long currentNoteTime = getCurrentNoteTime();
        // Example with latest 100 and read 90: an update at 120 sets both to 120, refreshes the
        // badge and reports 120 to the server. An update at 100 sets only the read time to 100 and
        // also reports it.
        if (updateTime != null && updateTime > latestNoteTime){
            //step1: 更新CHL数据库最新飞信时间
            updateLatestNoteTime(updateTime);
            //step2: 更新CHL数据库当前已读飞信时间
            updateCurrentNoteTime(updateTime);
            //step3: 刷新时间轴上的UI显示
            sendBroadcast2RefreshTimeLineState();
            //step5: 更新Service上最新飞信和已读飞信的时间
            sendCurNoteReadTime2Server(updateTime);

        }else if (updateTime != null && updateTime == latestNoteTime && updateTime > currentNoteTime){
            //step2: 更新CHL数据库当前已读飞信时间
            updateCurrentNoteTime(updateTime);
            //step3: 刷新时间轴上的UI显示
            sendBroadcast2RefreshTimeLineState();
            //step5: 更新Service上最新飞信和已读飞信的时间
            sendCurNoteReadTime2Server(updateTime);

        }else if (isFromTimeLine){
            //代表退出本飞信推送刷新逻辑
            if (updateTime != null && updateTime < latestNoteTime){
                //step1: 更新CHL数据库最新飞信时间
                updateLatestNoteTime(updateTime);
                //step3: 刷新时间轴上的UI显示
                sendBroadcast2RefreshTimeLineState();
            }
        }
    }

    /**
     *  用户在详情界面发送完消息后，调用此方法来校正当前已读时间
     * @param updateTime 发送消息的更新时间
     */
    public static void dealWithUpdateTimeAfterSendDataFromLocal(Long updateTime){
        LogEx.d(TAG, "dealWithUpdateTimeAfterSendDataFromLocal() updateTime == " + TimeUtil.getStringDate(updateTime));
        long currentNoteTime = getCurrentNoteTime();
        // Sending a note only advances the read time, so the user's own message does not light the
        // badge. The latest time is not touched here.
        if (updateTime != null && updateTime > currentNoteTime){
            //step1: 更新CHL数据库当前已读飞信时间
            updateCurrentNoteTime(updateTime);
            //step3: 刷新时间轴上的UI显示
            sendBroadcast2RefreshTimeLineState();
        }
    }

    /**
     * 刷新时间轴上的UI显示
     */
    public static void sendBroadcast2RefreshTimeLineState(){
        LogEx.d(TAG, "dealWithUpdateTimeAfterSendDataFromLocal()");
        Context context = ChatApplication.getContext();
        // Delivery goes through LocalBroadcastManager, so only receivers registered in this
        // process for the TABBADGE action get it; type 8 is the value that marks this refresh.
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", 8);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 刷新飞信详情界面的UI显示
     */
    public static void sendBroadcast2RefreshNoteDetailUI(String noteId){
        LogEx.d(TAG, "sendBroadcast2RefreshNoteDetailUI()");
        Context context = ChatApplication.getContext();
        Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
        // Goes to receivers of NOTERECEIVER_ACTION with type 123, and the noteId tells them which
        // note to redraw.
        intent.putExtra("type", 123);

        intent.putExtra("noteId", noteId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 同步最新已读飞信到服务器
     * @param curNoteTime 最新已读飞信时间
     */
    public static void sendCurNoteReadTime2Server(final Long curNoteTime){
        LogEx.d(TAG, "sendCurNoteReadTime2Server() curNoteTime == " + TimeUtil.getStringDate(curNoteTime));
        // The command carries the read time as its only argument. The listener only logs the
        // outcome, so a failure is not retried, and the local stamps already saved stay as they
        // are.
        Command command = Command.create("/acucom/INoteModule/sendReadTime2Server", curNoteTime);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "sendCurNoteReadTime2Server success! curNoteTime= " + curNoteTime);

                    break;
                case Failed:
                    LogEx.d(TAG, "sendCurNoteReadTime2Server failed! curNoteTime= " + curNoteTime + " error= " + result.getError().getMessage());

                    break;
                default:
                    break;
            }
        });

        try {
            // A send that throws MException is logged the same way a Failed result is.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "sendCurNoteReadTime2Server failed! curNoteTime= " + curNoteTime + " error= " + e.getMessage());
        }

    }

    /**
     * 填充飞信消息，用于发送至服务器
     * @param noteMsg 飞信消息
     * @param teId 终端ID
     */
    public static NoteMessage setDefaultParameAfterSendFromLocal(NoteMessage noteMsg, String teId){
        // A null note comes back as null. Otherwise the same object is changed in place: its teId,
        // terminal and creator are overwritten with this terminal and the current user.
        if (noteMsg == null){
            return noteMsg;
        }
        noteMsg.setTeId(teId);
        noteMsg.setTerminal(Runtime.getInstance().getTerminal());
        noteMsg.setCreator(Runtime.getInstance().getCurrentUser());
        return noteMsg;

    }


    /**
     * @param noteMsgId 飞信消息ID
     * @param imageNodes 飞信的图片节点, 本地没有的图片从图片服务器上获取
     * @return 图片的本地路径或服务器地址列表
     */
    public static ArrayList<String> filterImageUrlFromImageNode(final String noteMsgId, List<ImageNode> imageNodes) {
        // Returns one entry per image node in input order; a null or empty list gives an empty
        // result.
        ArrayList<String> listUrl = new ArrayList<String>(0);

        String imagePath = DataUtil.getImagePath(Utils.getSDAbsPath());
        if (imageNodes != null && imageNodes.size() > 0) {
            for (ImageNode source : imageNodes) {
                // A file named after the resource id with ".jpg" in the chat image folder is
                // reused as a local path instead of fetching from the server.
                String imageLocalPathFromChat = imagePath + source.getResourceId() + ".jpg";
                String imageLocalPathFromNote = null;
                if (Utils.isFileIsExist(imageLocalPathFromChat)) {
                    //表示话聊已经下载了该图片
                    imageLocalPathFromNote = imageLocalPathFromChat;

                } else {
                    //表示话聊没有缓存该图片
                    if (source.getRh() > source.getRw()){
                        //params width=0 mean width * data height, just get new height pic both gif and jpg files!
                        String imageServerUrl = Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId + "/upload/" + source.getResourceId() + "?w=" + 0 + "&h=" + source.getRh();
                        // Only the larger side is sent, with the other set to 0. Example: Rh 800
                        // and Rw 600 gives w=0&h=800.
                        imageLocalPathFromNote = imageServerUrl;
                    }else {
                        //params height=0
                        String imageServerUrl = Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId + "/upload/" + source.getResourceId() + "?w=" + source.getRw() + "&h=" + 0;
                        // Equal sides also land here. Example: Rw 600 and Rh 600 gives w=600&h=0.
                        imageLocalPathFromNote = imageServerUrl;
                    }
                }

                LogEx.d(TAG, "the url = " + imageLocalPathFromNote);
                listUrl.add(imageLocalPathFromNote);
            }

        }

        return listUrl;
    }

    public static void turn2NoteVideoPlaer(Context context, String noteMsgId, VideoNode videoNode, List<MediaNode> mediaNodes){
        // Every VideoNode among mediaNodes is put into Runtime's video note map by id before the
        // player starts, and mediaNodes must not be null.
        for(MediaNode mediaNode : mediaNodes) {
            if(mediaNode instanceof VideoNode){
                VideoNode item = (VideoNode) mediaNode;
                Runtime.getInstance().getVideoNotes().put(item.getId(), item);
            }
        }

        Intent intent = new Intent(context, NoteVideoPlayer.class);
        intent.putExtra("isNeedShowGalleryIcon", false);
        // videoNode must be non-null. Only its id is passed, and the player starts through the
        // given context.
        intent.putExtra("clickedVideoNodeId", videoNode.getId());
        intent.putExtra("noteMsgId", noteMsgId);
        context.startActivity(intent);
    }

}
