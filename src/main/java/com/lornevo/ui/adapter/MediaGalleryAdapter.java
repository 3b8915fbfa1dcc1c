/*
 * Fills a gallery grid with thumbnails for media topics, in image or video mode fixed at
 * construction. For each ThumbnailMediaTopic, getView picks a thumbnail URL by mode and works out
 * where a local thumbnail file should be. picShowLogical then gives AcuImageLoader that file if it
 * exists on disk, otherwise the URL. Video mode also shows the topic's duration in an info strip
 * that image mode hides.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.TempMediaGalleryActivity;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;

import java.io.File;

public class MediaGalleryAdapter extends BaseAdapter {
    private static final String TAG = "MediaGalleryAdapter";

    private SortedTopicMap<String, Topic> topicList;
    private Context cx;
    private LayoutInflater inflater;
    private Handler handler;
    private int showType; // 0 for image ; 1 for video
    /**
     * Base directory for cached thumbnails, computed once from the external storage path. getView
     * appends the resource id and .jpg to it.
     */
    private String thumbnailStorePath;

    public MediaGalleryAdapter(Context context, Handler handler, SortedTopicMap<String, Topic> topicList, int showType) {
        this.cx = context;
        this.handler = handler;
        this.topicList = topicList;
        this.showType = showType;
        inflater = LayoutInflater.from(context);
        thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());

    }

    @Override
    public int getCount() {
        return topicList != null ? topicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (topicList != null && topicList.size() > 0) {
            return topicList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Every entry must be a ThumbnailMediaTopic; any other Topic subtype makes this cast throw
        // ClassCastException.
        ThumbnailMediaTopic topic = (ThumbnailMediaTopic) topicList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.media_gallery_gr_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mediaIv = (ImageView) convertView.findViewById(R.id.gl_item_iv);
            viewHolder.mediaInfoLayout = (LinearLayout) convertView.findViewById(R.id.gl_item_info_layout);
            viewHolder.mediaInfoTv = (TextView) convertView.findViewById(R.id.gl_item_info_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A showType matching neither constant leaves the info strip as the recycled view had it,
        // but still gets the video thumbnail URL and the video placeholder below.
        if (showType == TempMediaGalleryActivity.SHOW_TYPE_IMAGE) {
            viewHolder.mediaInfoLayout.setVisibility(View.GONE);
        } else if (showType == TempMediaGalleryActivity.SHOW_TYPE_VIDEO) {
            viewHolder.mediaInfoLayout.setVisibility(View.VISIBLE);
            // The duration is placed into a format string resource exactly as getDuration returns
            // it, with no unit conversion here.
            viewHolder.mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show),
                    topic.getDuration()));
        }

        String thumbnailUrl = getThumbUl(showType, topic);

        String thumbnailFilePath = topic.getThumbnailLocalPath();
        // With no stored local path, the file path is built from the resource id. The strings are
        // joined directly with no separator added, so store path P and id abc give Pabc.jpg.
        if (thumbnailFilePath == null) {
            thumbnailFilePath = thumbnailStorePath + topic.gettResourceId() + ".jpg";
        }

        picShowLogical(viewHolder.mediaIv, thumbnailUrl, thumbnailFilePath);

        return convertView;
    }

    private String getThumbUl(int showType, ThumbnailMediaTopic topic) {
        String thumbnailUrl;
        // Image mode takes the URL from the topic's image data; every other mode uses the video
        // thumbnail URL.
        if (showType == TempMediaGalleryActivity.SHOW_TYPE_IMAGE) {
            thumbnailUrl = DataUtil.filterImageUrlFromTopic(topic);
        } else {
            thumbnailUrl = DataUtil.getVideoTopicThumbUrl(topic);
        }
        return thumbnailUrl;
    }

    private void picShowLogical(ImageView iv, String iconUrl, String thumbnailFilePath) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // load pic , from network or local file ? according if file is exist
        if (Utils.isFileIsExist(thumbnailFilePath)) {
            builder.file(new File(thumbnailFilePath));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(iconUrl);
        }

        // show type 0 show pic ; 1 show video thumbnail ; load default picture by type
        int defaultDrawable = showType == TempMediaGalleryActivity.SHOW_TYPE_IMAGE ? R.drawable.image_default : R.drawable.video_default;
        ImageOptions options = builder.targetView(iv)
                .placeHodler(defaultDrawable)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    static class ViewHolder {
        ImageView mediaIv;
        LinearLayout mediaInfoLayout;
        TextView mediaInfoTv;
    }
}
