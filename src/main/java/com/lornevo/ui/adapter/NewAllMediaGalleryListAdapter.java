/*
 * Shows a grid of server-side media documents in a RecyclerView, one cell per
 * MediaFileData.DocumentsBean, as plain images or as videos with a duration label. Items arrive
 * through ListAdapter's submitList, and the DiffUtil callback given to the super constructor
 * decides which cells are kept, moved or rebound. On each bind the holder sets the duration row,
 * builds a download URL from the document's trid and encoded name, and passes it to the shared
 * AcuImageLoader through picShowLogical. Clicks go to the one listener stored on the adapter,
 * which is read only when a click happens.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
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
import com.lornevo.activities.MediaGalleryForAllActivity;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;

import java.net.URLEncoder;

public class NewAllMediaGalleryListAdapter extends ListAdapter<MediaFileData.DocumentsBean, RecyclerView.ViewHolder> {
    private Context cx;
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime; it is copied into every holder and also picks the
     * placeholder drawable in picShowLogical.
     */
    private int showType;
    private OnClickMediaGalleryListener mOnClickMediaGalleryListener;

    public NewAllMediaGalleryListAdapter(Context cx, int showType) {
        super(new DiffUtil.ItemCallback<MediaFileData.DocumentsBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull MediaFileData.DocumentsBean oldItem, @NonNull MediaFileData.DocumentsBean newItem) {
                // Identity is the document id, so getId() must be non-null for every item or the
                // diff throws; two items with equal ids count as the same cell even if their other
                // fields differ.
                return oldItem.getId().equals(newItem.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull MediaFileData.DocumentsBean oldItem, @NonNull MediaFileData.DocumentsBean newItem) {
                // Decides whether a cell with the same id needs rebinding, and rests entirely on
                // DocumentsBean.equals; without a field-wise equals, any new instance counts as
                // changed.
                return oldItem.equals(newItem);
            }
        });
        this.cx = cx;
        this.showType = showType;
        this.inflater = LayoutInflater.from(cx);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.new_media_gallery_gr_item, parent, false);
        // Every row uses the same layout, so viewType is ignored.
        return new NewMediaGalleryItem(v, showType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewMediaGalleryItem item = (NewMediaGalleryItem) holder;
        // The bind-time position is passed to bindData. The listener reads the holder's current
        // adapter position at click time.
        item.bindData(getItem(position), position);
    }

    /**
     * Non-static so it can read the adapter's Context and its current click listener.
     */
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

        void bindData(final MediaFileData.DocumentsBean topic, final int position) {
            // showType 0: image, 1: video (shows duration)
            if (showType == MediaGalleryForAllActivity.SHOW_TYPE_IMAGE) {
                mediaInfoLayout.setVisibility(View.GONE);
            } else if (showType == MediaGalleryForAllActivity.SHOW_TYPE_VIDEO) {
                mediaInfoLayout.setVisibility(View.VISIBLE);
                // The long cast drops any fractional part before formatting; for example, 12.9
                // becomes 12 if getDuration returns a floating value.
                mediaInfoTv.setText(String.format(cx.getString(R.string.media_duration_sec_show), (long)topic.getContent().getDuration()));
            }

            // UTF-8 encoding declares a checked exception, and missing content or name throws
            // inside the same block; in either case the error is printed and no image request is
            // made for this bind.
            try {
                // Form encoding turns a name like "a b.jpg" into "a+b.jpg", so it can stand as the
                // fn query value.
                String imgUrlEncode = URLEncoder.encode(topic.getContent().getName(), "UTF-8");
                // Result is the server base, then /rest/acweb/resource/download/, then the trid,
                // then ?fn= and the encoded name.
                String imgUrl = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + topic.getContent().getTrid() + "?fn=" +  imgUrlEncode;

                picShowLogical(mediaIv, imgUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaced on every bind, so a recycled view never keeps the previous item's topic.
            itemView.setOnClickListener(view -> {
                // Read at click time, so moves and removals after binding are reflected;
                // NO_POSITION, seen while an item is being removed or layout is pending,
                // suppresses the callback.
                int currentPosition = getAdapterPosition();
                if (mOnClickMediaGalleryListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    mOnClickMediaGalleryListener.clickMediaGallery(view, topic, currentPosition);
                }
            });
        }
    }

    private void picShowLogical(ImageView iv, String imageUrl) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.url(imageUrl);
        // Any showType other than image falls back to the video placeholder.
        int defaultHolder = (showType == MediaGalleryForAllActivity.SHOW_TYPE_IMAGE) ? R.drawable.image_default : R.drawable.video_default;
        ImageOptions options = builder.targetView(iv)
                .placeHodler(defaultHolder).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    /**
     * May be called before or after items are bound, because the click lambdas read the field on
     * each click.
     */
    public void setOnClickMediaGalleryListener(OnClickMediaGalleryListener onClickMediaGalleryListener) {
        mOnClickMediaGalleryListener = onClickMediaGalleryListener;
    }

    public interface OnClickMediaGalleryListener {
        void clickMediaGallery(View v, MediaFileData.DocumentsBean topic, int position);
    }
}
