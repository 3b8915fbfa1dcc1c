/*
 * Sends queued Data one item at a time, holding each until a matching status arrives. handle()
 * keeps the current item or polls the next, sends it through the service instance, then waits on
 * the worker's monitor for up to 10 seconds, or 1 second when the status is already FAILED. Only a
 * SENT status clears the current item; any other outcome, a timeout included, sends it again on
 * the next pass. ensureStart() runs handle() on the executor unless a run is already active, and
 * handle() starts a new run if items arrived while it was finishing.
 */
package com.lornevo.new_im;

import com.lornevo.mesagemana.Worker;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class TCMessageWorker extends Worker {
    /**
     * notifySendMessage accepts only SENT, FAILED and ERROR; handle() itself sets SENDING.
     */
    static final int Message_STATUS_SENT=1;
    static final int Message_STATUS_FAILED=2;
    static final int Message_STATUS_SENDING=3;
    static final int Message_STATUS_DISCONNECT=4;
    static final int Message_STATUS_CONNECTED=5;
    static final int Message_STATUS_ERROR=6;
    @Retention(RetentionPolicy.SOURCE)
    @interface MESSAGE_STATUS{}

    /**
     * Stays set across retries until a SENT status clears it.
     */
    private Data currentSengdingData;

    public ExecutorService getExecutorService() {
        return executorService;
    }

    private ExecutorService executorService;

    public Data getCurrentSengdingData() {
        return currentSengdingData;
    }

    private Queue<Data> mData = new ConcurrentLinkedQueue<>();
    /**
     * Guards ensureStart against a second concurrent run; handle() clears it when its loop ends.
     */
    private boolean isRunning=false;


    private @MESSAGE_STATUS int messageStaus;

    public TCMessageWorker(ExecutorService executorService) {
        this.executorService=executorService;
    }

    @Override
    protected void handle() {
        // Continues while there is a current item or the queue yields one, and the poll here
        // assigns the next item. Example: queue [a, b] with no current item polls a; once a is
        // SENT, b is polled; with the queue empty and no current item the loop exits.
        while ((!mData.isEmpty()||
                currentSengdingData!=null)
                && (currentSengdingData!=null||
                    (currentSengdingData=mData.poll())!=null)){
            messageStaus=Message_STATUS_SENDING;
            sendMessage(currentSengdingData);
            long waitTime=10000;
            synchronized (this){
                if (messageStaus==Message_STATUS_FAILED){
                    waitTime=1000;
                }
                Logger.t("Conference").d("sending message data："+currentSengdingData+"wait time:"+waitTime/1000+"second");
                try {
                    // No wait when the status is already SENT or ERROR by the time the lock is
                    // taken. ERROR keeps the item and resends it at once.
                    if (messageStaus==Message_STATUS_SENDING||messageStaus==Message_STATUS_FAILED){
                        wait(waitTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // keep the current message for a retry unless it was confirmed
            if (messageStaus==Message_STATUS_SENT){
                currentSengdingData=null;
            }
        }

        isRunning=false;

        // Items offered after the loop ended but before isRunning was cleared would otherwise sit
        // unsent, so a new run is started.
        if (!mData.isEmpty()){
            ensureStart(executorService);

        }


    }

    @Override
    protected void ensureStart(ExecutorService executorService) {
        super.ensureStart(executorService);
        if (!isRunning){
            synchronized (this){
                if (!isRunning){
                    isRunning=true;
                    if (executorService!=null){
                        executorService.execute(this::handle);
                    }

                }
            }
        }

    }

    private void sendMessage(Data data) {
        if (NewIMHailStormService.getInstance()!=null){
            NewIMHailStormService.getInstance().send(data);
        }else {
            // Passes no data, so the id check in notifySendMessage returns early and the status
            // stays SENDING.
            notifySendMessage(Message_STATUS_FAILED);
        }

    }

    void notifySendMessage(@MESSAGE_STATUS int status,Data data) {
        Data current=currentSengdingData;
        // Accepts only SENT, FAILED or ERROR for data whose id equals the current item's id; a
        // late result for an earlier item is ignored.
        if ((status==Message_STATUS_SENT||status==Message_STATUS_FAILED||status==Message_STATUS_ERROR)&&data!=null
        &&current!=null&&data.getId().equals(current.getId())){
        }else {
            return;
        }
        synchronized (this){
            // Written under the same monitor that handle() waits on, so notify() wakes that wait.
            messageStaus=status;
            notify();
        }

    }

    void notifySendMessage(@MESSAGE_STATUS int status) {
        notifySendMessage(status, (Data) null);
    }

    public void addIncomingData(Data data){
        mData.offer(data);

    }
}
