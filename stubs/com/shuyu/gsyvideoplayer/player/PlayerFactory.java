// Stand-in for GSYVideoPlayer's PlayerFactory (library not served): holds the process-wide choice
// of playback core. The stand-in player plays no media, whatever core is chosen.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        PlayerFactory.playManager = playManager;
    }
}
