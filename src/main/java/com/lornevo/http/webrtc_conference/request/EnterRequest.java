package com.lornevo.http.webrtc_conference.request;

/**
 * {"conferenceId":…,"callerOnline":…,"calleeOnline":…}.
 */
public class EnterRequest {
    private final String conferenceId;
    private final boolean callerOnline;
    private final boolean calleeOnline;

    public EnterRequest(String conferenceId, boolean callerOnline, boolean calleeOnline) {
        this.conferenceId = conferenceId;
        this.callerOnline = callerOnline;
        this.calleeOnline = calleeOnline;
    }
}
