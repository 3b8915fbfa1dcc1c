/*
 * Base for push channels that feed incoming Data into the shared message-processing pipeline.
 * handleEvents wraps one Data item in an Observable, runs it through
 * TheMessageFromServerMessageHandler.process with the notify flag, and logs success or any error,
 * so failures never reach the caller.
 */
package com.lornevo.new_im;

import android.content.Context;

import com.lornevo.new_im.handleReceiveMessage.TheMessageFromServerMessageHandler;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;

public abstract class EventPushChannel extends NewPushChannel {

    public EventPushChannel(Context context) {
        super(context);
    }

    /**
     * Static, so code without a channel instance, such as the service's synthetic timeout results,
     * can use the same pipeline.
     */
    protected static void handleEvents(Data data, boolean isNotify) {
        Observable.just(data)
                .compose(TheMessageFromServerMessageHandler.process(isNotify))
                .subscribe(aBoolean -> {
                    Logger.t("Conference").v("handleEvents: success");
                }, throwable -> {
                    Logger.e(throwable, "process error");
                });
    }
}
