package com.lornevo.ui.imageloader;

import android.content.Context;

/**
 * What AcuImageLoader hands its calls to; GlideImageLoaderStrategy is the one in use.
 */
public interface IBaseImageloaderStrategy {

    void loadImage(Context context, ImageOptions options);

    void resumeRequests(Context context);

    void pauseRequests(Context context);
}
