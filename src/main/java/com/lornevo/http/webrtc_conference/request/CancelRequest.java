package com.lornevo.http.webrtc_conference.request;

/**
 * {"callerId":…,"type":…,"conferenceId":…}; type 1 busy, 2 rejected, 3 hung up.
 */
public class CancelRequest {
    private final String callerId;
    private final int type;
    private final String conferenceId;

    public CancelRequest(String callerId, int type, String conferenceId) {
        this.callerId = callerId;
        this.type = type;
        this.conferenceId = conferenceId;
    }
}
