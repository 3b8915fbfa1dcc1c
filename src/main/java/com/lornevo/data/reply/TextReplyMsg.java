package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;

/**
 * Preview of a replied text message.
 */
public class TextReplyMsg extends RepliedMsg {

    private static final long serialVersionUID = 7702214365309140523L;

    private String content;

    public TextReplyMsg() {
        super(Topic.CONTENTTYPE_TEXT);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
