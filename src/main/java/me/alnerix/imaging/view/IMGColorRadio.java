package me.alnerix.imaging.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A pen colour to pick in the editor; the colour is the button's text colour.
 */
public class IMGColorRadio extends AppCompatRadioButton {

    public IMGColorRadio(Context context) {
        super(context);
    }

    public IMGColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return getTextColors().getDefaultColor();
    }
}
