// Stand-in for GSYVideoPlayer's OrientationUtils (library not served): turns the activity to
// landscape or portrait as the device is turned, and tells which way it is now.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final OrientationEventListener listener;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /** videoPlayer is the player the rotation is for; the whole activity turns. */
    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activity = activity;
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) return;
                int type;
                if (degrees >= 300 || degrees <= 30) {
                    type = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees >= 240 && degrees <= 300) {
                    type = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (degrees >= 60 && degrees <= 120) {
                    type = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    return;
                }
                if (type != screenType) {
                    screenType = type;
                    OrientationUtils.this.activity.setRequestedOrientation(type);
                }
            }
        };
        listener.enable();
    }

    /** One of ActivityInfo's SCREEN_ORIENTATION_ values. */
    public int getScreenType() {
        return screenType;
    }

    public void releaseListener() {
        listener.disable();
    }
}
