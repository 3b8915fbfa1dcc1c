package com.lornevo.storage.dao;

import com.lornevo.data.StickerSuit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A sticker suit row; DATA is the suit's own JSON, which StickerSuit.fromJsonObject reads back.
 */
public class StickerSuitDAOObject extends DAOObject {

    public void fromStickerSuit(StickerSuit suit) {
        setId(suit.getId());
        putBoolean("MINE", suit.isMine());
        getValues().put("DATA", suit.toJsonObject().toString());
    }

    public StickerSuit toStickerSuit() {
        StickerSuit suit = new StickerSuit();
        suit.fromJsonObject((JsonObject) JsonParser.parseString(getValues().getAsString("DATA")));
        return suit;
    }
}
