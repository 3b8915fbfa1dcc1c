package com.lornevo.ui.util;

/**
 * Told by SearchActionView when its search text has been emptied.
 */
public interface SearchActionListener {

    void onTextClearn();
}
