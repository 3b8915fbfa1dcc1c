/*
 * A singleton that plays short audio hints from a SoundPool. initPool builds the pool and
 * AudioManager if they are absent, loads the VoIP-disconnect sample and stores its id under
 * SOUND_VOIP_DISCONNECT. playVoice looks up that id and plays it while the isOpen switch is on.
 * releseAllVoice drops the map contents, the pool and the manager, so initPool must run again
 * before anything can play.
 */
package com.lornevo.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.lornevo.R;
import com.lornevo.runtime.Runtime;

import java.util.HashMap;

public class SoundHelper {
    private static final String TAG = "SoundHelper";
    public static final String SOUND_VOIP_DISCONNECT = "voip_disconnect";

    /**
     * Maps a sound key to the sample id returned by SoundPool.load. playVoice only plays keys
     * found here, and releseAllVoice empties it.
     */
    private HashMap<String, Object> poolResMap = new HashMap();
    private static SoundHelper instance;
    private SoundPool pool;
    private AudioManager audioManager;
    /**
     * Master switch checked by playVoice. initPool turns it on, and setOpen can mute hints without
     * releasing the pool.
     */
    private boolean isOpen;

    private SoundHelper() {

    }

    public static SoundHelper getInstance() {
        // Creation is guarded by the class lock, so concurrent first calls share one instance.
        synchronized (SoundHelper.class) {
            if (instance == null) {
                instance = new SoundHelper();
            }
        }
        return instance;
    }

    public void initPool() {
        Context context = Runtime.getInstance().getContext();
        // The switch is set before any pool check, so calling initPool again also re-enables
        // playback.
        setOpen(true);
        if (pool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .build();
                // Allowing one stream means only one hint sounds at a time.
                pool = new SoundPool.Builder()
                        .setMaxStreams(1)// 最多同时播放1个语音
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
            }
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Runs on every call, so a repeated initPool loads the sample again and replaces the
        // stored id.
        int voipDisconnect = pool.load(context, R.raw.voip_disconnect, 0);
        poolResMap.put(SOUND_VOIP_DISCONNECT, voipDisconnect);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void playVoice(String soundKey) {
        Log.d(TAG, "playVoice() called with: soundKey = [" + soundKey + "]");
        if (poolResMap != null && poolResMap.containsKey(soundKey)) {

            if (isOpen()) {
                if (pool != null) {
                    int soundId = (int) poolResMap.get(soundKey);
                    // Plays at half volume on both channels, priority 1, no loop (0) and normal
                    // rate (1f).
                    pool.play(soundId, 0.5f, 0.5f, 1, 0, 1f);
                    Log.d(TAG, "playVoice: done");
                }
            } else {
                Log.d(TAG, "playVoice: ===========语音提示关闭");
            }

        }
    }

    /**
     * After this, playVoice finds no keys and does nothing until initPool rebuilds the pool and
     * map. isOpen is left unchanged.
     */
    public void releseAllVoice() {
        if (poolResMap != null) {
            poolResMap.clear();
        }
        if (pool != null) {
            pool.release();
            pool = null;
        }

        if (audioManager != null) {
            audioManager = null;
        }
    }
}
