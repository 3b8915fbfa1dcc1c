/*
 * Runs one audio/video conference call on Android. It builds a single WebRTC peer connection
 * factory, captures the local camera and microphone into a media stream, connects to a signalling
 * server, and hands the local tracks to a ForwardingManager that exchanges media with remote
 * users. The manager is a process-wide singleton obtained through create(), which also claims
 * audio focus, applies Bluetooth routing and listens for headset changes. A typical call runs
 * create, then initConfig or initFromAnswer, then showLocalView; showLocalView builds the local
 * stream and, when an enter code is known, starts signalling. Verification then supplies the user
 * id and TURN servers the forwarding manager needs, and signalling events update the shared
 * TCRuntime member list and video track map before being relayed to the registered listeners.
 * shutDown tears everything down, while closeLastLastConnect drops one connection but keeps the
 * factory.
 */
package com.calviren.views.webrtc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.MemberBean;
import com.calviren.data.VerifyResponse;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.modules.forwarding.ForwardingManager;
import com.calviren.modules.forwarding.listeners.ForwardingManagerObserver;
import com.calviren.modules.signal.SignalManager;
import com.calviren.modules.signal.SignalManagerBuilder;
import com.calviren.modules.signal.data.PostMsgData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.modules.util.TCContexRuntime;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.LoggerEx;
import com.calviren.views.ChatControlRoomFragment;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.IViewCallback;
import com.calviren.views.floatview.ConferenceFloatService;
import com.calviren.views.notify.ConferenceNotifyForegroundService;
import com.calviren.views.util.Utils;
import com.lornevo.Json;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * All call state lives in the fields of the one shared instance. Several event callbacks call
 * mPeerChangeListener, mCurUserStateChangeChange and mConnecStatusListener without null checks, so
 * the UI must set these before signalling events arrive.
 */
public class WebRTCManager {
    private static WebRTCManager mWebRTCManger;
    public static final String TAG = "WebRTCManager";
    public static final String VIDEO_CODEC_H264 = "H264";
    /**
     * TURN servers taken from the verify response. They are appended on each successful
     * verification and passed to each ForwardingManager built afterwards.
     */
    private ArrayList<PeerConnection.IceServer> mICEServers = new ArrayList<>();
    private Context mContext;
    private MemberBean mCurMemberBean;
    private EglBase mEglBase;
    private VideoSource mVideoSource;
    private AudioSource mAudioSource;
    private MediaStream mLocalStream;
    private PeerConnectionFactory mFactory;
    private VideoTrack _localVideoTrack;
    private AudioTrack _localAudioTrack;
    private CurRoomUserStateChangeChange mCurUserStateChangeChange;
    /**
     * Disposable for the one-shot connection timeout started by initConfig. It is disposed when
     * the first connected remote user hides the connecting window, or in shutDown.
     */
    private Disposable mTimer_out;
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    /**
     * Low capture size, used as width 360 and height 640 in every startCapture call that does not
     * take the 4k branch.
     */
    private static final int Low_VIDEO_RESOLUTION_HEIGHT = 640;
    private static final int LOW_VIDEO_RESOLUTION_WIDTH = 360;
    private static final int VIDEO_RESOLUTION_WIDTH = 720;
    private static final int VIDEO_RESOLUTION_HEIGHT = 1280;
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    /**
     * Holds the 4k, echoCanceler and noiseSuppressor flags, read during factory setup, stream
     * creation and capture changes.
     */
    private SharedPreferences mDefaultSharedPreferences;
    private String mEnterCode;
    private String mHost;
    private CallTimerListener mTimerListener;
    /**
     * A single receiver instance registered for both wired-plug and Bluetooth headset intents. It
     * is null again after shutDown unregisters it.
     */
    private BroadcastReceiver mHeadsetPlugReceiver;
    /**
     * When focus comes back while a headset is on, audio is routed away from the speaker again.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            {
                if (Utils.isHaveHeadsetOn()) {
                    handleHeadsetConnected();
                }
            }
        }
    };
    /**
     * Per-second call-duration ticker, started once the connecting window is hidden.
     */
    private Disposable mTimerCaller;
    private SignalManager signalManager;
    /**
     * Stays empty until the signalling server verifies the session and returns a user id.
     */
    private String myUserId = "";
    private ForwardingManager mgr;
    /**
     * True while the connecting window is still shown. The first connected remote user flips it,
     * so hideConnectWindow runs once per connection; closeLastLastConnect and shutDown reset it.
     */
    private boolean isShowConectWindow = true;
    private PeerChangeListener mPeerChangeListener;
    private ForwardingManagerObserver mForwardingManagerObserver;
    /**
     * Shared by initForwardingManager and shutDown, so that building a manager from mFactory and
     * disposing mFactory cannot interleave.
     */
    private final Object forwardManagerLock = new Object();
    private VideoCapturer captureAndroid;
    private boolean isFrontCamera = true;
    private boolean isSwapView = false;
    private AudioManager mAudioManager;

    /**
     * Fetches the AudioManager up front so isSpeackerOn and the routing helpers have it even
     * before init runs; init fetches it again.
     */
    private WebRTCManager() {
        mAudioManager =
                (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);


    }

    /**
     * Reports false until createLocalStream has made the video track.
     */
    public boolean isOpenCamera() {
        return _localVideoTrack == null ? false : _localVideoTrack.enabled();
    }

    /**
     * True means the local microphone track is enabled and audio is being sent. It also returns
     * false before any stream exists.
     */
    public boolean isOpenMute() {
        return _localAudioTrack == null ? false : _localAudioTrack.enabled();
    }

