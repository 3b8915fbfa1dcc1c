package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;

import java.io.Serializable;

/**
 * Preview of a replied location.
 */
public class LocationReplyMsg extends RepliedMsg {

    private static final long serialVersionUID = 8094150935622918474L;

    private LocationReplyContent content;

    public LocationReplyMsg() {
        super(Topic.CONTENTTYPE_LOCATION);
    }

    public LocationReplyContent getContent() {
        return content;
    }

    public void setContent(LocationReplyContent content) {
        this.content = content;
    }

    /**
     * Content of the location, under the keys of a location message's content.
     */
    public static class LocationReplyContent implements Serializable {

        private static final long serialVersionUID = -1850733300212861522L;

        private Double longitude;
        private Double latitude;
        private String address;
        private String name;
        private Integer zoom;
        private String caption;

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setZoom(Integer zoom) {
            this.zoom = zoom;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }
    }
}
