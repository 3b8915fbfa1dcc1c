// Stand-in for the camera library's HeaderItemDecoration (a private fork, not served): keeps the
// date of the topmost visible group pinned over the top of the gallery grid.
package com.cjt2325.cameralibrary.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.adapter.MainImageAdapter;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final MainImageAdapter adapter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float height;
    private final float padding;

    public HeaderItemDecoration(Context context, MainImageAdapter adapter) {
        this.adapter = adapter;
        float density = context.getResources().getDisplayMetrics().density;
        height = 32 * density;
        padding = 8 * density;
        background.setColor(Color.WHITE);
        text.setColor(Color.DKGRAY);
        text.setTextSize(14 * density);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) return;
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemList().size()) return;
        // A header row still fully in view shows itself.
        if (adapter.getItemList().get(position).isHeader() && top.getTop() >= 0) return;
        c.drawRect(0, 0, parent.getWidth(), height, background);
        String date = adapter.getItemList().get(position).getHeaderDate();
        c.drawText(date, padding, (height - text.ascent() - text.descent()) / 2, text);
    }
}
