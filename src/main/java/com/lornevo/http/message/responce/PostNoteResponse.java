package com.lornevo.http.message.responce;

/**
 * The data of a posted note: the id and times the server gave it.
 */
public class PostNoteResponse {
    private String id;
    private Long createTime;
    private Long updateTime;

    public String getId() {
        return id;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
