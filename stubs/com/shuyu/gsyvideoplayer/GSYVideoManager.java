// Stand-in for GSYVideoPlayer's GSYVideoManager (library not served; the real one drives a media
// core): knows the player that was last started, so releaseAllVideos can stop it, and clears the
// video cache directory.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.utils.StorageUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private GSYBaseVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Called by a player when it starts, so that it is the one releaseAllVideos stops. */
    public void setCurrentPlayer(GSYBaseVideoPlayer player) {
        current = player;
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer player = INSTANCE.current;
        INSTANCE.current = null;
        if (player != null) {
            player.release();
        }
    }

    public void clearAllDefaultCache(Context context) {
        File[] files = StorageUtils.getIndividualCacheDirectory(context).listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }
}
