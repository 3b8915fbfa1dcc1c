/*
 * Shows one video item full-screen in a GSY video player backed by ExoPlayer, with a header (back
 * and optional gallery button) and a footer (share and save). newInstance packs the topic and flag
 * into the arguments, and onCreate reads them back after setting the global player and cache
 * factories. onCreateView inflates and stretches the player and wires the header and footer.
 * onActivityCreated then runs init, which chooses a local file or the online URL, loads the cover,
 * attaches rotation handling and may auto-start once. Button taps are forwarded to a
 * VideoCoverClickCallBack set by the owner, and lifecycle events pause, resume and release
 * playback.
 */
package com.lornevo.ui.mediaplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ICacheManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Implements OnClickListener itself so the four footer views can share one onClick that tells them
 * apart by identity.
 */
public class AcuVideoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AcuVideoFragment";

    /**
     * Bundle keys for the arguments written by newInstance and read in onCreate.
     */
    private static final String EXTRA_KEY_VIDEOTOPOIC = "videoTopoic";
    private static final String EXTRA_KEY_SHOWGALLERYICON = "showGalleryIcon";

    /**
     * Restored from the arguments in onCreate; null when the fragment was created without
     * arguments.
     */
    private ThumbnailMediaTopic videoTopoic;
    /**
     * Set in onAttach and cleared in onDetach; used as the context for the toast, the cover view,
     * image loading, rotation handling and the save cache path.
     */
    private Activity activity;
    private AcuCoverVideo videoPlayer;
    //handles screen rotation
    private OrientationUtils orientationUtils;

    //some video info
    private String mediaUrl;
    private String mediaUrlCachePath;
    private String mediaLocalPath;
    /**
     * Both set in init and passed to mediaThumbShowLogical, which uses the local path when that
     * file exists and the URL otherwise.
     */
    private String mediaThumbLocaPath;
    private String mediaThumbUrl;
    /**
     * Read from the arguments, false when absent; decides whether the header's right button is
     * visible.
     */
    private boolean showGalleryIcon;
    //callbacks
    private VideoCoverClickCallBack videoCoverClickCallBack;

    private ImageView shareIv;
    private TextView shareTv;
    private ImageView saveIv;
    private TextView saveTv;

    /**
     * Storing the topic and flag in the arguments Bundle rather than in fields lets Android hand
     * them back when it recreates the fragment.
     */
    public static AcuVideoFragment newInstance(ThumbnailMediaTopic t,boolean showGalleryIcon) {
        AcuVideoFragment fragment = new AcuVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_VIDEOTOPOIC, t);
        bundle.putBoolean(EXTRA_KEY_SHOWGALLERYICON,showGalleryIcon);
        fragment.setArguments(bundle);

        LogEx.d(TAG,"in newInstance the t = "+t);
        return fragment;
    }

    /**
     * May stay null; every caller in this class checks for null before using it.
     */
    void setVideoCoverClickCallBack(VideoCoverClickCallBack cb){
        videoCoverClickCallBack = cb;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //gsy config

        // use exoplayer
        Class<? extends IPlayerManager> clazz = Exo2PlayerManager.class;
        // These factory settings are static, so they apply to every GSY player in the process;
        // they must run before the player view is inflated in onCreateView.
        PlayerFactory.setPlayManager(clazz);
        // use exoplayer cache
        Class<? extends ICacheManager> cacheClazz = ExoPlayerCacheManager.class;
        CacheFactory.setCacheManager(cacheClazz);
        //set render type to texture
        GSYVideoType.setRenderType(0);

        videoTopoic = getArguments() != null ? (ThumbnailMediaTopic) getArguments().getSerializable(EXTRA_KEY_VIDEOTOPOIC) : null;
        // getBoolean returns false for a missing key, so the flag is false both with no arguments
        // and with no stored value.
        showGalleryIcon = getArguments() != null && getArguments().getBoolean(EXTRA_KEY_SHOWGALLERYICON);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_detail_fragment,container,false);
        videoPlayer =  view.findViewById(R.id.video_player);
        // Stretches the player to fill its parent before the header and footer are wired.
        resolveMaterialFullVideoShow(videoPlayer);
        initHeaderVeiw(view);
        initFooterView(view);
        return view;
    }

    private void resolveMaterialFullVideoShow(GSYBaseVideoPlayer gsyVideoPlayer) {
        // The cast requires the player's parent in video_detail_fragment to be a FrameLayout;
        // another parent type would throw ClassCastException here.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) gsyVideoPlayer.getLayoutParams();
        layoutParams1.setMargins(0, 0, 0, 0);
        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams1.gravity = Gravity.CENTER;
        gsyVideoPlayer.setLayoutParams(layoutParams1);
        // Flags the player as full-screen to match the match-parent size set above.
        gsyVideoPlayer.setIfCurrentIsFullscreen(true);
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreateView so that both videoPlayer (from onCreateView) and
        // activity (from onAttach) are already set.
        init();
    }

    //init data
    private void init() {
        // Builds the download URL from the topic's entity id, id and resource id, then formats it
        // with the media length.
        mediaUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(videoTopoic.getTopicEntityId(),videoTopoic.getId(),videoTopoic.getResourceId()),videoTopoic.getLength());
        mediaThumbLocaPath = videoTopoic.getThumbnailLocalPath();
        mediaThumbUrl = DataUtil.getVideoTopicThumbUrl(videoTopoic);
        // Gives the video requests the same HTTP headers that the image loader sends.
        videoPlayer.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());

        // With an empty URL init stops here, so no source, cover, rotation helper or callback is
        // attached; onResume and onPause still call into the player afterwards.
        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(activity, "mediaUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(mediaUrl)) {
            // A non-empty local path whose file exists wins; otherwise the online URL is streamed.
            // In both cases the second argument true turns on caching into the StorageCacheUtils
            // directory, and the title is null.
            if((!TextUtils.isEmpty(videoTopoic.getLocalPath())) &&new File(videoTopoic.getLocalPath()).exists()){
                // has a local file,just use it
                videoPlayer.setUp(videoTopoic.getLocalPath(), true, new File(StorageCacheUtils.getCachePath()), null);
            }else{
                // use online player and http cache
                videoPlayer.setUp(mediaUrl, true, new File(StorageCacheUtils.getCachePath()), null);
            }
        }

        //增加封面
        ImageView imageView = new ImageView(activity);
        // A fresh cover view is made on each init and filled through getThumbImageView below.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);


        //设置图片
        mediaThumbShowLogical((ImageView) videoPlayer.getThumbImageView(), mediaThumbUrl, mediaThumbLocaPath);

        //设置旋转
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        // The old listener is released first so that running init again does not leave two
        // rotation listeners active.
        orientationUtils = new OrientationUtils(activity, videoPlayer);

        //是否可以滑动调整
        videoPlayer.setIsTouchWiget(true);

        // Auto-play happens only when the host is a FragmentVideoPlayer, this topic's id equals
        // its incoming id, and the activity's flag is still false. For example, with incoming id
        // A, the fragment for A starts and sets the flag, a fragment for B fails the id match, and
        // a recreated fragment for A sees the flag already set and does not start.
        if(activity != null && activity instanceof FragmentVideoPlayer){
            FragmentVideoPlayer fvp = (FragmentVideoPlayer) activity;

            Log.d(TAG, "init: isAutoPlayed == "+ fvp.isAutoPlayed());
            if(videoTopoic !=null && TextUtils.equals(videoTopoic.getId(),fvp.getInCommingTid()) && !fvp.isAutoPlayed()){
                //auto start play only once, for the incoming item
                videoPlayer.startPlayLogic();
                fvp.setAutoPlayed(true);
                Log.d(TAG, "init: play start tid == "+ videoTopoic.getId());
            }
        }

        // The callback only logs events, so removing it changes no behaviour beyond logging.
        videoPlayer.setVideoAllCallBack(new MyVideoAllCallBack());
    }

    /**
     * The left button always shows, the right one follows showGalleryIcon, and the title is
     * hidden.
     */
    private void initHeaderVeiw(View fragView) {
        MediaHeader mediaHeaderView = fragView.findViewById(R.id.media_header_layout);
        mediaHeaderView.showLeft(true);
        mediaHeaderView.showRight(showGalleryIcon);
        mediaHeaderView.showTitle(false);
        // backPressed runs first, but the owner's onClickHeaderLeft is still called afterwards
        // even when backPressed only left landscape.
        mediaHeaderView.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            backPressed();
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderLeft();
            }

        });
        mediaHeaderView.setRightOnClickListener(v -> {
            Log.d(TAG, "onClick: right");
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderRith();
            }
        });
    }

    /**
     * Each action has an icon and a text view, and both carry this fragment as listener so a tap
     * on either takes the same onClick branch.
     */
    private void initFooterView(View fragView) {
        View bttomView = fragView.findViewById(R.id.media_buttom_layout);
        shareIv = bttomView.findViewById(R.id.media_share);
        shareTv = bttomView.findViewById(R.id.share_btn);
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        saveIv = bttomView.findViewById(R.id.save_icon);
        saveTv = bttomView.findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);


    }

    private void mediaThumbShowLogical(ImageView targetView, String thumbUrl, String thumbLocalPath) {
        ImageOptions.Builder builder = new ImageOptions.Builder();

        // A cached thumbnail file takes priority over downloading the thumbnail URL.
        if (Utils.isFileIsExist(thumbLocalPath)) {
            builder.file(new File(thumbLocalPath));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(thumbUrl);
        }

        ImageOptions options = builder
                .targetView(targetView)
                .withCustomHeader(true)
                .build();

        AcuImageLoader.getInstance().loadImage(activity, options);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the reference is available to everything that runs later in the
        // lifecycle.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Relies on onCreateView having set videoPlayer, which happens before onResume.
        videoPlayer.onVideoResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        activity = null;
        super.onDetach();
        // releaseAllVideos acts on GSY's shared manager, so it stops any GSY video in the process,
        // not only this fragment's.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Drops the logging callback so the player holds no callback object after the fragment is
        // destroyed.
        videoPlayer.setVideoAllCallBack(null);
    }

    /**
     * Does not close the fragment; closing is left to the owner's header callback.
     */
    private void backPressed() {
        Log.d(TAG, "backPressed: ");
        // 先返回正常状态
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (videoPlayer != null && videoPlayer.getFullscreenButton() != null) {
                videoPlayer.getFullscreenButton().performClick();
            }
            return;
        }

        if (videoPlayer != null) {
            // Outside landscape the video callback is detached before the owner handles leaving.
            videoPlayer.setVideoAllCallBack(null);
        }
    }



    @Override
    public void onClick(@NonNull View v) {
        if (v == shareIv || v== shareTv) {
            Log.d(TAG, "onClick: shareLayout");
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickShareBtn();
            }
        } else if (v == saveIv || v == saveTv) {
            Log.d(TAG, "onClick: saveLayout");
            if(videoCoverClickCallBack != null){
                // The save callback gets both the expected cache location of mediaUrl and the URL
                // itself, letting the receiver copy a cached file or download again.
                String mediaCachePath = AcuGSYUtil.getVideoCachePath(activity,mediaUrl);
                videoCoverClickCallBack.onClickSaveBtn(mediaCachePath,mediaUrl);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the fragment or its activity; every method only writes a
     * debug log for its event.
     */
    static class MyVideoAllCallBack implements VideoAllCallBack{

        @Override
        public void onStartPrepared(String url, Object... objects) {
            Log.d(TAG, "onStartPrepared: ");
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            Log.d(TAG, "onPrepared: ");
        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {
            Log.d(TAG, "onClickStartIcon: ");
        }

        @Override
        public void onClickStartError(String url, Object... objects) {
            Log.d(TAG, "onClickStartError: ");
        }

        @Override
        public void onClickStop(String url, Object... objects) {
            Log.d(TAG, "onClickStop: ");
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickStopFullscreen: ");
        }

        @Override
        public void onClickResume(String url, Object... objects) {
            Log.d(TAG, "onClickResume: ");
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickResumeFullscreen: ");
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {
            Log.d(TAG, "onClickSeekbar: ");
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickSeekbarFullscreen: ");
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            Log.d(TAG, "onAutoComplete: ");
        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            Log.d(TAG, "onEnterFullscreen: ");
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            Log.d(TAG, "onQuitFullscreen: ");
        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {
            Log.d(TAG, "onQuitSmallWidget: ");
        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {
            Log.d(TAG, "onEnterSmallWidget: ");
        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekVolume: ");
        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekPosition: ");
        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {
            Log.d(TAG, "onTouchScreenSeekLight: ");
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            Log.d(TAG, "onPlayError: ");
        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            Log.d(TAG, "onClickStartThumb: 点击了空白区域开始播放");
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            Log.d(TAG, "onClickBlank: 点击了播放中的空白区域");
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            Log.d(TAG, "onClickBlankFullscreen: 点击了全屏播放中的空白区域");
        }
    }
}
