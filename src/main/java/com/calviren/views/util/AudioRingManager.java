package com.calviren.views.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads the phone's ringer mode, which decides whether an incoming call rings or vibrates.
 */
public class AudioRingManager {
    private static AudioRingManager instance;
    private final AudioManager audioManager;

    private AudioRingManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioRingManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRingManager(context);
        }
        return instance;
    }

    /**
     * AudioManager.RINGER_MODE_SILENT, RINGER_MODE_VIBRATE or RINGER_MODE_NORMAL.
     */
    public int getRingMode() {
        return audioManager.getRingerMode();
    }
}
