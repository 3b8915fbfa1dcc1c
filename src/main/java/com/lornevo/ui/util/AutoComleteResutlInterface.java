/*
 * Single-method callback that is handed a list of Contact.Node entries.
 */
package com.lornevo.ui.util;

import com.lornevo.data.Contact;

import java.util.List;

public interface AutoComleteResutlInterface {
    public void resutlInvoke(List<Contact.Node> users);
}
