/*
 * Represents a received conference message. fromOutgoing copies the packet fields and then parses
 * content into a ConferenceMsgArrivedContent. There is no setter, so only the receive path fills
 * mContent.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceMsgArrivedContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceMsgArrivedMessage extends TransmissionMessage {
    private ConferenceMsgArrivedContent mContent;

    public ConferenceMsgArrivedContent getContent() {
        return mContent;
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        // This depends on super.fromOutgoing having set content first.
        mContent= Json.getInstance().fromJson(content, ConferenceMsgArrivedContent.class);
    }

    public ConferenceMsgArrivedMessage(){
        setContentType(TYPE_MSGARRIVED);
    }

    @Override
    public String toString() {
        // Only the parsed content is printed here; id, time and the raw JSON are left out.
        return "ConferenceMsgArrivedMessage{" +
                ", mContent=" + mContent +
                '}';
    }
}
