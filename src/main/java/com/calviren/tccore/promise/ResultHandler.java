package com.calviren.tccore.promise;

/**
 * Completes an asynchronous step, either with a result or with an error.
 */
public interface ResultHandler<K> {
    void resolve(K result);

    void reject(Throwable e);
}
