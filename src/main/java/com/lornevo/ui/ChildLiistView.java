package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that lays out all its rows at full height, for lists nested in a scrolling parent
 * (a ScrollView or another list's row).
 */
public class ChildLiistView extends ListView {

    public ChildLiistView(Context context) {
        super(context);
    }

    public ChildLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildLiistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height makes ListView measure every row, so nothing scrolls inside.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
