package com.lornevo.http.webrtc_conference.response;

import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * Reply of starting a conference: {"code":1,"classUrl":…,"conference":{…}}.
 */
public class StartConferenceResponse {
    private int code;
    private String description;
    private String classUrl;
    private StartConferenceEvent.ConferenceBean conference;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getClassUrl() {
        return classUrl;
    }

    public StartConferenceEvent.ConferenceBean getConference() {
        return conference;
    }

    @Override
    public String toString() {
        return "StartConferenceResponse{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", classUrl='" + classUrl + '\'' +
                ", conference=" + conference +
                '}';
    }
}
