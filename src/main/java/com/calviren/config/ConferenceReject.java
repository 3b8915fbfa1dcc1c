package com.calviren.config;

public interface ConferenceReject {
    void sendReject(String conferenceId, String callerId);
}
