package com.lornevo.view.media;

/**
 * Told by PlayManager when a voice message starts and stops playing.
 */
public interface OnPlayStateChangeListener {

    void onPlayStart();

    void onPlayStop();
}
