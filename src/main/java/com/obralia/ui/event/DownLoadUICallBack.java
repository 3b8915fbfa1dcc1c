package com.obralia.ui.event;

/**
 * Told of a running download's progress. Registered with DownLoadUIManager under a key; the
 * download reports to every callback of its key after each block it writes.
 */
public interface DownLoadUICallBack {

    /**
     * @param totalSize      the file's size in bytes, negative when the server does not say
     * @param downloadedSize bytes written so far
     * @param callBackKey    the key the download was started with
     * @param callBackId     the id the download was started with
     */
    void downloadProgress(String url, long totalSize, long downloadedSize, String storePath, String callBackKey, String callBackId);
}
