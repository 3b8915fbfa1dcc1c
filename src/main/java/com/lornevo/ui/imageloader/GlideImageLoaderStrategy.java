/*
 * Turns an ImageOptions into one Glide request. It picks the model as a URL string (or a GlideUrl
 * carrying the custom headers), else an existing file. It then builds RequestOptions from the
 * placeholder, error, cache type, animation and circle-crop flags and loads into the options'
 * view. When a MyRequestListener is set, an extra listener reports 404 failures and successes to
 * it. Pause and resume go straight to Glide's request manager for the given context.
 */
package com.lornevo.ui.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lornevo.util.DataUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * Glide imageloader
 */
public class GlideImageLoaderStrategy implements IBaseImageloaderStrategy {

    private static final String TAG = "GlideImageLoaderStrateg";

    @Override
    public void loadImage(final Context cx, final ImageOptions options) {
        // Stays null when there is no URL and the file is unset or missing, so Glide is given a
        // null model.
        Object target = null;
        String mUrl = options.getUrl();
        File mFile = options.getFile();
        // A URL wins over a file when both are set.
        if (mUrl != null) {
            // load with the custom request headers when asked for
            if (options.isWithCustomHeader()) {
                target = new GlideUrl(mUrl, DataUtil.getGlideLazyHeadersWithCustom());
            } else {
                target = mUrl;
            }
        } else if (mFile != null && mFile.exists()) {
            target = mFile;
        }

        // The cache strategy set here is replaced by the switch below in every case.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(options.getPlaceHodler())
                .error(options.getError())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // 1: no disk cache, 2: cache source data, otherwise cache decoded resource
        switch (options.getDiskCacheType()){
            case 1:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case 2:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            // Cache type 0, the builder default, ends up here.
            default:
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
        }
        // The builder default is true, so animation is off unless a caller passes false.
        if (options.isDontAnimate()){
            requestOptions = requestOptions.dontAnimate();
        }
        if (options.isNeedCircleCrop()){
            requestOptions.circleCrop();
        }

        // This path is taken only when a MyRequestListener was given. The plain load below is
        // otherwise the same; both also call the caller's RequestListener, if one was given.
        final MyRequestListener myListener = options.getMyRequestListener();
        if (myListener != null){
            Glide.with(cx)
                    .load(target)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // For each root cause, a 404 HttpException tells myListener of the
                            // failure and returns true, which tells Glide the failure was handled.
                            // Any other cause is logged and the loop continues.
                            if (e!= null){
                                for (Throwable error : e.getCauses()){
                                }
                                for (Throwable error : e.getRootCauses()){
                                    if (error instanceof HttpException ){
                                        int Code = ((HttpException)error).getStatusCode();
                                        if (Code == 404){
                                            myListener.onLoadFailed(e.getMessage());
                                            return true;
                                        }
                                    }
                                    Logger.t(TAG).e(error, "on load error");
                                }

                            }
                            // Reached when there was no 404. Returning false lets Glide show the
                            // error drawable, and myListener hears nothing of this failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false still lets Glide put the image into the view.
                            myListener.onResourceReady();
                            return false;
                        }
                    })
                    .addListener(options.getRequestListener())
                    .apply(requestOptions)
                    .into(options.getImageView());
        }
        else{
            // Without a MyRequestListener, only the caller's RequestListener, which may be null,
            // is attached.
            Glide.with(cx)
                    .load(target)
                    .listener(options.getRequestListener())
                    .apply(requestOptions)
                    .into(options.getImageView());
        }
    }


    @Override
    public void resumeRequests(Context context) {
        // Restarts requests that pauseRequests held back on the request manager for this context.
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }
}
