/*
 * Lets the user walk a contact tree of user groups and users, tick entries into the shared
 * AppBuffer.selectedMap, and then create a chat or add the selection to an existing session or
 * board, depending on the wherefrom, modleType and addPartiesAction extras. Each tree level is a
 * separate instance of this activity. The root instance loads its whole level with one getFreeChat
 * command, while deeper instances page through sub-groups first and then sub-users, twenty at a
 * time, as the list is scrolled to the bottom. Each server call is a Command sent through
 * CommandCenter, whose result listener records paging state and posts a message to MyHandler,
 * which updates the list, footer, dialogs and toasts. Open instances register in
 * AppBuffer.ContactStackList and share one selection, so a finished action clears the selection
 * and finishes the whole stack at once.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Class CreateChatGroupActivity
 *
 * 创建群聊和修改session成员--第一界面
 */
public class CreateChatGroupActivity extends BaseNewActivity implements View.OnClickListener {

    private static final String TAG = "CreateChatGroupActivity";

    private Button positiveBtn;
    private Button negativeBtn;
    private ListView listView;

    /**
     * Footer row views: loadmoreTv and progressBar live inside footerView, which initView adds to
     * the list and which is removed once both paging flags are set.
     */
    private TextView loadmoreTv;

    private ProgressBar progressBar;
    private View footerView;

    /**
     * Paging flags for non-root levels. Each is set when a page comes back with fewer than limit
     * entries, while the root level sets both at once because it loads everything in one call.
     * Groups are paged before users, so allUsersDone only matters after allGroupsDone is true.
     */
    private boolean allGroupsDone;
    private boolean allUsersDone;


    /**
     * What codes for MyHandler messages; the command result listeners below post these instead of
     * touching views themselves.
     */
    private static final int GETALLUSERGROUP_SUCCESS = 0;
    private static final int GETALLUSERGROUP_FAILED = 1;
    private static final int REFRESH_CURLIST = 2;
    private static final int GET_USERGROUPS_SUCCESS = 4;
    private static final int GET_USERGROUPS_FAILED = 5;
    private static final int GET_USERS_SUCCESS = 6;
    private static final int GET_USERS_FAILED = 7;
    private static final int CREATE_CHATGROUP_SUCCESS = 8;
    private static final int CREATE_CHATGROUP_FAILED = 9;
    private static final int ADD_TE_PARTIES_SUCCESS = 10;
    private static final int ADD_TE_PARTIES_FAILED = 11;
    /**
     * Request code for the detail screen opened by turn2CreateChatDetail; onActivityResult matches
     * on it.
     */
    private static final int CHATDETAIL_REQUEST_CODE = 12;
    /**
     * Public so code outside this class can post it to the handler passed to ChatCreateAdapter;
     * obj must hold the id of the entry to toggle, which MyHandler hands to dealWithSelected.
     */
    public static final int CLICKED_CHECKBOX = 13;
    private static final int ADD_UE_PARTIES_SUCCESS = 14;
    private static final int ADD_UE_PARTIES_FAILED = 15;
    /**
     * Posted instead of the normal failure code when a create or add command fails with the error
     * code marked as no permission; it leads to the non-cancelable notice dialog.
     */
    private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;
    public final static int CLICKED_SHOCK_IV = 3;

    @SuppressWarnings({"rawtypes", "unchecked"})
    private SortedMap<String, Object> list = new SortedMap();
    /**
     * Every sub-group and sub-user fetched so far on this level; subGroupList.size() is subtracted
     * from list.size() to get the user paging offset.
     */
    private SortedMap<String, ContactUserGroup> subGroupList = new SortedMap();
    private SortedMap<String, ContactUser> subUserList = new SortedMap();
    /**
     * Id of the logged-in user, or null when there is none; it is removed from each page of
     * sub-users so the user is not offered as a participant.
     */
    private String loginerUId;
    private String userGroupId;
    private String parentCRID;
    private String parentName;
    /**
     * Besides a session id, addParties2Ue uses this same value as the board id.
     */
    private String add4SessionId;//不为空时，表示添加成员至该session
    private String ueType;
    private int whereFrom; //用于区分入口来至哪里。如从会话或board进入的添加成员。user隐含处
    private int addPartiesAction;//用于区分会话里进来的是添加成员还是创建小组聊天

    /**
     * Page size for both sub-group and sub-user requests; a page shorter than this marks that kind
     * as done, and a full group page stops the chained user load until the next scroll.
     */
    private int limit = 20;
    private ChatCreateAdapter adapter;

    /**
     * Created with the activity on the main thread, so its messages run there; the same handler is
     * given to the adapter.
     */
    private final MyHandler handler = new MyHandler(this);
    private ActionReciver receiver;
    /**
     * True only for the first level; it chooses between the one-shot getFreeChat load and paged
     * loading, and whether going back clears the shared selection.
     */
    private boolean curIsRoot;
    private int modleType;//0session 1board;

    /**
     * Dialog id passed to showDialog when a command fails for lack of permission.
     */
    private static final int NOPERM_COFIRM_DIALOG = 0;//处理当无后权限是的操作
    private static final int CHOOSE_USER_REQUEST_CODE = 18;

