package com.lornevo.http;

/**
 * Envelope of every Retrofit reply from the app's servers: {"code":1,"description":…,"data":…}.
 * Code 1 is success (RxHelper.handleResult); any other code comes with a description.
 */
public class Result<T> {
    private int code;
    private String description;
    T data;

    public int getCode() {
        return code;
    }

    /**
     * The server's description, shown to the user when the code is not 1.
     */
    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", description='" + description + '\'' +
                ", data=" + data +
                '}';
    }
}
