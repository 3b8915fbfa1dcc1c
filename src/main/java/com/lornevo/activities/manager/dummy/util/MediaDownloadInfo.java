/*
 * Holds one media download entry: a storage path, a URL, a type string such as image or video, and
 * the related MediaTopic, all set and read through plain accessors.
 */
package com.lornevo.activities.manager.dummy.util;

import com.lornevo.data.msgs.MediaTopic;

/**
 * 用于下载媒体文件清单接口设计
 */
public class MediaDownloadInfo {
    private String     storePath;  //存储路径
    private String     curUrl;  //url
    private String     msgType;  //文件类型 图片 视频等
    private MediaTopic mMediaTopic;

    /**
     * The three string getters return an empty string when the field was never set, so callers
     * need no null check; getMediaTopic can still return null.
     */
    public String getStorePath() {
        return storePath == null ? "" : storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getCurUrl() {
        return curUrl == null ? "" : curUrl;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public String getMsgType() {
        return msgType == null ? "" : msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public MediaTopic getMediaTopic() {
        return mMediaTopic;
    }

    public void setMediaTopic(MediaTopic mediaTopic) {
        this.mMediaTopic = mediaTopic;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset string shows as null here rather than the empty
        // string the getters return.
        return "MediaDownloadInfo{" +
                "storePath='" + storePath + '\'' +
                ", curUrl='" + curUrl + '\'' +
                ", msgType='" + msgType + '\'' +
                ", mMediaTopic=" + mMediaTopic +
                '}';
    }
}
