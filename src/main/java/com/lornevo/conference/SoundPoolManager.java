package com.lornevo.conference;

import android.content.Context;
import android.media.SoundPool;

import com.lornevo.R;

/**
 * Plays the incoming-call ring on a SoundPool of the given size and stream type. The default ring
 * starts as soon as it is loaded and loops until releaseDefault or release.
 */
public class SoundPoolManager {
    private SoundPool mSoundPool;
    private int mDefaultSoundId;
    private int mDefaultStreamId;
    private boolean isDefaultReleased;

    public SoundPoolManager(int maxStreams, int streamType) {
        mSoundPool = new SoundPool(maxStreams, streamType, 0);
    }

    public SoundPoolManager loadDefault(Context context) {
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (status == 0 && sampleId == mDefaultSoundId && !isDefaultReleased) {
                mDefaultStreamId = soundPool.play(sampleId, 1, 1, 1, -1, 1);
            }
        });
        mDefaultSoundId = mSoundPool.load(context, R.raw.voip_calling, 1);
        return this;
    }

    /**
     * Stops the default ring and unloads it; a ring still loading will not start.
     */
    public void releaseDefault() {
        isDefaultReleased = true;
        if (mSoundPool == null) {
            return;
        }
        if (mDefaultStreamId != 0) {
            mSoundPool.stop(mDefaultStreamId);
            mDefaultStreamId = 0;
        }
        if (mDefaultSoundId != 0) {
            mSoundPool.unload(mDefaultSoundId);
            mDefaultSoundId = 0;
        }
    }

    public void release() {
        releaseDefault();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
