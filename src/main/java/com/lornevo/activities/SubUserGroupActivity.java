/*
 * Shows one contact group's child groups followed by its users in a paged list, and lets the user
 * open a child group or a user's profile. Loading starts with getSubData(true), which fetches
 * group pages through CommandCenter. Each command listener posts its page to the handler, which
 * appends it to the shared list behind the adapter. Once a group page comes back shorter than
 * limit, allGroupsDone is set and getSubData switches to user pages, which continue on scroll
 * until a short user page sets allUsersDone. Opening a child group starts another instance of this
 * same activity, so nested screens stack up.
 */
package com.lornevo.activities;

import androidx.appcompat.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.util.AppBuffer;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 选择用户页面
 */
public class SubUserGroupActivity extends BaseNewActivity {

	private ChatCreateAdapter adapter;
	/** 用于显示选择内容的数据集合 */
	private SortedMap<String, Object> list = new SortedMap<String, Object>();
	/** 单位列表*/
	private SortedMap<String,ContactUserGroup> subGroupList = new SortedMap<String, ContactUserGroup>();
	/** 用户列表*/
	private SortedMap<String,ContactUser> subUserList = new SortedMap<String, ContactUser>();
	/** 查询个数 */
	private int limit = 20;

	/**
	 * Set once a group page returns fewer than limit (20) rows; e.g. pages of 20 then 7 groups set
	 * it after the second page, and only then do user pages begin.
	 */
	private boolean allGroupsDone;
	/**
	 * Same rule for user pages; when both flags are set, the next user success removes the footer.
	 */
	private boolean allUsersDone;
	/**
	 * Read from the launching intent; turn2SubUserGroup passes a child's id and name under the
	 * same keys, so nested instances load the same way.
	 */
	private String userGroupId;
	private String userGroupName;
	private boolean isCanChatInChat;
	/**
	 * Tapping a user opens UserProfileActivity only when this is non-null; it and chatInChat are
	 * forwarded unchanged to nested groups and profiles.
	 */
	private String fromTeId;

	private ListView listView;
	/**
	 * Inflated before initView adds it to the list, and hidden until there is data to page.
	 */
	private View footerView;   
	private TextView loadmoreTv;  
	private ProgressBar progressBar;
	
