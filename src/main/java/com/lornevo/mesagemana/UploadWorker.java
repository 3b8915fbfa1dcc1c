/*
 * Drains a queue of media topics on a shared executor: it uploads each topic's file, rewrites its
 * resource ids from the server's reply, and hands it to TopicSendHelper, telling that topic's
 * listener of success or error. Callers queue topics with addTask, which pins the current listener
 * to the topic, and then call ensureStart, which submits handle only while isRunning is false.
 * handle polls until the queue is empty and clears isRunning. It then restarts itself if topics
 * arrived meanwhile, and otherwise removes the worker from UpLoadWorkerManager.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.TopicSendHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class UploadWorker extends Worker {
    /**
     * A concurrent queue, since addTask may run while handle drains the queue on a pool thread.
     */
    private Queue<MediaTopic> mTopics = new ConcurrentLinkedQueue<MediaTopic>();
    @TOPIC_STATUS
    private int topicStatus;
    private ExecutorService executorService;
    /**
     * Volatile, so the unlocked first check in ensureStart sees the value that handle clears on
     * the pool thread.
     */
    private volatile boolean isRunning;
    private String topicEntityId;

    /**
     * Holds the topic taken for the current pass; uploadTask resets it to null first, so the next
     * loop turn polls again.
     */
    private MediaTopic mTopic;
    private UploadWorker.UploadListener mUploadListener;
    /**
     * The listener given with each queued topic, so each topic's result reaches its own caller.
     */
    private final Map<MediaTopic, UploadListener> mListeners = new ConcurrentHashMap<>();

    /**
     * Status codes; FAILED is 1 << 1, which is 2, so the values run from 1 to 6.
     */
    static final int TOPIC_STATUS_SENT = 1;
    static final int TOPIC_STATUS_FAILED = 1 << 1;
    static final int TOPIC_STATUS_SENDING = 3;
    static final int TOPIC_STATUS_DISCONNECT = 4;
    static final int TOPIC_STATUS_CONNECTED = 5;
    static final int TOPIC_STATUS_ERROR = 6;

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }

    UploadWorker(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public String getTopicEntityId() {
        // Never null: an unset id reads as an empty string.
        return topicEntityId == null ? "" : topicEntityId;
    }

    @Override
    protected void handle() {
        // Each turn polls one topic and hands it to uploadTask; the inner null check covers a poll
        // that returns null even though isEmpty was false.
        while (!mTopics.isEmpty()) {
            if (mTopic == null && (mTopic = mTopics.poll()) == null) {
                break;
            }
            topicStatus = TOPIC_STATUS_SENDING;
            uploadTask(mTopic);
        }
        // Cleared before the queue is checked again, so a topic added after the loop ended can
        // still start a new run through ensureStart.
        isRunning = false;
        // If the queue is not empty, continue to handle topics; otherwise stop the
        // worker.
        if (!mTopics.isEmpty()) {
            ensureStart(executorService);
            LoggerEx.network(this, "Queue is not empty, continue sending topics, queue size",
                    mTopics.size(), "topicEntityId", this.topicEntityId);
        } else {
            LoggerEx.network(this, "Worker is done by queue size is empty:", mTopics.size(),
                    "or disconnected", "topicEntityId", this.topicEntityId);
            if (mTopics.isEmpty()) {
                // Worker stopped, remove me.
                UpLoadWorkerManager.getInstance().removeWorker(this);
            }
        }
    }

    private void uploadTask(MediaTopic mt) {
        // Clears the current-topic slot before the checks below, so handle polls a fresh topic
        // next time even when this one is skipped.
        mTopic = null;
        // Topics whose resource id is null or has no '-' are dropped without an upload and without
        // telling any listener.
        if (mt == null || mt.getResourceId() == null || !mt.getResourceId().contains("-")) {
            return;
        }

        // Removing the listener rather than reading it means each queued entry reports at most
        // once; the lookup relies on MediaTopic's equals and hashCode.
        UploadListener listener = mListeners.remove(mt);
        // The first lambda handles the server reply and the second handles any error; this method
        // returns once subscribe returns.
        UploadModule.getInstance().uploadTopicFile(mt).subscribe(responseBody -> {
            if (responseBody == null) {
                throw new IllegalArgumentException("");
            }
            // The reply is keyed by the topic's current resource id, with a "rid" field holding
            // the id to use from now on; for example {"a-1":{"rid":"b7"}} turns resource id "a-1"
            // into "b7". A key missing from the reply leaves the id as it was.
            if (!responseBody.isJsonNull()) {
                JsonElement element = responseBody.get(mt.getResourceId());
                if (element != null && element.isJsonObject()) {
                    element = ((JsonObject) element).get("rid");
                    if (element != null) {
                        mt.setResourceId(element.getAsString());
                    }
                }
                // A thumbnail topic carries a second resource id, which is looked up and replaced
                // from the same reply in the same way.
                if (mt instanceof ThumbnailMediaTopic) {
                    ThumbnailMediaTopic thumbnailMediaTopic = (ThumbnailMediaTopic) mt;
                    element = responseBody.get(thumbnailMediaTopic.gettResourceId());
                    if (element != null && element.isJsonObject()) {
                        element = ((JsonObject) element).get("rid");
                        if (element != null) {
                            thumbnailMediaTopic.settResourceId(element.getAsString());
                        }
                    }
                }
            }
            // The listener hears of success before the topic, now carrying the new ids, is queued
            // with TopicSendHelper for sending.
            if (listener != null) {
                listener.success(mt);
            }
            TopicSendHelper.getInstance().addTask(mt);

        }, throwable -> {
            // On error only the listener is told; the topic is not passed on for sending.
            if (listener != null) {
                listener.error(mt);
            }
        });
    }

    @Override
    protected void ensureStart(ExecutorService executorService) {
        // Double-checked: the unlocked test skips the lock when a run is already active, and the
        // locked test stops two callers from both submitting handle.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    // With a null executor the flag is still set, but nothing is submitted.
                    if (executorService != null) {
                        executorService.execute(this::handle);
                    }
                }
            }
        }
    }

    /**
     * A source-only marker for fields meant to hold one of the TOPIC_STATUS constants; it has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TOPIC_STATUS {}

    /**
     * This only queues the topic, with the listener set for it; ensureStart must be called
     * separately to begin draining.
     */
    void addTask(MediaTopic mediaTopic) {
        // The listener in place now is stored before the topic is offered, so a running handle
        // that polls the topic already finds its listener; later setUploadListener calls do not
        // change it.
        if (mUploadListener != null) {
            mListeners.put(mediaTopic, mUploadListener);
        }
        mTopics.offer(mediaTopic);
    }

    /**
     * Callback for one upload: success receives the topic after its ids are rewritten, and error
     * receives it when the upload stream reports a failure.
     */
    public interface UploadListener {
        void success(Topic topic);

        void error(MediaTopic mediaTopic);
    }
}
