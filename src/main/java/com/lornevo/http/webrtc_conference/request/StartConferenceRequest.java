package com.lornevo.http.webrtc_conference.request;

import java.util.List;

/**
 * {"callType":1 audio | 2 video,"pIds":[the users to call]}.
 */
public class StartConferenceRequest {
    private int callType;
    private List<String> pIds;

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setPIds(List<String> pIds) {
        this.pIds = pIds;
    }
}
