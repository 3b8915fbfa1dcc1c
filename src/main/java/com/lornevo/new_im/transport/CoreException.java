package com.lornevo.new_im.transport;

/**
 * An error of the IM channel with its code: a close code of the socket or a result code of the
 * server.
 */
public class CoreException extends Exception {
    private final int code;

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
