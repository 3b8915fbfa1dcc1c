/*
 * Runtime exception carrying an optional integer code alongside its message.
 */
package com.calviren.exception;

public class HttpRuntimeException extends RuntimeException {

    private int mCode;
    private String mMessage;

    /**
     * Leaves mCode at 0 and mMessage null, so toString then shows null for the message while
     * getMessage still returns the text.
     */
    public HttpRuntimeException(String message) {
        super(message);
    }

    public HttpRuntimeException(int code, String message) {
        super(message);
        mMessage = message;
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "HttpRuntimeException{mCode=" + mCode + "message" + mMessage + "}";
    }
}
