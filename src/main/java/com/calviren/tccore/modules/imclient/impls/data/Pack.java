package com.calviren.tccore.modules.imclient.impls.data;

import java.io.IOException;

/**
 * One frame of the IM channel, made by PackVersioning for a protocol version.
 */
public abstract class Pack {
    protected Byte version;
    protected Byte encode;
    protected Short encodeVersion;
    protected Data data;

    /**
     * The first frame of a connection, whose head also carries version, encode version and encode.
     */
    public abstract byte[] toIdentityBytes() throws IOException;

    /**
     * Any later frame.
     */
    public abstract byte[] toBytes() throws IOException;

    /**
     * Reads a later frame; data stays null when the client does not read its type.
     */
    public abstract void fromBytes(byte[] frame) throws IOException;

    public Byte getVersion() {
        return version;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public Byte getEncode() {
        return encode;
    }

    public void setEncode(Byte encode) {
        this.encode = encode;
    }

    public Short getEncodeVersion() {
        return encodeVersion;
    }

    public void setEncodeVersion(Short encodeVersion) {
        this.encodeVersion = encodeVersion;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
