/*
 * Shows a full-screen incoming conference invitation that rings or vibrates according to the
 * ringer mode, and closes itself on timeout, on a bus event or on a local broadcast. onCreate
 * reads the invitation from the intent first, because the timer, the view and the answer request
 * all depend on it. It then starts the alert, registers the receivers and arms the timeout.
 * Tapping answer goes through doAnswerLogical and doAnswer, which enter the room over the network
 * and open ConferenceActivity. Tapping reject sends enterConference and closes at once. Every exit
 * path ends in finish, and onDestroy then stops the sound and vibration, cancels the
 * subscriptions, unregisters the receivers and clears the shared runtime flag.
 */
package com.lornevo.conference;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.conference.evnet.CancelOrRejectEvent;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.AudioHelper;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.util.VoipUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.data.ConferenceCaller;
import com.calviren.views.ConferenceActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ConferenceAlertActivity extends BaseNewActivity implements View.OnClickListener {
    private ImageView callYesIv;
    private ImageView callNoIv;
    private ActionReciver receiver;
    /**
     * Static, so it outlives the instance: set to true in onCreate and false in onDestroy.
     */
    private static boolean isAlive = false;
    /**
     * Set to true once the user answers or rejects, and cleared again in onDestroy.
     */
    private static boolean isDoAction = false;

    private AudioManager audioManager;
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Used only by startVibrate and stopVibrate, which use the pattern {1000, 1000}.
     */
    private Vibrator vibrator;
    /**
     * Started by initVibrator in vibrate ringer mode, and cancelled by doAnswer and by
     * stopPlayAudioOrVibrator; it is a separate object from vibrator.
     */
    private Vibrator mVibrator;
    private Disposable mTimer_out;
    /**
     * Holds the bus subscription and the enterRoom request so that onDestroy cancels both;
     * anything added after that dispose is disposed at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private SoundPoolManager mSoundPoolManager;
    /**
     * Response timeout in milliseconds, which also sets the number of one-millisecond ticks the
     * timer counts.
     */
    private int mTimeout;
    private String mTeid;
    private TextView voipInfoTv;
    private SimpleUser mUser;
    private static final String TAG = ConferenceAlertActivity.class.getName();
    /**
     * Read from the "conference" extra; doAnswer takes the room id for its enter request from it.
     */
    private StartConferenceEvent.ConferenceBean mConference;
    private String mSid;

    public static void show(Context context, String sid, int timeout, String teid, SimpleUser user) {
        Intent intent = new Intent(context, ConferenceAlertActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("timeout", timeout);
        intent.putExtra("teid", teid);
        intent.putExtra("user", user);
        // Needed because the caller may pass a non-Activity context, such as a service or
        // receiver, and Android requires a new task in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, or Android throws when the window is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Marks a conference alert as in progress; onDestroy sets it back to false.
        com.lornevo.runtime.Runtime.getInstance().setInConnTC(true);
        // Lets the invitation appear over the lock screen, and wakeUpAndUnlockScreen below also
        // turns the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        applyAndroidP();
        setContentView(R.layout.videocall_alert);
        // Must come before initView and initTimer, because they read the fields it fills. If the
        // extra is missing, finish() only queues the close and onCreate keeps running; mTimeout
        // then stays 0 and the timer completes without firing.
        getData1();
        isAlive = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        initAudio();
        registerBroadcastReceiver();
        registerHeadsetPlugReceiver();
        Utils.wakeUpAndUnlockScreen(this);
        initTimer();
        initEvent();
    }

    private void initTimer() {
        // Emits a single tick after about mTimeout milliseconds: one tick per millisecond, cut off
        // after mTimeout ticks, and only the last tick (index mTimeout - 1) passes the filter.
        // With 30000, the timeout fires after about 30 s. With 0, take(0) completes at once
        // and nothing fires.
        mTimer_out = io.reactivex.Observable.interval(1, TimeUnit.MILLISECONDS)
                .take(mTimeout)
                .filter(aLong -> aLong == mTimeout - 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Log.d(TAG, "accept: " + aLong);
                    doTimeOutAnswer();
                    Toast.makeText(ConferenceAlertActivity.this, "timer out", Toast.LENGTH_SHORT).show();

                });
    }

    private void initAudio() {
        // Vibrate mode starts the vibrator, normal mode loads the ring sound, and silent or any
        // other mode starts neither.
        int ringMode = AudioRingManager.getInstance(this).getRingMode();
        switch (ringMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                //vibrate mode
                initVibrator();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                //ring mode
                initRing();
                break;
        }
    }

    private void initVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            // Repeats from index 0 until cancelled: 1000 ms of wait, then 1400 ms of vibration,
            // and then the cycle starts again.
            mVibrator.vibrate(new long[]{1000, 1400}, 0);
        }
    }

    private void initRing() {
        // The pool is released by releaseDefault when the user answers and by release in
        // onDestroy.
        mSoundPoolManager = new SoundPoolManager(1, AudioManager.STREAM_RING).loadDefault(this);
    }

    private void initEvent() {
        // A cancel or reject event from elsewhere in the app closes the screen. A stream error
        // also closes it, so a broken subscription never leaves the invitation stuck on screen.
        Disposable subscribe = RxBus.create().toObservableE(CancelOrRejectEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        cancelOrRejectEvent -> finish(),
                        throwable -> finish());
        mCompositeDisposable.add(subscribe);
    }

    private void getData1() {
        Intent intent = getIntent();
        mSid = intent.getStringExtra("sid");
        mConference = (StartConferenceEvent.ConferenceBean) intent.getSerializableExtra("conference");
        if (mConference != null) {
            // A non-positive server value falls back to 30000. For example, -1 gives a 30 s
            // timeout, and 45000 is kept as it is.
            mTimeout = mConference.getResponseTimeout();
            if (mTimeout <= 0)
                mTimeout = 30000;
        } else {
            finish();
        }
    }

    private void getData() {
        Intent intent = getIntent();
        mSid = intent.getStringExtra("sid");
        mTimeout = intent.getIntExtra("timeout", 30000);
        if (mTimeout <= 0)
            mTimeout = 30000;
        mTeid = intent.getStringExtra("teid");
        mUser = (SimpleUser) intent.getSerializableExtra("user");
    }

    private float getVolumeByCompute() {
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        return currentVolume;
    }

    private void initView() {
        RoundedImageView userIv = findViewById(R.id.user_iv);//头像
        ImageUtil.initIv2RoundCorner(userIv);
        TextView nameTv = findViewById(R.id.user_name_tv);//名字
        voipInfoTv = findViewById(R.id.voip_info_tv);//中间的小字
        callNoIv = findViewById(R.id.video_call_no_iv);//不接通话
        callYesIv = findViewById(R.id.video_call_yes_iv);//接听通话
        callNoIv.setOnClickListener(this);
        callYesIv.setOnClickListener(this);

        //填充UI
        String name = mUser == null ? null : mUser.getName();
        if (name == null)
            name = "conference";
        nameTv.setText(name);
        // The avatar URL is looked up from mTeid; isRoot is passed as false to the icon logic.
        String iconStr = VoipUtil.getVoipIconUrlBySessionId(mTeid);
        boolean isRoot = false;
        userIconShowLogical(userIv, iconStr, isRoot);
    }

    private void userIconShowLogical(RoundedImageView userIv, String iconStr, boolean isRoot) {
        if (userIv == null)
            return;
        // The placeholder is set first, so a null or empty URL still leaves the default icon
        // showing.
        userIv.setImageResource(R.drawable.icon_singlechat);
        if (iconStr == null || "".equals(iconStr))
            return;
        // The loader also shows the placeholder while loading and sends its custom header with the
        // request.
        ImageOptions imageOptions = new ImageOptions.Builder().targetView(userIv).placeHodler(R.drawable.icon_singlechat).url(iconStr).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(this, imageOptions);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        receiver = new ActionReciver();
        // Registered with LocalBroadcastManager, so only broadcasts from inside this app arrive;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, iFilter);

        //注册bluetooth
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The same receiver instance is registered under two filters, and the single
        // unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(headsetPlugReceiver, bluetoothFilter);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The connection state is read again from the adapter instead of the intent
                // extras. Intermediate states such as connecting match neither branch and are
                // ignored.
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (BluetoothHeadset.STATE_DISCONNECTED == defaultAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == defaultAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 0) {
                    LogEx.d(TAG, "onReceive: Wired Headset headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (state == 1) {
                    LogEx.d(TAG, "onReceive: Wired Headset headset is connected");
                    handleHeadsetConnected();
                }
            }
        }
    }

    private void handleHeadsetConnected() {
        LogEx.d(TAG, "handleHeadsetConnected: ");
        // Routing is changed only in normal ringer mode, or when audioManager is null; in vibrate
        // or silent mode there is no ring to move.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        checkSpearkerLgoical(false);
    }

    private void handleHeadsetDisconnected() {
        // If another headset, wired or Bluetooth, is still reported as on, the speaker stays off.
        // For example, unplugging a wired set while a Bluetooth set is connected keeps audio off
        // the speaker.
        if (Utils.isHaveHeadsetOn()) {
            LogEx.d(TAG, "handleHeadsetDisconnected: isHaveHeadsetOn will return");
            return;
        }
        LogEx.d(TAG, "handleHeadsetDisconnected: ");
        checkSpearkerLgoical(true);
    }

    private void checkSpearkerLgoical(boolean isOpen) {
        // A connected headset always wins: the speaker is forced off whatever isOpen asks for.
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(isOpen);
        }
    }

    private void setSpeakerPhoneOn(boolean on) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");
        // Both directions set the mode back to MODE_NORMAL and write the current voice-call volume
        // back with flags 0, so no volume panel appears. Only the speakerphone flag differs, and
        // the two SDK branches run the same calls.
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                    0);
        } else {
            audioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }

    private void startPlayByRingMode() {
        Log.d(TAG, "judgeByRingMode: ");
        if (audioManager == null) {
            return;
        }
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                AudioHelper.getInstance().requestAudioFocus();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
        }
    }

    private void stopPlayByRingMode() {
        Log.d(TAG, "stopPlayByRingMode: ");
        // Cancels only the vibrator field. The mVibrator started by initVibrator is cancelled
        // separately in doAnswer.
        stopVibrate();
    }

    private void startVibrate() {
        Log.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        }
        long[] pattern = {1000, 1000};   // 等待 1 秒, 振动 1 秒
        if (vibrator != null) {
            vibrator.vibrate(pattern, 0);// 从下标 0 开始无限重复
        }
    }

    private void stopVibrate() {
        Log.d(TAG, "stopVibrate: ");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void doRejectLogical() {
        Log.d(TAG, "doRejectLogical: ");
        // The timer is disposed first, so the timeout cannot fire a second finish while the reject
        // is in progress.
        if (!mTimer_out.isDisposed())
            mTimer_out.dispose();
        isDoAction = true;
        AudioHelper.getInstance().abandonAudioFocus();
        // The response is ignored, and the screen finishes without waiting for it. The request is
        // kept out of mCompositeDisposable, which onDestroy disposes, so closing doesn't cancel it.
        NetClient.create(ConferenceInterface.class).enterConference(mTeid, mSid, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enterResponse -> {
                }, throwable -> Logger.t("Conference").e(throwable, "reject tc conference error "));
        finish();
    }

    private void doTimeOutAnswer() {
        // An unanswered invite only closes the screen; onDestroy stops the ring and vibration.
        finish();
    }

    //----------------------------------接听------------------------------------------

    private void doAnswerLogical() {
        Log.d(TAG, "doAnswerLogical: ");
        // Stopping the timer here keeps the timeout from closing the screen while the enter
        // request is still running.
        if (!mTimer_out.isDisposed())
            mTimer_out.dispose();
        int versionType = CheckAppInstalledUtil.checkVersion(this);
        isDoAction = true;
        stopPlayByRingMode();
        // The installed-version number picks the answer type. For example, a checkVersion result
        // of 65 passes 5, and 70 or more passes 1.
        if (versionType < 70) {
            doAnswer(5);
        } else {
            doAnswer(1);
        }

    }

    /**
     * Called by the answer tap. It stops ring and vibration before entering the room.
     */
    private void doAnswer(int answerType) {
        if (mSoundPoolManager != null)
            mSoundPoolManager.releaseDefault();
        if (mVibrator != null) {
            mVibrator.cancel();
        }

        // Uses the room id from the invitation. The two false flags are passed as given to the
        // request constructor.
        EnterRequest enterRequest = new EnterRequest(mConference.getIdX(), false, false);
        Disposable subscribe = NetClient.create(WebRTCConferenceService.class).enterRoom(enterRequest)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> {
                    ProgressDialogUtil.showWaiting(ConferenceAlertActivity.this, dialog -> {
                    }, false);
                })
                .doFinally(() -> {
                    ProgressDialogUtil.dismiss(ConferenceAlertActivity.this);
                })
                .subscribe(enterResponse -> {
                    Logger.t("Conference").d("enter tc conference resq : " + enterResponse);
                    // Only code 1 counts as success; any other code shows a toast and leaves the
                    // invitation open.
                    if (enterResponse.getCode() == 1) {
                        String classUrl = enterResponse.getClassUrl();
                        String[] split = classUrl.split("/");
                        String token = split[split.length - 1];
                        String classScheme = Uri.parse(classUrl).getScheme();
                        String classHost = Uri.parse(classUrl).getEncodedAuthority();
                        String url = new Uri.Builder().scheme(classScheme).encodedAuthority(classHost).build().toString();
                        ConferenceCaller caller = new ConferenceCaller();
                        // Caller details come from the runtime's current conference, not from
                        // mConference. If the runtime has none, the screen still closes but no
                        // conference screen opens.
                        StartConferenceEvent.ConferenceBean curTcConference = TCRuntime.getCurTcConference();
                        if (curTcConference != null) {
                            caller.setConferenceId(curTcConference.getIdX());
                            caller.setCallerId(curTcConference.getCallerId());
                            ConferenceActivity.openActivity(ConferenceAlertActivity.this, "answer", token, url, curTcConference.getCallType(), curTcConference.getWsConnectTimeout(), caller);
                        }
                        finish();
                    } else {
                        Toast.makeText(this, "enter error", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    Logger.t("Conference").e(throwable, "enter tc conference error ");
                    Toast.makeText(this, "enter error", Toast.LENGTH_SHORT).show();
                });
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void onClick(View view) {
        if (view == callNoIv) {
            //拒绝
            doRejectLogical();
        } else if (view == callYesIv) {
            //接听
            voipInfoTv.setText("connecting...");
            // Disabling the button stops a second tap from starting another enter request while
            // the first one runs.
            callYesIv.setEnabled(false);
            doAnswerLogical();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        isDoAction = false;
        // Goes first, so the ring and vibration stop before the rest of the cleanup runs.
        stopPlayAudioOrVibrator();//停止ringtone播放,停止震动
        // 页面关闭后不再触发超时接听
        if (mTimer_out != null && !mTimer_out.isDisposed()) {
            mTimer_out.dispose();
        }
        // Cancels the bus subscription and any enterRoom request still running, so no callback
        // reaches a destroyed activity.
        mCompositeDisposable.dispose();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        isAlive = false;
        // isAlive is false at this point, so the runtime in-conference flag set in onCreate is
        // cleared.
        com.lornevo.runtime.Runtime.getInstance().setInConnTC(isAlive);
        try {
            if (headsetPlugReceiver != null) {
                unregisterReceiver(headsetPlugReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        if (audioManager != null) {
            // Puts the audio mode back to normal, whatever routing the headset callbacks left
            // behind.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        LogEx.d(TAG, "onDestroy()");
    }

    private void stopPlayAudioOrVibrator() {
        if (mSoundPoolManager != null) {
            // Uses release here, while the answer path uses releaseDefault before it enters the
            // room.
            mSoundPoolManager.release();
        }
        if (mVibrator != null)
            mVibrator.cancel();
    }

    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(VoipUtil.TAG, "ActionReciver action= " + action);
            // Only the action this receiver was registered for is handled, and the "type" extra
            // decides what happens. A missing type reads as -1 and, like any other unlisted value,
            // is ignored.
            if (action.equals(AppBuffer.WEBRTC_SHOWALERT_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                LogEx.d(VoipUtil.TAG, "ActionReciver type= " + type);
                switch (type) {
                    case 163:
                        // answerType is only logged; the screen closes whatever value it has.
                        int answerType = intent.getIntExtra("answerType", -1);
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE will call finish() answerType == " + answerType);
                        Toast.makeText(ConferenceAlertActivity.this, getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        ConferenceAlertActivity.this.finish();
                        break;
                    case 162:
                        LogEx.d(VoipUtil.TAG, "ActionReciver AppBuffer.WEBRTC_NEED_CLOSE_4_CALLER_CANCELED will call finish() ");
                        Toast.makeText(ConferenceAlertActivity.this, getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        ConferenceAlertActivity.this.finish();
                        break;
                    // Closes silently: unlike 162 and 163, there is no toast and audio focus is
                    // not abandoned.
                    case 160:
                        String teid = intent.getStringExtra("teId");
                        LogEx.d(VoipUtil.TAG, "ActionReciver will call finish() " + teid);
                        ConferenceAlertActivity.this.finish();
                        break;
                }

            }
        }
    }

    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first back-key down event is consumed, so a single back press cannot dismiss
                // the invitation. Only repeated down events from a held key reach the default
                // handling.
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setVolume(boolean up_or_down) {
        LogEx.d(TAG, "setVolume() called with: upVolume = [" + up_or_down + "]");
        int streamType = AudioManager.STREAM_MUSIC;
        int volume = audioManager.getStreamVolume(streamType);
        if (up_or_down) {
            volume++;
        } else {
            volume--;
        }
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        if (volume < 0 || volume > maxVolume)
            return;
        audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_SHOW_UI);
        LogEx.d(TAG, "setVolume: volume == " + volume);

    }
}
