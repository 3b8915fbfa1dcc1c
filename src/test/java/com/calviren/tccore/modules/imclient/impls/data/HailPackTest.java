package com.calviren.tccore.modules.imclient.impls.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class HailPackTest {

    @Test
    public void identityFrameHasTheLongHeadAndDataFramesTheShortOne() throws IOException {
        Identity identity = new Identity();
        identity.setUserId("room1");
        identity.setTerminal(2);
        Pack pack = PackVersioning.get((byte) 1, (byte) 1, (short) 1);
        pack.setData(identity);
        byte[] frame = pack.toIdentityBytes();
        byte[] content = Arrays.copyOfRange(frame, 9, frame.length);
        assertArrayEquals(new byte[]{1, 0, 1, Data.TYPE_IDENTITY, 1, 0, 0, 0, (byte) content.length}, Arrays.copyOf(frame, 9));
        assertEquals("room1", JSON.parseObject(new String(content, StandardCharsets.UTF_8)).getString("userId"));

        IncomingData data = new IncomingData();
        data.setId("d1");
        data.setContentType("join");
        data.setContent("{\"enterCode\":\"c\"}".getBytes(StandardCharsets.UTF_8));
        frame = PackVersioning.get((byte) 1, data).toBytes();
        assertEquals(Data.TYPE_INCOMING_DATA, frame[0]);
        assertEquals(frame.length - 5, ((frame[1] & 0xff) << 24) | ((frame[2] & 0xff) << 16) | ((frame[3] & 0xff) << 8) | (frame[4] & 0xff));
    }

    @Test
    public void readsOutgoingDataAndResultsAndRejectsTruncatedFrames() throws IOException {
        OutgoingData outgoingData = new OutgoingData();
        outgoingData.setId("o1");
        outgoingData.setContentType("peers");
        outgoingData.setContent("{\"peers\":[\"u1\"]}".getBytes(StandardCharsets.UTF_8));
        Pack pack = PackVersioning.get((byte) 1, (byte) 1, (short) 1);
        pack.fromBytes(PackVersioning.get((byte) 1, outgoingData).toBytes());
        OutgoingData read = (OutgoingData) pack.getData();
        assertEquals("peers", read.getContentType());
        assertEquals("{\"peers\":[\"u1\"]}", new String(read.getContent(), StandardCharsets.UTF_8));

        Result result = new Result();
        result.setCode(1);
        result.setForId("d1");
        pack.fromBytes(PackVersioning.get((byte) 1, result).toBytes());
        assertEquals("d1", ((Result) pack.getData()).getForId());

        // A type the client does not read gives no data.
        pack.fromBytes(frame((byte) 42, "{}".getBytes(StandardCharsets.UTF_8), 2));
        assertNull(pack.getData());

        try {
            pack.fromBytes(frame(Data.TYPE_RESULT, "{}".getBytes(StandardCharsets.UTF_8), 3));
            fail("length beyond the frame must be refused");
        } catch (EOFException e) {
            assertTrue(e.getMessage().contains("exceeds"));
        }
    }

    private static byte[] frame(byte type, byte[] content, int length) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(type);
        dos.writeInt(length);
        dos.write(content);
        return baos.toByteArray();
    }
}
