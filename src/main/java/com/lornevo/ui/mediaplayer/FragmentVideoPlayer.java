package com.lornevo.ui.mediaplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.activities.manager.DownLoadManager;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen player for chat videos. The videos are those the caller put in
 * Runtime.getMediaGalleryVideoTopics(), paged in message order; the page of extra clickedTopicId
 * opens first and starts playing once. The gallery icon (extra isNeedShowGalleryIcon) opens the
 * chat's video gallery; share forwards the video; save stores it under Downloads.
 */
public class FragmentVideoPlayer extends AppCompatActivity implements VideoCoverClickCallBack {

    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    public static final String EXTRA_CLICKED_TOPIC_ID = "clickedTopicId";
    private static final String STATE_AUTOPLAYED = "autoPlayed";
    private static final String STATE_VIDEOTOPICS = "videoTopics";

    private final List<ThumbnailMediaTopic> videoTopics = new ArrayList<>();
    private String inCommingTid;
    private boolean isNeedShowGalleryIcon;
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
        inCommingTid = getIntent().getStringExtra(EXTRA_CLICKED_TOPIC_ID);
        isNeedShowGalleryIcon = getIntent().getBooleanExtra(EXTRA_ISNEEDSHOW_GALLERYICON, false);
        autoPlayed = savedInstanceState != null && savedInstanceState.getBoolean(STATE_AUTOPLAYED);

        if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_VIDEOTOPICS) != null) {
            videoTopics.addAll((List<ThumbnailMediaTopic>) savedInstanceState.getSerializable(STATE_VIDEOTOPICS));
        } else {
            for (Topic topic : Runtime.getInstance().getMediaGalleryVideoTopics().values()) {
                if (topic instanceof ThumbnailMediaTopic) {
                    videoTopics.add((ThumbnailMediaTopic) topic);
                }
            }
            // The hand-over map is emptied once read, so videos of an earlier chat do not show
            // up with the next.
            Runtime.getInstance().getMediaGalleryVideoTopics().clear();
        }
        if (videoTopics.isEmpty()) {
            finish();
            return;
        }
        // Oldest on the left; a topic not yet sent has no sequence and goes last.
        Collections.sort(videoTopics, (a, b) -> {
            Long sa = a.getSequence();
            Long sb = b.getSequence();
            if (sa == null || sb == null) {
                return sa == null ? (sb == null ? 0 : 1) : -1;
            }
            return sa.compareTo(sb);
        });

        mPager = new ViewPager(this);
        mPager.setId(R.id.pager);
        setContentView(mPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return videoTopics.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return AcuVideoFragment.newInstance(videoTopics.get(position), isNeedShowGalleryIcon);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages restored after a restart come back through here too.
                Object page = super.instantiateItem(container, position);
                ((AcuVideoFragment) page).setVideoCoverClickCallBack(FragmentVideoPlayer.this);
                return page;
            }
        });
        for (int i = 0; i < videoTopics.size(); i++) {
            if (TextUtils.equals(videoTopics.get(i).getId(), inCommingTid)) {
                mPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_AUTOPLAYED, autoPlayed);
        outState.putSerializable(STATE_VIDEOTOPICS, new ArrayList<>(videoTopics));
    }

    public String getInCommingTid() {
        return inCommingTid;
    }

    public boolean isAutoPlayed() {
        return autoPlayed;
    }

    public void setAutoPlayed(boolean autoPlayed) {
        this.autoPlayed = autoPlayed;
    }

    private ThumbnailMediaTopic getCurrentTopic() {
        int pos = mPager.getCurrentItem();
        return pos >= 0 && pos < videoTopics.size() ? videoTopics.get(pos) : null;
    }

    @Override
    public void onClickHeaderLeft() {
        finish();
    }

    @Override
    public void onClickHeaderRith() {
        ThumbnailMediaTopic topic = getCurrentTopic();
        if (topic == null) {
            return;
        }
        Intent it = new Intent(this, MediaGalleryActivity.class);
        it.putExtra(MediaGalleryActivity.EXTRA_KEY_SHOWTYPE, MediaGalleryActivity.SHOW_TYPE_VIDEO);
        it.putExtra(MediaGalleryActivity.EXTRA_KEY_TEID, topic.getTopicEntityId());
        it.putExtra(MediaGalleryActivity.EXTRA_KEY_TOPIC, topic);
        startActivity(it);
    }

    @Override
    public void onClickShareBtn() {
        ThumbnailMediaTopic topic = getCurrentTopic();
        if (topic == null) {
            return;
        }
        List<Topic> selectedTopics = new ArrayList<>(1);
        selectedTopics.add(topic);
        ChatUtils.forwardTopicsLogical(this, topic.getTopicEntityId(), selectedTopics);
    }

    /**
     * A video this device sent is already in its storage; any other is downloaded to Downloads by
     * the system DownloadManager.
     */
    @Override
    public void onClickSaveBtn(String mediaCachePath, String mediaUrl) {
        ThumbnailMediaTopic topic = getCurrentTopic();
        if (topic == null || TextUtils.isEmpty(mediaUrl)) {
            return;
        }
        if (Utils.isFileIsExist(topic.getLocalPath())) {
            Toast.makeText(this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
            return;
        }
        String fileName = TextUtils.isEmpty(topic.getName()) ? topic.getResourceId() + ".mp4" : topic.getName();
        DownLoadManager.getInstance().addDownloadInfo(fileName, mediaUrl);
    }
}
