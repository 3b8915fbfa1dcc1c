/*
 * Shows a four-column grid of a conversation's images or videos, picked by an intent extra, and
 * opens a viewer or player when an item is tapped. Items come from a local media table and from
 * the server. Each batch passes through precessSuccessData, which merges it into topicList, sorts
 * by descending sequence and hands a copy to the adapter. The load-more footer drives paging: the
 * first trigger loads local then network data around mISeq, and later triggers fetch older items
 * from the server before the oldest shown one. Pull-to-refresh reloads from mISeq. All
 * subscriptions share one CompositeDisposable, which is cleared on destroy or when the loading
 * dialog is cancelled.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageService;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.NewMediaGalleryListAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.LogEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

public class MediaGalleryActivity extends BaseActivity {
    private static final String TAG = "MediaGalleryActivity";
    public static final String EXTRA_KEY_TEID = "teId";
    public static final String EXTRA_KEY_SHOWTYPE = "showType";
    public static final String EXTRA_KEY_TOPIC = "topic";

    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_VIDEO = 1;
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;

    /**
     * Values passed as the server's way parameter: WAY_INITIAL on refresh, WAY_BACK for paging
     * toward older items.
     */
    private static final String WAY_INITIAL = "i";
    private static final String WAY_FORWARD = "f";
    private static final String WAY_BACK = "b";
    private static final String REQUEST_TYPE_IMAGE = "image";
    private static final String REQUEST_TYPE_VIDEO = "video";

    private RecyclerView gridView;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private String teId;
    /**
     * Page size for later load-more requests; limit is used for the first load and for refresh.
     */
    private int subLimit = 12;
    private int limit = 24;
    private boolean firstGetData = true;
    private NewMediaGalleryListAdapter adapter;
    /**
     * Master list of everything loaded so far, merged without duplicates and re-sorted newest
     * first after every batch.
     */
    private List<Topic> topicList = new ArrayList<>();
    /**
     * Anchor sequence for the first load and for refresh; set in initData and null when neither an
     * incoming topic nor a cached entity supplies one.
     */
    private Long mISeq;
    private Topic inCommingT;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Handle to the load-more footer, null until the footer first asks for more; processError and
     * the enable toggles do nothing before then.
     */
    private LoadMoreAdapter.Enabled mEnabled;

    private int showType = SHOW_TYPE_IMAGE;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flag precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.new_media_gallery_layout);

        Intent i = getIntent();
        showType = i.getIntExtra(EXTRA_KEY_SHOWTYPE, SHOW_TYPE_IMAGE);
        teId = i.getStringExtra(EXTRA_KEY_TEID);
        inCommingT = (Topic) i.getSerializableExtra(EXTRA_KEY_TOPIC);
        initView();
        initData();
    }


    private void initView() {
        initHeaderBarVeiw();
        mSwipeRefreshLayout = findViewById(R.id.swipe_ly);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Refresh goes to the network only and merges into the existing list without clearing
            // it, so items already shown stay in place. The type is null when showType is neither
            // image nor video.
            mCompositeDisposable.add(getNetData(showType == SHOW_TYPE_IMAGE ? REQUEST_TYPE_IMAGE : showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null, mISeq, limit, WAY_INITIAL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        // Runs on success and on error, so the spinner always stops.
                        mSwipeRefreshLayout.setRefreshing(false);
                    })
                    .subscribe(stringTopicSortedMap -> {
                        precessSuccessData(limit, stringTopicSortedMap);
                    }, throwable -> {
                        processError(true);
                    }));
        });


        gridView = findViewById(R.id.media_gr);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        initAdapter();

    }

    private void dealWithMediaClick(Topic t, TransitionData transitionData) {
        if (showType == SHOW_TYPE_IMAGE) {
            turn2ImageBrower(t, transitionData);
        } else if (SHOW_TYPE_VIDEO == showType) {
            turn2VideoPlaer(t);
        }
    }

    private void turn2ImageBrower(Topic t, TransitionData transitionData) {
        // The image pager reads this shared runtime list, so it is cleared and refilled with the
        // current grid contents, newest first, before launch.
        com.lornevo.runtime.Runtime.getInstance().getMediaGalleryTopics().clear();
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            com.lornevo.runtime.Runtime.getInstance().getMediaGalleryTopics().add(topic);

        }
        Intent intent = new Intent(MediaGalleryActivity.this, ImagePagerActivityEx.class);
        // Only the tapped topic goes in the intent, and getDataFromServer false keeps the pager on
        // the list filled above.
        intent.putExtra("image_topic", t);
        intent.putExtra("getDataFromServer", false);
        intent.putExtra("isNeedShowGalleryIcon", false);
        if (transitionData != null) {
            intent.putExtra("TransitionData", transitionData);
        }
        startActivity(intent);
        // Zero animations let the transition data drive the opening effect instead of the default
        // activity animation.
        overridePendingTransition(0, 0);
    }

    private void turn2VideoPlaer(Topic t) {
        for (int i = 0; i < topicList.size(); i++) {
            Topic topic = topicList.get(i);
            // Video topics go into a shared map keyed by topic id, which the player looks up
            // through clickedTopicId; the map is not cleared first, so entries from earlier visits
            // stay.
            com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(topic.getId(), topic);
            Log.d(TAG, "turn2VideoPlaer: t seq == " + t.getSequence());
        }
        Intent intent = new Intent(MediaGalleryActivity.this, FragmentVideoPlayer.class);
        intent.putExtra("isNeedShowGalleryIcon", false);
        intent.putExtra("clickedTopicId", t.getId());
        startActivity(intent);
    }

    private void initHeaderBarVeiw() {
        MediaHeader header = findViewById(R.id.media_gallery_header);
        header.showLeft(true);
        header.showRight(false);
        header.showTitle(true);
        String title = null;
        if (showType == SHOW_TYPE_IMAGE) {
            title = getString(R.string.title_allimage);
        } else if (showType == SHOW_TYPE_VIDEO) {
            title = getString(R.string.title_allvideo);
        }
        header.setTitle(title);
        header.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            finish();
            return;
        });
    }

    private void initData() {

        Log.d(TAG, "initData: incommingT seq == " + String.valueOf(inCommingT != null ? inCommingT.getSequence() : null));
        mISeq = null;
        // An incoming topic takes precedence; otherwise the cached entity's latest sequence is
        // used, for example a conversation whose newest message has sequence 500 anchors at 500.
        if (inCommingT != null) {
            mISeq = inCommingT.getSequence();
        } else if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            TopicEntity entity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
            mISeq = entity == null ? null : entity.getLastestSequence();
        }
    }

    /**
     * The seq argument is not used; the query always starts at offset 0 and reads the newest limit
     * rows of the given type.
     */
    public Observable<SortedMap<String, Topic>> getLocalData(String type, Long seq, int limit) {
        return Observable
                .create((ObservableOnSubscribe<SortedMap<String, Topic>>) e -> {
                    SortedMap<String, Topic> resultList = new SortedMap<>();
                    try {
                        readLocalGalleryMessage(resultList, teId, 0, limit, type);
                    } catch (Exception ex) {
                        // Read errors are swallowed so the stream still completes and concat moves
                        // on to the network source.
                        ex.printStackTrace();
                    }
                    // An empty result emits nothing, so precessSuccessData is not called with an
                    // empty local batch.
                    if (resultList.size() > 0) {
                        e.onNext(resultList);
                    }
                    e.onComplete();
                }).subscribeOn(Schedulers.io());
    }

    private void readLocalGalleryMessage(final SortedMap<String, Topic> resultList, String teId, long sequence, int limit, String tType) throws DAOException {
        String sql = "SELECT * " +
                "FROM " + "MediaTopic_V_4" + " WHERE SID =? AND TYPE =? " +
                " ORDER " +
                " BY SEQ DESC " +
                " limit " +
                "? offset ?";
        // Arguments bind in placeholder order: conversation id, media type, row count, then the
        // sequence parameter as the row offset.
        String[] args = {teId, tType, String.valueOf(limit), String.valueOf(sequence)};
        TopicDAO dao = DAOFactory.getInstance().getDAO(TopicDAO.class);
        dao.queryBySQL(sql, args, obj -> {
            TopicDAOObject topicDAOObject = (TopicDAOObject) obj;
            Topic topic = topicDAOObject.toTopic();
            resultList.put(topic.getId(), topic);
            LogEx.d(TAG, "readLocalGalleryMessage" + " teId = " + topic.getTopicEntityId() + " topic Id= " + topic.getId() + " seq = " + topic.getSequence());
            return true;
        });
    }

    public Observable<SortedMap<String, Topic>> getNetData(String type, Long iSeq, int limit, String way) {
        return NetClient.create(MessageService.class)
                .getMediaTopic(teId, iSeq, limit, type, way)
                .compose(RxHelper.handleResult()).flatMap(jsonElements -> {
                    SortedMap<String, Topic> resultList = new SortedMap<>();
                    final int len = jsonElements.size();
                    // Walks the server array from its last element to its first. Elements that are
                    // not objects or lack contentType are skipped, and a topic that fails to parse
                    // or save is dropped without failing the batch.
                    for (int i = len - 1; i >= 0; i--) {
                        JsonElement jsonElement = jsonElements.get(i);
                        if (jsonElement == null || !jsonElement.isJsonObject()) {
                            continue;
                        }
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        JsonElement ct = jsonObject.get("contentType");
                        if (ct == null) {
                            continue;
                        }
                        Topic topic = Topic.createInstanceByContentType(ct.getAsString());
                        try {
                            topic.fromJsonObject(jsonObject);
                            // Each parsed topic is also stored locally, so later local reads
                            // include it.
                            ChatUtils.saveMediaTopic(topic);
                            resultList.put(topic.getId(), topic);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    // Always emits exactly one map, even an empty one, which precessSuccessData
                    // then treats as a short page.
                    return Observable.create((ObservableOnSubscribe<SortedMap<String, Topic>>) e -> {
                        e.onNext(resultList);
                        e.onComplete();
                    });
                }).subscribeOn(Schedulers.io());
    }

    public void getMediaData(Long seq, String way, int limit, String requestType) {
        Disposable disposable = Observable
                .concat(getLocalData(requestType, seq, limit), getNetData(requestType, seq, limit, way))
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnSubscribe(disposable1 -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    // The dialog is dismissed once, after both sources finish or on error.
                    ProgressDialogUtil.dismiss(this);
                }).subscribe(resultMap -> {
                    precessSuccessData(limit, resultMap);
                }, throwable -> {
                    processError(true);
                    Log.e(TAG, "getMediaData: ", throwable);
                });

        mCompositeDisposable.add(disposable);
    }

    private void processError(boolean enable) {
        if (null != mEnabled) {
            // Marks the footer as failed so the user can trigger another load; precessSuccessData
            // resets it to false.
            mEnabled.setLoadFailed(enable);
        }
    }

    private void precessSuccessData(int limit, SortedMap<String, Topic> resultMap) {
        /*最后一次加载更多的时候，若服务器返回错误，客户端需要显示加载更多失败，接下来再加载仍然调用loaddata方法，加载更多会继续显示，这时就要设置回false*/
        processError(false);
        for (int i = 0; i < resultMap.size(); i++) {
            Topic topic = resultMap.get(i);
            // Deduplication relies on Topic's equals via List.contains, so a topic returned by
            // both the local and the network source is kept once.
            if (!topicList.contains(topic)) {
                topicList.add(topic);
            }
        }
        Collections.sort(topicList, (o1, o2) -> Long.compare(o2.getSequence(), o1.getSequence()));
        // The adapter gets its own copy, so later changes to topicList do not alter the list it
        // holds.
        ArrayList<Topic> temp = new ArrayList<>(topicList);
        Log.d(TAG, "handleMessage: after sorted topic bellow");
        // A batch shorter than the requested size is read as the end of the data. With limit 12, a
        // batch of 5 turns load-more off and a batch of 12 keeps it on. In getMediaData a short
        // local batch may turn it off before a full network batch turns it back on.
        if (resultMap.size() < limit) {
            if (null != mEnabled) {
                mEnabled.setLoadMoreEnabled(false);
            }
        } else if (null != mEnabled) {
            mEnabled.setLoadMoreEnabled(true);
        }
        adapter.submitList(temp);
        adapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // The guard keeps the adapter and the load-more wrapper from being created more than once.
        if (adapter == null) {
            adapter = new NewMediaGalleryListAdapter(this, showType);
            gridView.setAdapter(adapter);
            LoadMoreWrapper.with(adapter)
                    .setFooterView(R.layout.media_header_progressbar)
                    .setShowNoMoreEnabled(true)
                    .setListener(enabled -> {
                        mEnabled = enabled;
                        // The list is sorted newest first, so its last item has the smallest
                        // sequence, and older items are requested from that point with the smaller
                        // subLimit page.
                        if (topicList.size() >= 1) {
                            Topic topic = topicList.get(topicList.size() - 1);
                            mCompositeDisposable.add(getNetData(showType == SHOW_TYPE_IMAGE ? REQUEST_TYPE_IMAGE : showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null, topic.getSequence(), subLimit, WAY_BACK)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(stringTopicSortedMap -> {
                                        precessSuccessData(subLimit, stringTopicSortedMap);
                                    }, throwable -> {
                                        processError(true);
                                    }));

                        } else {
                            // Nothing is loaded yet, so the full local-then-network load runs with
                            // the dialog shown.
                            getMediaData(mISeq, WAY_BACK, limit, showType == SHOW_TYPE_IMAGE ? REQUEST_TYPE_IMAGE : showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null);
                        }
                    })
                    .into(gridView);

            adapter.setOnClickMediaGalleryListener((view, topic) -> dealWithMediaClick(topic, TransitionUtil.getTransitionFromView(view, topic.getId())));
            // Starts the grid empty so the footer is the only row and can request the first page.
            adapter.submitList(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog disposes every pending request, including any refresh or
            // load-more in flight, not only the one that showed it.
            mCompositeDisposable.clear();
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Disposing here stops pending callbacks from touching views after the activity is gone.
        mCompositeDisposable.clear();
    }
}
