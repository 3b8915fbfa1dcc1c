package com.lornevo.webrtc_conference.data;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * The conference call the app is in or is being invited to, null when there is none, and when the
 * latest invitation arrived.
 */
public class TCRuntime {
    private static volatile StartConferenceEvent.ConferenceBean sCurTcConference;
    private static volatile long sEventTime;

    private TCRuntime() {
    }

    public static StartConferenceEvent.ConferenceBean getCurTcConference() {
        return sCurTcConference;
    }

    public static void setCurTcConference(StartConferenceEvent.ConferenceBean conference) {
        sCurTcConference = conference;
    }

    public static void setEventTime(long eventTime) {
        sEventTime = eventTime;
    }
}
