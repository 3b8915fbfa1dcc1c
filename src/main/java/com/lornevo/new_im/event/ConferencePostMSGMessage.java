/*
 * Carries a message posted to the conference. setContent serializes a ConferencePostMSGContent
 * into content, and fromOutgoing parses received content back into that type.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferencePostMSGMessage extends TransmissionMessage {
    private ConferencePostMSGContent mContent;
    public ConferencePostMSGMessage(){
        setContentType(TYPE_POSTMSG);
    }

    public void setContent(ConferencePostMSGContent content) {
        mContent = content;
        this.content=Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        // The order matters: the base copy must fill content before it can be parsed.
        mContent=Json.getInstance().fromJson(content,ConferencePostMSGContent.class);
    }
}
