/*
 * Lifecycle observer that switches audio between loudspeaker and earpiece based on the proximity
 * sensor. init(context) must run before ON_RESUME, because it fetches the audio and sensor
 * services that onResume and the listener use. Near readings route voice-call audio to the
 * earpiece at maximum volume and save the earlier volume once. ON_DESTROY unregisters the listener
 * and restores the speaker, normal mode and that saved volume.
 */
package com.lornevo.activities.manager.dummy;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class SensorManger implements LifecycleObserver{
    private float mValue;
    private AudioManager audioManager;
    private Sensor mProximiny;
    private SensorManager mSensorManager;
    /**
     * -1 means no volume is saved. It is set only at the first near reading, so later near
     * readings, which raise the volume to maximum, do not overwrite the original.
     */
    private int mSavedVoiceVolume = -1;

    private SensorEventListener mSensorEventListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            mValue=event.values[0];
            // nothing near the sensor: speaker, otherwise earpiece
            if (mValue==mProximiny.getMaximumRange()){
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);

                // Going back to far keeps the voice-call volume where it is; the saved volume is
                // restored only in onDestroy.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);

            }else {
                if (mSavedVoiceVolume < 0){
                    mSavedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                }
                audioManager.setSpeakerphoneOn(false);
                // Both branches raise the voice-call volume to its maximum; only the mode differs,
                // MODE_IN_COMMUNICATION from Lollipop on and MODE_IN_CALL before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }

            }


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    public SensorManger(MediaPlayer player){

    }

    public void init(Context context){
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager!=null){
            mProximiny=mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public void onResume(){
       if (mSensorManager!=null){
           // Registers on every ON_RESUME, while unregistering happens only at ON_DESTROY, so
           // pausing does not stop the listener.
           mSensorManager.registerListener(mSensorEventListener,mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
       }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        if (mSensorManager!=null){
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        // Restores only when a near reading saved a volume, then resets the marker so that a
        // second call does nothing.
        if (audioManager!=null && mSavedVoiceVolume >= 0){
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mSavedVoiceVolume, 0);
            mSavedVoiceVolume = -1;
        }
    }

}
