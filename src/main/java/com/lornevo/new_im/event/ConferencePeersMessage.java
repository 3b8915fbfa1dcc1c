/*
 * Carries a peer list. setContent keeps the typed ConferencePeersContent and its JSON in step for
 * sending, and fromOutgoing parses received JSON into the same type.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.event.content.ConferencePeersContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.lornevo.Json;

public class ConferencePeersMessage extends TransmissionMessage{
    private ConferencePeersContent mContent;
    public ConferencePeersMessage(){
        setContentType(TransmissionData.TYPE_PEERS);
    }

    public ConferencePeersContent getContent() {
        return mContent;
    }

    public void setContent(ConferencePeersContent content) {
        mContent = content;
        this.content=Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        // The parse uses the content string that the base copy just set. Its infos map and peers
        // list come from the JSON.
        mContent= Json.getInstance().fromJson(content, ConferencePeersContent.class);
    }
    public static void main(String[] args){
    }
}
