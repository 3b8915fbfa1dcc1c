package com.lornevo.http.session;

/**
 * Asks the chat's read robot up to which sequence one user has read: {"action":"uidseq","uid":…}.
 */
public class GetTopicReadInfoRequest {
    private final String action = "uidseq";
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }
}
