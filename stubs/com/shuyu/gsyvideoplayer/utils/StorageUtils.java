// Stand-in for GSYVideoPlayer's StorageUtils (library not served): the app's own video cache
// directory.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getIndividualCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
