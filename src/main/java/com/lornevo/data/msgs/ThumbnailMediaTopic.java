/*
 * Extends MediaTopic with two local file paths, one for a thumbnail and one for a compressed
 * image, that exist only on the device. JSON parsing adds nothing here and simply defers to the
 * parent. toForwardTopic copies both paths onto the forward copy that the parent builds.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ThumbnailMediaTopic extends MediaTopic implements Serializable {

    private static final long serialVersionUID = 7583621669901110675L;

    // 本地缩略图路径
    private String thumbnailLocalPath;

    // 压缩图本地路径
    protected String compressedPath;

    public String getThumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public void setThumbnailLocalPath(String filePath) {
        this.thumbnailLocalPath = filePath;
    }

    public String getCompressedPath() {
        return compressedPath;
    }

    public void setCompressedPath(String compressedPath) {
        this.compressedPath = compressedPath;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        super.fromJsonObject(jo);
    }

    @Override
    public Topic toForwardTopic() {
        // The cast relies on the parent returning an instance of this runtime class.
        // Topic.toForwardTopic creates its copy through getClass(), which yields such an instance.
        ThumbnailMediaTopic _t = (ThumbnailMediaTopic) super.toForwardTopic();
        _t.setThumbnailLocalPath(this.thumbnailLocalPath);
        _t.setCompressedPath(this.compressedPath);
        return _t;
    }
}
