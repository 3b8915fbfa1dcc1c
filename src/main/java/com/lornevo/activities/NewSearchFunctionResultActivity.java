/*
 * Shows paged search results of one kind, chosen by the "type" intent extra, for the "searchKey"
 * extra, and opens the matching detail screen when a result is tapped. Pages are requested only
 * through doSearch, which the load-more wrapper's listener and the footer text click call with the
 * current list size as offset and limit as page size. Command results become handler messages; the
 * handler appends to list, updates the load-more state and refreshes the adapter. For user results
 * the adapter also gets the handler, whose CREATE_SESSION case creates a one-to-one chat and, on
 * success, opens it and finishes this screen.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.activities.searchfunc.NewSearchFunctionResultAdapter;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.exception.MException;

public class NewSearchFunctionResultActivity extends BaseNewActivity {

    /**
     * Values of the "type" extra. Any other value, including the -1 default read in
     * onActivityCreate, gets an empty title and makes doSearch return without sending a command,
     * so no results ever load.
     */
    public static final int TYPE_USER = 0;
    public static final int TYPE_USERGROUP = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_ACCOUNT = 3;
    public static final int TYPE_NOTE = 4;
    public static final int TYPE_DOCUMENT = 5;

    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;
    /**
     * Handler codes for the chat-creation flow. CREATE_SESSION expects the target user id String
     * in obj, GOTO_TARGET_WHISPER expects a TopicEntity, and CREATE_SINGLESESSION_FAILED expects
     * an error message String.
     */
    public static final int CREATE_SESSION = 6;
    public static final int GOTO_TARGET_WHISPER = 7;
    public static final int CREATE_SINGLESESSION_FAILED = 8;

    private RecyclerView listView;
    private NewSearchFunctionResultAdapter adapter;
    /**
     * Accumulated results in arrival order; the adapter is built on this same list. Its size is
     * the offset of the next page, so entries are added only by the GETDATA_SUCCESS case.
     */
    private List<Object> list = new ArrayList<Object>();
    private View footerView;
    private ProgressBar progressBar;
    private TextView loadmoreTv;
    private int type;
    private boolean allResultDone;
    private String searchKey;
    /**
     * Load-more switch handed over by the wrapper's listener. It stays null until that listener
     * has run once, and the handler checks for null before using it.
     */
    private LoadMoreAdapter.Enabled mEnabled;
    /**
     * Page size sent with every search. With 40 matches the requests use offsets 0, 16 and 32 and
     * get 16, 16 and 8 items; the 8-item page is shorter than 16, which turns load-more off.
     */
    private int limit = 16;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A null result leaves list unchanged but still dismisses the dialog and clears
                // the failed state.
                case GETDATA_SUCCESS:
                    List<Object> tempList = null;
                    if (msg.obj != null) {
                        tempList = (List<Object>) msg.obj;
                    }
                    if (tempList != null) {
                        list.addAll(tempList);
                    }
                    ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
                    if (mEnabled != null) {
                        // A page of exactly limit items keeps load-more on. If the total is a
                        // multiple of 16, such as 32, the next request at offset 32 returns 0
                        // items, and 0 < 16 then switches it off. A null result never switches it
                        // off.
                        if (tempList != null && tempList.size() < limit) {
                            mEnabled.setLoadMoreEnabled(false);
                        }

                        mEnabled.setLoadFailed(false);
                    } else {
                        showFooterMoreState();
                    }
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    break;
                // The list keeps what it already has; only the load-more footer is marked failed
                // and the error is shown as a toast.
                case GETDATA_FAILED:
                    ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
                    String error = (String) msg.obj;
                    if (mEnabled != null) {
                        mEnabled.setLoadFailed(true);
                    }
                    Toast.makeText(NewSearchFunctionResultActivity.this,
                            error, Toast.LENGTH_LONG).show();
                    break;
                // Shows the loading dialog before sending, which is why both GOTO_TARGET_WHISPER
                // and CREATE_SINGLESESSION_FAILED dismiss it.
                case CREATE_SESSION:
                    showLoadingDialog();
                    String targetUserId = (String) msg.obj;
                    createSingleSession(targetUserId);
                    break;
                // Opens the new chat by its TopicEntity id and reports RESULT_OK to whoever
                // started this screen. It then notifies in-process receivers of
                // SESSIONRECEIVER_ACTION and finishes, so Back does not return to the results.
                case GOTO_TARGET_WHISPER:
                    ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
                    TopicEntity topicEntity = (TopicEntity) msg.obj;
                    Intent intent2session = new Intent(
                            NewSearchFunctionResultActivity.this,
                            SessionActivity.class);
                    intent2session.putExtra("sessionId",
                            topicEntity.getId());
                    startActivity(intent2session);
                    Intent resIntent = new Intent();
                    setResult(RESULT_OK, resIntent);

                    // The broadcast goes through LocalBroadcastManager, so it reaches only
                    // receivers in this app's process that are registered for this action; they
                    // receive 104 as the "type" extra.
                    Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    intent.putExtra("type", 104);
                    LocalBroadcastManager.getInstance(NewSearchFunctionResultActivity.this).sendBroadcast(intent);
                    finish();
                    break;
                case CREATE_SINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
                    String failedreason = (String) msg.obj;
                    Toast.makeText(NewSearchFunctionResultActivity.this, failedreason,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.new_searchfunction_result_list);
        // Both extras are read before the init calls, because initActionBar picks the title from
        // type and every search uses searchKey.
        type = getIntent().getIntExtra("type", -1);
        searchKey = getIntent().getStringExtra("searchKey");
        initActionBar();
        // initFooterView must run before initView, which hides footerView and would otherwise
        // dereference null.
        initFooterView();
        initView();
        initData();
    }

    private void initView() {
        this.listView = (RecyclerView) findViewById(R.id.search_resutl_list);

        // 关于暂无更多消息的footer view
        footerView.setVisibility(View.GONE);

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewSearchFunctionResultAdapter(this, list);
        // Only TYPE_USER hands the handler to the adapter; for other types this class gives the
        // adapter no reference to it.
        if (type == TYPE_USER) {
            adapter.setHandler(handler);
        }
        listView.setAdapter(adapter);
        // Wraps the adapter with a loading footer that can show a no-more state. initData starts
        // no search, so pages are requested only from this listener and from the footer text
        // click.
        LoadMoreWrapper.with(adapter)
                .setFooterView(R.layout.loading_footer)
                .setShowNoMoreEnabled(true)
                .setListener(enabled -> {
                    // The offset is the number of results already held, e.g. 32 after two full
                    // pages. The switch is stored right after doSearch returns, and the handler
                    // reads it when the reply message is handled.
                    doSearch(searchKey, list.size());
                    mEnabled = enabled;
                })
                .into(listView);

        // Each tap is dispatched on the item's runtime class, and long clicks are not consumed.
        adapter.setOnClickItemListener(
                new NewSearchFunctionResultAdapter.OnClickItemListener() {
                    @Override
                    public void clickItem(Object itemObj) {
                        // User results open the profile, passing both the id and the SimpleUser
                        // object itself, with chatInChat set to true.
                        if (itemObj instanceof SimpleUser) {
                            SimpleUser simpleUser = (SimpleUser) itemObj;
                            Intent intent = new Intent();
                            intent.putExtra("userId", simpleUser.getId());
                            intent.putExtra("user", simpleUser);
                            intent.putExtra("chatInChat", true);
                            intent.setClass(NewSearchFunctionResultActivity.this,
                                    UserProfileActivity.class);
                            startActivity(intent);
                        } else if (itemObj instanceof SimpleUserGroup) {
                            // Group results open the group detail screen with typeFrom set to
                            // TYPE_FROM_OTHER and the group id as the only other extra.
                            SimpleUserGroup group = (SimpleUserGroup) itemObj;
                            Intent intent = new Intent();
                            intent.setClass(NewSearchFunctionResultActivity.this,
                                    CreateChatGroupDetailActivity.class);
                            intent.putExtra("typeFrom", CreateChatGroupDetailActivity.TYPE_FROM_OTHER);
                            intent.putExtra("groupId", group.getId());
                            startActivity(intent);
                        } else if (itemObj instanceof Topic) {
                            // Topic results open the topic search-result screen. sessionId is the
                            // topic's entity id, while searchResulTopicId and searchResultSeq
                            // carry the matched topic's own id and sequence, along with the search
                            // key.
                            Topic topic = (Topic) itemObj;
                            Intent intent = new Intent(NewSearchFunctionResultActivity.this,
                                    SearchTopicResutlActivity.class);
                            intent.putExtra("sessionId",
                                    topic.getTopicEntityId());
                            intent.putExtra("sessionTitle", topic.getSearchTeTitle());
                            intent.putExtra("sessionIsDeleted", topic.isSearchDeleted());

                            intent.putExtra("searchResulTopicId",
                                    topic.getId());
                            intent.putExtra("searchResultSeq", topic.getSequence());
                            intent.putExtra("searchKey", searchKey);
                            startActivity(intent);
                        } else if (itemObj instanceof NoteMessage) {
                            NoteMessage noteMsg = (NoteMessage) itemObj;
                            // Only TYPE_NOTE and TYPE_COMMENT messages navigate; any other note
                            // type does nothing. Notes add teId only when it is non-null, while
                            // comments always pass teId, the comment id and the note id.
                            if ((noteMsg).getType() == NoteMessage.TYPE_NOTE) {
                                Intent intent = new Intent();
                                intent.putExtra("noteMsgId",
                                        ((NoteMessage) itemObj).getId());
                                intent.setClass(
                                        NewSearchFunctionResultActivity.this,
                                        NoteDetailActivity.class);
                                if (noteMsg.getTeId() != null) {
                                    intent.putExtra("teId", noteMsg
                                            .getTeId());
                                }
                                intent.putExtra("type_from", "from_searchresult");
                                intent.putExtra("searchKey", searchKey);
                                startActivity(intent);
                            } else if ((noteMsg).getType() == NoteMessage.TYPE_COMMENT) {
                                Intent intent = new Intent();
                                intent.putExtra("teId", noteMsg.getTeId());
                                intent.putExtra("commentId", noteMsg
                                        .getcId());
                                intent.putExtra("noteId", noteMsg
                                        .getId());
                                intent.putExtra("searchKey", searchKey);
                                intent.setClass(
                                        NewSearchFunctionResultActivity.this,
                                        NoteCommentDetailActivity.class);
                                startActivity(intent);
                            }
                        } else if (itemObj instanceof DocumentDao) {
                            DocumentDao documentDao = (DocumentDao) itemObj;
                            // Document results are routed by their index type string. "note" opens
                            // note detail the same way a NoteMessage note does, and "topic" opens
                            // the topic screen using teid as sessionId; any other value does
                            // nothing.
                            if (documentDao.getIndextype().equals("note")) {
                                Intent intent = new Intent(NewSearchFunctionResultActivity.this, NoteDetailActivity.class);
                                intent.putExtra("noteMsgId",
                                        documentDao.getId());
                                if (documentDao.getTeid() != null) {
                                    intent.putExtra("teId",
                                            documentDao.getTeid());
                                }
                                intent.putExtra("type_from", "from_searchresult");
                                intent.putExtra("searchKey", searchKey);
                                startActivity(intent);
                            } else if (documentDao.getIndextype().equals("topic")) {
                                Intent intent = new Intent(NewSearchFunctionResultActivity.this,
                                        SearchTopicResutlActivity.class);
                                intent.putExtra("sessionId",
                                        documentDao.getTeid());
                                intent.putExtra("sessionTitle", documentDao.getTitle());
                                intent.putExtra("sessionIsDeleted", documentDao.getIsDeleted());

                                intent.putExtra("searchResulTopicId",
                                        documentDao.getId());
                                intent.putExtra("searchResultSeq", documentDao.getSeq());
                                intent.putExtra("searchKey", searchKey);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public boolean longClickItem(Object itemObj) {
                        return false;
                    }
                });
    }

    private void initData() {
    }

    private void initFooterView() {
        // Inflated with a null parent. Tapping its text requests the next page from the current
        // list size, the same way the wrapper's listener does.
        this.footerView = LayoutInflater.from(this)
                .inflate(R.layout.loading_footer, null);
        footerView.setBackgroundResource(R.drawable.transparent);
        loadmoreTv = (TextView) footerView
                .findViewById(R.id.loading_tv);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.loading_probar);
        loadmoreTv.setOnClickListener(v ->
                // 点击加载更多处理
                doSearch(searchKey, list.size()));
    }

    private void showFooterMoreState() {
    }

    private void showFooterLoadingState() {
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);

            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,
                    R.drawable.actionbar_back);

            actionBar.setDisplayShowHomeEnabled(false);
            String title;
            // The title follows type, and an unknown type leaves an empty title.
            switch (type) {
                case TYPE_USER:
                    title = getString(R.string.actionbar_title_userresult);
                    break;
                case TYPE_USERGROUP:
                    title = getString(R.string.actionbar_title_usergroupresult);
                    break;
                case TYPE_TOPIC:
                    title = getString(R.string.actionbar_title_chatresult);
                    break;
                case TYPE_ACCOUNT:
                    title = getString(R.string.actionbar_title_user_account_result);
                    break;
                case TYPE_NOTE:
                    title = getString(R.string.actionbar_title_noteresult);
                    break;
                case TYPE_DOCUMENT:
                    title = getString(R.string.actionbar_title_documentresult);
                    break;
                default:
                    title = "";
                    break;

            }
            actionBar.setTitle(title);
        }
    }

    // 查询
    private void doSearch(String key, int offset) {
        // Builds one command per type. Users and accounts share SearchUsersOrAccountsByKey and
        // differ only in the final flag, false for users and true for accounts. If type matches
        // none of the cases, no command is built and no handler message is sent.
        Command command = null;
        switch (type) {
            case TYPE_USER:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchUsersOrAccountsByKey", key, offset, limit, false);
                break;
            case TYPE_USERGROUP:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchUserGroupsByKey", key, offset, limit);
                break;
            case TYPE_TOPIC:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchTopicsByKey", key, offset, limit);
                break;
            case TYPE_ACCOUNT:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchUsersOrAccountsByKey", key, offset, limit, true);
                break;
            case TYPE_NOTE:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchNoteOrCommentByKey", key, offset, limit);
                break;
            case TYPE_DOCUMENT:
                command = Command.create(
                        "/lornevo/ISessionModule/SearchDocumentByKey", key, offset, limit);
                break;
        }
        if (command == null) {
            return;
        }
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    List<Object> tempList = null;
                    // Topic searches reply with a map whose "topics" entry is the page; every
                    // other type replies with the list itself.
                    if (type == TYPE_TOPIC) {
                        tempList = (List<Object>) ((HashMap<String, Object>) result.getResult()).get("topics");
                    } else {
                        tempList = (List<Object>) result.getResult();
                    }
                    // Records the same short-page test the handler later applies to mEnabled.
                    if (tempList != null && tempList.size() < limit) {
                        allResultDone = true;
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = GETDATA_SUCCESS;
                    msg.obj = tempList;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    msg = handler.obtainMessage();
                    msg.what = GETDATA_FAILED;
                    msg.obj = result.getError()
                            .getMessage();
                    handler.sendMessage(msg);
                    break;
            }
        });
        // A send failure goes through the same GETDATA_FAILED case, so the dialog is dismissed and
        // the footer is marked failed just as for a failed reply.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = GETDATA_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog cancels every command matching "/lornevo/.*", not only this
            // screen's search or chat creation.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Asks for a "singlechat" whose member array holds only the target user id, with the other
     * arguments null. The reply becomes GOTO_TARGET_WHISPER carrying the TopicEntity, or
     * CREATE_SINGLESESSION_FAILED carrying a message. A send failure also reaches that failure
     * case.
     */
    protected void createSingleSession(String targetUid) {
        Command command = Command.create("/lornevo/ISessionModule/createChatByType",
                "singlechat", null, null, new String[]{targetUid}, null);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    TopicEntity result1 = (TopicEntity) result
                            .getResult();
                    Message successMessage = handler.obtainMessage();
                    successMessage.obj = result1;
                    successMessage.what = GOTO_TARGET_WHISPER;
                    handler.sendMessage(successMessage);
                    break;
                case Failed:
                    successMessage = handler.obtainMessage();
                    successMessage.obj = result.getError()
                            .getMessage();
                    successMessage.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(successMessage);

                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message failtureMessage = handler.obtainMessage();
            failtureMessage.obj = e.getMessage();
            failtureMessage.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(failtureMessage);

        }
    }
}
