/*
 * Carries a single ContactUserGroup as an event payload, with a getter, a setter and a toString
 * that embeds the group's own toString.
 */
package com.lornevo.activities.memchoose.evnet;

import com.lornevo.data.ContactUserGroup;

public class AtMemChooseEvent {
    private ContactUserGroup mContactUserGroup;

    public ContactUserGroup getContactUserGroup() {
        return mContactUserGroup;
    }

    public void setContactUserGroup(ContactUserGroup contactUserGroup) {
        mContactUserGroup = contactUserGroup;
    }

    @Override
    public String toString() {
        return "AtMemChooseEvent{" +
                "mContactUserGroup=" + mContactUserGroup +
                '}';
    }
}
