package com.lornevo.ui.mediaplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.data.VideoNode;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player for the videos of a note. NoteUtil.turn2NoteVideoPlaer put them in
 * Runtime.getVideoNotes(); extra clickedVideoNodeId opens first and starts playing once, extra
 * noteMsgId names the note whose uploads hold the videos. A video still on this device plays from
 * its file. Leaving a page stops its video.
 */
public class NoteVideoPlayer extends AppCompatActivity {

    public static final String EXTRA_CLICKED_VIDEONODE_ID = "clickedVideoNodeId";
    public static final String EXTRA_NOTEMSG_ID = "noteMsgId";
    private static final String STATE_AUTOPLAYED = "autoPlayed";
    private static final String STATE_VIDEONODES = "videoNodes";

    private final List<VideoNode> videoNodes = new ArrayList<>();
    private final List<AcuCoverVideo> players = new ArrayList<>();
    private String noteMsgId;
    private String clickedId;
    private boolean autoPlayed;
    private ViewPager mPager;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        noteMsgId = getIntent().getStringExtra(EXTRA_NOTEMSG_ID);
        clickedId = getIntent().getStringExtra(EXTRA_CLICKED_VIDEONODE_ID);
        autoPlayed = savedInstanceState != null && savedInstanceState.getBoolean(STATE_AUTOPLAYED);
        if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_VIDEONODES) != null) {
            videoNodes.addAll((List<VideoNode>) savedInstanceState.getSerializable(STATE_VIDEONODES));
        } else {
            // The hand-over map is emptied once read, so the next note does not bring these along.
            videoNodes.addAll(Runtime.getInstance().getVideoNotes().values());
            Runtime.getInstance().getVideoNotes().clear();
        }
        if (videoNodes.isEmpty()) {
            finish();
            return;
        }
        for (VideoNode node : videoNodes) {
            players.add(createPlayer(node));
        }

        mPager = new ViewPager(this);
        mPager.setId(R.id.pager);
        setContentView(mPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return players.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                AcuCoverVideo player = players.get(position);
                container.addView(player);
                return player;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                GSYVideoManager.releaseAllVideos();
            }
        });
        for (int i = 0; i < videoNodes.size(); i++) {
            if (TextUtils.equals(videoNodes.get(i).getId(), clickedId)) {
                mPager.setCurrentItem(i, false);
                if (!autoPlayed) {
                    autoPlayed = true;
                    players.get(i).startPlayLogic();
                }
                break;
            }
        }
    }

    private AcuCoverVideo createPlayer(VideoNode node) {
        AcuCoverVideo player = new AcuCoverVideo(this);
        player.setIfCurrentIsFullscreen(true);
        player.setIsTouchWiget(true);
        player.setMapHeadData(DataUtil.getHttpRequestHeader4ImageLoader());
        String localPath = Utils.isFileIsExist(node.getResourceLocalPath()) ? node.getResourceLocalPath()
                : Utils.isFileIsExist(node.getSourceLocalPath()) ? node.getSourceLocalPath() : null;
        String url = localPath != null ? localPath : getUploadUrl(node.getResourceId());
        player.setUp(url, true, new File(StorageCacheUtils.getCachePath()), null);

        ImageView cover = new ImageView(this);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        player.setThumbImageView(cover);
        ImageOptions.Builder builder = new ImageOptions.Builder().targetView(cover);
        if (Utils.isFileIsExist(node.getThumbLocalPath())) {
            builder.file(new File(node.getThumbLocalPath()));
        } else {
            builder.url(getUploadUrl(node.getThumbRid())).withCustomHeader(true);
        }
        AcuImageLoader.getInstance().loadImage(this, builder.build());
        return player;
    }

    /**
     * A file uploaded with the note, as NoteUtil addresses the note's images.
     */
    private String getUploadUrl(String rid) {
        return Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId + "/upload/" + rid;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_AUTOPLAYED, autoPlayed);
        outState.putSerializable(STATE_VIDEONODES, new ArrayList<>(videoNodes));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPager != null) {
            players.get(mPager.getCurrentItem()).onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPager != null) {
            players.get(mPager.getCurrentItem()).onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }
}
