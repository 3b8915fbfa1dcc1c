/*
 * Runs the full-screen WebRTC conference call screen. It reads the call parameters from its
 * launching intent, shows an incoming-call, connecting or in-call control fragment in
 * wr_container, and lays out one ConferenceViewRender tile per member in wr_video_view.
 * WebRTCManager callbacks (peer added or removed, track forwarded, state change, connected, timer)
 * drive the tiles; addView, removeView, addTrack and the state callbacks post their view work with
 * runOnUiThread. _infos is the same list object as TCRuntime.roomMembers, and _videoViews and
 * _sinks are keyed by member id, so all three are updated together, with index 0 treated as the
 * local user. Two members show one full-screen feed plus a small draggable tile that
 * toggleSwappedFeeds swaps, while larger rooms use a grid from getHeight, getWidth, getX and getY.
 * Leaving the screen hands the call to a floating-window or notification service (or
 * picture-in-picture from Android 8.0), and hangUp runs exit once to tear everything down.
 */
package com.calviren.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calviren.cloud.R;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.data.WebRTCAddMemData;
import com.calviren.modules.util.TCContexRuntime;
import com.calviren.rx.RxLocalBroadcastReceiver;
import com.calviren.tccore.utils.LoggerEx;
import com.calviren.views.floatview.ConferenceFloatService;
import com.calviren.views.notify.ConferenceNotifyForegroundService;
import com.lornevo.conference.AudioRingManager;
import com.calviren.views.util.PermissionUtil;
import com.calviren.views.util.TimeUtil;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * Started through openActivity. WebRTCManager is built in onCreate and set to null in exit, so
 * most public methods check it for null before using it.
 */
public class ConferenceActivity extends AppCompatActivity implements IViewCallback {


	/**
	 * Value of the actionFrom extra when the screen is reopened from the floating-window or
	 * notification service; onCreate then restores the running call instead of starting a new one.
	 */
	public static final String ACTION_FOREGROUND_SERVICE = "f_service";
	/**
	 * Key under which getData reads the launch reason; it holds the same text as
	 * KEY_CONFERENCE.ACTION_FROM, which openActivity writes.
	 */
	public static String ACTION_FROM = "actionFrom";
	public final static String ACTION_FROM_CALLER = "caller";// 主叫
	public final static String ACTION_FROM_ENTER = "enter";
	public final static String ACTION_FROM_ANSWER = "answer";// 接听
	/**
	 * Launch reason from the intent. onCreate calls equals on it directly, so every launch must
	 * carry one of the ACTION_FROM_* values or ACTION_FOREGROUND_SERVICE.
	 */
	private String mActionFrom;
	private static final String TAG = ConferenceActivity.class.getCanonicalName();

	/**
	 * Holds the broadcast subscription made in initListener; onDestroy clears it so no event
	 * reaches a destroyed activity.
	 */
	private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	private WebRTCManager mWebRTCManager;

	private SensorManager sensorManager;
	private SensorEventListener mSensorEventListener;
	/**
	 * Created in initLocalWakeLock and acquired or released by the proximity sensor listener to
	 * blank the screen while the phone is held to the ear.
	 */
	private PowerManager.WakeLock localWakeLock;
	private Vibrator mVibrator;
	/**
	 * One EGL context shared by WebRTCManager and every SurfaceViewRenderer.init call; exit
	 * releases it after the manager has shut down.
	 */
	private EglBase rootEglBase;
	/**
	 * The keyguard is disabled in onCreate and re-enabled in onDestroy, so the two calls stay
	 * paired.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * mHeight and mScreenWidth are the screen size in pixels, used by the grid helpers and to
	 * clamp dragged tiles; they are refreshed in initVar, onNewIntent and when picture-in-picture
	 * mode changes.
	 */
	private int mHeight;
	private int mScreenWidth;
	private FrameLayout wr_video_view;
	ConferenceViewRender renderer;
	/**
	 * Last mode reported to onPictureInPictureModeChanged.
	 */
	private boolean mIsInPictureInPictureMode;
	private LayoutTransition mLayoutTransition;
	/**
	 * Set by handleHeadsetConnected and cleared by handleHeadsetDisconnected; passed into
	 * ChatControlRoomFragment and checked before the speaker is forced on.
	 */
	public   boolean isConnectedHeadset;//是否已链接耳机
	private AudioManager mAudioManager;
	private FrameLayout wrContainer;
	private String mUrl;
	private String mEnterCode;
	/**
	 * Read from the intent with a default of 1; initAudio routes audio to the earpiece for 1 and
	 * to the speaker for 2, and tiles use 2 for video and 1 for no video.
	 */
	private int callType;
	/**
	 * Milliseconds, defaulting to 30000 in getData, handed to WebRTCManager.initConfig.
	 */
	private Long mTimeout;
	/**
	 * pool and sourceid are the ringing SoundPool and the id returned by its load call;
	 * stopVoipSoundOrRing releases the pool and sets it to null.
	 */
	private SoundPool pool;
	private int sourceid;

	/**
	 * Source-retention annotation used only as a holder for the intent extra keys shared by
	 * openActivity, getData, startNotify, goToFloat and onUserLeaveHint.
	 */
	@Retention(RetentionPolicy.SOURCE)
	private @interface KEY_CONFERENCE {
		String ENTERCODE = "enterCode";
		String URL = "url";
		String CONFERENCE = "conference";
		String CALLTYPE = "callType";
		String TIMEOUT = "timeout";
		String ACTION_FROM = "actionFrom";
	}

	/**
	 * Set by requestPermission and onRequestPermissionsResult; goToFloat opens the
	 * overlay-permission settings page only while it is true.
	 */
	private boolean mIsClick;

	/**
	 * Wraps a view so that its whole tile geometry can be driven through a single setWidth value.
	 */
	class ViewWrapper {

		private View target;

		public ViewWrapper(View target) {
			this.target = target;
		}

