/*
 * Shows a group's members, and any sub-groups, in a grid with a header, and lets the user open a
 * member, add members or edit the list. The rows come from the shared AppBuffer.groupMembers cache
 * when it already holds data, or else from a "getDetailTeById" command whose result reaches
 * myHandler as a message. myHandler is the single place where the list, the adapter and the header
 * count are refreshed. Local broadcasts, and results from the member editor, also post messages to
 * it, so every kind of update goes through the same rebuild steps.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.CreateChatGroupActivity;
import com.lornevo.activities.HandleMembersActivity;
import com.lornevo.activities.SubUserGroupActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.HeaderGridView;
import com.lornevo.ui.adapter.GroupMembersAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.UserCacheManager;

import java.util.HashMap;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class GroupMemberListFragment extends ListFragment implements View.OnClickListener {

    /**
     * Message codes handled by myHandler; 4 is also used as the request code for the member
     * editor.
     */
    private static final int GETPARTICIPANTS_SUCCESS = 0;
    private static final int GETPARTICIPANTS_FAILED  = 1;
    private static final int REFRESH_UI              = 2;
    private static final int ADD_GRMEMBERS_SUCCESS   = 3;
    
    private static final int REQUST_CODE_OPEN_EDITMEMBERVIEW  = 4;
    private static final int REFRESH_4_DATACHANGED            = 5;
    private static final int REFRESH_4_GETDATA_FROMSERVER     = 6;
    private static final int PERM_HAD_CHANGED                 = 7;
	
	private static final String TAG = GroupMemberListFragment.class.getName();
	
	private Activity activity;
	private GroupMembersAdapter adapter;
	/**
	 * Holds the rows the adapter shows; when adding is permitted it starts with one local "add"
	 * entry, which other code relies on being index 0.
	 */
	private SortedMap<String, ContactUserGroup> list;
	/**
	 * Passed to the adapter together with list, so replacing its contents inside the command
	 * callback changes what the adapter sees.
	 */
	private SortedMap<String, SimpleUser> admins; //用户组管理员
	private TopicEntity curTe;         //当前的群组实体
	private TopicEntity.Permission permission;                   //权限
	private HeaderGridView gridView;
	private View headerView;
	private TextView grMemberNumTv;
	private TextView grMemberEditTv;
	private TextView noPerShowPartTv;
	private GrMembersActionReciver receiver;
	private boolean needRefreshUIAfterPermChanged = false;
	
	public GroupMemberListFragment() {};
	
	/**
	 * Only this constructor sets curTe; with the no-argument one, onActivityCreated skips all
	 * setup and only logs a warning.
	 */
	public GroupMemberListFragment(TopicEntity te){
		curTe       = te;
		permission  = curTe.getPerm();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_groupmember_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogEx.d(TAG, "onActivityCreated");
		this.list   = new SortedMap<String, ContactUserGroup>();
		this.admins = new SortedMap<String, SimpleUser>();
		
		// Every later step reads curTe, so without it nothing is built and no receiver is
		// registered.
		if(null != curTe){
			this.initHeaderView();
			this.initListView();
			this.registerBroadcastReceiver();
			this.initData();
		}else{
			LogEx.w(TAG, "curTe is null");
		}
	}

	/**
	 * Builds the header that shows the member count and the edit button; the button is shown only
	 * when deleting participants is allowed.
	 */
	private void initHeaderView() {
		headerView            = LayoutInflater.from(activity).inflate(R.layout.group_member_header, null);
		grMemberNumTv         = (TextView) headerView.findViewById(R.id.gr_members_num_tv);
		grMemberEditTv        = (TextView) headerView.findViewById(R.id.gr_members_edit_btn);
		grMemberEditTv.setOnClickListener(this);
		
		if(TopicEntity.Permission.DELETEPARTICIPANTS_ALLOW == curTe.getPerm().getDeleteParticipants()){
			grMemberEditTv.setVisibility(View.VISIBLE);
		}else{
			grMemberEditTv.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Uses views from the host activity rather than this fragment's own view, so the activity's
	 * layout must contain member_gridv and noperm_showpart_tv.
	 */
	private void initListView() {
		noPerShowPartTv = (TextView) activity.findViewById(R.id.noperm_showpart_tv);		
		LogEx.d(TAG, "initListView");
		gridView = (HeaderGridView) activity.findViewById(R.id.member_gridv);
		gridView.addHeaderView(headerView);

		adapter = new GroupMembersAdapter(activity, null, curTe.getTitle(), curTe.getPerm());
		// The adapter is given the same map objects that the handler later clears and refills, so
		// notifyDataSetChanged is enough to show new contents.
		adapter.setData(list, admins);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			int pos = position - 3;//还有Header组件也占用了内容组件的子布局id
			// For example, position 3 maps to list index 0, which is the add entry when adding is
			// permitted; positions 0 to 2 are ignored.
			if(pos < 0){
				return;
			}
			ContactUserGroup ug = list.get(pos);
			// 点击子群组
			int type = ug.getType();		
			if (type == ContactUserGroup.VIEWTYPE_USERGROUP) {
				Intent intent = new Intent(activity, SubUserGroupActivity.class);
				intent.putExtra("userGroupId", ug.getId());
				intent.putExtra("userGroupName", ug.getName());
				intent.putExtra("chatInChat", permission.getChatInChat() == TopicEntity.Permission.CHATINCHAT_ALLOW ? true : false);
				intent.putExtra("fromTeId", curTe.getId());
				startActivity(intent);
			}else if (ug.getType() == ContactUserGroup.VIEWTYPE_USER){
				Intent parentIntent = new Intent();
				parentIntent.putExtra("fromTeId", curTe.getId());
				parentIntent.putExtra("userId", ug.getId());
				parentIntent.putExtra("chatInChat", permission.getChatInChat() == TopicEntity.Permission.CHATINCHAT_ALLOW ? true : false);
				parentIntent.setClass(activity, UserProfileActivity.class);
				// Result code 152 is not handled in onActivityResult, so whatever the profile
				// screen returns here is ignored.
				startActivityForResult(parentIntent, 152);
			}else if(ug.getType() == ContactUserGroup.VIEWTYPE_LOCAL_ADD){
				dealWithAddOrCreateNewLogical();
			}
		});
	}
	
	/**
	 * A non-empty cache is shown without asking the server; only an empty cache triggers the
	 * loading dialog and a fetch. Without the show-participants permission, the grid and list are
	 * hidden instead.
	 */
	private void initData(){
		LogEx.d(TAG, "initData");
		if(TopicEntity.Permission.SHOWPARTICIPANTS_ALLOW == permission.getShowParticipants()){
			this.noPerShowPartTv.setVisibility(View.GONE);
			if(AppBuffer.groupMembers.size() > 0){
				// Called before putAll so that the add entry is inserted at index 0 ahead of the
				// real members.
				this.checkAddPermission();
				list.putAll(AppBuffer.groupMembers);
				if(AppBuffer.groupAdmins.size() > 0){
					admins.putAll(AppBuffer.groupAdmins);
				}
				
				this.showPartiesNumLogical();	
				myHandler.sendEmptyMessage(REFRESH_UI);
			}else{
				showLoadingDialog();
				getParticipants(curTe.getId());
			}
		}else{
			this.noPerShowPartTv.setVisibility(View.VISIBLE);
			this.gridView.setVisibility(View.GONE);
			this.getListView().setVisibility(View.GONE);
		}
	}
	
	/**
	 * 权限变更了需要重新设置权限的组件显示隐藏问题
	 */
	private void refreshUIAfterNewPerm(){
		// Re-runs the edit-button visibility check from initHeaderView against the permission that
		// was just received.
		this.needRefreshUIAfterPermChanged = false;
		if(TopicEntity.Permission.DELETEPARTICIPANTS_ALLOW == curTe.getPerm().getDeleteParticipants()){
			this.grMemberEditTv.setVisibility(View.VISIBLE);
		}else{
			this.grMemberEditTv.setVisibility(View.INVISIBLE);
		}
	}
	
	//显示加载提示框
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels every command whose path matches the pattern, not
				// only the fetch started here.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 根据权限来判断是否需加新增画面
	 */
	private void checkAddPermission() {
		// Both permission values insert the same placeholder row; the difference between them is
		// applied later, in dealWithAddOrCreateNewLogical.
		if (TopicEntity.Permission.ADDPARTICIPANTS_ONLEYADD == permission.getAddParticipants()) {
			ContactUserGroup ug = new ContactUserGroup();
			ug.setId("aaaaaaaaaa");
			ug.setType(ContactUserGroup.VIEWTYPE_LOCAL_ADD);
			list.insert(0, ug.getId(), ug);
		} else if (TopicEntity.Permission.ADDPARTICIPANTS_TONEW == permission.getAddParticipants()){
			ContactUserGroup ug = new ContactUserGroup();
			ug.setId("aaaaaaaaaa");
			ug.setType(ContactUserGroup.VIEWTYPE_LOCAL_ADD);
			list.insert(0, ug.getId(), ug);
		}
	}
	
	/**
	 * 统计群组的组员数量
	 */
	private void showPartiesNumLogical(){
		// The count leaves out the add row unless adding is denied. For example, 101 entries with
		// adding allowed give 100, which is shown as "99+".
		int grMemberNum = 0;
		if(permission.getAddParticipants() == TopicEntity.Permission.ADDPARTICIPANTS_DENNY){
			grMemberNum     = list.size();		
		}else{
			grMemberNum     = list.size() - 1;  //减去+ 号的图标
		}
		
		LogEx.d(TAG, "showPartiesNumLogical list.size = " + list.size() + "  grMemberNum= "+grMemberNum);
		// A count of zero or less leaves the previous header text unchanged.
		if(grMemberNum > 0){
			grMemberNumTv.setText(grMemberNum > 99 ? "99+": grMemberNum+"");
		}
	}
	
	private void dealWithAddOrCreateNewLogical(){
		Intent intent = new Intent(activity, CreateChatGroupActivity.class);
		intent.putExtra("wherefrom", AcuConstant.FROM_TE_ADDPARTIES);
		intent.putExtra("curIsRoot", true);
		intent.putExtra("addPartiesAction", permission.getAddParticipants());
		intent.putExtra("sessionId", curTe.getId());
		intent.putExtra("modleType", 0);
		// In the TONEW mode the intent also carries the uid returned by getTeCreator, if that user
		// is in the cache.
		if(curTe.getPerm().getAddParticipants() == TopicEntity.Permission.ADDPARTICIPANTS_TONEW){
			//如果是仅群主的话要带上群主的UID
			SimpleUser creator = getTeCreator();
			if(null != creator){
				intent.putExtra("singleChatUid", creator.getId());
			}
		}
		startActivity(intent);
	}
	
	/**
	 * Returns the cached user for the first non-null id in pIds that is not the current user, or
	 * null when there is no such id or that user is not cached.
	 */
	private SimpleUser getTeCreator(){
		if(null != curTe.getpIds()){
			SimpleUser currUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
			for(String tempUid : curTe.getpIds()){
				if(null != tempUid && !tempUid.equals(currUser.getId())){
					return UserCacheManager.getInstance().getUserIfExist(tempUid);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Registered only when curTe is set; onDestroy unregisters the same receiver object.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(AppBuffer.SESSIONINFORECEIVER_ACTION);
		this.receiver = new GrMembersActionReciver();
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
	}
	
	/**
	 * Sends the detail command; success, failure and a send exception each become a handler
	 * message, so the dialog is dismissed and the list rebuilt from within myHandler.
	 */
	private void getParticipants(String teId) {
		Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);
		command.addOnCommandResultListener(resutl->{
			switch (resutl.getResultType()) {
			case Success:
				TopicEntity te = (TopicEntity) resutl.getResult();
				//收到新的权限内容时
				if(null != te && null != this.curTe){
					this.curTe.setPerm(te.getPerm());
					this.permission = te.getPerm();
				}
				// Admins are replaced in place both in this fragment's map and in the shared
				// cache; an empty or missing admin array keeps the old ones.
				if(null != te && null != te.getAdmins() && te.getAdmins().length > 0){
					admins.clear();
					for(SimpleUser su : te.getAdmins()){
						this.admins.put(su.getId(), su);
					}
					AppBuffer.groupAdmins.clear();
					AppBuffer.groupAdmins.putAll(admins);
				}
				
				if(null == te){
					this.myHandler.sendEmptyMessage(GETPARTICIPANTS_FAILED);
					break;
				}
				// The sorted result is copied into a fresh map keyed by id, so a repeated id keeps
				// a single entry.
				SortedMap<String, ContactUserGroup> resultTemp = DataUtil.sortTeAndUeParticipantsByLetter(te.getParticipants(), te.getAdmins(), null);
				SortedMap<String, ContactUserGroup> sm = new SortedMap<String, ContactUserGroup>();
				if(resultTemp.size() > 0){//再填入数据
					for(int i = 0; i < resultTemp.size(); i++){
						ContactUserGroup ug = resultTemp.get(i);
						sm.put(ug.getId(), ug);
					}
				}
				
				LogEx.d(TAG, "getParticipants resutl temp size = "+sm.size());
				Message msg = this.myHandler.obtainMessage();
				msg.obj     = sm;
				msg.what    = GETPARTICIPANTS_SUCCESS;
				this.myHandler.sendMessage(msg);
				break;
			case Failed:
				msg         = this.myHandler.obtainMessage();
				msg.obj     = resutl.getError().getMessage();
				msg.what    = GETPARTICIPANTS_FAILED;
				this.myHandler.sendMessage(msg);
				break;
			default:
				break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = this.myHandler.obtainMessage();
			msg.obj     = e.getMessage();
			msg.what    = GETPARTICIPANTS_FAILED;
			this.myHandler.sendMessage(msg);
		}
	}
	
	private Handler myHandler = new Handler(){
		@SuppressWarnings("unchecked")
	    public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETPARTICIPANTS_SUCCESS:
				// The result may arrive after the fragment is detached; in that case the list and
				// cache are not touched.
				if(!isAdded() || activity == null){
					return;
				}
				ProgressDialogUtil.dismiss(activity);
				SortedMap<String, ContactUserGroup> sm = (SortedMap<String, ContactUserGroup>)msg.obj;
				// The shared cache is overwritten with the server result, so later initData calls
				// show it without fetching again.
				AppBuffer.groupMembers.clear();
				if(sm.size() > 0){
					AppBuffer.groupMembers.putAll(sm);
				}
				list.clear();
				// Clear, then insert the add entry, then putAll, so the add entry stays at index 0
				// after every rebuild.
				checkAddPermission();
				list.putAll(sm);
				showPartiesNumLogical();
				
				LogEx.d(TAG, "GETPARTICIPANTS_SUCCESS list size = "+list.size());
				adapter.notifyDataSetChanged();
				refreshUIAfterNewPerm();
				break;
			case GETPARTICIPANTS_FAILED:
				// Unlike the success case, this only needs a host activity for the dialog and the
				// toast.
				if(activity == null){
					return;
				}
				
				ProgressDialogUtil.dismiss(activity);	
				String errorMsg = (String) msg.obj;
				Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
				break;
			case REFRESH_UI:
				
				adapter.notifyDataSetChanged();
				break;

			case ADD_GRMEMBERS_SUCCESS:
				LogEx.d(TAG, "befor add new data list size = "+list.size());
				// New rows for this group are read from AppBuffer.addResutlMap under "usergroups"
				// and "users", then appended to both the list and the cache.
				if(AppBuffer.addResutlMap.containsKey(curTe.getId())){
					HashMap<String, SortedMap<String, ContactUserGroup>> hm = AppBuffer.addResutlMap.get(curTe.getId());
					if(hm.containsKey("usergroups")){
						SortedMap<String, ContactUserGroup> ugMap = hm.get("usergroups");
						if(null != ugMap && ugMap.size() > 0){
							LogEx.d(TAG, "new ugMap size = "+ugMap.size());
							list.putAll(ugMap);
							AppBuffer.groupMembers.putAll(ugMap);
						}
					}
					
					if(hm.containsKey("users")){
						SortedMap<String, ContactUserGroup> userMap = hm.get("users");
						if(null != userMap && userMap.size() > 0){
							LogEx.d(TAG, "new userMap size = "+userMap.size());
							list.putAll(userMap);
							AppBuffer.groupMembers.putAll(userMap);
						}
					}
					
					LogEx.d(TAG, "after add new data list size = "+list.size());
					myHandler.sendEmptyMessage(REFRESH_UI);
					// The whole addResutlMap is cleared, including entries stored for other
					// groups.
					AppBuffer.addResutlMap.clear();
				}
				showPartiesNumLogical();
				break;
			case REFRESH_4_DATACHANGED:
				// Rebuilds the list from the cache after removals, using the same order as the
				// success case so the add entry stays first.
				list.clear();
				checkAddPermission();
				list.putAll(AppBuffer.groupMembers);//新增和删除时都保持最新的通讯录对象
				showPartiesNumLogical();
				LogEx.d(TAG, "REFRESH_4_DATACHANGED list size = "+list.size());
				myHandler.sendEmptyMessage(REFRESH_UI);
				break;
			case REFRESH_4_GETDATA_FROMSERVER:
				showLoadingDialog();
				getParticipants(curTe.getId());
				break;
			case PERM_HAD_CHANGED:
				needRefreshUIAfterPermChanged = true;
				// Sets the flag and then triggers a full reload, which shows the loading dialog
				// and fetches the group again.
				myHandler.sendEmptyMessage(REFRESH_4_GETDATA_FROMSERVER);
				break;
			default:
				break;
			}
	    };
	};
	
	
	class GrMembersActionReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(AppBuffer.SESSIONINFORECEIVER_ACTION)){
				// Type 105 appends added members from the shared map, 108 reloads from the server,
				// and 109 reloads after a permission change; any other value, including a missing
				// extra (-1), is ignored.
				int action = intent.getIntExtra("type", -1);
				switch (action) {
				case 105:
					myHandler.sendEmptyMessage(ADD_GRMEMBERS_SUCCESS);
					break;
				case 108:
					myHandler.sendEmptyMessage(REFRESH_4_GETDATA_FROMSERVER);
					break;
				case 109:
					myHandler.sendEmptyMessage(PERM_HAD_CHANGED);
					break;
				default:
					break;
				}
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This uses the activity field, which onDetach sets to null.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		// Opens the member editor for this group; its result is handled in onActivityResult under
		// REQUST_CODE_OPEN_EDITMEMBERVIEW.
		if(v == grMemberEditTv){
			Intent it = new Intent(activity, HandleMembersActivity.class);
			it.putExtra("modelType", 0);
			it.putExtra("entityId", curTe.getId());
			it.putExtra("entityCreatorId", curTe.getCreatorUId());
			startActivityForResult(it, REQUST_CODE_OPEN_EDITMEMBERVIEW);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with data is processed, and the list is rebuilt only when dataChanged
		// is true and removedIds is non-empty.
		if(requestCode == REQUST_CODE_OPEN_EDITMEMBERVIEW
				&& null != data && resultCode == Activity.RESULT_OK){
			boolean dataChanged = data.getBooleanExtra("dataChanged", false);
			if(dataChanged){//数据有变更,修改成员变量中的数据源，然后再刷新数据
				String[] deleteIdArray = data.getStringArrayExtra("removedIds");
				if(null != deleteIdArray && deleteIdArray.length > 0){
					// Each removed id is dropped from both shared caches, so a later rebuild from
					// AppBuffer.groupMembers no longer shows it.
					for(String tempId : deleteIdArray){
						if(AppBuffer.groupMembers.containsKey(tempId)){
							AppBuffer.groupMembers.remove(tempId);
						}
						
						if(AppBuffer.groupAdmins.containsKey(tempId)){
							AppBuffer.groupAdmins.remove(tempId);
						}
					}
					
					// The list is rebuilt from the cache rather than edited directly, which keeps
					// the add entry and the count consistent.
					myHandler.sendEmptyMessage(REFRESH_4_DATACHANGED);
				}
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		LogEx.d(TAG, "call onAttach");
		// Saved before super.onAttach, because almost every other method uses this field as its
		// Context.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		LogEx.d(TAG, "call onDetach");
		// Cleared here so that handler messages arriving after detach find it null and return
		// early.
		activity = null;
		super.onDetach();
	}

}
