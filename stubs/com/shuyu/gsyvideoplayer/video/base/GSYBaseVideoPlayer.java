// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (library not served; the real one plays media
// through a native core): the player's state and callbacks with no media. Starting moves it
// through preparing to playing, firing the callbacks; a missing local file reports an error.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 5;
    protected static final int STATE_ERROR = 7;

    protected Context mContext;
    protected int mCurrentState;
    protected String mUrl;
    protected String mTitle;
    protected File mCachePath;
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected boolean mIsTouchWiget;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mLockCurScreen;
    protected boolean mNeedLockFull;
    protected VideoAllCallBack mVideoAllCallBack;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The player's own layout, inflated into it; 0 for none. */
    public abstract int getLayoutId();

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void changeUiToPlayingShow();

    protected abstract void changeUiToPlayingBufferingShow();

    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) {
            LayoutInflater.from(context).inflate(getLayoutId(), this);
        }
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        mCurrentState = STATE_NORMAL;
        changeUiToNormal();
        return true;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    /** Whether sliding on the video seeks; the stand-in has nothing to seek. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void startPlayLogic() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        GSYVideoManager.instance().setCurrentPlayer(this);
        mCurrentState = STATE_PREPARING;
        changeUiToPreparingShow();
        mHandler.post(() -> {
            if (mCurrentState != STATE_PREPARING) return;
            if (isMissingLocalFile(mUrl)) {
                onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                return;
            }
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
            startAfterPrepared();
        });
    }

    private static boolean isMissingLocalFile(String url) {
        if (TextUtils.isEmpty(url)) return true;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) return !new File(url).exists();
        return "file".equals(scheme) && !new File(uri.getPath()).exists();
    }

    public void startAfterPrepared() {
        mCurrentState = STATE_PLAYING;
        changeUiToPlayingShow();
    }

    public void onError(int what, int extra) {
        mCurrentState = STATE_ERROR;
        changeUiToNormal();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
    }

    /** Called by the render view each time a frame is drawn into its surface. */
    public void onSurfaceUpdated(Surface surface) {
    }

    public void onVideoPause() {
        if (mCurrentState == STATE_PLAYING) mCurrentState = STATE_PAUSE;
    }

    public void onVideoResume() {
        if (mCurrentState == STATE_PAUSE) mCurrentState = STATE_PLAYING;
    }

    /** Stops playback and goes back to the normal (not started) state. */
    public void release() {
        mCurrentState = STATE_NORMAL;
        changeUiToNormal();
    }
}
