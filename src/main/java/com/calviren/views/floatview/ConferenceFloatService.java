/*
 * Keeps a draggable overlay window on screen that shows the conference's video tiles while the
 * app's activity is not in front. onCreate creates the shared EGL context, the WebRTCManager, the
 * overlay window and its tiles, built from the member list in TCRuntime, and then subscribes to
 * local broadcasts. onStartCommand reads the conference and registers the WebRTCManager listeners.
 * Those listeners add or remove tiles, attach tracks and refresh state. Every change to tiles goes
 * through mHandler, which keeps the maps _videoViews and _sinks (keyed by member id) in step with
 * _infos. Clicking the window reopens ConferenceActivity and stops the service.
 */
package com.calviren.views.floatview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calviren.cloud.R;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.rx.RxLocalBroadcastReceiver;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.ConferenceViewRender;
import com.calviren.views.util.TimeUtil;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;
import com.calviren.views.widget.InterceptFrameLayout;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class ConferenceFloatService extends Service {

    private static final String TAG = "FloatService";
    private WebRTCManager mWebRTCManager;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * Built when the service object is constructed on the main thread, so each post below runs its
     * tile and map changes there, one after another, in posting order.
     */
    private Handler mHandler = new Handler();
    private InterceptFrameLayout mFloatView;
    private int mFloatWinWidth;
    private int mFloatWinHeight;
    private EglBase rootEglBase;

    /**
     * Mirrors the last value passed to toggleSwappedFeeds; the same value is also pushed to
     * WebRTCManager.setSwapView, which the listeners read.
     */
    boolean sSwappedFeeds = false;

    /**
     * One tile per member id; a member's entry here, its sink in _sinks and its entry in _infos
     * are added and removed together by addView and removeView.
     */
    private Map<String, ConferenceViewRender> _videoViews = new ArrayMap<>();
    private boolean mMoved;
    private ConferenceCaller mConference;
    private TextView tvTimeShow;
    private View audioLayout;
    private TextView audioTimeTv;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.t(TAG).d("onStartCommand");

        // Runs before the listeners are registered so that mConference is set on every start;
        // initWebRTCManager relies on mWebRTCManager already built in onCreate.
        getDataFromIntent(intent);

        initWebRTCManager();
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Of the extras, only the serialized conference is kept in a field. If the intent or its
     * extras are null, the previous mConference stays.
     */
    private void getDataFromIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("micEnabled")) {
                boolean micEnabled = intent.getExtras().getBoolean("micEnabled");
            }
            if (intent.getExtras().containsKey("speakerEnabled")) {
                boolean speakerEnabled = intent.getExtras().getBoolean("speakerEnabled");
            }
            if (intent.getExtras().containsKey("isSwappedFeeds")) {
                boolean isSwappedFeeds = intent.getExtras().getBoolean("isSwappedFeeds", true);
            }
            // Stored so that maxZoom2WebRtcActivity can hand the same conference back to the
            // activity.
            mConference = (ConferenceCaller) intent.getSerializableExtra("conference");
        }
    }

    private void initWebRTCManager() {
        // Registers the callbacks that keep the tiles in sync with room state; each one defers its
        // work to mHandler rather than touching views on the caller's thread.
        mWebRTCManager.setCurUserStateChangeChange(new WebRTCManager.CurRoomUserStateChangeChange() {
            @Override
            public void onCurUserStateChange(MemberBean memberBeans) {
                mHandler.post(() -> {
                    // With fewer than two members there is no layout in which a tile is picked by
                    // swap state, so the update is dropped.
                    if (_infos.size() < 2) {
                        return;
                    }
                    Logger.t(TAG).d("cur user info change" + memberBeans);
                    final MemberBean firstMember = _infos.get(0);
                    final MemberBean secondMember = _infos.get(1);
                    // Only the avatar is copied into the list entry at index 0; the whole incoming
                    // bean is given to the chosen tile below.
                    firstMember.setAvatar(memberBeans.getAvatar());

                    ConferenceViewRender firstRender;
                    // When the feeds are swapped, toggleSwappedFeeds labels the second member's
                    // tile with the first member's data, so that tile is the one to update.
                    if (mWebRTCManager.isSwapView()) {
                        firstRender = _videoViews.get(secondMember.getId());
                    } else {
                        firstRender = _videoViews.get(firstMember.getId());
                    }
                    if (null != firstRender) {
                        firstRender.setUserData(memberBeans);
                    }
                });
            }

            @Override
            public void onRemoteUserStateChange(MemberBean memberBean) {
                // Checked before posting because the merge loop below compares ids with equals and
                // needs a non-null id to match.
                if (memberBean.getId() == null) {
                    return;
                }
                mHandler.post(() -> {
                    final String id = memberBean.getId();
                    if (_infos.size() < 2) {
                        return;
                    }
                    // Merges video, connection and audio state into every list entry with a
                    // matching id, so later layout and swap code reads the new values.
                    for (int i = 0; i < _infos.size(); i++) {
                        final MemberBean memberBean1 = _infos.get(i);
                        if (memberBean1.getId().equals(id)) {
                            memberBean1.setVideo(memberBean.getVideo());
                            memberBean1.setConnected(memberBean.isConnected());
                            memberBean1.setAudio(memberBean.getAudio());
                        }
                    }
                    ConferenceViewRender conferenceViewRender2 = null;
                    // While swapped, a remote feed is drawn in the tile owned by the member at
                    // index 0, so that tile is updated instead of the one keyed by the remote id.
                    if (mWebRTCManager.isSwapView()) {
                        final MemberBean memberBean2 = _infos.get(0);
                        conferenceViewRender2 = _videoViews.get(memberBean2.getId());
                    } else {
                        conferenceViewRender2 = _videoViews.get(id);
                    }
                    if (null == conferenceViewRender2) {
                        return;
                    }
                    // A disconnected member shows the loading state; a connected one hides it.
                    if (memberBean.isConnected()) {
                        conferenceViewRender2.setLoading(false);
                    } else {
                        conferenceViewRender2.setLoading(true);
                    }
                    // Video code 1 maps to call type 2 and code 2 to call type 1; 0 or any other
                    // value leaves the call type as it is. Case 1 repeats the loading update
                    // before it sets the type.
                    switch (memberBean.getVideo()) {
                        case 0:
                        default:
                            return;
                        case 1:
                            if (memberBean.isConnected()) {
                                conferenceViewRender2.setLoading(false);
                            } else {
                                conferenceViewRender2.setLoading(true);
                            }
                            conferenceViewRender2.setCallType(2);
                            return;
                        case 2:
                            conferenceViewRender2.setCallType(1);
                            return;
                    }
                });
            }
        });

        // Formats the elapsed seconds through TimeUtil and writes the same text to both time
        // labels.
        mWebRTCManager.setCallTimerListener(time -> {
            String s = TimeUtil.secToTime(time);
            tvTimeShow.setText(s);
            audioTimeTv.setText(s);
        });

        // Peer join and leave events become addView and removeView, which both post their work to
        // mHandler.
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

        mWebRTCManager.setConnecStatusListener(() -> {
        });
        // Forwarded tracks are routed to addTrack, which attaches them only if a tile and a sink
        // already exist for that user.
        mWebRTCManager.setForwardingManagerObserver((track, userId) -> addTrack(track, userId));
    }

    /**
     * The ProxyVideoSink for each member id; the sink, not the renderer, is attached to the track,
     * so toggleSwappedFeeds can move a feed by retargeting the sink.
     */
    private Map<String, WebRTCManager.ProxyVideoSink> _sinks = new ArrayMap<>();

    /**
     * Tears down one member's tile, then re-lays out the rest. A null id or an id with no tile is
     * ignored.
     */
    private void removeView(String userId) {
        mHandler.post(() -> {
            if (userId == null) {
                return;
            }
            final WebRTCManager.ProxyVideoSink proxyVideoSink = _sinks.get(userId);
            final ConferenceViewRender render = _videoViews.get(userId);
            if (render == null) {
                return;
            }
            final SurfaceViewRenderer surfaceViewRenderer1 = render.getSurfaceViewRenderer();
            // The sink is detached before the renderer is released so that frames still arriving
            // on the track are not sent to a released surface.
            if (proxyVideoSink != null) {
                proxyVideoSink.setTarget((SurfaceViewRenderer) null);
            }
            surfaceViewRenderer1.release();
            _sinks.remove(userId);
            _videoViews.remove(userId);

            MemberBean remove = null;
            for (MemberBean item : _infos) {
                if (item.getId().equals(userId)) {
                    remove = item;
                    break;
                }

            }
            // If no entry matches, null is passed to remove.
            _infos.remove(remove);
            mFloatView.removeView(render);
            // Tells the manager the new member count after the list has shrunk.
            mWebRTCManager.changeCapture(_infos.size());
            int count = _infos.size();
            // Above two members the container wraps its height and is centred.
            if (count > 2) {
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                mFloatView.setLayoutParams(layoutParams);
            } else {
                mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // For two or fewer members, twoPeople sets up the full-screen and small-tile layout
            // and the grid step is skipped.
            boolean two = twoPeople(count);
            if (two) {
                return;
            }
            // Reflows the remaining three or four tiles into the 2x2 grid by their new list
            // positions.
            for (int i = 0; i < _infos.size(); i++) {
                final MemberBean memberBean2 = _infos.get(i);
                ConferenceViewRender render2 = _videoViews.get(memberBean2.getId());
                if (null == render2) {
                    // A member without a tile stops the loop, so any later tiles keep their old
                    // layout parameters.
                    return;
                }
                final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.height = getHeight(count);
                layoutParams2.width = getWidth(count);
                layoutParams2.leftMargin = getX(count, i);
                layoutParams2.topMargin = getY(count, i);
                render2.setLayoutParams(layoutParams2);
            }
        });
    }

    /**
     * Only video tracks are handled; any other kind of track is ignored.
     */
    private void addTrack(MediaStreamTrack mediaStreamTrack, String userId) {
        mHandler.post(() -> {
            if (mediaStreamTrack instanceof VideoTrack) {
                final VideoTrack videoTrack = (VideoTrack) mediaStreamTrack;
                final ConferenceViewRender render = _videoViews.get(userId);
                if (render == null) {
                    return;
                }
                MemberBean member = null;
                for (MemberBean item : _infos) {
                    if (item.getId().equals(userId)) {
                        member = item;
                        break;
                    }

                }
                // A track is attached only when both a tile and a sink exist; a track that arrives
                // before addView has run is dropped here.
                if (_sinks.get(userId) == null) {
                    return;
                }
                render.setLoading(false);
                if (member != null) {
                    // Applies the same code mapping as the listeners: video 1 gives call type 2,
                    // video 2 gives call type 1.
                    switch (member.getVideo()) {
                        case 1:
                            render.setCallType(2);
                            break;
                        case 2:
                            render.setCallType(1);
                    }
                }
                final WebRTCManager.ProxyVideoSink proxyVideoSink = _sinks.get(userId);
                // The track feeds the proxy sink, which forwards frames to whichever renderer the
                // sink currently targets.
                videoTrack.addSink(proxyVideoSink);
            }
        });
    }

    /**
     * Creates a tile for a newly joined member, or refreshes the tile of one already listed, and
     * then re-lays out the window.
     */
    private void addView(MemberBean memberBean) {
        Logger.t(TAG).d("add view member bean " + memberBean);
        mHandler.post(() -> {
            if (memberBean.getId() == null) {
                return;
            }
            // The window holds at most four tiles; a fifth member is ignored.
            if (_infos.size() == 4) {
                return;
            }
            boolean memberExist = false;
            // TCRuntime.roomMembers is the same list object as _infos, so this checks whether the
            // member is already shown here.
            Iterator<MemberBean> iterator = TCRuntime.roomMembers.iterator();
            while (iterator.hasNext()) {
                if (memberBean.getId().equals(iterator.next().getId())) {
                    memberExist = true;
                    break;
                }
            }
            if (memberExist) {
                final ConferenceViewRender conferenceViewRender1 = _videoViews.get(memberBean.getId());
                if (conferenceViewRender1 != null) {
                    conferenceViewRender1.setLoading(!memberBean.isConnected());
                    if (memberBean.getVideo() == 1) {
                        conferenceViewRender1.setCallType(2);
                    } else if (memberBean.getVideo() == 2) {
                        conferenceViewRender1.setCallType(1);
                    }
                }
                return;
            }
            ConferenceViewRender conferenceViewRender2 = new ConferenceViewRender(this);
            final SurfaceViewRenderer surfaceViewRenderer2 = conferenceViewRender2.getSurfaceViewRenderer();
            // Each renderer is initialised with the shared rootEglBase context, which is why
            // onDestroy releases that context only after all renderers.
            surfaceViewRenderer2.init(rootEglBase.getEglBaseContext(), null);
            surfaceViewRenderer2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            surfaceViewRenderer2.setMirror(true);
            surfaceViewRenderer2.setEnableHardwareScaler(true);
            final WebRTCManager.ProxyVideoSink proxyVideoSink1 = new WebRTCManager.ProxyVideoSink();
            proxyVideoSink1.setTarget(surfaceViewRenderer2);
            _videoViews.put(memberBean.getId(), conferenceViewRender2);
            _sinks.put(memberBean.getId(), proxyVideoSink1);
            // The member is appended after its tile and sink are registered, so its list index is
            // its grid position in the loop below.
            _infos.add(memberBean);
            conferenceViewRender2.setUserData(memberBean);
            // New tiles start with call type 1 until a track or a state change updates them.
            conferenceViewRender2.setCallType(1);
            mFloatView.addView(conferenceViewRender2);

            int count = _infos.size();
            // One or two members use the full-screen plus small-tile layout; in that case the grid
            // code and changeCapture below are not reached.
            boolean two = twoPeople(count);
            if (two) {
                return;
            }


            if (count > 2) {
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mFloatView.setLayoutParams(layoutParams);
            } else {
                mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            // Example with a 1080 px wide screen: the window is 360x480, so with three members
            // each cell is 180x240 and member 2 sits at left 0, top 240.
            for (int i = 0; i < count; i++) {
                final MemberBean memberBean2 = _infos.get(i);
                ConferenceViewRender render3 = _videoViews.get(memberBean2.getId());
                if (null == render3) {
                    return;
                }
                final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.height = getHeight(count);
                layoutParams2.width = getWidth(count);
                layoutParams2.leftMargin = getX(count, i);
                layoutParams2.topMargin = getY(count, i);
                render3.setTvNameVisible(true);
                render3.setLayoutParams(layoutParams2);
                // Grid tiles do not overlap, so no tile surface is placed above the others.
                render3.getSurfaceViewRenderer().setZOrderOnTop(false);
                render3.getSurfaceViewRenderer().requestLayout();

            }
            // Going from two members to three leaves the small-tile mode, so the sinks are pointed
            // back at each member's own tile.
            if (count == 3) {
                toggleSwappedFeeds(false);
            }
            mWebRTCManager.changeCapture(_infos.size());
        });
    }

    /**
     * Lays out one or two members and returns true; for more than two it does nothing and returns
     * false. Index 0 fills the window; index 1 becomes a small tile at the top end, and the feeds
     * are swapped.
     */
    private boolean twoPeople(int count) {
        if (count <= 2) {
            for (int i = 0; i < count; i++) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                MemberBean info = _infos.get(i);
                ConferenceViewRender first = _videoViews.get(info.getId());
                if (first != null) {
                    if (i == 0) {
                        first.setLayoutParams(layoutParams);
                    } else {
                        // Swapping puts the first member's feed into the small tile and the second
                        // member's feed into the large one.
                        toggleSwappedFeeds(true);
                        first.getSurfaceViewRenderer().setZOrderMediaOverlay(true);
                        first.setTvNameVisible(false);
                        // The small tile is 2:3 wide to tall. With a 360 px window, getWidth(2) is
                        // 180, so the tile is 120x180, inset 22 dp from the right and 120 dp from
                        // the top.
                        layoutParams.height = getWidth(count);
                        layoutParams.width = getWidth(count) * 2 / 3;
                        layoutParams.gravity = Gravity.END;
                        layoutParams.rightMargin = Utils.dip2px(this, 22);
                        layoutParams.topMargin = Utils.dip2px(this, 120);
                        first.setLayoutParams(layoutParams);

                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reassigns which tile renders which of the first two members' feeds. It needs at least two
     * entries in _infos, because it reads indexes 0 and 1 directly.
     */
    private void toggleSwappedFeeds(boolean isSwappedFeeds) {
        ConferenceViewRender primaryView;
        ConferenceViewRender secondaryView;
        MemberBean mainPeer;
        MemberBean other;
        WebRTCManager.ProxyVideoSink main;
        WebRTCManager.ProxyVideoSink other2;

        // Swapped: primaryView is the first member's tile but shows the second member's feed, and
        // secondaryView is the second member's tile showing the first member's feed.
        if (isSwappedFeeds) {
            mainPeer = _infos.get(0);
            main = _sinks.get(mainPeer.getId());

            other = _infos.get(1);
            other2 = _sinks.get(other.getId());

            primaryView = _videoViews.get(_infos.get(0).getId());
            if (null == primaryView) {
                return;
            }
            secondaryView = _videoViews.get(other.getId());
            if (null == secondaryView) {
                return;
            }
            // Sinks are retargeted only when both exist; the labels below are still swapped even
            // if one sink is missing.
            if (other2 != null && main != null) {
                main.setTarget(secondaryView.getSurfaceViewRenderer());
                secondaryView.getSurfaceViewRenderer().setMirror(true);
                other2.setTarget(primaryView.getSurfaceViewRenderer());
                primaryView.getSurfaceViewRenderer().setMirror(false);
                primaryView.setLoading(!other.isConnected());
                secondaryView.setLoading(false);
                // The tile showing the first member's feed takes call type 2 if the local video
                // track is enabled, otherwise 1, in both branches.
                if (mWebRTCManager.get_localVideoTrack().enabled()) {
                    secondaryView.setCallType(2);
                } else {
                    secondaryView.setCallType(1);
                }
                switch (other.getVideo()) {
                    case 1:
                        primaryView.setCallType(2);
                        break;
                    case 2:
                        primaryView.setCallType(1);
                        break;

                }
            }
            // Labels follow the feeds, so each tile is tagged with the member whose video it now
            // shows.
            secondaryView.setUserData(_infos.get(0));
            primaryView.setUserData(other);
        } else {
            // Unswapped: each member's sink targets that member's own tile. The first member's
            // feed stays mirrored and the second member's is not.
            mainPeer = _infos.get(0);
            main = _sinks.get(mainPeer.getId());

            other = _infos.get(1);
            other2 = _sinks.get(other.getId());

            secondaryView = _videoViews.get(_infos.get(0).getId());
            if (null == secondaryView) {
                return;
            }
            primaryView = _videoViews.get(other.getId());
            if (null == primaryView) {
                return;
            }
            if (other2 != null && main != null) {
                main.setTarget(secondaryView.getSurfaceViewRenderer());
                primaryView.getSurfaceViewRenderer().setMirror(false);
                other2.setTarget(primaryView.getSurfaceViewRenderer());
                secondaryView.getSurfaceViewRenderer().setMirror(true);
                secondaryView.setLoading(false);
                primaryView.setLoading(!other.isConnected());
                if (mWebRTCManager.get_localVideoTrack().enabled()) {
                    secondaryView.setCallType(2);
                } else {
                    secondaryView.setCallType(1);
                }
                switch (other.getVideo()) {
                    case 1:
                        primaryView.setCallType(2);
                        break;
                    case 2:
                        primaryView.setCallType(1);
                        break;

                }
            }
            primaryView.setUserData(other);
            secondaryView.setUserData(_infos.get(0));

        }
        // Stored in both places: restoreViewForNew and the listeners read the state back from the
        // manager.
        sSwappedFeeds = isSwappedFeeds;
        mWebRTCManager.setSwapView(isSwappedFeeds);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        rootEglBase = EglBase.create();

        mWebRTCManager=WebRTCManager.create(rootEglBase);
        createWindowManager();
        createFloatView();
        initListener();
    }

    /**
     * Holds the broadcast subscription; it is cleared in onDestroy.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private void initListener() {
        // Listens for conference events sent as local broadcasts with the TCRuntime action. Each
        // intent carries a WebRTCConferenceEvent under the "event" extra.
        Disposable disposable = RxLocalBroadcastReceiver.create(this, new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE)).subscribe(intent -> {
            WebRTCConferenceEvent webRTCConferenceEvent = intent.getParcelableExtra("event");
            int eventType = webRTCConferenceEvent.getEventType();
            // Type 1 updates both time labels, 2 and 7 hang up (passing false and true), and 3
            // clears all tiles from the window. Other types are ignored.
            switch (eventType) {
                case 1:
                    final String s = TimeUtil.secToTime(webRTCConferenceEvent.getTime());
                    tvTimeShow.setText(s);
                    audioTimeTv.setText(s);
                    break;
                case 2:
                    hangUp(false);
                    break;
                case 3:
                    mFloatView.removeAllViews();
                    break;
                case 7:
                    hangUp(true);
                    break;
            }
        });
        mCompositeDisposable.add(disposable);
    }


    /**
     * Detaches every sink held in TCRuntime's shared renderer map, then empties that map and the
     * room member list.
     */
    private void exit(boolean needSendRequest) {
        final Map<String, WebRTCManager.ProxyVideoSink> rendererMap = TCRuntime.getRendererMap();
        Iterator<WebRTCManager.ProxyVideoSink> iterator = rendererMap.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().setTarget((SurfaceViewRenderer) null);
        }
        rendererMap.clear();
        // _infos refers to this same list, so this service's member list is emptied too.
        TCRuntime.roomMembers.clear();
        mWebRTCManager = null;

    }

    /**
     * Cleans up the shared state, then stops the service, which leads to onDestroy.
     */
    public void hangUp(boolean needSendRequest) {
        exit(needSendRequest);
        this.stopSelf();
    }


    /**
     * Lets a bound client in the same process reach this service instance directly.
     */
    public class FloatViewBinder extends Binder {

        public ConferenceFloatService getService() {

            return ConferenceFloatService.this;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFloatView();
        mCompositeDisposable.clear();
        // Sinks are detached first so that no frame reaches a renderer after release.
        for (WebRTCManager.ProxyVideoSink sink : _sinks.values()) {
            sink.setTarget((SurfaceViewRenderer) null);
        }
        for (ConferenceViewRender render : _videoViews.values()) {
            render.getSurfaceViewRenderer().release();
        }
        // Released last because every renderer was initialised with this EGL context.
        rootEglBase.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder object is returned for each bind.
        return new FloatViewBinder();
    }

    /**
     * Refers to the TCRuntime list itself, not a copy, so changes made here and elsewhere through
     * TCRuntime.roomMembers are seen by both.
     */
    private List<MemberBean> _infos = TCRuntime.roomMembers;

    /**
     * Builds the overlay window parameters: window type, pixel format, flags, top-start anchoring
     * with the dimension margins as the starting offset, and the size.
     */
    private void createWindowManager() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int sysBarHeight = (int) getResources().getDimension(R.dimen.rkcloud_av_floatwin_margintop);
        int marginRight = (int) getResources().getDimension(R.dimen.rkcloud_av_floatwin_marginright);
        mLayoutParams = new WindowManager.LayoutParams();
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The window never takes input focus, and touches outside its bounds go to the windows
        // behind it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-start gravity, x and y are offsets from the top-left corner, which is what the
        // drag handler adds its deltas to.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mLayoutParams.x = marginRight;
        mLayoutParams.y = sysBarHeight;
        initLayoutParamsWeightAndHeight();
    }

    /**
     * Rebuilds the tiles from TCRuntime.roomMembers and reattaches any tracks stored in
     * TCRuntime.roomVideoTrack, restoring the state left by the activity.
     */
    private void restoreViewForNew() {
        // More than two members: the container wraps its content and is centred. Otherwise it
        // fills the window.
        if (TCRuntime.roomMembers.size() > 2) {
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mFloatView.setLayoutParams(layoutParams);
        } else {
            mFloatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // One or two members: index 0 fills the window and index 1 becomes the small tile at the
        // top end.
        if (TCRuntime.roomMembers.size() <= 2) {
            for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
                MemberBean memberBean = TCRuntime.roomMembers.get(i);
                ConferenceViewRender conferenceViewRender1 = new ConferenceViewRender(this);
                conferenceViewRender1.setUserData(memberBean);
                final SurfaceViewRenderer surfaceViewRenderer1 = conferenceViewRender1.getSurfaceViewRenderer();
                surfaceViewRenderer1.init(rootEglBase.getEglBaseContext(), null);
                surfaceViewRenderer1.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                surfaceViewRenderer1.setMirror(true);
                surfaceViewRenderer1.setEnableHardwareScaler(true);
                final WebRTCManager.ProxyVideoSink proxyVideoSink1 = new WebRTCManager.ProxyVideoSink();
                proxyVideoSink1.setTarget(surfaceViewRenderer1);
                _sinks.put(memberBean.getId(), proxyVideoSink1);
                // Tracks already received are attached at once, so video resumes without waiting
                // for new track events.
                final VideoTrack videoTrack1 = TCRuntime.roomVideoTrack.get(memberBean.getId());
                if (videoTrack1 != null) {
                    videoTrack1.addSink(proxyVideoSink1);
                }
                if (mFloatView.indexOfChild(conferenceViewRender1) == -1) {
                    mFloatView.addView(conferenceViewRender1);
                }
                final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 is marked loaded and takes call type 2 or 1 from the local video track's
                // enabled state.
                if (i == 0) {
                    conferenceViewRender1.setLayoutParams(layoutParams2);
                    conferenceViewRender1.getSurfaceViewRenderer().setZOrderOnTop(false);
                } else {
                    // Here the small tile is inset 16 dp from the right and 20 dp from the top;
                    // its size follows the same 2:3 rule as twoPeople.
                    layoutParams2.height = getWidth(TCRuntime.roomMembers.size());
                    layoutParams2.width = getWidth(TCRuntime.roomMembers.size()) * 2 / 3;
                    layoutParams2.gravity = Gravity.END;
                    layoutParams2.rightMargin = Utils.dip2px(this, 16);
                    layoutParams2.topMargin = Utils.dip2px(this, 20);
                    conferenceViewRender1.setLayoutParams(layoutParams2);
                }

                if (i == 0) {
                    conferenceViewRender1.setLoading(false);
                    if (mWebRTCManager.get_localVideoTrack().enabled()) {
                        conferenceViewRender1.setCallType(2);
                    } else {
                        conferenceViewRender1.setCallType(1);
                    }
                } else {
                    conferenceViewRender1.setLoading(!memberBean.isConnected());
                    // The small tile's surface is placed on top so that it draws over the
                    // full-window tile beneath it.
                    conferenceViewRender1.getSurfaceViewRenderer().setZOrderOnTop(true);
                    switch (memberBean.getVideo()) {
                        case 0:
                            break;
                        case 1:
                            conferenceViewRender1.setCallType(2);
                            break;
                        case 2:
                            conferenceViewRender1.setCallType(1);
                            break;

                    }
                }
                conferenceViewRender1.setTvNameVisible(false);
                // The tile is registered before the swap step, because toggleSwappedFeeds looks up
                // both tiles in _videoViews.
                _videoViews.put(memberBean.getId(), conferenceViewRender1);
                // Once the second tile exists, the swap state saved in the manager is reapplied.
                if (i == 1) {
                    toggleSwappedFeeds(mWebRTCManager.isSwapView());
                }
            }
        } else {
            // Three or four members: each tile goes into the 2x2 grid using getWidth, getHeight,
            // getX and getY.
            for (int i = 0; i < TCRuntime.roomMembers.size(); i++) {
                MemberBean memberBean2 = TCRuntime.roomMembers.get(i);
                ConferenceViewRender conferenceViewRender2 = new ConferenceViewRender(this);
                conferenceViewRender2.setUserData(memberBean2);

                final SurfaceViewRenderer surfaceViewRenderer2 = conferenceViewRender2.getSurfaceViewRenderer();
                surfaceViewRenderer2.init(rootEglBase.getEglBaseContext(), null);
                surfaceViewRenderer2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                surfaceViewRenderer2.setMirror(true);
                surfaceViewRenderer2.setEnableHardwareScaler(true);
                final WebRTCManager.ProxyVideoSink proxyVideoSink2 = new WebRTCManager.ProxyVideoSink();
                proxyVideoSink2.setTarget(surfaceViewRenderer2);
                _sinks.put(memberBean2.getId(), proxyVideoSink2);
                final VideoTrack videoTrack2 = TCRuntime.roomVideoTrack.get(memberBean2.getId());
                if (videoTrack2 != null) {
                    videoTrack2.addSink(proxyVideoSink2);
                }

                final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams3.height = getHeight(TCRuntime.roomMembers.size());
                layoutParams3.width = getWidth(TCRuntime.roomMembers.size());
                layoutParams3.leftMargin = getX(TCRuntime.roomMembers.size(), i);
                layoutParams3.topMargin = getY(TCRuntime.roomMembers.size(), i);
                conferenceViewRender2.setLayoutParams(layoutParams3);
                conferenceViewRender2.getSurfaceViewRenderer().setZOrderOnTop(false);
                conferenceViewRender2.getSurfaceViewRenderer().requestLayout();
                conferenceViewRender2.setLoading(!memberBean2.isConnected());
                if (i == 0) {
                    conferenceViewRender2.setLoading(false);
                    if (mWebRTCManager.get_localVideoTrack().enabled()) {
                        conferenceViewRender2.setCallType(2);
                    } else {
                        conferenceViewRender2.setCallType(1);
                    }
                } else {
                    conferenceViewRender2.setLoading(!memberBean2.isConnected());
                    switch (memberBean2.getVideo()) {
                        case 0:
                            break;
                        case 1:
                            conferenceViewRender2.setCallType(2);
                            break;
                        case 2:
                            conferenceViewRender2.setCallType(1);
                            break;

                    }
                }
                mFloatView.addView(conferenceViewRender2);
                conferenceViewRender2.setTvNameVisible(false);
                // When a fourth member is laid out, the manager's swap flag is cleared, since the
                // grid has no small-tile mode.
                if (i == 3 && mWebRTCManager.isSwapView()) {
                    mWebRTCManager.setSwapView(false);
                }
            }
        }
    }

    /**
     * Inflates the overlay layout, builds the tiles, looks up the time labels, adds the window and
     * wires the drag and click handling.
     */
    private void createFloatView() {
        mFloatView = (InterceptFrameLayout) LayoutInflater.from(this).inflate(R.layout.voip_float_layoutptp, null);

        // Tiles are created before the labels are looked up; the listeners write to those labels
        // only after onStartCommand.
        restoreViewForNew();

        audioLayout = mFloatView.findViewById(R.id.audio_show_Layout);
        audioTimeTv = mFloatView.findViewById(R.id.float_audio_time_tv);

        tvTimeShow = mFloatView.findViewById(R.id.tv_time_show);

        showViewByVoipType();

        // The window appears with the size and position set in createWindowManager.
        mWindowManager.addView(mFloatView, mLayoutParams);
        // Drags the window and keeps a drag from counting as a click. DOWN records the start and
        // last positions; MOVE shifts the window by the delta since the last event.
        mFloatView.setOnTouchListener((v, event) -> {
            final int action = event.getAction();
            boolean dragged = false;
            if (action == MotionEvent.ACTION_DOWN) {
                mStartX = (int) event.getRawX();
                mLastX = (int) event.getRawX();
                mStartY = (int) event.getRawY();
                mLastY = (int) event.getRawY();
            } else if (MotionEvent.ACTION_UP == action) {
                int dx = (int) event.getRawX() - mStartX;
                int dy = (int) event.getRawY() - mStartY;
                mMoved = false;
                // A release more than 5 px from the press point in either axis counts as a drag.
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                    dragged = true;
                }
                // Returning true on a drag consumes the release so the view's click handling does
                // not run; a tap returns false and reaches the click listener.
                return dragged;
            } else if (MotionEvent.ACTION_MOVE == action) {
                Log.d(TAG, "onTouch: ACTION_MOVE");
                int dx = (int) event.getRawX() - mLastX;
                int dy = (int) event.getRawY() - mLastY;
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                    mMoved = true;
                }
                // Example: a finger moving from raw x 200 to 212 adds 12 to the window's x offset,
                // and then 212 becomes the new last position.
                mLayoutParams.x += dx;
                mLayoutParams.y += dy;
                //刷新
                mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
            }
            return false;
        });
        // A tap reopens the activity and stops the service, so the overlay is removed in
        // onDestroy.
        mFloatView.setOnClickListener(view -> {
            maxZoom2WebRtcActivity();
            stopSelf();
        });
    }

    private int mLastX = 0;
    private int mLastY = 0;
    private int mStartX = 0;
    private int mStartY = 0;

    private boolean twoPeople(int i, ConferenceViewRender first) {
        if (i <= 2) {
            for (int index = 0; index < i; index++) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (first != null) {
                    if (index == 0) {
                        first.setLayoutParams(layoutParams);
                    } else {
                        first.getSurfaceViewRenderer().setZOrderMediaOverlay(true);
                        first.getSurfaceViewRenderer().setZOrderOnTop(true);
                        layoutParams.height = getWidth(i);
                        layoutParams.width = getWidth(i) * 2 / 3;
                        layoutParams.gravity = Gravity.END;
                        layoutParams.rightMargin = Utils.dip2px(this, 16);
                        layoutParams.topMargin = Utils.dip2px(this, 80);
                        first.setLayoutParams(layoutParams);
                    }
                }
            }
            return true;
        }
        return false;
    }

    private boolean mBlueStarted = false;

    /**
     * Tile height for a member count: half the window height for up to four members, otherwise a
     * third.
     */
    private int getHeight(int val) {
        if (val <= 4) {
            return mFloatWinHeight / 2;
        } else if (val <= 9) {
            return mFloatWinHeight / 3;
        } else {
            return mFloatWinHeight / 3;
        }
    }

    /**
     * Tile width: half the window width for up to four members, otherwise a third. With a 360 px
     * window, 3 members give 180.
     */
    private int getWidth(int val) {
        if (val <= 4) {
            return mFloatWinWidth / 2;
        } else if (val <= 9) {
            return mFloatWinWidth / 3;
        } else {
            return mFloatWinWidth / 3;
        }
    }

    /**
     * For up to four members, even positions sit at left 0 and odd positions at half the window
     * width; for more members this returns 0.
     */
    private int getX(int val, int position) {
        if (val <= 4) {
            if (val == 3 && position % 2 == 1) {
                return position % 2 * mFloatWinWidth / 2;
            }
            return position % 2 * mFloatWinWidth / 2;
        } else {
            return 0;
        }
    }

    /**
     * For up to four members, positions 0 and 1 form the top row and the rest start at half the
     * window height. Example: a 480 px window puts positions 2 and 3 at 240.
     */
    private int getY(int val, int position) {
        if (val <= 4) {
            if (position == 0 || position == 1) {
                return 0;
            } else {
                return mFloatWinHeight / 2;
            }
        } else {
            return 0;
        }
    }

    private void removeFloatView() {
        // Skips removal when the window or the manager was never created.
        if (mFloatView != null && mWindowManager != null) {
            mWindowManager.removeView(mFloatView);
        }
    }

    /**
     * 最大化悬浮窗
     */
    private void maxZoom2WebRtcActivity() {
        // Returns to the conference screen, passing an "actionFrom" marker and the conference
        // received in onStartCommand.
        final Intent intent = new Intent(this, ConferenceActivity.class);
        // Required because the activity is started from a Service context, which has no task of
        // its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("actionFrom", "f_service");
        intent.putExtra("conference",mConference);

        startActivity(intent);
    }

    /**
     * Hides the audio-only layout, so only the video tiles and the time label are shown.
     */
    private void showViewByVoipType() {
        audioLayout.setVisibility(View.GONE);
    }

    /**
     * Sizes the window to a third of the screen width with a 3:4 width-to-height ratio. A 1080 px
     * wide screen gives 360x480, and those values drive all the tile sizes.
     */
    private void initLayoutParamsWeightAndHeight() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mFloatWinWidth = displayMetrics.widthPixels / 3;
        mFloatWinHeight = mFloatWinWidth * 4 / 3;
        mLayoutParams.width = mFloatWinWidth;
        mLayoutParams.height = mFloatWinHeight;
    }

    private void reSizeFloatView() {
        Log.d(TAG, "reSizeFloatView: ");
        initLayoutParamsWeightAndHeight();
        //刷新
        mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
        showViewByVoipType();
    }
}
