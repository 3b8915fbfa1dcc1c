package com.calviren.tccore.modules.imclient.impls.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * Body of a pack. Its type byte goes in the pack head; the fields are the pack's content, encoded
 * as JSON (encode 1), byte arrays as Base64 strings.
 */
public abstract class Data {
    public static final byte TYPE_IDENTITY = 1;
    public static final byte TYPE_INCOMING_DATA = 10;
    public static final byte TYPE_OUTGOING_DATA = 11;
    public static final byte TYPE_RESULT = 100;

    @JSONField(serialize = false)
    public abstract byte getType();

    public byte[] toContent() {
        return JSON.toJSONBytes(this);
    }

    /**
     * The data a received pack carries, or null for a type that the client does not read.
     */
    public static Data fromContent(byte type, byte[] content) {
        switch (type) {
            case TYPE_OUTGOING_DATA:
                return JSON.parseObject(content, OutgoingData.class);
            case TYPE_RESULT:
                return JSON.parseObject(content, Result.class);
            default:
                return null;
        }
    }
}
