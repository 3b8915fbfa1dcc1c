package com.lornevo.http.webrtc_conference.request;

/**
 * Reply of cancel and addUser: {"code":1} or a code with a description.
 */
public class CancelResp {
    private int code;
    private String description;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "CancelResp{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
