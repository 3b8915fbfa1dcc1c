package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;

import java.io.Serializable;

/**
 * Preview of a replied link.
 */
public class LinkReplyMsg extends RepliedMsg {

    private static final long serialVersionUID = -5925416601826306843L;

    private LinkReplyContent content;

    public LinkReplyMsg() {
        super(Topic.CONTENTTYPE_LINK);
    }

    public LinkReplyContent getContent() {
        return content;
    }

    public void setContent(LinkReplyContent content) {
        this.content = content;
    }

    /**
     * Content of the link, under the keys of a link message's content.
     */
    public static class LinkReplyContent implements Serializable {

        private static final long serialVersionUID = 3383140717297719031L;

        private String url;
        private String title;
        private String desp;
        private String icon;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDesp(String desp) {
            this.desp = desp;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
