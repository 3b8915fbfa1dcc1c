package com.lornevo.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what DataOutputStreamEx writes.
 */
public class DataInputStreamEx {
    private final DataInputStream in;

    public DataInputStreamEx(InputStream is) {
        in = new DataInputStream(is);
    }

    public String readUTF() throws IOException {
        return in.readUTF();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }
}
