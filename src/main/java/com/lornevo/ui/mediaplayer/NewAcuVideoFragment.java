/*
 * Plays a single media item full-screen with the GSY video player on an ExoPlayer core, and sends
 * header and footer clicks to an optional callback. newInstance puts the item and a gallery-icon
 * flag into the arguments, and onCreate reads them back. onCreateView inflates the layout,
 * stretches the player and wires the header and footer. onActivityCreated then runs init, which
 * builds the stream and thumbnail URLs and sets up the player, cover and orientation helper.
 * Playback follows the lifecycle: onResume starts it, onPause pauses it, and onDetach releases
 * every video. The activity field lives from onAttach to onDetach, and every use of it must fall
 * inside that window.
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
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Acts as the single click listener for the four footer views (two icons, two labels) and tells
 * them apart by object identity in onClick.
 */
public class NewAcuVideoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "AcuVideoFragment";
    private static final String EXTRA_KEY_VIDEOTOPOIC = "videoTopoic";
    private static final String EXTRA_KEY_SHOWGALLERYICON = "showGalleryIcon";
    /**
     * Set in onAttach and set to null in onDetach; init, the thumbnail loader and the save click
     * all depend on it being non-null.
     */
    private Activity activity;

    /**
     * Comes from the arguments and is null when no arguments were set. init reads its fields with
     * no null check, so the fragment must be created through newInstance with a real item.
     */
    private MediaFileData.DocumentsBean videoTopoic;
    private AcuCoverVideo videoPlayer;
    private OrientationUtils orientationUtils;
    private String mediaUrl;
    private String mediaUrlCachePath;
    private String mediaThumbUrl;
    private String mediaThumbLocaPath;
    private String mediaLocalPath;
    private boolean showGalleryIcon;

    private ImageView shareIv,saveIv;
    private TextView shareTv,saveTv;

    /**
     * Optional and not kept in the arguments, so it is null after the system recreates the
     * fragment. Every use checks for null, so clicks then only log.
     */
    private VideoCoverClickCallBack videoCoverClickCallBack;

    public NewAcuVideoFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewAcuVideoFragment.
     */
    public static NewAcuVideoFragment newInstance(MediaFileData.DocumentsBean t,boolean showGalleryIcon) {
        NewAcuVideoFragment fragment = new NewAcuVideoFragment();
        Bundle bundle = new Bundle();
        // The item must be Serializable to go in the Bundle. Arguments are restored when the
        // system recreates the fragment, so the item and flag survive that.
        bundle.putSerializable(EXTRA_KEY_VIDEOTOPOIC,t);
        bundle.putBoolean(EXTRA_KEY_SHOWGALLERYICON,showGalleryIcon);
        fragment.setArguments(bundle);
        return fragment;
    }

    void setVideoCoverClickCallBack(VideoCoverClickCallBack videoCoverClickCallBack){
        this.videoCoverClickCallBack = videoCoverClickCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These factory calls are static settings on the library, so they affect every GSY player
        // created in the process afterwards, not only this one.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXOPlayer内核，默认内核是IjkPlayerManager
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);//exo缓存模式，支持m3u8，只支持exo
        GSYVideoType.setRenderType(0);  //设置渲染模式，有Texture,Surface,GLShaderSurface，后面两种支持更好的性能和效果
        // With no arguments the item becomes null and the flag false.
        videoTopoic = getArguments()!=null?(MediaFileData.DocumentsBean) getArguments().getSerializable(EXTRA_KEY_VIDEOTOPOIC):null;
        showGalleryIcon = getArguments()!=null&&getArguments().getBoolean(EXTRA_KEY_SHOWGALLERYICON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_detail_fragment, container, false);
         videoPlayer = view.findViewById(R.id.video_player);

        resolveMaterialFullVideoShow(videoPlayer);
        initHeaderVeiw(view);
        initFooterView(view);

        return view;
    }

    /**
     * The cast requires the player's parent to be a FrameLayout, otherwise it throws
     * ClassCastException. The player fills its parent with no margins, and being marked as
     * full-screen makes it use its full-screen controls inside this layout.
     */
    private void resolveMaterialFullVideoShow(GSYBaseVideoPlayer gsyVideoPlayer) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                gsyVideoPlayer.getLayoutParams();
        layoutParams.setMargins(0,  0, 0, 0);
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        gsyVideoPlayer.setLayoutParams(layoutParams);

        gsyVideoPlayer.setIfCurrentIsFullscreen(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because init needs both the attached activity and the player view that
        // onCreateView looked up.
        init();
    }

    /**
     * Joins the chat server, team id, topic id and content trid into a JPEG path. For example teid
     * "t1", id "42" and trid "r9" give server + "/rest/apis/chat/t1/topic/42/upload/r9.jpg". A
     * null topic returns null; a null content still throws.
     */
    public static String getVideoTopicThumbUrl(MediaFileData.DocumentsBean tmTopic) {

        if(tmTopic == null){
            return null;
        }

        String topicThumbrUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" +
                tmTopic.getTeid() + "/topic/"+tmTopic.getId()+"/upload/" + tmTopic.getContent().getTrid() + ".jpg";
        return topicThumbrUrl;
    }

    private void init() {

        // Builds the download URL from the team id, topic id and resource id, then formats it
        // together with the content length.
        mediaUrl = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(videoTopoic.getTeid(),videoTopoic.getId(),videoTopoic.getContent().getRid()),videoTopoic.getContent().getLength());
        mediaThumbUrl =getVideoTopicThumbUrl(videoTopoic);
        Map<String, String> header = DataUtil.getHttpRequestHeader4ImageLoader();

        // The image-loader HTTP headers are also attached to the player's requests for the stream.
        videoPlayer.setMapHeadData(header);

        // An empty URL shows a toast and returns early. No cover, orientation helper or callback
        // is installed, yet onResume still calls into the player.
        if (TextUtils.isEmpty(mediaUrl)) {
            Toast.makeText(activity, "mediaUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(mediaUrl)) {
            // The true flag caches while playing, into the directory from StorageCacheUtils; the
            // title is left null.
            videoPlayer.setUp(mediaUrl, true,new File(StorageCacheUtils.getCachePath()), null);
        }

        //增加封面
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fresh cover view is installed first, then read back through getThumbImageView (typed
        // as View, hence the cast) and filled by the thumbnail loader.
        videoPlayer.setThumbImageView(imageView);
        mediaThumbShowLogical((ImageView) (videoPlayer.getThumbImageView()), mediaThumbUrl,mediaThumbLocaPath);

        //设置旋转，按需求设置
        if (orientationUtils != null) {
            // If init runs again, the previous helper's listener is released before a new helper
            // replaces it.
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        //设置是否可以全屏滑动界面改变进度，默认不会
        videoPlayer.setIsTouchWiget(true);

        videoPlayer.setVideoAllCallBack(new MyVideoAllCallBack());
    }

    /**
     * The left button is always shown, the title is hidden and the right button follows the
     * argument flag. Left runs backPressed and then notifies the callback; right only notifies.
     */
    private void initHeaderVeiw(View view) {
        //标题栏设置
        MediaHeader headView = view.findViewById(R.id.media_header_layout);
        headView.showLeft(true);
        headView.showRight(showGalleryIcon);
        headView.showTitle(false);
        headView.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            backPressed();
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderLeft();
            }
        });

        headView.setRightOnClickListener(v -> {
            Log.d(TAG, "onClick: right");
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickHeaderRith();
            }
        });
    }


    private void initFooterView(View view) {

        View footLayout  = view.findViewById(R.id.media_buttom_layout);
        shareIv = footLayout.findViewById(R.id.media_share);
        shareTv = footLayout.findViewById(R.id.share_btn);
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        saveIv = footLayout.findViewById(R.id.save_icon);
        saveTv = footLayout.findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);



    }

    /**
     * A local file that exists takes priority; otherwise the image loads from the URL. Either way
     * the loader adds its custom headers and draws into the given view.
     */
    private void mediaThumbShowLogical(ImageView imageView, String url,String path) {
        ImageOptions.Builder builder = new ImageOptions.Builder();

        if (Utils.isFileIsExist(path)) {
            builder.file(new File(path));//优先本地文件
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else {
            builder.url(url);
        }
        ImageOptions options = builder.targetView(imageView)
                .withCustomHeader(true).build();


        AcuImageLoader.getInstance().loadImage(activity, options);

    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Stored before calling super so the reference is ready for the later lifecycle steps.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Called on every resume. startPlayLogic begins playback of the URL given to setUp, so the
        // video starts as soon as the fragment becomes visible.
        videoPlayer.onVideoResume();
        videoPlayer.startPlayLogic();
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
        // releaseAllVideos is a static manager call, so it stops every GSY player in the process,
        // not just this fragment's. The orientation listener is released afterwards if one was
        // created.
        activity = null;
        super.onDetach();
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // onDestroy runs before onDetach, so the logging callback is removed before the global
        // release.
        videoPlayer.setVideoAllCallBack(null);
    }

    /**
     * 处理返回键
     */
    private void backPressed() {
        Log.d(TAG, "backPressed: ");
        // 先退出全屏，再退出页面
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // In landscape, the first back press only simulates a tap on the full-screen button to
            // leave full-screen. In portrait it just removes the player callback, and closing the
            // page is left to the header's onClickHeaderLeft callback.
            if (videoPlayer != null && videoPlayer.getFullscreenButton() != null) {
                videoPlayer.getFullscreenButton().performClick();
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.setVideoAllCallBack(null);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == shareIv || v == shareTv) {
            Log.d(TAG, "onClick: shareLayout");
            if(videoCoverClickCallBack != null){
                videoCoverClickCallBack.onClickShareBtn();
            }
        } else if (v == saveIv|| v == saveTv) {
            Log.d(TAG, "onClick: saveLayout");
            if(videoCoverClickCallBack != null){
                // Maps the stream URL to its cache file path, so the callback receives both the
                // cached location and the remote URL for saving.
                String videoPath = AcuGSYUtil.getVideoCachePath(activity,mediaUrl);
                videoCoverClickCallBack.onClickSaveBtn(videoPath,mediaUrl);
            }
        }
    }


    /**
     * Static, so it keeps no reference to the fragment. Every method only logs, including
     * onPlayError, so errors give no feedback in the UI. init installs it; onDestroy and
     * backPressed remove it.
     */
    static class MyVideoAllCallBack implements VideoAllCallBack {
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
