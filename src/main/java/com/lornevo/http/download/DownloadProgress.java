package com.lornevo.http.download;

public class DownloadProgress extends DownloadEvent {
    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
