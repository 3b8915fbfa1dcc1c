package com.calviren.modules.forwarding.metas.messages.datachannel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.webrtc.DataChannel;

/**
 * Message of the "ping" data channel, sent as the text {"type": ...}.
 */
public class DataChannelMessage {
    private String type;

    public DataChannelMessage(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public DataChannel.Buffer toBuffer() {
        JSONObject json = new JSONObject();
        json.put("type", type);
        return new DataChannel.Buffer(ByteBuffer.wrap(json.toJSONString().getBytes(StandardCharsets.UTF_8)), false);
    }

    /**
     * Reads the buffer's remaining bytes; text that holds no type gives a null type.
     */
    public static DataChannelMessage fromBuffer(DataChannel.Buffer buffer) {
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        JSONObject json = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
        return new DataChannelMessage(json == null ? null : json.getString("type"));
    }
}
