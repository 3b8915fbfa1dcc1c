package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.tcp.pack.HailPack;

/**
 * Keeps a quiet connection alive.
 */
public class Ping extends Data {
    @Override
    public byte getType() {
        return HailPack.TYPE_IN_PING;
    }
}
