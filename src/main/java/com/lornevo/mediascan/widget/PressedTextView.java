/*
 * A text view that grows while pressed and shrinks back when released, by playing a 5 ms scale
 * animation on both axes. Each press change cancels any animation still running and starts a new
 * one. The press animation always starts at 1.0 rather than the current scale. The release
 * animation runs at most once per press, tracked by a flag.
 */
package com.lornevo.mediascan.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PressedTextView extends AppCompatTextView {

    /**
     * Holds the latest scale animation so that the next press change can cancel it while it is
     * still running.
     */
    private AnimatorSet set;

    public PressedTextView(Context context) {
        this(context, null);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scale reached while pressed; 1.1 makes the text ten percent larger on each axis.
     */
    private float pressedScale = 1.1f;
    /**
     * Set to 1 by a press and to 2 by an animated release. A release animates only while the flag
     * is 1, so a second release without a new press returns early.
     */
    private int pressedFlag = 1;

    @Override
    public void setPressed(boolean pressed) {
        // The superclass is called first so that isPressed() below already reflects the new state.
        super.setPressed(pressed);
        if (isPressed()) {
            pressedFlag = 1;
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(5);
            }
            if (set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(5);
            // Both animators go from 1.0 to pressedScale within the set's 5 ms duration, and play
            // together.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, pressedScale);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, pressedScale);
            set.play(scaleX).with(scaleY);
            set.start();
        } else {
            if (pressedFlag != 1) return;
            pressedFlag = 2;
            if (set == null) {
                set = new AnimatorSet();
                set.setDuration(5);
            }
            if (set.isRunning()) {
                set.cancel();
            }
            set = new AnimatorSet();
            set.setDuration(5);
            // The reverse of the press animation, from pressedScale back to 1.0.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", pressedScale, 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", pressedScale, 1.0f);
            set.play(scaleX).with(scaleY);
            set.start();
        }
    }
}
