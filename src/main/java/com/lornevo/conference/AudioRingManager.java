package com.lornevo.conference;

import android.content.Context;
import android.media.AudioManager;

/**
 * Tells how an incoming call should alert: the ringer mode of the device (AudioManager's
 * RINGER_MODE_SILENT 0, RINGER_MODE_VIBRATE 1, RINGER_MODE_NORMAL 2).
 */
public class AudioRingManager {
    private static AudioRingManager sInstance;
    private final AudioManager mAudioManager;

    private AudioRingManager(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized AudioRingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioRingManager(context);
        }
        return sInstance;
    }

    public int getRingMode() {
        if (mAudioManager == null) {
            return AudioManager.RINGER_MODE_NORMAL;
        }
        return mAudioManager.getRingerMode();
    }
}
