/*
 * Keeps one shared loader that passes image loads, pauses and resumes on to a replaceable
 * strategy, which is Glide-backed until setImageLoaderStrategry swaps it. setUserIconToView builds
 * the options for a user icon and sends them through that shared instance, so a swapped strategy
 * also serves icon loads.
 */
package com.lornevo.ui.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.util.DataUtil;

/**
 * imageloader image
 */
public class AcuImageLoader {

    /**
     * Volatile so that the unsynchronized first null check in getInstance never sees a half-built
     * instance from another thread.
     */
    private static volatile AcuImageLoader instance;
    private IBaseImageloaderStrategy mStrategy;

    private AcuImageLoader(){
        mStrategy = new GlideImageLoaderStrategy();
    }

    public static AcuImageLoader getInstance(){
        if (instance == null) {
            synchronized (AcuImageLoader.class) {
                if (instance == null) {
                    instance = new AcuImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * load image
     * @param context
     * @param options
     */
    public void loadImage(Context context, ImageOptions options){
        mStrategy.loadImage(context, options);
    }

    /**
     * custom implementation
     * @param strategy
     */
    public void setImageLoaderStrategry(IBaseImageloaderStrategy strategy){
        // Every later call through the singleton uses the new strategy, including the icon loads
        // made by setUserIconToView.
        mStrategy = strategy;
    }

    public void resumeRequests(Context context){
        mStrategy.resumeRequests(context);
    }
    public void pauseRequests(Context context){
        mStrategy.pauseRequests(context);
    }

    // load user icon
    public static void setUserIconToView(Context context, String iconInfo, ImageView targetImageView, boolean needCircleCrop) {
        // set default icon
        targetImageView.setImageResource(R.drawable.icon_singlechat);
        // invalid data
        if(null == iconInfo || "".equals(iconInfo)) {
            // The default icon set above stays in place when there is no icon data.
            return;
        }
        boolean withCustomHeader = false;
        // 只有相对路径才自己拼接url地址用自定义请求头加载，其他情况都用原生请求，不加请求头
        if(!iconInfo.startsWith("http")) {
            iconInfo = DataUtil.formatImageUrl(iconInfo);
            withCustomHeader = true;
        }

        // The placeholder matches the default icon, so the view keeps showing that icon until the
        // load finishes.
        ImageOptions options = new ImageOptions.Builder().targetView(targetImageView)
                .placeHodler(R.drawable.icon_singlechat)
                .url(iconInfo)
                .needCircleCrop(needCircleCrop)
                .withCustomHeader(withCustomHeader)
                .build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }
}
