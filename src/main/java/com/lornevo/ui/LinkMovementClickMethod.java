package com.lornevo.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets ClickableSpans in a clickable TextView receive taps. A tap on a link is the link's only:
 * the click the TextView itself posted for the same tap is withdrawn, so its own OnClickListener
 * runs only for taps beside the links.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getLink(widget, buffer, event) != null) {
            // TextView runs View.onTouchEvent, which posts the view's click, before this method.
            widget.cancelPendingInputEvents();
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private ClickableSpan getLink(TextView widget, Spannable buffer, MotionEvent event) {
        if (widget.getLayout() == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int off = widget.getLayout().getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
