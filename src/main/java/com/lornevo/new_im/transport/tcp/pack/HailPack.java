package com.lornevo.new_im.transport.tcp.pack;

import com.lornevo.new_im.transport.tcp.data.Data;

/**
 * One packet of the IM channel. On the wire the identity packet has a 9-byte header (version u8,
 * encode version i16, type u8, encode u8, length i32) and every later packet a 5-byte one (type
 * u8, length i32), all big-endian, followed by length bytes of content.
 */
public class HailPack {
    /**
     * Client to server.
     */
    public static final byte TYPE_IN_ACKNOWLEDGE = 0;
    public static final byte TYPE_IN_PING = 1;
    public static final byte TYPE_IN_IDENTITY = 2;
    public static final byte TYPE_IN_INCOMINGDATA = 10;
    public static final byte TYPE_IN_INCOMINGMESSAGE = 12;
    /**
     * Server to client.
     */
    public static final byte TYPE_OUT_OUTGOINGDATA = 11;
    public static final byte TYPE_OUT_OUTGOINGMESSAGE = 13;
    public static final byte TYPE_OUT_RESULT = 100;

    private byte version;
    private short encodeVersion;
    private byte type;
    private byte encode;
    private int length;
    private byte[] content;

    public HailPack() {
    }

    /**
     * Takes the type and the encoded content of data.
     */
    public HailPack(Data data) {
        type = data.getType();
        content = data.getData();
        length = content.length;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public short getEncodeVersion() {
        return encodeVersion;
    }

    public void setEncodeVersion(short encodeVersion) {
        this.encodeVersion = encodeVersion;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getEncode() {
        return encode;
    }

    public void setEncode(byte encode) {
        this.encode = encode;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
