// Stand-in for the camera library's CaptureLayout (a private fork, not served): the bar under the
// camera preview - capture, left and right buttons; after a capture, cancel, edit and confirm.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CaptureLayout extends FrameLayout {
    final ImageView captureButton;
    final ImageView leftButton;
    final ImageView rightButton;
    final ImageView cancelButton;
    final ImageView editButton;
    final ImageView confirmButton;

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        captureButton = button(android.R.drawable.ic_menu_camera, Gravity.CENTER);
        leftButton = button(android.R.drawable.ic_menu_revert, Gravity.START | Gravity.CENTER_VERTICAL);
        rightButton = button(android.R.drawable.ic_menu_more, Gravity.END | Gravity.CENTER_VERTICAL);
        cancelButton = button(android.R.drawable.ic_menu_close_clear_cancel, Gravity.START | Gravity.CENTER_VERTICAL);
        editButton = button(android.R.drawable.ic_menu_edit, Gravity.CENTER);
        confirmButton = button(android.R.drawable.ic_menu_send, Gravity.END | Gravity.CENTER_VERTICAL);
        showCapture();
    }

    private ImageView button(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    void showCapture() {
        show(true);
    }

    void showConfirm() {
        show(false);
    }

    private void show(boolean capture) {
        int c = capture ? View.VISIBLE : View.GONE;
        int p = capture ? View.GONE : View.VISIBLE;
        captureButton.setVisibility(c);
        leftButton.setVisibility(c);
        rightButton.setVisibility(c);
        cancelButton.setVisibility(p);
        editButton.setVisibility(p);
        confirmButton.setVisibility(p);
    }
}
