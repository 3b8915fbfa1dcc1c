package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

import java.util.List;

/**
 * "postMsg": msg goes to the users in targets, who get it as msgArrived.
 */
public class PostMsgData extends IMData {
    private List<String> targets;
    private String msg;

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
