package com.lornevo.http.webrtc_conference.request;

import java.util.List;

/**
 * {"conferenceId":…,"pIds":[the users to add]}.
 */
public class AddUserRequest {
    private String conferenceId;
    private List<String> pIds;

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setPIds(List<String> pIds) {
        this.pIds = pIds;
    }
}