		/**
		 * Derives every dimension from one number: for width 540 the tile gets height 360, width
		 * 270, right margin 180 and top margin 270, aligned to the end edge. requestLayout applies
		 * the change.
		 */
		public void setWidth(int width) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
			layoutParams.height = width * 2 / 3;
			layoutParams.width = width / 2;
			layoutParams.gravity = Gravity.END;
			layoutParams.rightMargin = width / 3;
			layoutParams.topMargin = width / 2;
			target.requestLayout();
		}

	}
	/**
	 * Static map key for the local tile; getData overwrites it with the current member id so the
	 * local tile is keyed the same way as its entry in _infos.
	 */
	public static String LOCAL_KEY = "local";

	/**
	 * Member id to the tile showing that member; every add and remove path keeps it in step with
	 * _sinks and _infos.
	 */
	private Map<String, ConferenceViewRender> _videoViews = new ArrayMap<>();
	/**
	 * Member id to the ProxyVideoSink that forwards that member's frames; setting a sink's target
	 * to null stops drawing while the sink stays on its track.
	 */
	private Map<String, WebRTCManager.ProxyVideoSink> _sinks = new ArrayMap<>();
	/**
	 * Alias of TCRuntime.roomMembers, not a copy, so adding or removing here changes the shared
	 * room list, and exit clears it for every user of that list.
	 */
	private List<MemberBean> _infos = TCRuntime.roomMembers;

	private ChatControlRoomFragment mChatRoomFragment;
	/**
	 * Set once by hangUp (and again in exit); blocks a second teardown and stops onStop from
	 * sending a finished call to the background.
	 */
	private boolean isFinished;
	/**
	 * True when onCreate restored an existing call from the background service; setup that would
	 * start a new call, ring or reroute audio is then skipped.
	 */
	private boolean isFromService = false;
	/**
	 * Keeps onStop from starting the background services more than once until onResume clears it.
	 */
	private boolean isGotoBackground = false;
	/**
	 * Set by addMember so that the stop caused by opening the member picker does not send the call
	 * to the background; onStop clears it.
	 */
	private boolean isNeedIntercep = false;
	public boolean isInBackGround = false;

	/**
	 * mLastX, mLastY and mIsDragged are shared by the drag handlers on the small tile: the
	 * touch-down point in the tile's own coordinates and whether the current gesture has moved
	 * more than 5 pixels.
	 */
	private int mLastX = 0;
	private int mLastY = 0;
	private boolean mIsDragged;
	/**
	 * Serializable call description from the intent; supplies the local member, title and
	 * conference id, and is passed on to the background services.
	 */
	private ConferenceCaller mConference;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features and flags must be set before super.onCreate and setContentView; they let
		// the call screen appear over the lock screen, turn the display on and keep it on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);

		// On Android 9 and later the layout extends into the display cutout along the short edges
		// so video fills the whole screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}


		setContentView(R.layout.activity_conference_room);



		mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock(TAG);
		mKeyguardLock.disableKeyguard();//解锁

		// Order matters: initView finds wr_video_view, which initVar then resizes; getData fills
		// mConference, mActionFrom and callType, which every later step reads; initSensor's
		// listener uses the wake lock that initLocalWakeLock created.
		initView();

		initVar();

		initEvent();

		getData();

		initLocalWakeLock();

		initSensor();

		initListener();

		// The EGL context must exist before WebRTCManager.create and before any tile calls
		// SurfaceViewRenderer.init with it.
		rootEglBase = EglBase.create();

		mWebRTCManager = WebRTCManager.create(rootEglBase);

		registerHeadsetPlugReceiver();


		// mAudioManager is assigned here, after the headset receiver is registered;
		// handleHeadsetConnected and dealWithBluetoochLogical check it for null.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 如果是从前台服务跳转过来的，就要恢复数据
		if (mActionFrom.equals(ACTION_FOREGROUND_SERVICE)) {

			closePreServiceByAction(ACTION_FOREGROUND_SERVICE);

			// A restored call is already connected, so the chat controls are shown at once and
			// restoreViewForNew rebuilds the tiles from the TCRuntime state kept during the
			// background phase.
			mChatRoomFragment = ChatControlRoomFragment.newInstance(callType, isConnectedHeadset);

			replaceFragment(mChatRoomFragment);

			restoreViewForNew();//恢复视频聊天界面，保留了之前的所有入会数据

			isFromService = true;

		}

		// initAudio does nothing for a restored call, so the audio routing chosen earlier in the
		// call is kept.
		initAudio();

		// Only a fresh call configures the manager and starts ringing or vibrating.
		if (!isFromService) {
			mWebRTCManager.initConfig(mUrl, mEnterCode, mTimeout, mConference.getCurMemberBean());
			mWebRTCManager.setCallType(callType);

			initAlert();
		}
		// Listeners are installed for fresh and restored calls alike, because every callback they
		// register refers to this activity instance.
		initWebRTCManager();


		// 初始化邀请方和接听方
		switch (mActionFrom) {
			// Answer side: cancelling the alert hangs up without sending a request, and once the
			// alert listener fires a ConnectingFragment replaces it whose cancel hangs up with a
			// request. Answering asks sConferenceAnswer for an enter code and URL; on success the
			// manager connects, on failure event type 2 is broadcast with the returned text as its
			// message, which initListener turns into a toast and hangUp(false).
			case ACTION_FROM_ANSWER: {
				mWebRTCManager.initFromAnswer(mConference.getCurMemberBean());


				Logger.t("Conference").d("ACTION_FROM_ANSWER" + mConference.getConferenceId());
				TcAlertFragment tcAlertFragment = TcAlertFragment.newInstance(callType, mConference.getNameTitle(), mActionFrom, mConference);

				tcAlertFragment.setOnCancelClickListener(v -> {
					LoggerEx.info("ACTION_FROM_ANSWER tcAlertFragment.setOnCancelClickListener to hangup");
					hangUp(false);
				});
				tcAlertFragment.setOnAlertListener(() -> {
					ConnectingFragment connectingFragment1 = ConnectingFragment.newInstance(callType, mConference.getNameTitle(), mActionFrom);
					connectingFragment1.setOnCancelClickListener(v -> {
						LoggerEx.info("ACTION_FROM_ANSWER connectingFragment1.setOnCancelClickListener to hangup");
						hangUp(true);
					});
					replaceFragment(connectingFragment1);
				});
				tcAlertFragment.setOnClickAnswerListener(conferenceId -> {
					WebRTCConferenceConfig.sConferenceAnswer.createAnswer(conferenceId, (enterCode, url, success) -> {
						if(success){
							mWebRTCManager.createConnWhileAnswer(enterCode, url);
						} else {
							Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
							WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
							webRTCConferenceEvent.setEventType(2);
							webRTCConferenceEvent.setMsg(enterCode);
							intent.putExtra("event", webRTCConferenceEvent);
							LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
						}
					});
				});
				replaceFragment(tcAlertFragment);

			}
			break;

			// Caller and enter sides go straight to the connecting screen; setting isClickAnswer
			// lets onStop move the call to the background from now on.
			case ACTION_FROM_CALLER:
			case ACTION_FROM_ENTER: {
				// 开始响铃、开始链接    链接成功声音停止
				ConnectingFragment connectingFragment = ConnectingFragment.newInstance(callType, mConference.getNameTitle(), mActionFrom);
				connectingFragment.setOnCancelClickListener(v -> {
					LoggerEx.info("ACTION_FROM_ENTER connectingFragment.setOnCancelClickListener to hangup");
					hangUp(true);
				});
				replaceFragment(connectingFragment);
				TCRuntime.isClickAnswer = true;

			}
			break;
			default:
				break;

		}


		// For a fresh call startCall opens the local preview; a restored call reuses the tiles
		// built by restoreViewForNew.
		if (!isFromService) {
			//webrtc init
			startCall();
		}


	}

	/**
	 * Wires each WebRTCManager callback to this activity. addView, removeView and addTrack post
	 * their own work with runOnUiThread; the timer and connect callbacks call the fragment without
	 * posting.
	 */
	private void initWebRTCManager() {
		// Seconds from the manager are formatted by TimeUtil.secToTime; ticks that arrive before
		// the chat fragment exists are dropped.
		mWebRTCManager.setCallTimerListener(seconds -> {
			String timeStr = TimeUtil.secToTime(seconds);
			if(mChatRoomFragment != null) {
				mChatRoomFragment.showTime(timeStr);
			}
		});

		mWebRTCManager.setCurUserStateChangeChange(new WebRTCManager.CurRoomUserStateChangeChange() {
			// Applies the local user's state to the local tile and to the control buttons. The
			// tile's call type is 2 when the local video track is enabled and 1 otherwise; with
			// more than one member, video code 1 also turns the speaker on unless a headset is
			// connected.
			@Override
			public void onCurUserStateChange(MemberBean curMemberBean) {
				if (mChatRoomFragment == null) return;
				runOnUiThread(() -> {

					// One member means no peer has joined yet; _infos.get(0) is the local user in
					// both branches.
					if (_infos.size() == 1) {
						MemberBean memberBean = _infos.get(0);
						if(curMemberBean.getAvatar() != null) {
							memberBean.setAvatar(curMemberBean.getAvatar());
						}
						ConferenceViewRender conferenceViewRender = _videoViews.get(memberBean.getId());
						if (conferenceViewRender != null) {
							conferenceViewRender.setLoading(false);
							conferenceViewRender.setUserData(memberBean);
							if(mWebRTCManager.get_localVideoTrack().enabled()) {
								conferenceViewRender.setCallType(2);
							} else {
								conferenceViewRender.setCallType(1);
							}
						}


						// 本端
						int audioCode = curMemberBean.getAudio();
						// Audio code 1 shows the microphone on and 2 shows it off; other codes
						// leave the button alone.
						switch (audioCode) {
							case 1:
								if (mChatRoomFragment != null) {
									mChatRoomFragment.toggleMic(true);
								}

								break;
							case 2:
								if (mChatRoomFragment != null) {
									mChatRoomFragment.toggleMic(false);
								}

								break;
						}
						// Video codes 1 and 2 set the camera button on and off; other codes change
						// nothing.
						int videoCode = curMemberBean.getVideo();
						switch (videoCode) {
							case 2:
								// 提示打开摄像头
								mChatRoomFragment.toggleOpenCamera(false);
								break;
							case 1:
								mChatRoomFragment.toggleOpenCamera(true);
								break;
						}


					} else if(_infos.size() > 1) {
						//断网恢复，多个人的场景
						MemberBean memberBean = _infos.get(0);
						MemberBean memberBean1 = _infos.get(1);
						if(curMemberBean.getAvatar() != null) {
							memberBean.setAvatar(curMemberBean.getAvatar());
						}
						ConferenceViewRender conferenceViewRender = _videoViews.get(memberBean.getId());
						if(conferenceViewRender != null) {
							// When swapped, the local tile is the small one, so its surface is
							// raised above the full-screen remote surface before the tile is
							// refreshed.
							if(mWebRTCManager.isSwapView()){
								conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(true);
							}
							conferenceViewRender.setLoading(false);
							conferenceViewRender.setUserData(memberBean);
							if(mWebRTCManager.get_localVideoTrack().enabled()) {
								conferenceViewRender.setCallType(2);
							} else {
								conferenceViewRender.setCallType(1);
							}
						}
						// 本端
						int audioCode = curMemberBean.getAudio();
						switch (audioCode) {
							case 1:
								if (mChatRoomFragment != null) {
									mChatRoomFragment.toggleMic(true);
								}

								break;
							case 2:
								if (mChatRoomFragment != null) {
									mChatRoomFragment.toggleMic(false);
								}

								break;
						}
						int videoCode = curMemberBean.getVideo();
						switch (videoCode) {
							case 2:

								// 提示打开摄像头
								mChatRoomFragment.toggleOpenCamera(false);

								break;
							case 1:

								mChatRoomFragment.toggleOpenCamera(true);
								// This return leaves the whole posted lambda, so
								// refreshSpeakerView is skipped as well when a headset is
								// connected.
								if(isConnectedHeadset) return;
								toggleSpeaker(true);
								mChatRoomFragment.refreshSpeakerView();

								break;
						}
					}

				});
			}

			// Copies a remote member's video, connection, audio and avatar state into its entry in
			// _infos, then updates that member's tile. Events with a null id, or arriving while
			// fewer than two members are known, are ignored.
			@Override
			public void onRemoteUserStateChange(MemberBean memberBean) {
				//判空
				if (memberBean.getId() == null)
					return;
				if(_infos.size()<2) return;

				runOnUiThread(() -> {
					String userId = memberBean.getId();
					MemberBean mMemberBean = null;

					for (int i = 0; i < _infos.size(); i++) {

						MemberBean mMemberBean1 = _infos.get(i);
						if (mMemberBean1.getId().equals(userId)) {
							// mMemberBean holds the incoming bean, not the list entry, and is what
							// the tile shows later; it stays null when the id is not in _infos.
							mMemberBean = memberBean;
							//状态刷新
							mMemberBean1.setVideo(memberBean.getVideo());
							mMemberBean1.setConnected(memberBean.isConnected());
							mMemberBean1.setAudio(memberBean.getAudio());
							if(memberBean.getAvatar() != null) {
								mMemberBean1.setAvatar(memberBean.getAvatar());
							}
							break;
						}
					}

					if (mWebRTCManager == null) return;

					final ConferenceViewRender conferenceViewRenderer = _videoViews.get(memberBean.getId());
					//初始化两个人时，当前是听筒，远端打开camera,视图上做出相应的变化,不需要重新走一遍addView流程，如人数变化则还是消失又重新新建了
					if (mWebRTCManager.isSwapView()) {
						// With two members and the local tile small, the remote tile is the
						// full-screen one, so its surface is sent below the local surface.
						if(_infos.size()>=2 && conferenceViewRenderer != null)
							conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(false);
					}

					if (conferenceViewRenderer == null) {
						Logger.t(TAG).e("onRemoteUserStateChange conferenceViewRender is  null");
						return;
					}

					//开始连接
					if(memberBean.isConnected()){
						conferenceViewRenderer.setLoading(false);
					} else {
						conferenceViewRenderer.setLoading(true);
					}

					int videoCode = memberBean.getVideo();
					switch (videoCode) {
						case 2:
							conferenceViewRenderer.setCallType(1);
							break;
						// A remote camera turning on switches the tile to video and routes audio
						// to the speaker, but the speaker only changes once the chat fragment
						// exists.
						case 1:
							//开始连接
							if(memberBean.isConnected()){
								conferenceViewRenderer.setLoading(false);
							} else {
								conferenceViewRenderer.setLoading(true);
							}
							conferenceViewRenderer.setCallType(2);
							if (mChatRoomFragment != null) {
								toggleSpeaker(true);
								mChatRoomFragment.refreshSpeakerView();
							}
							break;
					}
					if(mMemberBean != null)
						conferenceViewRenderer.setUserData(mMemberBean);
					// Redraws the container after the tile has changed.
					wr_video_view.invalidate();
				});
			}
		});

		// Peer add and remove events drive the tile set; addView and removeView post their own UI
		// work.
		mWebRTCManager.setPeerChangeListener(new WebRTCManager.PeerChangeListener() {
			@Override
			public void onAddView(MemberBean memberBean) {
				addView(memberBean);
			}

			@Override
			public void onRemoveView(MemberBean memberBean) {
				removeView(memberBean.getId());
			}
		});
		// Runs when the connection is up: ringing stops, and a new ChatControlRoomFragment becomes
		// the manager's control view and replaces the connecting screen.
		mWebRTCManager.setConnecStatusListener(() -> {
			stopVoipSoundOrRing();//链接成功关闭铃声
			mChatRoomFragment = ChatControlRoomFragment.newInstance(callType, isConnectedHeadset);
			//重新设置listener
			mWebRTCManager.setControlView(mChatRoomFragment);

			replaceFragment(mChatRoomFragment);

		});
		// Forwarded remote tracks are attached to the matching tile's sink in addTrack.
		mWebRTCManager.setForwardingManagerObserver((mediaStreamTrack, peerUserId) -> {
			addTrack(mediaStreamTrack, peerUserId);
		});
	}


	@Override
	protected void onStart() {
		super.onStart();


		//全屏沉浸式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Immersive sticky flags hide the status and navigation bars; onWindowFocusChanged
			// applies them again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Returning to the foreground resets both background flags so the next onStop can hand the
		// call off again.
		isInBackGround = false;
		isGotoBackground = false;
		TCRuntime.isOpenSuccess = true;
		//取消所有的通知
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// cancelAll removes this app's notifications, including any left from the background
		// handoff.
		notificationManager.cancelAll();


		// enterPIP hides wrContainer; it is shown again here.
		wrContainer.setVisibility(View.VISIBLE);

	}



	@Override
	protected void onStop() {
		super.onStop();


		// A stop that is not a hangup and not caused by addMember hands the call to the
		// background, but only after the call was answered or placed (TCRuntime.isClickAnswer).
		// Before Android 8.0 a floating window plus notification starts and the activity finishes;
		// from 8.0 only the notification service starts, and picture-in-picture is entered
		// separately in onUserLeaveHint.
		if(!isFinished && !isNeedIntercep){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				//跳转到浮窗
				if (!isGotoBackground && TCRuntime.isClickAnswer) { //在点击接听后执行
					startFloatViewOrNotify();
					isGotoBackground = true;
				}
			} else {
				//跳转到通知
				if (!isGotoBackground && TCRuntime.isClickAnswer) { //在点击接听后执行
					startNotify();
					isGotoBackground = true;
				}
			}
		} else {
			// The intercept flag covers exactly one stop and is cleared here; this branch also
			// runs after a hangup, where clearing it has no further effect.
			isNeedIntercep = false;
		}

	}


	@Override
	protected void onPause() {
		super.onPause();


	}

	/**
	 * The pattern waits 1000 ms and vibrates 1400 ms, and repeat index 0 loops it until
	 * stopVoipSoundOrRing cancels the vibrator.
	 */
	private void initVibrator() {
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		if (mVibrator != null) {
			long[] pattern = {1000L, 1400L};
			mVibrator.vibrate(pattern, 0);
		}
	}

	/**
	 * On the answer side the ringer mode picks the alert: silent and vibrate modes both vibrate,
	 * normal mode plays the incoming tone, and other modes give no alert. The calling and entering
	 * sides always play their outgoing tone.
	 */
	public void initAlert() {
		if (mActionFrom.equals(ACTION_FROM_ANSWER)) {
			final int ringMode = AudioRingManager.getInstance(this).getRingMode();
			switch (ringMode) {
				case AudioManager.RINGER_MODE_SILENT:
				case AudioManager.RINGER_MODE_VIBRATE:
					initVibrator();
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					initVoipPool();
					break;
			}
		} else {
			initVoipPool();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoggerEx.info("ConferenceActivity onDestroy");

		// The same receiver instance was registered twice; one unregisterReceiver call removes
		// both registrations.
		unregisterReceiver(mHeadsetPlugReceiver);

		_videoViews.clear();

		sensorManager.unregisterListener(mSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
		mCompositeDisposable.clear();
		// The wake lock is not reference-counted, so one release clears it however many times the
		// sensor acquired it.
		localWakeLock.release();
		mKeyguardLock.reenableKeyguard();

		// Stops any ring or vibration still running when the activity ends before connecting.
		stopVoipSoundOrRing();

		LoggerEx.info("ConferenceActivity onDestroyed");
	}

	//临时切换
	private void openSpeaker() {
		// Acts only when the speaker is off: switches to communication mode, turns the speaker on
		// and writes back the current voice-call volume, so the level itself stays the same.
		// Errors are printed and ignored.
		try {
			if (!mAudioManager.isSpeakerphoneOn()) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(true);
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
				int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * From Android 5.0 a proximity screen-off lock is used so the display turns off near the ear;
	 * earlier versions get a partial lock. The lock is created only once, and without reference
	 * counting repeated acquires do not stack.
	 */
	private void initLocalWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (localWakeLock == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				localWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
			} else {
				localWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			}
			localWakeLock.setReferenceCounted(false);
		}
	}

	private void initListener() {

		// Listens on the app-local conference broadcast. Event type 7 (logged as END_P2P) hangs up
		// with a request and type 2 (logged as EXIT) shows its message and hangs up without one;
		// other types are ignored here and errors are swallowed.
		Disposable disposable = RxLocalBroadcastReceiver.create(this, new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE))
				.subscribe(intent -> {
							WebRTCConferenceEvent webRTCConferenceEvent = intent.getParcelableExtra("event");
							switch (webRTCConferenceEvent.getEventType()) {
								case 7:
									LoggerEx.info("WebRTCEventType.END_P2P to hangup");
									hangUp(true);
									break;
								case 2:
									Toast.makeText(this, webRTCConferenceEvent.getMsg(), Toast.LENGTH_SHORT).show();
									//未关闭才可发送
									if (!isFinished) {
										LoggerEx.info("WebRTCEventType.EXIT to hangup");
										hangUp(false);

									}
									break;
							}
						}
						,
						throwable -> {

						});
		mCompositeDisposable.add(disposable);


	}

	/**
	 * A proximity reading of 0 counts as close: the lock is acquired only while audio goes to the
	 * earpiece. Any other reading releases it if held.
	 */
	private void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorEventListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] its = event.values;
				if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					if (its[0] == 0.0) {// 贴近手机
						if (localWakeLock.isHeld()) {
							Logger.d("localWakeLock.isHeld()");
						} else {
							if (!mAudioManager.isSpeakerphoneOn()) {
								localWakeLock.acquire();
							}
						}
					} else {// 远离手机
						if (localWakeLock.isHeld()) {
							// Non-reference-counted mode is set again so the single release below
							// always drops the lock.
							localWakeLock.setReferenceCounted(false);
							localWakeLock.release(); // 释放设备电源锁
						}

					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager.registerListener(mSensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
	}


	/**
	 * For the foreground-service action both the notification and the floating-window service are
	 * stopped so the call is not shown twice; any other action does nothing.
	 */
	private void closePreServiceByAction(String action) {
		if (ACTION_FOREGROUND_SERVICE.equals(action)) {
			stopService(new Intent(this, ConferenceNotifyForegroundService.class));
			stopService(new Intent(this, ConferenceFloatService.class));
		}
	}


	/**
	 * The conference is read back with getSerializableExtra in getData, so it is stored as a
	 * Serializable. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as a
	 * service.
	 */
	public static void openActivity(Context context, String actionFrom, String enterCode, String url, int callType, long timeout, ConferenceCaller conference) {
		Intent intent = new Intent(context, ConferenceActivity.class);
		intent.putExtra(KEY_CONFERENCE.CONFERENCE, conference);
		intent.putExtra(KEY_CONFERENCE.ACTION_FROM, actionFrom);
		intent.putExtra(KEY_CONFERENCE.ENTERCODE, enterCode);
		intent.putExtra(KEY_CONFERENCE.URL, url);
		intent.putExtra(KEY_CONFERENCE.CALLTYPE, callType);
		intent.putExtra(KEY_CONFERENCE.TIMEOUT, timeout);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}


	/**
	 * 从前台服务返回后，按已有的入会数据重建视频界面
	 */
	private void restoreViewForNew() {


		// Old tiles are dropped and every member gets a new tile and a new ProxyVideoSink attached
		// to the VideoTrack saved in TCRuntime.roomVideoTrack; a member without a saved track
		// keeps an empty tile.
		wr_video_view.removeAllViews();


		// More than two members lay out as a centered grid whose height wraps its tiles; one or
		// two members fill the screen.
		if (TCRuntime.roomMembers.size() > 2) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			wr_video_view.setLayoutParams(layoutParams);

		} else {

			wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		if (TCRuntime.roomMembers.size() <= 2) {
			for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
				MemberBean memberBean = TCRuntime.roomMembers.get(i);
				ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
				conferenceViewRenderer.setUserData(memberBean);
				SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

				videoView.init(rootEglBase.getEglBaseContext(), null);
				videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				videoView.setMirror(false);
				videoView.setEnableHardwareScaler(true);
				WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
				sink.setTarget(videoView);
				_sinks.put(memberBean.getId(), sink);
				Logger.t(TAG).d("add sink" + memberBean.getId());

				VideoTrack videoTrack = TCRuntime.roomVideoTrack.get(memberBean.getId());
				if (videoTrack != null) {
					videoTrack.addSink(sink);
				}


				if (wr_video_view.indexOfChild(conferenceViewRenderer) == -1) {
					wr_video_view.addView(conferenceViewRenderer);


				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);


				// Index 0 is the local user and fills the screen; index 1 becomes the small tile.
				if (i == 0) {
					conferenceViewRenderer.setLayoutParams(layoutParams);

					// 两个人的时候的对方
				} else {


					// Tapping the small tile swaps the two feeds, but only while exactly two
					// members are present.
					conferenceViewRenderer.setOnClickListener(view -> {
						if (_infos.size() == 2)
							toggleSwappedFeeds(!mWebRTCManager.isSwapView(), false);
					});
					conferenceViewRenderer.setTvNameVisible(false);//小视频，这里第一次获取宽高为0

					// Touch points are in the tile's own coordinates. A move adds the delta to the
					// tile's left and top, clamps both to the screen and switches to NO_GRAVITY so
					// the margins place it absolutely; with a 1080-pixel-wide screen and a
					// 360-pixel tile, a left of 800 becomes 720. On release it returns true after
					// a drag, consuming the event so the tap handler does not swap feeds.
					conferenceViewRenderer.setOnTouchListener((v, event) -> {
						if (_infos.size() > 2) {
							return false;
						}
						int action = event.getAction();
						int x = (int) event.getX();
						int y = (int) event.getY();
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								mLastX = x;
								mLastY = y;
								break;
							case MotionEvent.ACTION_MOVE:
								int dx = x - mLastX;
								int dy = y - mLastY;
								if (Math.abs(dx) > 5 || Math.abs(dy) > 5)
									mIsDragged = true;

								FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) v.getLayoutParams();
								int left = v.getLeft() + dx;
								int top = v.getTop() + dy;

								left = left > 0 ? left : 0;
								left = left < mScreenWidth - v.getWidth() ? left : mScreenWidth - v.getWidth();
								top = top > 0 ? top : 0;
								top = top < mHeight - v.getHeight() ? top : mHeight - v.getHeight();

								layoutParams1.gravity = Gravity.NO_GRAVITY;
								layoutParams1.leftMargin = left;
								layoutParams1.topMargin = top;
								v.setLayoutParams(layoutParams1);
								break;
							case MotionEvent.ACTION_UP:
								boolean isDragged = mIsDragged;
								mIsDragged = false;
								return isDragged;

						}


						return false;
					});

					// The small tile's surface goes on top so it is drawn over the full-screen
					// one. With 2 members on a 1080-pixel-wide screen getWidth is 540, so the tile
					// is 540 tall and 360 wide, 16 dp from the end edge and 100 dp from the top.
					conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(true);
					layoutParams.height = getWidth(TCRuntime.roomMembers.size());
					layoutParams.width = getWidth(TCRuntime.roomMembers.size()) * 2 / 3;
					layoutParams.gravity = Gravity.END;
					layoutParams.rightMargin = Utils.dip2px(this, 16);
					layoutParams.topMargin = Utils.dip2px(this, 100);
					conferenceViewRenderer.setLayoutParams(layoutParams);
				}
				conferenceViewRenderer.setTvNameVisible(false);

				// The local tile shows video when the local track is enabled; remote tiles follow
				// their member's connection state and video code.
				if (i == 0) {
					conferenceViewRenderer.setLoading(false);
					if(mWebRTCManager.get_localVideoTrack().enabled()) {
						conferenceViewRenderer.setCallType(2);
					} else {
						conferenceViewRenderer.setCallType(1);
					}

				} else if (i > 0) {
					conferenceViewRenderer.setLoading(!memberBean.isConnected());
					// 其他人的摄像头状态
					int videoCode = memberBean.getVideo();
					switch (videoCode) {
						case 2:
							conferenceViewRenderer.setCallType(1);
							break;
						case 1:
							conferenceViewRenderer.setCallType(2);
							break;
					}
				}

				_videoViews.put(memberBean.getId(), conferenceViewRenderer);
				// Once the second tile exists, the saved swap state is reapplied so the rebuilt
				// layout matches the one the call had before.
				if (i == 1) toggleSwappedFeeds(mWebRTCManager.isSwapView(), false);
			}
		} else {
			// Three or more members: each tile is sized and placed by the grid helpers from its
			// index, with names shown.
			for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
				MemberBean memberBean = TCRuntime.roomMembers.get(i);
				ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
				conferenceViewRenderer.setUserData(memberBean);
				SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

				videoView.init(rootEglBase.getEglBaseContext(), null);
				videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				videoView.setMirror(false);
				videoView.setEnableHardwareScaler(true);
				WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
				sink.setTarget(videoView);
				_sinks.put(memberBean.getId(), sink);
				Logger.t(TAG).d("add sink" + memberBean.getId());

				VideoTrack videoTrack = TCRuntime.roomVideoTrack.get(memberBean.getId());
				if (videoTrack != null) {
					videoTrack.addSink(sink);
				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.height = getHeight(TCRuntime.roomMembers.size());
				layoutParams.width = getWidth(TCRuntime.roomMembers.size());
				layoutParams.leftMargin = getX(TCRuntime.roomMembers.size(), i);
				layoutParams.topMargin = getY(TCRuntime.roomMembers.size(), i);
				conferenceViewRenderer.setLayoutParams(layoutParams);
				conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(false);
				conferenceViewRenderer.getSurfaceViewRenderer().requestLayout();
				int videoCode = memberBean.getVideo();
				switch (videoCode) {
					case 2:
						conferenceViewRenderer.setCallType(1);
						break;
					case 1:
						conferenceViewRenderer.setCallType(2);
						break;
				}

				wr_video_view.addView(conferenceViewRenderer);
				conferenceViewRenderer.setTvNameVisible(true);
				// At the fourth tile the swap state is reset, because swapping is only used with
				// two members.
				if (i == 3) mWebRTCManager.setSwapView(false);
				_videoViews.put(memberBean.getId(), conferenceViewRenderer);
			}
		}

	}


	/**
	 * Rebuilds the tiles from _infos, reusing the sinks kept in TCRuntime.getRendererMap() by
	 * pointing them at the new surfaces instead of creating sinks; a member without a saved sink
	 * gets an empty tile.
	 */
	private void restoreViewWhileOnCreate() {
		_videoViews.clear();
		if (_infos.size() > 2) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			wr_video_view.setLayoutParams(layoutParams);

		} else {

			wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		if (_infos.size() <= 2) {
			for (int i = 0, len = _infos.size(); i < len; i++) {
				MemberBean memberBean = _infos.get(i);

				ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
				if (wr_video_view.indexOfChild(conferenceViewRenderer) == -1) {
					wr_video_view.addView(conferenceViewRenderer);
					_videoViews.put(memberBean.getId(), conferenceViewRenderer);
				}

				WebRTCManager.ProxyVideoSink sink = TCRuntime.getRendererMap().get(memberBean.getId());
				if (sink != null) {//用sink肯定非空，videoView只有被加入到布局中才有宽高
					SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

					videoView.init(rootEglBase.getEglBaseContext(), null);
					videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
					videoView.setMirror(false);
					videoView.setEnableHardwareScaler(true);
					sink.setTarget(videoView);
				}


				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);


				// Index 0 (local) fills the screen behind the others; index 1 becomes the small
				// tile near the top end corner.
				if (i == 0) {
					if(mWebRTCManager.get_localVideoTrack().enabled()) {
						conferenceViewRenderer.setCallType(2);
					} else {
						conferenceViewRenderer.setCallType(1);
					}

					conferenceViewRenderer.setLayoutParams(layoutParams);
					conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(false);
				} else if (i == 1) {

					layoutParams.height = getWidth(_infos.size());
					layoutParams.width = getWidth(_infos.size()) * 2 / 3;
					layoutParams.gravity = Gravity.END;
					layoutParams.rightMargin = Utils.dip2px(this, 16);
					layoutParams.topMargin = Utils.dip2px(this, 100);
					conferenceViewRenderer.setLoading(!memberBean.isConnected());
					conferenceViewRenderer.setLayoutParams(layoutParams);

				}
			}
		} else {
			// k always equals i here, since both start at 0 and advance once per pass.
			for (int i = 0, len = _infos.size(), k = 0; i < len; i++) {
				MemberBean memberBean = _infos.get(i);
				ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
				WebRTCManager.ProxyVideoSink sink = TCRuntime.getRendererMap().get(memberBean.getId());
				if (sink != null) {
					SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

					videoView.init(rootEglBase.getEglBaseContext(), null);
					videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
					videoView.setMirror(false);
					videoView.setEnableHardwareScaler(true);
					sink.setTarget(videoView);
				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.height = getHeight(_infos.size());
				layoutParams.width = getWidth(_infos.size());
				layoutParams.leftMargin = getX(_infos.size(), k);
				layoutParams.topMargin = getY(_infos.size(), k++);
				conferenceViewRenderer.setLayoutParams(layoutParams);
				conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(false);
				conferenceViewRenderer.getSurfaceViewRenderer().requestLayout();
				wr_video_view.addView(conferenceViewRenderer);
				_videoViews.put(memberBean.getId(), conferenceViewRenderer);
			}
		}
	}

	/**
	 * Re-applies the current layout after a mode or intent change without creating tiles. One or
	 * two members go through toggleSwappedFeeds with the saved swap state; larger rooms have each
	 * tile repositioned in the grid, names hidden in picture-in-picture, and any tile not yet in
	 * the container added. It stops at the first member without a tile.
	 */
	private void restoreView(boolean isInPictureInPictureMode) {
		if (_infos.size() > 2) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			wr_video_view.setLayoutParams(layoutParams);
		} else {
			wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		if (_infos.size() <= 2) {
			toggleSwappedFeeds(mWebRTCManager.isSwapView(), isInPictureInPictureMode);

		} else {
			for (int i = 0, len = _infos.size(), k = 0; i < len; i++) {

				MemberBean memberBean = _infos.get(i);
				//用于非single模式下,小画面来回移动时，有的时候会消失的情况
				ConferenceViewRender conferenceViewRenderer = _videoViews.get(memberBean.getId());
				if (conferenceViewRenderer == null) return;

				conferenceViewRenderer.setTvNameVisible(!isInPictureInPictureMode);



				conferenceViewRenderer.setUserData(memberBean);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				layoutParams.height = getHeight(_infos.size());
				layoutParams.width = getWidth(_infos.size());
				layoutParams.leftMargin = getX(_infos.size(), k);
				layoutParams.topMargin = getY(_infos.size(), k++);
				conferenceViewRenderer.setLayoutParams(layoutParams);
				conferenceViewRenderer.getSurfaceViewRenderer().setZOrderOnTop(false);
				conferenceViewRenderer.getSurfaceViewRenderer().requestLayout();
				if (wr_video_view.indexOfChild(conferenceViewRenderer) == -1) {
					wr_video_view.addView(conferenceViewRenderer);
				}


			}
		}

	}

	private HeadsetPlugReceiver mHeadsetPlugReceiver;

	/**
	 * One receiver handles wired plug events and Bluetooth headset connection changes; onDestroy
	 * unregisters it.
	 */
	private void registerHeadsetPlugReceiver() {
		mHeadsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		this.registerReceiver(mHeadsetPlugReceiver, intentFilter);


		IntentFilter blueToothfilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		this.registerReceiver(mHeadsetPlugReceiver, blueToothfilter);
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 蓝牙连接状态改变
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// The current headset profile state is read from the adapter rather than from the
				// intent; only the disconnected state is acted on.
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                /*
                 * 其它用于表示连接状态的常量： STATE_CONNECTING : 正在连接 STATE_DISCONNECTING : 正在断开连接
                 */
				if (BluetoothProfile.STATE_DISCONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
					handleHeadsetDisconnected();
				} else if (BluetoothProfile.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {

				}
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// The wired plug broadcast carries state 0 for unplugged and 1 for plugged;
				// without that extra nothing changes.
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {//拔出
						handleHeadsetDisconnected();
					} else if (intent.getIntExtra("state", 0) == 1) {//插入
						handleHeadsetConnected();
					}
				}
			}
			// The speaker button is refreshed after every headset broadcast.
			if (mChatRoomFragment != null) {
				mChatRoomFragment.refreshSpeakerView();
			}
		}
	}


	/**
	 * Reads routing straight from AudioManager, while isSpeakerOn asks WebRTCManager for its own
	 * flag.
	 */
	public boolean getSpeakerStatus() {
		return mAudioManager.isSpeakerphoneOn();
	}

	public boolean isSpeakerOn() {
		return mWebRTCManager.isSpeackerOn();
	}

	public boolean getCameraStatus() {
		return mWebRTCManager.isOpenCamera();
	}

	public void setSpeakerStatus(boolean isSpeacker) {
		if (mWebRTCManager == null) {
			return;
		}
		mWebRTCManager.setOpenSpeaker(isSpeacker);
	}


	public boolean isMuteEnable() {
		return mWebRTCManager.isOpenMute();
	}

	/**
	 * Marks the request as coming from the user. If overlays are already allowed, or before
	 * Android 6.0, the activity finishes and onStop can then hand the call to the background;
	 * otherwise the flag lets goToFloat open the overlay settings page.
	 */
	public void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				mIsClick = true;
				finish();
			} else {
				mIsClick = true;
			}
		} else {
			mIsClick = true;
			finish();
		}
	}

	/**
	 * The speaker icon falls back to the manager's speaker state, or to off when the manager is
	 * already gone.
	 */
	private void handleHeadsetDisconnected() {
		isConnectedHeadset = false;
		//当耳机未链接时，使用扬声器和听筒时的图标变换
		boolean speakerOn = mWebRTCManager != null ? mWebRTCManager.isOpenSpeaker() : false;
		if (mChatRoomFragment != null) {
			mChatRoomFragment.toggleSpeaker(speakerOn);
		}
	}


	/**
	 * A connected headset or call type 1 forces earpiece routing; otherwise the requested state is
	 * applied.
	 */
	private void checkSpearkerLgoical(boolean openSpeakerOn) {
		if (Utils.isHaveHeadsetOn() || mWebRTCManager.getCallType() == 1) {
			setSpeakerPhoneOn(false);
		} else {
			setSpeakerPhoneOn(openSpeakerOn);
		}
	}

	/**
	 * Each branch writes back the current voice-call volume, leaving the level unchanged. Earpiece
	 * routing uses communication mode from Android 5.0 and normal mode before it.
	 */
	private void setSpeakerPhoneOn(boolean openSpeaker) {
		if (openSpeaker) {
			mAudioManager.setSpeakerphoneOn(true);
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
		} else {
			// 打开听筒模式，mode要设置为MODE_IN_COMMUNICATION
			mAudioManager.setSpeakerphoneOn(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
			} else {//5.0以下只能设置这个
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, curVolume, 0);
			}
		}
	}

	/**
	 * A fresh call raises the voice-call stream to its maximum, then routes to a headset if one is
	 * present, else to the earpiece for call type 1 or the speaker for call type 2; other call
	 * types leave routing as it was.
	 */
	private void initAudio() {
		if (!isFromService) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			// 调整通话时的音量为最大，设了之后，有可能会改变其他音频的音量
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
			if (Utils.isHaveHeadsetOn()) {
				handleHeadsetConnected();
			} else {
				switch (callType) {
					case 1:
						mAudioManager.setSpeakerphoneOn(false);
						break;
					case 2:
						openSpeaker();
						break;
				}
			}
		}
	}

	/**
	 * Audio leaves the loudspeaker so it goes to the headset, the speaker icon shows off, and the
	 * Bluetooth check runs.
	 */
	private void handleHeadsetConnected() {
		isConnectedHeadset = true;
		if (mAudioManager != null)
			mAudioManager.setSpeakerphoneOn(false);
		//耳机链接时，使用扬声器的图标变换
		if (mChatRoomFragment != null) {
			mChatRoomFragment.toggleSpeaker(false);
		}


		dealWithBluetoochLogical();
	}

	/**
	 * True only when the device can use Bluetooth SCO audio outside a phone call.
	 */
	private boolean isDeviceSupportBluetooch() {
		return mAudioManager != null && mAudioManager.isBluetoothScoAvailableOffCall();
	}

	/**
	 * Returns early without an audio manager or SCO support; otherwise releaseBuleetoothRes runs
	 * when Bluetooth is off.
	 */
	private void dealWithBluetoochLogical() {

		if (mAudioManager == null) {
			Log.d(TAG, "dealWithBluetoochLogical: audioManager == null will return");
			return;
		}
		if (!isDeviceSupportBluetooch()) {
			Log.d(TAG, "dealWithBluetoochLogical: cur device not support blueetooch return");
			return;
		}

		if (!Utils.isBluetoothON()) {
			releaseBuleetoothRes();
		}
	}

	private void releaseBuleetoothRes() {

	}

	/**
	 * goToFloat may already finish the activity; the notification service starts either way, and
	 * the final finish covers the case where the float service did not start.
	 */
	private void startFloatViewOrNotify() {
		goToFloat();

		startNotify();


		finish();


	}

	/**
	 * Starts the foreground notification service with the call title and conference;
	 * isSwappedFeeds is passed as an empty string and micEnabled as true.
	 */
	private void startNotify() {
		Intent intent1 = new Intent(this, ConferenceNotifyForegroundService.class);
		intent1.putExtra("targetUserName", mConference.getNameTitle());
		intent1.putExtra("isSwappedFeeds", "");
		intent1.putExtra("micEnabled", true);
		intent1.putExtra(KEY_CONFERENCE.CONFERENCE, mConference);
		startService(intent1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode);


	}

	/**
	 * Hides the control container, asks for a 2:3 portrait window and enters picture-in-picture;
	 * onUserLeaveHint calls it only on Android 8.0 and later.
	 */
	public void enterPIP() {
		PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
		wrContainer.setVisibility(View.GONE);//去掉旋转按钮和聊天界面
		mPictureInPictureParamsBuilder.setAspectRatio(new Rational(2, 3));

		PictureInPictureParams mPictureInPictureParams = mPictureInPictureParamsBuilder.build();
		wr_video_view.requestLayout();
		enterPictureInPictureMode(mPictureInPictureParams);
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
		// The screen size is measured again because drag clamping and grid placement depend on it;
		// restoreView then re-applies the layout at the new size.
		mIsInPictureInPictureMode = isInPictureInPictureMode;

		if (isInPictureInPictureMode) {


			int indentBarHeight = Utils.getScale(this);

			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Point point = new Point();
			windowManager.getDefaultDisplay().getRealSize(point);

			mHeight = point.y;
			mScreenWidth = point.x;
			// Compares the real display height in pixels divided by the window height in dp with
			// Utils.getScale: above it, the dp sizes are converted to pixels; otherwise the dp
			// values are used as they are. A real height of 2340 over 300 dp gives the integer
			// ratio 7.
			if (point.y / newConfig.screenHeightDp > indentBarHeight) {//Dp时通过mHeight转换为Dp,原竖屏幕活动时要转换
				mHeight = Utils.dip2px(this, newConfig.screenHeightDp);
				mScreenWidth = Utils.dip2px(this, newConfig.screenWidthDp);

			} else {
				mHeight = newConfig.screenHeightDp;
				mScreenWidth = newConfig.screenWidthDp;
			}
		} else {

			WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Point point = new Point();
				windowManager.getDefaultDisplay().getRealSize(point);
				mHeight = point.y;
				mScreenWidth = point.x;
			}

			// Leaving picture-in-picture shows the controls again.
			wrContainer.setVisibility(View.VISIBLE);
		}
		restoreView(isInPictureInPictureMode);
	}

	/**
	 * Reopening an existing instance stops the notification service, measures the screen again and
	 * re-applies the layout outside picture-in-picture.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);


		stopService(new Intent(this, ConferenceNotifyForegroundService.class));
		//  UPDATE GLOBALS WITH NEW CONFIGURATION DATA
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Point point = new Point();
			windowManager.getDefaultDisplay().getRealSize(point);
			mHeight = point.y;
			mScreenWidth = point.x;
		}


		restoreView(false);
	}

	/**
	 * One-stream SoundPool on the voice-call stream; the calling and entering sides load the
	 * outgoing tone, the answer side the incoming tone. Playback starts in the load-complete
	 * callback at full volume with loop -1, so the tone repeats until the pool is released.
	 */
	private void initVoipPool() {
		if (pool == null) {
			pool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
		}
		if (mActionFrom.equals(ACTION_FROM_CALLER) || mActionFrom.equals(ACTION_FROM_ENTER)) {
			sourceid = pool.load(this, R.raw.callout, 1);
		} else {
			sourceid = pool.load(this, R.raw.voip_calling, 1);
		}

		pool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
		{
			soundPool.play(sampleId, 1, 1, 1, -1, 1);
		});
	}

	/**
	 * Releasing the pool and setting it to null ends the tone and makes later calls skip this
	 * block; the vibrator is cancelled whether or not it was started.
	 */
	private void stopVoipSoundOrRing() {
		if (pool != null && sourceid != 0) {
			pool.stop(sourceid);
			pool.release();
			pool = null;
		}

		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}

	/**
	 * Reads every launch extra; callType defaults to 1 and the timeout to 30000 ms. The conference
	 * must be present because its local member id is read at once to set LOCAL_KEY.
	 */
	private void getData() {
		Intent intent = getIntent();
		mConference = (ConferenceCaller) intent.getSerializableExtra(KEY_CONFERENCE.CONFERENCE);
		LOCAL_KEY = mConference.getCurMemberBean().getId();
		mActionFrom = intent.getStringExtra(ACTION_FROM);
		mEnterCode = intent.getStringExtra(KEY_CONFERENCE.ENTERCODE);
		mUrl = intent.getStringExtra(KEY_CONFERENCE.URL);
		callType = intent.getIntExtra(KEY_CONFERENCE.CALLTYPE, 1);
		mTimeout = intent.getLongExtra(KEY_CONFERENCE.TIMEOUT, 30 * 1000L);
		closePreServiceByAction(mActionFrom);//从前台服务跳回时，先关闭浮窗和通知服务
	}

	/**
	 * commit only schedules the transaction, so the new fragment's views are not ready when this
	 * returns; each call replaces whatever fragment wr_container holds.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.wr_container, fragment).commit();


	}

	/**
	 * The local sink is found through _infos.get(0), so nothing happens before the local tile
	 * exists; after switching, the preview is mirrored only for the front camera.
	 */
	public void switchCamera() {
		if (mWebRTCManager == null)
			return;
		if (_infos.isEmpty()) return;
		MemberBean memberBean = _infos.get(0);
		WebRTCManager.ProxyVideoSink sink = _sinks.get(memberBean.getId());
		if (sink == null) return;
		mWebRTCManager.switchCamera();
		SurfaceViewRenderer target = sink.getTarget();
		if (target != null) {
			target.setMirror(mWebRTCManager.isFrontCamera());
		}
	}

	/**
	 * The first check is a fast path; the synchronized test-and-set makes exit and finish run once
	 * even if a button and a broadcast race. needSendRequest is passed on to
	 * WebRTCManager.shutDown.
	 */
	public void hangUp(boolean needSendRequest) {
		LoggerEx.info("hangup " + needSendRequest);
		if(isFinished) return;
		boolean shouldDoHangup = false;
		synchronized (this) {
			if(!isFinished) {
				isFinished = true;
				shouldDoHangup = true;
			}
		}
		if(shouldDoHangup){
			LoggerEx.info("hangup start " + needSendRequest);
			exit(needSendRequest);
			finish();
			LoggerEx.info("hangup end " + needSendRequest);
		}
	}

	/**
	 * "audio" and "video" forward the status to the matching toggle; any other string is ignored.
	 */
	public void changeDevice(String audio_video, int status) {
		if (mWebRTCManager != null) {
			switch (audio_video) {
				case "audio":
					mWebRTCManager.toggleAudio(status);
					break;
				case "video":

					mWebRTCManager.toggleVideo(status);
					break;
			}


		}
	}

	public void toggleMic(boolean isNormalOrMute) {
		if(mWebRTCManager == null){
			return;
		}
		mWebRTCManager.toggleMute(isNormalOrMute);
	}

	public void toggleSpeaker(boolean isOpenOrClose) {
		if (mWebRTCManager != null) {
			mWebRTCManager.toggleSpeaker(isOpenOrClose);
		}
	}

	/**
	 * After the manager toggles the camera, the local tile (first entry of roomMembers) is
	 * updated. Turning on shows video and puts the surface on top only when the local tile is the
	 * small one; turning off shows no video, keeping the surface on top when swapped and behind
	 * otherwise.
	 */
	public void toggleCamera(boolean isOpenOrClose) {
		if (mWebRTCManager != null) {
			mWebRTCManager.toggleCamera(isOpenOrClose);




			if (isOpenOrClose) {
				if (_videoViews.size() >= 1 && TCRuntime.roomMembers.size() >= 1) {//本端画面可能因异步尚未初始化完成
					boolean isSwapView = mWebRTCManager.isSwapView();
					ConferenceViewRender conferenceViewRender = _videoViews.get(TCRuntime.roomMembers.get(0).getId());//本端
					if (conferenceViewRender != null) {
						conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(isSwapView);
						conferenceViewRender.getSurfaceViewRenderer().setZOrderMediaOverlay(isSwapView);
						conferenceViewRender.setCallType(2);
						conferenceViewRender.setUserData(TCRuntime.roomMembers.get(0));
					}

				}
			} else {
				if (mWebRTCManager.isSwapView()) {
					ConferenceViewRender conferenceViewRender = _videoViews.get(TCRuntime.roomMembers.get(0).getId());//本端
					if (conferenceViewRender != null) {
						conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(true);
						conferenceViewRender.getSurfaceViewRenderer().setZOrderMediaOverlay(true);
						conferenceViewRender.setCallType(1);
					}
				} else {
					ConferenceViewRender conferenceViewRender = _videoViews.get(TCRuntime.roomMembers.get(0).getId());//本端

					if (conferenceViewRender != null) {
						conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(false);
						conferenceViewRender.getSurfaceViewRenderer().setZOrderMediaOverlay(false);
						conferenceViewRender.setCallType(1);
					}
				}
			}
		}
	}


	/**
	 * Order matters: sinks drop their targets before the surfaces are released so no frame is sent
	 * to a released renderer; then the maps and member list are cleared, the manager shuts down,
	 * and the EGL context is released last. mWebRTCManager becomes null so later callbacks stop at
	 * their null checks.
	 */
	private void exit(boolean needSendRequest) {

		// 释放蓝牙资源
		releaseBuleetoothRes();


		isFinished = true;

		stopVoipSoundOrRing();

		for (WebRTCManager.ProxyVideoSink sink : _sinks.values()) {
			sink.setTarget(null);
		}

		for (ConferenceViewRender connectionRenderer : _videoViews.values()) {
			connectionRenderer.getSurfaceViewRenderer().release();
		}

		_videoViews.clear();
		_sinks.clear();
		// Clearing _infos also clears TCRuntime.roomMembers, since they are the same list.
		_infos.clear();

		if (mWebRTCManager != null) {
			mWebRTCManager.shutDown(needSendRequest);
		}
		if (rootEglBase != null) {
			rootEglBase.release();
		}
		mWebRTCManager = null;




	}


	/**
	 * super is not called, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {


	}


	/**
	 * android 4.4 版本以上该flag的通用性
	 *
	 * @param hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies the same immersive flags as onStart whenever window focus changes.
		super.onWindowFocusChanged(hasFocus);

		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}


	/**
	 * Attaches a forwarded remote video track to peerUserId's tile on the UI thread; other track
	 * types are ignored. The tile is refreshed from the member's video code, its sink is pointed
	 * at the tile's surface and added to the track. If the manager, tile or sink is missing, the
	 * track is not shown.
	 */
	private void addTrack(MediaStreamTrack mediaStreamTrack, String peerUserId) {
		runOnUiThread(() -> {
			if (mediaStreamTrack instanceof VideoTrack) {
				VideoTrack remoteVideoTrack = (VideoTrack) mediaStreamTrack;
				if (mWebRTCManager == null) return;
				// Both branches do the same work; the swapped branch checks for the tile before
				// reading it.
				if (!mWebRTCManager.isSwapView()) {//非小视窗模式
					ConferenceViewRender conferenceViewRender = _videoViews.get(peerUserId);
					if (conferenceViewRender == null) {
						Logger.t(TAG).e("current view is not presence");
						return;
					}

					MemberBean curmember = null;
					for (MemberBean memberBean : _infos) {
						if (memberBean.getId().equals(peerUserId)) {
							curmember = memberBean;
							break;
						}
					}
					WebRTCManager.ProxyVideoSink proxyRenderer = _sinks.get(peerUserId);
					if (proxyRenderer == null) {
						Logger.t(TAG).e("proxyRenderer view is not presence");
						return;
					}
					SurfaceViewRenderer remoteView = conferenceViewRender.getSurfaceViewRenderer();
					conferenceViewRender.setLoading(false);
					if (curmember != null) {
						int videoCode = curmember.getVideo();
						switch (videoCode) {
							case 2:
								conferenceViewRender.setCallType(1);
								break;
							case 1:
								conferenceViewRender.setCallType(2);
								break;
						}
					}
					proxyRenderer.setTarget(remoteView);
					remoteVideoTrack.addSink(proxyRenderer);
				} else {
					if (_videoViews.get(peerUserId) != null) {
						ConferenceViewRender conferenceViewRender = _videoViews.get(peerUserId);

						if (conferenceViewRender == null) {
							Logger.t(TAG).e("current view is not presence");
							return;
						}

						MemberBean curmember = null;
						for (MemberBean memberBean : _infos) {
							if (memberBean.getId().equals(peerUserId)) {
								curmember = memberBean;
								break;
							}
						}
						WebRTCManager.ProxyVideoSink proxyRenderer = _sinks.get(peerUserId);
						if (proxyRenderer == null) {
							Logger.t(TAG).e("proxyRenderer view is not presence");
							return;
						}
						SurfaceViewRenderer remoteView = conferenceViewRender.getSurfaceViewRenderer();
						conferenceViewRender.setLoading(false);
						if (curmember != null) {
							int videoCode = curmember.getVideo();
							switch (videoCode) {
								case 2:
									conferenceViewRender.setCallType(1);
									break;
								case 1:
									conferenceViewRender.setCallType(2);
									break;
							}
						}
						proxyRenderer.setTarget(remoteView);
						remoteVideoTrack.addSink(proxyRenderer);
					}

				}

			}
		});
	}


	/**
	 * Swapped layout for exactly two members: member 1 (remote) fills the screen and member 0
	 * (local) becomes the small draggable tile. For any other size it changes nothing and returns
	 * false.
	 */
	private boolean twoPeople1(int size, boolean isInPictureInPictureMode) {
		if ((size == 2)) {
			// Walking from index 1 down sizes the remote tile first, then removes and re-adds the
			// local tile so it is the last child and drawn on top.
			for (int i = size - 1; i >= 0; i--) {

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				MemberBean memberBean = _infos.get(i);
				ConferenceViewRender conferenceViewRender = _videoViews.get(memberBean.getId());
				if (conferenceViewRender != null) {
					conferenceViewRender.setClickable(false);
					conferenceViewRender.setTvNameVisible(false);
					if (i == 1) {

						conferenceViewRender.getSurfaceViewRenderer().clearImage();
						conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(false);
						conferenceViewRender.getSurfaceViewRenderer().setZOrderMediaOverlay(false);
						conferenceViewRender.setVisibility(View.INVISIBLE);
						conferenceViewRender.setLayoutParams(layoutParams);

						conferenceViewRender.setVisibility(View.VISIBLE);
						int videoCode = memberBean.getVideo();
						switch (videoCode) {
							case 2:
								conferenceViewRender.setCallType(1);
								break;
							case 1:
								conferenceViewRender.setCallType(2);
								break;
						}
						conferenceViewRender.getSurfaceViewRenderer().requestLayout();

					} else {

						conferenceViewRender.getSurfaceViewRenderer().clearImage();
						wr_video_view.removeView(conferenceViewRender);

						wr_video_view.addView(conferenceViewRender);
						conferenceViewRender.setClickable(true);
						if (mWebRTCManager != null) {
							if(mWebRTCManager.get_localVideoTrack().enabled()) {
								conferenceViewRender.setCallType(2);
							} else {
								conferenceViewRender.setCallType(1);
							}
						}



						conferenceViewRender.setOnClickListener(view -> {
							if (_infos.size() == 2)
								toggleSwappedFeeds(!mWebRTCManager.isSwapView(), false);
						});
						conferenceViewRender.setTvNameVisible(false);

						conferenceViewRender.setOnTouchListener((v, event) -> {
							if (_infos.size() > 2) {
								return false;
							}
							int action = event.getAction();
							int x = (int) event.getX();
							int y = (int) event.getY();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									mLastX = x;
									mLastY = y;
									break;
								case MotionEvent.ACTION_MOVE:
									int dx = x - mLastX;
									int dy = y - mLastY;
									if (Math.abs(dx) > 5 || Math.abs(dy) > 5)
										mIsDragged = true;

									FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) v.getLayoutParams();
									int left = v.getLeft() + dx;
									int top = v.getTop() + dy;

									left = left > 0 ? left : 0;
									left = left < mScreenWidth - v.getWidth() ? left : mScreenWidth - v.getWidth();
									top = top > 0 ? top : 0;
									top = top < mHeight - v.getHeight() ? top : mHeight - v.getHeight();

									layoutParams1.gravity = Gravity.NO_GRAVITY;
									layoutParams1.leftMargin = left;
									layoutParams1.topMargin = top;
									v.setLayoutParams(layoutParams1);
									break;
								case MotionEvent.ACTION_UP:
									boolean isDragged = mIsDragged;
									mIsDragged = false;
									return isDragged;

							}


							return false;
						});
						// With mScreenWidth 1080, getWidth(2) is 540: in picture-in-picture the
						// tile is 540 tall, 360 wide, with top margin 540*2/3/3*2 = 240; otherwise
						// it is 360 tall and 270 wide, 22 dp from the end edge and 120 dp from the
						// top.
						if (isInPictureInPictureMode) {
							layoutParams.height = getWidth(_infos.size());
							layoutParams.width = getWidth(_infos.size()) * 2 / 3;

							layoutParams.gravity = Gravity.END;
							layoutParams.rightMargin = Utils.dip2px(this, 16);

							layoutParams.topMargin = getWidth(_infos.size()) * 2 / 3 / 3 * 2;
						} else {
							layoutParams.height = getWidth(size) * 2 / 3;
							layoutParams.width = getWidth(size) / 2;
							layoutParams.gravity = Gravity.END;
							layoutParams.rightMargin = Utils.dip2px(this, 22);

							layoutParams.topMargin = Utils.dip2px(this, 120);
						}


						conferenceViewRender.setLayoutParams(layoutParams);

						conferenceViewRender.getSurfaceViewRenderer().requestLayout();

					}


				}


			}

			return true;
		}
		return false;
	}

	/**
	 * Unswapped layout: member 0 (local) fills the screen and member 1 becomes the small draggable
	 * tile on top, sized as in twoPeople1. It returns true for any size up to two, including zero
	 * or one, so callers skip the grid for those sizes.
	 */
	private boolean twoPeople(int size, boolean isInPictureInPictureMode) {
		if (size <= 2) {
			for (int i = 0; i < size; i++) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				MemberBean memberBean = _infos.get(i);
				ConferenceViewRender conferenceViewRender = _videoViews.get(memberBean.getId());
				if (conferenceViewRender != null) {
					conferenceViewRender.setTvNameVisible(false);
					if (i == 0) {


						conferenceViewRender.setClickable(false);

						conferenceViewRender.getSurfaceViewRenderer().clearImage();
						// renderer keeps the last full-screen local tile.
						renderer = conferenceViewRender;

						conferenceViewRender.setLayoutParams(layoutParams);

						if (mWebRTCManager != null) {
							if(mWebRTCManager.get_localVideoTrack().enabled()) {
								conferenceViewRender.setCallType(2);
							} else {
								conferenceViewRender.setCallType(1);
							}
						}

					} else {
						conferenceViewRender.getSurfaceViewRenderer().clearImage();

						conferenceViewRender.setClickable(true);
						// Re-adding puts the remote tile last so it is drawn over the local one.
						wr_video_view.removeView(conferenceViewRender);
						wr_video_view.addView(conferenceViewRender);
						int videoCode = memberBean.getVideo();
						switch (videoCode) {
							case 2:
								conferenceViewRender.setCallType(1);
								break;
							case 1:
								conferenceViewRender.setCallType(2);
								break;
						}

						conferenceViewRender.setOnClickListener(view -> {
							if (_infos.size() == 2)
								toggleSwappedFeeds(!mWebRTCManager.isSwapView(), false);
						});
						conferenceViewRender.setTvNameVisible(false);

						conferenceViewRender.setOnTouchListener((v, event) -> {
							if (_infos.size() > 2) {
								return false;
							}
							int action = event.getAction();
							int x = (int) event.getX();
							int y = (int) event.getY();
							switch (action) {
								case MotionEvent.ACTION_DOWN:
									mLastX = x;
									mLastY = y;
									break;
								case MotionEvent.ACTION_MOVE:
									int dx = x - mLastX;
									int dy = y - mLastY;
									if (Math.abs(dx) > 5 || Math.abs(dy) > 5)
										mIsDragged = true;

									FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) v.getLayoutParams();
									int left = v.getLeft() + dx;
									int top = v.getTop() + dy;

									left = left > 0 ? left : 0;
									left = left < mScreenWidth - v.getWidth() ? left : mScreenWidth - v.getWidth();
									top = top > 0 ? top : 0;
									top = top < mHeight - v.getHeight() ? top : mHeight - v.getHeight();

									layoutParams1.gravity = Gravity.NO_GRAVITY;
									layoutParams1.leftMargin = left;
									layoutParams1.topMargin = top;
									v.setLayoutParams(layoutParams1);
									break;
								case MotionEvent.ACTION_UP:
									boolean isDragged = mIsDragged;
									mIsDragged = false;
									return isDragged;

							}


							return false;
						});

						conferenceViewRender.getSurfaceViewRenderer().setZOrderOnTop(true);

						if (isInPictureInPictureMode) {
							layoutParams.height = getWidth(_infos.size());
							layoutParams.width = getWidth(_infos.size()) * 2 / 3;

							layoutParams.gravity = Gravity.END;
							layoutParams.rightMargin = Utils.dip2px(this, 16);
							layoutParams.topMargin = getWidth(_infos.size()) * 2 / 3 / 3 * 2;
						} else {
							layoutParams.height = getWidth(size) * 2 / 3;
							layoutParams.width = getWidth(size) / 2;
							layoutParams.gravity = Gravity.END;
							layoutParams.rightMargin = Utils.dip2px(this, 22);

							layoutParams.topMargin = Utils.dip2px(this, 120);
						}


						conferenceViewRender.setLayoutParams(layoutParams);

						conferenceViewRender.getSurfaceViewRenderer().requestLayout();

					}

				}


			}

			return true;
		}
		return false;
	}

	/**
	 * Copy of the last value passed to toggleSwappedFeeds; the code here reads
	 * WebRTCManager.isSwapView instead.
	 */
	boolean sSwappedFeeds = false;

	/**
	 * 切换大小画面：swappedFeeds为true时本端为小画面
	 *
	 * @param swappedFeeds
	 */
	private void toggleSwappedFeeds(boolean swappedFeeds, boolean isInPictureInPictureMode) {

		// The swap state is stored in the manager first because the layout helpers and click
		// handlers read it from there; with more than two members neither layout helper acts, so
		// only the stored state changes.
		mWebRTCManager.setSwapView(swappedFeeds);
		Logger.t(TAG).d(swappedFeeds);

		if (swappedFeeds) {
			twoPeople1(_infos.size(), isInPictureInPictureMode);
		} else {
			twoPeople(_infos.size(), isInPictureInPictureMode);
		}
		sSwappedFeeds = swappedFeeds;

	}


	/**
	 * Tapping the root view shows or hides the call controls; the LayoutTransition animates tiles
	 * as they are added and removed.
	 */
	private void initView() {

		FrameLayout rootView = findViewById(R.id.root_view);
		rootView.setOnClickListener(v -> {
			if (mChatRoomFragment != null) {
				mChatRoomFragment.showOrHide();
			}
		});


		wr_video_view = this.findViewById(R.id.wr_video_view);
		mLayoutTransition = new LayoutTransition();
		wr_video_view.setLayoutTransition(mLayoutTransition);

		wrContainer = this.findViewById(R.id.wr_container);
	}

	/**
	 * Configures appearing tiles to flip 90 degrees about the Y axis and back, disappearing tiles
	 * to flip about the X axis over the default disappearing duration, and a 30 ms stagger for
	 * neighbouring changes.
	 */
	private void setTransition() {
		ObjectAnimator anim5 = ObjectAnimator
				.ofFloat(null, "rotationY", 0f, 90f, 0f);
		mLayoutTransition.setAnimator(LayoutTransition.APPEARING, anim5);


		ObjectAnimator anim6 = ObjectAnimator
				.ofFloat(null, "rotationX", 0f, -90f, 0f).
						setDuration(mLayoutTransition.getDuration(LayoutTransition.DISAPPEARING));
		mLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, anim6);

		mLayoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 30);
		mLayoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30);
	}

	/**
	 * getRealSize gives the full display including system bars, matching the immersive layout;
	 * this must run after initView because it resizes wr_video_view.
	 */
	private void initVar() {
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Point point = new Point();
			windowManager.getDefaultDisplay().getRealSize(point);
			mHeight = point.y;
			mScreenWidth = point.x;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wr_video_view.setLayoutParams(layoutParams);
	}

	/**
	 * If no permission request is needed the local preview starts now; otherwise it is started
	 * from onRequestPermissionsResult.
	 */
	private void startCall() {
		if (!PermissionUtil.isNeedRequestPermission(this)) {
			mWebRTCManager.showLocalView((mediaStreamType, socketId) -> addLocalView(mediaStreamType));
		}
	}


	/**
	 * Tears down one member's tile on the UI thread: drops the saved track, detaches and releases
	 * the renderer, removes the member from _sinks, _videoViews and _infos, passes the new count
	 * to changeCapture and lays out the rest. A null id or an unknown tile stops early.
	 */
	private void removeView(String socketId) {
		runOnUiThread(() -> {
			if (socketId == null)
				return;
			TCRuntime.roomVideoTrack.remove(socketId);
			WebRTCManager.ProxyVideoSink sink = _sinks.get(socketId);

			ConferenceViewRender conferenceViewRender = _videoViews.get(socketId);

			if (conferenceViewRender == null) return;

			SurfaceViewRenderer surfaceViewRenderer = conferenceViewRender.getSurfaceViewRenderer();
			if (sink != null) {
				sink.setTarget(null);
			}

			surfaceViewRenderer.release();

			_sinks.remove(socketId);
			Logger.t(TAG).d("remove sink" + socketId);

			_videoViews.remove(socketId);

			MemberBean memberBean = null;
			for (MemberBean mMemberBean : _infos) {
				if (mMemberBean.getId().equals(socketId)) {
					memberBean = mMemberBean;
					break;
				}
			}

			_infos.remove(memberBean);


			wr_video_view.removeView(conferenceViewRender);
			if (mWebRTCManager != null)
				mWebRTCManager.changeCapture(_infos.size());
			int size = _infos.size();
			if (size > 2) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				wr_video_view.setLayoutParams(layoutParams);

			} else {
				wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Two or fewer remaining members use the unswapped two-person layout. Larger rooms are
			// re-gridded: on a 1080x2340 screen with 3 left, tiles are 540x1170 at (0,0), (540,0)
			// and (0,1170).
			if (twoPeople(size, false)) {
				return;
			}
			for (int i = 0; i < _infos.size(); i++) {
				MemberBean memberBean2 = _infos.get(i);
				ConferenceViewRender conferenceViewRender2 = _videoViews.get(memberBean2.getId());
				if (conferenceViewRender2 == null) return;

				FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams2.height = getHeight(size);
				layoutParams2.width = getWidth(size);
				layoutParams2.leftMargin = getX(size, i);
				layoutParams2.topMargin = getY(size, i);
				conferenceViewRender2.setLayoutParams(layoutParams2);
			}
		});
	}


	/**
	 * Adds a tile for a newly reported member on the UI thread, or refreshes an existing one. It
	 * ignores a null id, a finished call and a room that already holds four members.
	 */
	private void addView(MemberBean memberBean) {

		runOnUiThread(() -> {

			if (memberBean.getId() == null)
				return;
			if (mWebRTCManager == null)
				return;
			if (_infos.size() == 4) {
				return;
			}


			boolean memberExist = false;
			// TCRuntime.roomMembers is the same list as _infos, so this is the membership test.
			for (MemberBean mMember : TCRuntime.roomMembers) {//这里的_infos是引用，与activity中的成员变量_infos是一个对象。这里取的是roomMembers
				if (memberBean.getId().equals(mMember.getId())) {
					memberExist = true;
					break;
				}
			}

			if (!memberExist) {//新增
				Logger.t(TAG).d("current member not exist ");

				ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
				SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

				videoView.init(rootEglBase.getEglBaseContext(), null);
				videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				videoView.setMirror(false);
				videoView.setEnableHardwareScaler(true);
				// The sink gets its target now but is added to the track later, in addTrack, once
				// the track is forwarded.
				WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
				sink.setTarget(videoView);
				_videoViews.put(memberBean.getId(), conferenceViewRenderer);
				_sinks.put(memberBean.getId(), sink);
				Logger.t(TAG).d("add sink " );
				_infos.add(memberBean);
				conferenceViewRenderer.setUserData(memberBean);
				// New tiles start without video until the member's video state arrives.
				conferenceViewRenderer.setCallType(1);
				wr_video_view.addView(conferenceViewRenderer);
				int size = _infos.size();
				// Marking the layout as swapped before twoPeople1 makes the new member full-screen
				// and the local user small; twoPeople1 acts only when the room now holds exactly
				// two members.
				mWebRTCManager.setSwapView(true);//表示小屏
				if (twoPeople1(size, false)) {
					mWebRTCManager.changeCapture(_infos.size());
					return;
				}
				if (size > 2) {
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.gravity = Gravity.CENTER;
					wr_video_view.setLayoutParams(layoutParams);
					// With three or more members the swap flag is reset (twoPeople does nothing at
					// this size) and the loop below places every tile; 3 members on a 1080x2340
					// screen give 540x1170 tiles at (0,0), (540,0) and (0,1170).
					toggleSwappedFeeds(false, false);

				} else {
					wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}

				for (int i = 0; i < size; i++) {
					MemberBean memberBean2 = _infos.get(i);
					ConferenceViewRender conferenceViewRender2 = _videoViews.get(memberBean2.getId());
					if (conferenceViewRender2 == null) return;

					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					layoutParams2.height = getHeight(size);
					layoutParams2.width = getWidth(size);
					layoutParams2.leftMargin = getX(size, i);
					layoutParams2.topMargin = getY(size, i);
					conferenceViewRender2.setTvNameVisible(true);
					conferenceViewRender2.setLayoutParams(layoutParams2);
					conferenceViewRender2.getSurfaceViewRenderer().setZOrderOnTop(false);
					conferenceViewRender2.getSurfaceViewRenderer().requestLayout();


				}
				// changeCapture receives the new member count.
				mWebRTCManager.changeCapture(_infos.size());
			} else {
				Logger.t(TAG).d("current member exist ");

				ConferenceViewRender conferenceViewRender = null;
				// An existing member's tile is refreshed only while the layout is swapped;
				// otherwise the call has no visible effect.
				if(mWebRTCManager != null && mWebRTCManager.isSwapView()) {
					conferenceViewRender = _videoViews.get(memberBean.getId());
				}

				if (conferenceViewRender != null) {
					conferenceViewRender.setLoading(!memberBean.isConnected());
					int videoCode = memberBean.getVideo();
					switch (videoCode) {
						case 2:
							// 对方关闭摄像头
							conferenceViewRender.setCallType(1);
							break;
						case 1:
							// 对方打开摄像头
							conferenceViewRender.setCallType(2);
							break;
					}

					if (_infos.size() > 2)
						conferenceViewRender.setTvNameVisible(true);

				}
			}
		});
	}

	//测试用：按id添加一个画面
	private void addViewFortest(String socketId) {

		// Adds a placeholder member named "test" plus the id, with its own tile and sink. In the
		// background it broadcasts event type 3 instead of showing the tile; otherwise two members
		// take the unswapped layout and larger rooms the grid, with the swap reset at three
		// members.
		boolean memberExist = false;
		if (_infos.size() == 4) {
			return;
		}
		ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
		SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

		videoView.init(rootEglBase.getEglBaseContext(), null);
		videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		videoView.setMirror(false);
		videoView.setEnableHardwareScaler(true);

		WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
		sink.setTarget(videoView);
		_videoViews.put(socketId, conferenceViewRenderer);
		_sinks.put(socketId, sink);
		Logger.t(TAG).d("add sink " + socketId);

		for (MemberBean memberBean : _infos) {
			if (socketId.equals(memberBean.getId())) {
				memberExist = true;
				break;
			}
		}
		MemberBean memberBean = new MemberBean(socketId);
		memberBean.setName("test" + socketId);

		if (!memberExist) {
			_infos.add(memberBean);
		}
		conferenceViewRenderer.setUserData(memberBean);

		if (isInBackGround) {
			Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
			WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
			webRTCConferenceEvent.setEventType(3);
			intent.putExtra("event", webRTCConferenceEvent);
			LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
			return;
		}

		wr_video_view.addView(conferenceViewRenderer);


		int size = _infos.size();

		if (twoPeople(size, false))
			return;


		if (size > 2) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			wr_video_view.setLayoutParams(layoutParams);
		} else {
			wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		for (int i = 0; i < size; i++) {
			MemberBean memberBean2 = _infos.get(i);
			ConferenceViewRender conferenceViewRender2 = _videoViews.get(memberBean2.getId());
			if (conferenceViewRender2 == null) return;

			FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams2.height = getHeight(size);
			layoutParams2.width = getWidth(size);
			layoutParams2.leftMargin = getX(size, i);
			layoutParams2.topMargin = getY(size, i);
			conferenceViewRender2.setLayoutParams(layoutParams2);
			conferenceViewRender2.getSurfaceViewRenderer().setZOrderOnTop(false);
			conferenceViewRender2.getSurfaceViewRenderer().requestLayout();
		}

		if (size == 3) {
			toggleSwappedFeeds(false, false);
		}
		if (mWebRTCManager == null) return;
		mWebRTCManager.changeCapture(_infos.size());
	}

	/**
	 * Half the screen height for up to four members, a third beyond that; for 2340 pixels that is
	 * 1170 or 780.
	 */
	private int getHeight(int size) {
		if (size <= 4) {
			return mHeight / 2;
		} else if (size <= 9) {
			return mHeight / 3;
		} else return mHeight / 3;

	}

	/**
	 * Half the screen width for up to four members, a third beyond that; for 1080 pixels that is
	 * 540 or 360.
	 */
	private int getWidth(int size) {
		if (size <= 4) {
			return mScreenWidth / 2;
		} else if (size <= 9) {
			return mScreenWidth / 3;
		} else return mScreenWidth / 3;

	}

	/**
	 * Up to four members use two columns from i % 2; five to nine use three columns from i % 3,
	 * with a short last row shifted right to center it. On a 1080-pixel screen, five members put
	 * tiles 3 and 4 at 180 and 540, and seven put tile 6 at 360. Larger sizes return 0.
	 */
	private int getX(int size, int i) {
		if (size <= 4) {
			if (size == 3) {
				int k = i % 2;
				if (k == 1) return k * mScreenWidth / 2;
			}
			return i % 2 * mScreenWidth / 2;
		} else if (size <= 9) {
			if (size == 5) {
				if (i == 3) return mScreenWidth / 6;
				if (i == 4) return mScreenWidth / 2;
			}
			if (size == 7) {
				if (i == 6) return mScreenWidth / 3;
			}
			if (size == 8) {
				if (i == 6) return mScreenWidth / 6;
				if (i == 7) return mScreenWidth / 2;
			}
			int k = i % 3;
			return k * mScreenWidth / 3;
		} else return 0;

	}

	/**
	 * Up to four members: first row at 0, second at half the height. Five to nine take row offsets
	 * from the screen width: five puts indices 0 and 1 at 0 and the rest at width/2; six puts the
	 * first three at width/2 - width/3 (180 for 1080) and the rest at 540; seven to nine use rows
	 * of three at 0, width/3 and 2*width/3. Larger sizes return 0.
	 */
	private int getY(int size, int i) {
		if (size <= 4) {
			return i == 0 || i == 1 ? 0 : mHeight / 2;
		} else if (size <= 5) {
			return i < 2 ? 0 : mScreenWidth / 2;
		} else if (size < 7) {
			return i < 3 ? mScreenWidth / 2 - mScreenWidth / 3 : mScreenWidth / 2;
		} else if (size <= 9) {
			return i < 3 ? 0 : i < 6 ? mScreenWidth / 3 : (mScreenWidth / 3) * 2;
		} else return 0;
	}




	/**
	 * The first denied permission sets mIsClick and finishes the activity; when every permission
	 * is granted mIsClick ends false. The local preview is then requested through showLocalView in
	 * either case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				mIsClick = true;
				finish();
				break;
			} else {
				mIsClick = false;
			}
		}
		mWebRTCManager.showLocalView((mediaStreamType, socketId) -> addLocalView(mediaStreamType));
	}

	/**
	 * Builds the local tile on the UI thread, keyed by LOCAL_KEY; it reads the stream's first
	 * video track, so the stream needs one, and shows video only if that track is enabled. The
	 * local member is added to _infos if missing. Two or fewer members take the unswapped layout;
	 * otherwise tiles become getWidth(size) squares placed by the grid helpers.
	 */
	private void addLocalView(MediaStream mediaStream) {
		runOnUiThread(() -> {
			ConferenceViewRender conferenceViewRenderer = new ConferenceViewRender(this);
			conferenceViewRenderer.setTvNameVisible(false);
			// 本机
			boolean isVideo = mediaStream.videoTracks.get(0).enabled();
			conferenceViewRenderer.setLoading(false);// 本机不需要暂停
			MemberBean memberBean = mConference.getCurMemberBean();
			if (isVideo)
				conferenceViewRenderer.setCallType(2);
			else {
				conferenceViewRenderer.setCallType(1);
			}
			conferenceViewRenderer.setUserData(memberBean);
			SurfaceViewRenderer videoView = conferenceViewRenderer.getSurfaceViewRenderer();

			videoView.init(rootEglBase.getEglBaseContext(), null);
			videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
			videoView.setMirror(false);
			videoView.setEnableHardwareScaler(true);

			WebRTCManager.ProxyVideoSink sink = new WebRTCManager.ProxyVideoSink();
			sink.setTarget(videoView);
			if (mediaStream.videoTracks.size() > 0) {
				mediaStream.videoTracks.get(0).addSink(sink);
			}
			_videoViews.put(LOCAL_KEY, conferenceViewRenderer);
			_sinks.put(LOCAL_KEY, sink);
			Logger.t(TAG).d("add sink " + LOCAL_KEY);
			boolean memberExist = false;
			for (MemberBean memberBean1 : _infos) {
				if (LOCAL_KEY.equals(memberBean1.getId())) {
					memberExist = true;
					break;
				}
			}
			if (!memberExist) {
				_infos.add(memberBean);
			}
			conferenceViewRenderer.setUserData(memberBean);
			wr_video_view.addView(conferenceViewRenderer);
			int size = _infos.size();

			if (twoPeople(size, false))
				return;


			if (size > 2) {
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				wr_video_view.setLayoutParams(layoutParams);
			} else {
				wr_video_view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			for (int i = 0; i < size; i++) {
				MemberBean memberBean2 = _infos.get(i);
				ConferenceViewRender conferenceViewRender2 = _videoViews.get(memberBean2.getId());
				if (conferenceViewRender2 == null) return;

				FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams2.height = getWidth(size);
				layoutParams2.width = getWidth(size);
				layoutParams2.leftMargin = getX(size, i);
				layoutParams2.topMargin = getY(size, i);
				conferenceViewRender2.setLayoutParams(layoutParams2);
			}
		});


	}

	/**
	 * From Android 6.0 the floating window needs overlay permission: when granted, the float
	 * service starts with the conference and the activity finishes; when not, the settings page
	 * opens with request code 14, but only after a user request set mIsClick. Before 6.0 the
	 * service starts directly.
	 */
	public void goToFloat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(this, ConferenceFloatService.class);
				intent.putExtra(KEY_CONFERENCE.CONFERENCE, mConference);
				startService(intent);
				finish();
			} else if (mIsClick) {
				try {
					startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 14);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Intent intent = new Intent(this, ConferenceFloatService.class);
			intent.putExtra(KEY_CONFERENCE.CONFERENCE, mConference);
			startService(intent);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the overlay settings with permission granted finishes the activity, so
		// the handoff in onStop can run.
		if (requestCode == 14) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					finish();
				}
			}
		}
	}


	@Override
	public void onSetLocalStream(MediaStream stream, String socketId) {

	}


	/**
	 * False once the manager is gone; otherwise whether the local video track is enabled.
	 */
	public boolean getLocalTrackVisible() {
		if (mWebRTCManager == null) {
			return false;
		}
		return mWebRTCManager.get_localVideoTrack().enabled();
	}

	/**
	 * The room holds at most four media users: with two present, 4 - 2 = 2 more can be invited,
	 * and with four or more nothing happens. The free count and the ids of everyone except the
	 * local user go out as event type 4 on the conference broadcast; isNeedIntercep keeps the
	 * coming onStop from sending the call to the background.
	 */
	public void addMember() {
		if (mWebRTCManager == null) {
			return;
		}
		int enterCount = 4 - mWebRTCManager.getMediaUserSize();
		if (enterCount <= 0) {
			return;
		}
		ArrayList<String> preSelfIds = new ArrayList<String>();
		for (MemberBean f : TCRuntime.roomMembers) {
			preSelfIds.add(f.getId());
		}
		preSelfIds.remove(mConference.getCurMemberBean().getId());

		isNeedIntercep = true;
		WebRTCAddMemData webRTCAddMemData = new WebRTCAddMemData(preSelfIds, 4 - mWebRTCManager.getMediaUserSize());
		Intent intent = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
		WebRTCConferenceEvent webRTCConferenceEvent = new WebRTCConferenceEvent();
		webRTCConferenceEvent.setEventType(4);
		webRTCConferenceEvent.setData(webRTCAddMemData);
		intent.putExtra("event", webRTCConferenceEvent);
		LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent);
	}

	/**
	 * 安卓8.0及以上直接进入画中画，无需额外的浮窗service
	 */
	@Override
	protected void onUserLeaveHint() {
		// The notification service starts with the same extras as startNotify before the activity
		// enters picture-in-picture.
		super.onUserLeaveHint();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(this, ConferenceNotifyForegroundService.class);
			intent.putExtra("targetUserName", mConference.getNameTitle());
			intent.putExtra("isSwappedFeeds", "");
			intent.putExtra("micEnabled", true);
			intent.putExtra(KEY_CONFERENCE.CONFERENCE, mConference);
			startService(intent);

			enterPIP();
		}
	}

	private void initEvent() {


	}

}
