package com.lornevo.http.contacts;

import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;

import java.util.List;

/**
 * Reply listing user groups: {"code":1,"userGroups":[…],"assistants":[…]}.
 */
public class UserGroupsResp {
    private int code;
    private String description;
    private List<ContactUserGroup> userGroups;
    private List<ContactUser> assistants;

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public List<ContactUserGroup> getUserGroups() {
        return userGroups;
    }

    public List<ContactUser> getAssistants() {
        return assistants;
    }

    @Override
    public String toString() {
        return "UserGroupsResp{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", userGroups=" + userGroups +
                ", assistants=" + assistants +
                '}';
    }
}
