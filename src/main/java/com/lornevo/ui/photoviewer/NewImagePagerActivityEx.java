/*
 * Shows a swipeable full-screen gallery of remote images built from a document list passed in the
 * intent, with actions to share, save to the media store and open the image editor. Each document
 * becomes a download URL in urlList, and the pager shows a reversed copy, mStrings, so pager index
 * i names urlList entry size-1-i. Save and edit read mStrings at curViewPos, while share maps that
 * index back into mImages. Selecting one of the first pages asks MediaModule for more documents,
 * which are appended to urlList and so reappear at the front of the pager, after which the adapter
 * is rebuilt and the URL that was on screen is reselected. Background results come back through
 * MyHandler and Rx main-thread callbacks, and a local broadcast lets one gallery close others.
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
import android.view.WindowInsets;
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
import androidx.viewpager.widget.ViewPager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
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
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import me.alnerix.imaging.IMGEditActivity;

import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;

/**
 * Implements the fragment drag callbacks so taps and downward drags on any page control the shared
 * header, edit bar and caption, and the exit of the activity.
 */
public class NewImagePagerActivityEx extends AppCompatActivity implements ImageDragDetailFragmentEx.DragViewCallBack, View.OnClickListener {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_TOPIC = "image_topic";
    public static final String EXTRA_TRANSITIONDATA = "TransitionData";
    public static final String EXTRA_GETDATE_FROMSERVER = "getDataFromServer";
    public static final String EXTRA_MEMORY_TOPICS = "memoryTopics";
    public static final String EXTRA_CURREADEDSEQ = "curReadedSeq";
    public static final String EXTRA_ISDESTRUCT = "isDestruct";
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    public static final String EXTRA_NOT_SHOW = "not_show_edit";

    /**
     * Values of Message.what that MyHandler switches on; SAVE_SUCCESS comes from MyAsyncTask after
     * the image is copied.
     */
    private static final int GETTOPICS_SUCCESSED = 0;
    private static final int GETTOPICS_FAILED = 1;
    private static final int SAVE_SUCCESS = 2;
    /**
     * Bundle keys written by onSaveInstanceState.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_TOPICLIST = "STATE_topicList";
    private static final String STATE_URLLIST = "STATE_urlList";
    private static final String TAG = NewImagePagerActivityEx.class.getName();
    /**
     * Set from EXTRA_NOT_SHOW; when true the edit button is gone.
     */
    private boolean mNotShowEdit;
    /**
     * Index into mImages of the image to open first; it selects mCurrentUrl before the list is
     * reversed.
     */
    private int mPos;
    private File mImageFile;
    /**
     * URL of the page to keep on screen, used to find its new index after the list is reversed or
     * grows.
     */
    private String mCurrentUrl;

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start because the system can clear these flags while the activity is
        // stopped; the layout flags let content draw under the system bars, which is why the
        // footer pads itself by the bottom inset.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds the launch intent: pos indexes imgs, type 0 is the only value for which sharing
     * forwards a topic, and teid is passed to the paging request. td is added only when non-null,
     * so pages otherwise get null transition data.
     */
    public static void startNewPagerActivity(Context context, List<MediaFileData.DocumentsBean> imgs, int pos, TransitionData td, int type, String teid) {
        Intent intent = new Intent(context, NewImagePagerActivityEx.class);
        intent.putExtra("pos", pos);
        if (td != null) {
            intent.putExtra(EXTRA_TRANSITIONDATA, td);
        }
        // The cast throws ClassCastException if the given list is not Serializable; an ArrayList
        // passes.
        intent.putExtra("images", (Serializable) imgs);
        intent.putExtra("type", type);
        intent.putExtra("teid", teid);
        context.startActivity(intent);

    }

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private int pagerPosition = 0;
    private TextView indicator;
    private TextView captionTv;
    private List<MediaFileData.DocumentsBean> mImages;
    private ImageView shareIv;
    private TextView shareTv;
    private ImageView saveIv;
    private TextView saveTv;
    private RelativeLayout mediaButtomLayout;
    private MediaHeader header;
    /**
     * Pager index of the page on screen, updated by onPageSelected; it indexes mStrings, not
     * mImages.
     */
    private int curViewPos = 0;
    private String curViewTId;
    private int limit = 10;
    /**
     * Download URLs in mImages order, extended by each page load; mStrings is its reversed copy.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Topics keyed by id but also read by position; filled only when a GETTOPICS_SUCCESSED message
     * arrives.
     */
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<>();

