package com.calviren.tccore.modules.imclient.impls.data;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Body of a pack. Its type byte goes in the pack head; the fields are the pack's content, encoded
 * as UTF-8 JSON (encode 1) the way Gson writes them, byte arrays as arrays of numbers.
 */
public abstract class Data {
    public static final byte TYPE_IDENTITY = 2;
    public static final byte TYPE_INCOMING_DATA = 10;
    public static final byte TYPE_OUTGOING_DATA = 11;
    public static final byte TYPE_RESULT = 100;
    private static final Gson gson = new Gson();

    public abstract byte getType();

    public byte[] toContent() {
        return gson.toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The data a received pack carries, or null for a type that the client does not read.
     */
    public static Data fromContent(byte type, byte[] content) {
        String json = new String(content, StandardCharsets.UTF_8);
        switch (type) {
            case TYPE_OUTGOING_DATA:
                return gson.fromJson(json, OutgoingData.class);
            case TYPE_RESULT:
                return gson.fromJson(json, Result.class);
            default:
                return null;
        }
    }
}
