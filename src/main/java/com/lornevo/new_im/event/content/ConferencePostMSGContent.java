package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.List;

/**
 * Posts msg to the peers named in targets.
 */
public class ConferencePostMSGContent extends Content {
    private List<String> targets;
    private String msg;

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
