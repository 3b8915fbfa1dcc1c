/*
 * Common base for handlers of incoming packets. handle forwards to the abstract
 * handleIncomingPackage, which each subclass implements for one packet type byte.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;

import io.reactivex.ObservableSource;

public abstract class IncomingPackageHandler {

    /**
     * Returns the subclass's observable unchanged; isOutlineMessage is passed through untouched.
     */
    public ObservableSource<Boolean> handle(Data data, boolean isOutlineMessage) throws CoreException {
        return this.handleIncomingPackage(data, isOutlineMessage);
    }

    public abstract ObservableSource<Boolean> handleIncomingPackage(Data incomingPackage, boolean isOutlineMessage) throws CoreException;
}
