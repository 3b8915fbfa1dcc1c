package com.lornevo.http.feedback;

/**
 * {"contactInfo":…,"suggestion":…,"logRid":…}.
 */
public class FeedbackRequest {
    private String contactInfo;
    private String suggestion;
    private String logRid;

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setLogRid(String logRid) {
        this.logRid = logRid;
    }
}
