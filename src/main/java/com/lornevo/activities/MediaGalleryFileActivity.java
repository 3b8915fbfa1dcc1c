/*
 * Lists the "file" documents for the teId passed in the intent, 24 at a time in a vertical
 * XRecyclerView, and downloads or opens an item when it is tapped. initData loads the first page.
 * A submitted search replaces the list with the first matching page. Scrolling near the end
 * appends the next page, using the list size as offset and the last submitted query. A tapped item
 * whose file already exists locally is opened at once; otherwise a download command is sent and a
 * CustomDialog shows its progress. Command results and DownLoadUIManager progress callbacks become
 * Messages on MyHandler, which updates, dismisses or acts on the dialog.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.ui.adapter.MediaGalleryFileAdapter;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.ethanhua.skeleton.ViewReplacer;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class MediaGalleryFileActivity extends BaseNewActivity implements MediaGalleryFileAdapter.ItemClickCallBack, DownLoadUICallBack {

    /**
     * Message codes for download results; 150 is the third code, used only for progress updates
     * from downloadProgress.
     */
    private static final int LOADFILE_SUCCESS = 3;
    private static final int LOADFILE_FAILED = 4;
    public static final String EXTRA_KEY_TEID = "teId";
    private String teId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private MediaModule mMediaModule;
    private XRecyclerView recyclerView;
    private MediaGalleryFileAdapter adapter;
    /**
     * Shared by reference with the adapter, so every page changes this list in place before
     * notifyDataSetChanged; its size is the offset for the next page.
     */
    private List<MediaFileData.DocumentsBean> mDocumentsBeans = new ArrayList<>();
    /**
     * Set to zero fraction digits in onActivityCreate, so a formatted percentage parses directly
     * as an int.
     */
    private NumberFormat numberFormat;
    /**
     * Page size for every request, so the first page covers offsets 0 to 23.
     */
    private int limit = 24;
    private MyHandler handler = new MyHandler(this);
    private CustomDialog dialog;
    /**
     * Last submitted search text; empty means no filter, and onLoadMore sends it so later pages
     * keep the same filter.
     */
    private String query = "";
    private ViewReplacer mReplacer;
    /**
     * URL of the download the dialog belongs to; results and progress for any other URL are
     * ignored.
     */
    private String curDownloadUrl;

    /**
     * Holds the activity only weakly, so queued messages don't keep a finished activity alive; a
     * collected activity makes every message a no-op.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MediaGalleryFileActivity> weakReference;

        MyHandler(MediaGalleryFileActivity mediaGalleryFileActivity) {
            weakReference = new WeakReference<MediaGalleryFileActivity>(mediaGalleryFileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaGalleryFileActivity mediaGalleryFileActivity = weakReference.get();
            if (mediaGalleryFileActivity == null) {
                return;
            }
            switch (msg.what) {
                // Failure: msg.obj is always a String here, set either from the error or from a
                // resource.
                case LOADFILE_FAILED:
                    if (mediaGalleryFileActivity.dialog != null && mediaGalleryFileActivity.dialog.isShowing()) {
                        mediaGalleryFileActivity.dialog.dismiss();
                    }
                    Toast.makeText(mediaGalleryFileActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                // The file is opened only while the dialog is still showing and the URL matches
                // curDownloadUrl, so a download the user cancelled, or one replaced by a newer
                // download, is never opened.
                case LOADFILE_SUCCESS:
                    if (mediaGalleryFileActivity.dialog != null && mediaGalleryFileActivity.dialog.isShowing()) {
                        mediaGalleryFileActivity.dialog.dismiss();
                        Bundle data = msg.getData();
                        String storePath = data.getString("storePath");
                        String curUrl = data.getString("curUrl");
                        if (storePath != null && curUrl != null && curUrl.equals(mediaGalleryFileActivity.curDownloadUrl)) {
                            Utils.call4SysOpenFile(mediaGalleryFileActivity, storePath);
                        }
                    }
                    break;
                // "type" picks the dialog view: a percentage bar when the total length is known,
                // otherwise a running byte count.
                case 150:
                    Bundle data = msg.getData();
                    int type = data.getInt("type");
                    mediaGalleryFileActivity.dialog.showSubViewByType(type);
                    if (type == CustomDialog.MODEL_PROGRESS) {

                        int progressNum = data.getInt("progressNum");
                        if (mediaGalleryFileActivity.dialog != null && mediaGalleryFileActivity.dialog.isShowing()) {
                            mediaGalleryFileActivity.dialog.updateProgressBar(progressNum);
                        }
                    } else if (type == CustomDialog.MODEL_DLENGTH) {
                        long downloadedSize = data.getLong("downloadedSize");
                        if (mediaGalleryFileActivity.dialog != null && mediaGalleryFileActivity.dialog.isShowing()) {
                            mediaGalleryFileActivity.dialog.updateLength(downloadedSize);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        final SearchView searchView =(SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before the request so that load-more pages after this search use the same
                // query.
                MediaGalleryFileActivity.this.query = query;
                // Offset 0 because a new search starts a new list; the result replaces the old
                // items instead of being appended.
                Disposable disposable = mMediaModule.getDocuments(MediaGalleryFileActivity.this, query, "file", teId, 0, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                    @Override
                    public void onSuccess(boolean hasLoadOut, List<MediaFileData.DocumentsBean> result) {
                        mDocumentsBeans.clear();
                        mDocumentsBeans.addAll(result);
                        // An empty result swaps in the empty-list layout, and a non-empty one
                        // restores the list view.
                        if (mDocumentsBeans.isEmpty()) {
                            mReplacer.replace(R.layout.empty_file_list_file_picker);
                        } else {
                            mReplacer.restore();
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                        if (hasLoadOut) {
                            recyclerView.setNoMore(true);
                        }

                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(MediaGalleryFileActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
                mCompositeDisposable.add(disposable);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the SearchView's default handling; nothing is requested
                // until the user submits.
                return false;
            }
        });
        // Only the stored query is reset, so the next load-more page is requested without a
        // filter.
        searchView.setOnCloseListener(() -> {
            query = "";
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.media_gallery_file_layout);
        mReplacer = new ViewReplacer(findViewById(R.id.container));

        mMediaModule = new MediaModule();
        initActionBar();
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        initView();

        initData();
        // Registered under teId and removed with the same key in onActivityDestroy.
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(teId, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pull-to-refresh is disabled, so the only paging comes from load-more.
     * setLimitNumberToCallLoadMore(2) sets how close to the end of the list that call fires.
     */
    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(false);
        recyclerView.getDefaultFootView().setLoadingHint("");
        recyclerView.setLimitNumberToCallLoadMore(2);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Offset is the current list size: with 24 items loaded, this asks for the next
                // 24, starting at offset 24. It uses the no-loading variant so no blocking dialog
                // appears while scrolling.
                Disposable disposable = mMediaModule.getDocumentsNoLoading(MediaGalleryFileActivity.this, query, "file", teId, mDocumentsBeans.size(), limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                    @Override
                    public void onSuccess(boolean hasLoadOut, List<MediaFileData.DocumentsBean> result) {
                        mDocumentsBeans.addAll(result);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                        // Stops further load-more calls once the server reports everything has
                        // been loaded.
                        if (hasLoadOut) {
                            recyclerView.setNoMore(true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(MediaGalleryFileActivity.this, error, Toast.LENGTH_SHORT).show();
                        recyclerView.refreshComplete();
                    }
                });
                mCompositeDisposable.add(disposable);
            }
        });

        adapter = new MediaGalleryFileAdapter(MediaGalleryFileActivity.this, mDocumentsBeans);
        adapter.setClickCallBack(this);
        recyclerView.setAdapter(adapter);
        recyclerView.refresh();
    }

    private void initActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.title_allfile));
        }
    }

    /**
     * First page with no query, appended to the list; hasLoadOut disables load-more at once when
     * one page holds everything.
     */
    private void initData() {
        Disposable disposable = mMediaModule.getDocuments(this, "", "file", teId, 0, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean hasLoadOut, List<MediaFileData.DocumentsBean> result) {
                if (hasLoadOut) {
                    recyclerView.setNoMore(true);
                }
                mDocumentsBeans.addAll(result);
                if (mDocumentsBeans.isEmpty()) {
                    mReplacer.replace(R.layout.empty_file_list_file_picker);
                } else {
                    mReplacer.restore();
                }
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(MediaGalleryFileActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);

    }

    /**
     * The cancel callback both stops the commands and closes the loading dialog.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, progressDialog -> {
            // The pattern matches every command path under /lornevo/, so cancelling the loading
            // dialog stops all of them, downloads included.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            progressDialog.dismiss();
        });
    }

    /**
     * Content without a body is ignored. The local path combines the SD directory with a name
     * derived from the content name and rid, so the same resource maps to the same file on every
     * tap.
     */
    private void dealWithClicked(MediaFileData.DocumentsBean t) {
        if (t.getContent() == null) {
            return;
        }
        String fileNameByParame = Utils.getFileNameByParame(t.getContent().getName(), t.getContent().getRid());
        String storePath = DataUtil.getFilePath(Utils.getSDAbsPath()) + fileNameByParame;
        if (Utils.isFileIsExist(storePath)) {
            // 已经下载，直接打开;
            Utils.openFileMsg(this, storePath, t.getContent().getRid());
        } else {
            String fn_encode;
            try {
                // The name is URL-encoded as UTF-8 for the fn parameter; "a b.pdf" becomes
                // "a+b.pdf".
                fn_encode = URLEncoder.encode(t.getContent().getName(), "UTF-8");
                String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + t.getContent().getRid() + "?fn=" + fn_encode + "&len=" + t.getContent().getLength();
                downloadFile(url, storePath, t.getContentType());
            } catch (UnsupportedEncodingException e) {
                // If encoding throws, no download starts and the click has no visible effect.
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending document requests stops their callbacks from touching views after
        // destroy.
        mCompositeDisposable.clear();
    }

    /**
     * Without an SD card the method returns before any dialog or command. curDownloadUrl is set
     * before the command is sent, so the first progress callback already matches it.
     */
    private void downloadFile(final String url, final String storePath, final String msgType) {
        if (!Utils.isSDCardExist(this)) {
            return;
        }
        curDownloadUrl = url;
        showDownloadDialog(getString(R.string.download_dialog_title));
        Command command = Command.create("/lornevo/IDownloadModule/downloadFile", url, storePath, teId, null);
        // Results are posted to the handler, so the dialog and toasts are only touched on the
        // handler's thread. A result that comes after destroy, which drops the handler, is ignored.
        command.addOnCommandResultListener((cr) -> {
            if (handler == null) {
                return;
            }
            CommandResult.ResultType type = cr.getResultType();
            switch (type) {
                case Success:
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("storePath", storePath);
                    data.putString("curUrl", url);
                    data.putString("msgType", msgType);
                    msg.setData(data);
                    msg.what = LOADFILE_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    MException e = cr.getError();
                    // A 404 is shown as a localized "resource does not exist" text instead of the
                    // raw error message.
                    if (e.getCode() == 404) {
                        // the handler shows msg.obj as a String
                        msg1.obj = getString(R.string.res_not_exist);
                    } else {
                        msg1.obj = e.getMessage();
                    }
                    msg1.what = LOADFILE_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // A command that can't be sent is reported through the same failure message, which
            // closes the dialog.
            Message msg1 = handler.obtainMessage();
            msg1.obj = e.getMessage();
            msg1.what = LOADFILE_FAILED;
            handler.sendMessage(msg1);
        }


    }

    /**
     * A new dialog replaces the field for each download. Cancel only dismisses it, which later
     * stops the success case from opening the file.
     */
    protected void showDownloadDialog(String name) {
        dialog = null;
        dialog = new CustomDialog(this);
        dialog.setMessage(name);
        dialog.setCancelButtonOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void downloadProgress(String downloadUrl, long contentLength, long downloadedSize, String storePath, String callBackKey, String callBackID) {

        if (curDownloadUrl != null && curDownloadUrl.equals(downloadUrl)) {
            Bundle data = new Bundle();
            data.putLong("contentLength", contentLength);
            if (contentLength > 0) {
                float downloadProgress = (downloadedSize) / (float) contentLength;
                int percent = Integer.parseInt(numberFormat.format(downloadProgress * 100));
                data.putInt("type", CustomDialog.MODEL_PROGRESS);
                data.putInt("progressNum", percent);
                LogEx.d("BaseNewActivity", "download url= " + downloadUrl + " percent= " + percent);
            } else {
                data.putInt("type", CustomDialog.MODEL_DLENGTH);
                data.putLong("downloadedSize", downloadedSize);
            }
            Message msg = handler.obtainMessage();
            msg.setData(data);
            msg.what = 150;
            handler.sendMessage(msg);

        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();

        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(this.teId, this);
    }

    @Override
    public void onItemClick(int pos) {
        if (pos >= 0 && pos < mDocumentsBeans.size()) {
            dealWithClicked(mDocumentsBeans.get(pos));
        }
    }


}