    private boolean isGettingBack = false;
    private boolean isBackDataDone = false;
    private boolean isGEttingForward = false;
    private boolean isForwardDataDone = false;

    private boolean isNetworkAvailable;

    /**
     * Holds the activity weakly and is cleared in onDestroy, so late messages from background work
     * do not reach a destroyed activity.
     */
    private MyHandler handler = new MyHandler(this);

    private boolean isNeedDataFromServer;

    /**
     * Runs results posted from background threads on the main thread; if the activity has been
     * collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<NewImagePagerActivityEx> weakReference;

        MyHandler(NewImagePagerActivityEx activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewImagePagerActivityEx activity = weakReference.get();
            if (activity == null) {
                LogEx.d(TAG, "handleMessage: activity is null we will drop it");
                return;
            }
            switch (msg.what) {
                case GETTOPICS_SUCCESSED: {
                    // The id of the topic on screen is taken before merging, because the merge can
                    // shift positions.
                    int pos = activity.mPager.getCurrentItem();
                    if (pos > -1 && pos < activity.topicList.size()) {
                        activity.curViewTId = activity.topicList.get(pos).getId();
                    }
                    SortedMap topics = (SortedMap) msg.obj;
                    for (int i = 0; i < topics.size(); i++) {
                        Topic topic = (Topic) topics.get(i);
                        activity.topicList.put(topic.getId(), topic);
                    }
                    // urlList is rebuilt from the merged topicList so its order follows topicList.
                    activity.urlList.clear();
                    for (int i = 0; i < activity.topicList.size(); i++) {
                        Topic ori_topic = activity.topicList.get(i);
                        String url = DataUtil.filterImageUrlFromTopic(ori_topic);
                        activity.urlList.add(url);
                    }
                    activity.mAdapter.notifyDataSetChanged();
                    // Looks the saved id up by key to find where that topic now sits and jumps
                    // there without animation; if the merge sorts three new topics ahead of one at
                    // index 2, the pager moves to index 5.
                    Topic curTopic = activity.topicList.get(activity.curViewTId);
                    String url_first = DataUtil.filterImageUrlFromTopic(curTopic);
                    if (activity.curViewTId != null && activity.urlList.contains(url_first)) {
                        int index = activity.urlList.indexOf(url_first);
                        LogEx.d(TAG, "GETTOPICS_SUCCESSED index ==== " + index + "   curViewTeId === " + activity.curViewTId);
                        activity.mPager.setCurrentItem(index, false);
                    }
                    break;
                }
                case GETTOPICS_FAILED: {

                    break;
                }
                // Shows the toast on the main thread for a save finished in the background.
                case SAVE_SUCCESS: {
                    activity.showSaveSuccessToast();
                    break;
                }
            }
        }
    }

    private String mTeid;
    private int mShowType;
    private RxLifeCycleObserver mRxLifeCycleObserver;
    private MediaModule mMediaModule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, and getDataFromIntent must run
        // before initView, which builds the URL lists from mImages and sizes the pager.
        super.onCreate(savedInstanceState);

        // Remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Android P and later, lets content extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.new_image_detail_pager);
        mRxLifeCycleObserver = new RxLifeCycleObserver();
        mMediaModule = new MediaModule();
        getLifecycle().addObserver(mRxLifeCycleObserver);
        // Checked once; it decides whether the n/total indicator and the offline toast appear and
        // is not refreshed later.
        isNetworkAvailable = Utils.isNetworkAvailable(getApplicationContext());
        getDataFromIntent();
        initView();
        registerBroadcastReceiver();
        // Added to the shared activity stack here and removed in onDestroy.
        AppBuffer.appStackList.add(this);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        mPos = intent.getIntExtra("pos", 0);
        mImages = (List<MediaFileData.DocumentsBean>) intent.getSerializableExtra("images");
        // Defaults to true, so the edit button is hidden unless the caller passes false;
        // startNewPagerActivity never sets this extra.
        mNotShowEdit = getIntent().getBooleanExtra(EXTRA_NOT_SHOW, true);
        mShowType = intent.getIntExtra("type", 0);
        mTeid = intent.getStringExtra("teid");
        // May be null when the caller passed no transition data; every page fragment receives it.
        td = (TransitionData) getIntent().getSerializableExtra(EXTRA_TRANSITIONDATA);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager index and both lists; curViewPos is a pager index, not an mImages
        // index.
        outState.putInt(STATE_POSITION, curViewPos);
        outState.putSerializable(STATE_TOPICLIST, topicList);
        outState.putSerializable(STATE_URLLIST, urlList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the editor opened by the edit button. A cancelled edit keeps the
        // gallery open; any other result posts an ImageEvent with the save path and returned
        // caption when data is present, then closes the gallery.
        if (requestCode == 10) {
            if (resultCode == RESULT_CANCELED) return;
            if (data != null) {
                // mImageFile was set by the edit click just before the editor started, so it names
                // the editor's output file.
                String imagePath = mImageFile.getAbsolutePath();
                String caption = data.getStringExtra("caption");
                ImageEvent event = new ImageEvent();
                event.setFilePath(imagePath);
                event.setCaption(caption);
                RxBus.create().postE(event);
            }
            finish();
        }

    }

    private void initView() {
        mLlEdit = findViewById(R.id.ll_edit);
        ImageButton mBtnEdit = findViewById(R.id.btn_edit);
        if (mNotShowEdit) {
            mBtnEdit.setVisibility(View.GONE);
        } else {
            mBtnEdit.setVisibility(View.VISIBLE);
        }
        // Each document becomes server address, rid and URL-encoded file name; a document whose
        // name fails to encode is logged and left out of urlList.
        for (MediaFileData.DocumentsBean bean : mImages) {
            try {
                String encode = URLEncoder.encode(bean.getContent().getName(), "UTF-8");
                String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + bean.getContent().getRid() + "?fn=" + encode;
                urlList.add(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mPos must be a valid index into urlList, or get throws IndexOutOfBoundsException.
        mCurrentUrl = urlList.get(mPos);
        ArrayList<String> stringArrayList = new ArrayList<>(urlList);
        // The pager shows the list reversed: with urlList [A, B, C] and mPos 0, mStrings is [C, B,
        // A] and the pager opens at index 2, showing A.
        Collections.reverse(stringArrayList);
        mStrings = stringArrayList;
        mBtnEdit.setOnClickListener(v -> {
            // Takes the entry at the current pager index; new File on a URL only exists when the
            // entry is a local path, so remote URLs take the download branch.
            String s = mStrings.get(curViewPos);
            File imageFile = new File(s);
            // A fresh cache file on each click is where the editor saves; onActivityResult reads
            // its path back.
            mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            if (imageFile != null && imageFile.exists()) {
                Intent intent = new Intent(NewImagePagerActivityEx.this, IMGEditActivity.class)
                        .putExtra("IMAGE_URI", Uri.fromFile(imageFile).toString())
                        .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                        .putExtra(IMGEditActivity.ACTIVITY_FROM, "image");
                startActivityForResult(intent, 10);
            } else {
                // Download the remote image first, then open the editor with the cached file
                Disposable disposable = Observable.create((ObservableOnSubscribe<File>) emitter -> {
                    // Glide's get blocks until the original-size file is cached, which is why this
                    // emitter runs on the io scheduler and the editor is started on the main
                    // thread.
                    File file = Glide.with(NewImagePagerActivityEx.this)
                            .load(s)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(file);
                }).throttleFirst(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file -> {
                            Intent intent = new Intent(NewImagePagerActivityEx.this, IMGEditActivity.class)
                                    .putExtra("IMAGE_URI", Uri.fromFile(file).toString())
                                    .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                                    .putExtra(IMGEditActivity.ACTIVITY_FROM, "image");
                            startActivityForResult(intent, 10);
                        }, throwable -> {
                            // A failed download only shows a short toast and logs the error; the
                            // editor is not opened.
                            Toast.makeText(NewImagePagerActivityEx.this, "on error", Toast.LENGTH_SHORT).show();
                            Logger.e(throwable, "");
                        });
                // Handed to the lifecycle observer registered in onCreate.
                mRxLifeCycleObserver.addCompositeDisposable(disposable);
            }

        });
        initHeaderVeiw();
        initFooterView();

        indicator = (TextView) findViewById(R.id.indicator);
        pagerPosition = mPos;
        // Replaced a few lines below by the network check, which sets the final visibility.
        indicator.setVisibility(pagerPosition < 0 ? View.GONE : View.VISIBLE);

        captionTv = (TextView) findViewById(R.id.media_caption_tv);
        //set caption based on the default image
        String defCaption = mImages.get(mPos).getContent().getCaption();
        if (!TextUtils.isEmpty(defCaption)) {
            captionTv.setVisibility(View.VISIBLE);
            captionTv.setText(defCaption);
        } else {
            captionTv.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mStrings);
        //change img position here
        mPager.setAdapter(mAdapter);
        // Opens at the reversed position of the start image; if the URL occurs twice, indexOf
        // picks its first place in mStrings.
        mPager.setCurrentItem(mStrings.indexOf(mCurrentUrl));
        // The page listener is added below, so the starting page is taken here.
        curViewPos = mPager.getCurrentItem();

        // Offline, the indicator shows with empty text until the first page change fills in
        // n/total, alongside a toast about cached content.
        if (!isNetworkAvailable) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText("");
            Toast.makeText(this, getString(R.string.gallery_cache_notice), Toast.LENGTH_LONG).show();
        } else {
            indicator.setVisibility(View.GONE);
        }
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Updated first because the caption and paging code below read curViewPos.
                curViewPos = arg0;
                if (!isNetworkAvailable && mPager.getAdapter() != null) {
                    // Shows a one-based position: index 0 of 12 pages gives the arguments 1 and
                    // 12.
                    CharSequence text = getString(R.string.viewpager_indicator,
                            arg0 + 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                }

                showCurCationLogical();
                // May start loading more documents when this is one of the first pages.
                preGetDataLogical(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // On API 20 and later, padding the footer by the bottom window inset keeps its buttons
            // above the navigation bar that the layout flags let content draw under.
            mediaButtomLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                    return insets;
                }
            });
        }
    }

    /**
     * Clears the caption, then shows one only when topicList has a topic at the pager index; the
     * cast expects a MediaTopic there. Without a topic the text stays empty and visibility is left
     * as it was.
     */
    private void showCurCationLogical() {
        captionTv.setText(null);
        if (curViewPos >= 0 && curViewPos < topicList.size()) {
            MediaTopic curTopic = (MediaTopic) topicList.get(curViewPos);
            String caption = curTopic.getCaption();
            if (!TextUtils.isEmpty(caption)) {
                captionTv.setVisibility(View.VISIBLE);
                captionTv.setText(caption);
            } else {
                captionTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides whether the header shows its right icon and whether a type-260 broadcast closes this
     * gallery.
     */
    private boolean isNeedShowGalleryIcon;

    private void initHeaderVeiw() {
        header = findViewById(R.id.media_header_layout);
        header.setVisibility(View.VISIBLE);
        header.showLeft(true);
        header.showRight(isNeedShowGalleryIcon);
        header.showTitle(false);

        // Sends the close broadcast before finishing so other galleries listening for it can close
        // as well.
        header.setLeftOnClickListener(v -> {
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        });
    }

    private void initFooterView() {
        mediaButtomLayout = (RelativeLayout) findViewById(R.id.media_buttom_layout);
        shareIv = (ImageView) findViewById(R.id.media_share);
        shareTv = (TextView) findViewById(R.id.share_btn);
        // Icon and label of each action share this activity as listener; onClick tells them apart
        // by identity.
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        saveIv = (ImageView) findViewById(R.id.save_icon);
        saveTv = (TextView) findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    /**
     * Set on the first downward drag so the chrome is hidden only once per drag; a tap clears it.
     */
    boolean dragJudgedFlag = false;
    private LinearLayout mLlEdit;

    @Override
    public void onPhotoTapClicked() {

        dragJudgedFlag = false;
        // Taps after a drag exit has begun are ignored; otherwise header, edit bar and caption all
        // toggle, using the header's visibility as the current state.
        if (this.exitFlag) {
            return;
        }
        int visibility = this.header.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        header.setVisibility(visibility);
        mLlEdit.setVisibility(visibility);
        if (TextUtils.isEmpty(captionTv.getText())) {
            captionTv.setVisibility(visibility);
        } else {
            captionTv.setVisibility(visibility);
        }

    }

    @Override
    public void onPhotoDragDownStart() {
        if (!this.dragJudgedFlag) {
            if (this.header.getVisibility() == View.VISIBLE) {
                header.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.GONE);
            }
            this.dragJudgedFlag = true;
        }
    }

    private boolean exitFlag;
    private ActionReciver receiver;

    @Override
    public void onDragPhotoExit() {
        // Set before finish so a tap during the exit animation does not toggle the chrome.
        this.exitFlag = true;
        this.finish();
        // No enter animation, and this activity fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key broadcasts and finishes; the event still goes
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a SAVE_SUCCESS from a save still running, so no toast
        // shows after destroy.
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
        if (v == shareIv || v == shareTv) {
            // The pager index is mapped back to mImages order and checked so that an index from a
            // grown pager cannot read past the end of the list.
            int imagePos = urlList.size() - 1 - curViewPos;
            if (imagePos >= 0 && imagePos < mImages.size()) {
                MediaFileData.DocumentsBean imageTopic = mImages.get(imagePos);
                // Only show type 0 forwards; a thumbnail topic is built from the image's thumbnail
                // and full resource ids.
                if (mShowType == 0) {
                    ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate("image");
                    topic.settResourceId(imageTopic.getContent().getTrid());
                    topic.setResourceId(imageTopic.getContent().getRid());
                    forwardTopicsLogical(topic);

                }
            }
        } else if (v == saveIv || v == saveTv) {
            // Save reads mStrings directly, since it is already in pager order.
            if (mStrings != null && curViewPos > -1 && curViewPos < mStrings.size()) {
                savaImageLogical(mStrings.get(curViewPos));
            }
        }
    }

    /**
     * Wraps the single topic in a list and forwards it under the topic's own entity id.
     */
    private void forwardTopicsLogical(Topic t) {
        List<Topic> topics = new ArrayList<>(1);
        topics.add(t);
        ChatUtils.forwardTopicsLogical(this, t.getTopicEntityId(), topics);
    }

    private void savaImageLogical(String curShowImgUrl) {
        //*************here to save image*************
        if (curShowImgUrl == null) {
            return;
        }
        if (!curShowImgUrl.startsWith("http")) {
            String saved = getString(R.string.runtime_gallery_res_saved_notice);
            Toast.makeText(this, saved, Toast.LENGTH_SHORT).show();
            return;
        }
        saveImageFromGlide(curShowImgUrl);
        //*********************end**********************
    }

    private void showSaveSuccessToast() {
        String saved = getString(R.string.runtime_gallery_res_saved_notice);
        Toast.makeText(this, saved, Toast.LENGTH_SHORT).show();
    }

    private void saveImageFromGlide(final String url) {
        // The copy runs on an AsyncTask, and success comes back to handler as SAVE_SUCCESS.
        new MyAsyncTask(this, url).execute();
    }

    /**
     * Holds the activity weakly so a slow download does not keep it alive; Glide and the content
     * resolver use the runtime context, so the copy still completes if the activity is gone and
     * only the toast is skipped.
     */
    private static class MyAsyncTask extends AsyncTask {
        private WeakReference<NewImagePagerActivityEx> weakReference;
        private String imageUri;

        private MyAsyncTask(NewImagePagerActivityEx activity, String imageUri) {
            this.weakReference = new WeakReference<>(activity);
            this.imageUri = imageUri;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Takes the text after the last '/' and drops its extension; ".jpg" is added later.
            // For ".../download/r1?fn=a.jpeg" this yields "r1?fn=a".
            String imageName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            // The check is greater than zero, so a name whose only dot is its first character
            // keeps it.
            if (imageName.lastIndexOf(".") > 0) {
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
            }

            Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
            NewImagePagerActivityEx activity = weakReference.get();
            File file = null;
            try {
                // Blocks this background thread until Glide has the original-size file in its
                // cache.
                file = Glide.with(context)
                        .load(imageUri)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                // A media-store entry named after the URL; when createImageUri returns null,
                // nothing is written.
                Uri contentUri = StorageCacheUtils.createImageUri(imageName + ".jpg");
                BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
                try {
                    if (contentUri != null) {
                        OutputStream out = context.getContentResolver().openOutputStream(contentUri);
                        if (out != null) {
                            // 写入到媒体库
                            BufferedOutputStream bout = new BufferedOutputStream(out);
                            try {
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                // read returns -1 at end of stream, which ends the loop; each
                                // chunk of up to 1024 bytes is flushed as it is written.
                                while ((len = bin.read(buffer)) >= 0) {
                                    bout.write(buffer, 0, len);
                                    bout.flush();
                                }
                            } finally {
                                bout.close();
                            }
                        }
                    }
                } finally {
                    // The nested finally blocks close the output and then the input even when a
                    // write throws.
                    bin.close();
                }
                // Sent only while the activity is still reachable; the exceptions caught below are
                // printed and produce no message.
                if (activity != null) {
                    activity.handler.sendEmptyMessage(SAVE_SUCCESS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    ///////////////////////////////viewpager related/////////////////////////////////
    private ArrayList<String> mStrings;

    /**
     * Adapter over a replaceable URL list; preGetDataLogical swaps in the new reversed list before
     * notifying.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page reports POSITION_NONE, so notifyDataSetChanged rebuilds all fragments:
            // a load puts older images in front, which changes the image each index names.
            if (fileList == null) {
                return super.getItemPosition(object);
            }
            LogEx.d(TAG, "getItemPosition return POSITION_NONE");
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its URL, true and the shared transition data, and reports taps and
            // drags back to this activity.
            String url = fileList.get(position);
            Fragment fragment = ImageDragDetailFragmentEx.newInstance(url, true, td);
            ((ImageDragDetailFragmentEx) fragment).setDragViewCallBack(NewImagePagerActivityEx.this);
            return fragment;
        }

    }

    private TransitionData td;

    protected void preGetDataLogical(int pos) {
        // Loads more only for pages 0 to 3 and while no request is running; isLoading is cleared
        // on success and on error, so the next selection can retry after a failure.
        if (pos > 3) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The request carries the entity id, the number of URLs already shown and 14, so what it
        // returns depends on how many are loaded.
        mMediaModule.getDocumentsNoLoading(this, "", "image", mTeid, mStrings.size(), 14, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                    @Override
                    public void onSuccess(boolean loadMore, List<MediaFileData.DocumentsBean> result) {
                        isLoading = false;
                        // The URL on screen is captured before the lists change so it can be found
                        // again afterwards.
                        int currentItem = mPager.getCurrentItem();
                        if (currentItem > -1 && currentItem < mStrings.size()) {
                            mCurrentUrl = mStrings.get(currentItem);
                        }
                        // Results are appended to urlList, so after the reversal they come before
                        // the existing pages.
                        for (MediaFileData.DocumentsBean bean : result) {
                            try {
                                String encode = URLEncoder.encode(bean.getContent().getName(), "UTF-8");
                                String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + bean.getContent().getRid() + "?fn=" + encode;
                                urlList.add(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ArrayList<String> stringArrayList = new ArrayList<>(urlList);
                        Collections.reverse(stringArrayList);
                        mStrings = stringArrayList;
                        mAdapter.fileList = mStrings;
                        mAdapter.notifyDataSetChanged();
                        // Example: with 5 pages and index 2 on screen, 3 new results make 8 pages
                        // and the same URL sits at index 5, which is selected without animation.
                        int index = mStrings.indexOf(mCurrentUrl);
                        mPager.setCurrentItem(index, false);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        isLoading = false;
                    }
                }
        );
    }

    private boolean isLoading = false;

    private void registerBroadcastReceiver() {
        // Listens through the in-process LocalBroadcastManager and is unregistered in onDestroy.
        final IntentFilter intentFilter = new IntentFilter(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        intentFilter.setPriority(100);

        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(NewImagePagerActivityEx.this).registerReceiver(receiver, intentFilter);
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION)) {
                    int type = intent.getIntExtra("type", -1);
                    // Closes only for type 260 and only when this gallery shows its gallery icon;
                    // a missing type reads as -1 and is ignored.
                    if (type == 260 && isNeedShowGalleryIcon) {
                        finish();
                    }
                }
            }
        }
    }

    private void sendBroadCast2ClosePicPageWithGalleryIcon() {
        Context context = ChatApplication.getContext();
        // Every pager registered in the process receives this type-260 broadcast, this one
        // included.
        Intent intent = new Intent(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        intent.putExtra("type", 260);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
