package com.lornevo.ui.mediaplayer;

/**
 * A download handed to the system DownloadManager: the file name it is saved under and its URL.
 */
public class DownloadInfo {

    private String fileName;
    private String url;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
