package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView at full height for grids inside list rows. A touch that lands on no cell goes to the
 * OnTouchInvalidPositionListener; returning false from it lets the touch reach the parent row.
 */
public class MyGridView extends GridView {

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchInvalidPosListener != null && isEnabled()) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position == INVALID_POSITION) {
                return mTouchInvalidPosListener.onTouchInvalidPosition(event);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * @return true if the touch is consumed, false to pass it on to the parent view
         */
        boolean onTouchInvalidPosition(MotionEvent event);
    }
}