    /**
     * Setup order matters: extras are read first because the view, title and first load depend on
     * them, and the receiver is registered last.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.chatgroup_createl_list);

        // Registers this instance so dealWithCloseActivityAndCacheLogic can finish every level at
        // once; gobackLogical and onActivityDestroy take it out again.
        AppBuffer.ContactStackList.add(this);

        // Routing extras: wherefrom and modleType pick which action the positive button runs, and
        // addPartiesAction chooses, for the session and board paths, between adding members (1,
        // the default) and creating a new group chat (2).
        whereFrom = getIntent().getIntExtra("wherefrom", -1);
        addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);

        ueType = getIntent().getStringExtra("ueType");
        add4SessionId = getIntent().getStringExtra("sessionId");
        userGroupId = getIntent().getStringExtra("userGroupId");
        parentName = getIntent().getStringExtra("parentName");
        parentCRID = getIntent().getStringExtra("parentCRID");
        modleType = getIntent().getIntExtra("modleType", 0);//0session 1board;

        curIsRoot = getIntent().getBooleanExtra("curIsRoot", false);
        //无论是会话界面还是成员界面创建session流程，只需添加一次
        if (curIsRoot && addPartiesAction == 2) {
            // When a group chat is started from a one-to-one chat, the other party is pre-selected
            // on the root level so the new group includes them.
            String singleChatUid = getIntent().getStringExtra("singleChatUid");
            ContactUser user = DataUtil.getContactUserFromSimpleUser(singleChatUid);

            AppBuffer.selectedMap.put(user.getId(), user);
        }

        // Null when no user is logged in; getSubUsers then skips removing the current user from
        // its pages.
        loginerUId = null != com.lornevo.runtime.Runtime.getInstance().getCurrentUser()
                ? com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId() : null;
        // The footer must exist before initView adds it to the list, and initView must create
        // positiveBtn before updataeCounts writes its label.
        initFooterView();
        initView();
        initActionBar();

        initData();
        updataeCounts();
        registerBroadcastReceiver();

    }

    /**
     * The title is the group name passed by the parent level, or the generic create title when no
     * parentName extra was given.
     */
    private void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {

            actionBar.setDisplayHomeAsUpEnabled(true);

            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);

            actionBar.setDisplayShowHomeEnabled(false);

