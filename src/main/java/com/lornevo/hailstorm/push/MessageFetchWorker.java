/*
 * Runs as queued WorkManager work to fetch and store the messages of one topic after a push.
 * doWork reads the topic id and target sequence from its input and compares the sequence with the
 * topic's cached mcseq. It then requests that many messages from PreFetchService, starting at the
 * cached sequence, and saves them through TopicStorage.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.fetch.PreFetchService;
import com.lornevo.storage.TopicStorage;
import com.orhanobut.logger.Logger;

import java.util.concurrent.atomic.AtomicReference;

public class MessageFetchWorker extends Worker {
    private static final String TAG = "MessageFetchWorker";

    public MessageFetchWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data data = getInputData();
        String topicId = data.getString("topicId");
        long seq = data.getLong("sequence", 0);
        Logger.d("worker"+topicId);
        // Input without a topic id fails at once, before any request.
        if (TextUtils.isEmpty(topicId)) {
            return ListenableWorker.Result.failure();
        }
        Long seqofmsg =  data.getLong("seq",0);
        Logger.d("seq"+seqofmsg);

        String userId = com.lornevo.runtime.Runtime.getInstance().getUserId();

        TopicEntity topicEntity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(topicId);
        AtomicReference<ListenableWorker.Result> atomicResult = new AtomicReference<>();
        long latestSequence = 0;
        // An unknown topic starts from sequence 0, so count equals the pushed seq.
        if (topicEntity != null) {
            latestSequence = (topicEntity.getMcseq());
        }
        // Example: a pushed seq of 120 with a cached mcseq of 115 gives count 5; seq 100 against
        // 115 gives -15, which is raised to 1; equal values give 0.
        long count = (seqofmsg-latestSequence);
        if (count<0){
            count = 1;
        }
        Logger.t(TAG).d("topicID:"+topicId+"latestSequence:"+latestSequence+"userId:"+userId);
        NetClient.create(PreFetchService.class).getTopics(topicId, latestSequence, count, userId)
                .compose(TopicStorage.saveTopic(topicId))
                .subscribe(aBoolean -> {
                    // The success and error callbacks store success or failure in atomicResult,
                    // whose value doWork returns.
                    atomicResult.set(ListenableWorker.Result.success());
                }, throwable -> {
                    atomicResult.set(ListenableWorker.Result.failure());
                    Logger.t(TAG).e(throwable, "prefetch error");
                });
        return atomicResult.get();
    }
}
