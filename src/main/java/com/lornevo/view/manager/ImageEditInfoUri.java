/*
 * Mutable holder pairing an image Uri with its caption and an output path, taken as input by the
 * Uri-based compressor.
 */
package com.lornevo.view.manager;

import android.net.Uri;

public class ImageEditInfoUri {
    private Uri mUri;
    private String caption;
    private String savePath;

    public ImageEditInfoUri(Uri uri, String caption) {
        this.mUri = uri;
        this.caption = caption;
    }

    public Uri getFileUri() {
        return mUri;
    }

    public String getSavePath() {
        // Null is reported as an empty string; toString prints the raw fields, so there it appears
        // as null.
        return savePath == null ? "" : savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileUri(Uri uri) {
        this.mUri = uri;
    }

    public String getCaption() {
        // Same empty-string substitution as getSavePath; the Uri compressor copies this value onto
        // each ImageData.
        return caption == null ? "" : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return "ImageEditInfo{" +
                "filePath='" + mUri + '\'' +
                ", caption='" + caption + '\'' +
                ", savePath='" + savePath + '\'' +
                '}';
    }
}
