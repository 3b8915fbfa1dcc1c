package com.calviren.tccore.promise;

/**
 * Asynchronous step that receives the previous result R and hands K to resultHandler.
 */
public interface AsyncThenHandler<K, R> {
    void handle(ResultHandler<K> resultHandler, R r) throws Throwable;
}
