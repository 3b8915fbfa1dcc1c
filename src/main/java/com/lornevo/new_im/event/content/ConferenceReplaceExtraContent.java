package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.Map;

/**
 * Updates this peer's extra (such as audio or video on/off). toReplace false merges the given keys
 * into the extra instead of replacing it whole.
 */
public class ConferenceReplaceExtraContent extends Content {
    private boolean toReplace = false;
    private Map<String, Integer> extra;

    public void setExtra(Map<String, Integer> extra) {
        this.extra = extra;
    }
}
