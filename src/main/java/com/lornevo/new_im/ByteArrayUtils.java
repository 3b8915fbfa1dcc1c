/*
 * Builds big-endian binary frames through one shared DataOutputStream over an in-memory buffer.
 * Callers chain write calls on the instance from create() and finish with toBytes, which returns
 * the bytes and empties the buffer. Because every caller gets the same instance and nothing
 * synchronizes it, one chain must reach toBytes before another starts.
 */
package com.lornevo.new_im;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayUtils{
    private final ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
    private final DataOutputStream mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);

    /**
     * Single instance returned by create(); all callers share its buffer.
     */
    private static ByteArrayUtils sByteArrayUtils = new ByteArrayUtils();

    private ByteArrayUtils() {}

    public byte[] toBytes(){
        final byte[] bytes = mByteArrayOutputStream.toByteArray();
        // Resets the buffer so the next chain starts from zero bytes.
        mByteArrayOutputStream.reset();
        return bytes;
    }

    public static ByteArrayUtils create(){
        return sByteArrayUtils;
    }

    public ByteArrayUtils writeByte(byte v) throws IOException {
        mDataOutputStream.writeByte(v);
        return this;
    }

    /**
     * Writes only the low 16 bits of the int, high byte first; for example, 258 becomes 0x01 0x02.
     */
    public ByteArrayUtils writeShort(int ver) throws IOException {
        mDataOutputStream.writeShort(ver);
        return this;
    }

    public ByteArrayUtils writeInt(int length) throws IOException {
        mDataOutputStream.writeInt(length);
        return this;
    }

    public ByteArrayUtils write(byte[] dataBytes) throws IOException {
        mDataOutputStream.write(dataBytes);
        return this;
    }
}
