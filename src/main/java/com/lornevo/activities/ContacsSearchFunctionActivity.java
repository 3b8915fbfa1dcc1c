/*
 * Runs a search screen with two paths. As the user types, the trimmed text is matched
 * case-insensitively against the titles of a snapshot of runtime topic and URL entities, and the
 * matches are shown in one mixed list. On submit, the trimmed key is sent as a command, and the
 * returned totals and lists fill grouped sections for users, groups, topics, notes, documents and
 * chats. Command callbacks reach the views only through numbered messages to one Handler, which
 * dismisses the loading dialog, saves the key to history and redraws. History is kept in the
 * "sysprefer" preferences as one comma-joined string, newest first and capped at ten, and is shown
 * as tappable chips; views must be bound before history or the snapshot are loaded.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.WarpLinearLayout;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.ui.adapter.SearchFunctionResultAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Serves as the click listener for the history delete row and for every section's More row;
 * onClick tells them apart by view identity.
 */
public class ContacsSearchFunctionActivity extends BaseNewActivity
		implements View.OnClickListener,
		 SearchActionListener {
	private static final String TAG = "SearchFunctionActivity";
	
    /**
     * Reassigned from getSharedPreferences("sysprefer") on every read or write of history, so it
     * carries no state between calls.
     */
    private SharedPreferences sp;
    
    // 搜索结果集 - 使用新方式进行内容搜索
  	private HashMap<String, Object> resultMapNew = new HashMap<String, Object>();
	
    /**
     * History keys, each mapped to itself. After saveSearchKeyLogic, position 0 is the newest key,
     * and the chips are drawn in index order.
     */
    private SortedMap<String, String> sHistoryList = new SortedMap<String, String>();
    /**
     * The type-ahead matches drawn by mixListView. It is cleared and refilled from rMixList on
     * each distinct keystroke, and the chat section of a full search is also derived from it.
     */
    private SortedMap<String, DataObject> mixList = new SortedMap<String, DataObject>();
    
    private MixDataAdapter mixAdapter;//data类型
    /**
     * Trimmed input seen by the previous afterTextChanged call. An equal value skips refiltering,
     * and a change from non-empty to empty triggers the reset to the history view.
     */
    private String lastSearChar = ""; //上一次搜索词--运用于输入框的textchanged处理是否进行搜索

    /**
	 * 处理界面刷新及搜索结果消息
	 */
	private Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds this activity, the
        // main thread, so command callbacks touch views only by posting here.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case REFRESH_NEWLIST:
				resultMapNew.clear();
				showSearchResultDataLogical();
				break;
			case SEARCH_SUCCESSED: 
			{
				ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
				
				// The key is written to history only after a successful search, so failed searches
				// are never remembered; latesKey is the key this accepted result belongs to.
				saveSearchKeyLogic(latesKey); 
					
				showSearchResultDataLogical();	
				
			}
				break;
			case SEARCH_FAILED:
				ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
				// obj carries the error text, taken either from the command result or from the
				// send exception.
				String errorMessage = (String)msg.obj;
				
				Toast.makeText(ContacsSearchFunctionActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				break; 
			case REFRESH_FILTERLISTVIEW:
				
				LogEx.d(TAG,
						"mixAdapter.notifyDataSetChanged() mixList size ===== " + mixList.size());

				// Switches to the mixed list first, then notifies mixAdapter, which was handed
				// mixList in initView, that filterMixDataByKey has rebuilt it.
				showListView(TYPE_MIXDATA);
				mixAdapter.notifyDataSetChanged();
				
				break;
				
			case REFRESH_HIDEMIX_SHOWHISTORY:
				// Sent when the input is cleared. TYPE_HISOTY reloads the history chips and hides
				// both the mixed list and every result section.
				showListView(TYPE_HISOTY);
				mixAdapter.notifyDataSetChanged();
				break;
				
			case SearchFunctionResultActivity.CREATE_SESSION:
				// obj must be the target user's id as a String. The loading dialog stays up until
				// createSingleSession posts message 7 or 8.
				String uid = (String) msg.obj;
				showLoadingDialog();
				createSingleSession(uid);
				break;
			
			// Posted by createSingleSession on success with the new TopicEntity. Opens that
			// session, reports RESULT_OK, broadcasts a close-or-refresh request to session
			// screens, and then closes this screen.
			case 7:
				{
					ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
					com.lornevo.data.msgs.TopicEntity session = (com.lornevo.data.msgs.TopicEntity) msg.obj;
					Intent intent = new Intent(ContacsSearchFunctionActivity.this, SessionActivity.class);				
					intent.putExtra("sessionId", session.getId());
					startActivity(intent);
					
					Intent intent2 = new Intent();    					
                	// Reports RESULT_OK with no extras to a caller that started this screen for a
                	// result.
                	setResult(RESULT_OK, intent2); 
                	
                	//关闭、刷新session界面
                    Intent intentcasting = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    //包含类型值，分别有：关闭和刷新session  (104)
                    intentcasting.putExtra("type", 104);
                    // Sent through LocalBroadcastManager, so only receivers registered in this app
                    // for SESSIONRECEIVER_ACTION get it.
                    LocalBroadcastManager.getInstance(ContacsSearchFunctionActivity.this).sendBroadcast(intentcasting);                     
					
					// Finishing after startActivity leaves the new session on top and removes this
					// search screen from the back stack.
					finish();
				}												
				break;
			// Posted by createSingleSession on failure, or when sending its command throws; obj is
			// the message text.
			case 8:
			{
				ProgressDialogUtil.dismiss(ContacsSearchFunctionActivity.this);
				String msgStr = (String) msg.obj;
				Toast.makeText(ContacsSearchFunctionActivity.this, msgStr, Toast.LENGTH_LONG).show();
			}
			break;	
			case 167:
				// obj must be a DataObject. It is routed like a tap in the mixed list: null is
				// ignored, and anything other than a TopicEntity or UrlEntity does nothing.
				DataObject data = (DataObject) msg.obj;
				dealWithListViewItemOnClickedLogical(data);
				break;
			default:
                break;

            }
        }

    };
	/**
	 * Handler message codes. The literals 7, 8 and 167 and
	 * SearchFunctionResultActivity.CREATE_SESSION share this switch, so any new code must avoid
	 * all of them.
	 */
	private static final int REFRESH_NEWLIST = 0;
	private static final int SEARCH_SUCCESSED = 1;
	private static final int SEARCH_FAILED = 2;
	private static final int REFRESH_LISTVIEW = 3;
	private static final int REFRESH_FILTERLISTVIEW = 4;
	private static final int REFRESH_HIDEMIX_SHOWHISTORY = 5;
    /**
     * A dialog id, not a handler message; only onCreateDialog receives it.
     */
    private static final int DELETE_HISTOTY = 6;
	
    /**
     * historyLayout holds the history chips and resultLayout the grouped sections; initHistoryData
     * and showSearchResultDataLogical each show one and hide the other.
     */
    private LinearLayout historyLayout;
    private LinearLayout resultLayout;

    // 历史布局
    private RelativeLayout historyShowLayout;
    /**
     * Clicking this row opens the confirm dialog that wipes the saved history.
     */
    private RelativeLayout historyDeleteLayout;
    private RelativeLayout itenShowLayout;
    private LinearLayout histotyTitleLayout;
    /**
     * Holds one inflated warpitem view per history key; it is emptied before each rebuild so chips
     * are not duplicated.
     */
    private WarpLinearLayout warpLinearLayout;   
    
 // 用户布局
    private LinearLayout userLayout;
    /**
     * Each result section below follows one pattern: a title TextView showing the total in
     * parentheses, a ChildLiistView with the rows, and a More row shown only when the total
     * exceeds 3.
     */
    private TextView userTv;
    private ChildLiistView userListview;    
    private LinearLayout userMoreLayout;//用户列表的more布局
    
    // usergroup布局
    private LinearLayout groupLayout;
    private TextView groupTv;
    private ChildLiistView groupListview;    
    private LinearLayout groupMoreLayout;//群列表的more布局
    
    // message布局
    private LinearLayout messageLayout;
    private TextView messageTv;
    private ChildLiistView messageListview;    
    private LinearLayout messageMoreLayout;//message列表的more布局
    
    // note布局
    private LinearLayout noteLayout;
    private TextView noteTv;
    private ChildLiistView noteListview;    
    private LinearLayout noteMoreLayout;//note列表的more布局
    
    // document布局
    private LinearLayout documentLayout;
    private TextView documentTv;
    private ChildLiistView documentListview;    
    private LinearLayout documentMoreLayout;//document列表的more布局
    
    // chat布局
    private LinearLayout chatLayout;
    private TextView chatTv;
    private ChildLiistView chatListview;    
    private LinearLayout chatMoreLayout;//chat列表的more布局
    
    
    
    
    /**
     * Wraps the input field and its search and clear buttons; all of its listeners are wired in
     * initSearchActionView.
     */
    private SearchActionView searchActionView;

    /**
     * Shown while typing and hidden when history or full results are on screen. Row positions
     * index straight into mixList.
     */
    private ListView mixListView; //混合列表
    /**
     * Shown in place of the scroll view when all five server totals are zero.
     */
    private LinearLayout noresultLayout;//无结果的layout

 
    private static final String RESUTL_TYPE_USERGROUPTOTAL = "userGroupTotal";
    private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
    private static final String RESUTL_TYPE_TOPICTOTAL = "topicTotal";
    private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";
    private static final String RESUTL_TYPE_NOTETOTAL = "noteTotal";
    private static final String RESUTL_TYPE_DOCTOTAL = "docTotal";
    /**
     * These adapters are recreated on each successful search from the lists in resultMapNew's
     * "value" map.
     */
    private SearchFunctionResultAdapter userAdapter;
    private SearchFunctionResultAdapter groupAdapter;
    private SearchFunctionResultAdapter messageAdapter;
    private SearchFunctionResultAdapter noteAdapter;
    private SearchFunctionResultAdapter documentAdaper;
    /**
     * Unlike the other sections, the chat section uses MixDataAdapter over a local copy of at most
     * three entries from topicEntityList.
     */
    private MixDataAdapter chatAdapter;

 
    
    /**
     * Assigned only in initData, so entities that appear in the runtime later are not matched by
     * typing until the screen is recreated.
     */
    private SortedMap<String, DataObject> rMixList;

   

    /**
     * The current user, needed by filterMixDataByKey to build a display title for topics that have
     * none.
     */
    private SimpleUser loginer;

    
    /**
     * Wraps the grouped result sections; it is toggled against mixListView and noresultLayout.
     */
    ScrollView scrollView;
      
    //单聊列表
    private SortedMap<String, DataObject> topicEntityList = new SortedMap<String, DataObject> ();
   
    // listview切换 isFromHistory
    private boolean isFromHistory = false;

    /**
     * The trimmed key of the latest full search. It is used to drop stale results and is passed to
     * every detail and full-list screen.
     */
    private String latesKey; // 本次查询词
    
    /**
     * Selectors for showListView: TYPE_HISOTY shows history and TYPE_MIXDATA shows the mixed list.
     */
    private static final int TYPE_HISOTY = 0; // 历史数据
    private static final int TYPE_MIXDATA = 1; // 过滤后的混合列表数据

    /**
     * requestWindowFeature must run before setContentView, and views must be found before
     * initHistoryData reads them, so the call order here matters. initData also builds the
     * rMixList snapshot that typing filters.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityCreate(Bundle savedInstanceState) {
             	
    	requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.search_function);

		 initActionBar();

        initView();

        initSearchActionView();
        
        initData();
        
        Utils.showSoftKeyboard(this);

    }
    
    /**
     * Applies the shared app-bar styling with an up arrow and a fixed title; it is skipped when
     * the theme supplies no support action bar.
     */
    private void initActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.session_search_title));
		}
	}

    /**
     * Binds every view and attaches the listeners. This must run before initData, because
     * initHistoryData reads historyLayout and the chip container.
     */
    private void initView() {
    	searchActionView = (SearchActionView) findViewById(R.id.search_action_view);

        
        scrollView = (ScrollView) findViewById(R.id.result_scroll_layout);

       
        historyLayout = (LinearLayout) findViewById(R.id.search_function_history_layout);
        resultLayout = (LinearLayout) findViewById(R.id.search_function_result_layout);
        noresultLayout = (LinearLayout) findViewById(R.id.search_function_noresult_layout);

        histotyTitleLayout = (LinearLayout) findViewById(R.id.search_function_history_linearlayout);
        historyShowLayout = (RelativeLayout) findViewById(R.id.search_function_history_relativelayout);
        historyDeleteLayout = (RelativeLayout) findViewById(R.id.search_function_history_deletelayout);
        warpLinearLayout = (WarpLinearLayout) findViewById(R.id.search_function_warpLinearlayout);
        
        
        
        historyDeleteLayout.setOnClickListener(this);
		
		// Waits 300 ms so the search view is laid out and has a focused child before the keyboard
		// is requested.
		searchActionView.postDelayed(new Runnable() {

			@Override
			public void run() {
				showSoftInput(searchActionView.getFocusedChild());				
			}
		}, 300);
		
		userLayout = (LinearLayout) findViewById(R.id.search_function_user_Layout);
		userTv = (TextView) findViewById(R.id.search_function_user_tv);
		userListview = (ChildLiistView) findViewById(R.id.search_function_user_ListView);    
		userMoreLayout = (LinearLayout) findViewById(R.id.search_function_user_moreLayout);
		userMoreLayout.setOnClickListener(this);
		
		groupLayout = (LinearLayout) findViewById(R.id.search_function_group_Layout);
		groupTv = (TextView) findViewById(R.id.search_function_group_tv);
		groupListview = (ChildLiistView) findViewById(R.id.search_function_group_ListView);    
		groupMoreLayout = (LinearLayout) findViewById(R.id.search_function_group_moreLayout);
		groupMoreLayout.setOnClickListener(this);
		
		messageLayout = (LinearLayout) findViewById(R.id.search_function_message_Layout);
		messageTv = (TextView) findViewById(R.id.search_function_message_tv);
		messageListview = (ChildLiistView) findViewById(R.id.search_function_message_ListView);    
		messageMoreLayout = (LinearLayout) findViewById(R.id.search_function_message_moreLayout);
		messageMoreLayout.setOnClickListener(this);
		
		noteLayout = (LinearLayout) findViewById(R.id.search_function_note_Layout);
		noteTv = (TextView) findViewById(R.id.search_function_note_tv);
		noteListview = (ChildLiistView) findViewById(R.id.search_function_note_ListView);    
		noteMoreLayout = (LinearLayout) findViewById(R.id.search_function_note_moreLayout);
		noteMoreLayout.setOnClickListener(this);
		
		documentLayout = (LinearLayout) findViewById(R.id.search_function_document_Layout);
		documentTv = (TextView) findViewById(R.id.search_function_document_tv);
		documentListview = (ChildLiistView) findViewById(R.id.search_function_document_ListView);    
		documentMoreLayout = (LinearLayout) findViewById(R.id.search_function_document_moreLayout);
		documentMoreLayout.setOnClickListener(this);

		//chat组件
		chatLayout = (LinearLayout) findViewById(R.id.search_function_chat_Layout);
		chatTv = (TextView) findViewById(R.id.search_function_chat_tv);
		chatListview = (ChildLiistView) findViewById(R.id.search_function_chat_ListView);    
		chatMoreLayout = (LinearLayout) findViewById(R.id.search_function_chat_moreLayout);
		chatMoreLayout.setOnClickListener(this);
	
		mixListView = (ListView) findViewById(R.id.mixdata_list);
		// The adapter is given handler and mixList, the map that filterMixDataByKey clears and
		// refills.
		mixAdapter = new MixDataAdapter(ContacsSearchFunctionActivity.this, handler);
		mixAdapter.setMixData(mixList);
		mixListView.setAdapter(mixAdapter);

		// Stays hidden until the first non-empty keystroke that is not from a history chip.
		mixListView.setVisibility(View.GONE);

		// 混合列表单击后进入不同的目标界面
		mixListView.setOnItemClickListener((parent, view, position, id) -> {
			DataObject dataObject = mixList.get(position);

			if (dataObject instanceof TopicEntity) {
				TopicEntity te = (TopicEntity) dataObject;

				Class<?> clazz = SessionActivity.class;
				if (te != null && "robotpost.wallboard".equals(te.getType())) {
					// 对于新注册的第三方机器人的特殊处理
					clazz = ThirdPartySession.class;
				}

				Intent intent = new Intent(ContacsSearchFunctionActivity.this, clazz);
				intent.putExtra("sessionId", te.getId());
				startActivity(intent);
			} else if (dataObject instanceof UrlEntity) {
				UrlEntity ue = (UrlEntity) dataObject;
				if ("web".equals(ue.getType()) && ue.getUrl() != null) {
					Utils.callForBrowser(ContacsSearchFunctionActivity.this, ue.getUrl());
				} else {
					Intent intent = new Intent(ContacsSearchFunctionActivity.this, WebViewActivity.class);
					intent.putExtra("modelType", "openweblink");
					intent.putExtra("ueType", ue.getType());
					intent.putExtra("url", DataUtil.formatUeUrl(ContacsSearchFunctionActivity.this, ue));
					intent.putExtra("ueId", ue.getId());
					startActivity(intent);
				}
				NotificationManagerCtl.getInstance().cancelAllNotify();
			}
		});

	}
	
    /**
     * Loads the history chips, snapshots the runtime entities for type-ahead and caches the
     * logged-in user; all three must be ready before the first keystroke.
     */
    private void initData(){   
    	
    	//初始化历史记录Listview数据 
    	initHistoryData();
    	
    	//获取运行时混合数据
    	rMixList = getMixDataFromRuntime();
    	    	   	
    	loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();//当前登录人信息
    }
    

    /**
     * Reloads history from preferences and rebuilds the chips from scratch. Because it also forces
     * the history area visible and the grouped results hidden, calling it doubles as a switch back
     * to the history view.
     */
    private void initHistoryData(){
    	getHistoryList();
    	if(historyLayout.getVisibility() == View.GONE)
    		historyLayout.setVisibility(View.VISIBLE);
    	resultLayout.setVisibility(View.GONE);
    	// With no saved keys, the history header and chip row are hidden, leaving the history area
    	// empty.
    	if(sHistoryList != null && sHistoryList.size() > 0 ){
    		historyLayout.setVisibility(View.VISIBLE);
    		historyShowLayout.setVisibility(View.VISIBLE);
    		warpLinearLayout.setVisibility(View.VISIBLE);
    		if(warpLinearLayout.getChildCount() > 0)
    			warpLinearLayout.removeAllViews();
    		
    		LayoutInflater inflate = LayoutInflater.from(ContacsSearchFunctionActivity.this);
    		
    		for(int i=0; i < sHistoryList.size(); i++) {
    			View view = inflate.inflate(R.layout.warpitem, null, false);
				final TextView tv = (TextView) view.findViewById(R.id.warpitem_tv);
				tv.setText(sHistoryList.get(i));
				
				// Tapping a chip sets isFromHistory before setEditText. If setting the text fires
				// afterTextChanged, the view then stays off the mixed list, and a full search for
				// the key follows.
				view.setOnClickListener(v -> {
                    // Reads the key back from the chip's text and trims it, so a blank chip does
                    // nothing.
                    String item = tv.getText().toString().trim();
                    if(!TextUtils.isEmpty(item)) {
                    	
                    	isFromHistory = true;
                    	
                    	searchActionView.setEditText(item);
                    	doSearchLogical(item);
                    }                                  
                });	
    			
    			warpLinearLayout.addView(view);		
    		}  
    		
    	}else{
    		historyShowLayout.setVisibility(View.GONE);
    		warpLinearLayout.setVisibility(View.GONE);
    	}
    	
    }

    private void initSearchActionView() {
        searchActionView.setSearchActionListener(this);

        // Runs a full search on the current text; doSearchLogical ignores blank text.
        searchActionView.setSearchBtnOnClickListener(v -> doSearchLogical(searchActionView.getEditText()));

        // The clear button empties the text, drops the full results and type-ahead matches, and
        // returns from the mixed list or no-result view to the scroll area. It then requests the
        // history view, empties the chat list and reloads the chips.
        searchActionView.setTextCancelOnClickListener(v -> {
            searchActionView.setEditText("");
            if (resultMapNew != null){
            	resultMapNew.clear();
            }       	     
            if (mixList != null){
            	mixList.clear();
            }
            if(scrollView.getVisibility() == View.GONE){
			    
				mixListView.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				noresultLayout.setVisibility(View.GONE);
			}
            
            // Posted rather than called directly, so the history view is rebuilt on the handler's
            // thread after this listener returns.
            handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
            
            resetMixCounts();
            
            initHistoryData();     
        });

        // Reacts only to the keyboard's search action. Non-blank text starts a full search; in
        // both cases the keyboard is hidden.
        searchActionView.setSoftKeyBoardOnClickListener((view, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(searchActionView.getEditText())) {
                    doSearchLogical(searchActionView.getEditText());
                }
                searchActionView.hideSoftKeyBoard();
            }
            return false;
        });

        // Drives type-ahead filtering; only afterTextChanged does any work.
        searchActionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s,
                                      int start,
                                      int before,
                                      int count) {
            }
            
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			
			}


			@Override
			public void afterTextChanged(Editable s) {
				LogEx.d(TAG, "afterTextChanged str ===== " + s);

				// 重要 - 进行textChanged的搜索行为

				String currentKey = searchActionView.getEditText().trim();

				// Example: typing "a" then "ab" filters twice; adding a space after "ab" trims
				// back to "ab" and is skipped; deleting back to empty with lastSearChar "a" resets
				// to history. Input of only spaces trims to empty and, with an empty lastSearChar,
				// does nothing.
				if (currentKey != null && currentKey.length() > 0 && !lastSearChar.equals(currentKey)) {								
					// 如果正处于历史刷选界面，需要调换到混合列表数据展示区域
					if (mixListView.getVisibility() == View.GONE && !isFromHistory) {

						// Leaves the history or results area only when the mixed list is hidden
						// and the text did not come from a history chip, whose full search shows
						// grouped results instead.
						scrollView.setVisibility(View.GONE);
						mixListView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}

					filterMixDataByKey(currentKey);

				} else if (lastSearChar.length() != 0 && currentKey.length() == 0) {						
					// The input went from non-empty to empty, so this is the same reset as the
					// clear button.
					if (resultMapNew != null) {
						resultMapNew.clear();
					}       	     
		            if (mixList != null) {
		            	mixList.clear();
		            }
		            if(scrollView.getVisibility() == View.GONE){
						    
						mixListView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}
		            
		            handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
		            
		            resetMixCounts();
		            
		            initHistoryData(); 
				}
			
				// Updated on every change, including skipped ones, so the next call compares
				// against the latest trimmed text.
				lastSearChar = currentKey;				
			}



        });
    }
    
    
    /**
     * Entry point for a full search from the button, the keyboard action or a history chip; null
     * or blank text is ignored.
     */
    private void doSearchLogical(String text) {
        if (text != null && text.trim().length() > 0) {
            // latesKey is set before sending, so the doSearchNew callback can discard an earlier
            // search that returns later.
            latesKey = text.trim();
            // The loading dialog is shown only when no results are held. When results are on
            // screen, they are cleared instead and no dialog is shown for this search.
            if (resultMapNew != null && resultMapNew.size() != 0) {
            	resultMapNew.clear();
            } else {
                showLoadingDialog();
            }
            // 关闭输入法
            
            Utils.hideSoftKeyboard(ContacsSearchFunctionActivity.this);
            //使用新方式进行全文搜索
            if(isFromHistory){
            	// The chip flag is cleared once its search has started, so later typing switches
            	// views normally.
            	isFromHistory = false;
            }
            
            doSearchNew(latesKey);           
        }
    }
    
    /**
     * Rebuilds sHistoryList from the comma-joined "searchHistoryList" preference, keeping the
     * stored order with the newest first. A missing or empty value leaves the list empty.
     */
    protected void getHistoryList() {
        if (sHistoryList.size() > 0) {
            sHistoryList.clear();
            handler.sendEmptyMessage(REFRESH_LISTVIEW);
        }

        sp = this.getSharedPreferences("sysprefer", MODE_PRIVATE);

        String allKeystr = sp.getString("searchHistoryList", null);
        LogEx.d(TAG, "allKeystr from sp is ====== " + allKeystr);
        
        if (allKeystr != null && allKeystr.length() > 0) {
            // Example: the stored value "b,a" yields key b and then key a. String.split drops
            // trailing empty strings, so a trailing comma adds no entry.
            String[] keystr = allKeystr.split(",");

            if (keystr != null && keystr.length > 0) {
                for (String key : keystr) {
                	LogEx.d(TAG, "key from sp key====== " + key);

                    sHistoryList.put(key, key);

                }
            }
        }
    }

    protected void saveSearchKeyLogic(String key) {
        LogEx.d(TAG, "save latesKey to sp key ======== " + key);

        //如果重复搜索词，将已经存在的索引加上
        if (sHistoryList.containsKey(key)) {
        	// A repeated key is removed first, so it moves to the front instead of appearing
        	// twice.
        	sHistoryList.remove(key);
        }
        sHistoryList.insert(0, key, key);
        
        int i = 0;
        String str = "";

        
        // Only the newest ten keys are written. With 11 keys in memory, indexes 0 to 9 are joined
        // and the oldest is left out of storage, though it stays in sHistoryList until the next
        // reload.
        if (sHistoryList.size() > 10) {
        	i = 10;
        } else {
        	i = sHistoryList.size();
        }

        // 根据排序好的保存历史纪录list顺序，刷到sp
        for (int k = 0; k < i; k++) {
            str += sHistoryList.get(k) + ",";
        }

        if (str.length() > 0) {
            // Strips the final comma: "a,b," becomes "a,b".
            String allKey = str.substring(0, str.lastIndexOf(","));
           
                sp = this.getSharedPreferences("sysprefer", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("searchHistoryList", allKey);
                // commit writes synchronously on the calling thread before returning.
                editor.commit();

                LogEx.d(TAG, "save str to sp allKey ======== " + allKey);
           
        }
    }

    /**
     * Writing null for the key removes it, so the next getHistoryList finds no value and builds an
     * empty list.
     */
    private void clearSpSearchHistory() {
        sp = this.getSharedPreferences("sysprefer", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("searchHistoryList", null);
        editor.commit();

    }

    /**
     * The dialog is dismissed by the handler when a search or a session creation succeeds or
     * fails.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the loading dialog cancels every pending command under "/lornevo/", not
            // only this screen's search.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Empties topicEntityList, which is the list the chat section counts.
     */
    protected void resetMixCounts() {
        if (topicEntityList != null && topicEntityList.size() > 0) {
        	topicEntityList.clear();
        }
    }

    /**
     * Hides all six result sections, the chat section included.
     */
    private void hideAllSearchResultLayout() {
        userLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        documentLayout.setVisibility(View.GONE);
        chatLayout.setVisibility(View.GONE);
    }
    
    
    /**
     * Opens the contacts screen for the group, passing its id and its name as the parent title.
     */
    protected void turn2SubUserGroup(SimpleUserGroup group) {
    	//进入子群列表界面    	
    		Intent intent = new Intent(ContacsSearchFunctionActivity.this, ContactsActivity.class);
    		intent.putExtra("userGroupId", group.getId());//传递群id以获取列表中对应子群的列表
    		intent.putExtra("parentName", group.getName());
    		startActivity(intent);
    	    	
    }

    /**
     * Reads resultMapNew's "num" and "value" maps and fills each section. It must run only after a
     * result is stored, and "num" must hold all five keys, because each Integer is unboxed in the
     * comparisons below.
     */
    private void showSearchResultDataLogical() {
        historyLayout.setVisibility(View.GONE);
        mixListView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        HashMap<String, Integer> numMap = (HashMap<String, Integer>) resultMapNew.get("num");//'resultData.value.num'
        HashMap<String, List> valueMap = (HashMap<String, List>) resultMapNew.get("value");//'resultData.value.value


        Integer userTotals = numMap.get("user");
        Integer groupTotals = numMap.get("userGroup");
        Integer messageTotals = numMap.get("topic");
        Integer noteTotals = numMap.get("note");
        Integer docTotals = numMap.get("document");
        
        
        
        // All five server totals at zero shows the no-result view instead of the scroll area.
        if(userTotals == 0 && groupTotals == 0 &&
        		messageTotals == 0 && noteTotals == 0 &&
        			docTotals == 0)        
        	{
            scrollView.setVisibility(View.GONE);
            noresultLayout.setVisibility(View.VISIBLE);
            
        	}else{
        		scrollView.setVisibility(View.VISIBLE);
        		noresultLayout.setVisibility(View.GONE);
        	}
       
        // A section appears only with a positive total. The title shows the full total, and the
        // More row, shown for totals above 3, opens the full list in SearchFunctionResultActivity.
        if (userTotals > 0) {
            userLayout.setVisibility(View.VISIBLE);
            
            userTv.setText(getString(R.string.search_contacts) + "(" + userTotals + ")");
            
            if(userTotals > 3){
            	userMoreLayout.setVisibility(View.VISIBLE);  
            }else{
            	userMoreLayout.setVisibility(View.GONE);
            }
            
            userAdapter = new SearchFunctionResultAdapter(this, valueMap.get("user"));
            
            // Only the user adapter is handed the handler, which accepts CREATE_SESSION with a
            // user id.
            userAdapter.setHandler(handler);
            
            userListview.setAdapter(userAdapter);
            userListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                	// position maps straight into the "user" list that the adapter was built from.
                	SimpleUser user = (SimpleUser) valueMap.get("user").get(position);
                	Intent intent = new Intent();
                    intent.putExtra("userId", user.getId());
                    intent.putExtra("user", user);
                    intent.putExtra("chatInChat", true);//防止点击过后又返回个人群主页 
                    intent.setClass(ContacsSearchFunctionActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }
            });
        }else {
            userLayout.setVisibility(View.GONE);
            userMoreLayout.setVisibility(View.GONE);
        }
        
        //usergroup
        if (groupTotals > 0) {
        	groupLayout.setVisibility(View.VISIBLE);
            
            groupTv.setText(getString(R.string.search_usergroup) + "(" + groupTotals + ")");
            
            if(groupTotals > 3){
            	groupMoreLayout.setVisibility(View.VISIBLE);  
            }else{
            	groupMoreLayout.setVisibility(View.GONE);
            }
            
            groupAdapter = new SearchFunctionResultAdapter(this, valueMap.get("userGroup"));
           
            groupListview.setAdapter(groupAdapter);
            
            groupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                	//进入子群列表界面
                	SimpleUserGroup group = (SimpleUserGroup) valueMap.get("userGroup").get(position);
            		// Opens the contacts screen for this group instead of a profile.
            		turn2SubUserGroup(group);
                }
            });
        }else {
            groupLayout.setVisibility(View.GONE);
            groupMoreLayout.setVisibility(View.GONE);
        }
        
        // topic
        if (messageTotals > 0) {
        	messageLayout.setVisibility(View.VISIBLE);
            
            messageTv.setText(getString(R.string.search_message) + "(" + messageTotals + ")");
            
            if(messageTotals > 3){
            	messageMoreLayout.setVisibility(View.VISIBLE);  
            }else{
            	messageMoreLayout.setVisibility(View.GONE);
            }
            
            messageAdapter = new SearchFunctionResultAdapter(this, valueMap.get("topic"));
           
            
            messageListview.setAdapter(messageAdapter);
            messageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                	// Opens the topic's session search view, passing the session id, title and
                	// deleted flag, the topic id, its sequence and latesKey.
                	Topic topic = (Topic) valueMap.get("topic").get(position);
                	     
                	 Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchTopicResutlActivity.class);                                    
                     intent.putExtra("sessionId", topic.getTopicEntityId());
                     intent.putExtra("sessionTitle", topic.getSearchTeTitle());
                     intent.putExtra("sessionIsDeleted", topic.isSearchDeleted());
                 	 intent.putExtra("searchResulTopicId", topic.getId());
                     intent.putExtra("searchResultSeq", topic.getSequence());
                     intent.putExtra("searchKey", latesKey);
                     
                     startActivity(intent);
                    
                }
            });
            
        }else {
            messageLayout.setVisibility(View.GONE);
            messageMoreLayout.setVisibility(View.GONE);
        }
        
        // note
        if (noteTotals > 0) {
        	noteLayout.setVisibility(View.VISIBLE);
            
            noteTv.setText(getString(R.string.search_note) + "(" + noteTotals + ")");
            
            if(noteTotals > 3){
            	noteMoreLayout.setVisibility(View.VISIBLE);  
            }else{
            	noteMoreLayout.setVisibility(View.GONE);
            }
            
            noteAdapter = new SearchFunctionResultAdapter(this, valueMap.get("note"));
          
            
           
            noteListview.setAdapter(noteAdapter);
            noteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                	NoteMessage note = (NoteMessage) valueMap.get("note").get(position);
                	

                    // Notes open NoteDetailActivity and comments open NoteCommentDetailActivity
                    // with their note and comment ids; a null entry or any other type is ignored.
                    if (note != null && note.getType() == NoteMessage.TYPE_NOTE) {
                        Intent intent = new Intent();
                        intent.putExtra("noteMsgId", note.getId());
                        intent.setClass(ContacsSearchFunctionActivity.this, NoteDetailActivity.class);
                        if(note.getTeId() != null){
                        	intent.putExtra("teId", note.getTeId());
                        }
                        intent.putExtra("type_from", "from_searchresult");
                        intent.putExtra("searchKey", latesKey);
                        startActivity(intent);
                    } else if (note != null && note.getType() == NoteMessage.TYPE_COMMENT) {
                        Intent intent = new Intent();
                        intent.putExtra("teId", note.getTeId());
                        intent.putExtra("commentId", note.getcId());
                        intent.putExtra("noteId", note.getId());
                        intent.putExtra("searchKey", latesKey);
                        intent.setClass(ContacsSearchFunctionActivity.this, NoteCommentDetailActivity.class);
                        startActivity(intent);
                    }
                	
                }
            });
        }else {
            noteLayout.setVisibility(View.GONE);
            noteMoreLayout.setVisibility(View.GONE);
        }
        
        
        // document
        if (docTotals > 0) {
        	documentLayout.setVisibility(View.VISIBLE);
            
            documentTv.setText(getString(R.string.search_document) + "(" + docTotals + ")");
            
           
            
            if(docTotals > 3){
            	documentMoreLayout.setVisibility(View.VISIBLE);  
            }else{
            	documentMoreLayout.setVisibility(View.GONE);
            }
            
            documentAdaper = new SearchFunctionResultAdapter(this, valueMap.get("document"));
          
                     
            documentListview.setAdapter(documentAdaper);
            documentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        long id) {
                	
                	DocumentDao document = (DocumentDao) valueMap.get("document").get(position);
                	
                	// indextype must be non-null. "note" opens the note detail and "topic" opens
                	// the session search view; other values are ignored.
                	if(document.getIndextype().equals("note")){
                		Intent intent = new Intent(ContacsSearchFunctionActivity.this, NoteDetailActivity.class);
                        intent.putExtra("noteMsgId", document.getId());
                        if(document.getTeid() != null){
                        	intent.putExtra("teId", document.getTeid());
                        }
                        
                        intent.putExtra("type_from", "from_searchresult");
                		intent.putExtra("searchKey", latesKey);
                        startActivity(intent);
                		
                	}else if(document.getIndextype().equals("topic")){
                		Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchTopicResutlActivity.class);
                		intent.putExtra("sessionId", document.getTeid());
                		intent.putExtra("sessionTitle", document.getTitle());
                		intent.putExtra("sessionIsDeleted", document.getIsDeleted());
                		intent.putExtra("searchResulTopicId", document.getId());
                        intent.putExtra("searchResultSeq", document.getSeq());                     
                        intent.putExtra("searchKey", latesKey);
                        startActivity(intent);
                	}                	
                   
                }
            });
        }else {
            documentLayout.setVisibility(View.GONE);
            documentMoreLayout.setVisibility(View.GONE);
        }
        
        //chat -- 聊天session处理
        int chatTotals = topicEntityList.size();  
        if(chatTotals > 0){
      	  chatLayout.setVisibility(View.VISIBLE);
            
      	chatTv.setText(getString(R.string.search_chat) + "(" + chatTotals + ")");   //显示总条数
      	
      	SortedMap<String, DataObject> tmpMixList = new SortedMap<String, DataObject>();
      	int i;
      	// Copies only the first three chats by position into tmpMixList; the More row lists every
      	// chat id in mixList on the local result screen.
      	if(chatTotals > 3){
      		chatMoreLayout.setVisibility(View.VISIBLE);
      		for(i = 0; i < 3; i++){
      			tmpMixList.put(topicEntityList.get(i).getId(), topicEntityList.get(i));
      		}
      	}else{
      		chatMoreLayout.setVisibility(View.GONE);
      		tmpMixList.putAll(topicEntityList);
      	}        	
            
      	// A fresh adapter is built on each search, and latesKey is used as the highlight in the
      	// chat rows.
      	chatAdapter = new MixDataAdapter(ContacsSearchFunctionActivity.this, handler);
      	chatAdapter.setMixData(tmpMixList);     
                       
          chatAdapter.setHilightKey(latesKey);
          chatListview.setAdapter(chatAdapter);
          
          //		混合列表单击后进入不同的目标界面
          chatListview.setOnItemClickListener((parent, view, position, id) -> {
              // Rows index tmpMixList, so a tap can only reach the entries shown.
              DataObject dataObject = tmpMixList.get(position);

              if (dataObject == null) {
                  return;
              }

              if (dataObject instanceof TopicEntity) {
                  TopicEntity te = (TopicEntity) dataObject;

                  Class<?> clazz = SessionActivity.class;
                  if (te != null && "robotpost.wallboard".equals(te.getType())) {
                      //对于新注册的第三方机器人的特殊处理
                      clazz = ThirdPartySession.class;
                  }

                  Intent intent = new Intent(ContacsSearchFunctionActivity.this, clazz);
                  intent.putExtra("sessionId", te.getId());
                  startActivity(intent);
              } else if (dataObject instanceof UrlEntity) {
                  UrlEntity ue = (UrlEntity) dataObject;
                  if ("web".equals(ue.getType()) && ue.getUrl() != null) {
                      Utils.callForBrowser(ContacsSearchFunctionActivity.this, ue.getUrl());
                  } else {
                      Intent intent = new Intent(ContacsSearchFunctionActivity.this, WebViewActivity.class);
                      intent.putExtra("modelType", "openweblink");
                      intent.putExtra("ueType", ue.getType());
                      intent.putExtra("url", DataUtil.formatUeUrl(ContacsSearchFunctionActivity.this, ue));
                      intent.putExtra("ueId", ue.getId());
                      startActivity(intent);
                  }
                  NotificationManagerCtl.getInstance().cancelAllNotify();
              }
          });
            
        }
        
    }  
    
    private void showListView(int type) {
        switch (type) {
            case TYPE_HISOTY:
                historyLayout.setVisibility(View.VISIBLE);
                warpLinearLayout.setVisibility(View.VISIBLE);

               // initHistoryData reloads the chips and hides resultLayout, so this also ends any
               // grouped-result display.
               initHistoryData();

                mixListView.setVisibility(View.GONE);
                hideAllSearchResultLayout();
                break;

            case TYPE_MIXDATA:
                historyLayout.setVisibility(View.GONE);
                warpLinearLayout.setVisibility(View.GONE);
                
                // Only the visibility of the list changes here; its contents come from
                // filterMixDataByKey.
                mixListView.setVisibility(View.VISIBLE);
                hideAllSearchResultLayout();
                break;
                
            default:
                break;
        }
    }
    
    // 通过类型标志位 筛选混合数据集合数据
    private ArrayList<String> getIdsFromMixListByType(String type){
    	// Collects ids from mixList by category. The chat menu string selects non-robot topics,
    	// "robot" selects topics whose type starts with "robot", and any other value matches URL
    	// entities whose type equals it exactly. For example, "web" returns the ids of URL
    	// entities typed "web" and no topics.
    	ArrayList<String> dataList = new ArrayList<String>();
    	Object dataObject = null;
    	
    	String strChat = getString(R.string.slidemenu_chat);
    	
    	for(int i = 0; i < mixList.size(); i++){
    		dataObject = mixList.get(i);
    	
    		if(dataObject instanceof TopicEntity){
    			TopicEntity te = (TopicEntity) dataObject;
    			// te.getType() must be non-null here, as must ue.getType() below.
    			if(type.equals(strChat) && !te.getType().startsWith("robot")){
    				dataList.add(te.getId());
    			}else if(type.equals("robot") && te.getType().startsWith("robot")){
    				dataList.add(te.getId());
    			}
    				
    		}else if(dataObject instanceof UrlEntity){
    			UrlEntity ue = (UrlEntity) dataObject;				
    			if(ue.getType().equals(type))
    				dataList.add(ue.getId());
    		}
    	}
    	 				
		return dataList;	
    }
    