	private static final int GETALLUSERGROUP_SUCCESS = 0;
	private static final int GETALLUSERGROUP_FAILED = 1;
	private static final int REFRESH_CURLIST = 2;
	/**
	 * The handler treats msg.obj of this message as a key into list and opens that entry as a
	 * child group.
	 */
	public static final int CLICKED_SHOCK_IV = 3;
	//获取单位列表
	private static final int GET_USERGROUPS_SUCCESS = 4;
	private static final int GET_USERGROUPS_FAILED = 5;
	//获取用户列表
	private static final int GET_USERS_SUCCESS = 6;
	private static final int GET_USERS_FAILED = 7;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.chatgroup_createl_list);
		// Every instance, including each nested group opened from this screen, is pushed onto
		// ContactStackList here and removed again on back, home or destroy.
		AppBuffer.ContactStackList.add(this);
		userGroupId = getIntent().getStringExtra("userGroupId");
		userGroupName = getIntent().getStringExtra("userGroupName");
		isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
		fromTeId = getIntent().getStringExtra("fromTeId");
		// Order matters: initView needs footerView from initFooterView, and initData needs the
		// adapter that initView creates.
		initFooterView();
		initView();
		initActionBar();
		initData();
	}
	
	
	private void initActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(userGroupName);
		}
	}
	
	private void initFooterView(){
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
	}
	
	/**
	 * Shows the idle "more" label only when rows exist; it replaces the loading state after a page
	 * arrives.
	 */
	private void showFooterMoreState(){
		if(list != null && list.size() > 0){
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void showFooterLoadingState(){
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		RelativeLayout actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
		actionLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.chatcreate_list);
		// The footer counts in the ListView's getCount, which is what the scroll listener compares
		// against.
		listView.addFooterView(footerView);  
		footerView.setVisibility(View.GONE);
		adapter = new ChatCreateAdapter(this, list, AppBuffer.selectedMap,
				handler,false); 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are looked up by position; groups come first because user pages are only
				// appended after groups are done.
				Object o = list.get(position);
				if(o instanceof ContactUserGroup){
					ContactUserGroup contactUserGroup = (ContactUserGroup) o;
					turn2SubUserGroup(contactUserGroup);
				}else if(o instanceof ContactUser){
					ContactUser contactUser = (ContactUser) o;
					if(fromTeId != null && contactUser != null && contactUser.getId() != null){
						Intent intent = new Intent();
						intent.putExtra("fromTeId", fromTeId);
						intent.putExtra("userId", contactUser.getId());
						intent.putExtra("chatInChat", isCanChatInChat);
						intent.setClass(SubUserGroupActivity.this, UserProfileActivity.class);
						startActivityForResult(intent, 152);
					}
				}
				// Sent after every tap, including taps that open nothing, so the adapter redraws
				// its rows.
				handler.sendEmptyMessage(REFRESH_CURLIST);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Because getCount includes the footer, this fires when the footer is the last
				// visible row and scrolling has stopped.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
					//滚到底部且尚未全部加载
					if(!allGroupsDone||!allUsersDone){
						// Paging only starts once at least one full page of rows is on screen.
						if(list.size() >= limit){
							if(listView.getFooterViewsCount() > 0){
								showFooterLoadingState();
							}
							getSubData(false);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		getSubData(true);
	}
	
	/**
	 * With isFrist true it always restarts groups at offset 0 under a dialog; otherwise it picks
	 * the next page from the flags, groups before users, and does nothing once both are done.
	 */
	private void getSubData(boolean isFrist){
		if(isFrist){
			showLoadingDialog();
			getSubUserGroups(userGroupId,0);
		}else{
			if(!allGroupsDone){
				// list holds only groups until allGroupsDone, so its size is the group offset;
				// e.g. after 20 groups the next query starts at 20.
				getSubUserGroups(userGroupId,list.size());
			}else if(allGroupsDone && !allUsersDone){
				// Users use their own count as offset because list also contains the groups.
				getSubUsers(userGroupId,subUserList.size());
			}else if(allGroupsDone && allUsersDone){
				//完成
			}
		}
	}
	
	/**
	 * 查询通讯录
	 */
	private void getSubUserGroups(String groupId,int offset) {
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUserGroups", groupId,offset,limit,null);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					@SuppressWarnings("unchecked")
					SortedMap<String,ContactUserGroup> contactList = (SortedMap<String, ContactUserGroup>) result
							.getResult();
					
					// A page of exactly 20 leaves the flag unset, so one more, possibly empty,
					// group query runs before users begin.
					if(contactList.size()<limit){
						allGroupsDone = true;
					}
					subGroupList.putAll(contactList);
					
                    // The result is handed to the handler instead of changing list or views inside
                    // the listener.
                    Message message = handler.obtainMessage();
                    message.what = GET_USERGROUPS_SUCCESS;
                    message.obj = contactList;
                    handler.sendMessage(message);
					
					break;
				case Failed:
					Message err = handler.obtainMessage();
					err.what = GET_USERGROUPS_FAILED;
					err.obj = result.getError().getMessage();
					handler.sendMessage(err);
					break;
				}
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message message = handler.obtainMessage();
			message.what = GET_USERGROUPS_FAILED;
			message.obj = e.getMessage();
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 查询通讯录
	 */
	private void getSubUsers(String groupId, int offset) {
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUsers", groupId, offset, limit, false, false,null);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					@SuppressWarnings("unchecked")
					SortedMap<String,ContactUser> contactList = (SortedMap<String, ContactUser>) result.getResult();
					
					subUserList.putAll(contactList);
					
					// Counting users before the done check gives the same next offset as the group
					// order does.
					if(contactList.size()<limit){
						allUsersDone = true;
					}
					
                    Message message = handler.obtainMessage();
                    message.what = GET_USERS_SUCCESS;
                    message.obj = contactList;
                    handler.sendMessage(message);
					
					break;
				case Failed:
					Message err = handler.obtainMessage();
					err.what = GET_USERS_FAILED;
					err.obj = result.getError().getMessage();
					handler.sendMessage(err);
					break;
				}
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message message = handler.obtainMessage();
			message.what = GET_USERS_FAILED;
			message.obj = e.getMessage();
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Handler 进行消息提示显示
	 */
	private Handler handler = new Handler() {
		// The handler is created as a field, so it uses the looper of the thread that builds the
		// activity; all list and adapter changes happen here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETALLUSERGROUP_SUCCESS:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				adapter.setDataList(list);
				adapter.notifyDataSetChanged();
				break;
			case GETALLUSERGROUP_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				String error = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error, Toast.LENGTH_LONG)
						.show();
				break;
			case REFRESH_CURLIST:
				adapter.notifyDataSetChanged();
				break;
			case CLICKED_SHOCK_IV:

				String info = (String) msg.obj;
				// The key must name a group entry, since the value is cast to ContactUserGroup.
				ContactUserGroup group = (ContactUserGroup) list.get(info);
				turn2SubUserGroup(group);
				break;
			case GET_USERGROUPS_SUCCESS:
				// This runs before putAll, so on the first page list is still empty and the footer
				// stays hidden until a scroll shows the loading state.
				showFooterMoreState();
				@SuppressWarnings("unchecked")
				SortedMap<String,ContactUserGroup> contactList = (SortedMap<String, ContactUserGroup>) msg.obj;
				list.putAll(contactList);
				// A full page means more groups may follow, so loading stops and waits for a
				// scroll; a short page chains into getSubData(false), which now fetches the first
				// user page while the dialog stays up.
				if(contactList.size() == limit){
					ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
					handler.sendEmptyMessage(REFRESH_CURLIST);
				}else{
					getSubData(false);
				}
				break;
			case GET_USERGROUPS_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				error = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error,
						Toast.LENGTH_LONG).show();
				break;
			case GET_USERS_SUCCESS:
				// The footer is removed only when both groups and users are exhausted; otherwise
				// it returns to the idle label.
				if(allGroupsDone && allUsersDone && listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}else{
					showFooterMoreState();
				}
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				@SuppressWarnings("unchecked")
				SortedMap<String,ContactUser> userList = (SortedMap<String, ContactUser>) msg.obj;
				list.putAll(userList);
				handler.sendEmptyMessage(REFRESH_CURLIST);
				break;
			case GET_USERS_FAILED:
				ProgressDialogUtil.dismiss(SubUserGroupActivity.this);
				error = (String) msg.obj;
				Toast.makeText(SubUserGroupActivity.this, error,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	

	protected void showLoadingDialog() {

		// Cancelling the dialog passes a pattern that spans every /lornevo/ path, not only this
		// screen's two query paths.
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						CommandCenter.getInstance().cancelCommand(
								"/lornevo/.*");
						dialog.dismiss();
					}
				});
	}
	
	
	/**
	 * Starts another instance for the child, carrying fromTeId and chatInChat so the whole
	 * drill-down behaves the same; a null group is ignored.
	 */
	protected void turn2SubUserGroup(ContactUserGroup contactUserGroup) {
		if(contactUserGroup != null){
			Intent intent = new Intent();
			intent.putExtra("userGroupId", contactUserGroup.getId());
			intent.putExtra("userGroupName", contactUserGroup.getName());
			intent.putExtra("fromTeId", fromTeId);
			intent.putExtra("chatInChat", isCanChatInChat);
			intent.setClass(SubUserGroupActivity.this, SubUserGroupActivity.class);
			startActivity(intent);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			case android.R.id.home:
				if (AppBuffer.ContactStackList.contains(this)) {
					AppBuffer.ContactStackList.remove(this);
				}
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of back is handled, so a held key does not repeat the removal;
		// super still receives the event afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (AppBuffer.ContactStackList.contains(this)) {
				AppBuffer.ContactStackList.remove(this);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityDestroy() {
		// Removing here also covers finishes that did not come through back or home.
		AppBuffer.ContactStackList.remove(this);
		super.onActivityDestroy();
	}

}
