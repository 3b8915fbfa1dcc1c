/*
 * Hosts a full-screen conference web page in a WebView and links it to the phone's call audio, the
 * proximity sensor and the native member picker. onCreate reads the page URL and the conference,
 * loads the page, and switches audio to communication mode with the speaker on. It subscribes to
 * bus events, system-dialog broadcasts and the sensor, all in one CompositeDisposable. The page
 * calls back through the lornevoWebBridge object, whose postMessage types toggle the speaker, hang
 * up or open member selection. onDestroy restores the saved audio state and releases the
 * subscriptions, wake lock and WebView.
 */
package com.lornevo.conference;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.Json;
import com.lornevo.R;
import com.lornevo.activities.MemberChooseActivity;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.module.webrtcconferecne.WebRTCConferenceModule;
import com.lornevo.activities.sensor.ProximitySensorManager;
import com.lornevo.conference.data.AddUserControl;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.CancelResp;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.view.RxBroadcastReceiver;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConferenceWebViewActivity extends AppCompatActivity {

    private AlertDialog mAlertDialog;

    private ProgressBar mPb;
    private WebView mWv;
    private String mUrl;

    private AudioManager mAudioManager;
    /**
     * Audio mode and speakerphone state recorded in initAudio before the switch to communication
     * mode, so onDestroy can put them back.
     */
    private int mPrevAudioMode;
    private boolean mPrevSpeakerOn;
    /**
     * Holds every subscription the activity starts, including the one added each time the member
     * picker finishes. It is cleared in onDestroy, so bus, broadcast and sensor callbacks stop
     * reaching a finished activity.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Taken from the intent, or from TCRuntime when the intent has none. Its ids feed hangup and
     * the add-member request, so those paths rely on it being set.
     */
    private StartConferenceEvent.ConferenceBean mConference;

    private PowerManager localPowerManager;
    /**
     * Created once in initLocalWakeLock. It is acquired when the proximity sensor reports near and
     * released when it reports far, and again in onDestroy.
     */
    private PowerManager.WakeLock localWakeLock;
    private static final String TAG = ConferenceWebViewActivity.class.getName();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // KitKat and later get sticky immersive mode, plus transparent status and navigation bars
        // from Lollipop. Older releases only hide the status bar, because the immersive flags
        // first appeared in KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiFlags);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Starts the activity with the page URL and the conference as extras. The bean travels as a
     * Serializable, and getData reads both back under the same keys.
     */
    public static void show(Context context, String url, StartConferenceEvent.ConferenceBean conferenceBean) {
        Intent intent = new Intent(context, ConferenceWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("conference", conferenceBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to happen before setContentView below, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Marks the app as being in a conference; onDestroy resets the flag.
        Runtime.getInstance().setIsInTC(true);
        // On Android P and later, lets content extend into the display cutout on the short edges,
        // matching the full-screen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_webview_conference);
        int result = CheckAppInstalledUtil.checkVersion(this);
        Log.d(TAG, "onCreate: " + result);
        // Order matters here. getData fills mUrl before initView loads it. initEvent can run first
        // because its handlers read mConference only when an event arrives.
        initEvent();
        getData();
        initView();
        initHomeWatcher();
        initAudio();
        // The power manager must be set before initLocalWakeLock builds the lock from it.
        // initSensor comes last because its callback uses both the lock and the WebView.
        localPowerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        initLocalWakeLock();

        initSensor();
    }

    private void initEvent() {
        // An end-conference event clears the runtime's current conference and closes this screen.
        // The stream passes through RxHelper.applySchedulers before the subscriber sees it.
        Disposable disposable = RxBus.create().toObservableE(Event.class).compose(RxHelper.applySchedulers()).subscribe(t -> {
            if (t.getType() == Event.TYPE_END_CONFERENCE) {
                TCRuntime.setCurTcConference(null);
                this.finish();
            }
        }, throwable -> {
            Logger.t("Conference").e(throwable, "tc conference process error");
        });

        // When the member picker finishes, the picked users are added to this conference by id
        // through the module. The returned subscription joins the shared container so it is
        // disposed with the activity. An error on this stream closes the screen the same way an
        // end event does.
        Disposable disposable1 = RxBus.create().toObservableE(FinishMemberActivityEvent.class).subscribe(finishMemberActivityEvent -> {
            mCompositeDisposable.add(WebRTCConferenceModule.getInstance().addPickedUsers(this, mConference.getIdX()));
        }, throwable -> {
            TCRuntime.setCurTcConference(null);
            this.finish();
        });
        mCompositeDisposable.add(disposable);
        mCompositeDisposable.add(disposable1);
    }

    private void initLocalWakeLock() {
        // The lock is built only once. With reference counting off, a single release drops it
        // however many times it was acquired.
        if (localWakeLock == null) {
            // From Lollipop, the lock turns the screen off while something covers the proximity
            // sensor. Older versions fall back to a partial lock, which keeps only the CPU awake.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            } else {
                localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            }
            localWakeLock.setReferenceCounted(false);
        }
    }

    private void initSensor() {
        // Near (true) asks the page through the bridge whether video is on. evaluateJavascript
        // returns the JSON form of the result, so only a boolean true arrives as the text true.
        // For any other answer the screen-off lock is acquired, unless it is already held. Far
        // (false) releases the lock only if it is held.
        Disposable disposable = ProximitySensorManager.create(this)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        mWv.evaluateJavascript("window.lornevoWebBridge.onMessage('isVideoOn')", value -> {
                            if (!"true".equals(value)) {
                                if (localWakeLock.isHeld()) {
                                    return;
                                }
                                localWakeLock.acquire();
                            }
                            Logger.t(TAG).d("value:" + value);
                        });
                    } else {
                        Log.d(TAG, "hands moved in calling activity");
                        if (!localWakeLock.isHeld()) {
                            return;
                        }
                        localWakeLock.setReferenceCounted(false);
                        localWakeLock.release();
                    }
                }, throwable -> {

                });

        mCompositeDisposable.add(disposable);
    }

    /**
     * Reads the call-stream volume and writes the same value back. It then records the current
     * mode and speaker state and switches to communication mode with the speaker on. If the audio
     * service is missing, audio is left untouched and onDestroy skips the restore.
     */
    private void initAudio() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (null != mAudioManager) {
            mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            int current_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current_volume, 0);
            mPrevAudioMode = mAudioManager.getMode();
            mPrevSpeakerOn = mAudioManager.isSpeakerphoneOn();
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * The intent extra takes precedence, and TCRuntime's current conference fills in when the
     * activity was started without one. The URL is read under the key that show writes.
     */
    private void getData() {
        Intent intent = getIntent();
        mConference = (StartConferenceEvent.ConferenceBean) intent.getSerializableExtra("conference");
        if (mConference == null) {
            mConference = TCRuntime.getCurTcConference();
        }
        mUrl = intent.getStringExtra("url");
    }

    /**
     * 监听系统对话框关闭广播（Home 键、多任务键、锁屏）
     */
    private void initHomeWatcher() {
        // The reason extra names what closed the system dialogs. Every case in the switch below
        // only breaks, so the whole effect of this receiver is the log line.
        Disposable disposable = RxBroadcastReceiver.create(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).subscribe(intent -> {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Logger.d("home watch" + reason);
                if (reason != null) {
                    switch (reason) {
                        case "recentapps":
                            //多任务按键，长按home出现
                            break;
                        case "homekey":
                            //按home键
                            break;
                        case "lock":
                            //息屏
                            break;
                        case "assist":
                            //长按home键
                            break;
                    }
                }
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 切换外放
     */
    private void changeSpeaker(boolean state) {
        // Called from the bridge for the speaker messages. Nothing happens if the audio service
        // was unavailable in initAudio.
        if (mAudioManager != null)
            mAudioManager.setSpeakerphoneOn(state);
    }

    private void initView() {
        mPb = findViewById(R.id.pb);
        mWv = findViewById(R.id.wv);
        WebSettings settings = mWv.getSettings();

        // JavaScript must be on both for the page and for the lornevoWebBridge interface added
        // below.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);

        // The default cache mode follows each response's cache headers. The app cache goes in a
        // webcache folder under the app's cache directory.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getPath() + File.separator + "webcache");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Lets the conference page start audio and video without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setSupportZoom(false);
        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the conference's own host stays in this view, which holds the bridge; other
                // links open in the browser.
                Uri target = Uri.parse(url);
                Uri page = Uri.parse(mUrl);
                // A target with no host, or with a different host, fails equalsIgnoreCase and is
                // sent to ACTION_VIEW. Returning true in both branches means the WebView never
                // loads the URL on its own.
                if (page.getHost() != null && page.getHost().equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at every page start and hidden again by onProgressChanged once
                // progress reaches 100.
                mPb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document ends the conference. Errors for subresources
                // such as images or scripts are ignored.
                if (!request.isForMainFrame()) {
                    return;
                }
                Toast.makeText(ConferenceWebViewActivity.this, getResources().getString(R.string.webview_error), Toast.LENGTH_SHORT).show();
                TCRuntime.setCurTcConference(null);
                finish();
            }
        });

        // Page JavaScript can call the @JavascriptInterface methods as lornevoWebBridge.name(...).
        // The WebView runs them on its own background thread, not the main thread.
        ConferenceControl control = new ConferenceControl() {
            @JavascriptInterface
            @Override
            public void postMessage(String type, String origin, String json) {
                Logger.t(TAG).d(type);
                super.postMessage(type, origin, json);
                // type selects the action, and json is parsed only for addMembers. Unknown types
                // fall through and do nothing.
                switch (type) {
                    case DeviceControl.CLOSE_SPEAKER:
                        ConferenceWebViewActivity.this.changeSpeaker(false);
                        break;
                    case DeviceControl.OPEN_SPEAKER:
                        ConferenceWebViewActivity.this.changeSpeaker(true);
                        break;
                    case DeviceControl.HANGUP:
                        ConferenceWebViewActivity.this.hangup();
                        break;
                    case DeviceControl.ADD_MEMBERS:
                        AddUserControl addUserControl = Json.getInstance().fromJson(json, AddUserControl.class);
                        // The selection count defaults to 1. With a userIds list it becomes the
                        // list's size, so three ids give 3. The picker's result comes back as a
                        // FinishMemberActivityEvent, handled in initEvent.
                        int select = 1;
                        if (addUserControl.getUserIds() != null) {
                            select = addUserControl.getUserIds().size();
                        }
                        MemberChooseActivity.show(ConferenceWebViewActivity.this, TAG, "ALL", select, "", "add_user");
                        break;
                    default:
                        break;
                }
            }

            @JavascriptInterface
            @Override
            public String getTerminal() {
                // Identifies the native side to the page. The model and OS version below come
                // straight from Build.
                return "Android";
            }

            @JavascriptInterface
            @Override
            public String getModel() {
                return android.os.Build.MODEL;
            }

            @JavascriptInterface
            @Override
            public String getOSInfo() {
                return android.os.Build.VERSION.RELEASE;
            }
        };

        // The name must match window.lornevoWebBridge, which initSensor also calls through
        // evaluateJavascript.
        mWv.addJavascriptInterface(control, "lornevoWebBridge");
        mWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Camera and microphone requests are granted only when the origin's host and
                // scheme both match the loaded page, compared ignoring case. Any other origin is
                // denied; for example, the same host over a different scheme is refused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri origin = request.getOrigin();
                    Uri page = Uri.parse(mUrl);
                    if (origin != null && page.getHost() != null
                            && page.getHost().equalsIgnoreCase(origin.getHost())
                            && page.getScheme() != null && page.getScheme().equalsIgnoreCase(origin.getScheme())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress of 100 or more hides the bar, and lower values only update it. After a
                // page completes, the bar stays hidden until onPageStarted shows it again.
                if (newProgress >= 100) {
                    mPb.setVisibility(View.GONE);
                }
                else {
                    mPb.setProgress(newProgress);
                }
            }
        });
        // The page is loaded only after the client, the bridge and the chrome client are attached,
        // so the first page already has the bridge and permission handling.
        mWv.loadUrl(mUrl);
        String userAgentString = mWv.getSettings().getUserAgentString();
        Log.d(TAG, "initView: " + userAgentString);
    }

    private void createDialog() {
        sBuilder = new AlertDialog.Builder(this).setMessage(R.string.exit).setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setNegativeButton(getString(R.string.cancle), (dialog, which) -> {
            dialog.dismiss();
        });
    }

    private AlertDialog.Builder sBuilder;

    private void enterPIP() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        Rational aspectRatio = new Rational(6, 10);
        builder.setAspectRatio(aspectRatio);
        enterPictureInPictureMode(builder.build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        Rational aspectRatio = new Rational(2, 3);
        builder.setAspectRatio(aspectRatio);
        setPictureInPictureParams(builder.build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A Back press with repeat count 0 is consumed and never reaches onBackPressed. Only
        // auto-repeat events go on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 挂断电话
     */
    private void hangup() {
        // Sends a cancel request with the caller id, the value 3 and the conference id. The
        // response is only logged, and the activity finishes at once without waiting for it.
        CancelRequest request = new CancelRequest(mConference.getCallerId(), 3, mConference.getIdX());
        NetClient.create(WebRTCConferenceService.class).cancel(request).subscribe(new Consumer<CancelResp>() {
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
        TCRuntime.setCurTcConference(null);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a resume that comes before initView has created the WebView.
        if (mWv != null) {
            mWv.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the in-conference flag, the subscriptions, the audio mode
        // and speakerphone state, the wake lock and the WebView.
        super.onDestroy();
        Runtime.getInstance().setIsInTC(false);
        mCompositeDisposable.clear();
        if (mAudioManager != null) {
            mAudioManager.setMode(mPrevAudioMode);
            mAudioManager.setSpeakerphoneOn(mPrevSpeakerOn);
        }
        localWakeLock.release();
        mWv.removeAllViews();
        mWv.destroy();
    }

    class ConferenceControl {
        public void postMessage(String type, String origin, String json) {

        }

        public String getTerminal() {
            return "";
        }

        public String getModel() {
            return "";
        }

        public String getOSInfo() {
            return "";
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceControl {
        String CLOSE_SPEAKER = "closeSpeaker",

         OPEN_SPEAKER = "openSpeaker",

         HANGUP = "hangup",
         ADD_MEMBERS="addMembers";
    }
}
