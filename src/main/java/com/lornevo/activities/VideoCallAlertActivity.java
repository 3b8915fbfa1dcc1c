/*
 * Shows an incoming audio or video call alert for the VoipConfig passed in the launching intent,
 * rings or vibrates according to the ringer mode, and lets the user answer or reject. onCreate
 * sets up the views and loads the ringtone into a SoundPool, then MyHandler starts the ring 500 ms
 * later; a TimeThread watches the clock and posts a timeout message after 60 seconds, which
 * rejects the invite with code 30. The buttons, onDestroy and the timer all set the shared
 * volatile status to STATUS_TERMINATION, which ends the timer loop. Headset broadcasts move the
 * ring between speakerphone and headset, and onDestroy releases the pool, the receivers and the
 * call state held in Runtime.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.VoipConfig;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.AudioHelper;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.VoipUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;

/**
 * 建议增加l：进入该页面，启动计时时钟，如果超过60秒没接听，则强制挂断~~~,并给呼叫方发送“超时无应答”
 */
public class VideoCallAlertActivity extends Activity implements View.OnClickListener {
    private static final String TAG = VideoCallAlertActivity.class.getName();

    /**
     * What codes for MyHandler: one starts the ring after the load delay, the other runs the
     * no-answer timeout on the handler's thread.
     */
    private static final int PLAY_CALLING_SOUND = 1;
    private static final int CALLING_OUTOFTIME = 2;

    /**
     * Holds the single ringtone sample; onDestroy releases it and sets it to null, and playSound
     * then returns early.
     */
    private SoundPool pool;
    /**
     * Sample id from SoundPool.load; playSound treats 0 as nothing loaded and plays nothing.
     */
    private int sourceid;
    /**
     * Id of the looping ring stream from play; 0 means nothing has played yet, so stopSound skips
     * the stop.
     */
    private int streamId;

    private Vibrator vibrator;

    private ImageView coverIv;
    private RoundedImageView userIv;
    private TextView userNameTv;
    private TextView voipInfoTv;

    private ImageView callNoIv;
    private ImageView callYesIv;

    private boolean answerFlag = false;

    private ActionReciver receiver;

    private String iconStorePath; //用户icon的存储路径

    private VoipConfig voipConfig;

    private AudioManager audioManager;
    private int currentSpeaker;
    private HeadsetPlugReceiver headsetPlugReceiver;

    //超时1分钟逻辑
    private long CALLING_OUTTIME = 60000;
    /**
     * Start of the no-answer window, set in onCreate just before TimeThread starts; TimeThread
     * measures elapsed time against CALLING_OUTTIME from here.
     */
    private long enterTime;
    //计时状态
    private volatile int status = STATUS_CALLING;
    /**
     * TimeThread loops only while status is STATUS_CALLING; any write of STATUS_TERMINATION from
     * the UI thread ends it, and volatile makes that write visible to the timer thread.
     */
    private static final int STATUS_CALLING = 100;
    private static final int STATUS_TERMINATION = 101;

