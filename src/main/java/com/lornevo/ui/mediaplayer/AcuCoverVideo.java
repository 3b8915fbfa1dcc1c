/*
 * Video player view built on GSY's standard player with its own layout. Through setViewShowState,
 * any attempt to hide the cover thumbnail is blocked, so the cover stays until onSurfaceUpdated
 * hides it directly once a surface is drawn. Playback errors show a toast, and the base Wi-Fi
 * prompt is replaced by a connectivity check that starts playback when a network is available.
 * byStartedClick turns true on a UI toggle or a seek-bar touch and false again when the UI returns
 * to normal.
 */
package com.lornevo.ui.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lornevo.R;
import com.orhanobut.logger.Logger;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class AcuCoverVideo extends StandardGSYVideoPlayer {
    private static final String TAG = "AcuCoverVideo";
    String mCoverOriginUrl;
    int mDefaultRes = android.R.drawable.ic_lock_idle_alarm;
    // 针对点击播放按钮执行的动作做特殊处理
    protected boolean byStartedClick;

    public AcuCoverVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AcuCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcuCoverVideo(Context context) {
        super(context);
    }


    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        Logger.t(TAG).d("what:" + what + "extra:" + extra);
        // Shown for every error, whatever the what and extra codes are.
        Toast.makeText(mContext, R.string.res_not_exist, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Uses setVisibility directly rather than setViewShowState, which would refuse to hide the
        // cover. INVISIBLE keeps the cover's space in the layout.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Every call that hides the thumbnail is dropped, so the base class's state changes never
        // hide the cover; calls that show it still go through.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    protected void onClickUiToggle() {
        Log.d(TAG, "onClickUiToggle: ");
        // In fullscreen with the screen locked, a tap only shows the lock button and leaves
        // byStartedClick unchanged.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle();
    }

    @Override
    protected void changeUiToNormal() {
        Log.d(TAG, "changeUiToNormal: ");
        super.changeUiToNormal();
        // Runs after the base reset, so the flag is cleared and the bottom controls are shown even
        // if the base class hid them.
        byStartedClick = false;
        setViewShowState(mBottomContainer, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        Log.d(TAG, "changeUiToPreparingShow: ");
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
    }

    @Override
    protected void showWifiDialog() {
        // Without a network, a toast appears and nothing plays; with any network, playback starts
        // with no prompt.
        if (!NetworkUtils.isAvailable(mContext)) {
            Toast.makeText(mContext, getResources().getString(R.string.no_net_1), Toast.LENGTH_LONG).show();
            return;
        }
        startPlayLogic();
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        Log.d(TAG, "changeUiToPlayingBufferingShow: ");
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
    }

    @Override
    protected void changeUiToPlayingShow() {
        Log.d(TAG, "changeUiToPlayingShow: ");
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Log.d(TAG, "startAfterPrepared: ");
        Debuger.printfLog("Sample startAfterPrepared");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch: ");
        // Set before the base handler runs, so the flag is already true while the seek is handled.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.acu_video_layout_cover;
    }

    public void loadCoverImage(String url, int res) {
    }
}
