/*
 * Base for concrete conference messages. The constructor gives each new outgoing message a random
 * UUID id, the current time in milliseconds and the session service. fromOutgoing replaces these
 * with the received packet's fields.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

import java.util.UUID;

public class TransmissionMessage extends TransmissionData {
    public TransmissionMessage() {
        time = System.currentTimeMillis();
        // Before verification, service stays null, and getService then returns the empty string.
        if (Config.verifyResponse != null)
            service = Config.verifyResponse.getService();
        id = UUID.randomUUID().toString();
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        // Subclasses call this first and then parse content into their typed payload.
        super.fromOutgoingData(outgoingMessage);
    }
}
