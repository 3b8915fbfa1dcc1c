/*
 * Keeps one MessageWorker per topic entity id and routes topics and server answers to them.
 * addMessageToQueue creates or reuses the worker, maps the topic's cid to its entity id, queues
 * the topic and starts the worker. handleResult and handleResultError find the entity from the
 * answer's id, drop that mapping and wake the worker with SENT or ERROR; sendFailed reports local
 * failures. Network changes go to every registered worker, and a worker unregisters through
 * removeWorker once its queue is empty. All workers share one fixed pool of five threads.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.Topic;
import com.lornevo.hailstorm.data.SocketBackError;
import com.lornevo.hailstorm.data.SocketBackTopic;
import com.lornevo.util.LoggerEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"JavadocReference", "MissingJavadoc"})
public class MessageWorkerManager extends WorkerManager {
    // Workers keyed by topic entity id.
    private ConcurrentHashMap<String, Worker> mStringWorkerMap = new ConcurrentHashMap<>();
    // Maps each queued topic's cid to its entity id until an answer for that id arrives.
    private ConcurrentHashMap<String, String> id2Tid = new ConcurrentHashMap<>();
    // Connection state given to each new worker; volatile so that callers on other threads see the
    // latest value.
    private volatile boolean connected = false;
    // Each running handle holds a pool thread while it waits, so at most five entities send at the
    // same time.
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private static volatile MessageWorkerManager mMessageWorkerManager;

    private MessageWorkerManager() {

    }

    // Lazily created singleton, using double-checked locking on the volatile field.
    public static MessageWorkerManager getInstance() {
        if (mMessageWorkerManager == null) {
            synchronized (MessageWorkerManager.class) {
                if (mMessageWorkerManager == null) {
                    mMessageWorkerManager = new MessageWorkerManager();
                }
            }
        }
        return mMessageWorkerManager;
    }

    /**
     * Add message to queue
     *
     * @param topic topic which need to be queued
     */
    public synchronized void addMessageToQueue(Topic topic) {
        MessageWorker mMessageWorker = (MessageWorker) mStringWorkerMap.get(topic.getTopicEntityId());
        if (mMessageWorker == null) {
            mMessageWorker = new MessageWorker(mExecutorService);
            // A worker created while offline starts disconnected, so its first run exits at once
            // and it waits for connectedToTcp.
            mMessageWorker.setDisconnected(!connected);
            mMessageWorker.setTopicEntityId(topic.getTopicEntityId());
            // putIfAbsent keeps any worker already registered under this entity id, and that
            // worker is used instead.
            MessageWorker mMessageWorkerLate = (MessageWorker) mStringWorkerMap.putIfAbsent(topic.getTopicEntityId(), mMessageWorker);
            if (mMessageWorkerLate != null) { //处理并发的情况
                mMessageWorker = mMessageWorkerLate;
            }
        }
        // The mapping is recorded before the topic is queued so that an answer can find the
        // entity.
        id2Tid.put(topic.getCid(), topic.getTopicEntityId());
        mMessageWorker.addMessage(topic);

        LoggerEx.network(this, "added message", topic);

        mMessageWorker.ensureStart(mExecutorService);
    }

    /**
     * Handle error result for topic
     *
     * @param backError result from server side
     */
    public void handleResultError(SocketBackError backError) {
        // The error's forId is looked up among the stored cids. The mapping is removed even when
        // no worker is found, so a second answer for the same id is only logged.
        String teId = id2Tid.get(backError.getForId());
        id2Tid.remove(backError.getForId());
        if (teId != null) {
            Worker worker = mStringWorkerMap.get(teId);
            if (worker != null) {
                MessageWorker mMessageWorker = (MessageWorker) worker;
                //The topic for the result with id is the one queued
                Topic topic = mMessageWorker.getTopic();
                // The worker's in-flight topic is passed on, not a topic found by the answer's id.
                if (topic != null ) {
                    mMessageWorker.notifySendMessage(MessageWorker.TOPIC_STATUS_ERROR, topic, backError);
                    LoggerEx.network(this, "topic result", backError, "on worker", worker, "teId", teId);
                } else {
                    LoggerEx.network(this, "topic not found for SocketBackTopic", backError, "on worker", worker, "teId", teId);
                }
            } else {
                // topic entity id missed? potential issue
                LoggerEx.network(this, "worker not found for SocketBackTopic", backError, "teId", teId);
            }
        } else {
            LoggerEx.network(this, "teId not found for SocketBackTopic", backError);
        }
    }

    /**
     * Handle result for topic
     *
     * @param backTopic result from server side
     */
    public void handleResult(SocketBackTopic backTopic) {
        // Despite its name, this holds the entity id found under the answer's cid.
        String cid = id2Tid.get(backTopic.getCid());
        id2Tid.remove(backTopic.getCid());
        if (cid != null) {
            Worker worker = mStringWorkerMap.get(cid);
            if (worker != null) {
                MessageWorker mMessageWorker = (MessageWorker) worker;
                //The topic for the result with id is the one queued
                Topic topic = mMessageWorker.getTopic();
                if (topic != null) {
                    mMessageWorker.notifySendMessage(MessageWorker.TOPIC_STATUS_SENT, topic, backTopic);
                    LoggerEx.network(this, "topic result", backTopic, "on worker", worker, "teId", cid);
                } else {
                    LoggerEx.network(this, "topic not found for SocketBackTopic", backTopic, "on worker", worker, "teId", cid);
                }
            } else {
                // topic entity id missed? potential issue
                LoggerEx.network(this, "worker not found for SocketBackTopic", backTopic, "teId", cid);
            }
        } else {
            LoggerEx.network(this, "teId not found for SocketBackTopic", backTopic);
        }
    }

    /**
     * notify MessageWorker for the status that topic sent failed
     *
     * @param topic for topic which sent failed
     */
    public void sendFailed(Topic topic) {
        // The worker is found directly by entity id; no id2Tid entry is used or removed here.
        String stringId = topic.getTopicEntityId();
        Worker worker = mStringWorkerMap.get(stringId);
        if (worker != null) {
            MessageWorker mMessageWorker = (MessageWorker) worker;
            Topic worketTopic = mMessageWorker.getTopic();
            if (worketTopic != null) {
                // FAILED makes the worker send its in-flight topic again after a short wait.
                mMessageWorker.notifySendMessage(MessageWorker.TOPIC_STATUS_FAILED, worketTopic);
                LoggerEx.network(this, "Topic send failed", topic, "on worker", worker, "teId", stringId);
            } else {
                LoggerEx.network(this, "topic not found for sending topic", topic, "on worker", worker, "teId", stringId);
            }
        } else {
            LoggerEx.network(this, "worker not found for sending topic", topic, "teId", stringId);
        }
    }

    /**
     * If socket is disconnected, we need to notify the message workers to stop sending
     */
    public void disconnectedFromTcp() {
        LoggerEx.network(this);
        // Cleared first so that workers created from now on start disconnected.
        connected = false;
        for (Map.Entry<String, Worker> entry : mStringWorkerMap.entrySet()) {
            MessageWorker worker = (MessageWorker) entry.getValue();
            // Each worker is woken, and its loop stops while keeping its in-flight topic and
            // queue.
            worker.notifySendMessage(MessageWorker.TOPIC_STATUS_DISCONNECT);
        }
    }

    /**
     * We need to restart all sending operation after scoket connected again.
     */
    public void connectedToTcp() {
        LoggerEx.network(this);
        connected = true;
        for (Map.Entry<String, Worker> entry : mStringWorkerMap.entrySet()) {
            MessageWorker mMessageWorker = (MessageWorker) entry.getValue();
            mMessageWorker.notifySendMessage(MessageWorker.TOPIC_STATUS_CONNECTED);
            // After the flag is cleared, the worker is restarted; ensureStart does nothing for a
            // worker whose run is still active, and that run simply continues once woken.
            mMessageWorker.ensureStart(mExecutorService);
        }
    }

    /**
     * Remove worker to avoid occupy resource and always waiting for closed worker
     */
    synchronized void removeWorker(MessageWorker messageWorker) {
        if (messageWorker != null && messageWorker.getTopicEntityId() != null) {
            // The two-argument remove succeeds only if the key still maps to this instance, so a
            // newer worker for the same entity is kept.
            if (mStringWorkerMap.remove(messageWorker.getTopicEntityId(), messageWorker) == true) {
                LoggerEx.network(this, "MessageWorker is removed, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            } else {
                LoggerEx.network(this, "MessageWorker not found, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            }
        }
    }
}
