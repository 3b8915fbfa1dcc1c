/*
 * Event object carrying a list of ImageEditInfo entries from its sender to its receiver.
 */
package com.lornevo.ui.photoviewer.event;

import java.util.ArrayList;
import java.util.List;

import me.alnerix.imaging.core.ImageEditInfo;

public class ImageEditEvent {

    private List<ImageEditInfo> mImageEditInfos;

    public ImageEditEvent() {
    }

    public List<ImageEditInfo> getImageEditInfos() {
        // An unset list yields a fresh empty ArrayList on each call, so items added to that list
        // are not stored.
        return mImageEditInfos == null ? new ArrayList<ImageEditInfo>() : mImageEditInfos;
    }

    public void setImageEditInfos(List<ImageEditInfo> imageEditInfos) {
        mImageEditInfos = imageEditInfos;
    }
}
