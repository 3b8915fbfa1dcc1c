/*
 * Shows a full-screen, swipeable viewer for the images of a chat topic, starting from the image
 * topic passed in the intent. Two parallel lists hold the pages: topicList keeps the topics in
 * sorted order and urlList keeps each topic's image path, and the pager adapter reads urlList
 * directly. More topics arrive through commands that query the server or the local database, or
 * from an in-memory gallery list. Every result is funnelled through MyHandler on the main thread,
 * which merges it, rebuilds urlList and re-selects the image that was on screen. The footer and
 * header can edit, save, share or open the gallery for the current page, and a local broadcast
 * closes pagers that show the gallery icon.
 */
package com.lornevo.ui.photoviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;
import com.lornevo.view.RxLifeCycleObserver;
import com.lornevo.view.util.StorageCacheUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import me.alnerix.imaging.IMGEditActivity;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;

public class ImagePagerActivityEx extends AppCompatActivity implements ImageDragDetailFragmentEx.DragViewCallBack, View.OnClickListener {

    private static final String TAG = "com.lornevo.ui.photoviewer.ImagePagerActivityEx";

    /**
     * incomming topic we have to present first
     */
    public static final String EXTRA_IMAGE_TOPIC = "image_topic";

    /**
     * destruct messages
     */
    public static final String EXTRA_ISDESTRUCT = "isDestruct";

    /**
     * read position
     */
    public static final String EXTRA_CURREADEDSEQ = "curReadedSeq";

    /**
     * need show gallery icon or not
     */
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    /**
     * shared element transition data
     */
    public static final String EXTRA_TRANSITIONDATA = "TransitionData";


    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_GETDATE_FROMSERVER = "getDataFromServer";
    public static final String EXTRA_MEMORY_TOPICS = "memoryTopics";
    public static final String EXTRA_NOT_SHOW = "not_show_edit";

    /**
     * Bundle keys for state restored in onCreate; the WAY_ values tell the command which direction
     * to page in relative to the given sequence.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_URLLIST = "STATE_urlList";
    private static final String STATE_TOPICLIST = "STATE_topicList";
    private static final String STATE_IMAGEFILE = "STATE_imageFile";
    private static final String WAY_INITIAL = "i";
    private static final String WAY_BACK = "b";// 向后
    private static final String WAY_FORWARD = "f";// 向前

    /**
     * Values of Message.what handled by MyHandler.handleMessage.
     */
    private static final int GETTOPICS_SUCCESSED = 0;
    private static final int GETTOPICS_FAILED = 1;
    private static final int SAVE_SUCCESS = 2;


    private boolean isDestruct;
    private boolean isNeedShowGalleryIcon;
    private long curReadedSeq;

    private int pagerPosition = 0;
    private int curViewPos = 0;
    /**
     * In-flight and exhausted flags for each paging direction; preGetDataLogical reads them and
     * updateBackOrForwardState resets them.
     */
    private boolean isGettingBack = false;
    private boolean isBackDataDone = false;
    private boolean isGEttingForward = false;
    private boolean isForwardDataDone = false;
    /**
     * Page size sent with every topic command, and also the threshold below which a direction
     * counts as exhausted.
     */
    private int limit = 10;
    private boolean isNeedDataFromServer;

    /**
     * Id of the topic being viewed, kept so the same image can be found again after a merge shifts
     * the indices.
     */
    private String curViewTId;
    private HackyViewPager mPager;
    private TextView indicator;

    private TextView captionTv;

    private Topic inCommingT;
    /**
     * Index i of urlList is the image path of topicList's i-th topic; the adapter holds this same
     * list object.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<String, Topic>();
    private boolean isNetworkAvailable;
    private boolean exitFlag;
    private TransitionData td;

    /**
     * Cache file the editor writes to; its path is saved in the instance state so onActivityResult
     * can still read it after the activity is recreated.
     */
    private File mImageFile;
    private LinearLayout mLlEdit;
    private boolean mNotShowEdit;
    private MediaHeader header;

    private RelativeLayout mediaButtomLayout;
    private ImageView shareIv;
    private TextView shareTv;
    private ImageView saveIv;
    private TextView saveTv;

