/*
 * Shows a grid of chat media topics, images or videos, in a RecyclerView backed by a List<Topic>
 * that the caller passes in. The adapter keeps that list reference instead of copying it, so the
 * caller must notify the adapter after changing it. Each bind casts the topic to
 * ThumbnailMediaTopic, shows the duration row for videos, works out both a remote thumbnail URL
 * and a local thumbnail path, and lets picShowLogical prefer the local file when it exists. Clicks
 * are forwarded, with the Topic itself, to the listener set through
 * setOnClickMediaGalleryListener.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.List;

public class NewMediaGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MediaGalleryAdapter";
    private Context cx;
    private List<Topic> topicList;
    private LayoutInflater inflater;
    /**
     * Computed once in the constructor and used as the prefix for thumbnail files named by
     * resource id.
     */
    private String thumbnailStorePath;
    private int showType;
    private OnClickMediaGalleryListener mOnClickMediaGalleryListener;

    public NewMediaGalleryAdapter(Context cx, List<Topic> list, int showType) {
        this.cx = cx;
        this.topicList = list;
        this.showType = showType;
        this.inflater = LayoutInflater.from(cx);
        thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.new_media_gallery_gr_item, parent, false);
        return new NewMediaGalleryItem(v, showType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewMediaGalleryItem item = (NewMediaGalleryItem) holder;
        item.bindData(topicList.get(position));
    }

    @Override
    public int getItemCount() {
        // There is no null check: the list given to the constructor must not be null.
        return topicList.size();
    }

    class NewMediaGalleryItem extends RecyclerView.ViewHolder {
        private ImageView mediaIv;
        private LinearLayout mediaInfoLayout;
        private TextView mediaInfoTv;
        /**
         * Same value as the adapter's showType, copied in at creation.
         */
        private int showType;

        NewMediaGalleryItem(View itemView, int type) {
            super(itemView);
            mediaIv = itemView.findViewById(R.id.gl_item_iv);
            mediaInfoLayout = itemView.findViewById(R.id.gl_item_info_layout);
            mediaInfoTv = itemView.findViewById(R.id.gl_item_info_tv);
            this.showType = type;
        }

        void bindData(final Topic topic) {
            // Every element of the list must be a ThumbnailMediaTopic; any other Topic subtype
            // throws ClassCastException here.
            final ThumbnailMediaTopic obj = (ThumbnailMediaTopic)topic;

            // showType 0: image, 1: video (shows duration)
            if (showType == MediaGalleryActivity.SHOW_TYPE_IMAGE) {
                mediaInfoLayout.setVisibility(View.GONE);
            } else if (showType == MediaGalleryActivity.SHOW_TYPE_VIDEO) {
                mediaInfoLayout.setVisibility(View.VISIBLE);
                mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show), obj.getDuration()));
            }
            // Computed on every bind, even when a local thumbnail will be used instead.
            String imgUrl = getThumbUl(showType, obj);
            // A stored local path wins; otherwise a path is derived from the resource id.
            String thumbnailFilePath = obj.getThumbnailLocalPath();
            if (thumbnailFilePath == null) {
                // Plain concatenation, so the store path must end with a separator: "thumbs/" +
                // "r42" + ".jpg" gives "thumbs/r42.jpg", while "thumbs" would give
                // "thumbsr42.jpg".
                thumbnailFilePath = thumbnailStorePath + obj.gettResourceId() + ".jpg";
            }
            picShowLogical(mediaIv, imgUrl, thumbnailFilePath);
            // Rebound on every bind, with the topic captured for this position, so recycled rows
            // report their current item.
            itemView.setOnClickListener(view -> {
                if (mOnClickMediaGalleryListener != null) {
                    mOnClickMediaGalleryListener.clickMediaGallery(view, topic);
                }
            });
        }
    }

    private String getThumbUl(int type, ThumbnailMediaTopic obj) {
        String imgUrl;
        // Image topics use the image URL taken from the topic; every other type uses the video
        // thumbnail URL.
        if (type == MediaGalleryActivity.SHOW_TYPE_IMAGE) {
            imgUrl = DataUtil.filterImageUrlFromTopic(obj);
        } else {
            imgUrl = DataUtil.getVideoTopicThumbUrl(obj);
        }
        return imgUrl;
    }

    private void picShowLogical(ImageView iv, String imageUrl, String filePath) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // A local thumbnail takes priority and avoids a network fetch; the URL is used only when
        // the file check fails.
        if (Utils.isFileIsExist(filePath)) {
            builder.file(new File(filePath));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(imageUrl);
        }
        // Any type other than image gets the video placeholder.
        int defaultHolder = (showType == MediaGalleryActivity.SHOW_TYPE_IMAGE) ? R.drawable.image_default : R.drawable.video_default;
        ImageOptions options = builder.targetView(iv)
                .placeHodler(defaultHolder).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    /**
     * Read on each click, so it can be set after the list is shown.
     */
    public void setOnClickMediaGalleryListener(OnClickMediaGalleryListener onClickMediaGalleryListener) {
        mOnClickMediaGalleryListener = onClickMediaGalleryListener;
    }

    public interface OnClickMediaGalleryListener {
        void clickMediaGallery(View v, Topic topic);
    }
}
