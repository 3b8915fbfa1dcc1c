// Stand-in for Skeleton (library not served): entry point that binds a loading placeholder to a
// view or a RecyclerView.
package com.ethanhua.skeleton;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }

    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }

    /** The shimmer: the placeholder, washed with the colour (API 23+), pulses between full and half opacity. */
    static void shimmer(View placeholder, int colorRes, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int color = ContextCompat.getColor(placeholder.getContext(), colorRes);
            placeholder.setForeground(new ColorDrawable((color & 0x00ffffff) | 0x40000000));
        }
        AlphaAnimation pulse = new AlphaAnimation(1f, 0.5f);
        pulse.setDuration(duration);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        placeholder.startAnimation(pulse);
    }
}
