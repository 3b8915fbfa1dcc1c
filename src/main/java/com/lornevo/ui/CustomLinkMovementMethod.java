/*
 * A link movement method that passes unhandled taps up the view tree. When the base class does not
 * consume an ACTION_UP, the TextView's parent ViewGroup gets performClick. getInstance hands out
 * one lazily created shared instance.
 */
package com.lornevo.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = super.onTouchEvent(widget, buffer, event);
        // Only a release that the base class did not handle triggers the parent click, so taps on
        // links still go to their spans.
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent viewParent = widget.getParent();
            if (viewParent instanceof ViewGroup) {
                return ((ViewGroup) viewParent).performClick();
            }
        }
        return result;
    }

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new CustomLinkMovementMethod();
        return sInstance;
    }
}
