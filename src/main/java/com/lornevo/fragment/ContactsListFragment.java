/*
 * Shows a contact directory as one list of assistants, user groups and users under a parent group,
 * loaded page by page and opened either at the root or for one group. At the root it reuses a list
 * cached in AppBuffer for five minutes, or else asks ContactsService for all top groups. With
 * exactly one top group it descends into that group's subgroups; with several it shows them all at
 * once. Below the root, and for every later page, CommandCenter commands fetch subgroups first and
 * then users. Their listeners post results to MyHandler, which merges them into the shared list,
 * refreshes the cache and the footer, and redraws.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.ContactsActivity;
import com.lornevo.activities.SearchFunctionActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.contacts.ContactsService;
import com.lornevo.ui.adapter.AddressListAdapter;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * _______description: 通讯录
 */
public class ContactsListFragment extends Fragment{

    private static String TAG = "AddressListFragment";

    /**
     * Message codes read by MyHandler.handleMessage; a code with no case there, such as
     * CLICKED_SHOCK_IV or CLICKED_CHECKBOX, falls to its default branch and is ignored.
     */
    private static final int REFRESH_CURLIST = 2;
    public static final int CLICKED_SHOCK_IV=3;
    private static final int GET_USERGROUPS_SUCCESS = 4;
    private static final int GET_USERGROUPS_FAILED = 5;
    private static final int GET_USERS_SUCCESS = 6;
    private static final int GET_USERS_FAILED = 7;
    private static final int CREATE_CHATGROUP_SUCCESS = 8;
    /**
     * Request code that onActivityResult must match before it reads a TopicEntity from the
     * returned data.
     */
    private static final int CHATDETAIL_REQUEST_CODE = 12;
    public static final int CLICKED_CHECKBOX = 13;
    private static final int ADD_TE_PARTIES_SUCCESS = 10;
    private static final int ADD_UE_PARTIES_SUCCESS = 14;
    private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;
    private View footerView;
    private TextView loadmoreTv;
    private ProgressBar progressBar;
    /**
     * Assistant contacts taken from the queryAllUser answer; each is given type 6 before it goes
     * into list, and countInList uses that type to keep them out of the user offset.
     */
    private List<ContactUser> mAssistants;
    /**
     * Set in the flatMap of getAllUserGroup to tell the subscriber whether the answer is a
     * subgroup page of the single top group (true) or the full multi-group answer (false).
     */
    private boolean mIsGetSubUser = false;
    /**
     * Host activity, set in onAttach and cleared in onDetach; most UI steps check it for null, so
     * callbacks that arrive after detach change nothing.
     */
    private AppCompatActivity activity;
    /**
     * Holds the queryAllUser subscription so that onDestroyView can cancel it.
     */
    private CompositeDisposable mCompositeDisposable;
    private MyHandler handler;
    private AddressListAdapter adapter;
    private ListView listView;
    /**
     * Entries shown by the adapter, keyed by id; item clicks and countInList read it by position
     * with get(i).
     */
    private SortedMap<String, Object> list;
    /**
     * Each subgroup page and user page received is also added to these two maps; the adapter is
     * given list, not these.
     */
    private SortedMap<String, ContactUserGroup> subGroupList ;
    private SortedMap<String, ContactUser> subUserList;
    /**
     * Set once a subgroup page returns fewer than limit entries, or by the multi-group root
     * answer. While it is false, getSubData pages groups; after that it pages users. With limit 14
     * and 28 subgroups, pages of 14, 14 and 0 arrive, and only the third sets it.
     */
    private boolean allGroupsDone;
    /**
     * Set once a user page returns fewer than limit entries; together with allGroupsDone it ends
     * paging and removes the footer.
     */
    private boolean allUsersDone;
    /**
     * True for the top of the directory: it turns on the search menu, the root title and the
     * AppBuffer cache.
     */
    private boolean curIsRoot;
    /**
     * Sent with every subgroup and user query, and passed on to child screens.
     */
    private String parentCRID;
    private String parentName;
    /**
     * Group whose children are paged; at the root it is taken from the single top group or from
     * AppBuffer.
     */
    private String userGroupId;
    /**
     * Page size for every group and user request; a page shorter than this means nothing is left.
     */
    private int limit;
    private String add4SessionId;
    private int whereFrom;
    private int addPartiesAction;
    /**
     * Id of the signed-in user, which is removed from each user page so the user is not listed; it
     * is null when nobody is signed in, and then nothing is removed.
     */
    private String loginerUId;
    private String ueType;
    public ActionReciver receiver;
    private ViewSkeletonScreen mSkeletonScreen;

