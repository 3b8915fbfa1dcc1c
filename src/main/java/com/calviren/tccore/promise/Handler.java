package com.calviren.tccore.promise;

/**
 * First step of a chain, run synchronously by Promise.handle; its return value feeds the next step.
 */
public interface Handler<P> {
    P handle() throws Throwable;
}
