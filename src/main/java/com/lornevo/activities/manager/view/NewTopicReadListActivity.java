/*
 * Shows a paged list of users who have read a chat topic or message. onActivityCreate reads the
 * target id, sequence, the read count shown by the caller and the chat-in-chat flag from the
 * intent, then builds the action bar and a RecyclerView wrapped by LoadMoreWrapper. Each load
 * request calls getReaders with the current list size as the offset; parsed readers are appended
 * to the list shared with the adapter and redrawn. Once a short page marks the end and more
 * readers were found than the caller showed, a local broadcast asks the session screen to refresh
 * its count. Tapping a reader opens UserProfileActivity, and pending requests are disposed in
 * onDestroy.
 */
package com.lornevo.activities.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.message.MessageModule;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示topic 已读人的列表
 */
public class NewTopicReadListActivity extends BaseNewActivity {
    private static final String TAG = "TopicReadListActivity";
    /**
     * Collects every getReaders subscription so onDestroy can dispose them and a late response
     * does not update a finished screen.
     */
    private CompositeDisposable mDisposable   = new CompositeDisposable();
    /**
     * Captured from the load-more listener and null until the first load request, which is why
     * getReaders checks it before use.
     */
    private LoadMoreAdapter.Enabled mEnabled;
    /**
     * The same list object the adapter reads from; getReaders only appends to it, so its size is
     * always the offset for the next page.
     */
    private List<SimpleUser> list = new ArrayList<>();
    private NewTopicReadUserAdapter adapter;

    private String teId; //chat topic or message
    private long tSeq;

    /**
     * Set once a page shorter than limit arrives and never reset.
     */
    private boolean allUsersDone; //拉取到所有的已读用户,包括自己 如果list的长度还大于 之前会话界面设定的已读数字 则需要修正布局, 告诉DialogImpl.java 刷新界面
    /**
     * Defaults to 0 when the extra is missing, so any reader found at the end triggers the refresh
     * broadcast.
     */
    private int viewReadCounts; //会话界面传递过来的信息
    private int limit = 15;

    private boolean isCanChatInChat;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.new_topic_whoread_list);

        teId = getIntent().getStringExtra("teId");
        // -1 is passed on to the server request when the caller gave no sequence.
        tSeq = getIntent().getLongExtra("tSeq", -1);
        viewReadCounts = getIntent().getIntExtra("viewReadCounts", 0);
        isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
        LogEx.d(TAG, "onActivityCreate()" + " teId == " + teId + " tSeq == " + tSeq + " viewReadCounts == " + viewReadCounts + " isCanChatInChat ==" + isCanChatInChat);
        initActionBar();
        initListView();
    }

    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            AppBarNewUtil.setBackgroundDrawable(mActionBar, this);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(mActionBar, R.drawable.actionbar_back);

            mActionBar.setTitle("Who read");
        }
    }

    private void initListView() {
        RecyclerView recyclerView = findViewById(R.id.whoread_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewTopicReadUserAdapter(this, list);
        recyclerView.setAdapter(adapter);
        LoadMoreWrapper.with(adapter)
                .setFooterView(R.layout.loading_footer)
                .setShowNoMoreEnabled(true)
                .setListener(enabled -> {
                    // Offset example: after two full pages of 15 the list holds 30, so the next
                    // request starts at 30 and asks for 15 more.
                    getReaders(teId, tSeq, list.size(), limit);
                    mEnabled = enabled;
                }).into(recyclerView);
        adapter.setReaderClickListener(new NewTopicReadUserAdapter.ReaderClickListener() {
            @Override
            public void onClick(SimpleUser simpleUser) {
                Intent intent = new Intent();
                intent.putExtra("fromTeId", teId);
                intent.putExtra("userId", simpleUser.getId());
                intent.putExtra("chatInChat", isCanChatInChat);

                intent.setClass(NewTopicReadListActivity.this, UserProfileActivity.class);
                NewTopicReadListActivity.this.startActivityForResult(intent, 152);
            }

            @Override
            public boolean onLongClick(SimpleUser simpleUser) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }


    /**
     * Requests up to limit readers starting at start; on success the page is parsed, appended and
     * shown, on error load more is marked failed and the error message is shown in a toast.
     */
    private void getReaders(String teId, long tSeq, int start, final int limit) {
        Disposable sub = MessageModule.getInstance().getTopicReaders(teId, tSeq, start, limit)
                .doOnSubscribe(disposable -> {
                })
                .doFinally(() -> {
                })
                .subscribe(je -> {
                    Logger.t(TAG).d(je);
                    JsonArray array = je.getAsJsonArray();
                    List<SimpleUser> readers;
                    if (array.size() > 0) {
                        readers = new ArrayList<>(array.size());
                    } else {
                        readers = new ArrayList<>();
                    }
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement je1 = array.get(i);
                        // Null or non-object entries are skipped, so readers can be shorter than
                        // the array; a page of 15 elements with one null yields 14 readers and
                        // counts as the last page.
                        if (je1 == null || !je1.isJsonObject()) {
                            continue;
                        }

                        SimpleUser user = new SimpleUser();
                        user.fromJsonObject(je1.getAsJsonObject());
                        readers.add(user);
                    }
                    // End detection: with limit 15, a page of 7 readers means nothing is left on
                    // the server.
                    if(readers.size() < limit){
                        allUsersDone = true;
                    }
                    this.list.addAll(readers);
                   if(mEnabled != null){
                       // The footer check uses 15, the initial value of limit; after a short page
                       // load more is switched off so the listener stops firing.
                       if(readers.size() < 15){
                           mEnabled.setLoadMoreEnabled(false);
                       }
                       mEnabled.setLoadFailed(false);
                   }
                    // The same list object is handed back, so notifyDataSetChanged is what makes
                    // the new rows appear.
                    adapter.setDataList(list);
                    adapter.notifyDataSetChanged();

                    // Example: the caller showed 3 readers, the finished list holds 5, so the
                    // caller is told to correct its count; with 3 or fewer nothing is sent.
                    if(allUsersDone && list.size() > viewReadCounts){ //如果read list的尺寸大于viewReadCounts, 则通知前台去修改已读的counts size
                        sendBoradCast2RefreshReadCounts(teId);
                    }
                }, throwable -> {
                    if(mEnabled != null){
                        mEnabled.setLoadFailed(true);
                    }
                    Logger.t(TAG).e(throwable, "");
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                });

        mDisposable.add(sub);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposable.clear();
    }

    /**
     * Sends a local broadcast on AppBuffer.SESSIONRECEIVER_ACTION with type 97 and the id;
     * LocalBroadcastManager delivers it only to receivers registered in this process.
     */
    protected void sendBoradCast2RefreshReadCounts(String teId) {
        LogEx.d(TAG, "sendBoradCast2RefreshReadCounts()" + " teId == " + teId);
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        intent.putExtra("type", 97);
        intent.putExtra("teId", teId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
