package com.calviren.config;

public interface ConferenceActionCallFinish {
    /**
     * The call ended; isSenNeedCancel tells whether the server must be told of the hang-up.
     */
    void actionCallFinish(boolean isSenNeedCancel);
}
