package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Preview of a replied file.
 */
public class FileReplyMsg extends RepliedMsg {

    private static final long serialVersionUID = 5283385146201732150L;

    private FileReplyContent content;

    public FileReplyMsg() {
        super(Topic.CONTENTTYPE_FILE);
    }

    public FileReplyContent getContent() {
        return content;
    }

    public void setContent(FileReplyContent content) {
        this.content = content;
    }

    /**
     * Content of the file, under the keys of a file message's content; localPath is the copy on
     * this device, if any.
     */
    public static class FileReplyContent implements Serializable {

        private static final long serialVersionUID = -7426127410398306412L;

        @SerializedName("rid")
        private String resourceId;
        private String name;
        private Long length;
        private String caption;
        private String localPath;

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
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

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }
    }
}
