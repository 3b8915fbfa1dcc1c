package me.alnerix.imaging.core;

/**
 * One edited picture to send: its file and the caption typed for it.
 */
public class ImageEditInfo {
    private final String filePath;
    private final String caption;

    public ImageEditInfo(String filePath, String caption) {
        this.filePath = filePath;
        this.caption = caption;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns "" instead of null.
     */
    public String getCaption() {
        return caption == null ? "" : caption;
    }
}
