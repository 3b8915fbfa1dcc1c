package com.lornevo.http.download;

public class DownloadStart extends DownloadEvent {
    private long total;

    public void setTotal(long total) {
        this.total = total;
    }
}
