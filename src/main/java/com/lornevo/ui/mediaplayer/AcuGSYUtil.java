/*
 * Helpers for the GSY video cache. One maps a source URL to its cache file path, named by an
 * MD5-based generator in the app's individual cache directory. Another clears all default cache
 * through GSYVideoManager.
 */
package com.lornevo.ui.mediaplayer;

import android.content.Context;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.StorageUtils;

import java.io.File;

/*
* @brief MediaPayer allies util functions
*/
public class AcuGSYUtil {
    public static String getVideoCachePath(Context context, String originUrl) {
        // The name depends only on the URL, so the same URL always gives the same path.
        String md5Str = new Md5FileNameGenerator().generate(originUrl);
        return StorageUtils.getIndividualCacheDirectory(context.getApplicationContext()).getAbsolutePath()
                + File.separator + md5Str;
    }

    public static void clearCacheByUrl(Context context, String originUrl) {

    }

    public static void clearAllDefaultCache(Context context) {
        GSYVideoManager.instance().clearAllDefaultCache(context);
    }
}
