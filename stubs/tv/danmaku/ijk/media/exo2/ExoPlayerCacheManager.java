// Stand-in for GSYVideoPlayer's ExoPlayer cache (library not served; caches what ExoPlayer
// plays): only the type that CacheFactory is given.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class ExoPlayerCacheManager implements ICacheManager {
}