    /**
     * Creates the empty maps, the page size of 14 and the handler before any lifecycle call,
     * because onCreateView and initData use them straight away.
     */
    public ContactsListFragment(){
        mCompositeDisposable = new CompositeDisposable();
        this.list= new SortedMap<>();
        this.subGroupList= new SortedMap<>();
        this.subUserList= new SortedMap<>();
        limit = 14;
        handler=new MyHandler(this);
    }


    /**
     * Reads the caller's arguments, then builds the action bar, footer and list, starts loading
     * and registers the receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatgroup_createl_list, container, false);
        // Without arguments each field keeps its default, so the screen is not root and pages the
        // children of a null group id. Defaults: wherefrom -1, addPartiesAction 1, curIsRoot
        // false.
        if(getArguments() !=null){
        	this.whereFrom = getArguments().getInt("wherefrom", -1);
            this.addPartiesAction = getArguments().getInt("addPartiesAction", 1);
            this.userGroupId = getArguments().getString("userGroupId");
            this.parentName = getArguments().getString("parentName");
            this.parentCRID = getArguments().getString("parentCRID");
            this.curIsRoot = getArguments().getBoolean("curIsRoot", false);
            this.add4SessionId = getArguments().getString("sessionId");//添加用户到群组
            this.ueType = getArguments().getString("ueType");//添加用户到群组
        }
        if(com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) this.loginerUId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
        else this.loginerUId = null;
        // Only the root screen offers the search action.
        if(curIsRoot)   setHasOptionsMenu(true);
    	// Order matters: initFooterView must run before initView, which attaches the footer to the
    	// list, and initData must follow initView because it fills the adapter created there.
    	initActionBar();
    	initFooterView();
    	initView(view);
    	initData();
    	registerBroadcastReceiver();
        return view;
    }

    /**
     * Builds the load-more footer; without an attached activity it does nothing and footerView
     * stays null.
     */
    private void initFooterView() {
        if (isAdded() && activity != null) {
            footerView = LayoutInflater.from(activity).inflate(R.layout.loading_footer, null);
            loadmoreTv = footerView.findViewById(R.id.loading_tv);
            progressBar = footerView.findViewById(R.id.loading_probar);
            footerView.setOnClickListener(v -> {
                // A tap counts only while the footer shows the "more" text, so taps during a load,
                // when it shows the loading text, do not start a second request.
                if (loadmoreTv.getText().equals(getString(R.string.more))) {
                    // The footer count is 0 once the footer has been removed after the last page,
                    // and then the loading look is skipped.
                    if(listView.getFooterViewsCount()>0) showFooterLoadingState();
                    getSubData(false);
                }
            });
        }
    }

