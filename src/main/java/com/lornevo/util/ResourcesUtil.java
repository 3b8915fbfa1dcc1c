package com.lornevo.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ResourcesUtil {

    /**
     * Shows the bitmap unless it was recycled meanwhile (BitmapCache keeps only soft references).
     */
    public static void putBitmap(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null && !bitmap.isRecycled() && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
