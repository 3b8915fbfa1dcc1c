package com.lornevo.new_im;

import com.lornevo.new_im.transport.tcp.data.Data;

/**
 * Receives each parsed packet. Packets before the login result are outline (offline) messages,
 * later ones are new.
 */
public interface OnReceiveMessageListener {
    void onReceiveNewMessage(Data data);

    void onReceiveOutlineMessage(Data data);

    void onReceiveResult(Data data);
}
