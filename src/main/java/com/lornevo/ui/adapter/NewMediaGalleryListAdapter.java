/*
 * Shows a grid of chat media topics, images or videos, in a RecyclerView whose items are supplied
 * through ListAdapter's submitList and diffed by topic id. Each bind casts the topic to
 * ThumbnailMediaTopic, shows a duration row for videos, computes both a remote thumbnail URL and a
 * local thumbnail path, and lets picShowLogical load the local file when it exists, else the URL.
 * Loading goes through the shared AcuImageLoader with a type-specific placeholder. Clicks pass the
 * Topic to the single listener held by the adapter, read at click time.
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
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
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

public class NewMediaGalleryListAdapter extends ListAdapter<Topic, RecyclerView.ViewHolder> {
    private static final String TAG = "MediaGalleryAdapter";
    private Context cx;
    private LayoutInflater inflater;
    /**
     * Computed once in the constructor and used as the prefix for thumbnail files named by
     * resource id.
     */
    private String thumbnailStorePath;
    private int showType;
    private OnClickMediaGalleryListener mOnClickMediaGalleryListener;

    public NewMediaGalleryListAdapter(Context cx, int showType) {
        super(new DiffUtil.ItemCallback<Topic>() {
            @Override
            public boolean areItemsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                // Identity is the topic id, so getId() must be non-null for every submitted topic
                // or the diff throws.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull Topic oldItem, @NonNull Topic newItem) {
                // Decides whether an item with the same id is rebound, based only on Topic.equals;
                // without a field-wise equals, any new instance counts as changed.
                return oldItem.equals(newItem);
            }
        });
        this.cx = cx;
        this.showType = showType;
        this.inflater = LayoutInflater.from(cx);
        thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v = inflater.inflate(R.layout.new_media_gallery_gr_item, parent, false);
        return new NewMediaGalleryItem(v, showType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewMediaGalleryItem item = (NewMediaGalleryItem) holder;
        // getItem reads the list most recently applied by submitList.
        item.bindData(getItem(position));
    }

    class NewMediaGalleryItem extends RecyclerView.ViewHolder {
        private ImageView mediaIv;
        private LinearLayout mediaInfoLayout;
        private TextView mediaInfoTv;
        private int showType;

        NewMediaGalleryItem(View itemView, int type) {
            super(itemView);
            mediaIv = itemView.findViewById(R.id.gl_item_iv);
            mediaInfoLayout = itemView.findViewById(R.id.gl_item_info_layout);
            mediaInfoTv = itemView.findViewById(R.id.gl_item_info_tv);
            this.showType = type;
        }

        void bindData(final Topic topic) {
            // Every submitted Topic must be a ThumbnailMediaTopic; any other subtype throws
            // ClassCastException here.
            final ThumbnailMediaTopic obj = (ThumbnailMediaTopic) topic;

            // showType 0: image, 1: video (shows duration)
            if (showType == MediaGalleryActivity.SHOW_TYPE_IMAGE) {
                mediaInfoLayout.setVisibility(View.GONE);
            } else if (showType == MediaGalleryActivity.SHOW_TYPE_VIDEO) {
                mediaInfoLayout.setVisibility(View.VISIBLE);
                // The duration is formatted through a string resource, so its format specifier
                // must accept what getDuration returns.
                mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show), obj.getDuration()));
            }
            String imgUrl = getThumbUl(showType, obj);
            // A stored local path wins; otherwise a path is derived from the resource id.
            String thumbnailFilePath = obj.getThumbnailLocalPath();
            if (thumbnailFilePath == null) {
                // Plain concatenation, so the store path must end with a separator: "thumbs/" +
                // "r42" + ".jpg" gives "thumbs/r42.jpg".
                thumbnailFilePath = thumbnailStorePath + obj.gettResourceId() + ".jpg";
            }
            picShowLogical(mediaIv, imgUrl, thumbnailFilePath);
            // Replaced on every bind, so a recycled view reports the topic it currently shows, not
            // an earlier one.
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
     * Read on each click, so it can be set after items are shown.
     */
    public void setOnClickMediaGalleryListener(OnClickMediaGalleryListener onClickMediaGalleryListener) {
        mOnClickMediaGalleryListener = onClickMediaGalleryListener;
    }

    public interface OnClickMediaGalleryListener {
        void clickMediaGallery(View v, Topic topic);
    }
}
