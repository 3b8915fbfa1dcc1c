package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornevo.R;

/**
 * Row of page dots under the emoji and sticker pager. The dot of the shown page is drawn as
 * chosen; with one page or none no dot is shown.
 */
public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the dots with count new ones, the first chosen.
     */
    public void initIndicator(int count) {
        removeAllViews();
        if (count <= 1) {
            return;
        }
        int margin = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            point.setLayoutParams(lp);
            point.setImageResource(i == 0 ? R.drawable.chat_icon_point_choosed : R.drawable.chat_icon_point_unchoosed);
            addView(point);
        }
    }

    /**
     * Moves the chosen dot from page startPosition to page nextPosition.
     */
    public void playByStartPointToNext(int startPosition, int nextPosition) {
        setPoint(startPosition, R.drawable.chat_icon_point_unchoosed);
        setPoint(nextPosition, R.drawable.chat_icon_point_choosed);
    }

    private void setPoint(int position, int resId) {
        if (position >= 0 && position < getChildCount()) {
            ((ImageView) getChildAt(position)).setImageResource(resId);
        }
    }
}
