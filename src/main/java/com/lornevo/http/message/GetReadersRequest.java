package com.lornevo.http.message;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the chat's read robot who read one message: {"action":"readers","seq":…,"o":…,"l":…}.
 */
public class GetReadersRequest {
    private String action;
    private long seq;
    @SerializedName("o")
    private int offset;
    private int l;

    public void setAction(String action) {
        this.action = action;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setL(int l) {
        this.l = l;
    }
}
