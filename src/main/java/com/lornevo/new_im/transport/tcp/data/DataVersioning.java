package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.Json;
import com.lornevo.new_im.transport.tcp.pack.HailPack;

import java.nio.charset.StandardCharsets;

/**
 * Reads the body of a received pack. Version 1 packs from the server carry OutgoingData,
 * OutgoingMessage or Result; anything else gives null.
 */
public class DataVersioning {

    private DataVersioning() {
    }

    public static Data get(HailPack pack) {
        if (pack.getVersion() != 1 || pack.getContent() == null) {
            return null;
        }
        Class<? extends Data> clazz;
        switch (pack.getType()) {
            case HailPack.TYPE_OUT_OUTGOINGDATA:
                clazz = OutgoingData.class;
                break;
            case HailPack.TYPE_OUT_OUTGOINGMESSAGE:
                clazz = OutgoingMessage.class;
                break;
            case HailPack.TYPE_OUT_RESULT:
                clazz = Result.class;
                break;
            default:
                return null;
        }
        return Json.getInstance().fromJson(new String(pack.getContent(), StandardCharsets.UTF_8), clazz);
    }
}
