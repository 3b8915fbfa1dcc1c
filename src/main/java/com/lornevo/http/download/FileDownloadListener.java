package com.lornevo.http.download;

/**
 * Progress of one DownLoadClient download. onStartDownload and onProgress come from the reading
 * thread, onFinish and onFail on the main thread.
 */
public interface FileDownloadListener {
    /**
     * @param total length of the body in bytes, -1 when the server does not say
     */
    void onStartDownload(long total);

    /**
     * @param progress percent of the body read, 0 to 100
     */
    void onProgress(int progress);

    void onFail(String msg);

    void onFinish();
}
