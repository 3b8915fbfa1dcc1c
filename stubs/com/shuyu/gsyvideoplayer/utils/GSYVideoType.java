// Stand-in for GSYVideoPlayer's GSYVideoType (library not served): holds the process-wide render
// type. The stand-in player always shows a TextureView, which gets no frames.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int renderType;

    public static void setRenderType(int type) {
        renderType = type;
    }
}
