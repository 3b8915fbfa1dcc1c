package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.storage.dao.TopicReadDAOObject;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class ChatUtils {
    private static final String TAG = "ChatUtils";

    //保存某用户在会话中的已读序号
    public static void updateTopicRead(String topicEntityId,String userId,Long sequence) throws DAOException{
        LogEx.d(TAG,"updateTopicRead() teId == "+topicEntityId+" seq == "+sequence+" userId == "+userId);
        SortedMap<String, TopicEntity> allTopicEntity = Runtime.getInstance().getAllTopicEntity();
        TopicEntity te = null;
        if (topicEntityId != null){
            te = allTopicEntity.get(topicEntityId);
        }
        if (te != null){
            synchronized (te){
                TopicReadDAO dao = DAOFactory.getInstance().getDAO(TopicReadDAO.class);
                TopicReadDAOObject daoObj = new TopicReadDAOObject();

                TopicRead tRead = new TopicRead();
                tRead.setSequence(sequence);
                tRead.setTopicEntityId(topicEntityId);
                tRead.setUserId(userId);

                daoObj.setTopicRead(tRead);
                dao.replace(daoObj);
            }
        }
    }

    //有新消息时更新会话表和runtime内存
    public static void updateSessionForNewTopic(Topic newTopic, boolean isCurActive, boolean isLoginerSend) throws DAOException {
        LogEx.d(TAG,"updateSessionForNewTopic() teId == "+newTopic.getTopicEntityId()+
                " tId == "+newTopic.getId()+" curIsActive == "+isCurActive+" isLoginerSend == "+isLoginerSend);
        SortedMap<String, TopicEntity> allTopicEntity = Runtime.getInstance().getAllTopicEntity();
        String teId = null;
        if (newTopic != null){
            teId = newTopic.getTopicEntityId();
        }
        TopicEntity te = null;
        if (teId != null){
            if (allTopicEntity != null) {
                te = allTopicEntity.get(teId);
            }
        }
        if (te != null){
            LogEx.d(TAG,"updateSessionForNewTopic() before synchronized"+" teCurSeq == "+te.getCurrentSequence()+" teLastesSeq == "+te.getLastestSequence());
            synchronized (te) {
                Long teCurSeq = te.getCurrentSequence();
                if (teCurSeq == null || teCurSeq <= newTopic.getSequence()) {
                    SessionDAO sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);
                    SessionDAOObject sessionDaoObj = new SessionDAOObject();
                    sessionDaoObj.setLastestSequence(newTopic.getSequence());
                    sessionDaoObj.setUpdateTime(newTopic.getCreateTime());
                    sessionDaoObj.setId(teId);
                    if (isCurActive || (isLoginerSend && (teCurSeq == null || teCurSeq < newTopic.getSequence()))){
                        sessionDaoObj.setCurrentSequence(newTopic.getSequence());
                        te.setCurrentSequence(newTopic.getSequence());
                        te.setAtContent(null);
                        sessionDaoObj.setAtContent(null);
                        LogEx.d(TAG,"updateSessionForNewTopic() had update curSeq! to ==== "+newTopic.getSequence());
                    }else {
                        List<String> ats = newTopic.getAts();
                        if (ats != null && ats.contains(Runtime.getInstance().getCurrentUser().getId())
                                && !TextUtils.equals(newTopic.getUserId(),Runtime.getInstance().getCurrentUser().getId())){
                            String shortWord = Utils.getShortWordFromTopic(newTopic, Runtime.getInstance().getAnyContext());
                            te.setAtContent(shortWord);
                            sessionDaoObj.setAtContent(shortWord);
                        }
                    }
                    
                    Long lastTime = newTopic.getCreateTime();
                    sessionDaoObj.setLatestMessageTime(lastTime);
                    String topicType = newTopic.getContentType();
                    sessionDaoObj.setLatestMessageType(topicType);
                    String userId = newTopic.getUserId();
                    sessionDaoObj.setLatestMessageUserId(userId);

                    String shortTopic = Utils.getShortWordFromTopic(newTopic, Runtime.getInstance().getAnyContext());
                    sessionDaoObj.setLatestTextMessage(shortTopic);
                    sessionDao.update(sessionDaoObj);
                    LogEx.d(TAG,"updateSessionForNewTopic() had update to sessionDao" +
                            " LatestMessageTime == "+lastTime+" LatestMessageUserId == "
                            +userId+" the add topic Id == "+newTopic.getId());

                    //刷新最近会话列表时间排序
                    Long teLastesSeq = te.getLastestSequence();
                    if (teLastesSeq == null){
                        teLastesSeq = 0L;
                        te.setLastestSequence(teLastesSeq);
                    }
                    if (newTopic.getSequence() > teLastesSeq){
                        te.setLastestSequence(newTopic.getSequence());
                        te.setLatestTextMessage(sessionDaoObj.getLatestTextMessage());
                        te.setLatestMessageTime(newTopic.getCreateTime());
                        te.setLatestMessageType(newTopic.getContentType());
                        te.setLatestMessageUserId(newTopic.getUserId());
                        te.setMcseq(newTopic.getSequence());
                        te.setNeedNotify(true);
                    }
                    allTopicEntity.insert(0,te.getId(), te);

                    LogEx.d(TAG,"updateSessionForNewTopic() had update to runtime memory");
                }
            }
            //通知会话列表刷新
            AcuServerUtils.notifySessionListChanged();
            //网址模块中的会话也刷新启动器列表
            boolean teIsUrl = Runtime.getInstance().getAllUrlEntity().containsKey(teId);
            if (teIsUrl){
                AcuServerUtils.notifyLauncerLsitChanged();
            }
        }

    }

    //runtime 内未读数清零，同时更新会话表
    public static void resetTopicEntityUnRead(TopicEntity te) throws DAOException{
        LogEx.d(TAG,"resetTopicEntityUnRead() teId == "+(te != null));
        if (te != null){
            boolean needUpdate = true;
            LogEx.d(TAG,"resetTopicEntityUnRead() before synchronized "+" teCurSeq == "
                    +te.getCurrentSequence()+" teLatestSeq= "+te.getLastestSequence());
            synchronized (te){
                Long teCurSeq = te.getCurrentSequence();
                if (teCurSeq == null || teCurSeq <te.getLastestSequence()){
                    SessionDAO sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);
                    SessionDAOObject sessionDaoObj = new SessionDAOObject();
                    sessionDaoObj.setId(te.getId());
                    sessionDaoObj.setCurrentSequence(te.getLastestSequence());
                    sessionDao.update(sessionDaoObj);
                    te.setCurrentSequence(te.getLastestSequence());
                }else {
                    needUpdate = false;
                }
            }
            LogEx.d(TAG,"resetTopicEntityUnRead() after synchronized "+" needUpdate= "+needUpdate+" curSeq= "
                    +te.getCurrentSequence()+" latestSeq= "+te.getLastestSequence());
            if (needUpdate){
                DataUtil.dealWithLauncherIconByUnreadTe();
                AcuServerUtils.notifySessionListChanged();
                boolean teIsInLauer = Runtime.getInstance().getAllUrlEntity().containsKey(te.getId());
                if (teIsInLauer){
                    AcuServerUtils.notifyLauncerLsitChanged();
                }
            }
        }
    }

    public static void readTopicForUpdatedSequence(TopicEntity topicEntity, Long seq) throws DAOException {
        String id = null;
        if (topicEntity != null) {
            id = topicEntity.getId();
        }
        LogEx.d(TAG,"readTopicForUpdatedSequence() teId == "+id+" seq == "+seq);
        if (topicEntity != null) {
            synchronized (topicEntity) {
                SessionDAO sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);

                SessionDAOObject daoObj = new SessionDAOObject();
                daoObj.setId(topicEntity.getId());
                daoObj.setUpdatedCurrentSequence(seq);
                sessionDao.update(daoObj);

                topicEntity.setUpdatedCurrentSequence(seq);
            }
        }
    }

    public static void saveTopic(Topic topic) throws DAOException {
        Logger.t(TAG).d("saveTopic() teId== "+topic.getTopicEntityId()+" tId == "+topic.getId());
        TopicDAO topicDao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        try {
            TopicDAOObject topicDaoObj = new TopicDAOObject();
            topicDaoObj.fromTopic(topic);

            topicDao.add(topicDaoObj);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.t(TAG).e("Save topic from event failed, " + e.getMessage());
        }
        //存一份最新topic发送者的信息
       String accountId = Runtime.getInstance().getUserId();
        if (TextUtils.isEmpty(accountId) || !topic.getUserId().equals(accountId)) {
            UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());
        }
    }

    public static TopicDAOObject readDBTopicByTeIdAndSeq(String teId,long seq){
        TopicDAO topicDao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        TopicDAOObject ttDao = null;
        try {
            TopicDAOObject topicDaoObj = new TopicDAOObject();
            topicDaoObj.setSequence(seq);
            ttDao = (TopicDAOObject) topicDao.query("SID",teId,"SEQ",String.valueOf(seq));
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.t(TAG).e("query topic failed, " + e.getMessage());
        }
        return ttDao;
    }

    public static void saveMediaTopic(Topic newTopic) throws DAOException {
        LogEx.d(TAG,"saveMediaTopic() tId == "+newTopic.getId());
        if("image".equals(newTopic.getContentType()) || "file".equals(newTopic.getContentType())
                || "video".equals(newTopic.getContentType())){
            MediaTopicDAO mediaTopicDao = DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
            try {
                TopicDAOObject topicDaoObj = new TopicDAOObject();
                topicDaoObj.fromTopic(newTopic);

                mediaTopicDao.add(topicDaoObj);
            } catch (Throwable e) {
                LogEx.w(TAG,"Save topic from event failed, " + e.getMessage());
            }
        }
    }

    public static void topicReadForRemote(final TopicEntity te) {
        String id = null;
        if (te != null){
            id = te.getId();
        }
        LogEx.d(TAG,"topicReadForRemote() teId == "+id);
        if (te != null){
            synchronized (te){
                Long teCurSequence = te.getCurrentSequence();
                Long updatedCurrentSequence = te.getUpdatedCurrentSequence();
                Integer updatedSequenceStatus = te.getUpdatedSequenceStatus();
                // 状态: 0 同步中, 1 已完成, -1 失败
                if ( (updatedSequenceStatus == null? TopicEntity.UPATEDSEQUENCESTATUS_SYNCED:updatedSequenceStatus) !=
                        TopicEntity.UPATEDSEQUENCESTATUS_PENDING && teCurSequence != null &&
                        teCurSequence > 0){
                    if (updatedCurrentSequence == null || teCurSequence > te
                            .getUpdatedCurrentSequence()) {
                        te.setUpdatedSequenceStatus(TopicEntity.UPATEDSEQUENCESTATUS_PENDING);

                        final Long fSeq = teCurSequence;
                        Command resetCommand = Command.create("/lornevo/IMessageModule/readTopic",te.getId(),
                                teCurSequence);
                        resetCommand.addOnCommandResultListener(commandResult -> {
                            switch (commandResult.getResultType()){
                                default:
                                    break;
                                case Success:
                                    try {
                                        readTopicForUpdatedSequence(te,fSeq);
                                    } catch (DAOException e) {
                                        e.printStackTrace();
                                    }
                                    te.setUpdatedSequenceStatus(TopicEntity.UPATEDSEQUENCESTATUS_SYNCED);
                                    topicReadForRemote(te);
                                    break;
                                case Failed:
                                    te.setUpdatedSequenceStatus(TopicEntity.UPATEDSEQUENCESTATUS_FAILED);
                                    break;
                            }
                        });
                        try {
                            CommandCenter.getInstance().sendCommand(resetCommand);
                        } catch (MException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //获取某个会话中它的读取项
    public static TopicRead getReadInfo(String teId,String userId){
        LogEx.d(TAG,"getReadInfo() teId == "+teId+" userId == "+userId);
        ArrayList<TopicRead> reads = new ArrayList<>();
        TopicReadDAO tDao = DAOFactory.getInstance().getDAO(TopicReadDAO.class);
        try {
            tDao.queryBySQL("SELECT * FROM TOPICREAD_V_1 WHERE TEID=? AND UID=?", new String[]{teId,userId}, daoObj -> {
                TopicRead tRead = ((TopicReadDAOObject)daoObj).getTopicRead();
                reads.add(tRead);
                return true;
            });
        } catch (DAOException e) {
            LogEx.d(TAG,"getReadInfo() error == "+e.getMessage());
            e.printStackTrace();
        }
        TopicRead topicRead = null;
        if (reads.size() > 0){
            topicRead = reads.get(0);
        }
        return topicRead;
    }

    public static TopicEntity getTopicEntityIfExist(String teId){
        LogEx.d(TAG,"getTopicEntityIfExist() teId == "+teId);
        SessionDAO dao = DAOFactory.getInstance().getDAO(SessionDAO.class);

        SessionDAOObject sessionDaoObj = new SessionDAOObject();
        sessionDaoObj.setId(teId);
        TopicEntity session = null;
        try {
            sessionDaoObj = (SessionDAOObject) dao.query(sessionDaoObj);
        } catch (DAOException e) {
            LogEx.d(TAG," getTopicEntityIfExist() error == "+e.getMessage());
        }
        if (sessionDaoObj != null){
            session = sessionDaoObj.toSession();
        }
        return session;
    }

    public static void  deleteAllTopicsByTeId(String teId) throws DAOException{
        LogEx.d(TAG,"deleteAllTopicsByTeId() teId == "+teId);
        if (teId == null){
            return;
        }
        TopicDAO dao1 = DAOFactory.getInstance().getDAO(TopicDAO.class);
        MediaTopicDAO dao2 = DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
        SQLiteDatabase db = dao1.getDb();
        db.beginTransaction();

        dao1.deleteBySQL("SID=?",new String[]{teId});
        dao2.deleteBySQL("SID=?",new String[]{teId});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void deleteTopic(String tId) throws DAOException{
        LogEx.d(TAG,"deleteTopic() tId == "+tId);
        TopicDAO dao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        TopicDAOObject topicDaoObj = new TopicDAOObject();
        topicDaoObj.setId(tId);
        dao.delete(topicDaoObj);
    }

    public static SortedMap<String,Topic> getSendingTopic(final String teId) throws DAOException {
        LogEx.d(TAG,"getSendingTopic() teId == "+teId);
        TopicDAO dao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        final SortedMap<String,Topic> sendingTopics = new SortedMap<>();
        dao.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND SENDINGSEQ>? AND SEQ IS NULL ORDER BY SENDINGSEQ DESC", new String[]{teId,String.valueOf(-1)}, daoObj -> {
            Topic topic = ((TopicDAOObject) daoObj).toTopic();
            sendingTopics.put(topic.getId(),topic);
            LogEx.d(TAG,"getSendingTopic() teId= "+teId+" topicId= "+topic.getId()+" seq= "
                    +topic.getSequence()+" sedingSeq= "+topic.getSendingSeq());
            return true;
        });
        return sendingTopics;
    }

    public static void dealWithTempUnreadLogical(String activeId,int newTmepUnread,boolean isNeedChatViewActive){
        LogEx.d(TAG,"dealWithTempUnreadLogical() " +
                "  newTmepUnread= "+newTmepUnread+" isNeedChatViewActive= "+isNeedChatViewActive);
        if (newTmepUnread < 0){
            newTmepUnread = 0;
        }
        if (isNeedChatViewActive){
            boolean b = Runtime.getInstance().getAllTopicEntity().containsKey(activeId) && AppBuffer.curViewTopicEntity != null
                    && AppBuffer.curViewTopicEntity.getId().equals(activeId);
            if (b){
                TopicEntity activeEntity = Runtime.getInstance().getAllTopicEntity().get(activeId);
                if (activeEntity != null) {
                    activeEntity.setTempUnread(newTmepUnread);
                }
                try {
                    updateTopicEntityTempUnread(activeEntity);
                } catch (DAOException e) {
                    LogEx.w(TAG,"updateTopicEntityTempUnread error == "+e.getMessage());
                }
                AcuServerUtils.notifySessionListChanged();

                DataUtil.dealWithRefreshNotify();
            }
        }else {
            TopicEntity activeEntity = Runtime.getInstance().getAllTopicEntity().get(activeId);
            if (activeEntity != null) {
                activeEntity.setTempUnread(newTmepUnread);
            }
            try {
                updateTopicEntityTempUnread(activeEntity);
            } catch (DAOException e) {
                LogEx.w(TAG,"updateTopicEntityTempUnread error == "+e.getMessage());
            }
            AcuServerUtils.notifySessionListChanged();

            DataUtil.dealWithRefreshNotify();
        }
    }

    private static void updateTopicEntityTempUnread(TopicEntity activeEntity)throws DAOException{
        String id = null;
        Integer tempUnread = null;
        if (activeEntity != null){
            id = activeEntity.getId();
            tempUnread = activeEntity.getTempUnread();
        }
        LogEx.d(TAG,"updateTopicEntityTempUnread() teId == "+id+" tempUnread == "+tempUnread);
        SessionDAO sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);
        SessionDAOObject daoObj = new SessionDAOObject();
        if (activeEntity != null){
            daoObj.fromSession(activeEntity);
        }
        sessionDao.update(daoObj);
    }

    public static SortedMap<String,Topic> queryMessageState(String teId,long seq){
        final SortedMap<String,Topic> map = new SortedMap<>();
        String[] args = {teId,String.valueOf(seq)};
        TopicDAO tDao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        try {
            String sql = "SELECT * FROM TOPIC_V_6 WHERE SID =? AND SEQ =?  ORDER  BY SEQ DESC ";
            tDao.queryBySQL(sql, args, daoObject -> {
                TopicDAOObject tDaoObj = (TopicDAOObject) daoObject;
                Topic topic = tDaoObj.toTopic();
                map.put(topic.getId(),topic);
                return true;
            });
        } catch (DAOException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void updateReplyMessage(String teId,boolean isRecall,long seq){
        String[] args = {teId,String.valueOf(seq)};
        TopicDAO tDao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        try {
            String sql = "SELECT * FROM TOPIC_V_6 WHERE SID =? AND REPLY_SEQ =?  ORDER  BY SEQ DESC ";
            tDao.queryBySQL(sql, args, daoObject -> {
                TopicDAOObject tDaoObj = (TopicDAOObject) daoObject;
                Topic topic = tDaoObj.toTopic();
                RepliedMsg repliedMsg = topic.getRepliedMsg();
                if (repliedMsg != null){
                    repliedMsg.setRecall(isRecall);
                }
                ChatUtils.saveTopic(topic);
                LogEx.d(TAG,"updateReplyMessage teId = "+topic.getTopicEntityId()+" topic Id= "
                        +topic.getId()+" seq = "+topic.getSequence());
                return true;
            });
        } catch (DAOException e) {
            e.printStackTrace();
        }
    }

    public static void dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(Topic topic) {
        boolean needUpdateTempUnread = false;
        if (topic != null && topic.getTopicEntityId() != null){
            if (!Runtime.getInstance().getActiveTopicEntitiess().containsKey(topic.getTopicEntityId()) || AppBuffer.curViewTopicEntity == null){
                needUpdateTempUnread = true;
            }else if (AppBuffer.curViewTopicEntity != null && AppBuffer.curViewTopicEntity.getId().equals(topic.getTopicEntityId())){
                needUpdateTempUnread = true;
            }
        }
        if (needUpdateTempUnread){
            TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(topic.getTopicEntityId());
            if (te != null && te.getUnread() > 0){
                LogEx.d(TAG,"dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence() teUnread= "+te.getUnread()+" tempUnread= "+te.getTempUnread());
                dealWithTempUnreadLogical(te.getId(),te.getTempUnread()+te.getUnread(),false);
            }
        }
    }

    public static void sendBroadCast2ReGetMyTopicReadCountsInActiveTe(Context context) {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type",96);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void forwardTopicsLogical(Activity act,String fromTeId,List<Topic> forwardTopics){
        Bundle bundle = new Bundle();
        bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);

        Intent it = new Intent(act, TopicForwardNewActivity.class);
        it.putExtra("type","forwardTopic");
        it.putExtra("teId", fromTeId);
        it.putExtra("forwardTopicsBundle", bundle);
        act.startActivity(it);
    }
}
