/*
 * Shows the image or video documents for a teId in a full-screen, four-column grid, chosen by the
 * showType extra. LoadMoreWrapper drives paging: the first page uses getDocument, which shows
 * loading, and later pages use getDocumentWithNoLoading with the list size as offset.
 * Swipe-to-refresh reloads from offset 0 and replaces the list. mListVersion rises on each
 * successful refresh, so a page requested before the refresh is dropped when it arrives. A tap
 * opens the image pager or the video player with the whole list and the tapped position.
 */
package com.lornevo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.NewAllMediaGalleryListAdapter;
import com.lornevo.ui.mediaplayer.NewFragmentVideoPlayer;
import com.lornevo.ui.photoviewer.NewImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

public class MediaGalleryForAllActivity extends BaseActivity {
    private static final String TAG = MediaGalleryForAllActivity.class.getSimpleName();
    private static final String REQUEST_TYPE_VIDEO = "video";
    private static final String REQUEST_TYPE_IMAGE = "image";
    public static final String EXTRA_KEY_TOPIC = "topic";
    public static final String EXTRA_KEY_TEID = "teId";
    public static final String EXTRA_KEY_SHOWTYPE = "showType";
    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_VIDEO = 1;
    private String teId;
    private RecyclerView gridView;
    private NewAllMediaGalleryListAdapter adapter;
    /**
     * Captured from the first load-more callback, so it is null until then; every use checks for
     * null.
     */
    private LoadMoreAdapter.Enabled mEnabled;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private MediaModule mMediaModule;
    private List<MediaFileData.DocumentsBean> mDocumentsBeans = new ArrayList<>();
    private int limit = 24;
    private int showType = SHOW_TYPE_IMAGE;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Incremented by each successful refresh; paging requests remember the value they started with
     * and discard their result if it has changed.
     */
    private int mListVersion = 0;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // The window feature must be requested before setContentView, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.new_media_gallery_layout);
        mMediaModule = new MediaModule();
        showType = getIntent().getIntExtra(EXTRA_KEY_SHOWTYPE, SHOW_TYPE_IMAGE);
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        initView();
    }

    private void initView() {
        initHeaderBarVeiw();
        mSwipeRefreshLayout = findViewById(R.id.swipe_ly);
        // showType is mapped to a request type; a value other than image or video sends a null
        // type.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getDocumentWithNoLoading(showType == SHOW_TYPE_IMAGE ? REQUEST_TYPE_IMAGE : showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null, true));

        gridView = findViewById(R.id.media_gr);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridView.setLayoutManager(gridLayoutManager);
        initAdapter();
    }


    /**
     * A showType other than image or video makes a tap do nothing.
     */
    private void dealWithMediaClick(MediaFileData.DocumentsBean t, TransitionData transitionData,int position) {
        if (this.showType == SHOW_TYPE_IMAGE) {
            turn2ImageBrower(t, transitionData, position, 0, teId);
        } else if (SHOW_TYPE_VIDEO == showType) {
            turn2VideoPlaer(t, position);
        }
    }

    public static void startMediaGalleryActivity(Context context, int type, String teId) {
        Intent intent = new Intent(context, MediaGalleryForAllActivity.class);
        intent.putExtra(EXTRA_KEY_SHOWTYPE, type);
        intent.putExtra(EXTRA_KEY_TEID, teId);
        context.startActivity(intent);
    }


    private void turn2ImageBrower(MediaFileData.DocumentsBean t, TransitionData transitionData, int position, int type, String teId) {
        NewImagePagerActivityEx.startNewPagerActivity(this, mDocumentsBeans, position, transitionData, type, teId);
    }

    private void turn2VideoPlaer(MediaFileData.DocumentsBean t, int position) {
        NewFragmentVideoPlayer.startVideoPlayer(this, mDocumentsBeans, position, teId);
    }

    private void initHeaderBarVeiw() {
        MediaHeader mediaHeader = findViewById(R.id.media_gallery_header);
        mediaHeader.showLeft(true);
        mediaHeader.showRight(false);
        mediaHeader.showTitle(true);
        mediaHeader.setTitle(showType == SHOW_TYPE_IMAGE ? getString(R.string.title_allimage) : showType == SHOW_TYPE_VIDEO ? getString(R.string.title_allvideo) : null);
        mediaHeader.setLeftOnClickListener(v -> finish());
    }


    /**
     * A refresh starts at offset 0; paging continues from the list size. Example: a load-more
     * captures version 0, a refresh then succeeds and raises it to 1, and the late page is
     * discarded instead of being appended after the fresh list. A refresh re-enables load-more
     * unless the server reports everything has been loaded.
     */
    public void getDocumentWithNoLoading(String type, boolean isRefresh) {
        long offset = 0;
        if (!isRefresh) {
            offset = mDocumentsBeans.size();
        }
        final int listVersion = mListVersion;
        Disposable disposable = mMediaModule.getDocumentsNoLoading(this, "", type, teId, offset, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean hasLoadOut, List<MediaFileData.DocumentsBean> result) {
                if (!isRefresh && listVersion != mListVersion) {
                    return;
                }
                if (hasLoadOut && mEnabled != null) {
                    mEnabled.setLoadMoreEnabled(false);
                }
                if (isRefresh) {
                    mListVersion++;
                    if (!hasLoadOut && mEnabled != null) {
                        mEnabled.setLoadMoreEnabled(true);
                    }
                    mDocumentsBeans.clear();
                    mDocumentsBeans.addAll(result);
                    adapter.submitList(mDocumentsBeans);
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mDocumentsBeans.addAll(result);
                    adapter.submitList(mDocumentsBeans);
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(String error) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MediaGalleryForAllActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 获取数据
     */
    public void getDocument(String type) {
        // Uses the current list size as offset and the same version check, so a result that
        // arrives after a refresh is ignored.
        final int listVersion = mListVersion;
        Disposable disposable = mMediaModule.getDocuments(this, "", type, teId, mDocumentsBeans.size(), limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean hasLoadOut, List<MediaFileData.DocumentsBean> result) {
                if (listVersion != mListVersion) {
                    return;
                }
                if (hasLoadOut && mEnabled != null) {
                    mEnabled.setLoadMoreEnabled(false);
                }
                mDocumentsBeans.addAll(result);
                adapter.submitList(mDocumentsBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(MediaGalleryForAllActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Built only once. The wrapper calls the listener whenever more items are needed, and an
        // empty list chooses the loading-dialog request for the first page.
        if (adapter == null) {
            adapter = new NewAllMediaGalleryListAdapter(this, showType);
            gridView.setAdapter(adapter);
            LoadMoreWrapper.with(adapter)
                    .setFooterView(R.layout.media_header_progressbar)
                    .setShowNoMoreEnabled(true)
                    .setListener(enabled -> {
                        mEnabled = enabled;
                        String type = null;
                        if (showType == SHOW_TYPE_IMAGE) {
                            type = REQUEST_TYPE_IMAGE;
                        } else if (showType == SHOW_TYPE_VIDEO) {
                            type = REQUEST_TYPE_VIDEO;
                        }
                        if (!mDocumentsBeans.isEmpty()) {
                            getDocumentWithNoLoading(type, false);
                        } else {
                            getDocument(type);
                        }
                    }).into(gridView);
            adapter.setOnClickMediaGalleryListener((v, t,position) -> {
                dealWithMediaClick(t, TransitionUtil.getTransitionFromView(v, t.getId()),position);
            });
            // An empty initial list, so the grid is attached with no items until the first page
            // arrives.
            adapter.submitList(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Cancelling the loading dialog disposes all pending document requests before closing it.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, progressDialog -> {
            mCompositeDisposable.clear();
            progressDialog.dismiss();
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();

        // Disposing the pending requests stops their callbacks from reaching the adapter or views
        // after destroy.
        mCompositeDisposable.clear();

    }

}
