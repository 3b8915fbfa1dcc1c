/*
 * Shows an incoming conference call over the lock screen, rings or vibrates according to the
 * ringer mode, and lets the user answer or reject it. The pending conference comes from TCRuntime,
 * not from the launching intent, and without one the activity finishes at once. A millisecond
 * countdown, an RxBus subscription, local broadcasts and the two buttons can each end the alert.
 * The timeout, reject, bus-event and failed-answer paths clear the pending conference in TCRuntime
 * before finishing. Answering sends an enter-room request and, on success, opens either a web-view
 * conference screen or a native conference activity built from the returned URL, while onDestroy
 * stops ringing, drops audio focus, resets the in-call flag and disposes the shared subscriptions.
 */
package com.lornevo.webrtc_conference.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.lornevo.conference.AudioRingManager;
import com.lornevo.conference.ConferenceWebViewActivity;
import com.lornevo.conference.SoundPoolManager;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.CancelResp;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.http.webrtc_conference.request.EnterResponse;
import com.lornevo.messagecenter.event.Event;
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
import com.calviren.data.MemberBean;
import com.calviren.views.ConferenceActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TCWebRTCConferenceAlertActivity extends BaseNewActivity {
    private final static String TAG = TCWebRTCConferenceAlertActivity.class.getCanonicalName();
    /**
     * Holds the timeout timer, the RxBus subscription and the enter-room request, so that one
     * clear(), in onDestroy or on an answered-elsewhere event, disposes them together; the cancel
     * request in doRejectLogical is not added here.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Static, so it is shared by every instance; it turns true only after onCreate finds a
     * conference and false in onDestroy, which then pushes it to Runtime.setInConnTC.
     */
    private static boolean isAlive = false;
    private String mSid;
    private String mTeid;
    private RoundedImageView mUserIv;
    private TextView mUserNameTv, mVoipInfoTv;
    private ImageView mVideoCallNoTv, mVideoCallYesTv;
    private SimpleUser mUser;


    /**
     * Response window in milliseconds, which is also the number of 1 ms ticks the timer counts;
     * getData falls back to 30000 when the conference gives zero or less.
     */
    private int mTimeout;
    /**
     * Kept outside the composite as well, so answer and reject can stop the countdown before it
     * finishes the activity with a timeout toast.
     */
    private Disposable mTimer_out;

    /**
     * Vibrator started by initAudio for silent and vibrate ringer modes and cancelled by doAnswer
     * and stopPlayAudioOrVibrator.
     */
    private Vibrator mVibrator;
    private AudioManager audioManager;

    private SoundPoolManager mSoundPoolManager;
    /**
     * Second vibrator reference, used only by startVibrate and stopVibrate.
     */
    private Vibrator vibrator;
    /**
     * Created along with the activity, so its posts run on the main thread; onCreate uses it for
     * the one-second delayed finish.
     */
    private Handler mHandler = new Handler();
    private ActionReciver receiver;
    private HeadsetPlugReceiver headsetPlugReceiver;


    /**
     * The pending conference read from TCRuntime in getData; while it is null, onCreate skips all
     * setup.
     */
    private StartConferenceEvent.ConferenceBean mConference;


    /**
     * Sets the in-call flag before anything else, so it is set even when getData finds no
     * conference; onDestroy resets it to false in both cases. The early return leaves
     * audioManager, the timer and the receivers unset, and onDestroy's null checks cope with that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        com.lornevo.runtime.Runtime.getInstance().setInConnTC(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        applyAndroidP();
        setContentView(R.layout.conference_videocall_alert);
        getData();
        if (mConference == null) {
            return;
        }
        isAlive = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        initAudio();
        Utils.wakeUpAndUnlockScreen(this);
        initTimer();
        initEvent();

        // A conference that arrives already marked as answered is still set up and starts ringing;
        // after 1000 ms it shows the answered-on-another-device toast, clears the pending
        // conference and closes.
        if (mConference.getAction() == Event.TYPE_ANSWER_CONFERENCE) {
            mHandler.postDelayed(() -> {
                Toast.makeText(TCWebRTCConferenceAlertActivity.this, getResources().getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_SHORT).show();
                TCRuntime.setCurTcConference(null);
                finish();
            }, 1000);
        }

    }

    /**
     * Reapplies fullscreen on every start; from API 19, sticky immersive mode lets the system bars
     * appear only briefly after a swipe, while older versions only hide the status bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Stops ring and vibration and abandons focus before super.onDestroy, then clears the tracked
     * subscriptions so that timer and bus callbacks can no longer call finish or show toasts.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        stopPlayAudioOrVibrator();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        super.onDestroy();
        // The in-call flag in Runtime is reset from isAlive here, so it goes false on every
        // destroy, including the early-return case.
        isAlive = false;
        mCompositeDisposable.clear();
        com.lornevo.runtime.Runtime.getInstance().setInConnTC(isAlive);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets destroy finish in that case.
        try {
            if (headsetPlugReceiver != null) {
                unregisterReceiver(headsetPlugReceiver);
            }
        } catch (IllegalArgumentException e) {
            LogEx.d(TAG, "onActivityDestroy: unregisterReceiver error == " + e.getMessage());
        }
        LogEx.d(TAG, "onDestroy()");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity context such as a service or
     * receiver. The conference argument is not put into the intent, and the activity reads the
     * pending conference from TCRuntime, so callers must store it there first or the new activity
     * closes at once.
     */
    public static void show(Context context, StartConferenceEvent.ConferenceBean conference) {
        Intent intent = new Intent(context, TCWebRTCConferenceAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private void initTimer() {
        // Emits a tick every millisecond, keeps the first mTimeout of them and lets only the last
        // one through, so the subscriber runs once, about mTimeout ms after onCreate; with the
        // 30000 default, tick 29999 fires after roughly 30 seconds, on the main thread.
        Disposable disposable = mTimer_out = Observable.interval(1, TimeUnit.MILLISECONDS)
                .take(mTimeout)
                .filter(aLong -> aLong == mTimeout - 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                            Log.d(TAG, "accept: " + aLong);
                            // On timeout, doAnswer stops the ring, then the pending conference is
                            // cleared and the alert closes, without sending any request to the
                            // server.
                            doAnswer(1);
                            Toast.makeText(TCWebRTCConferenceAlertActivity.this,
                                    R.string.login_err_timeout, Toast.LENGTH_SHORT).show();
                            TCRuntime.setCurTcConference(null);
                            finish();
                        }
                );
        mCompositeDisposable.add(disposable);
    }


    /**
     * Picks the alert from the ringer mode reported by AudioRingManager: silent and vibrate both
     * start the repeating vibration, and normal plays the ring tone and requests ring-stream
     * focus; any other value leaves the alert quiet.
     */
    private void initAudio() {
        int ringMode = AudioRingManager.getInstance(this).getRingMode();
        switch (ringMode) {
            // 静音模式
            case AudioManager.RINGER_MODE_SILENT:
                initVibrator();
                break;
            //震动模式
            case AudioManager.RINGER_MODE_VIBRATE:
                initVibrator();
                break;
            //响铃模式
            case AudioManager.RINGER_MODE_NORMAL:
                initRing();
                // Focus is requested with afChangeListener, which stops the ring when another app
                // takes permanent focus; onDestroy abandons it with the same listener.
                audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN);
                break;
        }

    }

    private void initVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Pattern {1000, 1400} with repeat index 0 waits one second, vibrates for 1.4 seconds and
        // loops from the start until cancel; the service is fetched once and kept.
        if (mVibrator != null)
            mVibrator.vibrate(new long[]{1000, 1400}, 0);
    }

    /**
     * The loaded pool is kept in mSoundPoolManager so that doAnswer can call releaseDefault and
     * stopPlayAudioOrVibrator can call release.
     */
    private void initRing() {
        mSoundPoolManager = new SoundPoolManager(1, AudioManager.STREAM_RING)
                .loadDefault(this);
    }

    /**
     * Only permanent focus loss acts: it gives focus back and stops ring and vibration, while
     * transient loss and regained focus are ignored, so the ring is neither paused nor restarted.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            audioManager.abandonAudioFocus(this.afChangeListener);
            stopPlayAudioOrVibrator();
        }
    };

    /**
     * Listens on RxBus for conference events from elsewhere in the app. An end event closes the
     * alert, and an answered event shows the answered-elsewhere toast and clears the composite,
     * which disposes the timer and this subscription before finish. An error in the stream also
     * clears the pending conference and closes.
     */
    private void initEvent() {
        Disposable disposable = RxBus.create().toObservableE(Event.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    switch (event.getType()) {
                        case Event.TYPE_END_CONFERENCE: {
                            TCRuntime.setCurTcConference(null);
                            finish();
                        }
                        break;
                        case Event.TYPE_ANSWER_CONFERENCE:
                            Toast.makeText(TCWebRTCConferenceAlertActivity.this, getResources().getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_SHORT).show();
                            TCRuntime.setCurTcConference(null);
                            mCompositeDisposable.clear();
                            finish();
                            break;
                    }
                }, throwable -> {
                    TCRuntime.setCurTcConference(null);
                    finish();
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * When TCRuntime has no pending conference it calls finish and returns with mConference still
     * null, which onCreate checks; mSid is read from the "sid" extra before that check.
     */
    private void getData() {
        this.mSid = getIntent().getStringExtra("sid");
        if (TCRuntime.getCurTcConference() == null) {
            finish();
            return;
        }
        this.mConference = TCRuntime.getCurTcConference();

        this.mTimeout = mConference.getResponseTimeout();
        // Zero or negative timeouts fall back to 30000, which is 30 seconds of 1 ms ticks.
        if (this.mTimeout <= 0) {
            this.mTimeout = 30 * 1000;
        }

    }

    /**
     * Returns the current STREAM_VOICE_CALL index widened to float, with no scaling applied.
     */
    private float getVolumeByCompute() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        return current;
    }

    private void initView() {
        mUserIv = findViewById(R.id.user_iv);
        mUserNameTv = findViewById(R.id.user_name_tv);
        mVoipInfoTv = findViewById(R.id.voip_info_tv);
        mVideoCallNoTv = findViewById(R.id.video_call_no_tv);
        mVideoCallYesTv = findViewById(R.id.video_call_yes_tv);
        ImageUtil.initIv2RoundCorner(mUserIv);
        // Call type 1 shows the voice-call text and 2 the video-call text; other values keep the
        // layout's default text.
        switch (mConference.getCallType()) {
            case 1:
                mVoipInfoTv.setText(getString(R.string.incoming_voice_call));
                break;
            case 2:
                mVoipInfoTv.setText(getString(R.string.incoming_video_call));
                break;
        }
        // Disabling the accept button after the first tap prevents a second enter-room request;
        // the info line switches to the connecting text while the request runs.
        mVideoCallYesTv.setOnClickListener(v -> {
            mVoipInfoTv.setText(getResources().getString(R.string.conference_connect));
            mVideoCallYesTv.setEnabled(false);
            doAnswerLogical();
        });
        Map<String, StartConferenceEvent.ConferenceBean.User> userMap = mConference.getUserMap();
        StringBuilder builder = new StringBuilder();
        if (userMap != null) {
            // Drops the current user from the map returned by getUserMap, so only the other
            // participants are named.
            userMap.remove(com.lornevo.runtime.Runtime.getInstance().getUserId());
            Iterator<StartConferenceEvent.ConferenceBean.User> iterator = userMap.values().iterator();
            int i = 0;
            while (iterator.hasNext()) {
                StartConferenceEvent.ConferenceBean.User next = iterator.next();
                builder.append("");
                if (i == 0) {
                    builder.append("");
                }
                builder.append(next.getName());
                // Names are joined with " &" plus a non-breaking space, which keeps each ampersand
                // on the same line as the following name; with others A, B and C the text reads "A
                // & B & C" and nothing follows the last name.
                if (i == userMap.size() - 1) {
                    builder.append("");
                } else {
                    builder.append(" &\u00A0");
                }
                i++;
            }
        }
        mUserNameTv.setText(builder.toString());
        mVideoCallNoTv.setOnClickListener(v -> doRejectLogical());

    }

    private void userIconShowLogical(RoundedImageView iv, String icon, boolean update) {
        if (iv == null) {
            return;
        }

        // Sets the default drawable first, so the view shows it when the icon is null or empty and
        // while a load is pending; only a non-empty icon starts a load, with the same drawable as
        // placeholder.
        iv.setImageResource(R.drawable.icon_singlechat);
        if (null != icon && !"".equals(icon)) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(icon)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(this, imageOptions);
        }
    }

    /**
     * Registers ActionReciver with LocalBroadcastManager, so it only hears WEBRTC_SHOWALERT_ACTION
     * broadcasts sent in-process through that manager.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.WEBRTC_SHOWALERT_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * One receiver instance is registered under two filters, wired headset plug and Bluetooth
     * headset connection changes, and the single unregisterReceiver call in onDestroy removes
     * both.
     */
    private void registerHeadsetPlugReceiver() {
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);

        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetPlugReceiver, filter);
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // For Bluetooth it ignores the intent's extras and asks the default adapter for the
            // headset profile state; only fully disconnected or connected states change routing,
            // and intermediate states are ignored.
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is disconnected");
                    handleHeadsetDisconnected();
                } else if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    LogEx.d(TAG, "onReceive: Bluetooth headset is connected");
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Wired plug broadcasts carry "state" as 0 for unplugged and 1 for plugged; a
                // broadcast without the extra is ignored.
                if (intent.hasExtra("state")) {
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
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
     * Takes ring audio off the speaker only while the ringer mode is normal, because silent and
     * vibrate modes have no tone to reroute; when audioManager is null the mode check is skipped.
     */
    private void handleHeadsetConnected() {
        LogEx.d(TAG, "handleHeadsetConnected: ");
        if (audioManager != null) {
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                return;
            }
        }
        checkSpearkerLgoical(false);
    }

    /**
     * While Utils.isHaveHeadsetOn still reports a headset, routing is left as it is; otherwise the
     * speaker is turned back on.
     */
    private void handleHeadsetDisconnected() {
        if (Utils.isHaveHeadsetOn()) {
            return;
        }
        checkSpearkerLgoical(true);
    }

    /**
     * A connected headset always wins: while any headset is reported, the speaker goes off
     * whatever was requested.
     */
    private void checkSpearkerLgoical(boolean isOpenSpeaker) {
        if (Utils.isHaveHeadsetOn()) {
            setSpeakerPhoneOn(false);
        } else {
            setSpeakerPhoneOn(isOpenSpeaker);
        }
    }

    /**
     * Speaker on is paired with MODE_NORMAL and speaker off with MODE_IN_CALL; each branch sets
     * STREAM_RING to its current index with no flags, which keeps the level and shows no volume
     * UI. Both API branches of the off case make the same calls.
     */
    private void setSpeakerPhoneOn(boolean on) {
        LogEx.d(TAG, "setSpeakerPhoneOn() called with: on = [" + on + "]");
        if (on) {
            audioManager.setSpeakerphoneOn(true);//使用扬声器播放，即使已经插入耳机
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            //把声音设定成Earpiece（听筒）出来，设定为正在通话中
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamVolume(AudioManager.STREAM_RING), 0);
            }
        }
    }

    /**
     * 根据模式对齐进行播放操作
     */
    private void startPlayByRingMode() {

        // Reads the ringer mode from AudioManager directly, unlike initAudio, which asks
        // AudioRingManager; silent only logs, vibrate starts the {1000, 1000} pattern on the
        // second vibrator field, and normal requests focus through AudioHelper without playing a
        // tone.
        Log.d(TAG, "judgeByRingMode: ");
        if (audioManager == null) {
            return;
        }
        int ringMode = audioManager.getRingerMode();
        switch (ringMode) {
            // 静音模式
            case AudioManager.RINGER_MODE_SILENT:
                Log.d(TAG, "getRingerMode: RINGER_MODE_SILENT");
                break;
            //震动模式
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.d(TAG, "getRingerMode: RINGER_MODE_VIBRATE");
                startVibrate();
                break;
            //响铃模式
            case AudioManager.RINGER_MODE_NORMAL:
                Log.d(TAG, "getRingerMode: RINGER_MODE_NORMAL");
                AudioHelper.getInstance().requestAudioFocus();
                break;
        }

    }

    /**
     * 停止响铃模式的所以行为
     */
    private void stopPlayByRingMode() {
        // Stops only the vibration started by startVibrate; the ring tone and mVibrator are
        // handled by doAnswer and stopPlayAudioOrVibrator.
        Log.d(TAG, "stopPlayByRingMode: ");
        stopVibrate();
    }

    /**
     * 开始震动
     */
    private void startVibrate() {
        Log.d(TAG, "startVibrate: ");
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // One second off, one second on, repeated from index 0 until stopVibrate cancels it.
        long[] pattern = {1000, 1000};
        if (vibrator != null)
            vibrator.vibrate(pattern, 0);
    }

    private void stopVibrate() {
        Log.d(TAG, "stopVibrate: ");
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 点击按钮，取消通话
     */
    private void doRejectLogical() {
        // Disposes the timeout first, so its tick cannot show the timeout toast after the user has
        // rejected.
        Log.d(TAG, "doRejectLogical: ");
        if (!mTimer_out.isDisposed()) {
            mTimer_out.dispose();
        }

        AudioHelper.getInstance().abandonAudioFocus();

        CancelRequest cancelRequest = new CancelRequest(mConference.getCallerId(), 2, mConference.getIdX());
        // Turns the speaker off and sets normal mode, undoing any routing the headset handlers
        // applied during ringing.
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // The cancel call is not added to mCompositeDisposable, so finishing right afterwards does
        // not dispose it; its result or error is only logged and never changes what the user sees.
        NetClient.create(WebRTCConferenceService.class)
                .cancel(cancelRequest)
                .compose(RxHelper.applySchedulers())
                .subscribe(new Consumer<CancelResp>() {
                    @Override
                    public void accept(CancelResp cancelResp) throws Exception {
                        Logger.t("Conference").d("conference cancel:" + cancelResp);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.t("Conference").e("conference cancel:", throwable);
                    }
                });
        // Closes without waiting for the server; ringing and vibration are stopped by onDestroy.
        TCRuntime.setCurTcConference(null);
        finish();
    }

    /**
     * Delegates to doAnswer, whose body does not read the answer type, so 2 has the same effect as
     * 0 and 1.
     */
    private void doTimeOutAnswer() {
        doAnswer(2);
    }

    /**
     * 点击按钮，接听通话
     */
    private void doAnswerLogical() {

        // Cancels the timeout and the startVibrate pattern, then sends the enter-room request;
        // doAnswer(0) at the end runs right after subscribing, so the ring tone and mVibrator stop
        // before any response arrives.
        Log.d(TAG, "doAnswerLogical: ");
        if (!mTimer_out.isDisposed()) {
            mTimer_out.dispose();
        }

        stopPlayByRingMode();

        EnterRequest enterRequest = new EnterRequest(mConference.getIdX(), false, false);
        Disposable enterDisposable = NetClient.create(WebRTCConferenceService.class)
                .enterRoom(enterRequest)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable subscription) throws Exception {
                        ProgressDialogUtil.showWaiting(TCWebRTCConferenceAlertActivity.this, dialog -> {

                        }, false);
                    }
                }).doFinally(new Action() {
            @Override
            public void run() throws Exception {
                ProgressDialogUtil.dismiss(TCWebRTCConferenceAlertActivity.this);
            }
        })
                .subscribe(new Consumer<EnterResponse>() {
                    @Override
                    public void accept(EnterResponse enterResponse) throws Exception {
                        Logger.t("Conference").d("enter tc conference resq : " + enterResponse);
                        // Only code 1 opens a conference screen; any other code shows the server's
                        // description, clears the pending conference and closes.
                        if (enterResponse.getCode() == 1) {
                            String url = enterResponse.getClassUrl();
                            // Runtime.isUseWebViewTC chooses between the web-view screen, which
                            // gets the whole URL, and the native ConferenceActivity, which gets
                            // the URL split into room and server.
                            if (com.lornevo.runtime.Runtime.isUseWebViewTC) {
                                ConferenceWebViewActivity.show(TCWebRTCConferenceAlertActivity.this, url, enterResponse.getConference());
                                TCWebRTCConferenceAlertActivity.this.finish();
                            } else {
                                String[] urls = url.split("/");
                                String roomUrl = urls[urls.length - 1];
                                String scheme = Uri.parse(url).getScheme();
                                String authority = Uri.parse(url).getEncodedAuthority();
                                Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(authority);
                                String serverUrl = builder.build().toString();

                                StartConferenceEvent.ConferenceBean conference = mConference;

                                // The caller's display name comes from the user map by caller id
                                // and stays empty when the map or the entry is missing; the
                                // current member is built from the runtime's user id and current
                                // user name.
                                String fromName = "";
                                ConferenceCaller conferenceCaller = new ConferenceCaller();
                                MemberBean curMemberBean = new MemberBean(com.lornevo.runtime.Runtime.getInstance().getUserId());
                                Map<String, StartConferenceEvent.ConferenceBean.User> callerUserMap = conference.getUserMap();
                                if (callerUserMap != null) {
                                    StartConferenceEvent.ConferenceBean.User callerUser = callerUserMap.get(conference.getCallerId());
                                    if (callerUser != null) {
                                        fromName = callerUser.getName();
                                    }
                                    StartConferenceEvent.ConferenceBean.User selfUser = callerUserMap.get(com.lornevo.runtime.Runtime.getInstance().getUserId());

                                }
                                curMemberBean.setName(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getName());
                                conferenceCaller.setConferenceId(conference.getIdX());
                                conferenceCaller.setCallerId(conference.getCallerId());
                                conferenceCaller.setNameTitle(fromName);
                                conferenceCaller.setCurMemberBean(curMemberBean);
                                ConferenceActivity.openActivity(TCWebRTCConferenceAlertActivity.this, getResources().getString(R.string.answer),
                                        roomUrl, serverUrl, conference.getCallType(),
                                        conference.getWsConnectTimeout(), conferenceCaller);
                                // On success the pending conference stays in TCRuntime; only the
                                // failure and error branches clear it.
                                TCWebRTCConferenceAlertActivity.this.finish();
                            }
                        } else {
                            Toast.makeText(TCWebRTCConferenceAlertActivity.this, enterResponse.getDescription(), Toast.LENGTH_SHORT).show();
                            TCRuntime.setCurTcConference(null);
                            TCWebRTCConferenceAlertActivity.this.finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing errors clear the pending conference and close without
                        // a toast.
                        TCRuntime.setCurTcConference(null);
                        Logger.t("Conference").e(throwable, "enter tc conference error ");
                        TCWebRTCConferenceAlertActivity.this.finish();
                    }
                });
        // Because the request is in the composite, finishing the activity, which clears the
        // composite in onDestroy, also disposes a request still in flight.
        mCompositeDisposable.add(enterDisposable);
        doAnswer(0);
    }


    private void doAnswer(int answerType) {
        // Shared by the answer and timeout paths: releases the default sound pool and cancels
        // mVibrator, leaving the second vibrator field untouched.
        if (mSoundPoolManager != null)
            mSoundPoolManager.releaseDefault();
        if (mVibrator != null)
            mVibrator.cancel();
    }

    /**
     * 挂断，关闭响铃
     */
    private void stopPlayAudioOrVibrator() {
        // Runs from onDestroy and on permanent focus loss; it calls release rather than
        // releaseDefault on the sound pool, and the null checks make it a no-op when ringing never
        // started.
        if (mSoundPoolManager != null)
            mSoundPoolManager.release();
        if (mVibrator != null)
            mVibrator.cancel();
    }


    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(VoipUtil.TAG, "ActionReciver action= " + action);
            // Broadcasts without an action are dropped; only WEBRTC_SHOWALERT_ACTION is handled,
            // switched on its "type" extra, and a missing type (-1) or any value other than 160,
            // 162 and 163 is ignored.
            if (action == null) {
                return;
            }
            if (action.equals(AppBuffer.WEBRTC_SHOWALERT_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                LogEx.d(VoipUtil.TAG, "ActionReciver type= " + type);
                switch (type) {
                    // Type 160 only closes, with no toast and no focus release.
                    case 160:
                        String teid = intent.getStringExtra("teId");
                        TCWebRTCConferenceAlertActivity.this.finish();
                        break;
                    // 电话已取消
                    case 162: {
                        Toast.makeText(TCWebRTCConferenceAlertActivity.this, TCWebRTCConferenceAlertActivity.this.getString(R.string.voip_call_canceled), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        TCWebRTCConferenceAlertActivity.this.finish();
                    }
                    break;
                    // Like 162, this releases AudioHelper focus and closes after a long toast;
                    // neither broadcast path clears the pending conference in TCRuntime, unlike
                    // the RxBus handlers.
                    case 163: {
                        int answerType = intent.getIntExtra("answerType", -1);

                        Toast.makeText(TCWebRTCConferenceAlertActivity.this, TCWebRTCConferenceAlertActivity.this.getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_LONG).show();
                        AudioHelper.getInstance().abandonAudioFocus();
                        TCWebRTCConferenceAlertActivity.this.finish();
                    }
                    break;
                }

            }
        }
    }

    /**
     * The first back key-down returns true and is consumed, so back cannot dismiss the alert; only
     * repeated key-down events from a held key reach super, and other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps the ring volume one index up or down and applies it with the system volume UI; a step
     * outside 0..max is dropped, so at 0 a down step computes -1 and returns with nothing changed.
     */
    private void setVolume(boolean isUp) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        if (isUp) {
            currentVolume++;
        } else {
            currentVolume--;
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        if (currentVolume < 0
                || currentVolume > maxVolume) {
            return;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume,
                AudioManager.FLAG_SHOW_UI);

    }
}
