/*
 * Adds a local thumbnail path to a media message. The path plays no part in JSON parsing, which is
 * left entirely to the base class, but toForwardMessage copies it onto the forwarded message.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonObject;

public class ThumbnailMediaMessage extends MediaMessage {
    private static final long serialVersionUID = 5332585553126282272L;
    private String thumbnailLocalPath;

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        super.fromJsonObject(jo);
    }

    @Override
    public Message toForwardMessage() {
        ThumbnailMediaMessage newMessage=(ThumbnailMediaMessage)super.toForwardMessage();
        newMessage.setThumbnailLocalPath(this.getThumbnailLocalPath());
        return newMessage;
    }
}
