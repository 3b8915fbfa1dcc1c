package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * A message to the server that waits for a Result naming its id, and is sent again until one
 * comes.
 */
public class IncomingMessage extends Data {
    @Override
    public byte getType() {
        return HailPack.TYPE_IN_INCOMINGMESSAGE;
    }
}
