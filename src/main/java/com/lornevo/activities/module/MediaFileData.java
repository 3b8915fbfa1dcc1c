package com.lornevo.activities.module;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the document search of a chat: code 1 and the documents, each a file, image or video
 * message.
 */
public class MediaFileData {
    private int code;
    private List<DocumentsBean> documents;

    public int getCode() {
        return code;
    }

    public List<DocumentsBean> getDocuments() {
        return documents;
    }

    public static class DocumentsBean implements Serializable {
        private String id;
        private String teid;
        private String contentType;
        private long createTime;
        private UserBean user;
        private ContentBean content;

        public String getId() {
            return id;
        }

        public String getTeid() {
            return teid;
        }

        public String getContentType() {
            return contentType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public UserBean getUser() {
            return user;
        }

        public ContentBean getContent() {
            return content;
        }
    }

    public static class UserBean implements Serializable {
        private String id;
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * The file of the message: resource id, thumbnail resource id, name, size in bytes, duration
     * in seconds and caption.
     */
    public static class ContentBean implements Serializable {
        private String rid;
        private String trid;
        private String name;
        private long length;
        private double duration;
        private String caption;

        public String getRid() {
            return rid;
        }

        public String getTrid() {
            return trid;
        }

        public String getName() {
            return name;
        }

        public long getLength() {
            return length;
        }

        public double getDuration() {
            return duration;
        }

        public String getCaption() {
            return caption;
        }
    }
}
