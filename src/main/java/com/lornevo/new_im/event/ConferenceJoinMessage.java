/*
 * Carries a join request. setContent stores a ConferenceJoinContent and its JSON in the inherited
 * content string, and fromOutgoing reverses this for received packets.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceJoinMessage extends TransmissionMessage {
    private ConferenceJoinContent mContent;

    public ConferenceJoinMessage(){
        setContentType(TYPE_JOIN);
    }

    public void setContent(ConferenceJoinContent content) {
        mContent = content;
        this.content=Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        // This runs after the base copy, because content is null until super.fromOutgoing fills
        // it.
        mContent=Json.getInstance().fromJson(content,ConferenceJoinContent.class);
    }
}