    public void setPeerChangeListener(PeerChangeListener peerChangeListener) {
        mPeerChangeListener = peerChangeListener;
    }

    public VideoTrack get_localVideoTrack() {
        return _localVideoTrack;
    }

    /**
     * The call type sets defaults. Type 2 turns the speaker preference on and enables video at
     * stream creation; type 1 disables video and makes checkSpearkerLgoical force the speaker off.
     */
    private int mCallType;
    private boolean openSpeaker = false;
    private static final String TAG1 = ConferenceActivity.class.getName();

    public int getCallType() {
        return mCallType;
    }

    public boolean isOpenSpeaker() {
        return openSpeaker;
    }

    /**
     * Reads the live AudioManager state, unlike isOpenSpeaker, which returns the stored
     * preference.
     */
    public boolean isSpeackerOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public void setOpenSpeaker(boolean openSpeaker) {
        this.openSpeaker = openSpeaker;
    }

    /**
     * Must run before showLocalView so that createLocalStream sees the type. For example,
     * setCallType(2) sets openSpeaker to true, while setCallType(1) or any other value sets it to
     * false.
     */
    public void setCallType(int mCallType) {
        this.openSpeaker = mCallType == 2 ? true : false;
        this.mCallType = mCallType;

    }

    private ChatControlRoomFragment mChatRoomFragment;

    public void setControlView(ChatControlRoomFragment controlView) {
        this.mChatRoomFragment = controlView;
    }

    /**
     * Lazy singleton using double-checked locking on the class monitor. create() is its only
     * caller.
     */
    private static WebRTCManager getInstance() {
        if (mWebRTCManger == null) {
            synchronized (WebRTCManager.class) {
                if (mWebRTCManger == null) {
                    mWebRTCManger = new WebRTCManager();
                }
            }
        }
        return mWebRTCManger;
    }

    /**
     * Each call re-runs init on the same instance with the given EGL context. The factory is
     * rebuilt only if shutDown has cleared it.
     */
    public static WebRTCManager create(EglBase eglBase) {
        WebRTCManager instance = getInstance();
        instance.init(eglBase);
        return instance;
    }

    public void initFromAnswer(MemberBean curMemberBean) {
        mCurMemberBean = curMemberBean;
    }

    /**
     * Caller-side setup: stores the signalling target and local member, then starts the connection
     * timeout. showLocalView later uses the enter code to decide whether to start signalling.
     */
    public void initConfig(String host, String enterCode, long timeout, MemberBean curMemberBean) {
        this.mHost = host;
        this.mEnterCode = enterCode;
        mCurMemberBean = curMemberBean;
        initTimerOut(timeout);
    }

    /**
     * Routes audio off the speaker for a wired or Bluetooth headset, lets the Bluetooth logic
     * start SCO if Bluetooth is on, and refreshes the speaker button.
     */
    private void handleHeadsetConnected() {
        if (mAudioManager != null)
            mAudioManager.setSpeakerphoneOn(false);


        dealWithBluetoochLogical();
        if (mChatRoomFragment != null)
            mChatRoomFragment.refreshSpeakerView();

    }


    /**
     * Uses the AudioManager's report that Bluetooth SCO is usable outside a phone call as the
     * device capability check; without an AudioManager this counts as unsupported.
     */
    private boolean isDeviceSupportBluetooch() {
        return mAudioManager == null ?
                false : mAudioManager.isBluetoothScoAvailableOffCall();

    }

    /**
     * With Bluetooth on, switches to communication mode and starts SCO so call audio goes to the
     * headset; with Bluetooth off, it resets the mode and stops SCO. It does nothing without an
     * AudioManager or SCO support, and a NullPointerException from the SCO calls is logged, not
     * propagated.
     */
    private void dealWithBluetoochLogical() {

        if (mAudioManager == null)
            return;

        if (!isDeviceSupportBluetooch()) {
            return;
        }

        if (Utils.isBluetoothON()) {

            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            try {
                mAudioManager.setBluetoothScoOn(true);
                //3.启动蓝牙SCO音频连接。
                mAudioManager.startBluetoothSco();

            } catch (NullPointerException ex) {
                Log.d(TAG, "dealWithBluetoochLogical: error == " + ex.getMessage());
            }
        } else {
            releaseBuleetoothRes();
        }

    }

    /**
     * Order matters here: the preferences and EGL context must be set before
     * createConnectionFactory, which reads both. Audio focus is then requested on the voice-call
     * stream, Bluetooth routing is applied, and the headset receiver is registered.
     */
    private void init(EglBase eglBase) {
        mContext = TCContexRuntime.getInstance().getContext();
        mEglBase = eglBase;
        mDefaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(TCContexRuntime.getInstance().getContext());
        mAudioManager =
                (AudioManager) TCContexRuntime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        createConnectionFactory();
        mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
        dealWithBluetoochLogical();
        registerHeadsetPlugReceiver();
    }

    /**
     * Callee-side setup: stores the signalling target and starts signalling at once, without the
     * timeout that initConfig starts.
     */
    public void createConnWhileAnswer(String enterCode, String host) {
        mEnterCode = enterCode;
        mHost = host;
        initSignalManager();
    }

