package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

/**
 * "join": enters the room with its enter code; the server then sends peers.
 */
public class JoinData extends IMData {
    private String enterCode;

    public String getEnterCode() {
        return enterCode;
    }

    public void setEnterCode(String enterCode) {
        this.enterCode = enterCode;
    }
}
