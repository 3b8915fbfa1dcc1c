package com.lornevo.activities.view.data;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Reserve;

import java.util.List;

/**
 * What a reply bubble shows of the message it quotes: who wrote it and when, its text with the
 * mentions in it, and where the quoted message sits (msgId, seq) so a tap can scroll to it.
 */
public class ReplyShowContent {
    private String msgId;
    private Long seq;
    private RepliedMsg repliedMsg;
    private RepliedMsg.User user;
    private String messageTime;
    private String content;
    private List<String> ats;
    private List<Reserve.TextAtInfo> textAtInfos;
    private String url;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public RepliedMsg getRepliedMsg() {
        return repliedMsg;
    }

    public void setRepliedMsg(RepliedMsg repliedMsg) {
        this.repliedMsg = repliedMsg;
    }

    public RepliedMsg.User getUser() {
        return user;
    }

    public void setUser(RepliedMsg.User user) {
        this.user = user;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getAts() {
        return ats;
    }

    public void setAts(List<String> ats) {
        this.ats = ats;
    }

    public List<Reserve.TextAtInfo> getTextAtInfos() {
        return textAtInfos;
    }

    public void setTextAtInfos(List<Reserve.TextAtInfo> textAtInfos) {
        this.textAtInfos = textAtInfos;
    }

    /** The quoted image's address, for an image reply. */
    public void setUrl(String url) {
        this.url = url;
    }
}
