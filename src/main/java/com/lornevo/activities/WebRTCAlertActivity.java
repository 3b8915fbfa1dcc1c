/*
 * Shows a full-screen incoming WebRTC call prompt over the lock screen, rings or vibrates
 * according to the ringer mode, and closes on answer, reject, timeout or a local broadcast.
 * onCreate reads the WebRTCConfig extra, fills the views and loads the ringtone into a SoundPool.
 * The pool's load-complete callback posts PLAY_CALLING_SOUND to MyHandler, which starts ringing on
 * the main thread. TimeThread polls the elapsed time while status stays STATUS_CALLING. Headset
 * broadcasts move audio between the speaker and the headset while ringing, and onDestroy stops the
 * alerts, unregisters both receivers and resets the audio mode.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.WebRTCConfig;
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
import com.lornevo.util.WebRtcUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;

public class WebRTCAlertActivity extends Activity implements View.OnClickListener{

    private static final String TAG = WebRTCAlertActivity.class.getName();

    /**
     * What codes handled by MyHandler: the first starts ringing once the sample has loaded, the
     * second ends the prompt when the timer expires.
     */
    private static final int PLAY_CALLING_SOUND = 1;
    private static final int CALLING_OUTOFTIME = 2;

    /**
     * Values of status. TimeThread keeps polling only while status equals STATUS_CALLING, so any
     * move to STATUS_TERMINATION ends the timer loop.
     */
    private static final int STATUS_CALLING = 100;
    private static final int STATUS_TERMINATION = 101;

    private ActionReciver receiver;
    private RoundedImageView userIv;
    private TextView userNameTv;
    private TextView voipInfoTv;
    private String iconStorePath;
    private String iconUrl;
    private ImageView callNoIv;
    private ImageView callYesIv;

    private boolean answerFlag = false;
    private WebRTCConfig webRTCConfig;

    private AudioManager audioManager;
    private int currentSpeaker;

    private Vibrator vibrator;
    private SoundPool pool;
    /**
     * Sample id returned by SoundPool.load. Null means nothing is loaded yet, or the pool has
     * already been released.
     */
    private Integer sourceid; // sound id

    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Static, so other code can query it through isVideoCallActivityAlive. It is set true in
     * onCreate and false in onDestroy.
     */
    private static boolean isAlive;
    /**
     * Set true by answer or reject and reset to false in onDestroy, so isUserDoAction reports true
     * only between the user's tap and the activity's destruction.
     */
    private static boolean isDoAction;

    /**
     * Wall-clock start in milliseconds. TimeThread measures the timeout from this value.
     */
    private long enterTime;
    /**
     * Volatile because TimeThread reads it on its own thread while the main thread writes it.
     * Without this, the loop might never see the change and never stop.
     */
    private volatile int status=STATUS_CALLING;
    /**
     * Created during construction on the main thread, so its messages run on the main thread's
     * looper.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Below KitKat only the status bar is hidden. From KitKat on, sticky immersive mode also
        // hides the navigation bar. The flags are set again on every onStart, each time the prompt
        // becomes visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else{
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogEx.d(TAG, "onCreate()");
        // Lets the prompt appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.videocall_alert);
        isAlive = true;
        // The extra must be present: initView and the timer below dereference webRTCConfig without
        // a null check.
        webRTCConfig = (WebRTCConfig) getIntent().getSerializableExtra("webRTCConfig");
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentSpeaker = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        initImageOption();
        initView();
        // Loading is asynchronous. Ringing starts later from the load-complete callback, not here.
        initPool();
        registerBroadcastReceiver();
        registerHeadsetPlugReceiver();
        Utils.wakeUpAndUnlockScreen(this); // wake up and unlock screen

        enterTime = System.currentTimeMillis();
        // expireTime is in milliseconds counted from enterTime. For example, 30000 ends the prompt
        // about 30 s after creation.
        new TimeThread(webRTCConfig.getExpireTime()).start();
    }

    /**
     * Only logs the ringer mode and the current and maximum volume of four streams. It changes
     * nothing.
     */
    private void getRingerMode() {
        Log.d(TAG, "getRingerMode: ");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                break;
        }
        Log.d(TAG, "getRingerMode: cur_STREAM_SYSTEM_volum == " + am.getStreamVolume(AudioManager.STREAM_SYSTEM));
        Log.d(TAG, "getRingerMode: max_STREAM_SYSTEM_volum == " + am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        Log.d(TAG, "getRingerMode: cur_STREAM_VOICE_CALL_volum == " + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        Log.d(TAG, "getRingerMode: max_STREAM_VOICE_CALL_volum == " + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        Log.d(TAG, "getRingerMode: cur_STREAM_MUSIC_volum == " + am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Log.d(TAG, "getRingerMode: max_STREAM_MUSIC_volum == " + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.d(TAG, "getRingerMode: cur_STREAM_RING_volum == " + am.getStreamVolume(AudioManager.STREAM_RING));
        Log.d(TAG, "getRingerMode: max_STREAM_RING_volum == " + am.getStreamMaxVolume(AudioManager.STREAM_RING));

    }


    private void initImageOption() {
        DataUtil.getHttpRequestHeader4ImageLoader();
    }

    /**
     * Reuses an existing pool or sample id. The pool plays at most one stream at a time, on the
     * voice-call stream.
     */
    private void initPool() {
        if (pool == null) {
            pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
        }
        if (sourceid == null) {
            sourceid = pool.load(this, R.raw.voip_calling, 0);
        }
        //set sound load finished listener
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Posts to the handler rather than playing here, so startPlayByRingMode picks
                // vibrate, sound or nothing on the main thread after the sample is ready.
                handler.sendEmptyMessage(PLAY_CALLING_SOUND);

            }
        });

    }

    private void playSound() {
        Log.d(TAG, "playSound: ");
        // Does nothing after stopSound has released the pool.
        if (pool != null && sourceid != null) {
            //use the speaker unless a headset is on
            checkSpearkerLgoical(true);
            //set play volume ,according to current voice call volume
            float volume = getVolumeByCompute();
            // Loop value -1 repeats the ringtone until it is stopped. It plays at priority 1 and
            // normal rate, with both channels at the voice-call volume ratio.
            pool.play(sourceid, volume, volume, 1, -1, 1f);
        }
    }
    /**
     * The voice-call stream index as a share of its maximum, so an index of 5 of 10 gives 0.5f.
     */
    private float getVolumeByCompute() {
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        return (float) streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }
    /**
     * Releases the pool and clears both fields. A second call, such as onDestroy after a reject,
     * then finds nothing to do.
     */
    private void stopSound() {
        Log.d(TAG, "stopSound: ");
        if (pool != null && sourceid != null) {
            pool.stop(sourceid);
            pool.release();
            pool = null;
            sourceid = null;
        }
    }
    private void initView() {
        userIv = (RoundedImageView) findViewById(R.id.user_iv);
        ImageUtil.initIv2RoundCorner(userIv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        voipInfoTv = (TextView) findViewById(R.id.voip_info_tv);
        callNoIv = (ImageView) findViewById(R.id.video_call_no_iv);
        callYesIv = (ImageView) findViewById(R.id.video_call_yes_iv);
        callNoIv.setOnClickListener(this);
        callYesIv.setOnClickListener(this);

        // A contact title known locally for the call's id takes priority over the title carried in
        // the config.
        String contactTitle = VoipUtil.getVoipTitleBySessionId(webRTCConfig.getTeId());
        userNameTv.setText(contactTitle == null ? webRTCConfig.getTitle() : contactTitle);

        int type=webRTCConfig.getCallType();
        // call type 1 is an audio call
        String info = type == 1 ? this.getString(R.string.voip_single_audio_call_comming) : this.getString(R.string.voip_single_video_call_comming);
        voipInfoTv.setText(info);

        iconUrl = VoipUtil.getVoipIconUrlBySessionId(webRTCConfig.getTeId());
        userIconShowLogical(userIv, iconUrl, false);

    }

    /**
     * The placeholder is set first, so a null or empty URL leaves the default icon showing.
     * Otherwise the image loader replaces it, sending custom headers.
     */
    private void userIconShowLogical(RoundedImageView userIv, String iconUrl, boolean isBigIcon) {
        if (userIv == null)
            return;
        userIv.setImageResource(R.drawable.icon_singlechat);
        if (iconUrl == null || "".equals(iconUrl)) {
            return;
        }

        ImageOptions options=new ImageOptions.Builder().targetView(userIv).placeHodler(R.drawable.icon_singlechat).url(iconUrl).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(WebRTCAlertActivity.this,options);
    }
    private void registerBroadcastReceiver() {
        IntentFilter localFilter = new IntentFilter(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        receiver = new ActionReciver();

        // Registered with the local broadcast manager, so only in-app broadcasts arrive. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, localFilter);
    }

    private void registerHeadsetPlugReceiver() {
        LogEx.d(TAG, "registerHeadsetPlugReceiver: ");
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);
        LogEx.d(TAG, "registerHeadsetPlugReceiver: successed");

        // bluetooth headset connection changes
        IntentFilter bluetoothHeadSetFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The same receiver object is registered twice, once per filter. The single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(headsetPlugReceiver, bluetoothHeadSetFilter);
    }

    private void handleHeadsetConnected() {
        LogEx.d(TAG, "handleHeadsetConnected: ");
        // Moves audio off the speaker only in normal ringer mode. If audioManager were null, it
        // switches anyway.
        if(audioManager!=null){
            int ringMode=audioManager.getRingerMode();
            if (ringMode != AudioManager.RINGER_MODE_NORMAL) return;
        }
        checkSpearkerLgoical(false);
    }

    private void handleHeadsetDisconnected() {
        // When one headset goes away while another is still connected, the speaker stays off.
        if (Utils.isHaveHeadsetOn()) {
            LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
            return;
        }
        LogEx.d(TAG, "handleHeadsetDisconnected: ");
        checkSpearkerLgoical(true);
    }

    /**
     * A connected headset always overrides the request and keeps the speaker off.
     */
    private void checkSpearkerLgoical(boolean isOpen) {
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(isOpen);
        }

    }

    /**
     * 设置扬声器
     */
    private void setSpeakerPhoneOn(boolean on) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            // Both directions reset the mode to normal and write back the current voice-call
            // volume unchanged, with flag 0, so no volume UI is shown.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(audioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(audioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(audioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }

        }

    }

    /**
     * Silent mode neither rings nor vibrates. Vibrate mode starts the repeating vibration. Normal
     * mode requests audio focus and then plays the looping ringtone.
     */
    private void startPlayByRingMode() {
        Log.d(TAG, "judgeByRingMode: ");
        if(audioManager==null)return;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                AudioHelper.getInstance().requestAudioFocus();
                playSound();
                break;
        }
    }

    /**
     * Stops both alerts whichever one was started. Each stop checks its own field, so calling it
     * again has no further effect.
     */
    private void stopPlayByRingMode(){
        Log.d(TAG, "stopPlayByRingMode: ");
        stopSound();
        stopVibrate();
    }

    private void startVibrate() {
        Log.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Waits 1000 ms, then vibrates 1000 ms. Repeat index 0 loops the whole pattern until
        // cancel is called.
        long[] pattern = {1000, 1000};
        if(vibrator!=null){
            vibrator.vibrate(pattern, 0); // repeat the vibration
        }

    }
    private void stopVibrate() {
        Log.d(TAG, "stopVibrate: ");
        if(vibrator!=null){
            vibrator.cancel();
        }
    }

    /**
     * The flag and status are set first, so TimeThread exits and cannot post a timeout after the
     * user has chosen. The runtime's config is then cleared, the reject is sent to the server and
     * the activity finishes.
     */
    private void doRejectLogical() {
        Log.d(TAG, "doRejectLogical: ");
        this.isDoAction = true;
        status=STATUS_TERMINATION;
        stopPlayByRingMode();
        AudioHelper.getInstance().abandonAudioFocus();
        Runtime.getInstance().setWebRTCConfig(null);
        WebRtcUtil.rejectWebRTCInvite2Server(webRTCConfig, 1);
        finish();
    }

    /**
     * Status leaves STATUS_CALLING first, for the same reason as in reject. When the runtime's
     * service context is present, the config gains the displayed name and, if an icon URL is
     * known, the local icon path. The layout is then cleared before finishing. The answer is sent
     * to the server even when the service is null.
     */
    private void doAnswerLogical() {
        Log.d(TAG, "doAnswerLogical: ");
        this.answerFlag = true;
        isDoAction = true;
        status=STATUS_TERMINATION;
        stopPlayByRingMode();
        HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
        if(service!=null){
            setContentView(R.layout.voip_empty_layout);
            webRTCConfig.setSenderDisplayName(userNameTv.getText().toString());
            String iconUrl = VoipUtil.getVoipIconUrlBySessionId(webRTCConfig.getTeId());
            if (iconUrl != null && !"".equals(iconUrl)) {
                String iconPath = DataUtil.getIconStorePathByUrl(iconStorePath, iconUrl);
                webRTCConfig.setRemoteLocalIconPath(iconPath);
            }
            Logger.t("WebRtcHelperEx").d("do answer"+webRTCConfig);
        }
        WebRtcUtil.answerWebRTCInvite2Server(webRTCConfig, WebRtcUtil.VOIP_ANSWERTYPE_YES);
        finish();
    }

    public static boolean isVideoCallActivityAlive(){
        return isAlive;
    }
    public static boolean isUserDoAction(){return isDoAction;}
    @Override

    public void onClick(View v) {
        // Compares view identity with the two buttons captured in initView. Clicks on other views
        // are ignored.
        if (v == callNoIv) {
            doRejectLogical();
        } else if (v == callYesIv) {
            doAnswerLogical();
        }
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Ends the timer loop when the activity is destroyed by something other than a tap, such
        // as a broadcast or a timeout.
        status=STATUS_TERMINATION;
        isDoAction=false;
        stopPlayByRingMode();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        isAlive=false;
        // Catches the IllegalArgumentException that unregisterReceiver throws for a receiver that
        // is not registered, so destruction can continue.
        try{
            if (headsetPlugReceiver != null) {
                unregisterReceiver(headsetPlugReceiver);
            }
        }catch(IllegalArgumentException e){
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        // Leaves the shared audio mode at normal, whatever the speaker routing did while ringing.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LogEx.d(TAG, "onDestroy()");
    }
    //屏蔽手机键盘的按键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press so it cannot dismiss the prompt. Repeats and all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    /**
     * Steps the music volume by one and shows the system volume UI. A step past either bound does
     * nothing: with a maximum of 15, going up from 15 gives 16, and the method returns.
     */
    private void setVolume(boolean upVolume) {
        LogEx.d(TAG, "setVolume() called with: upVolume = [" + upVolume + "]");
        int curretVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (upVolume) {
            ++curretVolume;
        } else {
            --curretVolume;
        }

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (curretVolume < 0 || curretVolume > maxVolume)
            return;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curretVolume, AudioManager.FLAG_SHOW_UI);

        LogEx.d(TAG, "setVolume: volume == " + curretVolume);
    }


     /**
      * Handles the in-app alert broadcast by its integer "type" extra. Codes 163 and 162 show a
      * toast, give up audio focus and finish. Code 160 finishes silently, and other codes are
      * ignored. Finishing leads to onDestroy, which stops the ringing.
      */
     class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(VoipUtil.TAG, "ActionReciver action= " + action);
            if (action != null && action.equals(AppBuffer.WEBRTC_SHOWALERT_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                LogEx.d(VoipUtil.TAG, "ActionReciver type= " + type);
                switch (type) {
                    case 163: // answered on another device
                        int answerType = intent.getIntExtra("answerType", -1);
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE will call finish() answerType == " + answerType);
                        Toast.makeText(WebRTCAlertActivity.this, WebRTCAlertActivity.this.getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        WebRTCAlertActivity.this.finish();
                        break;
                    case 162: // caller canceled
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
                        Toast.makeText(WebRTCAlertActivity.this, WebRTCAlertActivity.this.getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        WebRTCAlertActivity.this.finish();
                        break;
                    case 160:
                        intent.getStringExtra("teId");
                        LogEx.d(VoipUtil.TAG, "ActionReciver will call finish() ");
                        WebRTCAlertActivity.this.finish();
                        break;
                }
            }
        }
    }
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For Bluetooth, the adapter's current headset profile state is queried instead of
            // reading the intent extras. States other than connected or disconnected cause no
            // change.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) { // has bluetooth headset plugged on or plugged off
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();

                } else if (BluetoothHeadset.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // For a wired headset, state 0 means unplugged and 1 means plugged in. Broadcasts
                // without the extra are ignored.
                if (intent.hasExtra("state")) {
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
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<WebRTCAlertActivity> weakReference;

        public MyHandler(WebRTCAlertActivity activity) {
            weakReference = new WeakReference<WebRTCAlertActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebRTCAlertActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_CALLING_SOUND:
                    activity.startPlayByRingMode();
                    break;
                case CALLING_OUTOFTIME:
                    LogEx.d(TAG, "CALLING_OUTOFTIME");
                    // A timeout clears the runtime's config and finishes without sending a reject
                    // to the server, unlike doRejectLogical.
                    Runtime.getInstance().setWebRTCConfig(null);
                    AudioHelper.getInstance().abandonAudioFocus();
                    activity.finish();
                    break;

            }
        }
    }
    /**
     * Spins on the status and the clock without sleeping. It runs until another thread changes
     * status or the deadline passes.
     */
    class TimeThread extends Thread{
        long expireTime;
        TimeThread(long expireTime){
            this.expireTime=expireTime;
        }

        @Override
        public void run() {
            while(status==STATUS_CALLING){
                // Fires on the first check at or after the deadline. For example, enterTime 1000
                // and expireTime 30000 fire once the clock reads 31000 or more.
                if(System.currentTimeMillis()-enterTime>=expireTime){
                    LogEx.d(TAG, "In timerThread out of time will terminate the calling");
                    status = STATUS_TERMINATION;
                    // Hands the timeout to the handler, so finish runs on the main thread instead
                    // of this worker thread.
                    handler.sendEmptyMessage(CALLING_OUTOFTIME);
                    break;
                }
            }
        }
    }
}
