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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.HeaderGridView;
import com.lornevo.ui.adapter.GroupMembersAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 链接成员
 *
 * The members of a launcher link (extra ueId), as GroupMemberListFragment shows a chat's: read from
 * the chat server through /lornevo/ILauncherModule/getDetailUeById, admins first. With the link's
 * participant permission an add tile opens the people picker (CreateChatGroupActivity, from 104
 * for a link) and Edit opens the removal list (HandleMembersActivity, model 1); the menu opens the
 * link's settings (UeSettingActivity). The list is read again when those screens report a change
 * on UERECIVER_ACTION (130 members added, 131 admins set, 132 permission changed).
 */
public class UeMemberListActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "UeMemberListActivity";

	private static final int GETUE_SUCCESS = 0;
	private static final int GETUE_FAILED = 1;
	private static final int REQUESTCODE_EDITMEMBER = 2;
	private static final int MENU_SETTING = 1;
	private static final String ADD_TILE_ID = "aaaaaaaaaa";

	private String ueId;
	private UrlEntity curUe;
	private final SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
	private final SortedMap<String, SimpleUser> admins = new SortedMap<String, SimpleUser>();
	private HeaderGridView gridView;
	private GroupMembersAdapter adapter;
	private TextView memberNumTv;
	private TextView memberEditTv;
	private TextView noPermTv;
	private UeActionReciver receiver;
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.fragment_groupmember_list);
		ueId = getIntent().getStringExtra("ueId");
		curUe = getRuntime().getAllUrlEntity().get(ueId);
		initActionBar();
		initView();
		receiver = new UeActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AppBuffer.UERECIVER_ACTION));
		getUeDetail();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			if (curUe != null && curUe.getTitle() != null) {
				actionBar.setTitle(curUe.getTitle());
			}
		}
	}

	private void initView() {
		noPermTv = (TextView) findViewById(R.id.noperm_showpart_tv);
		View headerView = LayoutInflater.from(this).inflate(R.layout.group_member_header, null);
		memberNumTv = (TextView) headerView.findViewById(R.id.gr_members_num_tv);
		memberEditTv = (TextView) headerView.findViewById(R.id.gr_members_edit_btn);
		memberEditTv.setOnClickListener(this);
		memberEditTv.setVisibility(View.INVISIBLE);
		gridView = (HeaderGridView) findViewById(R.id.member_gridv);
		gridView.addHeaderView(headerView);
		adapter = new GroupMembersAdapter(this, null, curUe != null ? curUe.getTitle() : null, curUe != null ? curUe.getPerm() : null);
		adapter.setData(list, admins);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			int pos = position - gridView.getHeaderViewCount() * gridView.getNumColumns();
			if (pos < 0 || pos >= list.size()) {
				return;
			}
			ContactUserGroup ug = list.get(pos);
			if (ug.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {
				Intent intent = new Intent(this, SubUserGroupActivity.class);
				intent.putExtra("userGroupId", ug.getId());
				intent.putExtra("userGroupName", ug.getName());
				intent.putExtra("chatInChat", true);
				startActivity(intent);
			} else if (ug.getType() == ContactUserGroup.VIEWTYPE_USER) {
				Intent intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("userId", ug.getId());
				intent.putExtra("chatInChat", true);
				startActivity(intent);
			} else if (ug.getType() == ContactUserGroup.VIEWTYPE_LOCAL_ADD) {
				Intent intent = new Intent(this, CreateChatGroupActivity.class);
				intent.putExtra("wherefrom", AcuConstant.FROM_UE_ADDPARTIES);
				intent.putExtra("modleType", 1);
				intent.putExtra("curIsRoot", true);
				intent.putExtra("sessionId", ueId);
				intent.putExtra("ueType", curUe.getType());
				startActivity(intent);
			}
		});
	}

	private static boolean canEditMembers(UrlEntity ue) {
		return ue != null && ue.getPerm() != null && ue.getPerm().getEditParticipants() == UrlEntity.Permission.EDITPARTICIPANTS_ALLOW;
	}

	/**
	 * The link's members, admins first, behind the add tile when members may be added.
	 */
	static SortedMap<String, ContactUserGroup> buildMemberList(UrlEntity ue) {
		SortedMap<String, ContactUserGroup> members = new SortedMap<String, ContactUserGroup>();
		if (canEditMembers(ue)) {
			ContactUserGroup addTile = new ContactUserGroup();
			addTile.setId(ADD_TILE_ID);
			addTile.setType(ContactUserGroup.VIEWTYPE_LOCAL_ADD);
			members.put(addTile.getId(), addTile);
		}
		members.putAll(DataUtil.sortTeAndUeParticipantsByLetter(ue.getParticipants(), ue.getAdmins(), null));
		return members;
	}

	private void showUe(UrlEntity ue) {
		curUe = ue;
		list.clear();
		admins.clear();
		if (ue.getAdmins() != null) {
			for (SimpleUser su : ue.getAdmins()) {
				if (su != null) {
					admins.put(su.getId(), su);
				}
			}
		}
		boolean canView = ue.getPerm() == null || ue.getPerm().getViewParticipants() == UrlEntity.Permission.VIEWPARTICIPANTS_ALLOW;
		noPermTv.setVisibility(canView ? View.GONE : View.VISIBLE);
		gridView.setVisibility(canView ? View.VISIBLE : View.GONE);
		if (canView) {
			list.putAll(buildMemberList(ue));
		}
		memberEditTv.setVisibility(canEditMembers(ue) ? View.VISIBLE : View.INVISIBLE);
		int memberNum = ue.getParticipants() != null ? ue.getParticipants().length : 0;
		memberNumTv.setText(getString(R.string.note_groupmember_membernum) + "(" + memberNum + ")");
		adapter = new GroupMembersAdapter(this, null, ue.getTitle(), ue.getPerm());
		adapter.setData(list, admins);
		gridView.setAdapter(adapter);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && ue.getTitle() != null) {
			actionBar.setTitle(ue.getTitle());
		}
	}

	private void getUeDetail() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
		Command command = Command.create("/lornevo/ILauncherModule/getDetailUeById", ueId);
		command.addOnCommandResultListener(result -> {
			Message msg = handler.obtainMessage();
			if (result.getResultType() == CommandResult.ResultType.Success && result.getResult() != null) {
				msg.what = GETUE_SUCCESS;
				msg.obj = result.getResult();
			} else {
				msg.what = GETUE_FAILED;
				msg.obj = result.getError() != null ? result.getError().getMessage() : null;
			}
			handler.sendMessage(msg);
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = GETUE_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == memberEditTv && curUe != null) {
			Intent intent = new Intent(this, HandleMembersActivity.class);
			intent.putExtra("modelType", 1);
			intent.putExtra("entityId", ueId);
			intent.putExtra("ue", curUe);
			intent.putExtra("ueType", curUe.getType());
			if (curUe.getCreator() != null) {
				intent.putExtra("entityCreatorId", curUe.getCreator().getId());
			}
			startActivityForResult(intent, REQUESTCODE_EDITMEMBER);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTING, Menu.NONE, R.string.ue_member_setting)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTING) {
			Intent intent = new Intent(this, UeSettingActivity.class);
			intent.putExtra("ueId", ueId);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_EDITMEMBER && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("dataChanged", false)) {
			getUeDetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	class UeActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			if (type == 130 || type == 131 || type == 132) {
				getUeDetail();
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<UeMemberListActivity> weakReference;

		MyHandler(UeMemberListActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UeMemberListActivity activity = weakReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ProgressDialogUtil.dismiss(activity);
			switch (msg.what) {
				case GETUE_SUCCESS:
					activity.showUe((UrlEntity) msg.obj);
					break;
				case GETUE_FAILED:
					LogEx.d(TAG, "getDetailUeById failed: " + msg.obj);
					if (msg.obj != null) {
						Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
