// Stand-in for GSYVideoPlayer's ExoPlayer core (library not served; a media decoder): only the
// type that PlayerFactory is given.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
