package com.lornevo.data.image;

/**
 * What the image editor keeps for a picked picture: where its edited copy is saved and the
 * caption typed for it.
 */
public class ImageInfo {

    private String savePath;
    private String caption;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
