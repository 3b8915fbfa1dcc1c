package com.lornevo.ui.util;

import android.widget.TextView;

public class TextViewUtils {

    /**
     * Sets the text drawn in bold, keeping the view's own typeface.
     */
    public static void setBoldText(TextView textView, CharSequence text) {
        textView.getPaint().setFakeBoldText(true);
        textView.setText(text);
    }
}
