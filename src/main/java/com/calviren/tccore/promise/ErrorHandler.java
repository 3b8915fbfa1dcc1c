package com.calviren.tccore.promise;

/**
 * Receives the throwable that ended the chain.
 */
public interface ErrorHandler {
    void handle(Throwable throwable);
}
