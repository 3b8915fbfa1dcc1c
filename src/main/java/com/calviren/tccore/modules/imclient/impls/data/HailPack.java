package com.calviren.tccore.modules.imclient.impls.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Version 1 framing, big-endian. The identity frame has a 9-byte head: version u8, encode version
 * i16, type u8, encode u8, content length i32. Every later frame, both ways, has a 5-byte head:
 * type u8, content length i32. The content follows the head.
 */
public class HailPack extends Pack {
    private static final int PACK_HEAD_LENGTH = 5;

    public static int getPackHeadLength() {
        return PACK_HEAD_LENGTH;
    }

    @Override
    public byte[] toIdentityBytes() throws IOException {
        byte[] content = data.toContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(version);
        dos.writeShort(encodeVersion);
        dos.writeByte(data.getType());
        dos.writeByte(encode);
        dos.writeInt(content.length);
        dos.write(content);
        return baos.toByteArray();
    }

    @Override
    public byte[] toBytes() throws IOException {
        byte[] content = data.toContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(data.getType());
        dos.writeInt(content.length);
        dos.write(content);
        return baos.toByteArray();
    }

    /**
     * The length must fit in the frame; bytes after the content are ignored.
     */
    @Override
    public void fromBytes(byte[] frame) throws IOException {
        if (frame.length < PACK_HEAD_LENGTH) {
            throw new EOFException("frame of " + frame.length + " bytes has no pack head");
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(frame));
        byte type = dis.readByte();
        int length = dis.readInt();
        if (length < 0 || length > frame.length - PACK_HEAD_LENGTH) {
            throw new EOFException("pack length " + length + " exceeds frame size");
        }
        byte[] content = new byte[length];
        dis.readFully(content);
        data = Data.fromContent(type, content);
    }
}
