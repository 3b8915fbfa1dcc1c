package com.lornevo.storage;

import com.lornevo.intercepter.StorageIntercepter;

/**
 * Local storage in front of one module: StorageIntercepter hands it every call made to that
 * module's interface, and it decides whether, and around what local work, the module itself is
 * invoked.
 */
public interface Storage {

    Object handleCommand(Object proxy, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable;

    /**
     * Drops what is kept for the current account.
     */
    void reset();
}
