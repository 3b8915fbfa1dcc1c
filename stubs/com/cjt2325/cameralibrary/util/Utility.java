// Stand-in for the camera library's Utility (a private fork, not served): screen and unit helpers,
// the gallery's image query and date labels, the bottom sheet's fading, and a short vibration.
package com.cjt2325.cameralibrary.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Calendar;

public class Utility {
    public static int WIDTH;
    public static int HEIGHT;

    /** Reads the screen's size into WIDTH and HEIGHT. */
    public static void getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Height of the navigation bar below the app's window in portrait, 0 if there is none. */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usable = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return Math.max(0, metrics.heightPixels - usable);
    }

    /** The device's images, newest first; null when they cannot be read. */
    public static Cursor getCursor(Context context) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN};
        try {
            return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (SecurityException e) {
            return null;
        }
    }

    /** A day's label relative to today ("Today", "Yesterday", "3 days ago", or the date). */
    public static String getDateDifference(Context context, Calendar calendar) {
        return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Fades the views as the bottom sheet slides from collapsed (0) to expanded (1): the strip
     * of recent images, the send button, the capture bar and the optional extra view fade out, the grid, top bar
     * and status bar background fade in. isFastScroll tells that the grid's fast scroller drags.
     */
    public static void manipulateVisibility(Activity activity, float slideOffset, View instantRecyclerView,
                                            View recyclerView, View statusBarBg, View topbar, View extraView,
                                            View sendButton, boolean isFastScroll, View captureLayout) {
        fade(instantRecyclerView, 1 - slideOffset);
        fade(captureLayout, 1 - slideOffset);
        fade(extraView, 1 - slideOffset);
        fade(recyclerView, slideOffset);
        fade(topbar, slideOffset);
        fade(statusBarBg, slideOffset);
        if (sendButton != null) {
            sendButton.setAlpha(1 - slideOffset);
        }
    }

    private static void fade(View view, float alpha) {
        if (view == null) return;
        view.setAlpha(alpha);
        view.setVisibility(alpha == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /** Needs the VIBRATE permission. */
    public static void vibe(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
