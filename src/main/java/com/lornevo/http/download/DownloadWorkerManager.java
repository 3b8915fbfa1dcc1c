/*
 * Keeps one process-wide registry of sticker suit download workers keyed by suit id. It starts a
 * worker on the shared executor for each new id and drops it when the worker calls removeWorker.
 * Callers ask it for progress and for whether a suit is still being fetched.
 */
package com.lornevo.http.download;

import com.lornevo.data.StickerSuit;
import com.lornevo.mesagemana.WorkerManager;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 贴纸下载分类管理
 */
public class DownloadWorkerManager extends WorkerManager<StickerSuit> {

    private static volatile DownloadWorkerManager mDownloadWorkerManager;
    private ConcurrentHashMap<String, StickerSuitDownLoadWorker> mWorkerConcurrentHashMap = new ConcurrentHashMap<>();

    private DownloadWorkerManager() {
    }

    public static DownloadWorkerManager getInstance() {
        if (mDownloadWorkerManager == null) {
            synchronized (DownloadWorkerManager.class) {
                if (mDownloadWorkerManager == null) {
                    mDownloadWorkerManager = new DownloadWorkerManager();

                }
            }
        }
        return mDownloadWorkerManager;
    }

    /**
     * The base task is recorded even for a suit already in the map; only the worker start is
     * skipped for a duplicate id. Synchronized with removeWorker, so the check and the insert
     * cannot interleave with a removal.
     */
    @Override
    public synchronized void AddTask(StickerSuit stickerSuit, String url) {
        super.AddTask(stickerSuit, url);
        if (mWorkerConcurrentHashMap.keySet().contains(stickerSuit.getId())){
            return;
        }
        StickerSuitDownLoadWorker downLoadWorker = new StickerSuitDownLoadWorker(mExecutorService);
        downLoadWorker.setWorkerId(stickerSuit.getId());
        downLoadWorker.addTask(stickerSuit, url);
        mWorkerConcurrentHashMap.putIfAbsent(stickerSuit.getId(), downLoadWorker);
        downLoadWorker.ensureStart();
    }

    /**
     * Returns 0 both before a suit's worker starts and after its worker has been removed.
     */
    public int progress(String suitId) {
        StickerSuitDownLoadWorker worker = mWorkerConcurrentHashMap.get(suitId);
        if (worker != null) {
            return worker.getProgress();
        }
        return 0;
    }

    public boolean isDownloading(String id) {
        return mWorkerConcurrentHashMap.keySet().contains(id);
    }


    synchronized void removeWorker(StickerSuitDownLoadWorker downLoadWorker) {
       if (downLoadWorker!=null && downLoadWorker.getWorkerId()!=null){
           mWorkerConcurrentHashMap.remove(downLoadWorker.getWorkerId());
       }

    }
}
