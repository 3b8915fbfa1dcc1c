package com.lornevo.data.reply;

import java.io.Serializable;

/**
 * Content of a replied video, under the keys of a video message's content.
 */
public class VideoReplyContent implements Serializable {

    private static final long serialVersionUID = -4129038671251349117L;

    private String rid;
    private String trid;
    private String name;
    private Long length;
    private Integer duration;
    private Integer[] small;
    private Integer[] big;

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

    public void setName(String name) {
        this.name = name;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public Integer getDuration() {
        return duration;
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
}
