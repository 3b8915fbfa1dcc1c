/*
 * Holds one lazily created TCMessageWorker behind a process-wide singleton. addMessageToQueue
 * creates the worker on first use with the inherited executor, queues the data and makes sure the
 * worker's loop is running. handleResult forwards a matching result id as a SENT status so the
 * worker moves on to the next item.
 */
package com.lornevo.new_im;

import com.lornevo.mesagemana.WorkerManager;
import com.lornevo.new_im.transport.tcp.data.Data;

public class TcMessageWorkerManager extends WorkerManager{
    private static TcMessageWorkerManager mTcMessageWorkerManager;
    private TCMessageWorker mTCMessageWorker;
    private TcMessageWorkerManager(){
    }

    public static TcMessageWorkerManager getInstance(){
        if (mTcMessageWorkerManager==null){
            synchronized (TcMessageWorkerManager.class){
                if (mTcMessageWorkerManager==null){
                    mTcMessageWorkerManager=new TcMessageWorkerManager();
                }
            }
        }
        return mTcMessageWorkerManager;
    }

    /**
     * Synchronized, so concurrent first calls share one worker; ensureStart is a no-op while a run
     * is active.
     */
    public synchronized void addMessageToQueue(Data data){
        if (mTCMessageWorker==null){
            mTCMessageWorker=new TCMessageWorker(mExecutorService);
        }
        mTCMessageWorker.addIncomingData(data);
        mTCMessageWorker.ensureStart(mExecutorService);
    }

    /**
     * The item currently being sent is marked SENT when resultId is its id.
     */
    public void handleResult(String resultId) {
        if (mTCMessageWorker!=null){
            Data currentSengdingData = mTCMessageWorker.getCurrentSengdingData();
            // A result for any other id, or one arriving before a worker exists, is ignored.
            if (currentSengdingData!=null&&currentSengdingData.getId().equals(resultId)){
                mTCMessageWorker.notifySendMessage(TCMessageWorker.Message_STATUS_SENT,currentSengdingData);
            }

        }

    }
}
