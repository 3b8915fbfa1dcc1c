/*
 * Keeps one UploadWorker per topic entity id for media topics; each is created on first use and
 * runs on a shared fixed pool of five threads. addMediaTopic maps the topic's cid to its entity
 * id, sets the listener, queues the topic and starts the worker. removeWorker unregisters a worker
 * only while it is still the one stored for its entity.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.util.LoggerEx;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * upload upLoadWorker manager
 */
public class UpLoadWorkerManager extends WorkerManager {

    /**
     * Lazily created singleton, assigned under the class lock with double-checked locking.
     */
    private static volatile UpLoadWorkerManager mUpLoadWorkerManager;
    /**
     * Maps each added media topic's cid to its entity id.
     */
    private ConcurrentHashMap<String, String> id2Tid = new ConcurrentHashMap<>();
    /**
     * Upload workers keyed by topic entity id.
     */
    private ConcurrentHashMap<String, Worker> mStringWorkerMap = new ConcurrentHashMap<>();
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private UpLoadWorkerManager() {

    }

    public static UpLoadWorkerManager getInstance() {
        if (mUpLoadWorkerManager == null) {
            synchronized (UpLoadWorkerManager.class) {
                if (mUpLoadWorkerManager == null) {
                    mUpLoadWorkerManager = new UpLoadWorkerManager();
                }
            }
        }
        return mUpLoadWorkerManager;
    }

    public synchronized void addMediaTopic(MediaTopic topic, UploadWorker.UploadListener listener) {
        UploadWorker mMediaWorker = (UploadWorker) mStringWorkerMap.get(topic.getTopicEntityId());
        if (mMediaWorker == null) {
            mMediaWorker = new UploadWorker(mExecutorService);
            mMediaWorker.setTopicEntityId(topic.getTopicEntityId());
            // putIfAbsent keeps a worker already stored under this entity id, and that worker is
            // used instead.
            UploadWorker mMediaWorkerLate = (UploadWorker) mStringWorkerMap.putIfAbsent(topic.getTopicEntityId(), mMediaWorker);
            if (mMediaWorkerLate != null) { //处理并发的情况
                mMediaWorker = mMediaWorkerLate;
            }
        }
        id2Tid.put(topic.getCid(), topic.getTopicEntityId());
        // The listener is passed to the shared per-entity worker on every call and kept with this topic.
        mMediaWorker.setUploadListener(listener);
        mMediaWorker.addTask(topic);
        // start the worker if it is not running yet
        mMediaWorker.ensureStart(mExecutorService);

    }


    /**
     * Remove worker to avoid occupy resource and always waiting for closed worker
     */
    public void removeWorker(UploadWorker messageWorker) {
        if (messageWorker != null && messageWorker.getTopicEntityId() != null) {
            // The two-argument remove succeeds only if the key still maps to this instance, so a
            // newer worker for the same entity stays registered.
            if (mStringWorkerMap.remove(messageWorker.getTopicEntityId(), messageWorker) == true) {
                LoggerEx.network(this, "MessageWorker is removed, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            } else {
                LoggerEx.network(this, "MessageWorker not found, topicEntityId", messageWorker.getTopicEntityId(), "messageWorker", messageWorker);
            }
        }
    }

}
