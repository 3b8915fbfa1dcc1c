/*
 * Shows a full-screen grid of one channel's image or video topics and pages more in from the
 * command layer as the user scrolls. initData sends an initial request for up to 24 topics
 * starting at the entry topic's sequence (or the channel's latest sequence); scrolling to the top
 * or bottom asks for 12 more in the back or forward direction. Each reply updates the
 * per-direction done flags and is posted to MyHandler, which merges the topics into topicList,
 * refreshes the adapter and hides the loading spinner for that direction. Tapping a cell copies
 * topicList into Runtime and opens the image pager or video player.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.lornevo.R;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.MediaGalleryAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

public class TempMediaGalleryActivity extends BaseActivity {

    private static final String TAG = "MediaGalleryActivity";

    /**
     * Message codes for load results; MyHandler also handles a bare literal 3, which it schedules
     * itself to scroll to the entry topic.
     */
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;

    /**
     * Intent extra keys read once in onActivityCreate: the show type defaults to images, and the
     * channel id and entry topic may be absent (null).
     */
    public static final String EXTRA_KEY_SHOWTYPE = "showType";
    public static final String EXTRA_KEY_TEID = "teId";
    public static final String EXTRA_KEY_TOPIC = "topic";

    private static final String REQUEST_TYPE_IMAGE = "image";
    private static final String REQUEST_TYPE_VIDEO = "video";

    /**
     * Selects the request media type, the header title and what a tap opens; any other value gets
     * no media type, a null title and no click action.
     */
    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_VIDEO = 1;

    private GridViewWithHeaderAndFooter gridView;
    private MediaGalleryAdapter adapter;
    /**
     * Used as the limit for both scroll directions; a reply with fewer than 12 topics marks that
     * direction as done.
     */
    private int subLimit = 12;//每次滚动加载的数量
    private int limit = 24;//首次加载的数量
    private String teId;

    /**
     * Direction codes sent with each request and carried back in the message bundle, so the
     * handler knows which spinner to hide.
     */
    private static final String WAY_BACK = "b";
    private static final String WAY_FORWARD = "f";
    private static final String WAY_INITIAL = "i";
    /**
     * Once set by updateBackOrForwardState these are never cleared, so that direction is never
     * requested again for this screen.
     */
    private boolean isBackDataDone = false;
    private boolean isForwardDataDone = false;
    /**
     * Cleared after the first scroll attempt, so the jump to the entry topic happens at most once.
     */
    private boolean firstGetData = true;
    private int showType = SHOW_TYPE_IMAGE;
    private Topic inCommingT;//界面显示入口点

    private View headerView;
    private View footerView;

    /**
     * The map passed to the adapter in initView; the handler merges results into it by topic id
     * and then calls notifyDataSetChanged, and scroll and click code read it by index.
     */
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<>();

    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so a message arriving after the activity has been collected
     * is dropped rather than touching dead views.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TempMediaGalleryActivity> weakReference;

        public MyHandler(TempMediaGalleryActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TempMediaGalleryActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case GETDATA_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);

                    // Topics are copied by index and keyed by id, so a topic already present
                    // replaces the old entry instead of being added twice.
                    SortedMap<String, Topic> listTopic = (SortedMap<String, Topic>) msg.obj;
                    for (int i = 0; i < listTopic.size(); i++) {
                        Topic topic = listTopic.get(i);
                        activity.topicList.put(topic.getId(), topic);
                    }

                    Log.d(TAG, "handleMessage: after sorted topic bellow");
                    activity.printData(activity.topicList);

                    activity.adapter.notifyDataSetChanged();

                    // Hides only the spinner of the direction that was loading; "i" hides both.
                    activity.refreshHeaderFooterView(msg.getData().getString("way"));

                    //延迟后滚动到入口消息的位置（msg.what == 3）
                    activity.handler.sendEmptyMessageDelayed(3, 500);

                    break;
                case GETDATA_FAILED:
                    activity.refreshHeaderFooterView(msg.getData().getString("way"));

                    ProgressDialogUtil.dismiss(activity);

                    break;

                // Sent 500 ms after every successful load, but scroll2InCommingTPos acts only on
                // the first one.
                case 3:
                    activity.scroll2InCommingTPos();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Scrolls only after the first load and only when the entry topic is in the list and more than
     * 20 topics are loaded. For example, an entry topic at index 30 scrolls to position 34.
     */
    private void scroll2InCommingTPos() {
        Log.d(TAG, "scroll2InCommingTPos: firstGetData == " + firstGetData);
        if (!firstGetData) {
            return;
        }

        if (inCommingT != null && topicList.containsKey(inCommingT.getId())) {
            if (topicList.size() > 20) {
                int pos = topicList.indexOf(inCommingT.getId());
                gridView.smoothScrollToPosition(pos + 4);
                Log.d(TAG, "scroll2InCommingTPos: pos == " + pos);
            }
        }
        // Cleared even when no scroll happened, so a later load never triggers the jump.
        firstGetData = false;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of super and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.new_media_gallery_layout);

        // showType has to be read before initView, because the adapter and the title depend on it.
        showType = getIntent().getIntExtra(EXTRA_KEY_SHOWTYPE, SHOW_TYPE_IMAGE);
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        inCommingT = (Topic) getIntent().getSerializableExtra(EXTRA_KEY_TOPIC);

        initView();
        initData();
    }

    private void initView() {
        initHeaderBarVeiw();

        gridView = findViewById(R.id.media_gr);
        // Passing showType tells the adapter which kind of media cell to draw.
        adapter = new MediaGalleryAdapter(this, null, topicList, showType);

        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.media_header_progressbar_ex, null);
        footerView = inflater.inflate(R.layout.media_header_progressbar, null);
        // The spinners stay hidden until a scroll load starts; refreshHeaderView and
        // refreshFooterView show them.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        gridView.addHeaderView(headerView);
        gridView.addFooterView(footerView);

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on the header or footer spinner rows are not topics and are ignored.
            if (view == headerView || view == footerView) {
                return;
            }

            Topic t = topicList.get(position);

            // A position with no topic in the map does nothing.
            if (t == null) {
                return;
            }

            Log.d(TAG, "onItemClick: t seq == " + t.getSequence());

            TransitionData transitionData = TransitionUtil.getTransitionFromView(view, t.getId());

            dealWithMediaClick(t, transitionData);

        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动停止时：到顶部加载更早的消息，到底部加载更新的消息
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onScrollStateChanged: firstViesiablePosition == " + gridView.getFirstVisiblePosition() + " LastVisiblePosition() ==" + gridView.getLastVisiblePosition() + "  view.getCount() == " + view.getCount());

                    boolean inTop = false;
                    boolean inBottom = false;

                    // The grid counts as at the top when the first visible position is 0 and at
                    // the bottom when the last visible position is the final adapter item.
                    if (gridView.getFirstVisiblePosition() == 0) {
                        inTop = true;
                    }

                    if (gridView.getLastVisiblePosition() == view.getCount() - 1) {
                        inBottom = true;
                    }

                    // When both hold, as with a short list that fits on one screen, only the back
                    // load runs.
                    if (inTop) {
                        Log.d(TAG, "onScrollStateChanged: scroll in top");
                        // A back load needs at least one topic, because it starts from the oldest
                        // topic's sequence; a forward load needs more than one.
                        if (topicList.size() > 0 && !isBackDataDone) {
                            Topic topic = topicList.get(0);

                            refreshHeaderView();
                            getTopicsByType(teId, topic.getSequence(), subLimit, WAY_BACK);
                        }

                    } else if (inBottom) {
                        Log.d(TAG, "onScrollStateChanged: scroll in bottom");

                        if (topicList.size() > 1 && !isForwardDataDone) {
                            Topic topic = topicList.get(topicList.size() - 1);

                            refreshFooterView();
                            getTopicsByType(teId, topic.getSequence(), subLimit, WAY_FORWARD);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void dealWithMediaClick(Topic t, TransitionData transitionData) {
        if(SHOW_TYPE_IMAGE == showType){
            turn2ImageBrower(t, transitionData);
        } else if(SHOW_TYPE_VIDEO == showType){
            turn2VideoPlaer(t);
        }
    }

    private void turn2ImageBrower(Topic t, TransitionData transitionData) {
        // The pager reads its list from Runtime, so the shared list is cleared and refilled with
        // every loaded topic in grid order before the pager starts.
        Runtime.getInstance().getMediaGalleryTopics().clear();
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            Runtime.getInstance().getMediaGalleryTopics().add(topic);
        }
        /**动画传递data*/
        Intent imagePgger = new Intent(this, ImagePagerActivityEx.class);
        imagePgger.putExtra("image_topic", t);
        imagePgger.putExtra("getDataFromServer", false);
        imagePgger.putExtra("isNeedShowGalleryIcon", false);
        // Transition data is added only when the tapped view produced some.
        if (transitionData != null) {
            imagePgger.putExtra("TransitionData", transitionData);
        }

        startActivity(imagePgger);
        // Suppresses the system's default activity animation.
        overridePendingTransition(0, 0);
    }

    private void turn2VideoPlaer(Topic t) {
        // The shared video map is keyed by topic id and is not cleared first, so entries put there
        // earlier stay.
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            Runtime.getInstance().getMediaGalleryVideoTopics().put(topic.getId(), topic);
            Log.d(TAG, "turn2VideoPlaer: t seq == " + t.getSequence());
        }
        Intent playerIntent = new Intent(this, FragmentVideoPlayer.class);
        playerIntent.putExtra("isNeedShowGalleryIcon", false);
        playerIntent.putExtra("clickedTopicId", t.getId());
        startActivity(playerIntent);
    }

    private void initHeaderBarVeiw() {
        MediaHeader headerBar = findViewById(R.id.media_gallery_header);
        headerBar.showLeft(true);
        headerBar.showRight(false);
        headerBar.showTitle(true);

        String title = null;

        if (SHOW_TYPE_IMAGE == showType) {
            title = getString(R.string.title_allimage);
        } else if (SHOW_TYPE_VIDEO == showType) {
            title = getString(R.string.title_allvideo);
        }

        // The header title is null when showType matches neither type.
        headerBar.setTitle(title);

        headerBar.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            finish();
        });
    }

    /**
     * Called from the handler after every load, whether it succeeded or failed.
     */
    private void refreshHeaderFooterView(String way) {
        Log.d(TAG, "refreshHeaderFooterView: way == " + way + " isBackDataDone ==" + isBackDataDone + "  isForwardDataDone ==" + isForwardDataDone);
        if (TextUtils.equals(WAY_INITIAL, way)) {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else if (TextUtils.equals(WAY_BACK, way)) {
            headerView.setVisibility(View.GONE);
        } else if (TextUtils.equals(WAY_FORWARD, way)) {
            footerView.setVisibility(View.GONE);
        }


        reSetViewParame(headerView);
        reSetViewParame(footerView);
    }

    private void reSetViewParame(View view) {
        if (view.getVisibility() != View.GONE) {
            view.getVisibility();
        }
    }

    /**
     * Shows the top spinner only while earlier topics may still exist.
     */
    private void refreshHeaderView() {
        headerView.setVisibility(isBackDataDone ? View.GONE : View.VISIBLE);
    }

    private void refreshFooterView() {
        footerView.setVisibility(isForwardDataDone ? View.GONE : View.VISIBLE);
    }

    /**
     * The blocking dialog is used only for the first load; scroll loads show the header and footer
     * spinners instead.
     */
    private void initData() {
        showLoadingDialog();
        Log.d(TAG, "initData: incommingT seq == " + (inCommingT != null ? inCommingT.getSequence() : null));
        Long seq = null;
        // Starting sequence, in order of preference: the entry topic's sequence, then the
        // channel's latest sequence from Runtime, otherwise null.
        if (inCommingT != null) {
            seq = inCommingT.getSequence();
        } else if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(teId);
            seq = te != null ? te.getLastestSequence() : null;
        }

        //从入口消息（或最新消息）的seq开始首次加载
        getTopicsByType(teId, seq, limit, WAY_INITIAL);
    }

    /**
     * The seq and way arguments decide whether the request asks for topics before or after that
     * sequence. Each reply, or a send that throws, becomes exactly one handler message that
     * carries the way.
     */
    private void getTopicsByType(String channelId, Long sequence, final int limit, final String way) {
        String mediaType = null;
        if (SHOW_TYPE_IMAGE == showType) {
            mediaType = REQUEST_TYPE_IMAGE;
        } else if (SHOW_TYPE_VIDEO == showType) {
            mediaType = REQUEST_TYPE_VIDEO;
        }

        Command command = Command.create("/lornevo/IMessageModule/getTopicsByType",
                channelId, sequence, limit, mediaType, way, false, -1L);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success: {
                    SortedMap<String, Topic> resultMap = (SortedMap<String, Topic>) result.getResult();

                    printData(resultMap);
                    LogEx.d(TAG, "resultMap size == " + resultMap.size());
                    // The done flags are updated before the message is posted, so they already
                    // reflect this reply when the spinners are refreshed.
                    updateBackOrForwardState(limit, way, resultMap.size());

                    Message msg = new Message();
                    msg.what = GETDATA_SUCCESS;
                    msg.obj = resultMap;

                    Bundle data = new Bundle();
                    data.putString("way", way);
                    msg.setData(data);

                    handler.sendMessage(msg);

                    break;
                }
                case Failed: {
                    Message msg = new Message();
                    msg.what = GETDATA_FAILED;
                    // The handler does not read obj for failures; only the way in the bundle is
                    // used.
                    msg.obj = result.getError().getMessage();

                    Bundle data = new Bundle();
                    data.putString("way", way);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    break;
                }
                default:
                    break;
            }
        });
        // If sending throws, the stack trace is printed and a failure message is posted.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // This failure message carries no obj, only the way.
            Message msg = new Message();
            msg.what = GETDATA_FAILED;

            Bundle data = new Bundle();
            data.putString("way", way);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only a reply shorter than the requested limit marks a direction done. For example, an
     * initial request for 24 that returns 10 marks both sides done, and a back request for 12 that
     * returns 12 leaves the back side open.
     */
    private void updateBackOrForwardState(int limit, String way, int returnedDataSize) {
        if (TextUtils.equals(WAY_INITIAL, way) && returnedDataSize < limit) {
            isBackDataDone = true;
            isForwardDataDone = true;
        } else if (TextUtils.equals(WAY_BACK, way) && returnedDataSize < limit) {
            isBackDataDone = true;
        } else if (TextUtils.equals(WAY_FORWARD, way) && returnedDataSize < limit) {
            isForwardDataDone = true;
        }
    }

    protected void showLoadingDialog() {
        // Cancelling the dialog cancels every command whose path matches the "/lornevo/.*" pattern,
        // not only this screen's requests.
        ProgressDialogUtil.showLoading(this, dialog -> {
            //停止网络继续请求
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });

    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    protected Runtime getRuntime() {
        return super.getRuntime();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the sequence and id of each entry in index order.
     */
    private void printData(SortedMap<String, Topic> resultMap) {
        for (int i = 0; i < resultMap.size(); i++) {
            Topic t = resultMap.get(i);
            LogEx.d(TAG, "t seq=== " + t.getSequence() + " tid=== " + t.getId());
        }
    }

    /**
     * The same logging for the screen's own topicList type.
     */
    private void printData(SortedTopicMap<String, Topic> resultMap) {
        for (int i = 0; i < resultMap.size(); i++) {
            Topic t = resultMap.get(i);
            LogEx.d(TAG, "t seq=== " + t.getSequence() + " tid=== " + t.getId());
        }
    }
}
