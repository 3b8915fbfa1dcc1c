package com.lornevo.conference.data;

import java.util.List;

/**
 * The web conference page's request to add members: the users already in the call.
 */
public class AddUserControl {
    private List<String> userIds;

    public List<String> getUserIds() {
        return userIds;
    }
}