    /**
     * Created when the activity is constructed, so it posts to the looper of that thread; it holds
     * the activity only through a WeakReference.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DataUtil.ConferenceViewRenderSetUserIconFormatInterface();
        LogEx.d(TAG, "onCreate()");
        // Lets the alert appear over the lock screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.videocall_alert);
        // Static, so the flag describes whichever alert instance was created or destroyed last.
        isAlive = true;
        // initView reads this config without a null check, so the intent must carry a VoipConfig
        // under "voipConfig".
        voipConfig = (VoipConfig) getIntent().getSerializableExtra("voipConfig");

        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentSpeaker = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Order matters here: initView needs voipConfig, and initPool schedules the first ring
        // through the handler.
        initView();
        initPool();
        registerBroadcastReceiver();
        registerHeadsetPlugReceiver();

        // 接收到视频邀请,唤醒并解锁
        Utils.wakeUpAndUnlockScreen(this);


        // 超时没有接听，自动挂断
        enterTime = System.currentTimeMillis();
        // The thread keeps running until a button, onDestroy or the timeout itself changes status.
        new TimeThread().start();
    }

    private void initPool() {
        LogEx.d(TAG, "initPool: ");
        // Up to 10 streams at once, played on the system stream.
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        sourceid = pool.load(this, R.raw.voip_calling, 0);
        // SoundPool.load is asynchronous, so the ring starts half a second later through
        // startPlayByRingMode rather than right away.
        handler.sendEmptyMessageDelayed(PLAY_CALLING_SOUND, 500);
    }

    private void playSound() {
        LogEx.d(TAG, "playSound: ");
        if (pool == null || sourceid == 0) {
            return;
        }
        // Routes the ring to the speaker unless a headset is on, in which case
        // checkSpearkerLgoical turns the speaker off.
        checkSpearkerLgoical(true);
        float value = getVolumeByCompute();
        // Loop count -1 repeats the sample until stopSound or release; priority 1 and rate 1.0,
        // with both channels at the same volume.
        streamId = pool.play(sourceid, value, value, 1, -1, 1);
    }

    private float getVolumeByCompute() {
        // Scales the ring by the voice-call volume as a fraction of its maximum. The cast applies
        // to the numerator, so the division is done in float; for example, volume 5 of max 10
        // gives 0.5, and volume 0 makes the ring silent.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    private void stopSound() {
        LogEx.d(TAG, "stopSound: ");
        if (pool != null && streamId != 0) {
            pool.stop(streamId);
        }
    }

    private void startVibrate() {
        LogEx.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        // Waits 1000 ms, then vibrates for 1000 ms; repeat index 0 loops the whole pattern until
        // cancel.
        long[] pat = {1000, 1000};
        if (vibrator != null) {
            vibrator.vibrate(pat, 0);
        }
    }

    private void stopVibrate() {
        LogEx.d(TAG, "stopVibrate: ");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void initView() {
        coverIv = (ImageView) findViewById(R.id.voip_cover_iv);
        userIv = (RoundedImageView) findViewById(R.id.user_iv);
        ImageUtil.initIv2RoundCorner(userIv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        voipInfoTv = (TextView) findViewById(R.id.voip_info_tv);
        callNoIv = (ImageView) findViewById(R.id.video_call_no_iv);
        callYesIv = (ImageView) findViewById(R.id.video_call_yes_iv);
        callNoIv.setOnClickListener(this);
        callYesIv.setOnClickListener(this);
        // The title looked up by session id wins; the config's own title is used only when the
        // lookup returns null.
        String title = VoipUtil.getVoipTitleBySessionId(voipConfig.getTopicEntityId());
        userNameTv.setText(title == null ? voipConfig.getTitle() : title);

        // getVideoCall() == 1 picks the single-call strings and any other value picks the group
        // strings; getCallType() == 1 then picks audio and any other value picks video. For
        // example, 1 and 2 give the single video string.
        String voipString = voipConfig.getVideoCall() == 1
                ? voipConfig.getCallType() == 1 ?
                getString(R.string.voip_single_audio_call_comming) : getString(R.string.voip_single_video_call_comming) :
                voipConfig.getCallType() == 1 ? getString(R.string.voip_group_audio_call_comming) : getString(R.string.voip_group_video_call_comming);
        voipInfoTv.setText(voipString);
        String iconUrlBySessionId = VoipUtil.getVoipIconUrlBySessionId(voipConfig.getTopicEntityId());
        userIconShowLogical(userIv, iconUrlBySessionId);

    }

    /**
     * Always sets the default drawable first, so a missing view returns early and a null or empty
     * URL leaves the default; otherwise the loader fetches the URL with the same placeholder.
     */
    private void userIconShowLogical(RoundedImageView userIv, String iconUrl) {
        if (userIv == null) {
            return;
        }

        //此时没有其它办法获取icon,只能先设置缺省图片
        userIv.setImageResource(R.drawable.icon_singlechat);

        if (iconUrl == null || "".equals(iconUrl)) {
            return;
        }

        ImageOptions imgOptione = new ImageOptions.Builder()
                .targetView(userIv)
                .placeHodler(R.drawable.icon_singlechat)
                .url(iconUrl)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(VideoCallAlertActivity.this, imgOptione);

    }

