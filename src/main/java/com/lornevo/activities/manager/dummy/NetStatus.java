package com.lornevo.activities.manager.dummy;

/**
 * Load state of a sticker list page, carried by NetworkState.
 */
public enum NetStatus {
    RUNNING,
    SUCCESS,
    FAILED
}
