package com.lornevo.http.download;

/**
 * A sticker suit download's state change, posted on the RxBus under the suit id.
 */
public class DownloadEvent {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
