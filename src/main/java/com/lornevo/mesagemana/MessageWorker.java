/*
 * Sends the queued topics of one topic entity one at a time through the push service, and waits on
 * the worker's own monitor for the server's answer before taking the next one. Topics enter
 * through addMessage, and ensureStart schedules handle on the executor. handle sends the in-flight
 * topic and sleeps until notifySendMessage, called by MessageWorkerManager for a result, a local
 * failure or a network change, sets topicStatus and wakes it. Success rewrites the topic with the
 * server's id, sequence and time and updates storage and UI in dealWithTopic; an error drops the
 * topic with a UI event; a failure or a timeout sends the same topic again. When the loop ends,
 * the worker reschedules itself or unregisters from the manager.
 */
package com.lornevo.mesagemana;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.data.SocketBack;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TopicSendUtil;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * Per-entity sender; mTopic and topicStatus are shared between the sending thread and the result
 * callbacks under this object's monitor.
 */
@SuppressWarnings({"JavadocReference", "MissingJavadoc"})
public class MessageWorker extends Worker {
    private static final String TAG = "MessageWorker";

    // Values of topicStatus: handle writes SENDING before each send, notifySendMessage writes the
    // others, and handle's switch chooses the next step from the value left after the wait.
    static final int TOPIC_STATUS_SENT = 1;
    static final int TOPIC_STATUS_FAILED = 2;
    static final int TOPIC_STATUS_SENDING = 3;
    static final int TOPIC_STATUS_DISCONNECT = 4;
    static final int TOPIC_STATUS_CONNECTED = 5;
    static final int TOPIC_STATUS_ERROR = 6;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOPIC_STATUS_SENT
            , TOPIC_STATUS_FAILED
            , TOPIC_STATUS_SENDING
            , TOPIC_STATUS_DISCONNECT
            , TOPIC_STATUS_CONNECTED
            , TOPIC_STATUS_ERROR
    })
    @interface TOPIC_STATUS {

    }

    // Topic in flight. It is kept across loop passes so that a failed or timed-out topic is sent
    // again. It is cleared by the SENT branch, by the ERROR branch when a response object came
    // back, and by the default branch.
    private Topic mTopic;

    // Pending topics, offered by addMessage from any thread and drained by handle with poll.
    private Queue<Topic> mTopics = new ConcurrentLinkedQueue<>();
    private int topicStatus;
    // Server response stored by notifySendMessage. It is cast to SocketBackTopic on SENT and
    // checked for SocketBackError on ERROR.
    private SocketBack topicBack;
    private String topicEntityId;
    // True while the network is down; it stops the send loop and keeps handle from rescheduling
    // itself.
    private boolean disconnected = false;
    // True from the moment ensureStart schedules handle until handle leaves its loop. It is
    // volatile so that the unlocked first check in ensureStart sees the latest value.
    private volatile boolean isRunning;
    private ExecutorService executorService;


    MessageWorker(ExecutorService executorService) {
        super();
        this.executorService = executorService;
    }


    public Queue<Topic> getTopics() {
        return mTopics;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }


    public boolean isDisconnected() {
        return disconnected;
    }

    void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void handle() {

        // Keeps running while connected and while a topic is either in flight or still queued.
        while (!disconnected && (!mTopics.isEmpty() || mTopic != null)) {
            if (mTopic == null) {
                mTopic = mTopics.poll();
            }
            if (mTopic == null) {
                break;
            }
            // Reset before each send so that, if no answer arrives, SENDING is still set after the
            // wait; the switch treats that as a timeout and resends.
            topicStatus = TOPIC_STATUS_SENDING;
            sendMessage(mTopic);
            long ms;
            synchronized (this) {
                // The wait is normally up to 10 s. It drops to 1 s if the status already became
                // FAILED during sendMessage, for example through MessageWorkerManager.sendFailed
                // when no service exists, so the retry comes quickly.
                ms = 10000;
                if (topicStatus == TOPIC_STATUS_FAILED) {
                    ms = 1000;
                }
                try {
                    LoggerEx.network(this, "sendTopic", mTopic, "wait", ms / 1000, "seconds for result", "topicEntityId", topicEntityId);
                    // The wait is skipped if the answer came during sendMessage. The check and the
                    // wait share the monitor that notifySendMessage takes before notify, so a
                    // wake-up cannot fall between them.
                    if (topicStatus != TOPIC_STATUS_SENT && topicStatus != TOPIC_STATUS_ERROR) {
                        wait(ms);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.t("MessageWorker").e(e,"");
                }
            }

            switch (topicStatus) {
                case TOPIC_STATUS_SENT:
                    if (mTopic != null && topicBack != null) {
                        // The cast relies on handleResult passing a SocketBackTopic together with
                        // the SENT status.
                        SocketBackTopic s = (SocketBackTopic) topicBack;
                        // The local id is saved before the server id overwrites it; dealWithTopic
                        // uses it to delete and re-key the local copy.
                        String tid = mTopic.getId();
                        mTopic.setId(s.getId());
                        mTopic.setSequence(s.getSeq());
                        mTopic.setCreateTime(s.getCreateTime());
                        mTopic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
                        dealWithTopic(mTopic, tid, s.getCid());
                    }
                    // successful topic, just try the next one;
                    LoggerEx.network(this, "topic sent", mTopic, "topicEntityId", topicEntityId);
                    mTopic = null;
                    break;
                case TOPIC_STATUS_FAILED:
                    // if failed, send the same topic again.
                    LoggerEx.network(this, "sendTopic failed", mTopic, "will continue sending", "topicEntityId", topicEntityId);
                    break;
                case TOPIC_STATUS_ERROR:
                    // on a server error, drop the topic and move on
                    Logger.t(TAG).e("TOPIC_STATUS_ERROR");
                    // Without a response object the topic stays in flight and is sent again on the
                    // next pass.
                    if (mTopic != null && topicBack != null) {
                        if (topicBack instanceof SocketBackError) {
                            SocketBackError err = (SocketBackError) topicBack;
                            TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(mTopic.getTopicEntityId());

                            // The failed topic is removed from the runtime's sending set under its
                            // local id before listeners are told.
                            Runtime.getInstance().getSendingTopic().remove(mTopic.getId());

                            List<Event> events = new ArrayList<Event>(1);
                            // Notify UI that the topic failed to send
                            SessionChangedEvent sessionEvent = new SessionChangedEvent();
                            sessionEvent.setSessionId(mTopic.getTopicEntityId());
                            sessionEvent.setActionCode(13);
                            sessionEvent.setObj(mTopic.getId());
                            events.add(sessionEvent);
                            EventManager.getInstance().processUIEvents(events);
                        }
                        LoggerEx.network(this, "topic sent error", mTopic, "topicEntityId", topicEntityId);
                        mTopic = null;
                    }
                    break;
                // Timeout: mTopic stays set, so the next pass sends the same topic again.
                case TOPIC_STATUS_SENDING:
                    LoggerEx.network(this, "topic still sending", mTopic, "waited", ms / 1000, "seconds, the topic still not be sent", "topicEntityId", topicEntityId);
                    break;
                case TOPIC_STATUS_DISCONNECT:
                // These statuses only wake the wait. The disconnected check and the loop condition
                // decide whether to go on, and mTopic stays for a resend after reconnecting.
                case TOPIC_STATUS_CONNECTED:
                    // already called notify.
                    break;
                default:
                    LoggerEx.network(this, "Unexpected topic status", topicStatus, "topic", mTopic, "topic = null at the end", "topicEntityId", topicEntityId);
                    // shall not happen
                    mTopic = null;
                    break;
            }

            // A disconnect reported during this pass ends the loop before another topic is taken.
            if (disconnected) {
                break;
            }
        }

        // Cleared before the queue check so that ensureStart below, or a new topic arriving
        // through addMessageToQueue, can schedule a fresh run.
        isRunning = false;

        // When connected with topics left, the worker starts a new run on the executor instead of
        // looping here. When the queue is empty, it unregisters so that the next topic for this
        // entity creates a new worker. A disconnected worker that still has queued topics stays
        // registered, so connectedToTcp can restart it.
        if ((disconnected || mTopics.isEmpty()) == false) {
            ensureStart(executorService);
            LoggerEx.network(this, "Queue is not empty, continue sending topics, queue size", mTopics.size(), "topicEntityId", topicEntityId);
        } else {
            LoggerEx.network(this, "Worker is done by queue size is empty:", mTopics.size(), "or disconnected", disconnected, "topicEntityId", topicEntityId);
            if (mTopics.isEmpty()) {
                MessageWorkerManager.getInstance().removeWorker(this);
            }
        }
    }

    @Override
    protected void ensureStart(ExecutorService executorService) {
        // Double-checked start: the outer check avoids locking in the common case, and the inner
        // one under the monitor lets only one of several concurrent callers schedule handle.
        if (isRunning == false) {
            synchronized (this) {
                //防止高并发 导致多次请求
                if (isRunning == false) {
                    isRunning = true;
                    // With a null executor the flag is still set, but no run is scheduled.
                    if (executorService != null) {
                        executorService.execute(this::handle);
                    }
                }
            }
        }
    }

    // Serializes the topic to JSON and gives it to the service's push thread; the answer returns
    // later through MessageWorkerManager. Without a service the failure is reported at once, which
    // sets FAILED before handle waits.
    public void sendMessage(Topic topic) {

        if (topic != null) {
            String topicJson = TopicSendUtil.getSendTopicJson(topic);
            HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
            if (service != null) {
                service.sendDataByPushThread(topicJson, topic);
            } else {
                MessageWorkerManager.getInstance().sendFailed(topic);
            }
        }
    }

    // Used for network changes, which carry neither a topic nor a response.
    void notifySendMessage(@TOPIC_STATUS int topicStatus) {
        notifySendMessage(topicStatus, null, null);
    }

    // Used for local send failures, which have a topic but no server response.
    void notifySendMessage(@TOPIC_STATUS int topicStatus, Topic topic) {
        notifySendMessage(topicStatus, topic, null);
    }

    // Applies a successful send. It replaces the stored copy under the local id with the topic
    // under its server id and updates the session. It clears the sending markers for the local id
    // and the cid. For a loaded entity it re-keys the in-memory topic map and notifies UI
    // listeners and local broadcast receivers. Storage errors are only printed, and the later
    // steps still run.
    private void dealWithTopic(Topic lastT, String oldIid, String cid) {

        SortedTopicMap<String, Topic> topics = (SortedTopicMap) Runtime.getInstance().getActiveTopicEntitiess().get(lastT.getTopicEntityId());
        try {
            ChatUtils.deleteTopic(oldIid);
            // Audio topics also have their local file renamed through DataUtil, using the updated
            // topic, before the topic is saved.
            if ("audio".equals(lastT.getContentType())) {
                DataUtil.reNameLocalFileByTopic(lastT);
            }
            ChatUtils.saveTopic(lastT);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        // Evaluated before updateSessionForNewTopic runs, and acted on only after it.
        boolean updateTimer = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(lastT.getTopicEntityId());

        ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(lastT);

        try {
            ChatUtils.updateSessionForNewTopic(lastT, true, true);
        } catch (DAOException e) {
            e.printStackTrace();
        }
        if (updateTimer) {
            DataUtil.updateNotifyAfterSendTopic();
        }

        Runtime.getInstance().getSendingTopic().remove(oldIid);

        if (!TextUtils.isEmpty(cid) && (Runtime.getInstance().getMultiSelectSendingTopic() != null)
                && Runtime.getInstance().getMultiSelectSendingTopic().containsKey(cid)) {
            Runtime.getInstance().getMultiSelectSendingTopic().remove(cid);
        }


        // Only when the entity's topics are loaded in memory: the entry under the local id is
        // replaced by the server id, or the topic is added if no local entry exists. The UI event
        // and the broadcast are sent only in this case.
        if (topics != null) {
            if (topics.containsKey(oldIid)) {
                topics.replaceByKey(oldIid, lastT.getId(), lastT);
            } else {
                topics.put(lastT.getId(), lastT);
            }

            List<Event> events = new ArrayList<Event>(1);
            // Notify UI that the topic was sent
            SessionChangedEvent sessionEvent = new SessionChangedEvent();
            sessionEvent.setSessionId(lastT.getTopicEntityId());
            sessionEvent.setActionCode(100);
            sessionEvent.setObj(oldIid);
            events.add(sessionEvent);
            EventManager.getInstance().processUIEvents(events);
            Context context = Runtime.getInstance().getContext();
            Intent receiverIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
            receiverIntent.putExtra("type", 93);
            receiverIntent.putExtra("socketlastT", lastT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(receiverIntent);
        }

        LogEx.d(TAG, "dealWithTopic: end deal with the backT tcid == " + lastT.getCid());

    }



    // Result and failure statuses take effect only if the topic's cid matches the in-flight topic;
    // they then store the status and response and wake handle. Network statuses always set the
    // disconnected flag and wake the worker. SENDING is ignored.
    void notifySendMessage(@TOPIC_STATUS int topicStatus, Topic topic, SocketBack back) {
        switch (topicStatus) {
            case TOPIC_STATUS_SENT:
            case TOPIC_STATUS_FAILED:
            case TOPIC_STATUS_ERROR:
                if (topic != null) {
                    synchronized (this) {
                        Topic current = mTopic;
                        if (current != null && topic.getCid().equals(current.getCid())) {
                            this.topicStatus = topicStatus;
                            this.topicBack = back;
                            this.notify();
                        } else {
                            Logger.e("");
                        }
                    }
                }
                break;
            case TOPIC_STATUS_DISCONNECT:
                synchronized (this) {
                    disconnected = true;
                    LoggerEx.network(this, "Network disconnected while sending topic", mTopic, "topicEntityId", topicEntityId);
                    this.topicStatus = topicStatus;
                    this.notify();
                }
                break;
            case TOPIC_STATUS_CONNECTED:
                synchronized (this) {
                    disconnected = false;
                    LoggerEx.network(this, "Network connected for sending topic", mTopic, "topicEntityId", topicEntityId);
                    this.topicStatus = topicStatus;
                    this.notify();
                }
                break;
            case TOPIC_STATUS_SENDING:
                // do nothing;
                break;
            default:
                Logger.e("");
        }
    }

    /**
     * add message to mTopics Queue
     * it's the only entry for MessageWorker
     */
    void addMessage(Topic topic) {
        mTopics.offer(topic);
    }

    // Manager callers pass this value back into notifySendMessage as the topic whose cid is
    // compared.
    public Topic getTopic() {
        return mTopic;
    }


}