    /**
     * Results from command listeners are posted here, so merging and pager updates happen on the
     * thread that created the activity.
     */
    private MyHandler handler = new MyHandler(this);
    private RxLifeCycleObserver mRxLifeCycleObserver;

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start because immersive flags can be cleared while the activity is in
        // the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android P and later, the images may draw into the display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.image_detail_pager);

        // Collects the Rx subscriptions started by the edit button (see addCompositeDisposable
        // below).
        mRxLifeCycleObserver = new RxLifeCycleObserver();
        getLifecycle().addObserver(mRxLifeCycleObserver);

        // Read only once; this decides whether commands go to the server or the database, and
        // whether the page counter is shown.
        isNetworkAvailable = Utils.isNetworkAvailable(getApplicationContext());

        getDataFromIntent();

        // Later code casts topics to MediaTopic, so any other kind of topic closes the viewer at
        // once.
        if (inCommingT == null || !(inCommingT instanceof ThumbnailMediaTopic)) {
            finish();
            return;
        }
        // After recreation the lists and position come from the Bundle, so no new load is started
        // further down.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            curViewPos = pagerPosition;
            urlList = (ArrayList<String>) savedInstanceState.getSerializable(STATE_URLLIST);
            topicList = (SortedTopicMap<String, Topic>) savedInstanceState.getSerializable(STATE_TOPICLIST);
            String imageFilePath = savedInstanceState.getString(STATE_IMAGEFILE);
            if (imageFilePath != null) {
                mImageFile = new File(imageFilePath);
            }
        } else {
            // When no image path can be taken from the topic, both lists stay empty until a load
            // result fills them.
            String key = DataUtil.filterImageUrlFromTopic(inCommingT);
            if (key != null) {
                curViewTId = inCommingT.getId();
                topicList.put(inCommingT.getId(), inCommingT);
                urlList.add(key);

                LogEx.d(TAG, "onCreate() curViewTId===" + curViewTId + "  tId===" + inCommingT.getId() + " seq===="
                        + inCommingT.getSequence());
            }
        }

        initView();
        registerBroadcastReceiver();

        if (savedInstanceState == null) {// restored state (e.g. after rotation) already holds the data
            initData();
        }
        // Registered in a shared activity stack; onDestroy removes it.
        AppBuffer.appStackList.add(this);
    }

    @SuppressWarnings("unchecked")
    private void getDataFromIntent() {
        inCommingT = (Topic) getIntent().getSerializableExtra(EXTRA_IMAGE_TOPIC);
        isDestruct = getIntent().getBooleanExtra(EXTRA_ISDESTRUCT, false);
        curReadedSeq = getIntent().getLongExtra(EXTRA_CURREADEDSEQ, 0);
        isNeedShowGalleryIcon = getIntent().getBooleanExtra(EXTRA_ISNEEDSHOW_GALLERYICON, false);
        // Defaults to true, so callers must opt out to use the in-memory gallery list instead.
        isNeedDataFromServer = getIntent().getBooleanExtra(EXTRA_GETDATE_FROMSERVER, true);
        mNotShowEdit = getIntent().getBooleanExtra(EXTRA_NOT_SHOW, false);

        td = (TransitionData) getIntent().getSerializableExtra(EXTRA_TRANSITIONDATA);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // curViewPos is saved because pagerPosition only holds the starting page.
        outState.putInt(STATE_POSITION, curViewPos);
        outState.putSerializable(STATE_TOPICLIST, topicList);
        outState.putSerializable(STATE_URLLIST, urlList);
        if (mImageFile != null) {
            outState.putString(STATE_IMAGEFILE, mImageFile.getAbsolutePath());
        }

        LogEx.d(TAG,
                "onSaveInstanceState() CurrentItem == " + curViewPos + " topicList size == " + topicList.size() + " urlList size == "
                        + urlList.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the two editor launches in initView.
        if (requestCode == 10) {
            // A cancelled edit keeps the viewer open.
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            // 保存之后发送图片 返回聊天页
            if (data != null) {
                // Sends the edited file and its caption to RxBus subscribers; the activity
                // finishes whether or not data came back.
                String filePath = mImageFile.getAbsolutePath();
                String caption = data.getStringExtra("caption");
                ImageEvent emitEvent = new ImageEvent();
                emitEvent.setFilePath(filePath);
                emitEvent.setCaption(caption);
                RxBus.create().postE(emitEvent);
            }
            finish();
        }
    }

    private void initView() {
        mLlEdit = findViewById(R.id.ll_edit);
        ImageButton btnEdit = findViewById(R.id.btn_edit);
        if (mNotShowEdit) {
            btnEdit.setVisibility(View.GONE);
        } else {
            btnEdit.setVisibility(View.VISIBLE);
        }
        btnEdit.setOnClickListener(v -> {
            // The current page's path may be a local file or a remote URL; a fresh random file
            // name is picked in the cache dir on each tap.
            String path = urlList.get(curViewPos);
            File file = new File(path);
            mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");

            if (file.exists()) {
                startActivityForResult(
                        new Intent(ImagePagerActivityEx.this, IMGEditActivity.class)
                                .putExtra("IMAGE_URI", Uri.fromFile(file).toString())
                                .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                                .putExtra(IMGEditActivity.ACTIVITY_FROM, "image"),
                        10);
            } else {
                // Remote images are first fetched to disk by Glide; get() blocks, so the work is
                // subscribed on the io scheduler and the editor is started back on the main
                // thread.
                Disposable disposable = Observable
                        .create((ObservableOnSubscribe<File>) e -> {
                            File resource = Glide.with(ImagePagerActivityEx.this).load(path).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            e.onNext(resource);
                        })
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file1 -> startActivityForResult(
                                new Intent(ImagePagerActivityEx.this, IMGEditActivity.class)
                                        .putExtra("IMAGE_URI", Uri.fromFile(file1).toString())
                                        .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                                        .putExtra(IMGEditActivity.ACTIVITY_FROM, "image"),
                                10), throwable -> {
                            // Download failures only show a short toast and log the error; the
                            // editor is not opened.
                            Toast.makeText(ImagePagerActivityEx.this, "on error", Toast.LENGTH_SHORT).show();
                            Logger.e(throwable, "");
                        });
                // Handed to the lifecycle observer instead of being kept as a field.
                mRxLifeCycleObserver.addCompositeDisposable(disposable);
            }
        });
        initHeaderVeiw();
        initFooterView();

        indicator = findViewById(R.id.indicator);
        if (pagerPosition < 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        captionTv = (TextView) findViewById(R.id.media_caption_tv);
        // Shows the caption of the incoming topic until a page change replaces it.
        String caption = ((MediaTopic) inCommingT).getCaption();
        if (!TextUtils.isEmpty(caption)) {
            captionTv.setVisibility(View.VISIBLE);
            captionTv.setText(caption);
        } else {
            captionTv.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter keeps a reference to urlList, so later in-place changes to the list show up
        // after notifyDataSetChanged.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urlList);
        mPager.setAdapter(mAdapter);
        // Starts at page 0 on a fresh launch, or at the saved position after recreation.
        mPager.setCurrentItem(pagerPosition);

        // Offline, the indicator becomes a page counter that starts empty and is filled on page
        // selection; online, it stays hidden.
        if (!isNetworkAvailable) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText("");
            Toast.makeText(ImagePagerActivityEx.this, getString(R.string.gallery_cache_notice), Toast.LENGTH_LONG).show();
        } else {
            indicator.setVisibility(View.GONE);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                if (!isNetworkAvailable) {
                    if (mPager.getAdapter() != null) {
                        // Shows a 1-based page number, e.g. position 2 of 10 pages is formatted
                        // with 3 and 10.
                        String text = ImagePagerActivityEx.this.getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                        indicator.setText(text);
                    }
                }
                showCurCationLogical();
                // Each page change may trigger loading more topics near either end.
                preGetDataLogical(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The layout draws under the navigation bar, so the footer is padded by the bottom
            // inset to stay above it.
            mediaButtomLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    private void showCurCationLogical() {
        captionTv.setText(null);
        // topicList can be shorter than the pager while data is loading, so an out-of-range
        // position just leaves the caption cleared.
        if (curViewPos >= 0 && curViewPos < topicList.size()) {
            String caption = ((MediaTopic) topicList.get(curViewPos)).getCaption();
            if (!TextUtils.isEmpty(caption)) {
                captionTv.setVisibility(View.VISIBLE);
                captionTv.setText(caption);
            } else {
                captionTv.setVisibility(View.GONE);
            }
        }
    }

    private void initHeaderVeiw() {
        header = (MediaHeader) findViewById(R.id.media_header_layout);
        header.setVisibility(View.VISIBLE);
        header.showLeft(true);
        header.showRight(isNeedShowGalleryIcon);
        header.showTitle(false);

        // Broadcasts a close request to other pagers before finishing this one.
        header.setLeftOnClickListener(v -> {
            sendBroadCast2ClosePicPageWithGalleryIcon();

            finish();
        });

        header.setRightOnClickListener(v -> {
            // Opens the gallery at the current topic, using the entity id of the incoming topic.
            if (curViewPos >= 0 && curViewPos < topicList.size()) {
                MediaTopic curViewTopic = (MediaTopic) topicList.get(curViewPos);
                Intent it = new Intent(ImagePagerActivityEx.this, MediaGalleryActivity.class);
                it.putExtra("showType", MediaGalleryActivity.SHOW_TYPE_IMAGE);
                it.putExtra("teId", inCommingT.getTopicEntityId());
                it.putExtra("topic", curViewTopic);
                startActivity(it);
            }
        });
    }

    private void initFooterView() {
        mediaButtomLayout = (RelativeLayout) findViewById(R.id.media_buttom_layout);
        shareIv = (ImageView) findViewById(R.id.media_share);
        shareTv = (TextView) findViewById(R.id.share_btn);
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        saveIv = (ImageView) findViewById(R.id.save_icon);
        saveTv = (TextView) findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    @Override
    public void onPhotoTapClicked() {
        // Resets the drag flag so the next drag hides the chrome again.
        dragJudgedFlag = false;

        // Once a drag-to-exit has started finishing, taps no longer toggle the chrome.
        if (exitFlag)
            return;

        // Header, edit bar and caption all follow the header's current visibility, so they toggle
        // together.
        int visiable = (header.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
        header.setVisibility(visiable);
        mLlEdit.setVisibility(visiable);
        if (TextUtils.isEmpty(captionTv.getText())) {
            captionTv.setVisibility(visiable);
        } else {
            captionTv.setVisibility(visiable);
        }
    }

    /**
     * Set on the first drag callback of a gesture, so the chrome is hidden only once until the
     * next tap.
     */
    boolean dragJudgedFlag = false;

    @Override
    public void onPhotoDragDownStart() {
        if (!dragJudgedFlag) {
            if (header.getVisibility() == View.VISIBLE) {
                header.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.GONE);
            }
            dragJudgedFlag = true;
        }
    }

    @Override
    public void onDragPhotoExit() {
        // finish() comes first; the override then replaces the close animation with a fade-out.
        exitFlag = true;
        ImagePagerActivityEx.this.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) sends the close broadcast.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            sendBroadCast2ClosePicPageWithGalleryIcon();

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Drops any queued merge or save message so none run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (AppBuffer.appStackList.contains(this)) {
            AppBuffer.appStackList.remove(this);
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Both share views and both save views share one listener, so the branch is chosen by
        // which view was clicked.
        if (v == shareIv || v == shareTv) {
            if (curViewPos >= 0 && curViewPos < topicList.size()) {
                forwardTopicsLogical(topicList.get(curViewPos));
            }
        } else if (v == saveIv || v == saveTv) {
            // Saving is keyed on urlList and sharing on topicList, and each is bounds-checked
            // against its own list.
            if (urlList != null && curViewPos > -1 && curViewPos < urlList.size()) {
                savaImageLogical(urlList.get(curViewPos));
            }
        }
    }

    private void forwardTopicsLogical(Topic topic) {
        List<Topic> selectedTopics = new ArrayList<>(1);
        selectedTopics.add(topic);
        ChatUtils.forwardTopicsLogical(this, topic.getTopicEntityId(), selectedTopics);
    }

    private void savaImageLogical(String imageUri) {
        if (imageUri == null) {
            return;
        }
        // Paths that do not start with "http" are taken to be on the device already, so only the
        // saved notice is shown.
        if (!imageUri.startsWith("http")) {
            Toast.makeText(this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
            return;
        }
        saveImageFromGlide(imageUri);
    }

    private void showSaveSuccessToast() {
        Toast.makeText(this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
    }

    private void saveImageFromGlide(final String imageUri) {
        // Each save starts a new background task; the activity is told of success through
        // SAVE_SUCCESS.
        new MyAsyncTask(this, imageUri).execute();
    }

    /**
     * Static and weakly referenced, so queued messages do not keep a destroyed activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ImagePagerActivityEx> weakReference;

        MyHandler(ImagePagerActivityEx activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ImagePagerActivityEx activity = weakReference.get();
            if (activity == null) {
                LogEx.d(TAG, "handleMessage: activity is null we will drop it");
                return;
            }
            switch (msg.what) {
                case GETTOPICS_SUCCESSED:
                    // Records the id of the image on screen before the merge, because the merge
                    // can change which index holds it.
                    int position = activity.mPager.getCurrentItem();
                    if (position > -1 && position < activity.topicList.size()) {
                        Topic curTopic = activity.topicList.get(position);
                        activity.curViewTId = curTopic.getId();
                    }

                    // Inserts each fetched topic into topicList under its id.
                    SortedMap<?, Topic> newMap = (SortedMap<?, Topic>) msg.obj;
                    for (int i = 0; i < newMap.size(); i++) {
                        Topic topic = newMap.get(i);
                        activity.topicList.put(topic.getId(), topic);
                    }
                    // Clearing and refilling in place keeps the list object the adapter holds;
                    // assigning a new list would leave the adapter on the old one.
                    activity.urlList.clear();
                    for (int i = 0; i < activity.topicList.size(); i++) {
                        String path = DataUtil.filterImageUrlFromTopic(activity.topicList.get(i));
                        activity.urlList.add(path);
                    }
                    // Combined with getItemPosition returning POSITION_NONE, this rebuilds every
                    // page.
                    activity.mAdapter.notifyDataSetChanged();
                    // 根据当前的移动目标，找到索引
                    String topicKey = DataUtil.filterImageUrlFromTopic(activity.topicList.get(activity.curViewTId));
                    // Looks up the viewed image's path in the rebuilt list and jumps there without
                    // animation. For example, if 3 topics are merged in ahead of the viewed one at
                    // index 1, its path is now at index 4.
                    if (activity.curViewTId != null && activity.urlList.contains(topicKey)) {
                        int index = activity.urlList.indexOf(topicKey);
                        LogEx.d(ImagePagerActivityEx.TAG, "GETTOPICS_SUCCESSED index ==== " + index + "   curViewTeId === " + activity.curViewTId);
                        activity.mPager.setCurrentItem(index, false);
                    }
                    break;
                case SAVE_SUCCESS:
                    activity.showSaveSuccessToast();
                    break;
            }
        }
    }

    /**
     * A raw AsyncTask with a weak reference, so a running save does not keep the activity alive.
     */
    private static class MyAsyncTask extends AsyncTask {
        private String imageUri;
        private WeakReference<ImagePagerActivityEx> weakReference;

        private MyAsyncTask(ImagePagerActivityEx activity, String imageUri) {
            weakReference = new WeakReference<>(activity);
            this.imageUri = imageUri;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            File cachePath;
            // Takes the last path segment and strips its extension, e.g. ".../photo.png" becomes
            // "photo" and is saved as "photo.jpg". A name whose only dot is at index 0 is kept
            // whole.
            String imageName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            if (imageName.lastIndexOf(".") > 0) {
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
            }
            // Glide gets the application context, so the download does not depend on the activity
            // being alive.
            Context applicationContext = com.lornevo.runtime.Runtime.getInstance().getContext();
            ImagePagerActivityEx activity = weakReference.get();
            try {
                // Blocks this background thread until Glide has the full-size original on disk,
                // then copies it to a new media Uri.
                cachePath = Glide.with(applicationContext).load(imageUri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                Uri newUri = StorageCacheUtils.createImageUri(imageName + ".jpg");
                FileInputStream inputStream = new FileInputStream(cachePath);
                BufferedInputStream bis = new BufferedInputStream(inputStream);
                try {
                    // If no Uri or output stream is available, nothing is written.
                    if (newUri != null) {
                        OutputStream fos = applicationContext.getContentResolver().openOutputStream(newUri);
                        if (fos != null) {
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            try {
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream.
                                byte[] buffer = new byte[1024];
                                int i = bis.read(buffer);
                                while (i >= 0) {
                                    bos.write(buffer, 0, i);
                                    bos.flush();
                                    i = bis.read(buffer);
                                }
                            } finally {
                                bos.close();
                            }
                        }
                    }
                } finally {
                    bis.close();
                }
                // A collected activity gets no toast; the file is still saved.
                if (activity != null) {
                    activity.handler.sendEmptyMessage(SAVE_SUCCESS);
                }
            } catch (InterruptedException | ExecutionException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * An inner class so it can reach td and pass this activity as each fragment's drag callback.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        /**
         * The same list object as the activity's urlList.
         */
        public ArrayList<String> fileList;

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, since a merge can change which image
            // each index names.
            if (fileList != null) {
                LogEx.d(TAG, "getItemPosition return POSITION_NONE");
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its image path and the shared transition data, and reports
            // taps and drags back to this activity.
            ImageDragDetailFragmentEx fragment = ImageDragDetailFragmentEx.newInstance(fileList.get(position), true, td);
            fragment.setDragViewCallBack(ImagePagerActivityEx.this);
            return fragment;

        }
    }

    private ImagePagerAdapter mAdapter;

    /**
     * prefetch more gallery items when the pager nears either end of the list
     *
     * @param pos
     *            current page position
     */
    protected void preGetDataLogical(int pos) {
        // Fetches more topics when the page nears an end. With 10 or more pages the triggers are
        // index 4 and size-5 (with 12 pages: 4 and 7); with fewer they are index 1 and size-2
        // (with 5 pages: 1 and 3). A single page never fetches.
        if (isNeedDataFromServer) {
            if (urlList == null || urlList.size() == 1) {
                return;
            }
            int backStartPos = 1;
            int forwardStartPos = urlList.size() - 2;
            if (urlList.size() >= 10) {
                backStartPos = 4;
                forwardStartPos = urlList.size() - 5;
            }

            if (pos == backStartPos) {// 向0位置请求数据
                if (!isGettingBack && !isBackDataDone && topicList.size() >= limit) {// this会有多次进入，所以需要isGettingBack,并标记是否全部获取完毕(根据服务器返回的数目是否小于请求的数目判断)
                    // The oldest edge is fetched from the first topic's sequence; the in-flight
                    // flag blocks repeat requests until the result arrives.
                    Topic firstTopic = topicList.get(0);
                    isGettingBack = true;
                    getTopicsByType(firstTopic.getTopicEntityId(), firstTopic.getSequence(), WAY_BACK);
                }
            } else if (pos == forwardStartPos) {// 向urlList.size()-1位置请求数据
                // Needs at least limit topics, so lists smaller than one page never fetch in
                // either direction.
                if (!isGEttingForward && !isForwardDataDone && topicList.size() >= limit) {
                    // The forward request starts from the last topic's sequence.
                    Topic lastTopic = topicList.get(topicList.size() - 1);
                    isGEttingForward = true;
                    getTopicsByType(lastTopic.getTopicEntityId(), lastTopic.getSequence(), WAY_FORWARD);
                }
            }
        }
    }

    private ActionReciver receiver;

    /**
     * Finishes only on close requests of type 260, and only in a pager that shows the gallery
     * icon; the sender's own receiver gets the broadcast too.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION)) {
                if (intent.getIntExtra("type", -1) == 260 && isNeedShowGalleryIcon) {
                    finish();
                }
            }
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        filter.setPriority(100);
        receiver = new ActionReciver();
        // Registered with the local broadcast manager and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void initData() {
        // The initial load goes through the same handler path as paging; WAY_INITIAL changes no
        // paging flags.
        if (isNeedDataFromServer) {
            getTopicsByType(inCommingT.getTopicEntityId(), inCommingT.getSequence(), WAY_INITIAL);
        } else {
            getTopicsFromMemory();
        }

    }

    private void getTopicsFromMemory() {
        // The shared in-memory list is copied into a sized map and then cleared, so a second read
        // from it would find it empty.
        List<Topic> mediaGalleryTopics = com.lornevo.runtime.Runtime.getInstance().getMediaGalleryTopics();
        SortedMap<String, Topic> topicListTmp = new SortedMap<String, Topic>(mediaGalleryTopics.size());
        for (Topic topic : mediaGalleryTopics) {
            topicListTmp.put(topic.getId(), topic);
        }
        mediaGalleryTopics.clear();// 清除中转数据，进一步释放栈空间
        // Delivered like a command result, so the merge logic is the same for both sources.
        Message msg = new Message();
        msg.what = GETTOPICS_SUCCESSED;
        msg.obj = topicListTmp;
        handler.sendMessage(msg);

    }

    private void getTopicsByType(String topicEntityId, long seq, final String way) {
        LogEx.d(TAG, "getTopicsByType() teId===" + topicEntityId + " seq===" + seq + "  way===" + way + "  isDestruct===" + isDestruct
                + "  curReadedSeq===" + curReadedSeq + " isNetworkAvailable===" + isNetworkAvailable);
        Command command;

        // The route is fixed by the network state read in onCreate; both routes take the same
        // arguments.
        if (isNetworkAvailable) {
            command = Command.create("/lornevo/IMessageModule/getTopicsByType", topicEntityId, seq, limit, "image", way, isDestruct, curReadedSeq);
        } else {
            command = Command.create("/lornevo/IMessageModule/getTopicsByTypeFromDB", topicEntityId, seq, limit, "image", way, isDestruct,
                    curReadedSeq);
        }
        // The listener may run on any thread, so it only updates the paging flags and posts the
        // map to the main-thread handler.
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    @SuppressWarnings("unchecked")
                    SortedMap<String, Topic> topicListTmp = (SortedMap<String, Topic>) result.getResult();

                    // The flags are updated with the returned count before the merge message is
                    // posted.
                    updateBackOrForwardState(way, topicListTmp.size());
                    Message msg = new Message();
                    msg.what = GETTOPICS_SUCCESSED;
                    msg.obj = topicListTmp;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    // On failure the in-flight flag is cleared but the direction is not marked
                    // done, so a later page change can retry. Result types other than Success and
                    // Failed are ignored.
                    updateBackOrForwardState(way, null);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            updateBackOrForwardState(way, null);
            e.printStackTrace();
        }
    }

    /**
     * clears the in-flight flag for the given direction and marks that direction
     * finished when fewer than limit topics came back.
     */
    private void updateBackOrForwardState(String way, Integer resultSize) {
        // With limit 10, a back fetch that returns 7 topics sets isBackDataDone and no more back
        // fetches happen; one that returns 10 allows another. A null size only clears the
        // in-flight flag.
        if (way.equals(WAY_BACK)) {
            isGettingBack = false;
            if (resultSize != null && resultSize < limit)
                isBackDataDone = true;
        } else if (way.equals(WAY_FORWARD)) {
            isGEttingForward = false;
            if (resultSize != null && resultSize < limit)
                isForwardDataDone = true;
        }
    }

    /***
     * gallery close logical message send
     */
    private void sendBroadCast2ClosePicPageWithGalleryIcon() {
        // Uses the application context; type 260 is the value ActionReciver checks.
        Context ctx = ChatApplication.getContext();
        Intent intent2 = new Intent(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        intent2.putExtra("type", 260);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent2);
    }
}
