/*
 * Sticker shop screen that shows one tab for each sticker category, with an "All" tab first.
 * onCreate sets up the action bar and views. initData then shows a cancellable loading dialog,
 * loads the already-downloaded suits into Runtime's cache, and sends the category command. The
 * command listener passes success or failure to the Handler as a Message. The handler dismisses
 * the dialog and either rebuilds the tabs and AppBuffer's category copy or shows the error in a
 * toast. onDestroy cancels the category command and removes queued messages from the handler.
 */
package com.lornevo.activities.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.MyStickerListActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.manager.dummy.StickerViewPagerAdapter;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;
import com.obralia.ui.event.StickerDownloadUIManager;

import java.util.ArrayList;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class NewStickerShopActivity extends AppCompatActivity {


    private static final String TAG = "NewStickerShopActivity";
    private ActionBar actionBar;
    private TabLayout mTab;
    private ViewPager mVp;
    private ArrayList<String> mTitleList;
    private ArrayList<Fragment> mFragments;
    /**
     * Categories in tab order: the "All" entry is put first, then the server's categories.
     * setTabLayout reads them by position through get(i).
     */
    private SortedMap<String, StickerCategory> categoryList = new SortedMap<>();
    /**
     * Public map of paged suit lists keyed by string; onDestroy clears it.
     */
    public SortedMap<String, PagedList<StickerSuit>> mPagedListSortedMap = new SortedMap<>();

    /**
     * Message "what" codes for the two results that the category callback posts to handler.
     */
    private static final int GETCATEGORY_SUCCESS = 0;
    private static final int GETCATEGORY_FAILED = 1;

    /**
     * CATEGORYID_ALL is the id of the added first tab. DownLoadManager compares a category with
     * CATEGORYID_MY to choose its download endpoint.
     */
    public static final String CATEGORYID_ALL = "All";
    public static final String CATEGORYID_MY = "my";
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * even if the command result arrives on another thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //收到消息后关闭弹框，显示内容
            switch (msg.what) {
                case GETCATEGORY_SUCCESS:
                    Logger.d("success");
                    ProgressDialogUtil.dismiss(NewStickerShopActivity.this);
                    // The list is rebuilt from scratch on each success, so a repeated result
                    // doesn't duplicate tabs. AppBuffer.myCategoryList gets only the server's
                    // categories, without the All entry.
                    categoryList.clear();
                    StickerCategory allCategory = new StickerCategory();
                    allCategory.setId(CATEGORYID_ALL);
                    allCategory.setName("All");
                    categoryList.put(allCategory.getId(), allCategory);
                    SortedMap<String, StickerCategory> categorydata = (SortedMap<String, StickerCategory>) msg.obj;
                    categoryList.putAll(categorydata);
                    AppBuffer.myCategoryList.clear();
                    AppBuffer.myCategoryList.putAll(categorydata);
                    setTabLayout(categoryList);
                    break;
                case GETCATEGORY_FAILED:
                    Logger.d("failed");
                    ProgressDialogUtil.dismiss(NewStickerShopActivity.this);

                    String errorMsg = (String) msg.obj;
                    Logger.d(errorMsg);
                    Log.d(TAG, "handleMessage: " + errorMsg);
                    Toast.makeText(NewStickerShopActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        private void setTabLayout(SortedMap<String, StickerCategory> categorymap) {
            // New title and fragment lists are built on every call. Index i of both lists belongs
            // to the same category, and each fragment is given that category's name and id.
            mTitleList = new ArrayList<>();
            mFragments = new ArrayList<>();
            for (int i = 0; i < categorymap.size(); i++) {
                StickerCategory category = categorymap.get(i);
                mTitleList.add(category.getName());
                StickerFragment stickerFragment = StickerFragment.newInstance(category.getName(), category.getId());
                mFragments.add(stickerFragment);
            }
            StickerViewPagerAdapter vpAdapter = new StickerViewPagerAdapter(getSupportFragmentManager(), mTitleList, mFragments);
            mVp.setAdapter(vpAdapter);
            // setupWithViewPager with autoRefresh true keeps the tabs in step if the adapter's
            // content changes later.
            mTab.setTabsFromPagerAdapter(vpAdapter);
            mTab.setupWithViewPager(mVp, true);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sticker_shop);

        // initData opens the loading dialog that the handler later dismisses on either result.
        initActionBar();
        initView();
        initData();
        initEvent();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.sticker_shop_title));

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stickershop_actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and the menu item opens MyStickerListActivity. Both cases then
        // fall through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                NewStickerShopActivity.this.finish();
                break;
            case R.id.menu_mysticker:
                Intent intent = new Intent(NewStickerShopActivity.this, MyStickerListActivity.class);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers StickerDownloadUIManager's callback so download progress can reach the sticker UI.
     */
    private void initEvent() {
        //贴纸下载进度回调监听
        StickerDownloadUIManager.getInstance().registCallBack();
    }

    private void initData() {
        // getLocalMyStickerSuit runs first and returns its result directly, so Runtime's
        // downloaded-suit cache is filled before the category request is sent.
        showLoadingDialog();
        getLocalMyStickerSuit();
        getStickerCatorgory();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPagedListSortedMap.clear();
        // A category result that comes after this no longer reaches the destroyed screen.
        CommandCenter.getInstance().cancelCommand("/lornevo/ISessionModule/getAllStickerCategory");
        // Passing null removes every pending message and callback from this handler.
        handler.removeCallbacksAndMessages(null);
    }

    //等待弹框显示
    public void showLoadingDialog() {
        // The listener given here runs when the user cancels the dialog; it cancels the pending
        // commands before it dismisses the dialog.
        ProgressDialogUtil.showLoading(NewStickerShopActivity.this, dialog -> {
            // The pattern "/lornevo/.*" covers more than the category request. Cancelling the
            // dialog cancels every command under /lornevo/.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    // 获取已下载好的sticker，放在内部缓存中
    @SuppressWarnings("unchecked")
    private void getLocalMyStickerSuit() {
        try {
            // The command returns the downloaded suits directly. On null the cache is left as it
            // was, and on MException only the stack trace is printed.
            SortedMap<String, StickerSuit> result = (SortedMap<String, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
            if (result != null) {
                // clear followed by putAll replaces Runtime's downloaded-suit map with the new
                // result.
                Runtime.getInstance().getMyStickerSuit().clear();
                Runtime.getInstance().getMyStickerSuit().putAll(result);
            }
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    //获取分类列表
    private void getStickerCatorgory() {
        Log.d(TAG, "getStickerCatorgory: ");
        Command cmd;
        cmd = Command.create("/lornevo/ISessionModule/getAllStickerCategory");
        // The listener touches no views; it only posts a Message, and the handler does the UI
        // work.
        cmd.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success: {
                    SortedMap<String, StickerCategory> categorydata = (SortedMap<String, StickerCategory>) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.what = GETCATEGORY_SUCCESS;
                    msg.obj = categorydata;
                    handler.sendMessage(msg);
                    break;
                }
                // Failed posts the error's message text, which the handler shows as a long toast.
                case Failed: {
                    Message msg = new Message();
                    msg.obj = result.getError().getMessage();
                    msg.what = GETCATEGORY_FAILED;
                    handler.sendMessage(msg);
                }
            }

        });
        try {
            // If sending throws, the same GETCATEGORY_FAILED path runs with the exception's text,
            // so the dialog is still dismissed and the error is shown.
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage();
            msg.what = GETCATEGORY_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void initView() {
        mTab = (TabLayout) findViewById(R.id.tab);
        mVp = (ViewPager) findViewById(R.id.vp);
    }
}