    /**
     * Registers EventManager handlers for channel status, user added, left and changed, and signal
     * errors. It then builds and starts a SignalManager only if none exists yet.
     */
    private void initSignalManager() {
        Logger.t("Conference").d("host:" + mHost + "enter code:" + mEnterCode);
        SignalManagerBuilder smb = new SignalManagerBuilder()
                .withHost(mHost)
                .withClassToken(mEnterCode);

        // A connected channel status rebuilds the forwarding manager only when none exists, for
        // example after a signal error has shut it down and cleared it. It uses whatever user id
        // and ICE servers are stored at that moment.
        EventManager.getInstance().registerEventListener("p2p.status", (String s, ChannelStatus message) -> {

            if ("connected".equals(message.getType()) && mgr == null) {//本人加入
                initForwardingManager(myUserId, mICEServers);
            }

        });
        // Each reported user is turned into a fresh MemberBean. Remote users may get a view; the
        // local user's entry only refreshes the stored avatar and notifies the state listener.
        EventManager.getInstance().registerEventListener("signal.data.UserAdded", (String eventType, List<MediaUser> mediaUsers) -> {
            if (mediaUsers == null)
                return;
            for (MediaUser user : mediaUsers) {

                //hide the connecting window once a remote user is connected
                if (user.getConnected() && !user.getCurrentUser() && isShowConectWindow) {
                    isShowConectWindow = false;
                    hideConnectWindow();
                }

                MemberBean bean = new MemberBean(user.getId());
                bean.setName(user.getName());
                // Null fields fall back to audio 1 and video 2. For example, a user sent with
                // audio 0 and no video field gets audio 0 and video 2.
                int audioValue = user.getAudio() != null ? user.getAudio() : 1;
                int videoValue = user.getVideo() != null ? user.getVideo() : 2;

                bean.setAudio(audioValue);
                if (user.getIcon() != null) {
                    bean.setAvatar(user.getIcon());
                }
                bean.setVideo(videoValue);
                bean.setConnected(user.getConnected());

                if (!user.getCurrentUser()) {

                    // Example: if roomMembers holds only the local member (size 1), a remote user
                    // who is not yet connected gets no view. Once the size is above 1, every
                    // remote user gets a view, and with size 0 nothing is added.
                    if (TCRuntime.roomMembers.size() == 1) {//给先来的用户添加视图

                        if (user.getConnected()) {
                            Logger.t(WebRTCManager.TAG).d("e_MESSAGE_USER_ADDED add view ");
                            mPeerChangeListener.onAddView(bean);
                        }
                    } else if (TCRuntime.roomMembers.size() > 1) {//给后来的用户添加视图

                        Logger.t(WebRTCManager.TAG).d("e_MESSAGE_USER_ADDED add view ");
                        mPeerChangeListener.onAddView(bean);
                    }
                } else {
                    // Only the avatar of the matching stored member is updated. The new bean
                    // itself is not added to roomMembers.
                    for (MemberBean member : TCRuntime.roomMembers) {
                        if (member.getId().equals(bean.getId())) {
                            if (user.getIcon() != null) {
                                member.setAvatar(user.getIcon());
                            }
                        }
                    }


                    mCurUserStateChangeChange.onCurUserStateChange(bean);
                }
            }

        });
        // Removal rebuilds a bean from the payload and asks the listener to drop its view.
        // roomMembers is not changed here.
        EventManager.getInstance().registerEventListener("signal.data.UserLeft", (String eventType, List<MediaUser> mediaUsers) -> {
            if (mediaUsers == null)
                return;
            for (MediaUser user : mediaUsers) {
                MemberBean bean = new MemberBean(user.getId());
                bean.setName(user.getName());
                int audioValue = user.getAudio() != null ? user.getAudio() : 1;
                bean.setAudio(audioValue);
                bean.setAvatar(user.getIcon());
                bean.setConnected(user.getConnected());

                mPeerChangeListener.onRemoveView(bean);
            }

        });
        // Updates for the local user refresh its avatar and go to onCurUserStateChange. A remote
        // user already in roomMembers goes to onRemoteUserStateChange, and an unknown remote user
        // is treated as new and gets a view.
        EventManager.getInstance().registerEventListener("signal.data.UserChanged", (String eventType, List<MediaUser> mediaUsers) -> {
            if (mediaUsers == null)
                return;
            for (MediaUser user : mediaUsers) {
                boolean hasUser = false;
                // Same one-time trigger as in the user-added handler, so whichever event first
                // reports a connected remote user hides the connecting window.
                if (user.getConnected() && !user.getCurrentUser() && isShowConectWindow) {
                    isShowConectWindow = false;
                    hideConnectWindow();
                }

                MemberBean bean = new MemberBean(user.getId());
                bean.setName(user.getName());
                int audioValue = user.getAudio() != null ? user.getAudio() : 1;
                int videoValue = user.getVideo() != null ? user.getVideo() : 2;
                bean.setAudio(audioValue);
                bean.setVideo(videoValue);
                if (user.getIcon() != null) {
                    bean.setAvatar(user.getIcon());
                }
                // Connected is copied only when the server sends it; otherwise the bean keeps its
                // own default.
                if (user.getConnected() != null) {
                    bean.setConnected(user.getConnected());
                }
                if (user.getCurrentUser()) {//current user

                    for (MemberBean member : TCRuntime.roomMembers) {
                        if (member.getId().equals(bean.getId())) {
                            if (user.getIcon() != null) {
                                member.setAvatar(user.getIcon());
                            }
                        }
                    }

                    mCurUserStateChangeChange.onCurUserStateChange(bean);

                } else {
                    for (MemberBean member : TCRuntime.roomMembers) {
                        if (member.getId().equals(user.getId())) {
                            hasUser = true;
                            break;
                        }
                    }

                    if (hasUser) {//remote user

                        mCurUserStateChangeChange.onRemoteUserStateChange(bean);
                    } else {

                        mPeerChangeListener.onAddView(bean);
                    }

                }


            }

        });
        // On either code, the conference UI is told through a local broadcast with event type 7,
        // and the forwarding manager is shut down and cleared. The signalling manager itself is
        // left running.
        EventManager.getInstance().registerEventListener("signal.error", (String eventType, CoreException message) -> {
            int code = message.getCode();
            // these error codes end the conference
            if (code == 1001 || code == 1002) {
                Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
                WebRTCConferenceEvent event = new WebRTCConferenceEvent();
                event.setEventType(7);
                intent.putExtra("event", event);
                LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
                if (mgr != null) {
                    mgr.shutdown();
                    mgr = null;
                }
            }
        });

        if (signalManager == null) {
            signalManager = smb.build();
            // Runs once verification succeeds. It records the user id, turns each TURN server into
            // a turn URL of host and port joined by colons with its username and credential, and
            // then builds the forwarding manager.
            signalManager.start().then(object -> {
                myUserId = object.getString("userId");
                String strVerifyMessage = object.toString();
                VerifyResponse verifyResponse = Json.getInstance().fromJson(strVerifyMessage, VerifyResponse.class);
                for (VerifyResponse.TurnServer turnServer : verifyResponse.getTurnServers()) {
                    PeerConnection.IceServer server = PeerConnection.IceServer.builder("turn:" + turnServer.getIp() + ":" + turnServer.getPort()).setUsername(turnServer.getUsername()).setPassword(turnServer.getCredential()).createIceServer();
                    mICEServers.add(server);

                }
                initForwardingManager(myUserId, mICEServers);

                Logger.t(WebRTCManager.TAG).d("verified, userId:" + myUserId);
                return null;
            });
        }
    }

