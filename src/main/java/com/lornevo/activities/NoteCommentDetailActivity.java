/*
 * Shows the text of one note comment in a single-row list, fetched asynchronously by the
 * "/lornevo/INoteModule/getNoteComment" command for the "commentId" intent extra, and optionally
 * fetches highlight keywords for "searchKey" and "teId" with a second command. Both command
 * listeners hand their outcome to MyHandler, which refreshes the adapter, dismisses the loading
 * dialog or shows an error toast. The fields list, hightlisthKeyList and comment are shared
 * between the listeners, the handler and the adapter. Tapping the row opens NoteDetailActivity for
 * the comment's note.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.ui.adapter.CommentTextAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 备注详情页面
 */

public class NoteCommentDetailActivity extends BaseNewActivity {
    /**
     * Message codes read by MyHandler; only the two comment codes dismiss the loading dialog,
     * while the highlight code just refreshes the list.
     */
    private static final int GETCOMMENT_SUCCESSED = 0;
    private static final int GETCOMMENT_FAILED = 1;
    private static final int GET_HIGHTLIGHTKEY_SUCCESS = 2;

    private static final String TAG = "NoteCommentDetailActi";
    private NoteComment comment;
    /**
     * Backing list of the adapter; each successful comment request appends one entry, so the list
     * has no rows until a comment has loaded.
     */
    private List<String> list;//显示的内容;
    private CommentTextAdapter adapter;
    private String commentId;
    private String teId;//teId
    private String searchKey;
    /**
     * Handed to the adapter by reference in initListView and never replaced, so appending keys and
     * notifying the adapter is enough to apply the highlights.
     */
    private List<String> hightlisthKeyList = new ArrayList<String>();
    /**
     * Holds the activity only weakly, so queued messages arriving after the activity is collected
     * are dropped instead of touching it.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.fulltext_ex);
        initActionBar();

        // These extras must be read before initData, because both requests use them; an absent
        // extra leaves the field null.
        teId = getIntent().getStringExtra("teId");
        commentId = getIntent().getStringExtra("commentId");
        searchKey = getIntent().getStringExtra("searchKey");

        // initListView must run first, since the comment listener appends to list and the handler
        // notifies adapter, and both are created there.
        initListView();
        initData();
    }

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(bar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(bar, com.lornevo.R.drawable.actionbar_back);
            bar.setDisplayShowHomeEnabled(false);
            bar.setTitle("");
        }
    }

    //初始化界面
    private void initListView() {
        list = new ArrayList<>();
        ListView fulltextList = (ListView) findViewById(R.id.fulltext_list);
        adapter = new CommentTextAdapter(this, handler, list);
        adapter.setHighlightKeys(hightlisthKeyList);
        fulltextList.setAdapter(adapter);
        // The list only has a row after getComment succeeded, so comment is already set when a row
        // can be tapped.
        fulltextList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("noteMsgId", comment.getNoteId());
            intent.putExtra("teId", teId);
            intent.setClass(NoteCommentDetailActivity.this, NoteDetailActivity.class);
            startActivity(intent);
        });
    }

    private void initData() {
        // The dialog is dismissed only by the comment success or failure message, never by the
        // highlight result.
        showLoadingDialog();
        getComment(commentId);
        // Both requests are sent back to back and their results may arrive in either order; the
        // adapter is refreshed after each.
        getHightlightKeys(searchKey, teId);
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog cancels every pending command whose path matches "/lornevo/.*",
            // which includes both requests sent from this page.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    public void getHightlightKeys(String searchKey, String teId) {
        LogEx.d(TAG, "getHightlightKeys() called with: searchKey = [" + searchKey + "], teId = [" + teId + "]");
        // With a null or empty search key no request is sent, no message follows, and the
        // highlight list stays empty.
        if (searchKey != null && searchKey.length() > 0) {
            Command command = Command.create("/lornevo/ISessionModule/SearchHightLightKey", searchKey, teId);
            command.addOnCommandResultListener(new Command.OnCommandResultListener() {
                @Override
                public void onCommandResult(CommandResult result) {
                    CommandResult.ResultType resultType = result.getResultType();
                    switch (resultType) {
                        case Success:
                            List<String> resultList = (List<String>) result.getResult();
                            // The append is posted to the handler's queue and the message is
                            // queued after it, so the keys are already in the list when
                            // GET_HIGHTLIGHTKEY_SUCCESS is handled.
                            handler.post(() -> hightlisthKeyList.addAll(resultList));
                            handler.sendEmptyMessage(GET_HIGHTLIGHTKEY_SUCCESS);
                            break;
                        // A failed highlight lookup is ignored; the comment still shows without
                        // highlights.
                        case Failed:
                            break;
                    }
                }
            });
            try {
                CommandCenter.getInstance().sendCommand(command);
            } catch (MException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取评论信息
     *
     * @param commentId
     */
    private void getComment(String commentId) {
        LogEx.d(TAG, "getComment() called with: commentId = [" + commentId + "]");
        Command command = Command.create("/lornevo/INoteModule/getNoteComment", commentId);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        comment = (NoteComment) result.getResult();

                        // The content is added here in the listener, but the adapter only learns
                        // of it when the handler processes GETCOMMENT_SUCCESSED.
                        list.add(comment.getContent());

                        Message msg = handler.obtainMessage();
                        // The bundle stays empty; the handler reads nothing from it.
                        Bundle data = new Bundle();

                        msg.what = GETCOMMENT_SUCCESSED;
                        msg.setData(data);

                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msgError = handler.obtainMessage();
                        MException error = result.getError();

                        // The message may be null or empty, in which case the handler dismisses
                        // the dialog without a toast.
                        msgError.obj = error.getMessage();
                        msgError.what = GETCOMMENT_FAILED;
                        handler.sendMessage(msgError);
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            // A send failure goes through the same failure message as a failed result, so the
            // loading dialog is still dismissed and the error text shown.
            Message error = handler.obtainMessage();
            error.obj = e.getMessage();
            error.what = GETCOMMENT_FAILED;
            handler.sendMessage(error);
            return;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<NoteCommentDetailActivity> weakReference;

        public MyHandler(NoteCommentDetailActivity activity) {
            weakReference = new WeakReference<NoteCommentDetailActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            NoteCommentDetailActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            String errorMsg;
            switch (msg.what) {
                case GET_HIGHTLIGHTKEY_SUCCESS:
                    // adapter is set in initListView; this check covers a highlight message
                    // handled before that.
                    if (activity.adapter != null) {
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case GETCOMMENT_SUCCESSED:
                    ProgressDialogUtil.dismiss(activity);

                    activity.adapter.notifyDataSetChanged();
                    break;
                case GETCOMMENT_FAILED:
                    ProgressDialogUtil.dismiss(activity);

                    errorMsg = (String) msg.obj;
                    if (errorMsg != null && errorMsg.length() > 0) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
