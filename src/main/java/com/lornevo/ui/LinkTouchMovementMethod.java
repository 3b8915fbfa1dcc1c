/*
 * A link movement method that tracks a pressed ClickableSpan across a gesture. On ACTION_DOWN the
 * span under the finger is selected, and moving off it cancels the press. The base class sees the
 * final event only if the press is still held. getPressedSpan maps a touch point to a text offset,
 * and isPressedSpan exposes the current press state.
 */
package com.lornevo.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    private ClickableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(textView, spannable, event);
            if (mPressedSpan != null) {
                Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan), spannable.getSpanEnd(mPressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);
            // Moving onto another span or off every span cancels the press, and later moves cannot
            // restore it.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // UP, CANCEL and every other action land in this branch. The base handler, which fires
            // the span's click on UP, runs only if the press is still held.
            if (mPressedSpan != null) {
                super.onTouchEvent(textView, spannable, event);
            }
            mPressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // After the final branch mPressedSpan is null, so UP returns false even when a link was
        // clicked. A DOWN on a link returns true.
        return (mPressedSpan != null);
    }

    private ClickableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates by removing padding and adding scroll.
        // For example, x 120 with left padding 20 and scrollX 0 gives 100.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // The zero-width range at off returns the spans that cover that offset, and only the first
        // one is used.
        ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
        ClickableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }

        return touchedSpan;
    }

    public boolean isPressedSpan(){
        return mPressedSpan != null;
    }
}
