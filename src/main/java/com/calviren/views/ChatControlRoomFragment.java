/*
 * Fragment that overlays call controls on a ConferenceActivity: mute, hang up, switch camera,
 * speaker, camera on or off, add member and minimize. Each button calls into the host activity.
 * The toggle methods redraw the icons, and the activity can call them as well. onAttach must
 * capture the activity before onCreateView, because initView already calls into it. showOrHide
 * slides the top and bottom bars in and out and starts an RxJava interval that hides them
 * automatically. Button presses go through addTimer, which may push that deadline later.
 */
package com.calviren.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calviren.cloud.R;
import com.calviren.tccore.utils.LoggerEx;
import com.calviren.views.util.Utils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ChatControlRoomFragment extends Fragment {
    private View rootView;
    private ConstraintLayout mTopControl;
    private ConstraintLayout mBottomControl;
    private TextView wr_switch_mute;
    private TextView wr_switch_hang_up;
    private ImageView wr_switch_camera;
    private TextView wr_hand_free;
    private TextView wr_open_camera;
    /**
     * Auto-hide timer started by showOrHide. It is disposed on a manual hide, when it fires, and
     * in onDestroyView.
     */
    private Disposable mSubscribe;

    private boolean enableMic = true;
    private boolean enableCamera = true;

    /**
     * Seconds the bars stay up after showOrHide shows them. It is reset to 5 on each show and
     * raised by addTimer. The hide fires on tick hideTimeOut-1, because interval numbers its ticks
     * from 0 and emits the first one a second after subscribing.
     */
    private long hideTimeOut = 5;
    /**
     * Index of the latest interval tick, set to 0 on each show and hide. addTimer reads it to
     * decide whether to extend the timeout.
     */
    private long curTimer = 0;//当前的计时
    private TextView tvShowTime;
    private int mCallType;
    /**
     * Device kinds passed to ConferenceActivity.changeDevice by the mute and camera buttons.
     */
    private static String Audio = "audio";
    private static String Video = "video";
    private ConferenceActivity activity;
    /**
     * True from onAttach until onDetach; showOrHide does nothing outside that window.
     */
    private boolean isAttach;

    /**
     * Packs the call type and the headset flag into arguments. setCallType treats 1 as audio and 2
     * as video. Only callType is read back, in onCreate.
     */
    public static ChatControlRoomFragment newInstance(int callType,boolean isConnectedHeadset) {
        ChatControlRoomFragment fragment = new ChatControlRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("callType",callType);
        bundle.putBoolean("isConnectedHeadset",isConnectedHeadset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ConferenceActivity or this cast throws ClassCastException. It is
        // captured here because initView, run from onCreateView, already calls into it.
        activity = ((ConferenceActivity)getActivity());
        isAttach = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttach = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. onDestroyView removes it from its
        // parent, so returning it again does not fail with a child that already has a parent.
        if (rootView == null) {
            rootView = onInitLoadView(inflater, container);
            initView(rootView);
            initListener();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Once the activity exists, this redraws the speaker, camera and mic controls from its
        // state. toggleMic also passes its value to activity.toggleMic.
        boolean speakerStatus = activity.getSpeakerStatus();
        toggleSpeaker(speakerStatus);
        boolean cameraStatus = activity.getCameraStatus();
        toggleOpenCamera1(cameraStatus);
        toggleMic(activity.isMuteEnable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments!=null){
            // Runs before onCreateView, so setCallType in initView sees this value. A missing key
            // gives 1. Missing arguments leave 0, which setCallType ignores.
            mCallType = arguments.getInt("callType",1);
        }
    }

    private View onInitLoadView(LayoutInflater inflater, ViewGroup container) {
        View inflate = inflater.inflate(R.layout.wr_fragment_room_control_p2p, container, false);
        return inflate;
    }

    private void initView(View rootView) {
        wr_switch_mute = (TextView)rootView.findViewById(R.id.wr_switch_mute);
        wr_switch_hang_up = (TextView)rootView.findViewById(R.id.wr_switch_hang_up);
        wr_switch_camera = (ImageView)rootView.findViewById(R.id.wr_switch_camera);
        wr_hand_free = (TextView)rootView.findViewById(R.id.wr_hand_free);
        wr_open_camera = (TextView)rootView.findViewById(R.id.wr_open_camera);
        tvShowTime = (TextView)rootView.findViewById(R.id.tv_show_time);
        mTopControl = (ConstraintLayout)rootView.findViewById(R.id.top_control);
        mBottomControl = (ConstraintLayout)rootView.findViewById(R.id.bottom_control);
        rootView.findViewById(R.id.iv_add_mem).setOnClickListener(v -> {
            addTimer();
            activity.addMember();
        });
        rootView.findViewById(R.id.voip_minz_iv).setOnClickListener(v -> {
            addTimer();
            // Picture-in-picture needs API 26. Below that, the activity requests a permission and
            // finishes instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                activity.enterPIP();
            }else {
                activity.requestPermission();
                activity.finish();
            }
        });
        setCallType(mCallType);
        toggleSpeaker(activity.isSpeakerOn());
    }

    /**
     * A button press extends the auto-hide by two seconds, but only once the current tick is 3 or
     * more. Example: a press at tick 3 raises hideTimeOut from 5 to 7, so the hide fires at tick 6
     * instead of 4. Presses before tick 3 add nothing, and each later press adds 2.
     */
    private void addTimer() {
        if (curTimer>=3){
            hideTimeOut+=2;
        }
    }

    /**
     * The null check covers calls made before onCreateView has run.
     */
    void showTime(String time){
        if (tvShowTime!=null){
            tvShowTime.setText(time);
        }
    }

    private void initListener() {
        wr_switch_mute.setOnClickListener(v -> {
            addTimer();
            enableMic = !enableMic;
            int cmdEnable;

            // Command code for changeDevice: 1 enables, 2 disables. The icon is not changed here;
            // toggleMicView and toggleMic are the methods that redraw it.
            cmdEnable = enableMic ? 1 : 2;
            activity.changeDevice(Audio, cmdEnable);
        });
        wr_switch_hang_up.setOnClickListener(v -> {
            addTimer();
            LoggerEx.info("wr_switch_hang_up.setOnClickListener to hangup");
            activity.hangUp(true);

        });
        wr_switch_camera.setOnClickListener(v -> {
            addTimer();
            activity.switchCamera();
        });
        wr_hand_free.setOnClickListener(v -> {
            // With a headset connected, the speaker button does nothing and does not extend the
            // hide timer.
            if(activity.isConnectedHeadset)return;
            addTimer();
            // The local toggleSpeaker ignores its argument and draws from activity.isSpeakerOn(),
            // so it shows the state just set.
            activity.toggleSpeaker(!activity.isSpeakerOn());
            toggleSpeaker(!activity.isSpeakerOn());
        });
        wr_open_camera.setOnClickListener(v -> {
            addTimer();
            // The target state comes from whether the local video track is currently visible, not
            // from the enableCamera flag, so a camera change made elsewhere is followed.
            enableCamera = !activity.getLocalTrackVisible();
            int cmdEnable;

            cmdEnable = enableCamera ? 1 : 2;
            activity.changeDevice(Video, cmdEnable);
        });
    }

    /**
     * Redraws the mute icon and stores the flag without telling the activity. The bounds are set
     * to 60dp square because setCompoundDrawables uses the drawable's own bounds.
     */
    void toggleMicView(boolean isMicEnable) {
        enableMic = isMicEnable;
        if (isMicEnable){
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_on);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_switch_mute.setCompoundDrawables(null,top,null,null);
        }else {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_off);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_switch_mute.setCompoundDrawables(null,top,null,null);
        }
    }
    /**
     * Same drawing as toggleMicView, but it first applies the state through activity.toggleMic.
     */
    void toggleMic(boolean isMicEnable) {
        activity.toggleMic(isMicEnable);
        enableMic = isMicEnable;
        if (isMicEnable){
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_on);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_switch_mute.setCompoundDrawables(null,top,null,null);
        }else {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_voice_ban_off);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_switch_mute.setCompoundDrawables(null,top,null,null);
        }
    }

    /**
     * Bottom edge of the switch-camera button in pixels, relative to its parent. It is 0 before
     * layout.
     */
    public int getTop() {
        return wr_switch_camera.getBottom();
    }

    /**
     * The enableSpeaker argument is not read. The icon and activity.setSpeakerStatus both follow
     * activity.isSpeakerOn(), and speaker on shows voip_speaker_off. Nothing happens while
     * activity is null.
     */
    void toggleSpeaker(boolean enableSpeaker) {
        if (activity!=null){
            activity.setSpeakerStatus(activity.isSpeakerOn());
            if (activity.isSpeakerOn()) {
                Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_speaker_off);
                if (top!=null){
                    top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
                }
                wr_hand_free.setCompoundDrawables(null,top,null,null);
            } else {
                Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_speaker_on);
                if (top!=null){
                    top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
                }
                wr_hand_free.setCompoundDrawables(null,top,null,null);
            }
        }
    }

    /**
     * Camera on shows the voip_video_off icon and the close-camera label, and reveals the
     * switch-camera button. Camera off shows the opposite and hides that button.
     * toggleOpenCameraView draws the same way.
     */
    private void toggleOpenCamera1(boolean enableCamera) {

        if (enableCamera) {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    void toggleOpenCameraView(boolean enableCamera) {

        if (enableCamera) {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * Same drawing as toggleOpenCamera1, after first applying the state through
     * activity.toggleCamera.
     */
    void toggleOpenCamera(boolean enableCamera) {
        activity.toggleCamera(enableCamera);
        if (enableCamera) {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_off);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_close_camera);
            wr_switch_camera.setVisibility(View.VISIBLE);
        } else {
            Drawable top = ContextCompat.getDrawable(activity, R.drawable.voip_video_on);
            if (top!=null){
                top.setBounds(0,0,Utils.dip2px(activity,60f),Utils.dip2px(activity,60f));
            }
            wr_open_camera.setCompoundDrawables(null,top,null,null);
            wr_open_camera.setText(R.string.webrtc_open_camera);
            wr_switch_camera.setVisibility(View.GONE);
        }
    }

    /**
     * The top bar's visibility alone decides whether both bars are shown or hidden. curTimer is
     * reset so addTimer does not extend a new or cancelled timer from an old tick.
     */
    void showOrHide() {
        if (isAttach){
            curTimer = 0;
            if (mTopControl.getVisibility() == View.VISIBLE) {
                // A manual hide cancels the pending auto-hide, so it cannot fire later against
                // bars shown again.
                if (mSubscribe != null && !mSubscribe.isDisposed()) {
                    mSubscribe.dispose();
                }
                if (getActivity() != null) {
                    mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_animator_slide_top_out));
                    mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_animator_bottom_out));
                    mTopControl.setVisibility(View.GONE);
                    mBottomControl.setVisibility(View.GONE);
                }
            } else if (getActivity() != null) {
                mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_animator_slide_top_in));
                mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_animator_bottom_in));
                mBottomControl.setVisibility(View.VISIBLE);
                mTopControl.setVisibility(View.VISIBLE);
                // Each show starts from a 5-second timeout, dropping extensions made during
                // earlier shows.
                hideTimeOut = 5;
                // interval emits 0, 1, 2 and so on once a second on its own scheduler. The filter
                // records each tick and passes it only when tick >= hideTimeOut-1. hideTimeOut is
                // read fresh on every tick, so addTimer extensions apply. observeOn moves the hide
                // onto the main thread for view access.
                mSubscribe = Observable
                        .interval(1, TimeUnit.SECONDS)
                        .filter(aLong -> {
                            Logger.d(aLong);
                            curTimer = aLong;
                            return aLong >= hideTimeOut-1;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            if (getActivity() != null) {
                                // Disposing here stops later ticks, which would otherwise keep
                                // passing the filter and rerun this block every second. mSubscribe
                                // is already assigned, since the first tick arrives a second after
                                // subscribe returns.
                                if (mSubscribe!=null && !mSubscribe.isDisposed()){
                                    mSubscribe.dispose();
                                }
                                curTimer = 0;
                                // Checked again because the bars may have been hidden by hand in
                                // the meantime. The auto-hide uses a fade, unlike the slide used
                                // for a manual hide.
                                if (mTopControl.getVisibility() == View.VISIBLE) {
                                    mTopControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_image_fade_out));
                                    mBottomControl.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.tc_image_fade_out));
                                    mTopControl.setVisibility(View.GONE);
                                    mBottomControl.setVisibility(View.GONE);
                                }
                            }
                        }, throwable -> {
                            // Timer errors are only logged, so the bars then stay visible until
                            // the next showOrHide.
                            Logger.e(throwable,"");
                        });
            }
        }

    }

    /**
     * 1 hides the switch-camera button and 2 shows it; any other value changes nothing. The
     * toggleSpeaker calls only redraw the speaker icon from the activity, because their argument
     * is unused.
     */
    private void setCallType(int callType) {
        switch (callType) {

            case 1:///音频聊天
                wr_switch_camera.setVisibility(View.GONE);
                toggleSpeaker(false);
                break;
            case 2://视频聊天
                wr_switch_camera.setVisibility(View.VISIBLE);
                toggleSpeaker(true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Stops the auto-hide so its callback cannot run against a destroyed view.
        if (mSubscribe!=null && !mSubscribe.isDisposed()){
            mSubscribe.dispose();
        }
    }

    /**
     * Redraws the speaker icon from the activity's current speaker state; the false argument has
     * no effect.
     */
    public void refreshSpeakerView() {
        toggleSpeaker(false);
    }
}
