/*
 * Routes call audio on Android between the speakerphone, a wired headset and Bluetooth SCO.
 * Creating an instance immediately requests voice-call audio focus, registers one receiver for
 * wired-plug and Bluetooth headset connection broadcasts, and switches to SCO if A2DP is on.
 * release() undoes all three. Connect events turn the speakerphone off and re-run the Bluetooth
 * check. Disconnect events do the same and then turn the speakerphone back on unless
 * Utils.isHaveHeadsetOn() reports a headset. All paths share the one AudioManager and receiver
 * fields.
 */
package com.calviren.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.calviren.views.util.Utils;

public class AudioDeviceManager {
    private final AudioManager mAudioManager;
    private final Context mContext;
    private HeadsetPlugReceiver mHeadsetPlugReceiver;
    /**
     * On regaining focus while Utils.isHaveHeadsetOn() is true, this replays the connect path to
     * reapply routing; losses and transient focus changes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN && Utils.isHaveHeadsetOn()) {
            handleHeadsetConnected();
        }
    };

    private AudioDeviceManager(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the voice-call stream, and this same listener object is what
        // abandonAudioFocus receives in release().
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        registerHeadsetPlugReceiver(context);
        dealWithBluetoochLogical();
    }

    private void registerHeadsetPlugReceiver(Context context) {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(mHeadsetPlugReceiver, intentFilter);
        // The same receiver is registered a second time for Bluetooth headset state, so the single
        // unregisterReceiver call in unregisterHeadset removes both registrations.
        intentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }

    public void release() {
        unregisterHeadset();
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        releaseBuleetoothRes();
    }

    private void unregisterHeadset() {
        // The null check and the reset to null let release() run more than once without
        // unregistering twice.
        if (mHeadsetPlugReceiver != null) {
            mContext.unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        }
    }

    private boolean isDeviceSupportBluetooch() {
        // Off-call SCO availability serves as the Bluetooth capability test; when it is false the
        // Bluetooth logic does nothing.
        return  (mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall());
    }

    private void releaseBuleetoothRes() {
        // Returns the mode to normal and tears down SCO; a NullPointerException from these calls
        // is caught so the caller continues.
        try {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        } catch (NullPointerException e) {
        }
    }

    private void dealWithBluetoochLogical() {
        if (mAudioManager == null)
            return;
        if (!isDeviceSupportBluetooch())
            return;
        // SCO is started only while A2DP output is on, with communication mode set before it. In
        // every other case any SCO state is reset through releaseBuleetoothRes.
        if (mAudioManager.isBluetoothA2dpOn()) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            try {
                mAudioManager.setBluetoothScoOn(true);  //打开SCO
                mAudioManager.startBluetoothSco();
            } catch (NullPointerException e) {
            }

        } else {
            releaseBuleetoothRes();
        }

    }

    /**
     * This is the only way to get an instance. Construction has side effects, so each call takes
     * focus and registers the receiver, and each instance needs its own release().
     */
    public static AudioDeviceManager create(Context context) {
        AudioDeviceManager audioDeviceManager = new AudioDeviceManager(context);
        return audioDeviceManager;
    }


    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For Bluetooth, the adapter's current HEADSET profile state is read rather than the
            // intent's extras; connecting and disconnecting states match neither branch and are
            // ignored.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == mAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Wired plug broadcasts carry state 0 for unplugged and 1 for plugged; an intent
                // without the extra changes nothing.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        handleHeadsetDisconnected();
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        handleHeadsetConnected();
                    }
                }
            }
        }
    }

    private void handleHeadsetConnected() {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        dealWithBluetoochLogical();
    }

    /**
     * Setting STREAM_VOICE_CALL to its own current volume with flags 0 leaves the level unchanged
     * and shows no UI. Turning the speaker off keeps communication mode on Lollipop and later, but
     * falls back to normal mode below it.
     */
    private void setSpeakerPhoneOn(boolean on) {
        if (on) {  //打开手机外放
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {   //关闭手机外放
            mAudioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    /**
     * Example: after a wired unplug, if Utils.isHaveHeadsetOn() still reports true the speaker
     * stays off; otherwise it is turned on in communication mode.
     */
    private void checkSpearkerLgoical() {
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(true);
        }
    }

    private void handleHeadsetDisconnected() {
        // The speaker-off step and the Bluetooth check run first, so checkSpearkerLgoical sets the
        // final speaker state last.
        dealWithSpeakerEnableChanged();
        checkSpearkerLgoical();
    }

    private void dealWithSpeakerEnableChanged() {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
        dealWithBluetoochLogical();
    }

}
