package com.lornevo.ui.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.manager.DownLoadManager;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player for the videos of a chat's media gallery, paged in gallery order from the
 * one tapped. The page shown plays; share forwards it, save downloads it to Downloads.
 */
public class NewFragmentVideoPlayer extends AppCompatActivity implements VideoCoverClickCallBack {

    private static final String EXTRA_VIDEOS = "videos";
    private static final String EXTRA_POS = "pos";
    private static final String EXTRA_TEID = "teid";

    private List<MediaFileData.DocumentsBean> mVideos;
    private String mTeid;
    private ViewPager mPager;

    /**
     * The list must be Serializable to travel in the Intent.
     */
    public static void startVideoPlayer(Context context, List<MediaFileData.DocumentsBean> videos, int pos, String teid) {
        Intent intent = new Intent(context, NewFragmentVideoPlayer.class);
        intent.putExtra(EXTRA_VIDEOS, (Serializable) videos);
        intent.putExtra(EXTRA_POS, pos);
        intent.putExtra(EXTRA_TEID, teid);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        mVideos = (List<MediaFileData.DocumentsBean>) getIntent().getSerializableExtra(EXTRA_VIDEOS);
        mTeid = getIntent().getStringExtra(EXTRA_TEID);
        if (mVideos == null || mVideos.isEmpty()) {
            finish();
            return;
        }

        mPager = new ViewPager(this);
        mPager.setId(R.id.pager);
        setContentView(mPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the page shown is resumed, and a page starts playing when it resumes.
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return mVideos.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return NewAcuVideoFragment.newInstance(mVideos.get(position), false);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                ((NewAcuVideoFragment) page).setVideoCoverClickCallBack(NewFragmentVideoPlayer.this);
                return page;
            }
        });
        int pos = getIntent().getIntExtra(EXTRA_POS, 0);
        if (savedInstanceState == null && pos > 0 && pos < mVideos.size()) {
            mPager.setCurrentItem(pos, false);
        }
    }

    private MediaFileData.DocumentsBean getCurrentVideo() {
        int pos = mPager.getCurrentItem();
        return pos >= 0 && pos < mVideos.size() ? mVideos.get(pos) : null;
    }

    @Override
    public void onClickHeaderLeft() {
        finish();
    }

    @Override
    public void onClickHeaderRith() {
        // The pages here show no gallery icon: this player is opened from the gallery.
    }

    @Override
    public void onClickShareBtn() {
        MediaFileData.DocumentsBean video = getCurrentVideo();
        if (video == null) {
            return;
        }
        ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate("video");
        topic.settResourceId(video.getContent().getTrid());
        topic.setResourceId(video.getContent().getRid());
        List<Topic> topics = new ArrayList<>(1);
        topics.add(topic);
        ChatUtils.forwardTopicsLogical(this, mTeid, topics);
    }

    @Override
    public void onClickSaveBtn(String mediaCachePath, String mediaUrl) {
        MediaFileData.DocumentsBean video = getCurrentVideo();
        if (video == null || TextUtils.isEmpty(mediaUrl)) {
            return;
        }
        String name = video.getContent().getName();
        DownLoadManager.getInstance().addDownloadInfo(TextUtils.isEmpty(name) ? video.getContent().getRid() + ".mp4" : name, mediaUrl);
    }
}