    /**
     * Requires the connect status listener to be set. It stops the connection timeout so it can no
     * longer fire, then starts the per-second call timer.
     */
    private void hideConnectWindow() {
        mConnecStatusListener.onHideConnWindow();
        if (mTimer_out != null && !mTimer_out.isDisposed()) {//关闭计时器
            mTimer_out.dispose();
        }

        initTimer();//启动计时器
    }

    private ConnectStatusListener mConnecStatusListener;


    public void setConnecStatusListener(ConnectStatusListener connecStatusListener) {
        this.mConnecStatusListener = connecStatusListener;
    }

    /**
     * Sends the new video state through signalling. The call is ignored before signalling starts
     * or after it stops.
     */
    public void toggleVideo(int video) {
        if (signalManager != null) {

            signalManager.switchVideo(video);
        }
    }

    /**
     * Same as toggleVideo, but for the audio state; the local track is changed separately by
     * toggleMute.
     */
    public void toggleAudio(int audio) {
        if (signalManager != null) {
            signalManager.switchAudio(audio);
        }
    }

    /**
     * The manager is built under forwardManagerLock and only while the factory exists. Outgoing
     * messages are wrapped in a postMsg payload and sent through the SignalManager, with the
     * result reported back and the error code always 0. Each remote video track is stored in
     * roomVideoTrack under the sender's id before the observer is told.
     */
    private void initForwardingManager(String myUserId, ArrayList<PeerConnection.IceServer> ICEServers) {
        this.myUserId = myUserId;
        synchronized (forwardManagerLock) {
            if (mFactory != null)
                mgr = new ForwardingManager.Builder().configMessageSender((message, msgSendResultListener) -> {
                    PostMsgData data;
                    data = IMData.buildSendingData("postMsg", PostMsgData.class);
                    data.setMsg(message.getContent().getMsg());
                    data.setTargets(message.getContent().getTargets());

                    signalManager.sendData(data).then(p -> {
                        msgSendResultListener.onSuccess();
                        return null;
                    }).error(error -> msgSendResultListener.onError(0, error.getMessage()));
                }).configTurns(ICEServers).configMyUserId(myUserId).configObserver((track, remoteUserId) -> {

                    if (track instanceof VideoTrack) {
                        TCRuntime.roomVideoTrack.put(remoteUserId, (VideoTrack) track);
                    }

                    if (mForwardingManagerObserver != null)
                        mForwardingManagerObserver.onRemoteTrack(track, remoteUserId);
                }).configPeerConnectionFactory(mFactory)
                        .build();
        }
        if (mgr != null) {
            mgr.readyToGo();
        }


        // Needs the local stream to be built first, because index 0 of its audio and video track
        // lists is read; audio is sent before video.
        if (mFactory != null) {
            if (mgr != null) {
                mgr.start();
                mgr.sendTrack(mLocalStream.audioTracks.get(0), "audio");
                mgr.sendTrack(mLocalStream.videoTracks.get(0), "video");
            }
        }
    }

    public void setForwardingManagerObserver(ForwardingManagerObserver forwardingManagerObserver) {
        mForwardingManagerObserver = forwardingManagerObserver;
    }

