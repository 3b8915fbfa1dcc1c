/*
 * Carries every setting GlideImageLoaderStrategy reads for one load, filled in through the nested
 * Builder and copied field by field by the private constructor. Builder defaults are no view, URL,
 * file or listeners, resource ids 0, no custom headers, cache type 0 and no circle crop.
 * dontAnimate is the one default that is true. Only the cache type and the animation flag can be
 * changed after build, and those changes affect the next loadImage that reads them.
 */
package com.lornevo.ui.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * image options
 */
public class ImageOptions {

    private ImageView view;
    private String url;
    private File file;
    /**
     * Drawable resource ids for the placeholder and error image; 0 when the builder was not given
     * one.
     */
    private int placeHodler;
    private int error;
    /**
     * True asks the loader to wrap the URL in a GlideUrl with the custom request headers; it has
     * no effect on file loads.
     */
    private boolean isWithCustomHeader;
    /**
     * Attached to the Glide request in both loading paths.
     */
    private RequestListener<Drawable> requestListener;
    /**
     * When set, the loader takes the path that reports 404 failures and successes to this
     * listener.
     */
    private MyRequestListener myRequestListener;
    /**
     * 1 turns disk caching off, 2 caches source data, and any other value caches the decoded
     * resource.
     */
    private int diskCacheType;
    private boolean dontAnimate;
    private boolean needCircleCrop;

    /**
     * The only way to get an instance, so every instance starts from a Builder.
     */
    private ImageOptions(Builder builder){
        this.view = builder.view;
        this.url = builder.url;
        this.file = builder.file;
        this.placeHodler = builder.placeHodler;
        this.error = builder.error;
        this.isWithCustomHeader = builder.isWithCustomHeader;
        this.requestListener = builder.requestListener;
        this.myRequestListener = builder.myRequestListener;
        this.diskCacheType = builder.diskCacheType;
        this.dontAnimate = builder.dontAnimate;
        this.needCircleCrop = builder.needCircleCrop;
    }

    public ImageView getImageView() {
        return view;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public int getPlaceHodler() {
        return placeHodler;
    }

    public int getError() {
        return error;
    }

    public boolean isWithCustomHeader() {
        return isWithCustomHeader;
    }

    public RequestListener<Drawable> getRequestListener() {
        return requestListener;
    }

    public MyRequestListener getMyRequestListener() {
        return myRequestListener;
    }

    public int getDiskCacheType() {
        return diskCacheType;
    }

    public void setDiskCacheType(int diskCacheType) {
        this.diskCacheType = diskCacheType;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public void setDontAnimate(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
    }

    public boolean isNeedCircleCrop() {
        return needCircleCrop;
    }

    public static class Builder {

        private ImageView view = null;
        private String url = null;
        private File file = null;
        private int placeHodler;
        private int error;
        private boolean isWithCustomHeader = false;
        private RequestListener<Drawable> requestListener = null;
        private MyRequestListener myRequestListener = null;
        private int diskCacheType = 0;
        /**
         * Defaults to true, unlike the other flags, so loads skip the transition animation unless
         * told otherwise.
         */
        private boolean dontAnimate = true;
        private boolean needCircleCrop;


        public Builder targetView(ImageView targetView) {
            this.view = targetView;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder placeHodler(int placeHodler) {
            this.placeHodler = placeHodler;
            return this;
        }

        public Builder error(int error) {
            this.error = error;
            return this;
        }

        /**
         * setUserIconToView sets this only for icon values that do not start with "http".
         */
        public Builder withCustomHeader(boolean withCustomHeader) {
            isWithCustomHeader = withCustomHeader;
            return this;
        }

        public Builder listener(RequestListener<Drawable> requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        /**
         * This sets MyRequestListener, while listener() above sets Glide's own RequestListener.
         */
        public Builder requestListener(MyRequestListener myRequestListener){
            this.myRequestListener = myRequestListener;
            return this;
        }

        public Builder diskCacheType(int diskCacheType){
            this.diskCacheType = diskCacheType;
            return this;
        }

        public Builder dontAnimate(boolean dontAnimate){
            this.dontAnimate = dontAnimate;
            return this;
        }

        public Builder needCircleCrop(boolean needCircleCrop){
            this.needCircleCrop = needCircleCrop;
            return this;
        }

        /**
         * Nothing is checked here; a missing view or source reaches the loader as null.
         */
        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
