package com.lornevo.http;

/**
 * Reply to entering a TC conference (ConferenceInterface.enterConference); only logged.
 */
public class EnterResponse {
    private int code;
    private String description;

    @Override
    public String toString() {
        return "EnterResponse{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