    /**
     * Quality 3 or 4 restarts capture at 360x640. Quality 2 or below restarts at 2160x3840 when
     * the 4k preference is set, otherwise also at 360x640. Any other value, such as 5, leaves
     * capture running unchanged, and every restart uses 30 fps.
     */
    public void changeCapture(int quality) {
        if ((null == captureAndroid))
            return;

        if (quality == 3 || quality == 4) {
            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureAndroid.startCapture(LOW_VIDEO_RESOLUTION_WIDTH, Low_VIDEO_RESOLUTION_HEIGHT, 30);
        } else if (quality <= 2) {

            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mDefaultSharedPreferences.getBoolean("4k", false)) {
                captureAndroid.startCapture(2160, 3840, 30);
            } else {
                captureAndroid.startCapture(LOW_VIDEO_RESOLUTION_WIDTH, Low_VIDEO_RESOLUTION_HEIGHT, 30);
            }
        }
    }

    /**
     * Ends the current connection while keeping the factory, audio focus, headset receiver and
     * timers. Signalling and forwarding stop before the audio and video sources and the camera are
     * released, and the shared room state is cleared last.
     */
    public void closeLastLastConnect() {
        isShowConectWindow = true;

        if (signalManager != null) {
            signalManager.stop();
            signalManager = null;
        }

        if (mgr != null) {
            mgr.shutdown();
            mgr = null;
        }

        TCRuntime.tcIsFinished();
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        if (mVideoSource != null) {

            mVideoSource.dispose();
            mVideoSource = null;
        }

        if (captureAndroid != null) {
            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureAndroid.dispose();
            captureAndroid = null;
        }
        TCRuntime.roomMembers.clear();
        TCRuntime.roomVideoTrack.clear();

        TCRuntime.getRendererMap().clear();
    }

    /**
     * Clears the member list first, so createLocalStream adds the local member back as the only
     * entry.
     */
    public void showLocalView(IViewCallback pcCallback) {
        TCRuntime.roomMembers.clear();
        createLocalStream(pcCallback);
    }

    /**
     * Requires the factory from create() and mCurMemberBean from initConfig or initFromAnswer. The audio
     * track is added before the video track, and the local video track is registered under the
     * local member's id.
     */
    private void createLocalStream(IViewCallback pcCallback) {
        mLocalStream = mFactory.createLocalMediaStream("ARDAMS");
        mAudioSource = mFactory.createAudioSource(createAudioConstraints());

        _localAudioTrack = mFactory.createAudioTrack(AUDIO_TRACK_ID, mAudioSource);
        mLocalStream.addTrack(_localAudioTrack);
        isFrontCamera = true;
        // Camera frames arrive as textures on a thread named CaptureThread, created against the
        // EGL context passed to create().
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mEglBase.getEglBaseContext());
        // Prefers the front camera; createCameraCapturer falls back to any other camera and
        // returns null when none opens.
        captureAndroid = createCameraCapturer(new Camera1Enumerator(true));
        if (captureAndroid != null) {
            mVideoSource = mFactory.createVideoSource(captureAndroid.isScreencast());
            captureAndroid.initialize(surfaceTextureHelper, mContext,
                    mVideoSource.getCapturerObserver());

            // Starts at 2160x3840 when the 4k preference is true, otherwise at 360x640, both at 30
            // fps.
            if (mDefaultSharedPreferences.getBoolean("4k", false)) {
                captureAndroid.startCapture(2160, 3840, 30);
            } else {
                captureAndroid.startCapture(LOW_VIDEO_RESOLUTION_WIDTH, Low_VIDEO_RESOLUTION_HEIGHT, 30);
            }
            _localVideoTrack = mFactory.createVideoTrack(VIDEO_TRACK_ID, mVideoSource);
        }


        // Call type 1 starts with video disabled and type 2 with video enabled; any other type
        // keeps the track's initial enabled state.
        switch (mCallType) {
            case 1:
                _localVideoTrack.setEnabled(false);
                break;
            case 2:
                _localVideoTrack.setEnabled(true);
                break;
        }


        mLocalStream.addTrack(_localVideoTrack);


        /*
         * 先放到房间内
         */
        TCRuntime.roomVideoTrack.put(mCurMemberBean.getId(), _localVideoTrack);
        // The check by id keeps repeated calls from adding a second entry for the local member.
        boolean hasMember = false;
        for (MemberBean bean : TCRuntime.roomMembers) {
            if (bean.getId().equals(mCurMemberBean.getId())) {
                hasMember = true;
                break;
            }
        }

        if (!hasMember) {//仅仅在第一次加入到房间时操作

            TCRuntime.roomMembers.add(mCurMemberBean);

        }

        // Signalling starts only when a callback is given and an enter code was set by initConfig
        // or createConnWhileAnswer. With an empty code, no connection is started here.
        if (null != pcCallback) {
            pcCallback.onSetLocalStream(mLocalStream, "localId");

            if (!TextUtils.isEmpty(mEnterCode)) {//拨打电话初始化ws连接
                initSignalManager();
            }
        }
    }

    /**
     * Tries every front-facing device first, then every other device, and returns the first
     * capturer that is created. It returns null if none can be created.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logger.d("Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logger.d("Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logger.d("Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logger.d("Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }


    /**
     * Only enables or disables the local track. The video state is sent to the server separately
     * through toggleVideo.
     */
    public void toggleCamera(boolean enable) {


        if (null != _localVideoTrack) {
            _localVideoTrack.setEnabled(enable);
        }


    }

    /**
     * Requests echo cancellation, the high-pass filter and noise suppression, and turns automatic
     * gain control off, all as mandatory constraints.
     */
    private MediaConstraints createAudioConstraints() {

        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));


        return audioConstraints;
    }

    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";

    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";

    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";

    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    private SurfaceTextureHelper surfaceTextureHelper;

    public boolean isFrontCamera() {

        return isFrontCamera;
    }

    /**
     * Flips the stored facing flag before asking the capturer to switch, and passes no completion
     * handler. The cast holds because captureAndroid comes from a camera enumerator.
     */
    public void switchCamera() {
        if (captureAndroid == null) return;
        isFrontCamera = !isFrontCamera;
        ((CameraVideoCapturer) captureAndroid).switchCamera(null);
    }


    /**
     * Only enables or disables the local microphone track. The audio state is sent to the server
     * separately through toggleAudio.
     */
    public void toggleMute(boolean enable) {


        if (null != _localAudioTrack) {
            _localAudioTrack.setEnabled(enable);
        }

    }

    /**
     * Sets speakerphone directly, without touching the audio mode or the stored openSpeaker
     * preference.
     */
    public void toggleSpeaker(boolean enable) {

        if (mAudioManager != null) {//设置AudioManager

            mAudioManager.setSpeakerphoneOn(enable);

        }

    }

    /**
     * Forwards frames to a target that can be swapped at runtime, and drops frames that arrive
     * while no target is set. onFrame and setTarget share the instance lock, so frame delivery and
     * a target swap cannot interleave.
     */
    public static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized
        public void onFrame(VideoFrame videoFrame) {
            if (null == target)
                return;
            target.onFrame(videoFrame);
        }

        synchronized
        public void setTarget(VideoSink target) {

            this.target = target;

        }

        /**
         * Casts the current target, so it throws ClassCastException if the target is some other
         * VideoSink and returns null if none is set.
         */
        public SurfaceViewRenderer getTarget() {
            return (SurfaceViewRenderer) target;
        }

    }

    /**
     * Emits a tick every millisecond but takes only mTimeout ticks and lets only the last one
     * through, so the handler fires once after about mTimeout ms. For example, a timeout of 30000
     * passes tick 29999, roughly 30 s in, while a timeout of 0 completes with no tick and never
     * fires. On firing it stops the call timer and, if the factory still exists, broadcasts event
     * type 2 with the time_out message.
     */
    private void initTimerOut(long mTimeout) {


        mTimer_out = Observable.interval(1, TimeUnit.MILLISECONDS)
                .take(mTimeout)
                .filter(aLong -> aLong == (mTimeout - 1))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (mTimerCaller != null && !mTimerCaller.isDisposed()) {
                        mTimerCaller.dispose();
                    }

                    if (mFactory == null) {
                        return;
                    }

                    Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
                    WebRTCConferenceEvent event;
                    event = new WebRTCConferenceEvent();
                    event.setEventType(2);
                    event.setMsg(TCContexRuntime.getInstance().getContext().getResources().getString(R.string.time_out));
                    intent.putExtra("event", event);
                    LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);

                });

    }

    public void setCurUserStateChangeChange(CurRoomUserStateChangeChange curUserStateChangeChange) {
        mCurUserStateChangeChange = curUserStateChangeChange;

    }

    /**
     * Starts only if no ticker is running. It emits 0 after the first second, then 1, 2 and so on,
     * on the main thread, to the call timer listener if one is set.
     */
    private void initTimer() {


        if (mTimerCaller == null || mTimerCaller.isDisposed()) {
            mTimerCaller = Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (mTimerListener != null) {
                            mTimerListener.time(aLong);
                        }

                    });
        }
    }


    /**
     * Builds the factory once; later calls do nothing until shutDown clears it. It initializes
     * WebRTC globally with field trials and the internal tracer, uses MediaCodec encoders and
     * decoders and the Java audio device module, and then sets the software echo canceller and
     * noise suppressor from the echoCanceler and noiseSuppressor preferences, both false by
     * default.
     */
    private void createConnectionFactory() {
        if (mFactory == null) {
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(TCContexRuntime.getInstance().getContext())
                            .setFieldTrials("WebRTC-MediaTekH264/Enabled/")
                            .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                            .setEnableInternalTracer(true)
                            .createInitializationOptions());
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            // A mask of 0 means no network adapter types are excluded from connectivity.
            options.networkIgnoreMask = 0;


            final VideoEncoderFactory encoderFactory = MediaCodecVideoEncoder.createFactory();
            new DefaultVideoEncoderFactory(mEglBase.getEglBaseContext(), true, true);

            final VideoDecoderFactory decoderFactory = MediaCodecVideoDecoder.createFactory();
            new DefaultVideoDecoderFactory(mEglBase.getEglBaseContext());

            AudioDeviceModule adm = createJavaAudioDevice();
            mFactory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(adm)
                    .setVideoDecoderFactory(decoderFactory)
                    .setVideoEncoderFactory(encoderFactory).createPeerConnectionFactory();


            Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);


            AcousticEchoCanceler.isAvailable();
            final boolean enableAEC2 = mDefaultSharedPreferences.getBoolean("echoCanceler", false);
            final boolean enableNoiseSuppression = mDefaultSharedPreferences.getBoolean("noiseSuppressor", false);
            Logger.t(WebRTCManager.TAG).d("本机是否有回声降噪功能webrtc echoCanceler========:" + enableAEC2 + "noiseSuppressor:============" + enableNoiseSuppression);
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(enableAEC2);

            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(enableNoiseSuppression);
        }
    }


    /**
     * Record and playback errors from the audio device module are only logged. Hardware echo
     * cancellation and noise suppression are requested when the module is built.
     */
    private AudioDeviceModule createJavaAudioDevice() {
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback =
                new JavaAudioDeviceModule.AudioRecordErrorCallback() {
                    @Override
                    public void onWebRtcAudioRecordInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordInitError: " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordStartError(
                            JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioRecordError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioRecordError: " + errorMessage);
                    }
                };

        // Set audio track error callbacks.
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback =
                new JavaAudioDeviceModule.AudioTrackErrorCallback() {
                    @Override
                    public void onWebRtcAudioTrackInitError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackInitError: " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackStartError(
                            JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
                    }

                    @Override
                    public void onWebRtcAudioTrackError(String errorMessage) {
                        Log.e(TAG, "onWebRtcAudioTrackError: " + errorMessage);
                    }
                };


        return JavaAudioDeviceModule.builder(TCContexRuntime.getInstance().getContext())
                .setSamplesReadyCallback(new JavaAudioDeviceModule.SamplesReadyCallback() {
                    @Override
                    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
                        // Recorded samples are ignored.
                    }
                })
                .setUseHardwareAcousticEchoCanceler(true)
                .setUseHardwareNoiseSuppressor(true).setAudioRecordErrorCallback(audioRecordErrorCallback)
                .setAudioTrackErrorCallback(audioTrackErrorCallback)
                .createAudioDeviceModule();
    }


    /**
     * Only records the flag for later reads through isSwapView; no views are changed here.
     */
    public void setSwapView(boolean swapView) {
        Logger.d("is change remote and local:" + swapView);
        isSwapView = swapView;
    }

    public boolean isSwapView() {
        return isSwapView;
    }

    /**
     * Returns to normal mode and stops SCO. A NullPointerException, for example when mAudioManager
     * is null, is ignored.
     */
    private void releaseBuleetoothRes() {

        try {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        } catch (NullPointerException ex) {

        }


    }

    public void setCallTimerListener(CallTimerListener callTimerListener) {
        this.mTimerListener = callTimerListener;
    }

    /**
     * Full teardown. It notifies the finish callback with whether a cancel request is needed,
     * stops the notification and floating-window services, unregisters the headset receiver and
     * broadcasts event type 5 with that flag. It then releases audio focus, Bluetooth SCO and the
     * mode, disposes both timers, stops signalling and forwarding, and clears the sources, camera
     * and shared room state.
     */
    public void shutDown(boolean isNeedSendRequest) {
        LoggerEx.info("WebRTCManager start shutdown time :" + System.currentTimeMillis());
        TCRuntime.isOpenSuccess = false;
        TCRuntime.isClickAnswer = false;
        if (WebRTCConferenceConfig.sConferenceActionCallFinish != null) {
            WebRTCConferenceConfig.sConferenceActionCallFinish.actionCallFinish(isNeedSendRequest);
        }
        LoggerEx.info("1111111111");
        Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
        WebRTCConferenceEvent event;
        event = new WebRTCConferenceEvent();
        event.setEventType(5);
        event.setSenNeedCancel(isNeedSendRequest);

        intent.putExtra("event", event);

        Intent service = new Intent(TCContexRuntime.getInstance().getContext(), ConferenceNotifyForegroundService.class);

        TCContexRuntime.getInstance().getContext().stopService(service);

        Intent floatService = new Intent(TCContexRuntime.getInstance().getContext(), ConferenceFloatService.class);

        TCContexRuntime.getInstance().getContext().stopService(floatService);
        LoggerEx.info("22222222222222");
        if (mHeadsetPlugReceiver != null) {
            TCContexRuntime.getInstance()
                    .getContext()
                    .unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        }

        LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);

        if (mAudioManager != null) {
            mAudioManager
                    .abandonAudioFocus(mAudioFocusChangeListener);
            releaseBuleetoothRes();
            mAudioManager
                    .setMode(AudioManager.MODE_NORMAL);
        }
        LoggerEx.info("3333333333333");
        if (mTimer_out != null && !mTimer_out.isDisposed()) {//关闭计时器
            mTimer_out.dispose();
        }
        LoggerEx.info("4444444444444");

        // Reset so that the next call's first connected remote user hides the connecting window
        // again.
        isShowConectWindow = true;

        if (signalManager != null) {
            signalManager.stop();
            signalManager = null;
        }
        LoggerEx.info("5555555555555");
        if (mgr != null) {
            mgr.shutdown();
            mgr = null;
        }

        LoggerEx.info("6666666666666");
        if (mTimerCaller != null && !mTimerCaller.isDisposed()) {//关闭计时器
            mTimerCaller.dispose();
            mTimerCaller = null;
        }


        LoggerEx.info("777777777777777");
        TCRuntime.tcIsFinished();
        LoggerEx.info("888888888888888");
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        LoggerEx.info("999999999999999");
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        LoggerEx.info("000000000000000");
        if (captureAndroid != null) {
            try {
                captureAndroid.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            captureAndroid.dispose();
            captureAndroid = null;
        }
        LoggerEx.info("aaaaaaaaaaaaaaaa");
        TCRuntime.roomMembers.clear();
        TCRuntime.roomVideoTrack.clear();

        TCRuntime.getRendererMap().clear();
        LoggerEx.info("bbbbbbbbbbbbbbb");
        Logger.t(WebRTCManager.TAG).d("start synchronized:" + System.currentTimeMillis());
        // Held so that disposal cannot interleave with initForwardingManager building a manager
        // from the factory. With mFactory null afterwards, the next create() builds a new factory.
        synchronized (forwardManagerLock) {
            if (mFactory != null) {

                mFactory.dispose();
                mFactory = null;
            }
        }

        LoggerEx.info("WebRTCManager shut down :" + System.currentTimeMillis());

    }

    /**
     * Counts the users known to signalling but never reports fewer than 1. With no signalling, a
     * null list or an empty list it returns 1; otherwise it returns the list size.
     */
    public int getMediaUserSize() {
        int size = 1;
        if (signalManager != null) {
            if (signalManager.getMediaUsers() == null) {
                return size;
            }
            if (signalManager.getMediaUsers().size() == 0) {
                return size;
            }

            return signalManager.getMediaUsers().size();
        }

        return size;
    }

    public interface ConnectStatusListener {
        void onHideConnWindow();
    }

    /**
     * onAddView can be called for a user whose view already exists, since the user-added handler
     * does not check roomMembers when more than one member is listed.
     */
    public interface PeerChangeListener {
        void onAddView(MemberBean bean);

        void onRemoveView(MemberBean bean);
    }

    /**
     * onCurUserStateChange receives the local user's updated bean; onRemoteUserStateChange only
     * receives users already present in roomMembers.
     */
    public interface CurRoomUserStateChangeChange {
        void onCurUserStateChange(MemberBean bean);

        void onRemoteUserStateChange(MemberBean bean);
    }

    /**
     * time receives the tick count of the per-second call timer, starting at 0.
     */
    public interface CallTimerListener {
        void time(long time);
    }

    /**
     * On unplug, speakerphone first follows the stored preference with the Bluetooth logic
     * reapplied. checkSpearkerLgoical then keeps it off for call type 1 or a remaining headset,
     * and finally it is set to whether the local video track is enabled, which needs that track to
     * exist. The last call decides the final state.
     */
    private void handleHeadsetDisconnected() {

        dealWithSpeakerEnableChanged(isOpenSpeaker());

        checkSpearkerLgoical(isOpenSpeaker());

        toggleSpeaker(_localVideoTrack.enabled());
    }

    private void dealWithSpeakerEnableChanged(boolean isOpenSpeaker) {


        if (mAudioManager != null)
            mAudioManager.setSpeakerphoneOn(isOpenSpeaker);


        dealWithBluetoochLogical();
    }

    /**
     * Both headset kinds map to the same two handlers. Bluetooth uses the adapter's headset
     * profile state, and wired headsets use the state extra, 0 for unplugged and 1 for plugged.
     * Any other value, a missing extra or an in-between Bluetooth state only refreshes the speaker
     * view.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {

                BluetoothAdapter adapter =
                        BluetoothAdapter.getDefaultAdapter();
                if (adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) ==
                        BluetoothHeadset.STATE_DISCONNECTED) {
                    // bluetooth headset disconnected
                    handleHeadsetDisconnected();
                } else if (BluetoothHeadset.STATE_CONNECTED == adapter
                        .getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                    // has bluetooth headset now
                    handleHeadsetConnected();
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        // headset not plugged
                        handleHeadsetDisconnected();
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // headset plugged
                        handleHeadsetConnected();
                    }
                }
            }

            if (mChatRoomFragment != null) {
                mChatRoomFragment.refreshSpeakerView();
            }
        }
    }

    /*
     * 注册监听蓝牙连接监听的广播接收者

     */
    private void registerHeadsetPlugReceiver() {

        // The same receiver object is registered twice with separate filters, so the single
        // unregisterReceiver call in shutDown removes both registrations.
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        // ACTION_HEADSET_PLUG is a sticky intent. If there is a headset plugged
        // in, calling this will immediately invoke our onReceive method
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        TCContexRuntime.getInstance()
                .getContext()
                .registerReceiver(mHeadsetPlugReceiver, intentFilter);

        IntentFilter btConnectedIntentFilter = new IntentFilter(
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        TCContexRuntime.getInstance()
                .getContext()
                .registerReceiver(mHeadsetPlugReceiver, btConnectedIntentFilter);
    }

    /**
     * Header:
     * 根据情况切换成扬声器音频输出
     *
     * @param openSpeaker
     */
    private void checkSpearkerLgoical(boolean openSpeaker) {
        // Example: with call type 2 and no headset, openSpeaker true turns speakerphone on. With a
        // headset plugged in, or with call type 1, speakerphone goes off whatever openSpeaker
        // says.
        if (Utils.isHaveHeadsetOn() ||
                getCallType() == 1) {
            this.setSpeakerPhoneOn(false);
        } else {
            this.setSpeakerPhoneOn(openSpeaker);
        }
    }

    /**
     * Header:设置扬声器开关状态
     *
     * @param isOn
     */
    private void setSpeakerPhoneOn(boolean isOn) {
        // Both branches re-apply the current voice-call volume after changing the mode. Only the
        // speaker-off branch below Lollipop uses normal mode instead of communication mode.
        if (isOn) {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    mAudioManager
                            .getStreamVolume(
                                    AudioManager.STREAM_VOICE_CALL),
                    AudioManager.STREAM_VOICE_CALL);
        } else {
            mAudioManager.setSpeakerphoneOn(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        mAudioManager
                                .getStreamVolume(
                                        AudioManager.STREAM_VOICE_CALL),
                        AudioManager.STREAM_VOICE_CALL);
            } else {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        mAudioManager
                                .getStreamVolume(
                                        AudioManager.STREAM_VOICE_CALL),
                        AudioManager.STREAM_VOICE_CALL);
            }
        }
    }

    /**
     * Reacts only to media button intents and returns early when no key event is attached.
     */
    public static class MediaButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return;
                }

                event.getKeyCode();
            }
        }
    }
}
