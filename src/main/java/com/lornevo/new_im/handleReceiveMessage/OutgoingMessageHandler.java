/*
 * Handles type 11 packets that carry conference messages. The packet's content type selects a
 * message class through MessageConfigProcess. TransmissionData.fromOutgoingMessage then builds and
 * parses that class, and the result is logged and posted to the RxBus for subscribers.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.event.TransmissionData;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class OutgoingMessageHandler extends IncomingPackageHandler {


    @Override
    public ObservableSource<Boolean> handleIncomingPackage(Data incomingPackage, boolean isOutlineMessage) throws CoreException {
        // The work runs when the observable is subscribed. No value is emitted; the effect is the
        // bus post.
        return Observable.create(e -> {
                    // This cast assumes the type 11 mapping. Any other Data subtype throws
                    // ClassCastException, which Observable.create delivers as onError.
                    OutgoingData data = (OutgoingData) incomingPackage;
                    // An unknown content type yields null here, so the packet is ignored without
                    // an error.
                    Class clazz = MessageConfigProcess.getInstance().getTransmissionDataMap().get(data.getContentType());
                    if (clazz != null) {
                        // This returns null if reflection fails, which is covered by the check
                        // below.
                        TransmissionData transmissionData = TransmissionData.fromOutgoingMessage(data, clazz);
                        if (transmissionData != null) {
                            Logger.t("Conference").d("receive message:" + transmissionData);
                            // Subscribers receive the concrete subclass, for example
                            // ConferencePeersMessage with its parsed ConferencePeersContent.
                            RxBus.create().postE(transmissionData);
                            // Every case only breaks, so the switch has no effect after the post.
                            switch (transmissionData.getContentType()) {
                                case TransmissionData.TYPE_GETPEERS:
                                    break;
                                case TransmissionData.TYPE_JOIN:

                                    break;
                                case TransmissionData.TYPE_LEAVE:
                                    break;
                                case TransmissionData.TYPE_MSGARRIVED:

                                    break;
                                case TransmissionData.TYPE_PEERS:

                                    break;
                                case TransmissionData.TYPE_POSTMSG:

                                    break;

                            }
                        }
                    }
                }
        );
    }
}
