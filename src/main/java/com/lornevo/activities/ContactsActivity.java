/*
 * Shows one level of a contact directory: first the subgroups and then the users under the group
 * id given in the launching intent, loaded page by page as the list is scrolled to its end. Each
 * request is sent as a CommandCenter command. Its result listener updates allGroupsDone or
 * allUsersDone and posts a message to MyHandler, which merges the page into the shared list and
 * refreshes the adapter. Groups are always requested before users, and the user offset is the
 * number of rows that are not groups. Tapping a group opens another instance of this screen for
 * that group with the same launch extras, and tapping a user opens that user's profile.
 */
package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.AddressListAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class ContactsActivity extends BaseNewActivity {
	public static String TAG = "ContactsActivity";


	/**
	 * Carries command results to the main thread. It holds the activity weakly, so queued messages
	 * do not keep a closed screen alive.
	 */
	private final MyHandler handler = new MyHandler(this);
	public static final int CLICKED_CHECKBOX = 13;


	/**
	 * Holds every row shown, groups first and then users, merged page by page. The adapter is
	 * given this same map, and while groups are loading its size is the next group offset.
	 */
	private SortedMap<String, Object> list = new SortedMap<String, Object>();
	private SortedMap<String, Object> tempList = new SortedMap<String, Object>();
	/**
	 * Holds all groups received so far. Its size is subtracted from list.size() to get the offset
	 * for the next user page.
	 */
	private SortedMap<String, ContactUserGroup> subGroupList = new SortedMap<String, ContactUserGroup>();
	/**
	 * Holds the users received so far across pages, with the signed-in user already removed.
	 */
	private SortedMap<String, ContactUser> subUserList = new SortedMap<String, ContactUser>();
	/**
	 * Set once a group page comes back with fewer than limit entries. After that, reaching the end
	 * of the list requests users instead of groups.
	 */
	private boolean allGroupsDone = false;
	/**
	 * Set once a user page comes back with fewer than limit entries. Together with allGroupsDone,
	 * it removes the footer and stops any further requests.
	 */
	private boolean allUsersDone = false;
	/**
	 * Page size sent with both requests. A page of exactly this size means more may follow. For
	 * example, 20 groups returned keeps groups loading, while 7 returned marks them done.
	 */
	private int limit = 20;
	private View footerView;
	private TextView loadmoreTv;
	private ProgressBar progressBar;
	/**
	 * Passed on unchanged to child screens. It defaults to 1; the value 2 also sends a session
	 * broadcast after a chat is opened in turn2ChatList.
	 */
	private int addPartiesAction;
	private String add4SessionId;
	/**
	 * Records where the screen was launched from, defaulting to -1. turn2ChatList uses it to
	 * choose between opening SessionActivity and broadcasting the topic.
	 */
	private int whereFrom;
	private String ueType;
	/**
	 * Id of the signed-in user, or null when there is none. It is used to drop that user from each
	 * user page.
	 */
	private String loginerUId;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);

		setContentView(R.layout.chatgroup_createl_list);

		// The extras are read first because the action bar uses parentName, and the requests use
		// userGroupId and parentCRID.
		whereFrom = getIntent().getIntExtra("wherefrom", -1);
		addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);
		userGroupId = getIntent().getStringExtra("userGroupId");
		parentName = getIntent().getStringExtra("parentName");
		parentCRID = getIntent().getStringExtra("parentCRID");
		add4SessionId = getIntent().getStringExtra("sessionId");
		ueType = getIntent().getStringExtra("ueType");
		loginerUId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser() !=null? com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId():null;

		// initFooterView must run before initView, which attaches footerView to the list. initData
		// needs the adapter that initView creates.
		initActionBar();
		initFooterView();
		initView();
		initData();

		// The receiver is unregistered in onActivityDestroy.
		registerBroadcastReceiver();
	}


	private void initActionBar() {
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionbar, this );
			int homeIconId = R.drawable.actionbar_back;
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionbar, homeIconId);

			actionbar.setTitle(parentName);
		}
	}


	private void initFooterView() {
		// Inflated without a parent because the ListView attaches it as a footer row.
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
	}

	RelativeLayout action_layout;
	RelativeLayout searchLayout;
	EditText edittext;

	private void initView() {
		action_layout = (RelativeLayout) findViewById(R.id.action_layout);
		action_layout.setVisibility(View.GONE);



		listView = (ListView) findViewById(R.id.chatcreate_list);



		// The footer is attached before setAdapter, as older ListView versions required, and stays
		// hidden until a page has loaded.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		adapter = new AddressListAdapter(this, list, handler, false);
		listView.setAdapter(adapter);



		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Rows are looked up in list by the clicked position. A group drills down one level,
			// and a user opens a profile built from a SimpleUser copy of the row's fields.
			Object obj = list.get(position);
			if (obj instanceof ContactUserGroup) {
				turn2SubUserGroup((ContactUserGroup) obj);
			} else if (obj instanceof ContactUser) {
				ContactUser cu = (ContactUser) obj;
				SimpleUser user = new SimpleUser();
				user.setId(cu.getId());
				user.setAccount(cu.getAccount());
				user.setDescription(cu.getDescription());
				user.setGender(cu.getGender());
				user.setIcon(cu.getIcon());
				user.setName(cu.getName());
				user.setUpdateTime(cu.getUpdateTime());

				Intent intent = new Intent();

				intent.putExtra("userId", cu.getId());
				intent.putExtra("user", user);
				intent.putExtra("chatInChat",true);
				intent.setClass(ContactsActivity.this, UserProfileActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more only when scrolling stops with the last row visible. The count
				// includes the footer while it is attached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					LogEx.d(TAG, "onScroll Buttom   allGroupsDone= " + allGroupsDone + "   allUsersDone = " + allUsersDone);

					// Once both phases are done the footer is dropped, so later idle scrolls at
					// the end send no request.
					if (allGroupsDone && allUsersDone) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
					} else {
						// The loading text is shown only while the footer is still attached.
						if (listView.getFooterViewsCount() > 0) {
							showFooterLoadingState();
						}

						getSubData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}

		});
	}


	private AddressListAdapter adapter;
	private ListView listView;
	private static final int NOPERM_COFIRM_DIALOG				= 0;
	private static final int REFRESH_CURLIST					= 2;
	private static final int GETALLUSERGROUP_SUCCESS			= 0;
	private static final int GETALLUSERGROUP_FAILED				= 1;

	private static final int GET_USERGROUPS_SUCCESS				= 4;
	private static final int GET_USERGROUPS_FAILED				= 5;
	private static final int GET_USERS_SUCCESS					= 6;
	private static final int GET_USERS_FAILED					= 7;

	private static final int CREATE_CHATGROUP_SUCCESS			= 8;
	private static final int CREATE_CHATGROUP_FAILED			= 9;
	private static final int ADD_TE_PARTIES_SUCCESS				= 10;
	private static final int ADD_TE_PARTIES_FAILED				= 11;

	/**
	 * The request code that onActivityResult checks before reading a returned topic.
	 */
	private static final int CHATDETAIL_REQUEST_CODE			= 12;

	private static final int ADD_UE_PARTIES_SUCCESS = 14;
	private static final int ADD_UE_PARTIES_FAILED = 15;

	private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;


	/**
	 * The first request always starts at offset 0. The loading dialog stays up until MyHandler
	 * dismisses it after the first page settles.
	 */
	private void initData() {
		showLoadingDialog();
		getSubUserGroups(userGroupId,0);
	}


	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
		receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(ContactsActivity.this).registerReceiver(receiver, filter);
	}
	public ActionReciver receiver;


	private void showFooterLoadingState() {
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the "more" state only when rows exist, so an empty first result leaves the footer
	 * hidden.
	 */
	private void showFooterMoreState() {
		if (list != null && list.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		}
	}


	/**
	 * Opens a new instance of this screen for the tapped group and passes along the launch extras,
	 * so the child screen acts the same way. This screen stays open beneath it.
	 */
	protected void turn2SubUserGroup(ContactUserGroup group) {
		Intent intent = new Intent(this, ContactsActivity.class);
		intent.putExtra("userGroupId", group.getId());
		intent.putExtra("parentName", group.getName());
		intent.putExtra("parentCRID", group.getCompanyRelation());
		intent.putExtra("addPartiesAction", addPartiesAction);
		intent.putExtra("wherefrom", whereFrom);
		intent.putExtra("ueType", ueType);
		intent.putExtra("sessionId", add4SessionId);

		startActivity(intent);
	}


	protected void showLoadingDialog() {
		// Cancelling the dialog cancels every command whose path is under /lornevo/, which covers
		// both the group and the user requests.
		ProgressDialogUtil.showLoading(this, dialog -> {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
        });
	}


	private String userGroupId;
	private String parentName;
	private String parentCRID;


	public static final int CLICKED_SHOCK_IV = 3;

	/**
	 * Created as a field while the activity is constructed, so it uses the main thread's Looper.
	 * Messages that arrive after the activity has been collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<ContactsActivity> weakReference;

		MyHandler(ContactsActivity weakReference) {
			this.weakReference = new WeakReference<ContactsActivity>(weakReference);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Refreshes the adapter over the same list in place, so the list keeps its scroll
			// position after each page.
			case REFRESH_CURLIST: {
				activity.adapter.setDataList(activity.list);
				activity.adapter.notifyDataSetChanged();

			}
			break;

			case ADD_UE_PARTIES_FAILED: {
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;

			// The listener has already set allGroupsDone for a short page. So a page smaller than
			// limit goes through getSubData into the first user request, and the dialog stays up
			// until users arrive. A full page of 20 stops here and waits for a scroll.
			case GET_USERGROUPS_SUCCESS: {
				activity.showFooterMoreState();

				SortedMap<String, ContactUserGroup> grouplist = (SortedMap<String, ContactUserGroup>) msg.obj;
				activity.list.putAll(grouplist);

				if(grouplist.size()== activity.limit ){
					ProgressDialogUtil.dismiss(activity);
					activity.handler.sendEmptyMessage(REFRESH_CURLIST);
				}else{
					activity.getSubData();
				}
			}
			break;
			case GET_USERGROUPS_FAILED: {
				activity.showFooterMoreState();
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
			// Dismisses the dialog on every user page. The footer is removed only once both phases
			// have finished; otherwise it switches back to the "more" state.
			case GET_USERS_SUCCESS: {
				ProgressDialogUtil.dismiss(activity);


				SortedMap<String, ContactUser> userList = (SortedMap<String, ContactUser>) msg.obj;

				activity.list.putAll(userList);

				System.out.println("AddressListFragment GET_USERS_SUCCESS list.size()=" + activity.list.size());
				if (activity.allGroupsDone && activity.allUsersDone
						&& activity.listView.getFooterViewsCount() > 0) {
					activity.listView.removeFooterView(activity.footerView);
				} else {
					activity.showFooterMoreState();
				}

				activity.handler.sendEmptyMessage(REFRESH_CURLIST);
			}
			break;
			case GET_USERS_FAILED: {
				activity.handler.sendEmptyMessage(REFRESH_CURLIST);
				activity.showFooterMoreState();
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
			// turn2ChatList does nothing when the topic is null, which leaves the screen open.
			case CREATE_CHATGROUP_SUCCESS: {
				ProgressDialogUtil.dismiss(activity);
				TopicEntity te = (TopicEntity) msg.obj;
				activity.turn2ChatList(te);
			}
			break;
			case CREATE_CHATGROUP_FAILED: {
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
			// Broadcasts type 105 so session info listeners can refresh, then closes this screen.
			case ADD_TE_PARTIES_SUCCESS: {
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, activity.getString(R.string.add_user_success)
					,Toast.LENGTH_LONG).show();

				Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
				intent.putExtra("type", 105);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

				activity.dealWithCloseActivityAndCacheLogic();
			}
			break;
			// Only dismisses the dialog; no message is shown for this case.
			case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM: {
				ProgressDialogUtil.dismiss(activity);

			}
			break;
            case ADD_TE_PARTIES_FAILED: {
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			break;
			case ADD_UE_PARTIES_SUCCESS: {
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, activity.getString(R.string.add_user_success)
					,Toast.LENGTH_LONG).show();

				// The type 130 broadcast is sent only when a UrlEntity came with the result. The
				// screen closes either way.
				UrlEntity urlEntity = (UrlEntity) msg.obj;
				if(urlEntity != null) {
					Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
					intent.putExtra("type", 130);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}

				activity.dealWithCloseActivityAndCacheLogic();
			}
			break;

			}
		}
	}



	/**
	 * Picks the next request from the two flags. Group pages use list.size() as the offset,
	 * because list holds only groups until all groups are loaded. User pages use the number of
	 * non-group rows, floored at 0. For example, 27 groups and 20 users loaded give an offset of
	 * 47 - 27 = 20.
	 */
	private void getSubData() {
		if(allGroupsDone == false){
			getSubUserGroups(userGroupId,list.size());
		}else if(allGroupsDone == true && allUsersDone== false){
			int offset = (list.size() - subGroupList.size()) > 0 ?(list.size() - subGroupList.size()):0;
			getSubUsers(userGroupId,offset);
		}else if(allGroupsDone == true && allUsersDone== true){
		}
	}
	/**
	 * Sends one group page request. The listener updates allGroupsDone and subGroupList before
	 * posting, so the handler sees the new flag. If sending throws MException, it is reported
	 * through the same failure message as a failed result.
	 */
	private void getSubUserGroups(String userGroupId, int offset) {
		Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups",
			    userGroupId, offset, limit,parentCRID);

		command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultype = result.getResultType();
			switch (resultype) {
			case Success: {
				SortedMap<String, ContactUserGroup> subGroups = (SortedMap<String, ContactUserGroup>) result.getResult();
				if (subGroups.size() < limit) {
					allGroupsDone = true;
				}
				subGroupList.putAll(subGroups);

				Message msg = handler.obtainMessage();
				msg.what = GET_USERGROUPS_SUCCESS;
				msg.obj = subGroups;
				handler.sendMessage(msg);


			}
			break;
			case Failed: {
				Message msg = handler.obtainMessage();
				msg.what = GET_USERGROUPS_FAILED;
				msg.obj = result.getError().getMessage();

				handler.sendMessage(msg);
			}
			break;

			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERGROUPS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	/**
	 * Follows the same pattern as getSubUserGroups but for users, reporting through the GET_USERS
	 * messages.
	 */
	private void getSubUsers(String userGroupsid, int offset) {

		LogEx.d(TAG, "getSubUsers offset = " + offset);
		final Command command = Command.create("/lornevo/ISessionModule/getSubUsers",
			userGroupsid, offset, limit, false, false, parentCRID);

		command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultype = result.getResultType();
			switch (resultype) {
			case Success: {

				Message msg;
				SortedMap<String, ContactUser> userList = (SortedMap<String, ContactUser>) result.getResult();
				LogEx.d(TAG, "getSubUsers result size = " + userList.size());
				// The page-size test runs before the signed-in user is removed, so dropping that
				// entry cannot make a full page look like the last one. For example, 20 returned
				// including that user leaves 19 shown, but allUsersDone stays false.
				if (userList.size() < limit) {
					allUsersDone = true;
				}

				// the logged-in user is not listed among the contacts
				if( userList != null && loginerUId != null && userList.containsKey(loginerUId))
				{
				    userList.remove(loginerUId);
				}


				subUserList.putAll(userList);

				msg = handler.obtainMessage();
				msg.what = GET_USERS_SUCCESS;
				msg.obj = userList;


				handler.sendMessage(msg);


			}
			break;
			case Failed: {
				Message msg = handler.obtainMessage();
				msg.what = GET_USERS_FAILED;
				msg.obj = result.getError().getMessage();

				handler.sendMessage(msg);
			}
			break;

			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GET_USERS_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}


	/**
	 * For a created topic, sets the shared createdSessionSucess flag. Depending on the launch
	 * source it then opens SessionActivity or broadcasts the topic with type 103, and finishes
	 * this screen. Any other whereFrom value only sets the flag and finishes.
	 */
	protected void turn2ChatList(TopicEntity te) {
		if(te == null){
			return ;
		}

		AppBuffer.createdSessionSucess = true;
		if (whereFrom == AcuConstant.FROM_SESSIONLIST || whereFrom == AcuConstant.FROM_TE_ADDPARTIES) {
			Intent intent = new Intent(this,SessionActivity.class);
			intent.putExtra("sessionId", te.getId());
			startActivity(intent);

			// With addPartiesAction 2, a type 100 broadcast also goes to session listeners after
			// the session screen is started.
			if (addPartiesAction == 2) {
				Intent intentAction = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
				intentAction.putExtra("type",  100);
				LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intentAction);
			}

		}else if(whereFrom == AcuConstant.FROM_TOPICFORWARD) {

			Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			intent.putExtra("type",  103);
			intent.putExtra("te", te);
			LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent);
		}else if(whereFrom == AcuConstant.FROM_VOIPCALL) {
			Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			intent.putExtra("type",  103);
			intent.putExtra("te", te);
			LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent);
		}

		dealWithCloseActivityAndCacheLogic();
	}

	/**
	 * Every exit path (home, add success, topic handling) comes through here, and it only calls
	 * finish.
	 */
	private void dealWithCloseActivityAndCacheLogic() {
		finish();
	}

	/**
	 * Unregisters the local receiver and drops queued handler messages, so no result is handled
	 * after the screen is torn down.
	 */
	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		if(receiver != null ){
			LocalBroadcastManager.getInstance(ContactsActivity.this).unregisterReceiver(receiver);
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with data is used. Its "te" topic goes through turn2ChatList,
		// which also finishes this screen.
		if (requestCode == CHATDETAIL_REQUEST_CODE) {

			if (data != null && resultCode == RESULT_OK) {
				turn2ChatList((TopicEntity) data.getSerializableExtra("te"));
			}
		}

	}
	//Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.createchatgroup_actionbar_search, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes this screen and search opens SearchFunctionActivity. Both still pass through
		// to super.
		switch (item.getItemId()) {
		case android.R.id.home:{
			dealWithCloseActivityAndCacheLogic();
		}
		break;
		case R.id.actionbar_createchatgroup_search: {

			Intent intent = new Intent(this,SearchFunctionActivity.class);

			startActivity(intent);
		}
		break;
		default:
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registered only for CREATECHATGROUPRECEIVER_ACTION. Type 190 redraws the rows from the
	 * current list without reloading, and other types are ignored.
	 */
	class ActionReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)) {
				int type = intent.getIntExtra("type", -1);
				switch (type) {
					case 190: {
						ContactsActivity.this.adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}

	}

}