    private void registerBroadcastReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // ActionReciver.
        IntentFilter intentFilter = new IntentFilter(AppBuffer.VOIP_SHOWALERT_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void registerHeadsetPlugReceiver() {
        LogEx.d(TAG, "registerHeadsetPlugReceiver: ");
        // One receiver instance is registered under two filters; the single unregisterReceiver
        // call in onDestroy removes both.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        // 插入有线耳机的广播接收
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, mIntentFilter);
        LogEx.d(TAG, "registerHeadsetPlugReceiver: successed");

        // 插入蓝牙耳机的广播接收
        IntentFilter mIntentFilter2 = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, mIntentFilter2);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Reads the adapter's current headset profile state instead of the intent extras;
                // intermediate states such as connecting fall through both branches and change
                // nothing.
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) ==
                        BluetoothHeadset.STATE_DISCONNECTED) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED ==
                        mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
                // The wired-headset "state" extra is 0 when unplugged and 1 when plugged; intents
                // without the extra are ignored by the condition above.
                if (intent.getIntExtra("state", 0) == 0) {
                    LogEx.d(TAG, "onReceive: Wired Headset headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    LogEx.d(TAG, "onReceive: Wired Headset headset is connected");
                    handleHeadsetConnected();
                }
            }
        }
    }

    private void handleHeadsetConnected() {
        // 切换到耳机
        LogEx.d(TAG, "handleHeadsetConnected: ");
        // Routing is switched only in normal ringer mode, the only mode in which
        // startPlayByRingMode plays sound.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        checkSpearkerLgoical(false);
    }


    private void handleHeadsetDisconnected() {
        // 连接耳机断开，切换为扬声器
        if (Utils.isHaveHeadsetOn()) {
            LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
            return;
        }
        LogEx.d(TAG, "handleHeadsetDisconnected: ");
        checkSpearkerLgoical(true);
    }

    /**
     * A connected headset always forces the speaker off; only without a headset does isOpen
     * decide.
     */
    private void checkSpearkerLgoical(boolean isOpen) {
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(isOpen);
        }
    }

    private void setSpeakerPhoneOn(boolean on) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");
        // Both branches set MODE_NORMAL and write the voice-call volume back at its current value
        // with flag 0, so no volume UI appears; the speakerphone flag is the only thing that
        // differs.
        if (on) {
            // 使用扬声器播放
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);// 关闭扬声器
            // 把声音设定成耳机播放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        }
    }

    private void startPlayByRingMode() {
        LogEx.d(TAG, "judgeByRingMode: ");
        if (audioManager == null) {
            return;
        }
        // Silent mode does nothing, vibrate mode only vibrates, and normal mode takes audio focus
        // and plays the ring. Focus is requested only in normal mode.
        int ringMode = audioManager.getRingerMode();
        switch (ringMode) {
            case AudioManager.RINGER_MODE_SILENT:
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                LogEx.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                AudioHelper.getInstance().requestAudioFocus();
                playSound();
                break;
            default:
                break;
        }
    }

    private void stopPlayByRingMode() {
        LogEx.d(TAG, "stopPlayByRingMode: ");
        // Drops a ring still waiting in the queue, so pressing a button within the first 500 ms
        // does not start the sound afterwards.
        handler.removeMessages(PLAY_CALLING_SOUND);
        stopSound();
        stopVibrate();
    }

    @Override
    public void onClick(View v) {
        if (v == callNoIv) {
            doRejectLogical();
        } else if (v == callYesIv) {
            doAnswerLogical();
        }
    }

    private static boolean isAlive;

    public static boolean isVideoCallActivityAlive() {
        return isAlive;
    }

    private static boolean isDoAction;

    public static boolean isUserDoAction() {
        return isDoAction;
    }

    /**
     * Sets status first so the timer thread stops, then stops ring and vibration and releases
     * focus. It clears the Runtime config, sends the rejection with code 1 and then finishes;
     * onDestroy does the remaining cleanup.
     */
    private void doRejectLogical() {
        LogEx.d(TAG, "doRejectLogical: ");
        isDoAction = true; //用户已经按动了“接听”或者“挂断”按钮

        // 停止超时计时
        status = STATUS_TERMINATION;

        stopPlayByRingMode();
        AudioHelper.getInstance().abandonAudioFocus();
        Runtime.getInstance().setVoipConfig(null);

        VoipUtil.rejectVoipInvite(voipConfig, 1);
        LogEx.d(TAG, "doRejectLogical will call finish() ");
        finish();
    }

    /**
     * Does not finish the activity itself. When the service context exists, it swaps to an empty
     * layout and hands the config, with the remote title and local icon path, to the service. The
     * answer is sent to the caller whether or not the service context exists.
     */
    private void doAnswerLogical() {
        LogEx.d(TAG, "doAnswerLogical: ");
        answerFlag = true;
        isDoAction = true; //用户已经按动了“接听”或者“挂断”按钮

        // 停止超时计时
        status = STATUS_TERMINATION;

        stopPlayByRingMode();

        if (Runtime.getInstance().getServiceContext() != null) {
            setContentView(R.layout.voip_empty_layout);
            HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
            // Uses the shown name, which already holds either the session title or the fallback
            // config title.
            voipConfig.setRemoteTitle(userNameTv.getText().toString());
            String RemoteIconUrl = VoipUtil.getVoipIconUrlBySessionId(voipConfig.getTopicEntityId());
            if (RemoteIconUrl != null && !"".equals(RemoteIconUrl)) {
                // The local icon file path is derived from the icon store directory set in
                // onCreate and the icon URL.
                String remoteIconPath = DataUtil.getIconStorePathByUrl(iconStorePath, RemoteIconUrl);
                voipConfig.setRemoteLocalIconPath(remoteIconPath);
            }
            hailStormService.dealWithNewVideoCall(VideoCallAlertActivity.this, voipConfig);
        }
        VoipUtil.answerVoipInvite(voipConfig, VoipUtil.VOIP_ANSWERTYPE_YES);
    }

    @Override
    protected void onResume() {
        LogEx.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogEx.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogEx.d(TAG, "onStop: ");
        super.onStop();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogEx.d(TAG, "onRestoreInstanceState: ");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every exit goes through here: reject, answer, broadcast close or timeout. Setting status
     * also ends the timer on exits that did not set it. Afterwards the Runtime call config and
     * voip stack are cleared, and the audio mode is reset to normal.
     */
    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy: ");

        // 停止超时计时
        status = STATUS_TERMINATION;

        isDoAction = false;
        stopPlayByRingMode();
        if (pool != null) {
            pool.release();
            pool = null;
        }
        super.onDestroy();
        // 退出时清空，保证超时等其它退出也会清除
        Runtime.getInstance().setVoipConfig(null);
        Runtime.getInstance().getVoipStack().clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        isAlive = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the error is logged instead of crashing onDestroy.
        try {
            if (headsetPlugReceiver != null) {
                unregisterReceiver(headsetPlugReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LogEx.d(TAG, "onDestroy()");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed, so the alert cannot be dismissed with back; repeated
        // key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(TAG, "ActionReciver action= " + action);
            if (AppBuffer.VOIP_SHOWALERT_ACTION.equals(action)) {
                // A missing extra gives -1, which the default case ignores.
                int type = intent.getIntExtra("type", -1);
                LogEx.d(TAG, "ActionReciver type= " + type);
                // 150 closes silently. 151 passes a further invite to the service while this alert
                // is showing. 152 and 153 close with a toast. 150, 152 and 153 release audio focus.
                switch (type) {
                    case 150:
                        LogEx.d(TAG, "ActionReciver will call finish() ");
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;

                    case 151:
                        //收到视频或语音邀请
                        VoipConfig newVoipConfig = (VoipConfig) intent.getSerializableExtra("voipConfig");
                        // The new invite is passed on only when both the config and the service
                        // context exist; otherwise nothing happens.
                        if (newVoipConfig != null
                                && Runtime.getInstance().getServiceContext() != null) {
                            HailStormService hailStormService = (HailStormService) Runtime.getInstance().getServiceContext();
                            LogEx.d(TAG, "ActionReciver will call dealWithNewVideoCall() ");
                            // Unlike initView, there is no fallback here, so the remote title may
                            // be null when the session lookup finds nothing.
                            newVoipConfig.setRemoteTitle(VoipUtil.getVoipTitleBySessionId(newVoipConfig.getTopicEntityId()));
                            String RemoteIconUrl = VoipUtil.getVoipIconUrlBySessionId(newVoipConfig.getTopicEntityId());
                            if (RemoteIconUrl != null && !"".equals(RemoteIconUrl)) {
                                String remoteIconPath = DataUtil.getIconStorePathByUrl(iconStorePath, RemoteIconUrl);
                                newVoipConfig.setRemoteLocalIconPath(remoteIconPath);
                            }
                            hailStormService.dealWithNewVideoCall(VideoCallAlertActivity.this, newVoipConfig);
                        }
                        break;

                    case 152:
                        //呼叫方已取消或超时挂断，关闭当前界面
                        LogEx.d(TAG, "ActionReciver AppBuffer.VOIP_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
                        Toast.makeText(VideoCallAlertActivity.this, getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;

                    case 153:
                        //同一部手机登陆多个设备，其中一个设备已经执行挂断或接听操作，关闭当前界面
                        LogEx.d(TAG, "ActionReciver AppBuffer.VOIP_NEED_CLOSE_4_ANSWERYES_ONOTERDEVICE will call finish() ");
                        Toast.makeText(VideoCallAlertActivity.this, getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<VideoCallAlertActivity> weakReference;

        MyHandler(VideoCallAlertActivity ac) {
            weakReference = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped.
            VideoCallAlertActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_CALLING_SOUND:
                    activity.startPlayByRingMode();
                    break;

                case CALLING_OUTOFTIME:
                    LogEx.d(TAG, "CALLING_OUTOFTIME");
                    // The timeout releases focus and rejects; stopping the ring and releasing the
                    // pool happen in onDestroy after finish.
                    AudioHelper.getInstance().abandonAudioFocus();
                    VoipUtil.rejectVoipInvite(activity.voipConfig, 30);//超时无应答
                    LogEx.d(TAG, "CALLING_OUTOFTIME will call finish() ");
                    activity.finish();
                    break;
            }
        }
    }

    class TimeThread extends Thread {
        @Override
        public void run() {
            // The loop rechecks the clock continuously without sleeping. For example, with
            // enterTime 1000 it fires when the current time reaches 61000, since 60000 >= 60000.
            // Setting status here ends the loop, so the timeout message is posted only once.
            while (status == STATUS_CALLING) {
                long softTime = System.currentTimeMillis();
                if ((softTime - enterTime) >= CALLING_OUTTIME) {
                    LogEx.d(TAG, "In timerThread out of time will terminate the calling");
                    status = STATUS_TERMINATION;
                    handler.sendEmptyMessage(CALLING_OUTOFTIME);
                }
            }
        }
    }
}
