package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose spans are tapped through a LinkTouchMovementMethod. Once one is set, the view
 * keeps only touches that press a span; the others fall through to the parent view.
 */
public class MySpannableTextView extends TextView {

    private LinkTouchMovementMethod mLinkTouchMovementMethod;

    public MySpannableTextView(Context context) {
        super(context);
    }

    public MySpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLinkTouchMovementMethod(LinkTouchMovementMethod linkTouchMovementMethod) {
        mLinkTouchMovementMethod = linkTouchMovementMethod;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (mLinkTouchMovementMethod != null) {
            return mLinkTouchMovementMethod.isPressedSpan();
        }
        return result;
    }
}
