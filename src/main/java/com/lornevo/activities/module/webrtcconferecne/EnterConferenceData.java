package com.lornevo.activities.module.webrtcconferecne;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * What entering a conference gives: the class URL, its last segment (the enter code), the
 * conference server's base URL and the conference.
 */
public class EnterConferenceData {
    private final String classUrl;
    private final String classId;
    private final String sdkAppUrl;
    private final StartConferenceEvent.ConferenceBean conference;

    public EnterConferenceData(String classUrl, String classId, String sdkAppUrl, StartConferenceEvent.ConferenceBean conference) {
        this.classUrl = classUrl;
        this.classId = classId;
        this.sdkAppUrl = sdkAppUrl;
        this.conference = conference;
    }
}
