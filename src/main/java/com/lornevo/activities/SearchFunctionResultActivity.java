/*
 * Runs a paged remote search for a key and shows the results in a list, with the kind of search
 * chosen by the integer "type" extra. doSearch builds a command for that kind with an offset and a
 * page size and sends it through CommandCenter. Its result listener only posts a message; handler
 * then appends the page to list, updates the footer and refreshes the adapter. More pages are
 * requested by scrolling to the end or tapping the footer, with loading and allResultDone guarding
 * against repeats. Tapping a row opens a detail screen chosen by the row's class, and in user
 * search handler can also create a single chat with a user and open it.
 */
package com.lornevo.activities;

import androidx.appcompat.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.SearchFunctionResultAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class SearchFunctionResultActivity extends BaseNewActivity {
    /**
     * Values for the "type" extra pick the search command, the title and the row handling, while
     * CREATE_SESSION, GOTO_TARGET_WHISPER and CREATE_SINGLESESSION_FAILED are handler message
     * codes that share handler with GETDATA_SUCCESS and GETDATA_FAILED, so those five codes must
     * all differ.
     */
    public static final int TYPE_USER = 0;
    public static final int CREATE_SESSION = 6;
    public static final int CREATE_SINGLESESSION_FAILED = 8;
    public static final int GOTO_TARGET_WHISPER = 7;
    public static final int TYPE_USERGROUP = 1;
    public static final int TYPE_TOPIC = 2;
    public static final int TYPE_ACCOUNT = 3;
    public static final int TYPE_NOTE = 4;
    public static final int TYPE_DOCUMENT = 5;
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;

    private SearchFunctionResultAdapter adapter;
    /**
     * Rows from every page loaded so far; its size is both the offset for the next page and the
     * list position of the footer row.
     */
    private List<Object> list = new ArrayList<Object>();
    private String searchKey;
    private ListView listView;
    private int type;
    /**
     * Set once a page returns fewer than limit items; after that, reaching the end removes the
     * footer instead of searching.
     */
    private boolean allResultDone;
    private TextView loadmoreTv;
    private ProgressBar progressBar;
    private View footerView;
    /**
     * True while a search request is pending, so the same offset is not requested twice.
     */
    private boolean loading;
    /**
     * Page size sent with each search and the threshold for asking for more: with 16, a first page
     * of 16 rows allows a request at offset 16, while a following page of 10 rows marks the search
     * finished.
     */
    private int limit = 16;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.searchfunction_result_list);
        // Defaults to -1 when absent, which matches no type, so no title is set and doSearch
        // builds no command.
        type = getIntent().getIntExtra("type", -1);
        searchKey = getIntent().getStringExtra("searchKey");
        // type must be read before initActionBar and initView, because the title and whether the
        // adapter gets handler depend on it; initFooterView must run before initView, which adds
        // footerView to the list.
        initActionBar();
        initFooterView();
        initView();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.search_resutl_list);
        // The footer starts hidden and is added as the last row, so its position equals
        // list.size(); showFooterMoreState makes it visible once rows exist.
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        adapter = new SearchFunctionResultAdapter(this, list);
        if (type == TYPE_USER) {
            // Only user search hands the adapter the handler, so the session-creation messages are
            // wired up in that mode only.
            adapter.setHandler(handler);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == list.size()) { // 点击加载更多
                // Offset list.size() continues after the rows already shown; doSearch ignores the
                // tap while a page is still pending.
                doSearch(searchKey, list.size());
            } else {
                // The item's class, not the type field, decides which screen opens.
                Object obj = list.get(position);
                if (obj instanceof SimpleUser) {
                    // 联系人
                    SimpleUser su = (SimpleUser) obj;
                    Intent intent = new Intent();
                    intent.putExtra("userId", su.getId());
                    intent.putExtra("user", su);
                    intent.putExtra("chatInChat", true);
                    intent.setClass(SearchFunctionResultActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                } else if (obj instanceof SimpleUserGroup) {
                    SimpleUserGroup sug = (SimpleUserGroup) obj;
                    Intent intent = new Intent();
                    intent.setClass(SearchFunctionResultActivity.this, CreateChatGroupDetailActivity.class);
                    intent.putExtra("typeFrom", CreateChatGroupDetailActivity.TYPE_FROM_OTHER);
                    intent.putExtra("groupId", sug.getId());
                    startActivity(intent);
                } else if (obj instanceof Topic) {
                    Topic topic = (Topic) obj;
                    // A Topic hit opens the session search view at this topic's id and sequence,
                    // with the search key passed along.
                    Intent intent = new Intent(this, SearchTopicResutlActivity.class);
                    intent.putExtra("sessionId", topic.getTopicEntityId());
                    intent.putExtra("sessionTitle", topic.getSearchTeTitle());
                    intent.putExtra("sessionIsDeleted", topic.isSearchDeleted());
                    intent.putExtra("searchResulTopicId", topic.getId());
                    intent.putExtra("searchResultSeq", topic.getSequence());
                    intent.putExtra("searchKey", searchKey);
                    startActivity(intent);
                } else if (obj instanceof NoteMessage) {
                    NoteMessage noteMsg = (NoteMessage) obj;
                    // Notes and comments share one class; getType picks the note detail or the
                    // comment detail screen, and any other type does nothing.
                    if (noteMsg.getType() == NoteMessage.TYPE_NOTE) {
                        Intent intent = new Intent();
                        intent.putExtra("noteMsgId", noteMsg.getId());
                        intent.setClass(this, NoteDetailActivity.class);
                        if (noteMsg.getTeId() != null) {
                            intent.putExtra("teId", noteMsg.getTeId());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    } else if (noteMsg.getType() == NoteMessage.TYPE_COMMENT) {
                        Intent intent = new Intent();
                        intent.putExtra("teId", noteMsg.getTeId());
                        intent.putExtra("commentId", noteMsg.getcId());
                        intent.putExtra("noteId", noteMsg.getId());
                        intent.putExtra("searchKey", searchKey);
                        intent.setClass(SearchFunctionResultActivity.this, NoteCommentDetailActivity.class);
                        startActivity(intent);
                    }
                } else if (obj instanceof DocumentDao) {
                    DocumentDao doc = (DocumentDao) list.get(position);
                    // Document hits carry an index type string: "note" opens the note detail,
                    // "topic" opens the session search view like a Topic hit, and other values do
                    // nothing; getIndextype must not be null here.
                    if (doc.getIndextype().equals("note")) {
                        Intent intent = new Intent(this, NoteDetailActivity.class);
                        intent.putExtra("noteMsgId", doc.getId());
                        if (doc.getTeid() != null) {
                            intent.putExtra("teId", doc.getTeid());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    } else if (doc.getIndextype().equals("topic")) {
                        Intent intent = new Intent(this, SearchTopicResutlActivity.class);
                        intent.putExtra("sessionId", doc.getTeid());
                        intent.putExtra("sessionTitle", doc.getTitle());
                        intent.putExtra("sessionIsDeleted", doc.getIsDeleted());
                        intent.putExtra("searchResulTopicId", doc.getId());
                        intent.putExtra("searchResultSeq", doc.getSeq());
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible; getCount includes the
                // footer, so while the footer is attached this means the footer itself is on
                // screen.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // Requiring at least limit rows also covers a failed or empty first load: with
                    // list empty and allResultDone still false, the footer is removed rather than
                    // searching again.
                    if (!allResultDone && list.size() >= limit) {
                        showFooterLoadingState();
                        doSearch(searchKey, list.size());
                    } else {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initFooterView() {
        // Inflated without a parent because addFooterView attaches it to the list later.
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        footerView.setBackgroundResource(R.drawable.transparent);
        loadmoreTv = footerView.findViewById(R.id.loading_tv);
        progressBar = footerView.findViewById(R.id.loading_probar);
        // Tapping the footer text requests the next page from the current list size, under the
        // same loading guard as scrolling.
        loadmoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(searchKey, list.size());
            }
        });
    }

    private void showFooterMoreState() {
        // An empty result leaves the footer hidden rather than offering more.
        if (list != null && list.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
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
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            // Any type outside the listed ones leaves the title empty.
            String title = "";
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
                    break;
            }
            actionBar.setTitle(title);
        }
    }

    private void initData() {
        // Cancelling this dialog also cancels the pending command and clears loading, so the
        // screen is not stuck waiting.
        showLoadingDialog();
        doSearch(searchKey, 0);
    }

    /**
     * Builds the command for the current type with currentNum as offset and limit as count; user
     * and account searches use the same command, told apart by the final boolean.
     */
    private void doSearch(String searchKey, int currentNum) {
        Command cmd = null;
        switch (type) {
            case TYPE_USER:
                cmd = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey", searchKey, currentNum, limit, false);
                break;
            case TYPE_USERGROUP:
                cmd = Command.create("/lornevo/ISessionModule/SearchUserGroupsByKey", searchKey, currentNum, limit);
                break;
            case TYPE_TOPIC:
                cmd = Command.create("/lornevo/ISessionModule/SearchTopicsByKey", searchKey, currentNum, limit);
                break;
            case TYPE_ACCOUNT:
                cmd = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey", searchKey, currentNum, limit, true);
                break;
            case TYPE_NOTE:
                cmd = Command.create("/lornevo/ISessionModule/SearchNoteOrCommentByKey", searchKey, currentNum, limit);
                break;
            case TYPE_DOCUMENT:
                cmd = Command.create("/lornevo/ISessionModule/SearchDocumentByKey", searchKey, currentNum, limit);
                break;
            default:
                break;
        }
        // An unknown type gives no command, so nothing is sent and loading is left as it was.
        if (cmd == null) {
            return;
        }
        // Drops a request while another page is pending, so scrolling and tapping cannot load the
        // same offset twice; handler clears loading on either result, and cancelling the loading
        // dialog clears it too.
        if (loading) {
            return;
        }
        loading = true;
        // The listener only computes allResultDone and posts the page; list, the footer and the
        // adapter are changed in handler.
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    List ret;
                    // Topic search returns a map whose "topics" entry holds the rows; every other
                    // search returns the list directly.
                    if (type == TYPE_TOPIC) {
                        HashMap<String, List> map = (HashMap<String, List>) result.getResult();
                        ret = map.get("topics");
                    } else {
                        ret = (List) result.getResult();
                    }
                    // A null result adds nothing and leaves allResultDone false, so a later scroll
                    // may try the same offset again.
                    if (ret != null && ret.size() < limit) { // 返回数据少于limit，表示结果已全部返回
                        allResultDone = true;
                    }
                    Message msg0 = handler.obtainMessage();
                    msg0.what = GETDATA_SUCCESS;
                    msg0.obj = ret;
                    handler.sendMessage(msg0);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    msg1.what = GETDATA_FAILED;
                    msg1.obj = result.getError().getMessage();
                    handler.sendMessage(msg1);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            Message msg1 = handler.obtainMessage();
            msg1.what = GETDATA_FAILED;
            msg1.obj = e.getMessage();
            handler.sendMessage(msg1);
        }
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETDATA_SUCCESS:
                    // Success and failure both clear loading and dismiss the progress dialog shown
                    // by initData.
                    loading = false;
                    List ret = (List) msg.obj;
                    if (ret != null) {
                        list.addAll(ret);
                    }
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    // Once all results are in, the footer is removed; otherwise it shows the
                    // "more" label, which needs at least one row.
                    if (allResultDone && listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    } else {
                        showFooterMoreState();
                    }
                    adapter.setData(list);
                    adapter.notifyDataSetChanged();
                    break;
                case GETDATA_FAILED:
                    loading = false;
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    String message = (String) msg.obj;
                    // The list and offset stay unchanged on failure, so tapping the footer retries
                    // the same page.
                    Toast.makeText(SearchFunctionResultActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
                case SearchFunctionResultActivity.CREATE_SESSION:
                    // obj holds the user id as a String; the loading dialog stays up until the
                    // session result message arrives.
                    String uId = (String) msg.obj;
                    showLoadingDialog();
                    createSingleSession(uId);
                    break;
                case SearchFunctionResultActivity.GOTO_TARGET_WHISPER:
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    // Opens the new session, returns RESULT_OK to the caller, sends a local
                    // broadcast of type 104 on the session receiver action and closes this screen.
                    TopicEntity te = (TopicEntity) msg.obj;
                    Intent intent = new Intent(SearchFunctionResultActivity.this, SessionActivity.class);
                    intent.putExtra("sessionId", te.getId());
                    startActivity(intent);
                    {
                        Intent intent1 = new Intent();
                        SearchFunctionResultActivity.this.setResult(Activity.RESULT_OK, intent1);
                        Intent i = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                        i.putExtra("type", 104);
                        LocalBroadcastManager.getInstance(SearchFunctionResultActivity.this).sendBroadcast(i);
                        SearchFunctionResultActivity.this.finish();
                    }
                    break;
                case SearchFunctionResultActivity.CREATE_SINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(SearchFunctionResultActivity.this);
                    String msg2 = (String) msg.obj;
                    Toast.makeText(SearchFunctionResultActivity.this, msg2, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Backing out of the loading dialog cancels pending commands under "/lornevo/" as well as
     * closing it.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            // Clearing loading lets the next scroll or tap send a search again after the cancel.
            loading = false;
            dialog.dismiss();
        });
    }

    protected void createSingleSession(String userId) {
        // Asks for a "singlechat" session whose only listed member is userId; success posts the
        // returned TopicEntity as GOTO_TARGET_WHISPER, while a failed result or a throwing send
        // posts CREATE_SINGLESESSION_FAILED with the error text.
        Command cmd = Command.create("/lornevo/ISessionModule/createChatByType", "singlechat", null, null, new String[]{userId}, null);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity ret = (TopicEntity) result.getResult();
                    Message msg0 = handler.obtainMessage();
                    msg0.obj = ret;
                    msg0.what = GOTO_TARGET_WHISPER;
                    handler.sendMessage(msg0);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    msg1.obj = result.getError().getMessage();
                    msg1.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(msg1);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg1 = handler.obtainMessage();
            msg1.obj = e.getMessage();
            msg1.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(msg1);
        }
    }
}
