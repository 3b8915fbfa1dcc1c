/*
 * Carries an extra-data replacement under the updateExtra content type. setContent writes the
 * typed payload as JSON, and fromOutgoing restores it from a received packet.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceReplaceExtraContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceReplaceExtraMessage extends TransmissionMessage {
    private ConferenceReplaceExtraContent mContent;

    public void setContent(ConferenceReplaceExtraContent content) {
        mContent = content;
        // The JSON is taken from the content object as it is now; later edits to that object are
        // not reflected.
        this.content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingMessage) {
        super.fromOutgoing(outgoingMessage);
        mContent = Json.getInstance().fromJson(content, ConferenceReplaceExtraContent.class);
    }

    public ConferenceReplaceExtraMessage() {
        setContentType(TYPE_UPDATEEXTRA);
    }
}
