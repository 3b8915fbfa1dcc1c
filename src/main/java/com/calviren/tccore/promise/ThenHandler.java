package com.calviren.tccore.promise;

/**
 * Synchronous step that turns the previous result R into K.
 */
public interface ThenHandler<K, R> {
    K handle(R r) throws Throwable;
}
