package com.calviren.tccore.modules.imclient.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.UUID;

/**
 * Data sent to or received from the IM server. id, contentType and time travel in the pack's
 * envelope; the other fields of a subclass are its JSON content.
 */
public class IMData {
    private String id;
    private String contentType;
    private long time;

    /**
     * A new outgoing data of the given class, with a fresh id, the content type and the current
     * time.
     */
    public static <T extends IMData> T buildSendingData(String contentType, Class<T> clazz) {
        T data;
        try {
            data = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Can not create " + clazz + ", " + e.getMessage(), e);
        }
        data.setId(UUID.randomUUID().toString());
        data.setContentType(contentType);
        data.setTime(System.currentTimeMillis());
        return data;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getId() {
        return id;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setId(String id) {
        this.id = id;
    }

    @JSONField(serialize = false, deserialize = false)
    public String getContentType() {
        return contentType;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @JSONField(serialize = false, deserialize = false)
    public long getTime() {
        return time;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setTime(long time) {
        this.time = time;
    }
}
