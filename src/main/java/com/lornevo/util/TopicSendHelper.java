/*
 * Sends chat topics and applies the server's acknowledgements to them. addTask hands each topic to
 * MessageWorkerManager's queue. The @Deprecated members keep their own deque, myQeen, which
 * MyThread drains from its tail under the lock monitor, sending each topic through TopicSendUtil's
 * JSON and HailStormService. When the socket returns a SocketBackTopic, dealWithSocketBackTopic
 * matches it by cid, either in Runtime's multi-select map or against the queue tail. It copies the
 * server id, sequence and time onto the local topic. dealWithTopic then re-keys storage, the
 * session, the sending maps and the in-memory topic map from the old id to the new one, and
 * notifies the UI.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @info: 管理单条发送 多选转发单条自己处理
 */
public class TopicSendHelper {
    private static final String TAG = "TopicSendHelper";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    /**
     * Pending topics; the tail is the one in flight, since both the worker thread and
     * removeLastTask work only on getLast, and a sent topic stays queued until its acknowledgement
     * removes it.
     */
    private LinkedBlockingDeque<Topic> myQeen;
    /**
     * True from the moment the thread sends the tail until its timed wait ends or a removal clears
     * it; while true the thread picks no new task.
     */
    private boolean isDoingTask = false;
    private boolean isWaiting = false;
    /**
     * Zero-length array used only as the monitor for synchronized, wait and notify.
     */
    private final int lock[] = new int[0];
    /**
     * Milliseconds the thread waits after sending one topic before clearing isDoingTask; a value
     * of 0 or less skips that wait.
     */
    private int SINGLETASK_IDLETIME = 3000;
    private int ADDTASK_NOTIFY_SPLITETIME = 1000;
    /**
     * Only reset to 0 and logged; nothing in this class increments it.
     */
    private int idelCounts = 0;
    private long latestAddTime = 0;
    /**
     * Tags passed to notifyTheThread to say what triggered the wake-up.
     */
    private static String NOTYFY_TYPE_ADDTASK = "addTask";
    private static String NOTYFY_TYPE_AFTERDEALBACKT = "afterDealBackT";

