/*
 * Central point for two kinds of download: plain files handed to Android's system DownloadManager,
 * and sticker suits fetched through CommandCenter and unpacked into a folder for each suit under
 * the sticker storage path. getInstance lazily creates one shared instance. For stickers,
 * downloadStickerLogica checks for external storage, picks the endpoint from the category and
 * deletes any old zip. Unless that URL is already downloading, it queues downloadSticker on a
 * single-thread pool. downloadSticker runs the download command, unzips the result while the suit
 * sits in the runtime unzipping map, and reports SUCCESS or ERROR to the listener.
 */
package com.lornevo.activities.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lornevo.R;
import com.lornevo.data.StickerSuit;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.mediaplayer.DownloadInfo;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.StickerDownloadSingleThreadPoolHandler;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.obralia.ui.event.StickerDownloadUIManager;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.command.CommandCenter;
import org.exception.MException;

/**
 * 下载管理
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";

    private static DownLoadManager mDownLoadManager;//单例
    // download_id | DownloadInfo
    private Map<Long, DownloadInfo> downloadMap = new HashMap<>();

    private String stickerStoreFolderPath;//贴纸文件保存位置

    private DownLoadManager() {
        // The sticker folder is fixed once, at construction, from the SD card root.
        stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
    }

    /**
     * 单例
     *
     * @return
     */
    public static DownLoadManager getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the first check from each creating an instance.
        if (mDownLoadManager == null) {
            synchronized (DownLoadManager.class) {
                if (mDownLoadManager == null) {
                    mDownLoadManager = new DownLoadManager();
                }
            }
        }
        return mDownLoadManager;
    }

    /**
     * 通过系统 DownloadManager 添加下载
     *
     * @param fileName
     * @param mediaUrl
     */
    public void addDownloadInfo(String fileName, String mediaUrl) {
        // Uses the app-wide context from Runtime, so it can be called without an Activity.
        DownloadManager downloadManager = (DownloadManager) Runtime.getInstance().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaUrl));

        //build http request header
        Map<String, String> map = DataUtil.getHttpRequestHeader4ImageLoader();
        // Copies each header from DataUtil's image-loader header map onto the request, so the
        // system downloader sends the same headers.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            request.addRequestHeader(entry.getKey(), entry.getValue());
        }
        request.setTitle(fileName);
        request.setDescription(Runtime.getInstance().getContext().getResources().getString(R.string.file_download));
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved in the app's external files Downloads folder under the given file
        // name.
        request.setDestinationInExternalFilesDir(Runtime.getInstance().getContext(), Environment.DIRECTORY_DOWNLOADS, fileName);
        // The map key is the id returned by enqueue. If the system service is null, nothing is
        // enqueued and the key stays 0.
        long downloadId = 0;
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName(fileName);
        downloadInfo.setUrl(mediaUrl);
        downloadMap.put(downloadId, downloadInfo);
    }

    //贴纸套装下载地址
    private String getStickDownloadUrl(String mCategory, String mStickerSuitId) {
        // Suits in the "my" category use the plain download endpoint. Every other category,
        // including a null one, uses obtain-and-download. Example: category "All" and suit id 42
        // give server + "/rest/apis/sticker/suit/obtain-and-download/42".
        if (mCategory != null && mCategory.equals(NewStickerShopActivity.CATEGORYID_MY)) {
            return Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + mStickerSuitId;
        } else {
            return Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + mStickerSuitId;
        }
    }

    /**
     * 通过 CommandCenter 下载贴纸套装并解压
     *
     * @param mCategory
     * @param sticker
     * @param downloadListener
     */
    public void downloadStickerLogica(Context context, String mCategory, StickerSuit sticker, DownloadListener downloadListener) {
        // Without an SD card it returns silently and the listener is never called.
        if (!Utils.isSDCardExist(context)) {
            return;
        }
        // Example: suit id "s1" with zip rid "r9" unzips into <stickers>/s1/ and downloads to
        // <stickers>/s1/r9.zip.
        String finalDefaultMFolderSavePath = stickerStoreFolderPath + "/" + sticker.getId() + "/";
        String finalDefaultDownloadZipSavePath = stickerStoreFolderPath + "/" + sticker.getId() + "/" + sticker.getZipRid() + ".zip";
        String downloadUrl = getStickDownloadUrl(mCategory, sticker.getId());

        //已存在的压缩包先删除，重新下载
        File file = new File(finalDefaultDownloadZipSavePath);
        if (file.exists()) {
            LogEx.d(TAG, "title= " + sticker.getTitle() + " zipFile had exist mybye not delete it befor" + " suitId= " + sticker.getId() + " downloadUrl= " + downloadUrl);
            file.delete();
        }

        // The in-progress check is keyed on the URL. A second request for the same suit while one
        // is running only logs, and its listener gets no callback.
        if (!DataUtil.isFileDownloading(downloadUrl)) {
            LogEx.d(TAG, "title= " + sticker.getTitle() + " begian call download" + " suitId= " + sticker.getId() + " downloadUrl= " + downloadUrl);
            // A single-thread pool runs sticker downloads one at a time, off the caller's thread,
            // in the order they were queued.
            StickerDownloadSingleThreadPoolHandler.getPoolExecutor().
                    execute(() -> downloadSticker(
                            downloadUrl,
                            finalDefaultDownloadZipSavePath,
                            finalDefaultMFolderSavePath,
                            "sticker",
                            sticker.getId(),
                            sticker,
                            downloadListener));
        } else {
            LogEx.d(TAG, "title= " + sticker.getTitle() + "  isDownloading" + " suitId= " + sticker.getId() + " downloadUrl= " + downloadUrl);
        }
    }


    private void downloadSticker(String resUrl, final String storagePath,
                                 final String unZipPath, final String callBackKey,
                                 final String callBackId, StickerSuit wholeSs, DownloadListener downloadListener) {
        try {
            // The URL and target path are passed with callBackKey "sticker" and the suit id. The
            // same key and id are used afterwards to tell the sticker list the install reached
            // 100. An MException from this command is reported as ERROR.
            CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/downloadFile", resUrl, storagePath, callBackKey, callBackId);
            //unzip >>>>>>安装
            if (Utils.isFileIsExist(storagePath)) {
                try {
                    File zipFile = new File(storagePath);
                    LogEx.d(TAG, " success");
                    // The suit stays in the unzipping map only during extraction. It is removed
                    // even if unzip throws IOException, and ERROR is then reported.
                    Runtime.getInstance().getStickerUnZipingMap().put(wholeSs.getId(), wholeSs.getTitle());
                    ZipUtils.upZipFile(zipFile, unZipPath, wholeSs.getSortList());
                } catch (IOException e) {
                    e.printStackTrace();
                    Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
                    downloadListener.onDownloadStatusChange(DownloadStatus.ERROR);
                    return;
                }
                // On the normal path the suit leaves the unzipping map here. The containsKey check
                // makes this a no-op if the entry is already gone.
                if (Runtime.getInstance().getStickerUnZipingMap().containsKey(wholeSs.getId())) {
                    Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
                }
                // This suit's progress state is cleared before the list is notified with 100.
                StickerDownloadUIManager.getInstance().clearProNumBySuitId(callBackId);
                AcuServerUtils.notifyStickerSuitListChanged(callBackKey, callBackId, 100);//安装完成之后 再通知UI更新
                downloadListener.onDownloadStatusChange(DownloadStatus.SUCCESS);
            }
        } catch (MException e) {
            e.printStackTrace();
            downloadListener.onDownloadStatusChange(DownloadStatus.ERROR);
        }
    }

    /**
     * SOURCE retention means this annotation only marks the int parameters for tools and is not
     * kept in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadStatus {
        int ERROR = 0;
        int SUCCESS = 1;
    }

    public interface DownloadListener {
        void onDownloadStatusChange(@DownloadStatus int status);
    }


    /**
     * Reports the result of adding a task as one of the AddResult codes; CONTAIN is a third
     * outcome besides SUCCESS and ERROR.
     */
    public interface AddTaskListener {
        void addResult(@AddResult int result);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AddResult {
        int SUCCESS = 1;
        int ERROR = 0;
        int CONTAIN = 2;
    }
}