    private void initView(View view) {
        view.findViewById(R.id.action_layout).setVisibility(View.GONE);
    	listView = view.findViewById(R.id.chatcreate_list);

        // The footer is attached here but hidden until showFooterMoreState finds a non-empty list.
        listView.addFooterView(footerView);
    	footerView.setVisibility(View.GONE);
        if (isAdded() && activity != null){
            // The adapter shares this.list and the handler, so changes made to list appear after
            // notifyDataSetChanged.
            adapter = new AddressListAdapter(activity, this.list, handler ,false);
            listView.setAdapter(adapter);
        }

    	// The clicked position indexes list directly. A group opens a new ContactsActivity for
    	// that group; a user is copied into a SimpleUser and opened in UserProfileActivity; any
    	// other entry does nothing.
    	listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            Object obj = this.list.get(i);
            if (obj instanceof ContactUserGroup) {
                turn2SubUserGroup((ContactUserGroup) obj);
            } else if (obj instanceof ContactUser) {
                ContactUser u =  (ContactUser) obj;
                SimpleUser user = new SimpleUser();
                user.setId(u.getId());
                user.setAccount(u.getAccount());
                user.setDescription(u.getDescription());
                user.setGender(u.getGender());
                user.setIcon(u.getIcon());
                user.setName(u.getName());
                user.setUpdateTime(u.getUpdateTime());
                user.setType(u.getType());
                Intent intent = new Intent();
                intent.putExtra("userId", u.getId());
                intent.putExtra("user", user);
                intent.putExtra("chatInChat", true);
                if (isAdded() && activity != null) {
                    intent.setClass(activity, UserProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row in view, which is the footer
                // while it is attached.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // With groups and users both finished, the footer is dropped for good;
                    // otherwise it shows the loading state and the next page is requested.
                    if (allGroupsDone && allUsersDone){
                        //当前集合已加载完且子集无用户，无需加载更多，则移除
                        if(listView.getFooterViewsCount()>0) listView.removeFooterView(footerView);
                    }else{
                        if(listView.getFooterViewsCount()>0) showFooterLoadingState();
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
     * A root screen shows the directory title without an up arrow; a child screen shows the parent
     * group's name with one. Nothing happens without an action bar.
     */
    private void initActionBar() {
        if (isAdded() && activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar == null) return;
            actionBar.setDisplayShowHomeEnabled(false);
            if (curIsRoot) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(getString(R.string.buttom_addresslist));
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(parentName);
            }
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    	menuInflater.inflate(R.menu.createchatgroup_actionbar_search, menu);
    }

    /**
     * Only the search item is handled; it opens SearchFunctionActivity, and the item is still
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (isAdded() && activity != null) {
            if (id == R.id.actionbar_createchatgroup_search) {
                startActivity(new Intent(activity, SearchFunctionActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses where the first data comes from: the root cache, the queryAllUser request, or the
     * first subgroup page for a child screen.
     */
    private void initData(){
        if(curIsRoot){
            // The cache counts only if it is non-empty, has a time and is under 300000 ms old:
            // data cached at time T is reused at T+299999 ms but fetched again at T+300000 ms.
            long curTime = System.currentTimeMillis();
            // 缓存五分钟内有效
            if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0 && AppBuffer.getAddressTime != 0l && (curTime - AppBuffer.getAddressTime) < 300000) {
                if (this.list != null && this.list.size() > 0) {
                    this.list.clear();
                }
                if (this.list != null) {
                    this.list.putAll(AppBuffer.addressList);
                }
                // userGroupId is restored from the cache too, so later paging continues under the
                // same top group.
                this.userGroupId = AppBuffer.userGroupId;
                // Posting REFRESH_CURLIST instead of updating the adapter here routes the redraw
                // through MyHandler's attach check.
                handler.sendEmptyMessage(REFRESH_CURLIST);
            } else {
                getAllUserGroup();
            }

        } else {
            showLoadingDialog();
            getSubData(true);
        }
    }

    /**
     * A receiver left from an earlier onCreateView is unregistered first, so only one stays
     * registered for the action.
     */
    private void registerBroadcastReceiver() {
        IntentFilter mFilter = new IntentFilter(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
        if (receiver != null) LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(receiver);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(receiver, mFilter);  
    }

    /**
     * Shows the tappable "more" footer, but only when list has entries, so an empty screen gets no
     * footer.
     */
    private void showFooterMoreState(){
        if(list!=null && list.size()>0){
            footerView.setVisibility(View.VISIBLE);
            if (isAdded() && activity != null) {
                loadmoreTv.setText(activity.getString(R.string.more));
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Puts the footer into its loading look: loading text plus a visible progress bar; the click
     * listener ignores taps in this state.
     */
    private void showFooterLoadingState(){
        footerView.setVisibility(View.VISIBLE);
        if (isAdded() && activity != null) {
            loadmoreTv.setText(activity.getString(R.string.load_earlier_loading));
        }
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the next level in a new ContactsActivity with the group as the new parent. wherefrom,
     * addPartiesAction, ueType and sessionId are passed on unchanged so that deeper screens keep
     * the caller's context.
     */
    private void turn2SubUserGroup(ContactUserGroup puserGroup){
    	Intent intent = new Intent(this.activity, ContactsActivity.class);
    	intent.putExtra("userGroupId", puserGroup.getId());
    	intent.putExtra("parentName", puserGroup.getName());
    	intent.putExtra("parentCRID", puserGroup.getCompanyRelation());
    	intent.putExtra("addPartiesAction", this.addPartiesAction);
    	intent.putExtra("wherefrom", this.whereFrom);
        intent.putExtra("ueType", this.ueType);
        intent.putExtra("sessionId", this.add4SessionId);
    	startActivity(intent);  
    }
    
    /**
     * 分页加载子群组，群组加载完后再加载子用户
     * @param isFrist 首次加载
     */
    private void getSubData(boolean isFrist) {
        Logger.t(TAG).d("subusers:"+userGroupId);
        if(isFrist){
            // The first call always starts at group offset 0, whatever list already holds.
            showLoadingDialog();
            getSubUserGroups(userGroupId, 0);
        }else{
            // Users are asked for only after groups are exhausted, so within one screen the groups
            // come before the users.
            if(!allGroupsDone){
                // While groups are still paging, the number of groups in the list is the next
                // group offset.
                getSubUserGroups(userGroupId, countInList(false));
            }else{
                if(!allUsersDone){
                    // Users already shown are all entries except groups and type-6 assistants:
                    // with 2 assistants, 20 groups and 5 users, size 27 minus 22 gives offset 5.
                    int offset = list.size()-countInList(true)>0?list.size()-countInList(true):0;//从既剩用户又剩群组的时候，如果从0开始查，就重复打印丢失用户
                    getSubUsers(userGroupId, offset);
                }
            }
        }
    }

    /**
     * Walks list by position and counts groups, plus type-6 users when withAssistants is true.
     */
    private int countInList(boolean withAssistants) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof ContactUserGroup || (withAssistants && o instanceof ContactUser && ((ContactUser) o).getType() == 6)) n++;
        }
        return n;
    }

    /**
     * Cancels the queryAllUser request with the view; command results still reach MyHandler, which
     * drops them once the fragment is detached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCompositeDisposable.clear();
    }

    private void dealWithCloseActivityAndCacheLogic(){
    }

    /**
     * Only a RESULT_OK reply to CHATDETAIL_REQUEST_CODE that carries data is handled; its "te"
     * topic goes to turn2ChatList, which ignores null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == CHATDETAIL_REQUEST_CODE && data != null){
            if(resultCode == Activity.RESULT_OK){
                TopicEntity te = (TopicEntity) data.getSerializableExtra("te");
                turn2ChatList(te);
            }
        }
    }

    /**
     * Sets the created-session flag in AppBuffer, then routes by whereFrom: session-list and
     * add-parties callers open SessionActivity for the topic, while forward and VoIP callers
     * broadcast the topic on FORWARDRECEIVER_ACTION with type 103. Any other whereFrom only sets
     * the flag.
     */
    private void turn2ChatList(TopicEntity te){
        if(te == null) return;
        AppBuffer.createdSessionSucess = true;
        if(isAdded() && activity!=null){
            switch (whereFrom){
                case AcuConstant.FROM_SESSIONLIST :
                case AcuConstant.FROM_TE_ADDPARTIES :
                    Intent intent = new Intent(activity, SessionActivity.class);
                    intent.putExtra("sessionId", te.getId());
                    startActivity(intent);//建群成功直接去会话
                    if (this.addPartiesAction == 2) {  //刷新顶部人数
                        Intent sessionIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                        sessionIntent.putExtra("type", 100);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(sessionIntent);
                    }
                    break;
                case AcuConstant.FROM_TOPICFORWARD :
                    Intent intent1 = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
                    intent1.putExtra("type", 103);
                    intent1.putExtra("te", te);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent1);
                    break;
                case AcuConstant.FROM_VOIPCALL :
                    Intent intent2 = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
                    intent2.putExtra("type", 103);
                    intent2.putExtra("te", te);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2);
                    break;
            }
            dealWithCloseActivityAndCacheLogic();
        }
    }

    /**
     * Covers the list with a skeleton built from the itemlist layout, without shimmer, until
     * hideLoading runs.
     */
    protected void showLoadingDialog() {
        if (isAdded() && activity != null) {
            // An earlier skeleton is hidden first, so repeated calls, such as initData followed by
            // getSubData(true), do not stack.
            hideLoading();
            mSkeletonScreen = Skeleton.bind(listView)
                    .load(R.layout.itemlist)
                    .duration(1000)
                    .shimmer(false)
                    .color(R.color.shimmer_color)
                    .angle(0)
                    .show();
        }
    }

    /**
     * Loads the root level through Rx. The flatMap decides between descending into one top group
     * and showing many, and the subscriber fills list, the cache and the footer to match.
     */
    private void getAllUserGroup() {
        Disposable subscribe = NetClient.create(ContactsService.class)
                .queryAllUser(true)
                .flatMap(userResq -> {
                    // A response counts only with code 1 and a non-empty group list; anything
                    // else, including a null or empty list, becomes an HttpRuntimeException that
                    // carries the code and description and ends in the error callback.
                    if (userResq.getCode() == 1) {
                        List<ContactUserGroup> userGroups = userResq.getUserGroups();
                        if (userGroups != null) {
                            if (userGroups.size() == 1) {
                                mAssistants = userResq.getAssistants();
                                mIsGetSubUser = true;
                                // Exactly one top group: its id becomes this screen's parent and
                                // the cached parent, and the stream switches to that group's first
                                // subgroup page at offset 0.
                                AppBuffer.userGroupId = userGroupId = userGroups.get(0).getId();
                                return   NetClient.create(ContactsService.class)
                                        .querySubUserGroup(userGroups.get(0).getId(), 0, limit, parentCRID);
                            } else if (userGroups.size() > 1) {
                                // Several top groups are shown in one go, so both done flags are
                                // set and no paging follows.
                                mIsGetSubUser = false;
                                allGroupsDone = true;
                                allUsersDone = true;
                                return Observable.just(userResq);
                            }
                        }
                    }
                    return Observable.error(new HttpRuntimeException(userResq.getCode(), userResq.getDescription()));
                })
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> {showLoadingDialog();})
                .subscribe(userResq -> {
                    Logger.t(TAG).d("userResq：" + userResq);
                    List<ContactUserGroup> userGroups = userResq.getUserGroups();
                    if (mIsGetSubUser) {
                        showFooterMoreState();
                        if (mAssistants != null) {
                        for (ContactUser u : mAssistants) {
                                u.setType(6);
                            list.put(u.getId(), u);
                        }
                    }
                        //判断有无剩余
                    if (userGroups != null) {
                        // A full page of 14 may have more behind it, so the list is cached and
                        // shown and the rest waits for a scroll. A shorter page goes straight on
                        // through getSubData(false), which asks for groups from the current group
                        // count until a short page sets allGroupsDone.
                        if (userGroups.size() == limit) {
                            for (ContactUserGroup u : userGroups) {
                                list.put(u.getId(), u);
                            }
                            if(curIsRoot){
                                //缓存当前列表
                                if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {
                                    AppBuffer.addressList.clear();
                    }
                                AppBuffer.addressList.putAll(list);
                                AppBuffer.getAddressTime = System.currentTimeMillis();
                    }
                    hideLoading();
                            this.adapter.setDataList(list);
                            this.adapter.notifyDataSetChanged();
                        } else {
                            for (ContactUserGroup u : userGroups) {
                                list.put(u.getId(), u);
                            }
                            getSubData(false);
                        }
                    }
                    }else {//多群组时，直接展示全部群组
                        // The code is checked again here. Assistants go in before the groups,
                        // taken from mAssistants when it is already set and from this answer
                        // otherwise.
                        if(userResq.getCode()==1) {
                            if (mAssistants == null) {
                                mAssistants = userResq.getAssistants();
                                if (mAssistants != null) {
                                    for (ContactUser u : mAssistants) {
                                        u.setType(6);
                                        list.put(u.getId(), u);
                                    }
                                }
                            } else {
                                for (ContactUser u : mAssistants) {
                                    u.setType(6);
                                    list.put(u.getId(), u);
                                }
                            }
                            if (userGroups != null) {
                                for (ContactUserGroup u : userGroups) {
                                    list.put(u.getId(), u);
                                }
                            }
                            if(curIsRoot){
                                //缓存当前列表
                                if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {
                                    AppBuffer.addressList.clear();
                                }
                                AppBuffer.addressList.putAll(list);
                                AppBuffer.getAddressTime = System.currentTimeMillis();
                            }
                            this.adapter.setDataList(list);
                            hideLoading();
                            this.adapter.notifyDataSetChanged();
                        } else {
                            hideLoading();
                            Toast.makeText(activity, userResq.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, throwable -> {
                    // On failure the skeleton is removed, the footer is offered again when
                    // single-group mode was chosen so another page can be asked for, and the error
                    // message is shown.
                    hideLoading();
                    if (mIsGetSubUser)  showFooterMoreState();
                    Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    Logger.t(TAG).e(throwable, "queryAllUser faild");
                });
        mCompositeDisposable.add(subscribe);
    }

    /**
     * Does nothing when no skeleton has been bound yet.
     */
    private void hideLoading() {
        if (mSkeletonScreen != null) {
            mSkeletonScreen.hide();
        }
    }

    /**
     * Asks the command module for one page of parentId's subgroups starting at offset. Success,
     * failure and an MException thrown while sending all reach MyHandler as messages, so list is
     * changed only in handleMessage.
     */
    private void getSubUserGroups(String parentId, final int offset) {
        Logger.t(TAG).d(parentId+"subusers:"+userGroupId);
        Command command=Command.create("/lornevo/ISessionModule/getSubUserGroups", parentId, offset, limit, parentCRID);
        command.addOnCommandResultListener(result -> {
        		Message msg;
        		CommandResult.ResultType resultType = result.getResultType();
        		switch (resultType) {
        		case Success:
        			SortedMap res1 = (SortedMap) result.getResult();//返回集合值
        			// A short page means no subgroups remain.
        			if(res1.size()<limit) allGroupsDone = true;//判断是否还有群组剩余
                    subGroupList.putAll(res1);
                    //回复数据给主线程
                    msg=handler.obtainMessage();
                    msg.what=GET_USERGROUPS_SUCCESS;
                    msg.obj = res1;
                    handler.sendMessage(msg);
                    break;
        		case Failed:
                    msg=handler.obtainMessage();
                    msg.what=GET_USERGROUPS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
        		}
        	});
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg=handler.obtainMessage();
            msg.what=GET_USERGROUPS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Asks for one page of the group's users starting at offset; as with subgroups, every outcome
     * is handed to MyHandler as a message.
     */
    private void getSubUsers(String userGroupId, final int offset) {
        Logger.t(TAG).d("getSubUsers:"+userGroupId);
        Command command=Command.create("/lornevo/ISessionModule/getSubUsers", userGroupId, offset,limit,false,false, parentCRID);
        command.addOnCommandResultListener(result -> {
        		Message msg;
        		CommandResult.ResultType resultType = result.getResultType();
        		switch (resultType) {
        		case Success:
        			SortedMap res1 = (SortedMap) result.getResult();//返回集合值
        			LogEx.d(TAG,"getSubUsers result size = "+res1.size());
        			// The size is checked before the signed-in user is removed, so dropping that
        			// entry does not by itself end paging: a page of 14 that includes that user
        			// still counts as full.
        			if(res1.size()<limit) allUsersDone = true;//判断是否还有用户剩余
                    if(this.loginerUId != null && res1.containsKey(this.loginerUId)){
                        res1.remove(this.loginerUId);
                    }
                    subUserList.putAll(res1);
                    //回复数据给主线程
                    msg=handler.obtainMessage();
                    msg.what=GET_USERS_SUCCESS;
                    msg.obj = res1;
                    handler.sendMessage(msg);
                    break;
        		case Failed:
                    msg=handler.obtainMessage();
                    msg.what=GET_USERS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
        		}
        	});
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg=handler.obtainMessage();
            msg.what=GET_USERS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs before onDetach, so activity is still set for the unregister; pending messages are
     * dropped so late command results are not handled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered while the activity reference is still set.
        if(receiver != null && activity != null) LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(receiver);
        if(handler!=null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * The host must be an AppCompatActivity, or the cast throws ClassCastException; the reference
     * is kept until onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Clearing the reference makes the activity checks in this class and in MyHandler skip any
     * later work.
     */
    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * Redraws the list when a CREATECHATGROUPRECEIVER_ACTION broadcast carries type 190; other
     * types are ignored, and no data is reloaded.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override  
        public void onReceive(Context context, Intent intent) {  
        	String actionString = intent.getAction();
        	if(actionString != null && actionString.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)){
        		int type = intent.getIntExtra("type", -1);
        		if (type == 190) {
        			adapter.notifyDataSetChanged();
        		}
        	}
        }  
          
    }

    /**
     * Applies command results and refresh requests on the handler's thread and holds the fragment
     * only weakly, so queued messages do not keep it alive.
     */
    private static class MyHandler extends Handler {
        //持有fragment的弱引用
        private WeakReference<ContactsListFragment> weakReference;
        //通过构造将当前的fragment对象传进入
        MyHandler(ContactsListFragment fragment){
            weakReference=new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            //通过弱引用，获取fragment对象
            ContactsListFragment fragment=weakReference.get();
            // Messages are dropped once the fragment has been collected, removed or detached, so
            // no view or Toast is touched without a host.
            if(fragment==null || !fragment.isAdded() || fragment.activity == null){
                return;
            }else {
                switch(msg.what){
                    case REFRESH_CURLIST:
                        fragment.adapter.setDataList(fragment.list);
                        fragment.adapter.notifyDataSetChanged();
                        break;
                    case GET_USERGROUPS_SUCCESS://查子集分页群组成功，
                        fragment.showFooterMoreState();
                        SortedMap list0 = (SortedMap) msg.obj;
                        // Full page: cache and show, then wait for a scroll. Short page: the
                        // listener has already set allGroupsDone, so getSubData(false) moves
                        // straight on to the first user page. Example: 20 subgroups give a page of
                        // 14, shown, and on scroll a page of 6 that leads directly into users.
                        fragment.list.putAll(list0);
                        //判断有无剩余
                        if(list0.size()==fragment.limit){
                            if(fragment.curIsRoot){
                                //缓存当前列表
                                if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {

                                    AppBuffer.addressList.clear();
                                }
                                AppBuffer.addressList.putAll(fragment.list);
                                AppBuffer.getAddressTime = System.currentTimeMillis();
                            }
                            fragment.hideLoading();
                            // The redraw is queued as REFRESH_CURLIST, so it passes the same
                            // attach check.
                            fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                        }else{
                            fragment.getSubData(false);
                        }
                        break;
                    case GET_USERGROUPS_FAILED:
                        fragment.showFooterMoreState();
                        fragment.hideLoading();
                        String error = (String) msg.obj;
                        Toast.makeText(fragment.activity, error, Toast.LENGTH_LONG).show();
                        break;
                    // At the root, each user page rewrites the cache and restarts its five-minute
                    // window; the footer is then removed when both kinds are finished, or set back
                    // to "more".
                    case GET_USERS_SUCCESS://分页查用户成功
                        fragment.hideLoading();
                        SortedMap list1 = (SortedMap) msg.obj;
                        fragment.list.putAll(list1);
                        if(fragment.curIsRoot) {
                            //缓存当前列表
                            if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {
                                AppBuffer.addressList.clear();
                            }
                            if (AppBuffer.addressList != null) AppBuffer.addressList.putAll(fragment.list);
                            AppBuffer.getAddressTime = System.currentTimeMillis();
                        }
                        if(fragment.allGroupsDone && fragment.allUsersDone && fragment.listView.getFooterViewsCount()>0){
                            //当前集合已加载完且子集也已加载完，无需加载更多，则移除
                            fragment.listView.removeFooterView(fragment.footerView);
                        }else{
                            fragment.showFooterMoreState();
                        }
                        fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                        break;
                    case GET_USERS_FAILED:
                        // A failed user page still redraws, so entries already loaded stay
                        // visible, and the footer returns to "more" so the page can be asked for
                        // again.
                        fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                        fragment.showFooterMoreState();
                        fragment.hideLoading();
                        String error2 = (String) msg.obj;
                        Toast.makeText(fragment.activity, error2, Toast.LENGTH_LONG).show();
                        break;
                    // The chat creation and add-party messages each hide the skeleton first; a
                    // created topic is then routed by turn2ChatList.
                    case CREATE_CHATGROUP_SUCCESS:
                        fragment.mSkeletonScreen.hide();
                        TopicEntity te = (TopicEntity) msg.obj;
                        fragment.turn2ChatList(te);
                        break;
                    case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
                        fragment.mSkeletonScreen.hide();
                        break;
                    // Tells session info screens through a type 105 broadcast on
                    // SESSIONINFORECEIVER_ACTION that users were added.
                    case ADD_TE_PARTIES_SUCCESS:
                        fragment.mSkeletonScreen.hide();
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
                        intent.putExtra("type", 105);
                        LocalBroadcastManager.getInstance(fragment.activity).sendBroadcast(intent);
                        fragment.dealWithCloseActivityAndCacheLogic();
                        break;
                    // The type 130 broadcast on UERECIVER_ACTION is sent only when the message
                    // carries a UrlEntity; the success toast is shown either way.
                    case ADD_UE_PARTIES_SUCCESS:
                        fragment.mSkeletonScreen.hide();
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                        UrlEntity ue = (UrlEntity) msg.obj;
                        if(ue !=null) {
                            Intent intent1 = new Intent(AppBuffer.UERECIVER_ACTION);
                            intent1.putExtra("type", 130);
                            LocalBroadcastManager.getInstance(fragment.activity).sendBroadcast(intent1);
                        }
                        fragment.dealWithCloseActivityAndCacheLogic();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
