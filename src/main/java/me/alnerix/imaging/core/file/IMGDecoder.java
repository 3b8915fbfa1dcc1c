package me.alnerix.imaging.core.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Reads the picture to edit from where its Uri points.
 */
public abstract class IMGDecoder {

    private final Uri uri;

    public IMGDecoder(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Decodes with the given options; with inJustDecodeBounds only the options' out fields are
     * filled. Returns null when the picture cannot be read.
     */
    public abstract Bitmap decode(BitmapFactory.Options options);
}
