/*
 * Lists the users who have read one topic, loading them in pages of 15 through the getTopicReaders
 * command and adding more when the list is scrolled to its end or its footer is tapped. The extras
 * give the entity id, the topic sequence, a read count shown elsewhere and a chat-in-chat flag for
 * the profile screen. Each result reaches handler, which appends the page, updates the footer and
 * the adapter, and, once every reader is loaded and there are more of them than the shown count,
 * broadcasts a refresh for the entity. A page shorter than the limit marks the end.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.adapter.TopicReadUserAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class TopicReadListActivity extends BaseNewActivity
{
    private View footerView;

    private TextView loadmoreTv;

    private ProgressBar progressBar;

    private String teId;

    /**
     * -1 when the "tSeq" extra is missing, and sent unchanged with every request.
     */
    private long tSeq;

    /**
     * Read count the opener passed in; if the full reader list turns out larger, a refresh
     * broadcast is sent.
     */
    private int viewReadCounts;

    private CompositeDisposable mDisposable;

    private ListView listView;

    /**
     * Grows by appending each page, and its size is the offset for the next request.
     */
    private List<SimpleUser> list;

    private int limit = 15;

    /**
     * Set before a scroll or footer load and cleared by both handler cases, so only one page
     * request runs at a time.
     */
    private boolean isLoadingMore;

    /**
     * Set in the command callback when a page comes back shorter than limit, and never cleared.
     */
    private boolean allUsersDone;

    private TopicReadUserAdapter adapter;

    private boolean isCanChatInChat;

    private static final int GETREADERS_SUCCESS = 0;

    private static final int GETREADERS_FAILED = 1;

    private static final String TAG = "TopicReadListActivity";

    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case GETREADERS_SUCCESS:
                    @SuppressWarnings("unchecked")
                    List<SimpleUser> tmpList = (List<SimpleUser>)msg.obj;
                    if (tmpList != null)
                    {
                        list.addAll(tmpList);
                    }
                    ProgressDialogUtil.dismiss(TopicReadListActivity.this);
                    // The footer is removed only once every reader is loaded; until then it shows
                    // the "more" or "retry" state.
                    if (allUsersDone && listView.getFooterViewsCount() > 0)
                    {
                        listView.removeFooterView(footerView);
                    }
                    else
                    {
                        TopicReadListActivity.this.showFooterMoreState();
                    }
                    isLoadingMore = false;
                    adapter.setDataList(list);
                    adapter.notifyDataSetChanged();

                    // The double negative means the broadcast is sent only when allUsersDone is
                    // set and the list is larger than viewReadCounts. For example, a shown count
                    // of 3 with 5 readers loaded sends it.
                    if (!(!allUsersDone || list.size() <= viewReadCounts))
                    {
                        sendBoradCast2RefreshReadCounts(teId);
                    }
                    break;

                case GETREADERS_FAILED:
                    isLoadingMore = false;
                    ProgressDialogUtil.dismiss(TopicReadListActivity.this);
                    TopicReadListActivity.this.showFooterMoreState();
                    String emsg = (String)msg.obj;
                    // A null error message becomes an empty string before the toast shows it.
                    emsg = emsg == null ? "" : emsg;
                    Toast.makeText(TopicReadListActivity.this, emsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.topic_whoread_list);
        list = new ArrayList<SimpleUser>();
        mDisposable = new CompositeDisposable();
        teId = getIntent().getStringExtra("teId");
        tSeq = getIntent().getLongExtra("tSeq", -1);
        viewReadCounts = getIntent().getIntExtra("viewReadCounts", 0);
        isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
        LogEx.d(TAG, "onActivityCreate() teId == " + teId + " tSeq == " + tSeq + " viewReadCounts == " + viewReadCounts
            + " isCanChatInChat ==" + isCanChatInChat);
        initActionBar();
        initFooterView();
        initListView();
        showLoadingDialog();
        // The first page starts at offset 0 behind the loading dialog; later pages skip the
        // dialog.
        getReaders(teId, tSeq, 0, limit);
    }


    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle("Who read");
        }
    }

    private void initListView()
    {
        listView = (ListView)findViewById(R.id.whoread_list);
        // The footer is added before setAdapter so the ListView wraps the adapter with it.
        listView.addFooterView(footerView);

        adapter = new TopicReadUserAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // No header is ever added here, so position is normally used as it is.
                if (listView.getHeaderViewsCount() > 0)
                {
                    position = position - listView.getHeaderViewsCount();
                }
                if ((position != -1) && (list.size() > 0))
                {
                    SimpleUser author = list.get(position);
                    if (null != author)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("fromTeId", teId);
                        intent.putExtra("userId", author.getId());
                        intent.putExtra("chatInChat", isCanChatInChat);
                        intent.setClass(TopicReadListActivity.this, UserProfileActivity.class);
                        // Request code 152; this class doesn't override onActivityResult.
                        TopicReadListActivity.this.startActivityForResult(intent, 152);
                    }
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The double negative means a load runs only when the scroll has stopped, the last
                // row (the footer) is in view, the end has not been reached, at least one full
                // page is loaded and no load is running. For example, with 15 users loaded, the
                // next request uses offset 15.
                if (!(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    || listView.getLastVisiblePosition() != (listView.getCount() - 1) || allUsersDone
                    || list.size() < limit || isLoadingMore))
                {
                    if (listView.getFooterViewsCount() > 0)
                    {
                        showFooterLoadingState();
                    }
                    isLoadingMore = true;
                    getReaders(teId, tSeq, list.size(), limit);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    private void getReaders(String teId, long tSeq, int offset, final int limit)
    {
        Command getComand =
            Command.create("/lornevo/IMessageModule/getTopicReaders", teId, tSeq, new Integer(offset), new Integer(limit));
        getComand.addOnCommandResultListener(new Command.OnCommandResultListener()
        {
            public void onCommandResult(CommandResult cmdResult)
            {
                switch (cmdResult.getResultType())
                {
                    case Success:
                        List<SimpleUser> tmpList = (List<SimpleUser>)cmdResult.getResult();
                        // With limit 15, a page of 9 marks the end. A null result does not, but it
                        // adds nothing to the list.
                        if (tmpList != null && tmpList.size() < limit)
                        {
                            allUsersDone = true;
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = GETREADERS_SUCCESS;
                        msg.obj = tmpList;
                        handler.sendMessage(msg);

                        break;
                    case Failed:
                        Message failedmMessage = handler.obtainMessage();
                        failedmMessage.what = GETREADERS_FAILED;
                        failedmMessage.obj = cmdResult.getError().getMessage();
                        handler.sendMessage(failedmMessage);
                        break;
                }
            }
        });
        try
        {
            CommandCenter.getInstance().sendCommand(getComand);
        }
        catch (MException e)
        {
            // A send failure goes down the same path as a failed result, so the dialog closes and
            // the footer offers another try.
            Message msg1 = handler.obtainMessage();
            msg1.what = GETREADERS_FAILED;
            msg1.obj = e.getMessage();
            handler.sendMessage(msg1);
        }
    }

    private void initFooterView()
    {
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        loadmoreTv = (TextView)footerView.findViewById(R.id.loading_tv);
        progressBar = (ProgressBar)footerView.findViewById(R.id.loading_probar);
        // Unlike the scroll trigger, this does not need a full first page, so the footer also
        // works as a retry after an empty or failed first load.
        footerView.setOnClickListener(v -> {
            if (!allUsersDone && !isLoadingMore)
            {
                isLoadingMore = true;
                getReaders(teId, tSeq, list.size(), limit);
            }
        });
    }

    private void showFooterMoreState()
    {
        // The footer reads "more" once any user is loaded, or "retry" when the list is still
        // empty.
        if ((list != null) && (list.size() > 0))
        {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.retry_load));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showFooterLoadingState()
    {
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only for the first request in onActivityCreate; the handler closes it on success or
     * failure.
     */
    protected void showLoadingDialog()
    {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog cancels every command whose path matches "/lornevo/.*", not
            // just this one.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    protected void sendBoradCast2RefreshReadCounts(String teId)
    {
        LogEx.d(TAG, "sendBoradCast2RefreshReadCounts() teId == " + teId);
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        // ThirdPartySession's receiver only handles type 101, so it ignores this broadcast; any
        // other receiver would read "type" and "teId".
        intent.putExtra("type", 97);
        intent.putExtra("teId", teId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
