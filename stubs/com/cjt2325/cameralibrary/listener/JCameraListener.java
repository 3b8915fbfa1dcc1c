// Stand-in for the camera library's JCameraListener (a private fork, not served): receives a
// confirmed picture, or a recorded video with its first frame.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
