package com.lornevo.ui.imageloader;

/**
 * Load result callback given through ImageOptions.Builder.requestListener. The return values
 * are those of Glide's RequestListener: true when the callback has handled the result itself.
 */
public interface MyRequestListener {

    boolean onLoadFailed(String error);

    boolean onResourceReady();
}
