/*
 * Carries a request for a conference's peer list. The typed ConferenceGetPeersContent is kept next
 * to its JSON text in the inherited content string: setContent builds that text before sending,
 * and fromOutgoing parses it back when a packet arrives.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceGetPeersContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceGetPeersMessage extends TransmissionMessage {
    private ConferenceGetPeersContent mContent;
    public ConferenceGetPeersContent getContent() {
        return mContent;
    }

    public void setContent(ConferenceGetPeersContent content) {
        mContent = content;
        // The JSON is built once, here. Later changes to the content object do not reach the
        // content string, so call setContent again after editing it.
        this.content= Json.getInstance().toJson(content);
    }

    public ConferenceGetPeersMessage(){
        setContentType(TYPE_GETPEERS);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        // This must follow super.fromOutgoing, because that call is what fills content from the
        // packet.
        mContent=Json.getInstance().fromJson(content,ConferenceGetPeersContent.class);
    }
}
