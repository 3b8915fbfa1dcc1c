package com.lornevo.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutputStream's big-endian encoding; a null string is written as an empty one.
 */
public class DataOutputStreamEx {
    private final DataOutputStream out;

    public DataOutputStreamEx(OutputStream os) {
        out = new DataOutputStream(os);
    }

    public void writeUTF(String s) throws IOException {
        out.writeUTF(s == null ? "" : s);
    }

    public void writeInt(int v) throws IOException {
        out.writeInt(v);
    }
}
