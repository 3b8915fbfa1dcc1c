package me.alnerix.imaging.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The editor's pen colours (IMGColorRadio), one picked at a time.
 */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picked colour; red while none is picked.
     */
    public int getCheckColor() {
        IMGColorRadio radio = findViewById(getCheckedRadioButtonId());
        return radio != null ? radio.getColor() : Color.RED;
    }
}
