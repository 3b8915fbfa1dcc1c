// Stand-in for GSYVideoPlayer's IPlayerManager (library not served): the type of a playback core
// chosen with PlayerFactory. There is no playback core here.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
