package com.calviren.data;

import java.io.Serializable;

/**
 * The conference a call screen is for, handed between screens and services as an extra.
 */
public class ConferenceCaller implements Serializable {
    private String conferenceId;
    private String callerId;
    /**
     * The names shown as the call's title.
     */
    private String nameTitle;
    /**
     * The signed-in user.
     */
    private MemberBean curMemberBean;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getNameTitle() {
        return nameTitle;
    }

    public void setNameTitle(String nameTitle) {
        this.nameTitle = nameTitle;
    }

    public MemberBean getCurMemberBean() {
        return curMemberBean;
    }

    public void setCurMemberBean(MemberBean curMemberBean) {
        this.curMemberBean = curMemberBean;
    }
}
