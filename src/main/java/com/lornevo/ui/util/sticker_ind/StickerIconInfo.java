package com.lornevo.ui.util.sticker_ind;

/**
 * One icon in the sticker bar under the emoji layout. type 1 shows drawbleId, type 2 loads url.
 * emojiType picks the pages shown on a tap: 2 the emoji, 3 the recent stickers, 4 the downloaded
 * suit sid.
 */
public class StickerIconInfo {

    private int type;
    private int emojiType;
    private int drawbleId;
    private String url;
    private String sid;
    private boolean selected;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(int emojiType) {
        this.emojiType = emojiType;
    }

    public int getDrawbleId() {
        return drawbleId;
    }

    public void setDrawbleId(int drawbleId) {
        this.drawbleId = drawbleId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
