package com.lornevo.new_im;

/**
 * A piece of work whose every error is left to the caller.
 */
public interface HandlerEx {
    void handle() throws Throwable;
}
