/*
 * Carries a leave notice with no typed payload. The received content string is kept exactly as
 * copied by the base class.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceLeaveMessage extends TransmissionMessage{
    public ConferenceLeaveMessage(){
        setContentType(TYPE_LEAVE);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
    }
}
