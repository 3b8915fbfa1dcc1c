// Stand-in for GSYVideoPlayer's CacheFactory (library not served): holds the process-wide choice
// of cache strategy. The stand-in player caches nothing, whatever strategy is chosen.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<? extends ICacheManager> cacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> cacheManager) {
        CacheFactory.cacheManager = cacheManager;
    }
}
