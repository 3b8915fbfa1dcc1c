/*
 * Event object holding an image path, a caption and a list of Img entries.
 */
package com.lornevo.ui.photoviewer.event;

import com.cjt2325.cameralibrary.Img;

import java.util.List;

public class ImageEvent {

    private String filePath; // 图片路径
    private String caption; // 图片名称
    private List<Img> fileImages;
    public ImageEvent() {
    }

    public List<Img> getFileImages() {
        return fileImages;
    }

    public void setFileImages(List<Img> fileImages) {
        this.fileImages = fileImages;
    }

    public String getFilePath() {
        // A null path or caption reads back as an empty string, but the Img list has no such
        // default and stays null until it is set.
        return filePath == null ? "" : filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset path or caption shows as null here, and the Img list
        // is left out.
        return "ImageEvent{" +
                "filePath='" + filePath + '\'' +
                ", caption='" + caption + '\'' +
                '}';
    }
}
