/*
 * Unchecked exception carrying a numeric code along with the message. RxHelper.handleResult raises
 * it for result codes other than 1, and PushUtil uses codes 3333 and 2222 to stop its upload
 * chain.
 */
package com.lornevo.http;

public class HttpRuntimeException extends RuntimeException {

    /**
     * Leaves mCode at 0 and mMessage null.
     */
    public HttpRuntimeException(String message) {
        super(message);
    }

    private int mCode;
    private String mMessage;

    public HttpRuntimeException(int code, String message) {
        super(message);
        this.mMessage = message;
        this.mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "HttpRuntimeException{" +
                "mCode=" + mCode +
                "message" + mMessage +
                '}';
    }
}
