package me.alnerix.imaging.core.util;

/**
 * Helpers of the image editor.
 */
public class IMGUtils {

    private IMGUtils() {
    }

    /**
     * The sample size BitmapFactory honours for a wanted reduction: the largest power of two not
     * above it, and at least 1. 3 gives 2, 4 gives 4, 7 gives 4.
     */
    public static int inSampleSize(int rawSampleSize) {
        int sampleSize = 1;
        while (sampleSize * 2 <= rawSampleSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
