/*
 * Lets the user pick one person from a session's participants, or by drilling into organisation
 * groups, and returns the chosen entry as the result. Two maps share the work: tempList collects
 * every entry loaded for the current level, and list, which the adapter displays, is rebuilt from
 * tempList after each load and on every search. Loading starts with the session details for the
 * "teid" extra. Tapping a group clears tempList and chains a sub-group request into a sub-user
 * request through the handler, with each result merged into tempList. Tapping an entry of type 10
 * returns it with RESULT_OK. Command listeners only fill tempList and post messages; dialogs,
 * toasts and adapter refreshes happen in the handler.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.GroupNumberChoosedAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class GroupNumberChoosedActivity extends BaseActivity implements
		SearchActionListener {
	private String TAG = "BaseActivity";
	private GroupNumberChoosedAdapter adapter;
	private ListView listView;
	private SimpleUser loginer;
	private String teId;
	/**
	 * Entries the adapter shows; rebuilt from tempList only by the handler or by doSearchLogical.
	 */
	private SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
	/**
	 * Full set for the current level, written by command listeners and cleared before a new level
	 * loads.
	 */
	private SortedMap<String, ContactUserGroup> tempList = new SortedMap<String, ContactUserGroup>();
	private List<ContactUserGroup> userList = new ArrayList<ContactUserGroup>();
	private EditText searchEt;
	private ImageView deleteImg;
	private TextView searchTv;
	private boolean isFromSession = false;
	private static final int GETPARTICIPANTS_SUCCESS = 0;
	private static final int GETPARTICIPANTS_FAILED = 1;
	private static final int GET_USERGROUPS_SUCCESS = 2;
	private static final int GET_USERGROUPS_FAILED = 3;
	/**
	 * GET_USERGROUPS_SUCCESS continues the chain by requesting the users of the same group, and
	 * GETPARTICIPANTS_SUCCESS serves both participant and sub-user loads to copy tempList into
	 * list.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPARTICIPANTS_SUCCESS:
				ProgressDialogUtil.dismiss(GroupNumberChoosedActivity.this);
				if(list != null && list.size() > 0){
					list.clear();
				}
				if(list != null){
					// Copies the whole loaded level, so search text typed earlier no longer
					// filters the shown list.
					list.putAll(tempList);
				}
				LogEx.d(TAG, "GETPARTICIPANTS_SUCCESS list size = " + list.size());
				adapter.notifyDataSetChanged();
				break;
			case GETPARTICIPANTS_FAILED:
				ProgressDialogUtil.dismiss(GroupNumberChoosedActivity.this);
				String error = (String) msg.obj;
				Toast.makeText(GroupNumberChoosedActivity.this, error,
						Toast.LENGTH_LONG).show();
				break;
			case GET_USERGROUPS_SUCCESS:
				Bundle data = msg.getData();
				String groupId = data.getString("groupId");
				String parentCRID = data.getString("parentCRID");
				// The loading dialog stays open here; the chain ends at getSubUsers, whose success
				// or failure message dismisses it.
				getSubUsers(groupId, parentCRID);
				break;
			case GET_USERGROUPS_FAILED:
				ProgressDialogUtil.dismiss(GroupNumberChoosedActivity.this);
				String errorMsg = (String) msg.obj;
				Toast.makeText(GroupNumberChoosedActivity.this, errorMsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.group_number_choose);
		// Session id whose participants are loaded first.
		teId = getIntent().getStringExtra("teid");
		// Current user, left out of participants and sub-users so they cannot pick themselves.
		loginer = getRuntime().getCurrentUser();
		initActionBar();
		initView();
		// Must run before initData so the adapter exists when the handler calls
		// notifyDataSetChanged.
		initListView();
		initData();
	}

	private void initView() {
		searchEt = (EditText) findViewById(com.lornevo.acuchat.R.id.search_edit);
		deleteImg = (ImageView) findViewById(com.lornevo.acuchat.R.id.search_cancel);
		searchTv = (TextView) findViewById(com.lornevo.acuchat.R.id.search_btn);
		deleteImg.setVisibility(View.GONE);
		searchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// afterTextChanged already searches on every change; this button repeats the
				// search and hides the keyboard.
				doSearchLogical(searchEt.getText().toString().trim());
				Utils.hideSoftKeyboard(GroupNumberChoosedActivity.this);
			}
		});
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged, which hides this icon and searches
				// with an empty key.
				searchEt.setText("");
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				LogEx.d(TAG, "afterTextChanged str ===== " + s);
				String str = searchEt.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					deleteImg.setVisibility(View.GONE);
				} else {
					deleteImg.setVisibility(View.VISIBLE);
				}

				// An empty key matches every entry, because contains("") is true, so clearing the
				// field restores the full level.
				doSearchLogical(str);
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(searchEt.getText())) {
						doSearchLogical(searchEt.getText().toString().trim());
					}
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									searchEt.getWindowToken(), 0);
				}
				// Returning false leaves the editor action to default handling as well.
				return false;
			}
		});
	}

	/**
	 * Rebuilds list from tempList with the entries whose name contains the key in all lowercase or
	 * all uppercase; e.g. the key "Ann" becomes "ann" and "ANN", so a name "anna" matches while
	 * "Anna" matches neither.
	 */
	private void doSearchLogical(String keyStr) {
		list.clear();
		ContactUserGroup group;
		for (int i = 0; i < tempList.size(); i++) {
			group = tempList.get(i);
			if (group.getName().contains(keyStr.toLowerCase())
					|| group.getName().contains(keyStr.toUpperCase())) {
				list.put(group.getId(), group);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		// Dismissed by the participant success or failure message.
		ProgressDialogUtil.showLoading(GroupNumberChoosedActivity.this);
		getParticipants(teId);
	}

	private void initListView() {
		listView = (ListView) findViewById(com.lornevo.acuchat.R.id.group_number_choose_listview);
		adapter = new GroupNumberChoosedAdapter(GroupNumberChoosedActivity.this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactUserGroup contactUserGroup = list.get(position);
				// Type 10 is the value getSubUsers gives to entries built from users; such an
				// entry is returned as the pick, and any other is opened as a group.
				if (contactUserGroup.getType() == 10) {
					userList.add(contactUserGroup);

					Intent groupInfoIntent = new Intent();
					groupInfoIntent.putExtra("contactUserGroup", contactUserGroup);
					setResult(RESULT_OK, groupInfoIntent);
					finish();
				} else {

					// tempList is emptied before loading the sub-level, so the group and user
					// results that follow replace the current level instead of adding to it.
					if (tempList != null && tempList.size() > 0) {
						tempList.clear();
					}
					ProgressDialogUtil.showLoading(GroupNumberChoosedActivity.this);
					// The company relation is passed on as parentCRID through both of the
					// following requests.
					getSubUserGroups(contactUserGroup.getId(),
							contactUserGroup.getCompanyRelation());
				}
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar,
					R.drawable.actionbar_back);
			ActionBarUtil.setBackgroundDrawable(actionBar, this);
			actionBar.setTitle(getString(R.string.choose_someone_noticed));
		}

	}

	// 获取参与者
	private void getParticipants(String teId) {
		LogEx.d(TAG, "getParticipants");
		Command command = Command.create(
				"/lornevo/ISessionModule/getDetailTeById", teId);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					TopicEntity topic = (TopicEntity) result.getResult();
					SortedMap<String, ContactUserGroup> topicParticipants = DataUtil
							.sortTeAndUeParticipantsByLetter(
									topic.getParticipants(),
									topic.getAdmins(), null);
					// An empty result leaves tempList unchanged.
					if(topicParticipants.size() > 0){
						if(tempList != null && tempList.size() > 0){
							tempList.clear();
						}
						ContactUserGroup group;
						for(int i = 0; i < topicParticipants.size(); i++){
							group = topicParticipants.get(i);
							tempList.put(group.getId(), group);
						}
					}
					// Removes the logged-in user so they cannot be picked.
					if(tempList.containsKey(loginer.getId())){
						tempList.remove(loginer.getId());
					}
					LogEx.d(TAG,"getParticipants resutl temp size = " + tempList.size());
					handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
					break;
				case Failed:
					Message failMsg = handler.obtainMessage();
					failMsg.obj = result.getError().getMessage();
					failMsg.what = GETPARTICIPANTS_FAILED;
					handler.sendMessage(failMsg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message failMsg = handler.obtainMessage();
			failMsg.obj = e.getMessage();
			failMsg.what = GETPARTICIPANTS_FAILED;
			handler.sendMessage(failMsg);
		}
	}

	private void getSubUserGroups(final String groupId, final String parentCRID) {
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUserGroups", groupId, 0,
				Integer.MAX_VALUE - 1, parentCRID);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					SortedMap<String, ContactUserGroup> groupList = (SortedMap<String, ContactUserGroup>) result
							.getResult();
					// Merged into tempList, which the click handler has just emptied; sub-groups
					// are added now and sub-users by the next request.
					tempList.putAll(groupList);
					Message msg = handler.obtainMessage();
					Bundle data = new Bundle();
					data.putString("groupId", groupId);
					data.putString("parentCRID", parentCRID);
					msg.what = GET_USERGROUPS_SUCCESS;
					msg.setData(data);
					// Carries groupId and parentCRID so the handler can request getSubUsers for
					// the same group.
					handler.sendMessage(msg);
					break;
				case Failed:
					Message failMsg = handler.obtainMessage();
					failMsg.what = GET_USERGROUPS_FAILED;
					failMsg.obj = result.getError().getMessage();
					handler.sendMessage(failMsg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			// A send failure ends the chain: getSubUsers is not requested, and the handler
			// dismisses the dialog and shows the error.
			Message failMsg = handler.obtainMessage();
			failMsg.what = GET_USERGROUPS_FAILED;
			failMsg.obj = e.getMessage();
			handler.sendMessage(failMsg);
		}
	}

	// 获取子部门的员工
	private void getSubUsers(String groupId, String parentCRID) {
		Command command = Command.create(
				"/lornevo/ISessionModule/getSubUsers", groupId, 0,
				Integer.MAX_VALUE - 1, false, false, parentCRID);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCommandResult(CommandResult result) {
				ContactUserGroup group;
				ContactUser user;
				switch (result.getResultType()) {
				case Success:
					SortedMap<String, ContactUser> userList = (SortedMap<String, ContactUser>) result
							.getResult();
					LogEx.d(TAG, "getSubUsers result size = " + userList.size());
					for(int i = 0; i < userList.size(); i++){
						user = userList.get(i);
						// Each user except the current one becomes a type-10 entry keyed by user
						// id, next to the sub-groups already in tempList.
						if(!TextUtils.equals(user.getId(), loginer.getId())){
							group = new ContactUserGroup();
							group.setId(user.getId());
							group.setType(10);
							group.setName(user.getName());
							group.setIcon(user.getIcon());
							tempList.put(group.getId(), group);
						}
					}
					// Reuses the participant success message, which copies tempList, groups and
					// users together, into list and refreshes the view.
					handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
					break;
				case Failed:
					Message failMsg = handler.obtainMessage();
					failMsg.what = GETPARTICIPANTS_FAILED;
					failMsg.obj = result.getError().getMessage();
					handler.sendMessage(failMsg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message failMsg = handler.obtainMessage();
			failMsg.what = GETPARTICIPANTS_FAILED;
			failMsg.obj = e.getMessage();
			handler.sendMessage(failMsg);
		}
	}

	@Override
	public void onTextClearn() {

	}

}