//  获取单聊列表
    private void getCountsByTypeFromMixList(){
    	// Called in the search command's callback before SEARCH_SUCCESSED is posted, so the chat
    	// section reflects whatever mixList held after the last keystroke.
    	Object dataObject = null;
    	resetMixCounts();
    	
    	for(int i = 0; i < mixList.size(); i++){
    		dataObject = mixList.get(i);
    		
    		if(dataObject instanceof TopicEntity){
    			TopicEntity te = (TopicEntity) dataObject;
    			
    			// Keeps only non-robot topic entities. The list is cleared first, so only
    			// sessions from the current filter are counted.
    			if(!te.getType().startsWith("robot")){      		   			
    				topicEntityList.put(te.getId(), te);      				
    			}
    		} 		
    	}     	    	
    }
    
    /**
     * Rebuilds mixList with the rMixList entries whose title contains the key, ignoring case,
     * keeping rMixList's order. A null key or a missing snapshot leaves mixList unchanged but
     * still sets the highlight and refreshes.
     */
    protected void filterMixDataByKey(String str){
    	
		LogEx.d(TAG, "Begain filterMixDataByKey str ===== " + str + "  mixList size ===== " +
				mixList.size());

		if(str != null && rMixList != null){
    		mixList.clear();
    		handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);

    		// Example: the key "Ab" becomes "ab" and matches the title "Lab notes", since each
    		// title is lowercased too.
    		str = str.toLowerCase(); // 置小写    		
    		for(int i = 0; i < rMixList.size(); i++){
    			Object dataObject = rMixList.get(i);
    			
    			if(dataObject instanceof TopicEntity){
    				TopicEntity te = (TopicEntity) dataObject;    				
    				// 处理为空的现实Title，保存至内存
                    if (te.getTitle() == null || te.getTitle().length() == 0) {
                        String newTitle = DataUtil.getTeTileLogical(te, loginer);
                        te.setTitle(newTitle);
                    }   
                    
                    String title = te.getTitle(); // 获取实时展示title
    				if (title != null && title.toLowerCase().contains(str)) {
    					mixList.put(te.getId(), te);  	            
					} 
    			} else if (dataObject instanceof UrlEntity) {
    				UrlEntity ue = (UrlEntity) dataObject;
    				
    				String title = ue.getTitle();
    				if (title != null && title.toLowerCase().contains(str)) {
    					mixList.put(ue.getId(), ue);
					} 
    				
    			}    			
    			
    		}		
    		
		}

		LogEx.d(TAG, "End filterMixDataByKey mixList size ===== " + mixList.size());
    	
		// The lowercased key is used as the highlight.
		mixAdapter.setHilightKey(str); // 设置当前高亮关键字
		handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW); // 展示查询结果
    }
    
    /**
     * Snapshots the runtime topic entities and, unless the oem_name resource equals one of two
     * listed values, the URL entities too. It sorts them with MixComparator and returns them in a
     * SortedMap keyed by id, filled in that order, so positions follow the comparator.
     */
    private SortedMap<String, DataObject> getMixDataFromRuntime(){
    	SortedMap<String, DataObject> rMixList = null;
		
		List<DataObject> rlist = new ArrayList<DataObject>();
		String oem = getString(R.string.oem_name);
		// 运行时缓存混合数据集合
		for (int j = 0; j < com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().size(); j++) {
			rlist.add(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(j));
			
		}
		if (!TextUtils.equals("aculearn", oem) && !TextUtils.equals("mixin", oem)) {
			for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().size(); i++) {
				rlist.add(com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(i));						
			}			
		}
		
		// 添加时间切面综合上述混合数据集合
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(rlist, new MixComparator());

		rMixList = new SortedMap<String, DataObject>();
		for (DataObject dataObject : rlist) {
			rMixList.put(dataObject.getId(), dataObject);		        	   		
		}
		rlist.clear();		
		
		return rMixList;
    }
    
    /**
     * Shared routing for a chosen topic or URL entity, reached through handler message 167; null
     * returns at once.
     */
    private void dealWithListViewItemOnClickedLogical(DataObject dataObject) {
		if (dataObject == null) {
            return;
        }

        if (dataObject instanceof TopicEntity) {
        	TopicEntity te = (TopicEntity) dataObject;

            Class<?> clazz = SessionActivity.class;
            if(te != null && "robotpost.wallboard".equals(te.getType())){
                //对于新注册的第三方机器人的特殊处理
                clazz = ThirdPartySession.class;
            }

            Intent intent = new Intent(ContacsSearchFunctionActivity.this, clazz);                                    
            intent.putExtra("sessionId", te.getId());
            startActivity(intent);
        } else if (dataObject instanceof UrlEntity) {
        	UrlEntity ue = (UrlEntity) dataObject;
            if ("web".equals(ue.getType()) && ue.getUrl() != null) {
                Utils.callForBrowser(ContacsSearchFunctionActivity.this, ue.getUrl());
            } else {
                Intent intent = new Intent(ContacsSearchFunctionActivity.this, WebViewActivity.class);
                intent.putExtra("modelType", "openweblink");
                intent.putExtra("ueType", ue.getType());
                intent.putExtra("url", DataUtil.formatUeUrl(ContacsSearchFunctionActivity.this, ue));
                intent.putExtra("ueId", ue.getId());
                startActivity(intent);
            }
            // 取消可能出现的通知栏消息
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
    }
 
	/***
	 * 
	 * @param keyStrNew - 查询词语
	 */
	private void doSearchNew(final String keyStrNew) {
		
		// Sends the key to the session module's mixed search. The result listener and the catch
		// block both report only through handler messages.
		Command command = Command.create("/lornevo/ISessionModule/searchMixDataByKeyNew", keyStrNew);
		
		command.addOnCommandResultListener(result -> {

		    switch (result.getResultType()) {
		        case Success:
		            // Drops a result whose key is no longer latesKey. Example: searching "ab" and
		            // then "abc" sets latesKey to "abc", so a late "ab" result is ignored and only
		            // the "abc" result is drawn.
		            if (latesKey == null || keyStrNew.equals(latesKey)) {
                        // The result must be the map that holds the "num" and "value" entries read
                        // by showSearchResultDataLogical.
                        resultMapNew = (HashMap<String, Object>) result.getResult();

		                // Built before SEARCH_SUCCESSED is posted, so the chat list is ready when
		                // the handler draws.
		                getCountsByTypeFromMixList(); // 从混合列表中获取单聊列表
		                handler.sendEmptyMessage(SEARCH_SUCCESSED);
                    }
		            break;
		        case Failed: {
		            Message handlerMessage = handler.obtainMessage();
		            handlerMessage.what = SEARCH_FAILED;
		            handlerMessage.obj = result.getError().getMessage();
		            handler.sendMessage(handlerMessage);
		            break;
		        }
		        default:
		            break;
		    }		
		});
		try {
			// A send that throws is reported the same way as a failed result.
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {

			Message handlerMessage = handler.obtainMessage();
			handlerMessage.what = SEARCH_FAILED;
			handlerMessage.obj = e.getMessage();
			handler.sendMessage(handlerMessage);
		}
	}
    
    /**
     * Opens the local result list for one category, passing the ids that getIdsFromMixListByType
     * picks from mixList, together with latesKey and a title.
     */
    private void turn2SearchResutlLocalActivity(String dataType, String title){
    	ArrayList<String> idList = getIdsFromMixListByType(dataType);
    	
    	LogEx.d(TAG, "dataType =" + dataType + "   title = " + title + " idList size = " + idList.size());
    	
    	Intent intent = new Intent(this,SearchFunctionResultLocalActivity.class);
    	intent.putExtra("searchKey", latesKey);
    	intent.putExtra("type", dataType);
    	intent.putExtra("title", title);
    	intent.putStringArrayListExtra("idList", idList);
    	
    	
    	startActivity(intent);
    }
    


    /**
     * When called with DELETE_HISTOTY, builds and shows the confirm dialog itself, then returns
     * the superclass result. onClick calls it directly rather than through showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

    	if(id == DELETE_HISTOTY){   		
    		
    		Dialog dialog = 
    				new AlertDialog.Builder(this)
    					.setMessage(getString(R.string.isClearHistoty))
    					.setCancelable(true)
    					.setPositiveButton(R.string.dialog_positive, (dialog1, which) -> {
    						
    						// Confirming clears storage, memory and chips, then hides the history
    						// header.
    						clearSpSearchHistory();  
    						sHistoryList.clear();
    						historyShowLayout.setVisibility(View.GONE);
    						warpLinearLayout.removeAllViews();
    					})
    					.setNegativeButton(getString(R.string.dialog_cancel), (dialog12, which) -> {
    						
    						dialog12.dismiss();						
    					}).create();
    		dialog.show();    	    		
    	}
    	
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        // Each More row maps to one of SearchFunctionResultActivity's TYPE_ constants; the delete
        // and chat rows take their own paths.
        int type = 0;
        
        if (v == historyDeleteLayout) {
            onCreateDialog(DELETE_HISTOTY);
        } else if(v == userMoreLayout) {
        	
        	type = SearchFunctionResultActivity.TYPE_USER;
        	IntentToSearchFunctionResultActivity(type);
        	
        }else if(v == groupMoreLayout) {
        	type = SearchFunctionResultActivity.TYPE_USERGROUP;
        	IntentToSearchFunctionResultActivity(type);   	
        	
        }else if(v == messageMoreLayout) {
        	
        	type = SearchFunctionResultActivity.TYPE_TOPIC;
        	IntentToSearchFunctionResultActivity(type);
        	
        }else if(v == noteMoreLayout) {

            IntentToSearchFunctionResultActivity(SearchFunctionResultActivity.TYPE_NOTE);
        	
        }else if(v == documentMoreLayout) {

            IntentToSearchFunctionResultActivity(SearchFunctionResultActivity.TYPE_DOCUMENT);
        	
        }else if(v == chatMoreLayout){
        	// The chat string serves both as the category for getIdsFromMixListByType and as the
        	// title.
        	turn2SearchResutlLocalActivity(getString(R.string.slidemenu_chat), getString(R.string.slidemenu_chat));
        }
    }
    
  //进入全部结果的界面
    public void IntentToSearchFunctionResultActivity(int type)
    {
        // Opens the full list of one category for latesKey; type is one of
        // SearchFunctionResultActivity's TYPE_ constants.
        Intent intent = new Intent(ContacsSearchFunctionActivity.this, SearchFunctionResultActivity.class);

         intent.putExtra("searchKey", latesKey);
   		 intent.putExtra("type", type);		           
	
		 startActivity(intent);

    }
    

    /**
     * 创建单聊会话
     * 
     * @param targetMember
     */
    protected void createSingleSession(final String targetMember) {
        // Asks the session module for a "singlechat" session with the member in a one-element
        // array. Success posts message 7 with the TopicEntity; a failed result or a send exception
        // posts 8 with the message.
        Command command = Command.create("/lornevo/ISessionModule/createChatByType",
                "singlechat",
                null,
                null,
                new String[] {targetMember},
                null);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            Message handlerMessage;
            switch (resultType) {
            case Success:
                TopicEntity session = (TopicEntity) result.getResult();
                handlerMessage = handler.obtainMessage();
                handlerMessage.obj = session;
                handlerMessage.what = 7;
                handler.sendMessage(handlerMessage);                            
                
                break;
            case Failed:
                handlerMessage = handler.obtainMessage();
                handlerMessage.obj = result.getError().getMessage();
                handlerMessage.what = 8;
                handler.sendMessage(handlerMessage);
                break;
            default:
                break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);

        } catch (MException e) {         
                e.printStackTrace();
            Message handlerMessage = handler.obtainMessage();
            handlerMessage.obj = e.getMessage();
            handlerMessage.what = 8;
            handler.sendMessage(handlerMessage);

        }
    }

	/**
	 * Left empty; clearing is handled by the clear button listener and by afterTextChanged.
	 */
	@Override
	public void onTextClearn() {
		
	}
  
   
}
