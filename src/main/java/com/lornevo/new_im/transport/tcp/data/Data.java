package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.Json;

import java.nio.charset.StandardCharsets;

/**
 * Body of one packet of the IM channel. The content of a pack is the body's fields as UTF-8 JSON;
 * the pack type tells which body it is.
 */
public abstract class Data {
    protected String id;

    public abstract byte getType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The content of this body's pack.
     */
    public byte[] getData() {
        return Json.getInstance().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Json.getInstance().toJson(this);
    }
}
