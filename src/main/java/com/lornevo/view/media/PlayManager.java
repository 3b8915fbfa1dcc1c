/*
 * Plays one local audio recording at a time through a single shared MediaPlayer, held by a
 * process-wide singleton. Callers run initA first to get the audio and sensor services, then
 * playRecording with a MediaTopic. That call requests audio focus, starts a 100 ms tick task that
 * writes the current position into the topic and the progress listener, finds the file and
 * prepares the player. Stop paths (stopPlayback, stopByAnother, lifecycle pause, focus loss) clear
 * isPlaying and pause the player, and completion resets the topic's progress to 0. The callbacks
 * share isPlaying, isNeedToTimer, mPostion and mMediaTopic.
 */
package com.lornevo.view.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayManager implements PlayerControlListener, MediaPlayer.OnCompletionListener, LifecycleObserver {


    private static final String TAG = "PlayManager";
    private Sensor sensor;
    private MediaTopic mMediaTopic;

    /**
     * Created on the first play and reused after stop and reset; it is set back to null when
     * preparing throws, so the next play builds a new one.
     */
    private MediaPlayer mMediaPlayer;
    private static PlayManager mPlayManager;
    private AudioManager mAudioManager;
    private Context mContext;


    /**
     * List position of the item being played, or -1 when none; it is passed to the progress and
     * pause callbacks.
     */
    private int mPostion = -1;

    private TimerTask mTimerTask;

    /**
     * One background thread serves every tick task, so progress callbacks run on that thread, not
     * on the main thread.
     */
    private final Timer mTimer = new Timer();

    @FunctionalInterface
    public interface OnCompleteListener {
        void onComplete();
    }

    private OnCompleteListener mOnCompleteListener;

    /**
     * position is the list position from playRecording; progress and totalLength are milliseconds
     * read from the MediaPlayer.
     */
    public interface OnPregressChangeListener {
        void onPregress(int position, int progress, int totalLength);
    }

    private OnPlayStateChanege mOnPlayStateChanege;

    public interface OnPlayStateChanege {
        void onPauseByClickAnother(int postion);
    }

    private OnPregressChangeListener mOnPregressChangeListener;

    private OnPlayStateChangeListener mOnPlayStateChangeListener;

    private PlayManager() {

    }

    /**
     * One instance per process, created lazily under the class lock; it keeps the application
     * Context of the one passed to initA.
     */
    public static PlayManager getInstance() {
        // The class lock is taken on every call, not only the first.
        synchronized (PlayManager.class) {
            if (null == mPlayManager) {
                mPlayManager = new PlayManager();
            }
        }

        return mPlayManager;
    }

    /**
     * Must run before the MediaTopic overload of playRecording, because requestFocus uses
     * mAudioManager and that overload reads mContext.
     */
    public void initA(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        //监听距离传感器
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor can return null on a device with no proximity sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float distance = event.values[0];

            // Events that arrive before any playback has created a player are ignored.
            if (mMediaPlayer == null) return;

            // 距离结果目前不切换输出
            if (mMediaPlayer.isPlaying()) {
                float maximumRange = sensor.getMaximumRange();
                int comparison = distance > maximumRange ? 1 : distance == maximumRange ? 0 : -1;
            } else {
                sensor.getMaximumRange();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Set only when a transient loss paused a playing player, so a later gain resumes only
     * playback this class paused; onStop clears it.
     */
    private boolean mPausedByFocusLoss;

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPausedByFocusLoss = true;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mMediaPlayer != null && mPausedByFocusLoss) {
                    mPausedByFocusLoss = false;
                    mMediaPlayer.start();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAudioManager.abandonAudioFocus(afChangeListener);

                if (mMediaPlayer != null) {
                    stopPlayback();
                    mMediaPlayer.stop();
                }
            }
        }
    };


    /**
     * A logical flag, not the player's real state; the tick task and seekTo read it.
     */
    private boolean isPlaying;


    /**
     * Gates progress reports; stopTimer clears it, playRecording and seekTo set it.
     */
    private boolean isNeedToTimer = false;

    /**
     * Takes no audio focus and starts no tick task, so the progress listener only fires if a task
     * from an earlier call is still running. Both branches use the voice-call stream in
     * communication mode; the flag only decides the speakerphone.
     */
    @Deprecated
    public void playRecording(String path, boolean isUserSpeaker, OnCompleteListener onCompleteListener, OnPregressChangeListener onPregressChangeListener) {
        mOnCompleteListener = onCompleteListener;

        mOnPregressChangeListener = onPregressChangeListener;

        File file = new File(path);
        if (!file.exists()) return;

        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setOnErrorListener(new PlayerErrorListener());
        } else {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
        if (isUserSpeaker) {
            if (mAudioManager != null) {
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // Uses the loudspeaker only when neither a wired headset nor Bluetooth SCO is
                // active.
                mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn() && !mAudioManager.isBluetoothScoOn());
                // 调节声音大小
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
        } else {
            if (mAudioManager != null) {
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // 调节声音大小
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
        }

        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
            isPlaying = true;
            isNeedToTimer = true;

            if (mOnPlayStateChangeListener != null)
                mOnPlayStateChangeListener.onPlayStart();
        } catch (IOException e) {
            e.printStackTrace();

            mMediaPlayer.release();
            mMediaPlayer = null;

            return;
        }
    }

    //跳转到跳转进度
    public void seekTo(int postion) {
        // Seeks only while isPlaying is true. start() runs first, so seeking a player paused by
        // stopTimer also resumes it; postion is in milliseconds.
        if (isPlaying) {
            Log.d(TAG, "seekTo: "+postion);
            mMediaPlayer.start();
            mMediaPlayer.seekTo(postion);
            isNeedToTimer = true;
        }
    }

    private void startTimer() {
         // Cancels any earlier task first, so only one tick task reports at a time.
         stopProgress();
         mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Copied to a local so the null check and the calls below use the same object
                // while another thread may replace the field.
                MediaPlayer player = mMediaPlayer;
                if (isPlaying && isNeedToTimer && player != null) {
                    int totalDuration = player.getDuration();
                    int currentTime = player.getCurrentPosition();
                    if (null != mMediaTopic) {

                        mMediaTopic.setProgress(currentTime);
                    }

                    if (null != mOnPregressChangeListener) {
                        // Example: at 2350 ms into a 10000 ms clip for list item 3, the listener
                        // gets (3, 2350, 10000).
                        mOnPregressChangeListener.onPregress(mPostion, currentTime, totalDuration);
                    }
                }
            }
        };

        mTimer.schedule(mTimerTask, 0, 100);
    }

    private boolean requestFocus() {
        // Asks for a lasting gain on the music stream; if focus is denied, playRecording returns
        // before touching anything.
        int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void playRecording(MediaTopic mediaTopic, boolean isUserSpeaker, OnCompleteListener onCompleteListener, OnPregressChangeListener onPregressChangeListener, OnPlayStateChanege onPlayStateChanege, int position) {

        if (!requestFocus()) return;

        // Runs before the file check below; a missing file cancels the tick task again.
        startTimer();


        mOnPregressChangeListener = onPregressChangeListener;

        mOnCompleteListener = onCompleteListener;

        this.mOnPlayStateChanege = onPlayStateChanege;

        // Marked playing before the file is found; the missing-file branch marks it false again.
        mediaTopic.setPlaying(true);

        mPostion = position;

        mMediaTopic = mediaTopic;

        String path = mediaTopic.getLocalPath();
        if (null == path || "".equals(path)) {
            // With no local path, the file is looked up by resource id, for example id 42 gives
            // the audio directory followed by 42.mp3.
            path = DataUtil.getAudioPath( Utils.getSDAbsPath()) + mMediaTopic.getResourceId() +  ".mp3";
        }
        File file = new File(path);

        // A missing file gives the focus back and clears the playing mark before returning.
        if (!file.exists()) {
            mediaTopic.setPlaying(false);
            stopProgress();
            mAudioManager.abandonAudioFocus(afChangeListener);
            return;
        }
        if (null == mMediaPlayer) {

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new PlayerErrorListener());
        } else {
            mMediaPlayer.stop();
            mMediaPlayer.reset();

        }
        // A fresh AudioManager lookup is used here instead of the mAudioManager field.
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Speaker mode uses normal mode with the loudspeaker unless a headset or SCO is active;
        // earpiece mode turns the loudspeaker off and uses communication mode. Both use the music
        // stream, unlike the deprecated overload.
        if (isUserSpeaker) {
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothScoOn());
                // 调节声音大小
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        } else {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // 调节声音大小
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }

        try {

            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
           //预处理
            isPlaying = true;
           // 更新进度
            isNeedToTimer = true;

            // The listener resumes from the topic's saved progress, which the tick task keeps
            // updating; a topic stopped at 4000 ms resumes at 4000 ms, while completion resets it
            // to 0 so a replay starts at the beginning.
            mMediaPlayer.setOnPreparedListener(mp ->
            {
                // The seek-complete listener only logs the duration.
                mp.setOnSeekCompleteListener(mp1 -> {
                    Log.d(TAG, "playRecording: "+mp1.getDuration());

                    Logger.d("mediaTopic:" + mp1.getDuration());
                });

                int progress = mediaTopic.getProgress();



                mp.seekTo(progress);

                    mp.start();
                    mediaTopic.setPlaying(true);
                  Log.d(TAG, "playRecording: "+mp.getDuration());
            }


            );



            mMediaPlayer.setOnCompletionListener(this);



            if (mOnPlayStateChangeListener != null)
                mOnPlayStateChangeListener.onPlayStart();
        } catch (IOException e) {
            e.printStackTrace();

            // Releasing and clearing the field makes the next call build a new player instead of
            // reusing one in an unknown state.
            mMediaPlayer.release();
            mMediaPlayer = null;

            return;
        }
    }

    /**
     * For when another item takes over: the old position is reported before pausing. stopProgress
     * is not called here, so the tick task stays scheduled but reports nothing while isPlaying is
     * false.
     */
    public void stopByAnother() {
        isPlaying = false;

        if (mOnPlayStateChanege != null) {
            mOnPlayStateChanege.onPauseByClickAnother(mPostion);
        }

        if (null != mMediaPlayer) {
            onStop();
        }
    }

    @Override
    public void stopPlayback() {
        isPlaying = false;


        stopProgress();

        if (null != mMediaPlayer) {
            onStop();
        }
    }

    /**
     * Pauses rather than stops, so the player stays prepared; callers must check that mMediaPlayer
     * is non-null first.
     */
    private void onStop() {
        isPlaying = false;
        mPausedByFocusLoss = false;

        if (mMediaTopic != null) {
            mMediaTopic.setPlaying(false);
        }

        if (mOnPlayStateChangeListener != null)
            mOnPlayStateChangeListener.onPlayStop();
        mMediaPlayer.pause();

    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public int getPlaybackDuration() {
        // Returns 0 whenever the player is paused or absent, even if a clip is loaded.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            return mMediaPlayer.getDuration();

        return 0;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        this.mOnPlayStateChangeListener = onPlayStateChangeListener;
    }

    public class PlayerErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            stopProgress();


            // The error code is turned into a readable name for the log: the two named constants,
            // or else the raw number.
            String str = null;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    str = "MEDIA_ERROR_SERVER_DIED";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    str = "MEDIA_ERROR_UNKNOWN";
                    break;
                default:
                    str = Integer.toString(what);
                    break;
            }

            mMediaPlayer.reset();

            Logger.i("voice", String.format(
                    "MediaPlayer error occured: %s:%d", str, extra));

            // Returning false reports the error as not handled by this listener.
            return false;
        }
    }

    public void stopProgress() {
        // Only cancels; the field keeps the cancelled task, and cancelling it again has no effect.
        if (null != mTimerTask) {
            mTimerTask.cancel();
        }
    }

    @Deprecated
    @Override
    public void stopTimer() {
        Log.d(TAG, "stopTimer: ");
        // Stops progress reports and pauses, but leaves isPlaying true, so a later seekTo still
        // works and resumes playback.
        isNeedToTimer = false;
        mMediaPlayer.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        isPlaying = false;

        mPostion = -1;

        // Puts the audio mode back to normal and turns the speakerphone off after a clip ends.
        if (null != mAudioManager) {
            //还原
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
        }

        if (mMediaTopic != null) {
            mMediaTopic.setPlaying(false);
            mMediaTopic.setProgress(0);
        }
        stopProgress();

        // The listener is not null-checked; both playRecording overloads store whatever the caller
        // passed.
        mOnCompleteListener.onComplete();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Focus is given back and routing restored only while isPlaying is true; stopByAnother
        // then runs only if the player is really playing.
        if (null != mAudioManager && isPlaying) {
            //失去焦点
            mAudioManager.abandonAudioFocus(afChangeListener);

            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setSpeakerphoneOn(false);
        }

        if (mMediaTopic != null) {
            mMediaTopic.setPlaying(false);
        }

        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
            stopByAnother();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clears the position and unregisters the proximity listener registered by initA.
        mPostion = -1;
        if (mContext != null) {
            ((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorEventListener);
        }
    }

    public void changeToSpeaker() {
        if (mAudioManager == null) return;

        // Normal mode with the speakerphone on plays through the loudspeaker.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void changeToHeadset() {
        if (mAudioManager == null) return;
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void changeToReceiver() {
        if (mAudioManager == null) return;

        mAudioManager.setSpeakerphoneOn(false);
        // Loudspeaker off with communication mode routes playback to the earpiece.
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