    /**
     * Public, so code other than getInstance can build separate helpers, each with its own deque
     * and flags.
     */
    public TopicSendHelper() {
        myQeen = new LinkedBlockingDeque<>();
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the JVM's
     * class-initialisation rules create the singleton lazily and exactly once.
     */
    private static class SingletonHodler {
        private static final TopicSendHelper instance = new TopicSendHelper();
    }

    public static TopicSendHelper getInstance() {
        return SingletonHodler.instance;
    }

    /**
     * Goes straight to MessageWorkerManager and never touches myQeen, so the deprecated queue
     * logic below does not see these topics.
     */
    public void addTask(Topic t) {
        MessageWorkerManager.getInstance().addMessageToQueue(t);
    }

    @Deprecated
    class MyThread extends Thread {
        @Override
        public void run() {
            while (true) {
                Topic toDoTask = null;
                synchronized (lock) {
                    // The tail is read, not removed. If no acknowledgement removes it, the next
                    // pass after the wait sends the same topic again. With SINGLETASK_IDLETIME at
                    // 3000, that resend comes about every 3 s.
                    if (!isDoingTask && !myQeen.isEmpty()) {
                        toDoTask = myQeen.getLast();
                        if (null != toDoTask) {
                            logTopicInfo("run ", toDoTask);
                            LogEx.d(TAG, "run: qeen size == " + myQeen.size());
                            isDoingTask = true;
                            sendTopicLogical(toDoTask);
                        }
                        try {
                            if (SINGLETASK_IDLETIME > 0) { // 每隔一段时间唤醒来一次
                                LogEx.d(TAG, "thread will wait idleTime idelCounts == " + idelCounts);
                                // Timed wait on the monitor, which releases the lock so
                                // acknowledgement handling can run in the meantime; an early
                                // notify on lock also ends it.
                                lock.wait(SINGLETASK_IDLETIME);
                                isDoingTask = false;
                                LogEx.d(TAG, "thread end wait idleTime idelCounts == " + idelCounts);
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogEx.d(TAG, "run: befor cheeck if need thread sleep isDoingTask == " + isDoingTask
                            + " myQeen.isEmpty() == " + myQeen.isEmpty());
                    // With nothing in flight and nothing queued, the thread blocks with no
                    // timeout; only a notify on lock can wake it.
                    if (!isDoingTask && myQeen.isEmpty()) {//挂起
                        try {
                            LogEx.d(TAG, "topic send thread is sleeping ");
                            idelCounts = 0;
                            isWaiting = true;
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Deprecated
    private void removeLastTask(Topic t) {
        LogEx.d(TAG, "removeLastTask: ");
        if (t == null || myQeen.isEmpty()) return;
        Topic lT = myQeen.getLast();
        if (lT != null && lT.getCid().equals(t.getCid())) {
            myQeen.removeLast();
            isDoingTask = false;
            idelCounts = 0;
            LogEx.d(TAG, "removeLastTask: myQeen.removeLast() tcId == " + t.getCid());
        }
    }

    @Deprecated
    public void removeTask(Topic t) {
        LogEx.d(TAG, "removeTask: ");
        try {
            if (!myQeen.isEmpty() && myQeen.contains(t)) {
                if (myQeen.size() == 1) {
                    isDoingTask = false;
                    idelCounts = 0;
                }
                myQeen.remove(t);
                LogEx.d(TAG, "removeTask: successed");
            }
        } catch (Exception e) {
            LogEx.d(TAG, "removeTask: error == " + e.getMessage());
        }
    }

    @Deprecated
    public void clearAllTask() {
        LogEx.d(TAG, "clearAllTask: ");
        try {
            if (!myQeen.isEmpty()) {
                myQeen.clear();
                isDoingTask = false;
                idelCounts = 0;
            }
        } catch (Exception e) {
            LogEx.d(TAG, "clearAllTask: error == " + e.getMessage());
        }
    }

    @Deprecated
    private Topic getLastTask() {
        LogEx.d(TAG, "getLastTask: ");
        if (!myQeen.isEmpty()) {
            return myQeen.getLast();
        } else {
            return null;
        }
    }

    @Deprecated
    private void notifyTheThread(String notifyType) {
    }

    @Deprecated
    private void sendTopicLogical(Topic task) {
        LogEx.d(TAG, "sendTopicLogical: ");
        if (null == task) return;
        String topicStr = TopicSendUtil.getSendTopicJson(task);
        logTopicInfo("sendTopicLogical", task);
        HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
        if (hailStormService != null) {
            hailStormService.sendDataByPushThread(topicStr, task);
        }
    }

    @Deprecated
    private void logTopicInfo(String f, Topic t) {
        if (t instanceof TextTopic) {
            Log.d(TAG, f + ": content == " + ((TextTopic) t).getText() + "  getTopicEntityId == " + t.getTopicEntityId());

        } else {
            LogEx.d(TAG, f + ":  tcid == " + t.getCid());
        }
    }

    @Deprecated
    public void dealWithSocketBackTopic(SocketBackTopic backT) {
        LogEx.d(TAG, "SocketBack: backT tcid == " + (backT != null ? backT.getCid() : null));
        try {
            if (backT != null && Runtime.getInstance().getMultiSelectSendingTopic() != null
                    && Runtime.getInstance().getMultiSelectSendingTopic().containsKey(backT.getCid())) {
                Topic lastT = Runtime.getInstance().getMultiSelectSendingTopic().get(backT.getCid());
                if (lastT != null) {
                    // The pre-acknowledgement id is kept before setId overwrites it, because
                    // dealWithTopic needs it to find the stored record and the map entries under
                    // the old key.
                    String oldTid = lastT.getId();
                    lastT.setId(backT.getId());
                    lastT.setSequence(backT.getSeq());
                    lastT.setCreateTime(backT.getCreateTime());
                    lastT.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
                    dealWithTopic(lastT, oldTid, backT.getCid());
                }
            } else {
                Topic lastT = getInstance().getLastTask();
                LogEx.d(TAG, "SocketBack: lastT lastcid == " + (lastT != null ? lastT.getCid() : null));
                if (lastT != null && lastT.getCid() != null && backT != null
                        && lastT.getCid().equals(backT.getCid())) {
                    String oldTid = lastT.getId();
                    // Dequeued before the re-keying, so the worker thread cannot resend a topic
                    // the server has already accepted.
                    removeLastTask(lastT);
                    LogEx.d(TAG, "SocketBack: get the back topic and will remove it from qeen");
                    lastT.setId(backT.getId());
                    lastT.setSequence(backT.getSeq());
                    lastT.setCreateTime(backT.getCreateTime());
                    lastT.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
                    // A null cid makes dealWithTopic leave the multi-select map alone, since this
                    // topic came from the queue.
                    dealWithTopic(lastT, oldTid, null);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "SocketBack: error == " + e.getMessage());
        } finally {
            // Always runs, even after a swallowed exception; notifyTheThread's body is empty, so
            // this call does nothing.
            notifyTheThread(NOTYFY_TYPE_AFTERDEALBACKT);
        }
    }

    @Deprecated
    private void dealWithTopic(Topic lastT, String old, String cid) {
        // Looked up before any change; a null map means the session is not held in memory, and the
        // event and broadcast steps are then skipped.
        SortedTopicMap<String, Topic> topicMap = Runtime.getInstance().getActiveTopicEntitiess().get(lastT.getTopicEntityId());
        try {
            // The record is deleted under the old id and saved under the server id. A DAOException
            // from the delete skips the save; either way the error is printed and the steps go on.
            ChatUtils.deleteTopic(old);
            ChatUtils.saveTopic(lastT);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // Evaluated before updateSessionForNewTopic runs, and used afterwards to decide whether to
        // refresh the notification.
        boolean isCurSession = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(lastT.getTopicEntityId());
        ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(lastT);
        try {
            ChatUtils.updateSessionForNewTopic(lastT, true, true);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        if (isCurSession) {
            DataUtil.updateNotifyAfterSendTopic();
        }
        // The sending map is keyed by the old local id, so it must be cleared with old and not
        // with the new id.
        if (Runtime.getInstance().getSendingTopic().containsKey(old))
            Runtime.getInstance().getSendingTopic().remove(old);
        if (!TextUtils.isEmpty(cid) && Runtime.getInstance().getMultiSelectSendingTopic() != null
                && Runtime.getInstance().getMultiSelectSendingTopic().containsKey(cid)) {
            Runtime.getInstance().getMultiSelectSendingTopic().remove(cid);
        }
        if (null != topicMap) {
            // Moves the entry from the old key to the server id, or inserts it under the new id
            // when the old key is absent.
            if (topicMap.containsKey(old))
                topicMap.replaceByKey(old, lastT.getId(), lastT);
            else
                topicMap.put(lastT.getId(), lastT);
            // UI event for the session, carrying action code 100 and the old id, so listeners can
            // find the entry that was replaced.
            List<Event> events = new ArrayList<Event>(1);
            SessionChangedEvent updateEvent = new SessionChangedEvent();
            updateEvent.setSessionId(lastT.getTopicEntityId());
            updateEvent.setActionCode(100);
            updateEvent.setObj(old);
            events.add(updateEvent);
            EventManager.getInstance().processUIEvents(events);

            // A local broadcast with type extra 93 carries the updated topic to the session
            // receiver.
            Context context = Runtime.getInstance().getContext();
            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            intent.putExtra("type", 93);
            intent.putExtra("socketlastT", lastT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        LogEx.d(TAG, "dealWithTopic: end deal with the backT tcid == " + lastT.getCid());
    }
}
