package com.lornevo.activities.module;

/**
 * Result of a request made by a module: the data, or the error message.
 */
public interface HttpRequestListener<T> {
    void onSuccess(T data);

    void onError(String msg);
}
