// Stand-in for the camera library's InstantImageAdapter (a private fork, not served): the strip
// of recent images over the camera; date headers keep their positions but take no room.
package com.cjt2325.cameralibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.Img;

public class InstantImageAdapter extends BaseImageAdapter {

    public InstantImageAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View empty = new View(context);
            empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        return createImageHolder((int) (80 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    void bindHeader(RecyclerView.ViewHolder holder, Img header) {
    }
}
