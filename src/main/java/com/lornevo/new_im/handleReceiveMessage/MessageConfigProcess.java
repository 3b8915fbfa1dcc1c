/*
 * Holds the two lookup tables for the receive path. One maps a packet type byte to its
 * IncomingPackageHandler. The other maps a content-type string to the TransmissionData subclass to
 * build. Both are filled once, in the private constructor of a lazily created singleton, and are
 * read through getInstance by the handlers.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.event.ConferenceGetPeersMessage;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferenceLeaveMessage;
import com.lornevo.new_im.event.ConferenceMsgArrivedMessage;
import com.lornevo.new_im.event.ConferencePeersMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.ConferenceReplaceExtraMessage;
import com.lornevo.new_im.event.TransmissionData;

import java.util.HashMap;
import java.util.Map;

public class MessageConfigProcess {
    private static MessageConfigProcess instance;
    /**
     * Keys are boxed Byte values. A lookup with a Byte from Data.getType matches by value: for
     * example, 11 finds OutgoingMessageHandler.
     */
    private Map<Byte, IncomingPackageHandler> outgoingPackageHandlerMap;
    /**
     * Maps each of the seven TYPE_ strings to its message class. A content type missing from this
     * map returns null, and OutgoingMessageHandler then drops the packet.
     */
    private Map<String, Class<? extends TransmissionData>> transmissionDataMap;

    /**
     * Both tables are complete before getInstance publishes the instance.
     */
    private MessageConfigProcess() {
        initOutgoingPackageHandlerMap();
        initTransmissionDataHandleMap();
        initTransmissionDataMap();
    }

    private void initTransmissionDataHandleMap() {
    }

    private void initTransmissionDataMap() {
        // The null check means a repeated call leaves the existing map untouched.
        if (transmissionDataMap == null) {
            transmissionDataMap = new HashMap<>();
            transmissionDataMap.put(TransmissionData.TYPE_GETPEERS, ConferenceGetPeersMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_JOIN, ConferenceJoinMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_LEAVE, ConferenceLeaveMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_MSGARRIVED, ConferenceMsgArrivedMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_UPDATEEXTRA, ConferenceReplaceExtraMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_PEERS, ConferencePeersMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_POSTMSG, ConferencePostMSGMessage.class);
        }

    }

    private void initOutgoingPackageHandlerMap() {
        if (outgoingPackageHandlerMap == null) {
            outgoingPackageHandlerMap = new HashMap<>();
            // Type 11 packets carry OutgoingData and go to OutgoingMessageHandler. Type 100
            // packets carry Result and go to ResultPackageHandler.
            outgoingPackageHandlerMap.put((byte) 11, new OutgoingMessageHandler());
            outgoingPackageHandlerMap.put((byte) 100, new ResultPackageHandler());
        }
    }

    /**
     * Lazy creation without synchronization. The first call builds the instance and its tables.
     */
    public static MessageConfigProcess getInstance() {
        if (instance == null) {
            instance = new MessageConfigProcess();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller affect every lookup.
     */
    public Map<Byte, IncomingPackageHandler> getOutgoingPackageHandlerMap() {
        return outgoingPackageHandlerMap;
    }

    public Map<String, Class<? extends TransmissionData>> getTransmissionDataMap() {
        return transmissionDataMap;
    }
}
