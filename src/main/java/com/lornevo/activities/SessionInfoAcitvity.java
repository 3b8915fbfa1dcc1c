/*
 * Shows the details screen for one chat session. It has a header with the session name, a
 * do-not-disturb switch and an add-participants row. Below the header, a group session whose
 * permission allows it also gets a participant list, fetched by command. onActivityCreate reads
 * the "session" extra, finds the other participant, and then builds the action bar, header, footer
 * and list in that order, because the list attaches the header and footer views. Commands for
 * participants, title updates and deletion post coded messages to infoHanler, which updates the
 * views for those results. A local broadcast or certain activity results close the screen.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.Contact;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.SessionParticipantAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.UserCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class SessionInfoAcitvity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message codes for infoHanler. The handler also uses literal codes: 133/134 for deletion and
	 * 143/144 for title updates.
	 */
	private final static int GETPARTICIPANTS_SUCCESS = 0;
	private final static int GETPARTICIPANTS_FAILED = 1;
	private final static int SHOW_BLOCK_DIALOG=6;
	public final static int PARTICIPANT_JION_PHONEBOOK=8;
	public final static int UPDATE_SESSIONTITLE_DIALOG=9;
	/**
	 * Used as a request code in onActivityResult, not as a handler message.
	 */
	public final static int SHOW_PHONE2ADD=11;
	public final static int REFRESH_PARTICIPANT_LIST=12;
	TextView addOrNewShow,nameShow,nameTv,chatActorShow;
	TextView chatInfoShow;
	ImageView setDisturbIv;
	private TopicEntity curSession;
	RelativeLayout addOrNewLayout,nameLayout,setDisturnLayout;
	private View headView;
	private TextView loadmoreTv;
	private List<ContactUserGroup> list;
	private ListView listView;
	private View footerView;
	private SessionParticipantAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * True only when the session type is "singlechat". It decides whether the footer is built,
	 * whether participants are fetched and how the header is labelled.
	 */
	private boolean isSingleChat;
	/**
	 * The other participant, looked up in the user cache by id.
	 */
	private SimpleUser author;
	TopicEntity.Permission permission;
	int limit = 10;
	private SessionInfoActionReciver receiver;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.session_info_list);
	    // The session must arrive as the "session" extra. Everything below dereferences it without
	    // a null check.
	    curSession=(TopicEntity)getIntent().getSerializableExtra("session");
	    // The computed title for the current user replaces the stored one before the action bar
	    // and header read it.
	    curSession.setTitle(DataUtil.getTeTileLogical(curSession, com.lornevo.runtime.Runtime.getInstance().getCurrentUser()));
	    if(curSession.getpIds()!=null){
	    	SimpleUser cur=com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	    	// Each id that is not the current user's overwrites author, so when there are several
	    	// others, the last such id in pIds decides author.
	    	for(String id:curSession.getpIds()){
		    	if(id!=null&&!(id.equals(cur.getId()))){
		    		author=UserCacheManager.getInstance().getUserIfExist(id);
		    	}
		    }
	    }
	    
	    if("singlechat".equals(curSession.getType())){
	    	isSingleChat=true;
	    }
	    // Permission is read unchecked here and in the header and list setup, so it must be
	    // present.
	    permission=curSession.getPerm();
	    list = new ArrayList<ContactUserGroup>();
	    
	    // The header and footer must exist before initListView, which adds them to the ListView.
	    initActionBar();
	    initHeadView();
	    if(!isSingleChat){
	    	initFooterView();
	    }
	    initListView();
	    
	    // Participants are fetched only for group sessions that allow showing them. The footer
	    // stays unclickable until infoHanler receives a result.
	    if(!isSingleChat&&permission.getShowParticipants()==TopicEntity.Permission.SHOWPARTICIPANTS_ALLOW){
	    	footerView.setClickable(false);
	    	getParticipants(curSession.getId());
	    }
	    
	    registerBroadcastReceiver();
	}
	
	

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			ActionBarUtil.setBackgroundDrawable(actionBar, this);
			ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(curSession.getTitle());
		}
		
	}

	private void initFooterView(){
		// Inflated with no parent, because ListView.addFooterView attaches it later.
		footerView=LayoutInflater.from(this).inflate(R.layout.session_info_footer, null);
		loadmoreTv=(TextView)footerView.findViewById(R.id.loadmore_tv);
		progressBar=(ProgressBar)footerView.findViewById(R.id.loadmore_probar);
		loadmoreTv.setText(getString(R.string.loading));
		progressBar.setVisibility(View.VISIBLE);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				footerView.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void initHeadView() {
		headView=LayoutInflater.from(this).inflate(R.layout.session_info_header, null);
		nameLayout=(RelativeLayout)headView.findViewById(R.id.name_layout);
		setDisturnLayout=(RelativeLayout)headView.findViewById(R.id.setdisturb_layout);
		addOrNewLayout=(RelativeLayout)headView.findViewById(R.id.addornew_layout);
		setDisturbIv=(ImageView)headView.findViewById(R.id.setdisturb_iv);
		chatInfoShow=(TextView)headView.findViewById(R.id.session_info_tv);
		chatActorShow=(TextView)headView.findViewById(R.id.session_participant);
		nameShow=(TextView)headView.findViewById(R.id.info_name);
		nameTv=(TextView)headView.findViewById(R.id.info_name_tv);
		addOrNewShow=(TextView)headView.findViewById(R.id.addornew_show);

		 nameLayout.setOnClickListener(this);
	     addOrNewLayout.setOnClickListener(this);
	     setDisturnLayout.setOnClickListener(this);
	     setDisturbIv.setOnClickListener(this);
	     
	     // The switch state lives in setDisturbIv's tag. The tag is true when the session id is in
	     // the runtime do-not-disturb set; otherwise it stays unset, which changeSwicherState
	     // treats as off.
	     Set<String> sessionsDontDisturb=com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet();
	     if(sessionsDontDisturb.contains(curSession.getId())){//静默
	    	 setDisturbIv.setImageResource(R.drawable.btn_check_on_normal);
	    	 setDisturbIv.setTag(true);
	     }
	     
	     // ONLEYADD labels the row "add others" and TONEW labels it "new chat". DENNY hides the
	     // row and gives the disturb row the bottom-item background so it closes the group. Any
	     // other value keeps the layout's default text.
	     if(TopicEntity.Permission.ADDPARTICIPANTS_ONLEYADD==curSession.getPerm().getAddParticipants()){
	    	 addOrNewShow.setText(getString(R.string.session_info_addothers));
	     }else if(TopicEntity.Permission.ADDPARTICIPANTS_TONEW==curSession.getPerm().getAddParticipants()){
	    	 addOrNewShow.setText(getString(R.string.session_info_newchat));
	     }else if(curSession.getPerm().getAddParticipants()==TopicEntity.Permission.ADDPARTICIPANTS_DENNY){
	    	 addOrNewLayout.setVisibility(View.GONE);
	    	 setDisturnLayout.setBackgroundResource(R.drawable.contact_item_bottom_selector);
	     }
	     // A single chat shows the other user's name, or "default" when author is null.
	     if(isSingleChat){
	    	 chatInfoShow.setText(getString(R.string.sessioninfo_chats_info));
	    	 nameShow.setText(getString(R.string.sessioninfo_name));
	    	 nameTv.setText(author!=null?author.getName():"default");
	    	 chatActorShow.setVisibility(View.GONE);
	     }else{
	    	 chatInfoShow.setText(getString(R.string.sessioninfo_chats_info));
	    	 nameShow.setText(getString(R.string.sessioninfo_name));
	    	 nameTv.setText(curSession.getTitle()!=null?curSession.getTitle():"");
	    	 if(permission.getShowParticipants()==TopicEntity.Permission.SHOWPARTICIPANTS_ALLOW){
	    		 chatActorShow.setVisibility(View.VISIBLE);
	    	 }else{
	    		 chatActorShow.setVisibility(View.GONE);
	    	 }
	     }
	}
	private void initListView(){
		listView=(ListView)findViewById(R.id.session_info_list);
		// The header is added as not selectable with no data, so it is never treated as a list
		// item.
		listView.addHeaderView(headView, null, false);
		// This is the same condition as the fetch in onActivityCreate, so the footer is attached
		// only when a result will later remove it.
		if(!isSingleChat&&permission.getShowParticipants()==TopicEntity.Permission.SHOWPARTICIPANTS_ALLOW){
			listView.addFooterView(footerView);
		}
		// The adapter starts with no data; infoHanler passes it the list after the fetch succeeds.
		adapter=new SessionParticipantAdapter(this, null,curSession.getTitle());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows. With one header, position 1 maps to list index 0,
				// and position list.size()+1 (the footer) is ignored, as are clicks on the header.
				int headerCount = listView.getHeaderViewsCount();
			
				if (view == headView
						|| position < headerCount
						|| position >= list.size() + headerCount) {
					
					return;
				}
				
				ContactUserGroup item = list.get(position-headerCount);
				
				// A user group opens its group screen and a user opens a profile. Other types do
				// nothing.
				if (item.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {//用户组
					Intent intent = new Intent(SessionInfoAcitvity.this, SubUserGroupActivity.class);
					intent.putExtra("userGroupId", item.getId());
					intent.putExtra("userGroupName", item.getName());
					intent.putExtra("chatInChat", permission.getChatInChat() == TopicEntity.Permission.CHATINCHAT_ALLOW);
					intent.putExtra("fromTeId", curSession.getId());
					startActivity(intent);
				} else if (item.getType() == ContactUserGroup.VIEWTYPE_USER) {//用户
					Intent intent = new Intent();
					intent.putExtra("fromTeId", curSession.getId());
					intent.putExtra("userId", item.getId());
					intent.putExtra("chatInChat", permission.getChatInChat() == TopicEntity.Permission.CHATINCHAT_ALLOW);
					intent.setClass(SessionInfoAcitvity.this, UserProfileActivity.class);  
					// Request code 152 is matched in onActivityResult, which finishes this screen
					// when the profile returns RESULT_OK with data.
					startActivityForResult(intent, 152);
				}
			}
			
	     });
	}
	
	
	
	private void getParticipants(String teId){
	 	// The command carries the session id. Its result arrives at the listener below, which
	 	// hands it to infoHanler rather than touching views.
	 	Command command = Command.create("/lornevo/ISessionModule/getDetailTeById",teId);
	 	command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType type = result.getResultType();
				switch (type) {
					case Success: {
						// Stays empty when the result or its participants are null or empty, so
						// the success message then carries a count of 0.
						List<ContactUserGroup> listResult = new ArrayList<ContactUserGroup>();
						TopicEntity tmp = (TopicEntity)result.getResult();
						if (tmp != null && tmp.getParticipants() != null) {
							if (tmp.getParticipants().length > 0) {
								// Arrays.asList returns a fixed-size view; here it is only read
								// and copied into list.
								listResult = Arrays.asList(tmp.getParticipants());
							}
						}
					
						// Participants are appended to the shared list that the adapter shows, not
						// substituted for it.
						list.addAll(listResult);
						Message msg = infoHanler.obtainMessage();
						msg.obj = listResult.size();
						msg.what = GETPARTICIPANTS_SUCCESS;
					
						infoHanler.sendMessage(msg);
						
                        break;
					}
				
					case Failed: {
						Message msg = infoHanler.obtainMessage();
						msg.obj = result.getError().getMessage();
						msg.what = GETPARTICIPANTS_FAILED;
						infoHanler.sendMessage(msg);
						break;
					}
				}
			}
		});
	 	// If sending throws, the same failure code is posted, so the footer spinner still stops
	 	// and the error is shown.
	 	try {
	 		CommandCenter.getInstance().sendCommand(command);
	 	}catch (MException e) {
	 		e.printStackTrace();
	 		Message msg = infoHanler.obtainMessage();
	 		msg.obj =e.getMessage();
			msg.what =GETPARTICIPANTS_FAILED;
			infoHanler.sendMessage(msg);
	 	}

	}
	

	 /**
	  * Targets the other participant of the chat; blockId is null when author is null. The loading
	  * dialog shown first can be cancelled by the user.
	  */
	 private void blockUser(){
		 showLoadingDialog();
		 String blockId=null;
		 if(author!=null){
			 blockId=author.getId();
		 }
		 Command command = Command.create("/lornevo/IUserModule/blockUser", blockId);
		  command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType type = result.getResultType();
				switch (type) {
					case Success: {
						infoHanler.sendEmptyMessage(128);
                        break;
					}
					  case Failed: {
						Message msg = infoHanler.obtainMessage();
						msg.obj = result.getError().getMessage();
						msg.what = 129;
						infoHanler.sendMessage(msg);
						break;
					}
				}
			}
		});
		 
	    try {
	  		CommandCenter.getInstance().sendCommand(command);
	  	} catch (MException e) {
	  		Message msg = infoHanler.obtainMessage();
	  		msg.obj = e.getMessage().toString();
	  		msg.what = 129;
	  		infoHanler.sendMessage(msg);
	  	}
	 
	 }	
	 
	 
	 /**
	  * Public entry that sends a delete command for the given session. Both outcomes dismiss the
	  * progress dialog from ProgressDialogUtil.
	  */
	 public void deleteSession(Session session){
	  	 	Command command = Command.create("/lornevo/ISessionModule/deleteSession",session);
	  	 	
	  	 	
	  	 	command.addOnCommandResultListener(new Command.OnCommandResultListener() {
				@Override
				public void onCommandResult(CommandResult result) {
					// A failure sends 134 with the error message; other results send 133, which
					// ends with the screen finishing.
					if (result.getResultType() == CommandResult.ResultType.Failed) {
						Message msg = infoHanler.obtainMessage();
						msg.obj = result.getError().getMessage();
						msg.what = 134;
						infoHanler.sendMessage(msg);
					} else {
						infoHanler.sendEmptyMessage(133);
					}
				}
			});
	  	 	
	  	 	try {
	  	 		CommandCenter.getInstance().sendCommand(command);
	  	 	} catch (MException e) {
	  	 		e.printStackTrace();
	  	 		Message msg = infoHanler.obtainMessage();
	  	 		msg.obj = e.getMessage().toString();
	  	 		msg.what = 134;
	  	 		infoHanler.sendMessage(msg);
	  	}
	   }
	 
	/**
	 * Created without a Looper during activity construction, so it runs on the main thread.
	 * Command listeners post here so that view changes happen on that thread.
	 */
	private Handler infoHanler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPARTICIPANTS_SUCCESS:
				// The footer is removed on success and on failure. The null checks cover a
				// ListView or footer that was never set up.
				footerView.setClickable(true);
				loadmoreTv.setText(getString(R.string.more));
				progressBar.setVisibility(View.GONE);
				int receive=(Integer)msg.obj;
				if(listView!=null&&footerView!=null)
				listView.removeFooterView(footerView);
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				break;
			case GETPARTICIPANTS_FAILED:
				footerView.setClickable(true);
				if(listView!=null&&footerView!=null)
				listView.removeFooterView(footerView);
				progressBar.setVisibility(View.GONE);
				String errorInfo=(String)msg.obj;
				Toast.makeText(SessionInfoAcitvity.this, errorInfo, Toast.LENGTH_LONG).show();
				break;
			// Sets RESULT_OK with "blocked" true before finishing, so the calling activity
			// receives the flag.
			case 133:
				ProgressDialogUtil.dismiss(SessionInfoAcitvity.this);
				Intent intent=new Intent();
				intent.putExtra("blocked", true);
				SessionInfoAcitvity.this.setResult(RESULT_OK,intent);
				SessionInfoAcitvity.this.finish();
				break;
			case 134:
				ProgressDialogUtil.dismiss(SessionInfoAcitvity.this);
				String errorinfo=(String)msg.obj;
				Toast.makeText(SessionInfoAcitvity.this, errorinfo, Toast.LENGTH_LONG).show();
				break;
			// Carries the title accepted by updateSesstionTitle; only a non-null title updates the
			// header and shows the success toast.
			case 143:
				String titleNew=(String)msg.obj;
				if(titleNew!=null){
					nameTv.setText(titleNew);
					Toast.makeText(SessionInfoAcitvity.this, getString(R.string.session_info_udate_success), Toast.LENGTH_LONG).show();
				}
				break;
			case 144:
				String obj=(String)msg.obj;
				Toast.makeText(SessionInfoAcitvity.this, getString(R.string.session_info_udate_failed), Toast.LENGTH_LONG).show();
				break;
			// Repaints the rows after onActivityResult adds a contact number to
			// AppBuffer.contactMap.
			case REFRESH_PARTICIPANT_LIST:
				adapter.notifyDataSetChanged();
				break;
			}
			
		}
		
	};
	
	/**
	 * Cancelling the dialog also cancels the pending commands, so no result arrives for a screen
	 * the user backed out of.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every pending command whose path matches "/lornevo/.*", not only the one
				// this dialog is waiting on.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(final int id){
		if (id == UPDATE_SESSIONTITLE_DIALOG) {
			final EditText editText = new EditText(SessionInfoAcitvity.this);
			editText.setText(nameTv.getText().toString());
			editText.setSelection(nameTv.getText().toString().length());
			// built and shown directly each time, so the text reflects the current name
			new AlertDialog.Builder(SessionInfoAcitvity.this)
					.setView(editText)
					.setCancelable(true)
					.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton(getString(R.string.dialog_positive),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Input is trimmed first. "  Team " becomes "Team", which
									// sends nothing if the header already shows "Team";
									// whitespace-only input becomes "" and shows the notice
									// instead.
									String newTitle = editText.getText()
											.toString().trim();
									if ("".equals(newTitle)) {
										Toast.makeText(SessionInfoAcitvity.this,
												getString(R.string.session_info_input_notice),
												Toast.LENGTH_LONG).show();
									} else {
										if (!newTitle.equals(nameTv.getText()
												.toString())) {
											updateSesstionTitle(newTitle,
													curSession);
										}
									}

								}
							}).create().show();
		}
		return super.onCreateDialog(id);
	}
	   
	/**
	 * newTitle is final so that the success listener can post it in message 143 for the header.
	 */
	protected void updateSesstionTitle(final String newTitle,TopicEntity te){
		Command command = Command.create("/lornevo/ISessionModule/updateSession",newTitle,te);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType type = result.getResultType();
				switch (type) {
					case Success: {
						Message msg = infoHanler.obtainMessage();
				  		msg.obj = newTitle;
				  		msg.what = 143;
				  		infoHanler.sendMessage(msg);
				  		break;
					}
				
					case Failed: {
						Message msg = infoHanler.obtainMessage();
				  		msg.obj = result.getError().getMessage();
				  		msg.what = 144;
				  		infoHanler.sendMessage(msg);
				  		break;
					}
				}
			}
		});
		
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = infoHanler.obtainMessage();
	  		msg.obj =e.getMessage();
	  		msg.what = 144;
	  		infoHanler.sendMessage(msg);
		}
		
	}
	
	@Override
	public void onClick(View v) {
			// Clicks are routed by comparing the view instance against the header's rows.
			if(v==addOrNewLayout){
				Intent intent=new Intent(SessionInfoAcitvity.this, CreateChatGroupActivity.class);
		      	intent.putExtra("wherefrom", AcuConstant.FROM_TE_ADDPARTIES);
		      	intent.putExtra("curIsRoot",true);
		      	intent.putExtra("addPartiesAction", curSession.getPerm().getAddParticipants());
		      	intent.putExtra("sessionId", curSession.getId());
		      	// The add screen learns the session, its add-participants mode and that it starts
		      	// at the root level.
		      	intent.putExtra("modleType", 0);
		      	// Mode 2 needs the other participant's id, taken from author or, when that user is
		      	// not cached, from the session's participant ids.
		      	if(curSession.getPerm().getAddParticipants()==TopicEntity.Permission.ADDPARTICIPANTS_TONEW){
		      		String singleChatUid=author!=null?author.getId():null;
		      		if(singleChatUid==null&&curSession.getpIds()!=null){
		      			String curId=com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
		      			for(String id:curSession.getpIds()){
		      				if(id!=null&&!id.equals(curId)){
		      					singleChatUid=id;
		      				}
		      			}
		      		}
		      		intent.putExtra("singleChatUid", singleChatUid);
		      	}
		      	startActivity(intent);
			}else if(v==nameLayout){//修改讨论组名字
				// Only sessions of type TYPE_GROUPCHAT_FREE can be renamed. getType must be
				// non-null, because equals is called on it.
				if(curSession.getType().equals(Session.TYPE_GROUPCHAT_FREE)){
					showDialog(UPDATE_SESSIONTITLE_DIALOG);
				}
			}else if(v==setDisturnLayout||v==setDisturbIv){
				changeSwicherState(setDisturbIv);
			}
		}

        /**
         * The tag holds the switch state: null or false turns it on, and true turns it off. The
         * image and tag change together, so they stay consistent.
         */
        private void changeSwicherState(ImageView fromBtn) {
            Boolean isTurnOn = ((Boolean) fromBtn.getTag());
            if (isTurnOn != null && isTurnOn) {
            	fromBtn.setImageResource(R.drawable.btn_check_off_normal);
            	fromBtn.setTag(false);
            	if(fromBtn==setDisturbIv){
            		updateDoNotDistrubValue(false);
            	}
            } else {
            	fromBtn.setImageResource(R.drawable.btn_check_on_normal);
            	fromBtn.setTag(true);
            	if (fromBtn == setDisturbIv) {
            		updateDoNotDistrubValue(true);
            	}
            }
        }
	      
		/**
		 * Edits the runtime do-not-disturb set in place. It persists the set and notifies the
		 * session list only when membership actually changes, so setting the current state again
		 * does nothing.
		 */
		private void updateDoNotDistrubValue(boolean isTurnOn){
	    	Set<String> doNotDisturbs=com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet();
	    	String sessionId=curSession.getId();
	    	if(isTurnOn){
	    		if(!doNotDisturbs.contains(sessionId)){
	    			doNotDisturbs.add(sessionId);
	    			DataUtil.updateDoNotDisturb(doNotDisturbs);
	    			AcuServerUtils.notifySessionListChanged();
	    			
	    		}
	    	}else{
	    		if(doNotDisturbs.contains(sessionId)){
	    			doNotDisturbs.remove(sessionId);
	    			DataUtil.updateDoNotDisturb(doNotDisturbs);
	    			AcuServerUtils.notifySessionListChanged();
	    		}
	    	}
	    }
		
		/**
		 * Registered with the local broadcast manager and unregistered in onActivityDestroy, so
		 * the receiver lives only as long as this screen.
		 */
		private void registerBroadcastReceiver() {
			IntentFilter filter=new IntentFilter(AppBuffer.SESSIONINFORECEIVER_ACTION);
			receiver=new SessionInfoActionReciver();
			LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
		}
		class SessionInfoActionReciver extends  BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(AppBuffer.SESSIONINFORECEIVER_ACTION)){
					// A missing "type" extra yields -1, which is ignored; only 105 closes the
					// screen.
					int type=intent.getIntExtra("type", -1);
					if(type==105){
						finish();
					}
				}
				
			}
			
			
		}
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			// Takes the first number of the saved contact, so the contact must have at least one.
			// That number is stored in the shared contact map under its value.
			case SHOW_PHONE2ADD:
				if(data!=null&&resultCode==RESULT_OK){
					Contact addContact=(Contact)data.getSerializableExtra("savedContact");
					Contact.Node temp=addContact.getMsisdns()[0];
					AppBuffer.contactMap.put(temp.getValue(), temp);
					infoHanler.sendEmptyMessage(REFRESH_PARTICIPANT_LIST);
				}
		        break;
			case 152:
				if(data!=null&&resultCode==RESULT_OK){
					finish();
				}
		   }
		   // The superclass runs after the local handling for every request code.
		   super.onActivityResult(requestCode, resultCode, data);
	    }
		@Override
	    protected void onActivityDestroy() {
			super.onActivityDestroy();
			// Paired with registerBroadcastReceiver. Skipping it would leave the receiver
			// registered after the activity is destroyed.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	    }
	}
