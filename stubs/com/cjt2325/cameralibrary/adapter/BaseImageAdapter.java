// Part of the camera library stand-in (a private fork, not served): what the two gallery adapters
// share - the list of images and date headers, selection, and tap / long-press reporting.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cjt2325.cameralibrary.Img;
import com.cjt2325.cameralibrary.viewlistener.OnSelectionListener;

import java.util.ArrayList;

abstract class BaseImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_IMAGE = 0;
    static final int TYPE_HEADER = 1;

    final Context context;
    private final ArrayList<Img> itemList = new ArrayList<>();
    private OnSelectionListener onSelectionListener;

    BaseImageAdapter(Context context) {
        this.context = context;
    }

    public void addOnSelectionListener(OnSelectionListener listener) {
        this.onSelectionListener = listener;
    }

    public void addImageList(ArrayList<Img> images) {
        int start = itemList.size();
        itemList.addAll(images);
        notifyItemRangeInserted(start, images.size());
    }

    public ArrayList<Img> getItemList() {
        return itemList;
    }

    public void select(boolean selected, int position) {
        itemList.get(position).setSelected(selected);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).isHeader() ? TYPE_HEADER : TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /** A square tile of the given side: the image with a check mark when selected. */
    RecyclerView.ViewHolder createImageHolder(int side) {
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(image, new FrameLayout.LayoutParams(side, side));
        ImageView check = new ImageView(context);
        check.setImageResource(android.R.drawable.checkbox_on_background);
        tile.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new RecyclerView.ViewHolder(tile) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeader(holder, itemList.get(position));
            return;
        }
        Img img = itemList.get(position);
        FrameLayout tile = (FrameLayout) holder.itemView;
        Glide.with(context).load(img.getContentUrl()).centerCrop().into((ImageView) tile.getChildAt(0));
        tile.getChildAt(1).setVisibility(img.isSelected() ? View.VISIBLE : View.GONE);
        tile.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onSelectionListener != null && at != RecyclerView.NO_POSITION) {
                onSelectionListener.onClick(itemList.get(at), v, at);
            }
        });
        tile.setOnLongClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onSelectionListener != null && at != RecyclerView.NO_POSITION) {
                onSelectionListener.onLongClick(itemList.get(at), v, at);
            }
            return true;
        });
    }

    abstract void bindHeader(RecyclerView.ViewHolder holder, Img header);
}
