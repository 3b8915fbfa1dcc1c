/*
 * Singleton that requests and gives up transient audio focus on the music stream through the
 * system AudioManager. requestAudioFocus looks up the manager and creates a logging-only focus
 * listener on first use. abandonAudioFocus releases focus with that same listener, then drops
 * both, so the next request rebuilds them. Both calls return at once on API level 7 and below.
 */
package com.lornevo.util;

import android.content.Context;
import android.media.AudioManager;

import com.lornevo.runtime.Runtime;

public class AudioHelper {
	
	private final static String TAG = "AudioHelper";
	private AudioManager mAudioMgr;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

	private static class AudioHelperHolder {
		/**
		 * Created by class initialization on the first getInstance call.
		 */
		private static AudioHelper instance = new AudioHelper();
	}
	
	private AudioHelper() {}
	
	public static AudioHelper getInstance() {
		return AudioHelperHolder.instance;
	}
	
	/**
	 * The listener only logs loss, gain and transient gain; any other focus change is ignored.
	 */
	private void initAudioFocusChangeListener() {
		//only for over 2.2 version
		if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1){
	        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
	            //Event callback function from system audio stack
	            public void onAudioFocusChange(int focusChange) {
	                if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
	                    LogEx.d(TAG,"onAudioFocusChange: AUDIOFOCUS_LOSS");
	                }else if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
	                	LogEx.d(TAG,"onAudioFocusChange: AUDIOFOCUS_GAIN");
	                }else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
	                	LogEx.d(TAG,"onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT");
	                }
	            }
	        };	
		}
	}
	
	public void requestAudioFocus() {
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			return;
		}

		// Get the AudioManager
		if (mAudioMgr == null) {
			// The manager comes from the Runtime context, which must be available by the first
			// request.
			mAudioMgr = (AudioManager) Runtime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		}

		// The listener object must be kept, because abandonAudioFocus has to pass the same
		// instance to release focus.
		if (mAudioFocusChangeListener == null) {
			initAudioFocusChangeListener();
		}
		
		if (mAudioMgr != null) {
		    // Request audio focus for streaming playback
		    LogEx.i(TAG,"Request audio focus");
			// Transient gain asks for short-lived focus; a refused request is only logged, and
			// playback is not blocked.
			int result = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			    // Audio stream focus request failed
				LogEx.i(TAG,"request audio focus fail. "+ result);
			} 
		}
	}
	
	public void abandonAudioFocus() {
		if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			return;
		}
		
		// Does nothing unless a prior request set up both fields, so a second abandon call is a
		// no-op.
		if (mAudioMgr != null && mAudioFocusChangeListener != null) {
			LogEx.i(TAG,"Abandon audio focus");
			mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
			// Cleared so the next requestAudioFocus looks up the manager and creates a listener
			// again.
			mAudioMgr = null;
			mAudioFocusChangeListener = null;
		}
	}
	
}
