/*
 * Routes each incoming Data to its handler as an RxJava transformer. Each item's type byte is
 * looked up in MessageConfigProcess, and the handler's observable is merged into the output
 * through flatMap. Types with no handler emit true.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

public class TheMessageFromServerMessageHandler {
    public static ObservableTransformer<Data, Boolean> process(boolean isOutlineMessage) {
        return upstream -> upstream.flatMap(data -> {
                    Byte dataType = data.getType();
                    Logger.t("Conference").d("result message type:" + dataType);
                    // The byte is boxed to Byte, so the lookup matches the keys registered as
                    // (byte) 11 and (byte) 100.
                    IncomingPackageHandler handler = MessageConfigProcess.getInstance().getOutgoingPackageHandlerMap().get(dataType);
                    if (handler != null) {
                        return handler.handle(data, isOutlineMessage);
                    }
                    // An unregistered type, for example 5, still produces one true, so the stream
                    // continues.
                    return Observable.just(true);
                }
        );
    }
}
