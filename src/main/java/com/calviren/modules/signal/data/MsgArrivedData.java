package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

/**
 * "msgArrived": a msg that the user from posted to this one.
 */
public class MsgArrivedData extends IMData {
    private String msg;
    private String from;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
