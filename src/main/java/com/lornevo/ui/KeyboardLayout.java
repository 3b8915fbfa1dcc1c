/*
 * A FrameLayout that detects the soft keyboard by watching global layout passes. Each pass
 * compares the bottom of the window's visible frame with a baseline height and reports the covered
 * height to a KeyboardLayoutListener. The context must be an Activity, because the window is read
 * through it. The layout listener is registered in the constructor and stays registered until
 * removeKeyboardListener is called.
 */
package com.lornevo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class KeyboardLayout extends FrameLayout {

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        onGlobalChangeListener = new KeyboardOnGlobalChangeListener();
        getViewTreeObserver().addOnGlobalLayoutListener(onGlobalChangeListener);
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean keyboardActive, int keyboardHeight);
    }

    /**
     * Hold the state and height from the last onGlobalLayout pass; isKeyboardActive and
     * getKeyboardHeight return these cached values.
     */
    private boolean mIsKeyboardActive = false;
    private int mKeyboardHeight = 0;

    private KeyboardLayoutListener mListener;

    private KeyboardOnGlobalChangeListener onGlobalChangeListener;

    private class KeyboardOnGlobalChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
        Rect mRect = new Rect();

        private int getScreenHeight() {
            if (mScreenHeight > 0) {
                return mScreenHeight;
            }

            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            View contentViewTemp = ((Activity) context).getWindow().getDecorView().getRootView();
            int screenHeight = contentViewTemp.getHeight();
            int heightDifference = (screenHeight - rect.bottom);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            mScreenHeight = displayMetrics.heightPixels;
            return heightDifference;
        }

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // The first pass's visible bottom becomes the baseline, so that pass should happen
            // while the keyboard is hidden. For example, a baseline of 1920 and a later bottom of
            // 1100 give a keyboard height of 820.
            if (mScreenHeight == 0) {
                mScreenHeight = rect.bottom;
            }

            //可见区域被遮挡的高度，即键盘高度
            mNowh = mScreenHeight - rect.bottom;
            mKeyboardHeight = mNowh;
            boolean wasActive = mIsKeyboardActive;
            mIsKeyboardActive = mNowh > 0;
            // 键盘弹出或收起时通知
            if (mNowh > 0 || wasActive) {
                if (mListener != null) {
                    mListener.onKeyboardStateChanged(mIsKeyboardActive, mNowh);
                }
            }
        }
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        mListener = listener;
    }

    public KeyboardLayoutListener getKeyboardListener() {
        return mListener;
    }

    public boolean isKeyboardActive() {
        return mIsKeyboardActive;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    /**
     * Only unhooks the layout listener; mListener itself stays set.
     */
    public void removeKeyboardListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalChangeListener);
    }

    private Context context;

    /**
     * The baseline height, visible to the package; 0 means it has not been measured yet.
     */
    int mScreenHeight = 0;
    private int mOldh = -1;
    private int mNowh = -1;
}
