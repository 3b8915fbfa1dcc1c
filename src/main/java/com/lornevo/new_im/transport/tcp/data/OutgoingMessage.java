package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * A message from the server that the client acknowledges by its id.
 */
public class OutgoingMessage extends Data {
    @Override
    public byte getType() {
        return HailPack.TYPE_OUT_OUTGOINGMESSAGE;
    }
}
