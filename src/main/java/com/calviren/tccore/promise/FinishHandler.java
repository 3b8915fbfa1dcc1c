package com.calviren.tccore.promise;

/**
 * Runs when the chain ends, with the last result and the throwable, either of which may be null.
 */
public interface FinishHandler<R> {
    void handle(R ret, Throwable throwable);
}
