package com.lornevo.http.download;

public class DownloadFailed extends DownloadEvent {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
