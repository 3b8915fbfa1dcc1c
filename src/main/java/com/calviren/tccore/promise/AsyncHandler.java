package com.calviren.tccore.promise;

/**
 * First step of a chain, run on the promise pool; the chain goes on when resultHandler resolves or
 * rejects.
 */
public interface AsyncHandler<P> {
    void handle(ResultHandler<P> resultHandler) throws Throwable;
}
