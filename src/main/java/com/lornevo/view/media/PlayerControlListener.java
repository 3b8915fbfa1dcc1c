package com.lornevo.view.media;

import android.media.MediaPlayer;

import com.lornevo.data.msgs.MediaTopic;

/**
 * What a voice message player offers its screen; PlayManager is the one.
 */
public interface PlayerControlListener {

    void playRecording(MediaTopic mediaTopic, boolean isUserSpeaker, PlayManager.OnCompleteListener onCompleteListener,
                       PlayManager.OnPregressChangeListener onPregressChangeListener,
                       PlayManager.OnPlayStateChanege onPlayStateChanege, int position);

    void stopPlayback();

    boolean isPlaying();

    /** The length of what is playing, in ms; 0 when nothing plays. */
    int getPlaybackDuration();

    MediaPlayer getMediaPlayer();

    void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener);

    void stopTimer();
}
