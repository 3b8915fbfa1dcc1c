/*
 * Downloads one sticker suit zip, unpacks it into the sticker store folder and records the suit,
 * posting start, progress, success and failure events on RxBus. The manager calls addTask and then
 * ensureStart, which runs handle on the shared executor. handle checks the target paths and hands
 * off to a DownLoadClient whose listener callbacks do the unzip, registration and cleanup. The
 * worker removes itself from DownloadWorkerManager when handle returns and again in the success
 * and failure callbacks; removing an absent id does nothing.
 */
package com.lornevo.http.download;

import android.content.Intent;
import android.os.Environment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.mesagemana.Worker;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class StickerSuitDownLoadWorker extends Worker<StickerSuit> {

    private final ExecutorService mMExecutorService;
    private String mDownloadUrl;
    /**
     * Last percentage from the listener, read by DownloadWorkerManager.progress; stays 0 until the
     * first progress call.
     */
    private int mProgress;
    private static final String TAG = "StickerSuitDownLoadWork";
    private StickerSuit downLoadSticker;
    private String mUnZipPath;
    private final String mStickerStoreFolderPath;
    private String workerId;

    StickerSuitDownLoadWorker(ExecutorService executorService) {
        this.mMExecutorService = executorService;
        mStickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Returns an empty string when no id was set, so callers never see null.
     */
    String getWorkerId() {
        return workerId==null?"":workerId;
    }

    void setWorkerId(String suitId) {
        this.workerId = suitId;
    }


    @Override
    protected void handle() {
        // Without a prior addTask there is nothing to fetch, and the call ends without any event.
        if (downLoadSticker==null){
            return;
        }
        mUnZipPath = mStickerStoreFolderPath+"/"+downLoadSticker.getId()+"/";
        String downloadFolder = String.valueOf(Runtime.getInstance().getContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        String localPath = downloadFolder+"/"+downLoadSticker.getId()+"/"+downLoadSticker.getZipRid()+".zip";
        // Rejects ids that escape their base folders. With store folder /s and id ../x, the unzip
        // path becomes /x after canonicalisation, which does not start with /s/, so a failure
        // event is posted and nothing is downloaded.
        if (!isInsideFolder(mStickerStoreFolderPath, mUnZipPath) || !isInsideFolder(downloadFolder, localPath)) {
            DownloadWorkerManager.getInstance().removeWorker(this);
            DownloadFailed downloadFailed = new DownloadFailed();
            downloadFailed.setId(downLoadSticker.getId());
            downloadFailed.setMessage("Download error !");
            postEvent(downloadFailed);
            Logger.t(TAG).d("error: invalid sticker path");
            return;
        }
        downLoadSticker(downLoadSticker, localPath);
        DownloadWorkerManager.getInstance().removeWorker(this);
    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            // The separator suffix stops a sibling such as /s2 from matching base /s by plain
            // prefix; a path that cannot be canonicalised counts as outside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void downLoadSticker(StickerSuit poll, String localPath) {
        // One progress event object is reused and changed for every progress call, so a subscriber
        // that keeps it sees only the latest value.
        DownloadProgress downloadProgress = new DownloadProgress();
        DownLoadClient.create(new FileDownloadListener() {
            @Override
            public void onStartDownload(long total) {
                DownloadStart downloadStart = new DownloadStart();
                downloadStart.setId(poll.getId());
                downloadStart.setTotal(total);
                postEvent(downloadStart);
                Logger.t(TAG).d("total length：" + total);
            }

            @Override
            public void onProgress(int progress) {
                mProgress = progress;
                downloadProgress.setId(downLoadSticker.getId());
                downloadProgress.setProgress(progress);
                postEvent(downloadProgress);
                Logger.t(TAG).d("progress:" + progress);
            }

            @Override
            public void onFail(String msg) {
                DownloadWorkerManager.getInstance().removeWorker(StickerSuitDownLoadWorker.this);
                DownloadFailed downloadFailed = new DownloadFailed();
                downloadFailed.setId(poll.getId());
                downloadFailed.setMessage("Download error !");
                postEvent(downloadFailed);
                Logger.t(TAG).d("error:" + msg);
            }

            @Override
            public void onFinish() {
                // The suit is added to the sticker map and the unzipping marker cleared only after
                // extraction succeeds. An IOException clears the marker and goes through onFail,
                // which removes the worker and posts a failure.
                File zipFile = new File(localPath);
                // Marks the suit as unzipping until the extraction below ends.
                Runtime.getInstance().getStickerUnZipingMap().put(poll.getId(), poll.getTitle());
                try {
                    String folder = Runtime.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;
                    ZipUtils.upZipFile(zipFile, mUnZipPath,poll.getSortList());
                    Runtime.getInstance().getMyStickerSuit().put(poll.getId(), poll);
                    Runtime.getInstance().getStickerUnZipingMap().remove(poll.getId());
                    storeStickerSuit2DB(poll);
                    sendBroadCast4StickerSuitChanged(0, poll.getId());
                    DownloadSuccess downloadSuccess = new DownloadSuccess();
                    downloadSuccess.setId(poll.getId());
                    DownloadWorkerManager.getInstance().removeWorker(StickerSuitDownLoadWorker.this);
                    postEvent(downloadSuccess);
                } catch (IOException e) {
                    Runtime.getInstance().getStickerUnZipingMap().remove(poll.getId());
                    onFail("unzip failed");
                    e.printStackTrace();
                }
            }
        }).download(mDownloadUrl, localPath);
    }

    private void postEvent(DownloadEvent downloadEvent) {
        RxBus.create().postE(downloadEvent);
    }

    @Override
    protected void addTask(StickerSuit stickerSuit, String url) {
        super.addTask(stickerSuit, url);
        this.mDownloadUrl = url;
        downLoadSticker = stickerSuit;
    }

    @Override
    public void ensureStart() {
        // Run the task on the executor
        mMExecutorService.execute(this::handle);
    }

    private void sendBroadCast4StickerSuitChanged(int type, String suitId) {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        // Type 0 puts extra 106 and type 1 puts 107; any other value sends the broadcast with no
        // type extra.
        if (type == 0) {
            intent.putExtra("type", 106);
        }
        if (type == 1) {
            intent.putExtra("type", 107);
        }
        intent.putExtra("suitId", suitId);
        LocalBroadcastManager.getInstance(Runtime.getInstance().getContext()).sendBroadcast(intent);
    }

    private void storeStickerSuit2DB(StickerSuit ss) {
        // Sends the suit through the command center. The result listener ignores every outcome and
        // a send failure is only logged, so the download still counts as a success.
        Command cmd = Command.create("/acucom/ISessionModule/storeStickerSuit2DB", ss);
        cmd.addOnCommandResultListener(e -> {
            // the store result is not acted upon
            CommandResult.ResultType resultType = e.getResultType();

            switch (resultType) {
                case ExecuteException:
                    break;
                case Exception:
                    break;
                case Normal:
                    break;
                case UnresolvedHost:
                    break;
                case UnsupportedCommand:
                    break;
            }

        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            LogEx.d("stickerDB", "store 2 db exception = "+e.getMessage());

        }
    }

}
