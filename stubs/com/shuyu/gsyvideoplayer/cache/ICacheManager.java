// Stand-in for GSYVideoPlayer's ICacheManager (library not served): the type of a play-while-
// caching strategy chosen with CacheFactory. Nothing is cached here.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
