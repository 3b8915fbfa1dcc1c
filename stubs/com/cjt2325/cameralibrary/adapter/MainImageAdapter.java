// Stand-in for the camera library's MainImageAdapter (a private fork, not served): the gallery
// grid, three image tiles a row under a full-width date header for each day.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.Img;

public class MainImageAdapter extends BaseImageAdapter {

    public MainImageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return createImageHolder(context.getResources().getDisplayMetrics().widthPixels / 3);
    }

    @Override
    void bindHeader(RecyclerView.ViewHolder holder, Img header) {
        ((TextView) holder.itemView).setText(header.getHeaderDate());
    }
}
