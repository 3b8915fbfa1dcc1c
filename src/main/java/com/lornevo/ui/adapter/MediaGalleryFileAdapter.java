/*
 * Binds shared document entries to RecyclerView rows. Each row shows the sender's avatar, name and
 * send time, plus the file's name, type icon, and extension with size. getItemCount and binding
 * read only doclist, so an adapter built with the SortedMap constructor shows no rows. A tap on a
 * row's file area is passed by position to the ItemClickCallBack given to setClickCallBack.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.util.SortedMap;

public class MediaGalleryFileAdapter extends RecyclerView.Adapter<MediaGalleryFileAdapter.ViewHolder> {
    private static final String TAG = "MediaGalleryFileAdapter";

    private SortedMap<String, Topic> list;
    private List<MediaFileData.DocumentsBean> doclist;
    private Context cx;
    private ItemClickCallBack clickCallBack;

    public MediaGalleryFileAdapter(Context context, SortedMap<String, Topic> list) {
        this.cx = context;
        this.list = list;
    }

    public MediaGalleryFileAdapter(Context context, List<MediaFileData.DocumentsBean> list) {
        this.cx = context;
        this.doclist = list;
    }

    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_gallery_file_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaFileData.DocumentsBean doc = doclist.get(position);
        // The user branch fills in every field. When content is null, the file name, icon and size
        // keep whatever this holder showed last.
        if (doc.getUser() != null) {
            String iconUrl = doc.getUser().getIcon();
            userIconShowLogical(holder.userIv, iconUrl);
            holder.userNameTv.setText(doc.getUser().getName());
            holder.msgTimeTv.setText(TimeUtil.formatYMDTime2(Long.valueOf(doc.getCreateTime())));
            if (doc.getContent() != null) {
                String fileName = doc.getContent().getName();
                holder.fileNameTv.setText(fileName);

                String fileExtension = null;
                int defaultrs = R.drawable.timeline_icon_others;
                // The extension is the text after the last dot. For example, report.final.pdf
                // gives pdf, which chooses the icon through Utils.setImageViewByFileExtension. A
                // name with no dot keeps the generic icon.
                if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                    fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    if (!TextUtils.isEmpty(fileExtension)) {
                        defaultrs = Utils.setImageViewByFileExtension(null, fileExtension);
                    }
                }
                holder.fileIv.setImageResource(defaultrs);
                // With an extension the label is the extension, a space, then the size in KB form;
                // with no extension it is the size alone. A name ending in a dot, such as notes.,
                // gives an empty but non-null extension, so the label starts with a space.
                String fileText = fileExtension != null ? fileExtension + " " + Utils.getResourceKBLength(Long.valueOf(doc.getContent().getLength())) : Utils.getResourceKBLength(Long.valueOf(doc.getContent().getLength()));

                holder.fileSizeTv.setText(fileText);
            }

        } else {
            // Rows without a user are cleared field by field, so a recycled holder shows nothing
            // from its earlier document.
            userIconShowLogical(holder.userIv, null);
            holder.userNameTv.setText("");
            holder.msgTimeTv.setText("");
            holder.fileNameTv.setText("");
            holder.fileIv.setImageResource(R.drawable.timeline_icon_others);
            holder.fileSizeTv.setText("");
        }

        // The lambda captures the position at bind time. clickCallBack is called without a null
        // check, so it must be set before the user can tap.
        holder.fileLayout.setOnClickListener(v -> clickCallBack.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return doclist != null ? doclist.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView userIv;
        TextView userNameTv;
        RelativeLayout fileLayout;
        TextView msgTimeTv;
        ImageView fileIv;
        TextView fileNameTv;
        TextView fileSizeTv;

        public ViewHolder(View view) {
            super(view);
            userIv = view.findViewById(R.id.creator_icon_iv);
            userNameTv = view.findViewById(R.id.creator_name);
            msgTimeTv = view.findViewById(R.id.msg_time_tv);
            fileLayout = view.findViewById(R.id.file_layout);
            fileIv = view.findViewById(R.id.file_icon);
            fileNameTv = view.findViewById(R.id.file_name_tv);
            fileSizeTv = view.findViewById(R.id.file_size_tv);
            // Corner rounding is applied once per holder, when the view is created.
            ImageUtil.initIv2RoundCorner(userIv);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);
    }
    private void userIconShowLogical(ImageView iv, String iconUrl) {
        // A non-empty icon is loaded with the single-chat placeholder. Relative paths are first
        // turned into a full URL by DataUtil.formatImageUrl.
        if (iconUrl != null && !"".equals(iconUrl)) {
            String finalUrl = iconUrl;
            if (!iconUrl.startsWith("http")) {
                finalUrl = DataUtil.formatImageUrl(iconUrl);
            }

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(iv)
                    .url(finalUrl)
                    .placeHodler(R.drawable.icon_singlechat)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        // Both listener callbacks only return false and do nothing else.
                        @Override
                        public boolean onLoadFailed(String error) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            return false;
                        }
                    })
                    .build();
            AcuImageLoader.getInstance().loadImage(cx, imageOptions);
        } else {
            // With no icon, the image is cleared and the default icon is shown as the background
            // instead of as the image.
            iv.setImageDrawable(null);
            iv.setBackgroundResource(R.drawable.icon_singlechat);
        }
    }
}
