package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;

import java.io.Serializable;

/**
 * Preview of a replied image.
 */
public class ImageRepliedMsg extends RepliedMsg {

    private static final long serialVersionUID = -2716404330713683985L;

    private ImageReplyContent content;

    public ImageRepliedMsg() {
        super(Topic.CONTENTTYPE_IMAGE);
    }

    public ImageReplyContent getContent() {
        return content;
    }

    public void setContent(ImageReplyContent content) {
        this.content = content;
    }

    /**
     * Content of the image, under the keys of an image message's content.
     */
    public static class ImageReplyContent implements Serializable {

        private static final long serialVersionUID = 1963720441529405112L;

        private String rid;
        private String trid;
        private String name;
        private Long length;
        private Integer[] small;
        private Integer[] big;
        private String caption;

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getTrid() {
            return trid;
        }

        public void setTrid(String trid) {
            this.trid = trid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getLength() {
            return length;
        }

        public void setLength(Long length) {
            this.length = length;
        }

        public Integer[] getSmall() {
            return small;
        }

        public void setSmall(Integer[] small) {
            this.small = small;
        }

        public Integer[] getBig() {
            return big;
        }

        public void setBig(Integer[] big) {
            this.big = big;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