            if (null != parentName) {
                actionBar.setTitle(parentName);
            } else {
                actionBar.setTitle(getString(R.string.session_create_title));
            }
        }

    }

    /**
     * Builds the footer once; its text and progress bar are switched between the idle "more" look
     * and the loading look.
     */
    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);

        loadmoreTv = footerView.findViewById(R.id.loading_tv);

        progressBar = footerView.findViewById(R.id.loading_probar);
    }

    /**
     * Shows the idle "more" footer, but only when the list already has rows, so an empty level
     * does not show a load-more prompt.
     */
    private void showFooterMoreState() {

        if (null != list && list.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shown while a page request is in flight; MyHandler switches back with showFooterMoreState or
     * removes the footer when paging ends.
     */
    private void showFooterLoadingState() {
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the scope for the search screen from the groups of this level. A group without a
     * company relation contributes its plain id to ugidsArray; one with a relation contributes
     * relation and id joined by an underscore to cridsArray, so relation R1 and id G5 give R1_G5.
     * The root level collects every group in list, a deeper level only its own group. Routing
     * extras are forwarded so the search screen can run the same action.
     */
    protected void turn2SearchUsersActivity() {

        List<String> ugidsList = new ArrayList<String>();
        List<String> cridsList = new ArrayList<String>();
        if (curIsRoot) {
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof ContactUserGroup) {
                    ContactUserGroup group = (ContactUserGroup) obj;
                    if (TextUtils.isEmpty(group.getCompanyRelation())) {
                        ugidsList.add(group.getId());
                    } else {
                        cridsList.add(group.getCompanyRelation() + "_" + group.getId());
                    }
                }
            }
        } else {
            if (parentCRID == null) {
                ugidsList.add(userGroupId);
            } else {
                cridsList.add(parentCRID + "_" + userGroupId);
            }
        }

        // Arrays are sized from the lists, so an empty list gives a zero-length array rather than
        // null.
        String[] ugidsArray = new String[ugidsList.size()];
        String[] cridsArray = new String[cridsList.size()];
        if (ugidsList.size() > 0) {
            ugidsList.toArray(ugidsArray);
        }
        if (cridsList.size() > 0) {
            cridsList.toArray(cridsArray);
        }

        Intent intent = new Intent();
        intent.putExtra("modleType", modleType);
        intent.putExtra("ugidsArray", ugidsArray);
        intent.putExtra("cridsArray", cridsArray);
        intent.putExtra("wherefrom", whereFrom);
        intent.putExtra("ueType", ueType);
        intent.putExtra("addPartiesAction", addPartiesAction);
        intent.putExtra("sessionId", add4SessionId);
        intent.setClass(CreateChatGroupActivity.this, SearchUsersActivity.class);

        startActivity(intent);

    }

    /**
     * Leaves one level. Only the root level clears the shared selection, so stepping back from a
     * sub-group keeps what was ticked there and on other levels.
     */
    protected void gobackLogical() {
        if (AppBuffer.ContactStackList.contains(this)) {
            AppBuffer.ContactStackList.remove(this);
        }

        if (curIsRoot) {
            AppBuffer.selectedMap.clear();
        }
        finish();
    }

    private void initView() {
        positiveBtn = findViewById(R.id.positive_btn);
        negativeBtn = findViewById(R.id.negative_btn);

        // Branding tweak: when the oem_name string resource has this value, both buttons get white
        // text on a blue background.
        if (TextUtils.equals(getString(R.string.oem_name), "cat")) {
            positiveBtn.setTextColor(Color.WHITE);
            negativeBtn.setTextColor(Color.WHITE);

            positiveBtn.setBackgroundResource(R.drawable.bg_blue);
            negativeBtn.setBackgroundResource(R.drawable.bg_blue);
        }

        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);

        listView = findViewById(R.id.chatcreate_list);

        // The footer is added before setAdapter, since older platform versions reject footers
        // added after an adapter is set, and it stays hidden until a page has been shown.
        listView.addFooterView(footerView);

        footerView.setVisibility(View.GONE);

        // The adapter gets list and AppBuffer.selectedMap by reference, so later changes to them
        // show after notifyDataSetChanged; when list is replaced on the root level the adapter
        // needs setDataList.
        adapter = new ChatCreateAdapter(this, list, AppBuffer.selectedMap, handler, true);

        listView.setAdapter(adapter);
        // A tapped group opens the next level down; a tapped user toggles its selection.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            @SuppressWarnings("rawtypes")
            Object obj = list.get(position);
            if (obj instanceof ContactUserGroup) {
                ContactUserGroup ug = (ContactUserGroup) obj;
                turn2SubUserGroup(ug);
            } else if (obj instanceof ContactUser) {
                ContactUser user = (ContactUser) obj;
                dealWithSelected(user.getId());
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // getCount includes the footer, so this fires once scrolling has stopped with the
                // last row or the footer visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    LogEx.d(TAG, "onScroll Buttom   allGroupsDone= " + allGroupsDone + "   allUsersDone = " + allUsersDone);
                    // Nothing left to load, so the footer is removed for good; otherwise the next
                    // page is fetched and getSubData picks groups or users from the flags.
                    if (allGroupsDone && allUsersDone) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                    } else {

                        if (listView.getFooterViewsCount() > 0) {
                            showFooterLoadingState();
                        }

                        getSubData(false);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The root level loads everything with one call; other levels start paging sub-groups from
     * offset 0. Both show the cancellable loading dialog, which MyHandler dismisses.
     */
    private void initData() {

        if (curIsRoot) {
            showLoadingDialog();
            getAllUserGroup();
        } else {
            getSubData(true);
        }

    }

    /**
     * Opens another instance of this activity one level down. curIsRoot is not passed, so the
     * child pages its data and keeps the shared selection on back. The group's company relation
     * becomes the child's parentCRID, which is sent with every paging request there.
     */
    protected void turn2SubUserGroup(ContactUserGroup obj) {
        if (null != obj) {

            Intent intent = new Intent();
            intent.putExtra("modleType", modleType);
            intent.putExtra("userGroupId", obj.getId());
            intent.putExtra("parentName", obj.getName());
            intent.putExtra("parentCRID", obj.getCompanyRelation());
            intent.putExtra("wherefrom", whereFrom);
            intent.putExtra("ueType", ueType);
            intent.putExtra("addPartiesAction", addPartiesAction);
            intent.putExtra("sessionId", add4SessionId);
            intent.setClass(CreateChatGroupActivity.this,
                    CreateChatGroupActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Loads the whole root level in one request. The listener replaces list with the result map
     * instead of merging, which is why MyHandler hands the new map to the adapter. A server
     * failure and an exception while sending both end in GETALLUSERGROUP_FAILED with the error
     * text.
     */
    private void getAllUserGroup() {
        Command command = Command.create("/lornevo/ISessionModule/getFreeChat");

        command.addOnCommandResultListener(message -> {
            CommandResult.ResultType type = message.getResultType();
            switch (type) {
                case Success:
                    list = (SortedMap) message.getResult();
                    handler.sendEmptyMessage(GETALLUSERGROUP_SUCCESS);
                    break;

                case Failed:
                    Message getAllUserGroupFailedMsg = handler.obtainMessage();
                    getAllUserGroupFailedMsg.what = GETALLUSERGROUP_FAILED;
                    getAllUserGroupFailedMsg.obj = message.getError().getMessage().toString();
                    handler.sendMessage(getAllUserGroupFailedMsg);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message getAllUserGroupExpMsg = handler.obtainMessage();
            getAllUserGroupExpMsg.what = GETALLUSERGROUP_FAILED;
            getAllUserGroupExpMsg.obj = e.getMessage();
            handler.sendMessage(getAllUserGroupExpMsg);
        }
    }

    /**
     * Chooses the next request. The first call fetches sub-groups from offset 0. Later calls fetch
     * more sub-groups while allGroupsDone is false, using list.size() as the offset since only
     * groups are in list at that stage, and then sub-users, offset by how many users list already
     * holds.
     */
    private void getSubData(boolean isFrist) {//用于scroll数据

        if (isFrist) {
            showLoadingDialog();
            getSubUserGroups(userGroupId, 0);
        } else {
            if (!allGroupsDone) {
                getSubUserGroups(userGroupId, list.size());
            } else if (allGroupsDone && !allUsersDone) {
                // Example with limit 20: pages of 20 and 13 groups leave 33 rows in list and 33 in
                // subGroupList, so users start at offset 0; after a full page of 20 users list
                // holds 53 rows and the next offset is 20.
                int offset = 0;
                if ((list.size() - subGroupList.size()) > 0) {
                    offset = list.size() - subGroupList.size();
                }
                getSubUsers(userGroupId, offset);
            } else if (allGroupsDone && allUsersDone) {

            }

        }
    }

    /**
     * Requests one page of sub-groups of userGroupId under parentCRID. The flag and subGroupList
     * are updated in the listener before the message is posted, so when MyHandler chains into
     * getSubData the flag already says whether to switch to users. For example, a page of 13 with
     * limit 20 sets allGroupsDone.
     */
    private void getSubUserGroups(String userGroupId, int offset) {

        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups", userGroupId, offset, limit, parentCRID);

        command.addOnCommandResultListener(message -> {
            CommandResult.ResultType type = message.getResultType();
            switch (type) {
                case Success:

                    SortedMap<String, ContactUserGroup> tempGroups = (SortedMap) message.getResult();

                    if (tempGroups.size() < limit) {
                        allGroupsDone = true;
                    }

                    subGroupList.putAll(tempGroups);

                    Message getSubUserGroupsMsg = handler.obtainMessage();
                    getSubUserGroupsMsg.what = GET_USERGROUPS_SUCCESS;
                    getSubUserGroupsMsg.obj = tempGroups;
                    handler.sendMessage(getSubUserGroupsMsg);

                    break;

                case Failed:
                    Message getSubUserGroupsFailedMsg = handler.obtainMessage();
                    getSubUserGroupsFailedMsg.what = GET_USERGROUPS_FAILED;
                    getSubUserGroupsFailedMsg.obj = message.getError().getMessage();
                    handler.sendMessage(getSubUserGroupsFailedMsg);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message getSubUserGroupsExpMsg = handler.obtainMessage();
            getSubUserGroupsExpMsg.what = GET_USERGROUPS_FAILED;
            getSubUserGroupsExpMsg.obj = e.getMessage();
            handler.sendMessage(getSubUserGroupsExpMsg);
        }

    }

    /**
     * Requests one page of sub-users. The short-page check runs before the logged-in user is
     * removed, so dropping that entry cannot end paging early. The remaining users go into
     * subUserList and are posted to MyHandler, which merges them into list.
     */
    @SuppressWarnings("unchecked")
    private void getSubUsers(String ugid, int offset) {

        LogEx.d(TAG, "getSubUsers offset = " + offset);

        Command command = Command.create("/lornevo/ISessionModule/getSubUsers", ugid, offset,
                limit, false, false, parentCRID);

        command.addOnCommandResultListener(message -> {
            CommandResult.ResultType type = message.getResultType();
            switch (type) {
                case Success:

                    SortedMap<String, ContactUser> tempUser = (SortedMap<String, ContactUser>) message
                            .getResult();

                    LogEx.d(TAG, "getSubUsers result size = " + tempUser.size());

                    if (tempUser.size() < limit) {
                        allUsersDone = true;
                    }

                    if (null != tempUser && null != loginerUId) {

                        if (tempUser.containsKey(loginerUId)) {//排除当前登录用户，不要被添加
                            tempUser.remove(loginerUId);
                        }

                    }

                    subUserList.putAll(tempUser);

                    Message getSubUsersMessage = handler.obtainMessage();
                    getSubUsersMessage.what = GET_USERS_SUCCESS;
                    getSubUsersMessage.obj = tempUser;
                    handler.sendMessage(getSubUsersMessage);

                    break;

                case Failed:
                    Message getSubUsersFailedMessage = handler.obtainMessage();
                    getSubUsersFailedMessage.what = GET_USERS_FAILED;
                    getSubUsersFailedMessage.obj = message.getError().getMessage();
                    handler.sendMessage(getSubUsersFailedMessage);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message getSubUsersExpMessage = handler.obtainMessage();
            getSubUsersExpMessage.what = GET_USERS_FAILED;
            getSubUsersExpMessage.obj = e.getMessage();
            handler.sendMessage(getSubUsersExpMessage);
        }
    }

    /**
     * Decides whether the selection needs a group chat: any selected group, or a second selected
     * user, returns true at once. One user selected gives false and a single chat; two users or
     * one group give true and the detail screen. Entries of neither type are ignored.
     */
    private boolean isGroupChat() {

        List<String> uidsList = new ArrayList<>();

        for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
            Object object = AppBuffer.selectedMap.get(i);
            if (object instanceof ContactUserGroup) {
                return true;
            } else if (object instanceof ContactUser) {
                ContactUser user = (ContactUser) object;
                uidsList.add(user.getId());
                if (uidsList.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits the shared selection into group ids and user ids and sends createChatByType with both
     * arrays. For singlechat with exactly one selected user, that user's name replaces the title.
     * Success posts the returned TopicEntity; the no-permission error code gets its own message,
     * and other failures carry the error text.
     */
    private void createChatByType(String type, String title) {
        showLoadingDialog();

        List<String> ugids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        String[] ugsArray = null;
        String[] uidsArray = null;

        for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
            Object object = AppBuffer.selectedMap.get(i);
            if (object instanceof ContactUserGroup) {
                ContactUserGroup group = (ContactUserGroup) object;
                ugids.add(group.getId());
            } else if (object instanceof ContactUser) {
                ContactUser user = (ContactUser) object;
                uids.add(user.getId());
            }
        }

        if ("singlechat".equals(type)) {
            if (AppBuffer.selectedMap.size() == 1) {//仅在单聊才传correspondent name
                Object object = AppBuffer.selectedMap.get(0);
                if (object instanceof ContactUser) {
                    ContactUser user = (ContactUser) object;
                    title = user.getName();
                }
            }
        }

        ugsArray = new String[ugids.size()];
        uidsArray = new String[uids.size()];
        if (ugids.size() > 0) {
            ugids.toArray(ugsArray);
        }
        if (uids.size() > 0) {
            uids.toArray(uidsArray);
        }

        // details stays null for every type except adminchat.
        Map<String, Object> details = null;

        if ("adminchat".equals(type)) {
            // Admin chat details: the current user is listed as the only entry under auids,
            // followed by the allow flags.
            details = new HashMap<String, Object>();
            details.put("auids", new String[]{com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId()});

            String item1 = getString(R.string.chat_detail_group_normal);
            String item2 = getString(R.string.chat_detail_group_destruct);
            String item3 = getString(R.string.chat_detail_group_broadcast);
            String itema = getString(R.string.chat_detail_sub1);
            String itemb = getString(R.string.chat_detail_sub2);
            boolean allowBroadcast = false;
            boolean allowDelete = false;
            boolean allowDestruct = false;
            boolean allowDismiss = false;
            boolean allowLocation = false;
            boolean allowChat = true;
            boolean allowParticipant = true;
            if (item1.equals(item1)) {//do nothing
            } else if (item1.equals(item2)) {//destruct
                allowDestruct = true;
            } else {//broadcast
                allowBroadcast = item1.equals(item3);
                allowChat = false;
                allowParticipant = false;
            }
            details.put("allowBroadcast", allowBroadcast);
            details.put("allowDelete", allowDelete);
            details.put("allowDestruct", allowDestruct);
            details.put("allowDismiss", allowDismiss);
            details.put("allowLocation", allowLocation);
            details.put("allowChat", allowChat);
            details.put("allowParticipant", allowParticipant);
        }

        Command createFreeChatCommand = Command.create("/lornevo/ISessionModule/createChatByType", type,
                title, ugsArray, uidsArray, details);
        createFreeChatCommand.addOnCommandResultListener(message -> {
            CommandResult.ResultType type1 = message.getResultType();
            switch (type1) {
                case Success:

                    TopicEntity te = (TopicEntity) message.getResult();

                    Message createFreeChatMsg = handler.obtainMessage();
                    createFreeChatMsg.what = CREATE_CHATGROUP_SUCCESS;
                    createFreeChatMsg.obj = te;
                    handler.sendMessage(createFreeChatMsg);

                    break;

                case Failed:
                    Message createChatFailedMsg = handler.obtainMessage();

                    if (message.getError().getCode() == 1248) {//无权限
                        createChatFailedMsg.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
                    } else {
                        createChatFailedMsg.obj = message.getError().getMessage();
                        createChatFailedMsg.what = CREATE_CHATGROUP_FAILED;
                    }
                    handler.sendMessage(createChatFailedMsg);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(createFreeChatCommand);
        } catch (MException e) {
            Message createFreeChatExpMsg = handler.obtainMessage();
            createFreeChatExpMsg.what = CREATE_CHATGROUP_FAILED;
            createFreeChatExpMsg.obj = e.getMessage();
            handler.sendMessage(createFreeChatExpMsg);
        }
    }

    /**
     * Adds the selection to an existing session, with the same id split as createChatByType. A
     * non-empty result map from the server is stored in AppBuffer.addResutlMap under the session
     * id before success is posted, so it is in place before MyHandler broadcasts type 105 and
     * closes the levels.
     */
    private void addPaties2Session(final String sessionId) {
        showLoadingDialog();

        List<String> ugids = new ArrayList<String>();
        List<String> uids = new ArrayList<String>();
        String[] ugsArray = null;
        String[] uidsArray = null;

        for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
            Object object = AppBuffer.selectedMap.get(i);
            if (object instanceof ContactUserGroup) {
                ContactUserGroup group = (ContactUserGroup) object;
                ugids.add(group.getId());
            } else if (object instanceof ContactUser) {
                ContactUser user = (ContactUser) object;
                uids.add(user.getId());
            }
        }

        ugsArray = new String[ugids.size()];
        uidsArray = new String[uids.size()];
        if (ugids.size() > 0) {
            ugids.toArray(ugsArray);
        }
        if (uids.size() > 0) {
            uids.toArray(uidsArray);
        }

        Command addPartiesToSessionCommand = Command.create("/lornevo/ISessionModule/addParticipants", sessionId, ugsArray, uidsArray);

        addPartiesToSessionCommand.addOnCommandResultListener(message -> {
            CommandResult.ResultType type = message.getResultType();
            switch (type) {
                case Success:

                    //取补发数据
                    HashMap result = (HashMap) message.getResult();
                    if (null != result && result.size() > 0) {
                        AppBuffer.addResutlMap.put(sessionId, result);
                    }

                    handler.sendEmptyMessage(ADD_TE_PARTIES_SUCCESS);
                    break;

                case Failed:
                    Message addPartiesToSessionExpMsg = handler.obtainMessage();
                    if (message.getError().getCode() == 1248) {//无权限
                        addPartiesToSessionExpMsg.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
                    } else {
                        addPartiesToSessionExpMsg.obj = message.getError().getMessage();
                        addPartiesToSessionExpMsg.what = ADD_TE_PARTIES_FAILED;
                    }
                    handler.sendMessage(addPartiesToSessionExpMsg);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(addPartiesToSessionCommand);
        } catch (MException e) {
            Message addPartiesToSessionFailedMsg = handler.obtainMessage();
            addPartiesToSessionFailedMsg.what = ADD_TE_PARTIES_FAILED;
            addPartiesToSessionFailedMsg.obj = e.getMessage();
            handler.sendMessage(addPartiesToSessionFailedMsg);
        }

    }

    /**
     * Adds the selection to a board entity through deleteOrAddUeParticipants, called with true as
     * its first argument followed by ueType, ueId and the two id arrays built by the same split.
     * Success posts the returned UrlEntity.
     */
    private void addParties2Ue(String ueId, String ueType) {
        showLoadingDialog();

        List<String> ugids = new ArrayList<String>();
        List<String> uids = new ArrayList<String>();
        String[] ugsArray = null;
        String[] uidsArray = null;

        for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
            Object object = AppBuffer.selectedMap.get(i);
            if (object instanceof ContactUserGroup) {
                ContactUserGroup group = (ContactUserGroup) object;
                ugids.add(group.getId());
            } else if (object instanceof ContactUser) {
                ContactUser user = (ContactUser) object;
                uids.add(user.getId());
            }
        }

        ugsArray = new String[ugids.size()];
        uidsArray = new String[uids.size()];
        if (ugids.size() > 0) {
            ugids.toArray(ugsArray);
        }
        if (uids.size() > 0) {
            uids.toArray(uidsArray);
        }

        Command addPartiesToUeCommand = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants", true, ueType, ueId, ugsArray, uidsArray);

        addPartiesToUeCommand.addOnCommandResultListener(message -> {
            CommandResult.ResultType type = message.getResultType();
            switch (type) {
                case Success:

                    UrlEntity entity = (UrlEntity) message.getResult();
                    Message addPartiesToUeMessage = handler.obtainMessage();
                    addPartiesToUeMessage.what = ADD_UE_PARTIES_SUCCESS;
                    addPartiesToUeMessage.obj = entity;
                    handler.sendMessage(addPartiesToUeMessage);

                    break;

                case Failed:
                    Message addPartiesToUeFailedMessage = handler.obtainMessage();

                    if (message.getError().getCode() == 1248) {//无权限
                        addPartiesToUeFailedMessage.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
                    } else {
                        addPartiesToUeFailedMessage.obj = message.getError().getMessage();
                        addPartiesToUeFailedMessage.what = ADD_UE_PARTIES_FAILED;
                    }
                    handler.sendMessage(addPartiesToUeFailedMessage);
                    break;

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(addPartiesToUeCommand);
        } catch (MException e) {
            Message addPartiesToUeExpMessage = handler.obtainMessage();
            addPartiesToUeExpMessage.what = ADD_UE_PARTIES_FAILED;
            addPartiesToUeExpMessage.obj = e.getMessage();
            handler.sendMessage(addPartiesToUeExpMessage);
        }
    }

    /**
     * Finishes a create flow with the new TopicEntity; null is ignored and nothing is closed.
     * After setting AppBuffer.createdSessionSucess, the session list and add-parties entry points
     * open SessionActivity on the new session, and broadcast type 100 when addPartiesAction is 2.
     * Topic forward and VoIP call entry points broadcast type 103 with the entity on the forward
     * action. Every path then clears the selection and finishes all levels.
     */
    protected void turn2ChatList(TopicEntity te) {
        if (null == te) {
            return;
        }

        AppBuffer.createdSessionSucess = true;

        if (whereFrom == AcuConstant.FROM_SESSIONLIST || whereFrom == AcuConstant.FROM_TE_ADDPARTIES) {
            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("sessionId", te.getId());
            startActivity(intent);

            if (addPartiesAction == 2) {
                Intent intent2Ae = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                intent2Ae.putExtra("type", 100);
                LocalBroadcastManager.getInstance(CreateChatGroupActivity.this).sendBroadcast(intent2Ae);
            }

        } else if (whereFrom == AcuConstant.FROM_TOPICFORWARD) {
            Intent insideFwdIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            insideFwdIntent.putExtra("type", 103);

            insideFwdIntent.putExtra("te", te);

            LocalBroadcastManager.getInstance(CreateChatGroupActivity.this).sendBroadcast(insideFwdIntent);
        } else if (whereFrom == AcuConstant.FROM_VOIPCALL) {
            Intent insideFwdIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            insideFwdIntent.putExtra("type", 103);

            insideFwdIntent.putExtra("te", te);
            LocalBroadcastManager.getInstance(CreateChatGroupActivity.this)
                    .sendBroadcast(insideFwdIntent);
        }

        dealWithCloseActivityAndCacheLogic();
    }

    /**
     * Group chats go through the detail screen, which returns the created TopicEntity under "te"
     * with RESULT_OK; onActivityResult passes it on to turn2ChatList.
     */
    private void turn2CreateChatDetail() {
        Intent intent = new Intent();
        intent.setClass(this, CreateChatGroupDetailActivity.class);
        startActivityForResult(intent, CHATDETAIL_REQUEST_CODE);
    }

    /**
     * 添加等待Dialog
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog cancels every pending command whose path matches the /lornevo/
            // prefix, not only the request that opened this dialog.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Asks for a title and creates a freechat only when the trimmed text is non-empty; an empty
     * title just shows a toast, and the dialog closes either way.
     */
    protected void showConfirmDialog() {

        final EditText editText = new EditText(this);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.session_create_dialog_title))
                .setMessage(getString(R.string.session_create_dialog_msg))
                .setView(editText)
                .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss()).setPositiveButton(getString(R.string.dialog_positive),
                (dialog, which) -> {
            String title = editText.getText().toString().trim();

            if (null != title && !"".equals(title)) {
                createChatByType("freechat", title);
            } else {
                Toast.makeText(CreateChatGroupActivity.this, getString(R.string.session_create_noname_notice), Toast.LENGTH_LONG).show();
            }
        }).create().show();
    }

    /**
     * Reached through showDialog(NOPERM_COFIRM_DIALOG). The notice cannot be cancelled, so the
     * only way out is the positive button, which runs dealWithNoPermLogical.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {

        if (id == NOPERM_COFIRM_DIALOG) {
            new AlertDialog.Builder(CreateChatGroupActivity.this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.no_perm_dialog_notice))
                    .setPositiveButton(getString(R.string.dialog_positive), (dialog, which) -> dealWithNoPermLogical()).create().show();
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * After a permission failure, tells the session screens (type 109) or board screens (type
     * 132), chosen by modleType, to refresh, then clears the selection and closes every level.
     */
    protected void dealWithNoPermLogical() {

        //刷新session列表(通过广播)
        if (modleType == 0) {//session
            Intent insideFwdIntent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
            insideFwdIntent.putExtra("type", 109);
            LocalBroadcastManager.getInstance(CreateChatGroupActivity.this).sendBroadcast(insideFwdIntent);
        } else if (modleType == 1) {//board
            Intent insideFwdIntent = new Intent(AppBuffer.UERECIVER_ACTION);
            insideFwdIntent.putExtra("type", 132);
            LocalBroadcastManager.getInstance(CreateChatGroupActivity.this).sendBroadcast(insideFwdIntent);
        }

        dealWithCloseActivityAndCacheLogic();
    }

    /**
     * Clears the shared selection and finishes every registered level, this one included. The
     * stack list is cleared after the loop rather than during it, so indices stay valid while
     * iterating.
     */
    private void dealWithCloseActivityAndCacheLogic() {
        AppBuffer.selectedMap.clear();
        for (int i = 0; i < AppBuffer.ContactStackList.size(); i++) {
            AppBuffer.ContactStackList.get(i).finish();
        }
        AppBuffer.ContactStackList.clear();
    }

    /**
     * 处理已选择的对象
     *
     * @param objId
     */
    public void dealWithSelected(String objId) {

        // Toggles one entry of this level in the shared selection, looked up in list by id. It
        // then refreshes the button count, broadcasts type 190 so other levels redraw their check
        // marks, and posts REFRESH_CURLIST to redraw this one. Row taps and CLICKED_CHECKBOX
        // messages both end here.
        String id = null;

        Object object = list.get(objId);
        if (object instanceof ContactUserGroup) {
            ContactUserGroup group = (ContactUserGroup) object;
            id = group.getId();
        } else if (object instanceof ContactUser) {
            ContactUser user = (ContactUser) object;
            id = user.getId();
        }

        if (AppBuffer.selectedMap.containsKey(id)) {
            AppBuffer.selectedMap.remove(id);
        } else {
            AppBuffer.selectedMap.put(id, object);
        }
        updataeCounts();
        sendBroadCast4RefreshPreUI();

        handler.sendEmptyMessage(REFRESH_CURLIST);
    }

    /**
     * Shows the selection size on the positive button, so three ticked entries give the label
     * followed by (3); an empty selection shows (0).
     */
    private void updataeCounts() {

        int count = 0;
        if (AppBuffer.selectedMap.size() > 0) {
            count = AppBuffer.selectedMap.size();
        }
        positiveBtn.setText(getString(R.string.session_create_selecte_btn) + " (" + count + ")");
    }

    /**
     * Received through ActionReciver by every open level, this one included.
     */
    private void sendBroadCast4RefreshPreUI() {
        Intent intent = new Intent(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
        intent.putExtra("type", 190);
        LocalBroadcastManager.getInstance(CreateChatGroupActivity.this).sendBroadcast(intent);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Hides search inside a company relation when AppBuffer.searchInCompanyRelation is 0;
     * otherwise search stays visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.actionbar_createchatgroup_search);

        if (parentCRID != null && AppBuffer.searchInCompanyRelation == 0) {//公司关系下且不允许搜索时，不显示搜索按钮
            searchMenuItem.setVisible(false);
        } else {
            searchMenuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.createchatgroup_actionbar_search,
                menu);
        return true;
    }

    /**
     * Home runs the same back logic as the back key; the search item opens SearchUsersActivity
     * scoped by turn2SearchUsersActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            gobackLogical();
            return true;
        } else if (id == R.id.actionbar_createchatgroup_search) {

            if (curIsRoot) {

                String[] grpIsCmpRelArr = new String[list.size()];
                int i = 0;
                for (; i < list.size(); i++) {
                    Object obj = list.get(i);
                    if (obj instanceof ContactUserGroup) {
                        ContactUserGroup ug = (ContactUserGroup) obj;
                        break;
                    }
                }
            } else {
                String parentUGid = userGroupId;
            }
            turn2SearchUsersActivity();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Positive button with nothing selected shows a toast. Otherwise the entry point decides:
     * session list, or topic forward in session mode, creates a single chat or goes to the group
     * detail screen; add-parties in session mode adds members (action 1) or goes to the detail
     * screen (action 2); add-parties in board mode adds members for action 1 only; a VoIP call
     * creates an adminchat titled from the selection. Other combinations do nothing. The negative
     * button discards the selection and closes every level.
     */
    @Override
    public void onClick(View v) {

        if (v == positiveBtn) {//确定

            if (AppBuffer.selectedMap.size() == 0) {
                Toast.makeText(this, getString(R.string.session_create_unselect_notice), Toast.LENGTH_LONG).show();
            } else {

                if (whereFrom == AcuConstant.FROM_SESSIONLIST || (whereFrom == AcuConstant.FROM_TOPICFORWARD && modleType == 0)) {
                    if (isGroupChat()) {
                        turn2CreateChatDetail();
                    } else {
                        createChatByType("singlechat", null);
                    }

                } else if ((whereFrom == AcuConstant.FROM_TE_ADDPARTIES) && modleType == 0) {
                    if (addPartiesAction == 1) {
                        addPaties2Session(add4SessionId);
                    } else if (addPartiesAction == 2) {
                        turn2CreateChatDetail();
                    }
                } else if (whereFrom == AcuConstant.FROM_UE_ADDPARTIES && modleType == 1) {
                    if (addPartiesAction == 1) {
                        addParties2Ue(add4SessionId, ueType);
                    }
                } else if (whereFrom == AcuConstant.FROM_VOIPCALL) {
                    createChatByType("adminchat", DataUtil.getHintTeTitle(AppBuffer.selectedMap));
                }

            }
        } else if (v == negativeBtn) {//取消
            dealWithCloseActivityAndCacheLogic();
        }

    }

    /**
     * Redraws this level's rows when any level broadcasts type 190 after a selection change; other
     * types are ignored.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                if (action.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)) {
                    int type = intent.getIntExtra("type", -1);
                    if (type == 190) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Picks up selection changes made on deeper levels while this one was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updataeCounts();
    }

    /**
     * Only a successful detail-screen result with data is acted on; cancelling leaves this screen
     * and the selection as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHATDETAIL_REQUEST_CODE) {
            if (null != data) {
                if (resultCode == RESULT_OK) {
                    TopicEntity te = (TopicEntity) data.getSerializableExtra("te");
                    turn2ChatList(te);
                }
            }
        }

    }

    /**
     * Unregisters the receiver, leaves the stack and drops queued handler messages so no pending
     * result reaches a destroyed screen.
     */
    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        AppBuffer.ContactStackList.remove(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A first back press (not a key repeat) runs gobackLogical before the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            gobackLogical();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs every UI update for command results on the main thread. It holds the activity weakly so
     * queued messages do not keep a closed screen alive, and messages that arrive after it is gone
     * are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<CreateChatGroupActivity> weakReference;

        MyHandler(CreateChatGroupActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateChatGroupActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // The root level has no paging, so both flags are set and scrolling never fetches
                // more; the adapter is given the new map because getAllUserGroup replaced list.
                case GETALLUSERGROUP_SUCCESS:
                    //此处一级目录下数据不具备加载更多，
                    ProgressDialogUtil.dismiss(activity);
                    activity.allGroupsDone = true; //此处要设置为true
                    activity.allUsersDone = true;

                    activity.adapter.setDataList(activity.list);
                    activity.adapter.notifyDataSetChanged();
                    break;

                // Plain failures: dismiss the dialog and show the error text carried in obj.
                case GETALLUSERGROUP_FAILED:
                case CREATE_CHATGROUP_FAILED:
                case ADD_TE_PARTIES_FAILED:
                case ADD_UE_PARTIES_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case REFRESH_CURLIST:
                    activity.adapter.notifyDataSetChanged();
                    break;

                // Merges a sub-group page. A full page stops here and more groups follow on
                // scroll; a short page chains straight into getSubData, which now loads the first
                // user page because allGroupsDone was set in the listener. With limit 20 and 13
                // groups returned, the first 20 users are requested at once while the dialog stays
                // up.
                case GET_USERGROUPS_SUCCESS:
                    activity.showFooterMoreState();
                    @SuppressWarnings("unchecked")
                    SortedMap<String, ContactUserGroup> temp = (SortedMap<String, ContactUserGroup>) msg.obj;
                    activity.list.putAll(temp);

                    if (temp.size() == activity.limit) {//不加载成员
                        ProgressDialogUtil.dismiss(activity);
                        activity.handler.sendEmptyMessage(REFRESH_CURLIST);
                    } else {
                        activity.getSubData(false);
                    }
                    break;

                case GET_USERGROUPS_FAILED:
                    activity.showFooterMoreState();
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                // Merges a user page, then removes the footer once both flags are set or shows the
                // idle state otherwise.
                case GET_USERS_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);

                    @SuppressWarnings("unchecked")
                    SortedMap<String, ContactUser> users = (SortedMap<String, ContactUser>) msg.obj;
                    activity.list.putAll(users);

                    if (activity.allGroupsDone && activity.allUsersDone
                            && activity.listView.getFooterViewsCount() > 0) {
                        activity.listView.removeFooterView(activity.footerView);
                    } else {
                        activity.showFooterMoreState();
                    }

                    activity.handler.sendEmptyMessage(REFRESH_CURLIST);

                    break;

                // The footer returns to its idle state, and since list is unchanged the next
                // scroll requests the same offset again.
                case GET_USERS_FAILED:
                    activity.handler.sendEmptyMessage(REFRESH_CURLIST);
                    activity.showFooterMoreState();

                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;

                case CLICKED_CHECKBOX:
                    activity.dealWithSelected((String) msg.obj);
                    break;


                // Board members added: toast, broadcast type 130 on the board receiver action when
                // an entity came back, then close all levels.
                case ADD_UE_PARTIES_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                    UrlEntity entity = (UrlEntity) msg.obj;
                    if (null != entity) {
                        Intent intent2Ae = new Intent(AppBuffer.UERECIVER_ACTION);
                        intent2Ae.putExtra("type", 130);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2Ae);
                    }

                    activity.dealWithCloseActivityAndCacheLogic();

                    break;


                // Session members added: broadcast type 105 on the session info receiver action,
                // then close all levels.
                case ADD_TE_PARTIES_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);

                    Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();

                    Intent intent2Ae = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
                    intent2Ae.putExtra("type", 105);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2Ae);
                    activity.dealWithCloseActivityAndCacheLogic();
                    break;

                // Created chat: dismiss the dialog and hand the topic to turn2ChatList, which also
                // closes the levels.
                case CREATE_CHATGROUP_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);

                    TopicEntity te = (TopicEntity) msg.obj;
                    //群聊，创建
                    activity.turn2ChatList(te);
                    break;

                // Permission failure: dismiss the dialog and open the non-cancelable notice built
                // in onCreateDialog.
                case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
                    ProgressDialogUtil.dismiss(activity);
                    activity.showDialog(NOPERM_COFIRM_DIALOG);
                    break;

                default:
                    break;
            }
        }

    }


}
