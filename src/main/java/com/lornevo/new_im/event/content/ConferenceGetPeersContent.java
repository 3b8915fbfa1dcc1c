package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.List;

/**
 * Asks for the state of the given peers, with their infos when needInfos is set.
 */
public class ConferenceGetPeersContent extends Content {
    private List<String> ids;
    private boolean needInfos;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setNeedInfos(boolean needInfos) {
        this.needInfos = needInfos;
    }
}
