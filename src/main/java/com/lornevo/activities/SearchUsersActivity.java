/*
 * Lets the user search contacts by keyword within the group and user scopes passed in the launch
 * intent, pick users and groups, and then create a chat or add the picks to an existing session,
 * depending on the launch extras. Typing, submitting or tapping a history chip runs
 * doPreSearchLogical, which sends an asynchronous command; its result listener posts a message
 * code to MyHandler, which updates the list, footer and history on the handler's thread. The
 * selection lives in the shared AppBuffer.selectedMap, and screens of this flow register in
 * AppBuffer.ContactStackList, so a successful create or add clears the selection and finishes them
 * together. Recent keywords persist in private shared preferences as one comma-joined string.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.WarpLinearLayout;
import com.lornevo.ui.adapter.ChatCreateAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.SearchActionListener;
import com.lornevo.ui.util.SearchActionView;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class SearchUsersActivity extends BaseNewActivity implements View.OnClickListener,SearchActionListener{

	private static final String TAG  = "SearchUsersActivity"; 
	
    /**
     * Dialog id passed to showDialog when a command fails with the no-permission code;
     * onCreateDialog builds the matching dialog for it.
     */
    private static final int NOPERM_COFIRM_DIALOG =0;
	 
	
	/**
	 * Message codes dispatched by MyHandler. All are case labels in one switch together with
	 * CreateChatGroupActivity.CLICKED_CHECKBOX, so every value must stay distinct or the switch
	 * will not compile.
	 */
	private static final int GETALLUSERGROUP_SUCCESS = 0;
	private static final int GETALLUSERGROUP_FAILED = 1;
	private static final int REFRESH_CURLIST = 2;
	private static final int REFRESH_NEWLIST =10;
	private static final int REFRESH_FROM_CLEARNTEXT = 4;
	private static final int REFRESH_SEARCHHISTORY_LISTVIEW = 14;
	private static final int CLEAR_OLDDATA_FOR_NEWSEARCH = 20;
	private static final int REFRESH_HIDEMIX_SHOWHISTORY = 19;
	// 2 type Result data
			private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
			/**
			 * Keys in the category-count map returned by getCategoryNumsBySearchUser, each mapped
			 * to a hit count for the current keyword.
			 */
			private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";			
			
			
	/**
	 * Search kinds; getSearchUsers maps a data type equal to one of these onto the command's
	 * searchType argument.
	 */
	private static final int SEARCH_TYPE_USER = 2;
	private static final int SEARCH_TYPE_ACCOUNT = 3;
    /**
     * Display modes for showView: history chips, category summary, or result list. TYPE_DATALIST
     * equals SEARCH_TYPE_USER (both 2), which is why a list-mode search is sent as a user search.
     */
    private static final int TYPE_HISOTY = 0;
	private static final int TYPE_MIXDATA = 1;
	private static final int TYPE_DATALIST = 2;
	/**
	 * Request code for CreateChatGroupDetailActivity; onActivityResult only acts on results
	 * carrying it.
	 */
	private static final int CHATDETAIL_REQUEST_CODE = 13;
	private static final int GET_USERS_SUCCESS = 6;
	private static final int GET_USERS_FAILED = 7;
	private static final int CREATE_CHATGROUP_SUCCESS = 8;
    private static final int CREATE_CHATGROUP_FAILED = 9;
    private static final int ADD_PARTIES_SUCCESS = 11;
    private static final int ADD_PARTIES_FAILED = 12;
    private static final int ADD_UE_PARTIES_SUCCESS = 15;
    private static final int ADD_UE_PARTIES_FAILED = 16;
    private static final int GETCATEGROY_SUCCESS =17;
    private static final int GETCATEGROY_FAILED =18;
    /**
     * Posted when a create or add command fails with error code 1248; leads to the blocking
     * confirm dialog rather than a toast.
     */
    private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 21;

	/**
	 * Scope of the search, read from the launch intent's "cridsArray" and "ugidsArray" extras and
	 * passed unchanged to every search command.
	 */
	private String[] cridsArray;
	private String[] ugidsArray;
	private SearchActionView searchActionView;
	/**
	 * Results shown in the list, keyed by id; the adapter holds this same instance, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private SortedMap<String, Object> list = new SortedMap<String, Object>();
	/**
	 * Latest page returned by the search command; the GET_USERS_SUCCESS branch appends it to list.
	 */
	private SortedMap<String, ContactUser> subUserList = new SortedMap<String, ContactUser>();
	private ListView listView ;
	private ChatCreateAdapter adapter;
	private Button positiveBtn;
	private Button negativeBtn;
	/**
	 * Launch extras that decide what the positive button does: whereFrom is the AcuConstant
	 * origin, modleType picks session handling (0) or ue handling (1), addPartiesAction picks
	 * add-now (1) or the create-detail screen (2), and add4SessionId with ueType identify the
	 * target.
	 */
	private int whereFrom;
	private String add4SessionId;
	private int modleType;
	private String ueType;
	private int addPartiesAction;
	/**
	 * Page size for the search command; a reply shorter than this marks the results as complete.
	 */
	private int limit=16;	
	/**
	 * Keyword of the newest search; result listeners drop any reply whose key differs, so a slow
	 * reply for an earlier keyword cannot overwrite newer results.
	 */
	private String latesKey;
	/**
	 * Set once a page returns fewer than limit items; stops the scroll listener from requesting
	 * more pages and hides the footer.
	 */
	private boolean allUsersDone;
	/**
	 * Recent keywords, newest first, with the keyword used as both key and value so containsKey
	 * finds repeats.
	 */
	private SortedMap<String,String> sHistoryList = new SortedMap<String, String>(); 
	/**
	 * Counts from the category command; read by showCategoryResultDataLogical and by the
	 * GETCATEGROY_SUCCESS branch.
	 */
	private HashMap<String,Integer> resultMap;
	/**
	 * Created during construction, so it posts to the looper of the thread that built the
	 * activity; command listeners use it to move their results onto that thread.
	 */
	private MyHandler handler = new MyHandler(this);
	private WarpLinearLayout histotyLayout;
    /**
     * "Load more" bar attached as the list footer; its container is shown while more pages may
     * exist.
     */
    private View footerViewContainer;
    private View footerView;
    /**
     * Display type of the active search, reused as the data type for next-page requests from the
     * scroll listener.
     */
    private int curShowDataType;
    private LinearLayout categoryLayout;
    private RelativeLayout userLayout;
    private RelativeLayout historyRelativeLayout;
    private RelativeLayout deleteLayout;
    private TextView userNumTv;
    
	/**
	 * Reads launch extras (defaults: wherefrom -1, addPartiesAction 1, modleType 0) and builds the
	 * UI. The init order matters: the footer must exist before initView adds it to the list,
	 * updataeCounts needs positiveBtn from initView, and initData uses the history and category
	 * views set up just before it.
	 */
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.search_users_list);
		// Registers this screen so dealWithCloseActivityAndCacheLogic can finish it along with the
		// rest of the flow.
		AppBuffer.ContactStackList.add(this);
		ugidsArray = getIntent().getStringArrayExtra("ugidsArray");
		cridsArray = getIntent().getStringArrayExtra("cridsArray");
		whereFrom = getIntent().getIntExtra("wherefrom", -1);
		addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);
		add4SessionId = getIntent().getStringExtra("sessionId");
		ueType = getIntent().getStringExtra("ueType");
		modleType = getIntent().getIntExtra("modleType", 0);
		initSearchActionView();
		initActionBar();
		initFooterView();
		initView();
		updataeCounts();
		initHistoryListView();
		initCategoryView();
		initData();	
		Utils.showSoftKeyboard(SearchUsersActivity.this);
	}

    private void initActionBar(){
    	ActionBar actionBar = getSupportActionBar();
    	
        if(actionBar != null){
        	actionBar.setDisplayHomeAsUpEnabled(true);
        	actionBar.setDisplayShowHomeEnabled(false);
        	actionBar.setTitle(getString(R.string.session_create_title));
         }
    }	

	private void initFooterView(){
		// Inflated without a parent because ListView.addFooterView attaches it later in initView.
		footerView = LayoutInflater.from(SearchUsersActivity.this).inflate(R.layout.loadmore_bar, null);     	 		
		footerViewContainer = footerView.findViewById(R.id.loadmore_container);		
		footerViewContainer.setVisibility(View.GONE);
	}
	
	private void initSearchActionView(){
		searchActionView = (SearchActionView)findViewById(R.id.search_action_view);
		searchActionView.setSearchActionListener(this);
		
		searchActionView.setSearchBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Search button runs the keyword as typed; doPreSearchLogical ignores blank or
				// null input.
				doPreSearchLogical(searchActionView.getEditText());
			}
		});
		
		searchActionView.setSoftKeyBoardOnClickListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action searches non-empty text and always hides the
				// keyboard; returning false leaves the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(searchActionView.getEditText())) {
						doPreSearchLogical(searchActionView.getEditText());
					}					
					
					searchActionView.hideSoftKeyBoard();
				}
				return false;
			}
		});
		
		searchActionView.setTextCancelOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Clear button resets the box, the category counts, the results and the paging
				// flag, then returns to history mode. initData rebuilds the chips from
				// preferences, so a keyword saved by the last search shows up.
				searchActionView.setEditText("");
				if (resultMap != null) {
					resultMap.clear();
				}
				if (list != null) {
					list.clear();
					handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
				}
				
				if (allUsersDone) {
					
					allUsersDone = false;
				}
				initData();				

			}
		});
		
		searchActionView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			// Emptying the box by deleting text has the same effect as the clear button except
			// that allUsersDone is left as is; doSearchLogical resets it at the start of the next
			// search.
			@Override
			public void afterTextChanged(Editable str) {
				LogEx.d(TAG, "afterTextChanged str ===== " + str);
				if (searchActionView.getEditText().trim().length() == 0) {
					if (resultMap != null) {
						resultMap.clear();
					}
					if (list != null) {
						list.clear();
						handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
					}
					
					initData();	
				}

			}
		});		
	}
	
	
	
	private void initView() {
		positiveBtn = (Button)findViewById(R.id.positive_btn);
		negativeBtn = (Button)findViewById(R.id.negative_btn);		
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.chatcreate_list);
		listView.addFooterView(footerView);
		// The adapter receives list and AppBuffer.selectedMap by reference plus this handler;
		// CLICKED_CHECKBOX messages on that handler toggle a selection.
		adapter = new ChatCreateAdapter(SearchUsersActivity.this, list, AppBuffer.selectedMap, handler, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows first; taps on a header or on the footer (position
				// >= list.size() + headCount) are ignored. Example: with no headers and 16
				// results, position 16 is the footer.
				int headCount = listView.getHeaderViewsCount();
				if (view == searchActionView || position < headCount || position >= list.size() + headCount) {
					return;
				}
				Object obj = list.get(position - headCount);
				// A group row opens a nested search screen for that group; a user row toggles its
				// selection.
				if (obj instanceof ContactUserGroup) {
					turn2SubUserGroup(((ContactUserGroup) obj).getId());
				} else if (obj instanceof ContactUser) {
					dealWithSelected(((ContactUser) obj).getId());
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last row, the footer, visible, the next page is
				// requested at offset list.size(). Example: 16 items loaded with limit 16 fetch
				// from offset 16; a reply of 5 sets allUsersDone and paging stops. The list.size()
				// >= limit check keeps a short first page from triggering a load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	
					if ((view.getLastVisiblePosition() == view.getCount() - 1)) {

						if(!allUsersDone && list.size() >= limit){		
							footerViewContainer.setVisibility(View.VISIBLE);
							getSearchUsers(ugidsArray, cridsArray, list.size(), latesKey, curShowDataType);
						}						
						
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});

	}	
	
	
	/**
	 * Reloads history from preferences and rebuilds one chip per keyword; with history present it
	 * switches to history mode, otherwise it hides the history area and shows the list.
	 */
	private void initData() {
		getHistoryList();		
		// Old chips are removed first so repeated calls do not duplicate them.
		if (histotyLayout.getChildCount() > 0) {

			histotyLayout.removeAllViews();
		}
		if (sHistoryList != null && sHistoryList.size() > 0) {
            
			showView(TYPE_HISOTY);
			historyRelativeLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(SearchUsersActivity.this);
			for (int i = 0; i < sHistoryList.size(); i++) {
				View view = inflater.inflate(R.layout.warpitem, null, false);
				final TextView view1 = (TextView) view.findViewById(R.id.warpitem_tv);
				view1.setText(sHistoryList.get(i));						
				// Tapping a chip copies its keyword into the box and searches it; a successful
				// search moves it to the front of the history.
				final View.OnClickListener l =new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String key = view1.getText().toString().trim();
						if (!TextUtils.isEmpty(key)) {
							searchActionView.setEditText(key);	
							doPreSearchLogical(key);
						}

					}
				};
				
				view.setOnClickListener(l);
				histotyLayout.addView(view);
			}
		} else  {
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			
		}
	}

	private void initHistoryListView(){
		histotyLayout = (WarpLinearLayout)findViewById(R.id.search_users_list_warpLinearLayout);
		historyRelativeLayout = (RelativeLayout)findViewById(R.id.search_userslist_relativeLayout);
		deleteLayout = (RelativeLayout)findViewById(R.id.search_userslist_deletelayout);
		deleteLayout.setOnClickListener(this);
		historyRelativeLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Switches among the three screen modes by toggling visibility; any other value leaves every
	 * view as it was.
	 */
	protected void showView(int type) {

		if (type == TYPE_HISOTY) {
			
			historyRelativeLayout.setVisibility(View.VISIBLE);
			histotyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			categoryLayout.setVisibility(View.GONE);

		} else if (TYPE_MIXDATA == type) {

			categoryLayout.setVisibility(View.VISIBLE);
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);

		} else if (TYPE_DATALIST == type) {
			
			listView.setVisibility(View.VISIBLE);
			categoryLayout.setVisibility(View.GONE);
			historyRelativeLayout.setVisibility(View.GONE);
			histotyLayout.setVisibility(View.GONE);			
		}
	}
	 
	private void initCategoryView(){
		categoryLayout = (LinearLayout)findViewById(R.id.category_layout);	
		userLayout = (RelativeLayout)findViewById(R.id.user_layout);
		userNumTv = (TextView)findViewById(R.id.user_title_tv);
		categoryLayout.setVisibility(View.GONE);
		userLayout.setOnClickListener(this);
	}
	
	/**
	 * Shows the user category row with its count only when the count is positive; a missing key or
	 * a null value hides it. Example: {"userTotal": 7} shows the label followed by " 7".
	 */
	private void showCategoryResultDataLogical(){
		Integer userNum = 0;			

		if (resultMap != null && resultMap.containsKey(RESUTL_TYPE_USERTOTAL)) {
			userNum = resultMap.get(RESUTL_TYPE_USERTOTAL);
		}
			

		if (userNum != null && userNum > 0) {
			userLayout.setVisibility(View.VISIBLE);
			userNumTv.setText(getString(R.string.user_name_found_show) + " " + userNum);
		} else {
			userLayout.setVisibility(View.GONE);
		}

	
		
		
	}
	
	/**
	 * Starts a fresh first-page search: trims the keyword, records it in latesKey so stale replies
	 * are dropped, resets paging, empties the list and fetches from offset 0. A loading dialog
	 * appears only when the list was already empty. Blank or null input does nothing.
	 */
	protected void doSearchLogical(String str,int curType) {
		if(str != null && str.trim().length() > 0){
			allUsersDone = false;
			
			str = str.trim();
			latesKey = str;
						
			if ( list == null || list.size() == 0) {
				showLoadingDialog();
			}						
			list.clear();
			// Refreshes the adapter with the emptied list so old rows vanish before the reply
			// arrives.
			handler.sendEmptyMessage(REFRESH_NEWLIST);
			
			Utils.hideSoftKeyboard(SearchUsersActivity.this);
			
			getSearchUsers(ugidsArray,cridsArray,0,str,curType);
		}
	}
	
	
	/**
	 * Entry point for typed, submitted and history searches; forces list mode, queues
	 * CLEAR_OLDDATA_FOR_NEWSEARCH, then delegates to doSearchLogical, which clears list right away
	 * while the queued message only refreshes the adapter later.
	 */
	protected void  doPreSearchLogical(String str){
		if (str != null && str.trim().length() > 0) {
			str = str.trim();
			latesKey = str;
			if ( list == null || list.size() == 0) {
				showLoadingDialog();
			}
									
			curShowDataType = TYPE_DATALIST;
			handler.sendEmptyMessage(CLEAR_OLDDATA_FOR_NEWSEARCH);
			doSearchLogical(str, curShowDataType);

		}
	}
	
	/**
	 * Rebuilds sHistoryList from the comma-separated "searchUserHistoryList" preference in stored
	 * order; a missing or empty value leaves it empty.
	 */
	protected void getHistoryList(){
		
		if (this.sHistoryList.size() > 0){
			this.sHistoryList.clear();
		}
		String allKeyStr = getSharedPreferences("sysprefer",MODE_PRIVATE).getString("searchUserHistoryList", null);
		LogEx.d(TAG, "allKeystr from sp is ====== " + allKeyStr);
		if (null != allKeyStr && allKeyStr.length() > 0) {
			String[] keys = allKeyStr.split(",");
			if (keys.length > 0) {
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					sHistoryList.put(key, key);
					 LogEx.d(TAG, "key from sp key====== " + key);
				}
			}

		}
	}
	
	/**
	 * Moves key to the front of the history and writes the first ten entries back to preferences.
	 * Example: stored "a,b,c" and key "b" gives "b,a,c"; a new key on a list of ten leaves the
	 * oldest out of the stored string. A null key is ignored, and the trailing comma is cut with
	 * lastIndexOf before saving.
	 */
	protected void saveSearchKeyLogic(String key){
		LogEx.d(TAG, "save latesKey to sp key ======== " + key);
		if (key == null) return;
		boolean exist = sHistoryList.containsKey(key);
		if (exist) {
			sHistoryList.remove(key);
		}
		sHistoryList.insert(0, key, key);
		String str = "";
		int length = 0;
		// at most 10 keys are kept
		if (sHistoryList.size() > 10) {
			length = 10;
		}else {

			length = sHistoryList.size();
		}
		
		for (int i = 0; i < length; i++) {
			str += sHistoryList.get(i) +  ",";
		}
		String subStr = str.substring(0, str.lastIndexOf(","));
		SharedPreferences.Editor editor = getSharedPreferences("sysprefer", MODE_PRIVATE).edit();
		editor.putString("searchUserHistoryList", subStr);
		editor.apply();
		LogEx.d(TAG, "save str to sp allKey ======== " + subStr);
	}
	
	/**
	 * Writing null removes the stored value, so getHistoryList then sees no history.
	 */
	private void clearSpSearchHistory(){
		SharedPreferences.Editor editor = getSharedPreferences("sysprefer", MODE_PRIVATE).edit();
		editor.putString("searchUserHistoryList", null);
		editor.apply();
	}
	/**
	 * Opens another instance of this screen for the tapped group, passing its id as "userGroupId";
	 * a null id does nothing.
	 */
	protected void turn2SubUserGroup(String cId) {

		if (cId != null) {
			Intent intent = new Intent();
			intent.putExtra("userGroupId", cId);
			intent.setClass(SearchUsersActivity.this, SearchUsersActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Asks the session module for per-category hit counts for key. A reply for an outdated key is
	 * dropped; otherwise resultMap is replaced and GETCATEGROY_SUCCESS is posted. A failed reply
	 * and a send error both post GETCATEGROY_FAILED with the error message.
	 */
	private void getCategoryNumsBySearchUser(String[] ugidsArray, String[] cridsArray, final String key){
		LogEx.d(TAG, "getCategoryNumsBySearchUser()");
		Command command = Command.create("/lornevo/ISessionModule/getCategoryNumsBySearchUser", ugidsArray, cridsArray, key);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCommandResult(CommandResult result) {

				CommandResult.ResultType resultType = result.getResultType();

				switch (resultType) {
				case Success:
					
					if ( latesKey != null && (!key.equals(latesKey))) {
						return;
					}
					
					resultMap = (HashMap<String, Integer>) result.getResult();
					
					handler.sendEmptyMessage(GETCATEGROY_SUCCESS);
					
					break;
				case Failed:

					Message m5 = handler.obtainMessage();
					m5.what = GETCATEGROY_FAILED;
					m5.obj = result.getError().getMessage();

					handler.sendMessage(m5);
					break;
				default:
					break;

				}

			}

		});

		try {

			CommandCenter.getInstance().sendCommand(command);

		} catch (MException e) {

			Message msg = handler.obtainMessage();
			msg.what = GETCATEGROY_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);

		}
		
	}
	
	/**
	 * Requests one page of matching users starting at offset, limit rows long. Worked case:
	 * curDataType TYPE_DATALIST (2) equals SEARCH_TYPE_USER, so searchType is 2; a value matching
	 * neither kind sends -1. Replies for a key other than latesKey are discarded; a page shorter
	 * than limit sets allUsersDone before GET_USERS_SUCCESS is posted.
	 */
	private void getSearchUsers(String[] ugids, String[] crids, int offset, final String key, int curDataType) {
		// searchType 2: users, 3: accounts, otherwise -1
		int searchType =-1;		
			
		 if (SEARCH_TYPE_USER == curDataType) {
				searchType = 2;
			} else if (SEARCH_TYPE_ACCOUNT == curDataType) {
				searchType =3;
			}

		Command command = Command.create("/lornevo/ISessionModule/searchUsersAcrossSubgroups", ugids, crids, key, offset,
				limit, false, searchType);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCommandResult(CommandResult result) {

				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					if (latesKey != null && (!key.equals(latesKey))) {
						return;
					}

					// The reply replaces subUserList; the handler merges it into list, so the
					// listener itself never touches the adapter's data.
					subUserList = (SortedMap<String, ContactUser>) result.getResult();
					if (subUserList.size() < limit) {

						allUsersDone = true;
					}
					handler.sendEmptyMessage(GET_USERS_SUCCESS);

					break;
				case Failed:
					Message msg = handler.obtainMessage();
					msg.what = GET_USERS_FAILED;
					msg.obj = result.getError().getMessage();
					handler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		});
		// A send error is reported through the same failure message as a failed reply.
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
	 * Treats the selection as a group chat if it holds any group or more than one user. Example:
	 * two users give true, one user gives false, one group gives true.
	 */
	private boolean isGroupChat() {
 
		boolean groupChat = false;
		ArrayList<String> singleList = new ArrayList<String>();
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
			 
			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupChat = true;
				break;
			} else if (obj instanceof ContactUser) {
				singleList.add(((ContactUser) obj).getId());
 
				if (singleList.size() > 1) {
					groupChat = true;
					break;
				}
			}
		}
		return groupChat;
	}
	
	/**
	 * Builds a create-chat command from the current selection, split into group ids and user ids.
	 * For "singlechat" with exactly one selected user the chat is named after that user; for
	 * "adminchat" session properties are added, listing the current user in "auids". Success posts
	 * the created topic, error code 1248 posts the no-permission code, and other failures or send
	 * errors post CREATE_CHATGROUP_FAILED.
	 */
	private void createChatByType(String type, String name) {
		showLoadingDialog();
		ArrayList<String> groupList = new ArrayList<String>();
		ArrayList<String> normalUserList = new ArrayList<String>();
		String nName = name;
		Boolean defaultValue =false;		
		
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {

			Object obj = AppBuffer.selectedMap.get(i);
			if (obj instanceof ContactUserGroup) {
				groupList.add(((ContactUserGroup) obj).getId());
			} else if (obj instanceof ContactUser) {
				normalUserList.add(((ContactUser) obj).getId());
			}
		}

		if ("singlechat".equals(type)) {
			if (AppBuffer.selectedMap.size() == 1) {
				Object obj = AppBuffer.selectedMap.get(0);
				if (obj instanceof ContactUser) {
					nName = ((ContactUser) obj).getName();
				}

			}
		}
		
		// Arrays are sized to the lists so toArray fills them in place; an empty list sends a
		// zero-length array rather than null.
		String[] ugids = new String[groupList.size()];
		String[] crids = new String[normalUserList.size()];
		if (groupList.size() > 0) {
			groupList.toArray(ugids);
		}
		if (normalUserList.size() > 0) {
			normalUserList.toArray(crids);
		}

		HashMap<String, Object> sessionProperties = null;
		
		if ("adminchat".equals(type)) {
			sessionProperties = new HashMap<String, Object>();
			
			sessionProperties.put("auids", new String[]{com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId()});
			
			// groupChatType is read from the same resource it is compared with, so normalChecked
			// is true and allowInvite and allowChat come out true; the destruct and broadcast
			// flags depend on whether those strings equal it. Delete, dismiss and location are
			// false on this path.
			String groupChatType = getString(R.string.chat_detail_group_normal);
			
    		Boolean normalChecked = groupChatType.equals(getString(R.string.chat_detail_group_normal));
    		Boolean destructChecked = groupChatType.equals(getString(R.string.chat_detail_group_destruct));
    		Boolean notLongTimeErrorChecked = groupChatType.equals(getString(R.string.chat_detail_group_broadcast));
    			
    		
			boolean allowInvite = normalChecked || destructChecked;
			boolean allowSpeak = normalChecked || destructChecked || notLongTimeErrorChecked;
			boolean allowBroadcast = notLongTimeErrorChecked;
			boolean allowDestruct = destructChecked;
			boolean allowLocation = false;
			boolean allowDismiss = false;
			sessionProperties.put("allowBroadcast", allowBroadcast);
			sessionProperties.put("allowDelete", defaultValue);			
			sessionProperties.put("allowDestruct", allowDestruct);
			sessionProperties.put("allowDismiss", allowDismiss);
			sessionProperties.put("allowLocation", allowLocation);
			sessionProperties.put("allowChat", allowSpeak);
			sessionProperties.put("allowParticipant", allowInvite);			
		}
		
		
		Object[] args = {type, nName, ugids, crids, sessionProperties};
        Command command = Command.create("/lornevo/ISessionModule/createChatByType", args);
        
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
        	@Override
        	public void onCommandResult(CommandResult result) {
        		CommandResult.ResultType resultType = result.getResultType();
        		switch(resultType){
        		case Success:
        			TopicEntity topic = (TopicEntity) result.getResult();
        			Message msg = handler.obtainMessage();
        			msg.what = CREATE_CHATGROUP_SUCCESS;
        			msg.obj = topic;
        			handler.sendMessage(msg);
        			break;
        		case Failed:
        			Message msg1 = handler.obtainMessage();
        			if (result.getError().getCode() == 1248) {        				
        				msg1.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
        			}else {
        				msg1.what = CREATE_CHATGROUP_FAILED;
        				msg1.obj = result.getError().getMessage();
        			}        			
        			handler.sendMessage(msg1);
        			break;
        		default:
        			break;
        		}
        	}
        });
        try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = CREATE_CHATGROUP_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Adds the selected groups and users to the session with sessionId. A non-empty result map is
	 * stored in AppBuffer.addResutlMap under that id before ADD_PARTIES_SUCCESS is posted; error
	 * code 1248 maps to the no-permission code and other failures or send errors to
	 * ADD_PARTIES_FAILED.
	 */
	private void addPaties2Session(final String sessionId){
		showLoadingDialog();
		ArrayList<String> groupIdList = new ArrayList<String>();
		ArrayList<String> normalUseridList = new ArrayList<String>();
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {

			Object contentObj = AppBuffer.selectedMap.get(i);
			if (contentObj instanceof ContactUserGroup) {
				groupIdList.add(((ContactUserGroup) contentObj).getId());
			} else if (contentObj instanceof ContactUser) {
				normalUseridList.add(((ContactUser) contentObj).getId());
			}
		}		

		String[] ugids = new String[groupIdList.size()];
		String[] crids = new String[normalUseridList.size()];					
		if (groupIdList.size() > 0) {
			groupIdList.toArray(ugids);
		}
		if (normalUseridList.size() > 0) {
			normalUseridList.toArray(crids);
		}
		
		
		
		Object[] args = { sessionId, ugids, crids };
		final Command command = Command.create("/lornevo/ISessionModule/addParticipants", args);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				
				switch (resultType) {
				case Success:
					HashMap<String, String> resultMap = (HashMap<String, String>)(result.getResult());
					if (resultMap != null && resultMap.size() > 0) {					
						AppBuffer.addResutlMap.put(sessionId, resultMap);
					}
					handler.sendEmptyMessage(ADD_PARTIES_SUCCESS);
					break;

				case Failed:
					Message msg1 = handler.obtainMessage();
					if (result.getError().getCode() == 1248) 
						msg1.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;						
					 else {
						msg1.obj = result.getError().getMessage();
						msg1.what = ADD_PARTIES_FAILED;
					}
					
					handler.sendMessage(msg1);
					break;
	
				default:
					break;
				}
				
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg1 = handler.obtainMessage();
			msg1.obj = e.getMessage();
			msg1.what = ADD_PARTIES_FAILED;
			handler.sendMessage(msg1);
		}
	}
	
	/**
	 * Same selection split as addPaties2Session, sent to the launcher module with true as the
	 * first argument; the returned UrlEntity travels in the success message, and the handler
	 * broadcasts it when it is not null.
	 */
	private void addParties2Ue(String ueId,String ueType) {
		showLoadingDialog();
		ArrayList<String> groupIdList = new ArrayList<String>();
		ArrayList<String> normalUseridList = new ArrayList<String>();
		for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {

			Object contentObj = AppBuffer.selectedMap.get(i);
			if (contentObj instanceof ContactUserGroup) {
				groupIdList.add(((ContactUserGroup) contentObj).getId());
			} else if (contentObj instanceof ContactUser) {
				normalUseridList.add(((ContactUser) contentObj).getId());
			}
		}

		String[] ugids = new String[groupIdList.size()];
		String[] crids = new String[normalUseridList.size()];
		if (groupIdList.size() > 0) {
			groupIdList.toArray(ugids);
		}
		if (normalUseridList.size() > 0) {
			normalUseridList.toArray(crids);
		}
			

			Object[] args = {true, ueType, ueId, ugids, crids };
			Command command = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants", args);
			command.addOnCommandResultListener(new Command.OnCommandResultListener() {

				@Override
				public void onCommandResult(CommandResult result) {
					CommandResult.ResultType resultType = result.getResultType();
					switch (resultType) {

					case Success:
						UrlEntity ue = (UrlEntity) result.getResult();
						Message msg = handler.obtainMessage();
						msg.what = ADD_UE_PARTIES_SUCCESS;
						msg.obj = ue;
						handler.sendMessage(msg);
						break;
					case Failed:
						Message msg1 = handler.obtainMessage();
						if (result.getError().getCode() == 1248) {
							msg1.what = ADD_PARTIES_OR_CREATE_FAILED_NO_PERM;
						} else {
							msg1.what = ADD_UE_PARTIES_FAILED;
							msg1.obj = result.getError().getMessage();
						}
						handler.sendMessage(msg1);
						break;
					default:
						break;

					}
				}
			});
			try {
				CommandCenter.getInstance().sendCommand(command);
			} catch (MException e) {
				Message msg1 = handler.obtainMessage();
				msg1.obj = e.getMessage();
				msg1.what = ADD_UE_PARTIES_FAILED;
				handler.sendMessage(msg1);
			}		
	}
	
	
	/**
	 * Handles a created topic: marks AppBuffer.createdSessionSucess and routes by origin. From the
	 * session list or add-parties origin it opens SessionActivity for the topic and, when
	 * addPartiesAction is 2, broadcasts type 100 to the session receiver; from forward or call it
	 * broadcasts the topic with type 103 to the forward receiver. A null topic does nothing;
	 * otherwise the whole flow is closed.
	 */
	protected void turn2ChatList(TopicEntity te) {		
        
		if(te == null) return;
		
		AppBuffer.createdSessionSucess = true;
		
		switch (whereFrom) {

		case AcuConstant.FROM_SESSIONLIST:				
		case AcuConstant.FROM_TE_ADDPARTIES:
			// sessionActivity
			Intent sIntent = new Intent(SearchUsersActivity.this, SessionActivity.class);
			sIntent.putExtra("sessionId", te.getId());
			startActivity(sIntent);
			if (addPartiesAction == 2) {
				Intent senTopicInfoIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
				senTopicInfoIntent.putExtra("type", 100);
				LocalBroadcastManager.getInstance(SearchUsersActivity.this).sendBroadcast(senTopicInfoIntent);
			}
			
			break;
			
		case AcuConstant.FROM_TOPICFORWARD:
		case AcuConstant.FROM_VOIPCALL:
			Intent sendFileIntent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
			sendFileIntent.putExtra("type", 103);
			sendFileIntent.putExtra("te", te);
			LocalBroadcastManager.getInstance(SearchUsersActivity.this).sendBroadcast(sendFileIntent);
			break;

		default:
			break;
		}
		dealWithCloseActivityAndCacheLogic();
	}
	
	
	/**
	 * The detail screen's answer comes back through onActivityResult under
	 * CHATDETAIL_REQUEST_CODE.
	 */
	private void turn2CreateChatDetail() {
		Intent intent = new Intent();
		intent.setClass(SearchUsersActivity.this, CreateChatGroupDetailActivity.class);
		startActivityForResult(intent, CHATDETAIL_REQUEST_CODE);
	}
	
	/**
	 * Cancelling the dialog cancels every command matching "/lornevo/.*", not only the ones started
	 * by this screen.
	 */
	protected void showLoadingDialog(){

		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();				
		});		
	}

	/**
	 * Builds and shows a non-cancelable notice for NOPERM_COFIRM_DIALOG, so its button, which runs
	 * dealWithNoPermLogical, is the only way out. Other ids fall through to the base
	 * implementation.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id,Bundle bundle){


		switch (id) {
		   
		
		case NOPERM_COFIRM_DIALOG:
			AlertDialog dialog11 = new AlertDialog.Builder(SearchUsersActivity.this).setCancelable(false)
			.setMessage(getString(R.string.no_perm_dialog_notice))
			.setPositiveButton(getString(R.string.dialog_positive), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
								dealWithNoPermLogical();															
						}
					})
			.create();
			dialog11.show();
			break;


		default:
			break;
		
		}
		
		return super.onCreateDialog(id, bundle);
		
	}

	/**
	 * Tells the screen that started the flow about the permission failure: type 109 to the
	 * session-info receiver when modleType is 0, type 132 to the ue receiver when it is 1, nothing
	 * for other values. The flow is closed in each case.
	 */
	protected void dealWithNoPermLogical() {
		
		if (modleType == 0) {
			Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			intent.putExtra("type", 109);
			LocalBroadcastManager.getInstance(SearchUsersActivity.this).sendBroadcast(intent);
		}else if (modleType == 1) {
			Intent ueIntent = new Intent(AppBuffer.UERECIVER_ACTION);
			ueIntent.putExtra("type", 132);
			LocalBroadcastManager.getInstance(SearchUsersActivity.this).sendBroadcast(ueIntent);
			
		}
		dealWithCloseActivityAndCacheLogic();		
	
	}
	
	/**
	 * Clears the shared selection, calls finish on every screen registered in ContactStackList,
	 * this one included, then empties that list.
	 */
	private void dealWithCloseActivityAndCacheLogic(){
		AppBuffer.selectedMap.clear();
		for (int i = 0; i < AppBuffer.ContactStackList.size(); i++) {
		    AppBuffer.ContactStackList.get(i).finish();
		}
		AppBuffer.ContactStackList.clear();
	}
	
	/**
	 * Toggles selection of the list item stored under key. Groups and users are stored by their
	 * id; selecting the current user is refused with a toast and nothing changes. After a toggle,
	 * the button count, the previous screen (broadcast type 190) and this list are all refreshed.
	 */
	public void dealWithSelected(String key) {
		Object obj = this.list.get(key);
		if (obj instanceof ContactUserGroup) {
			key = ((ContactUserGroup) obj).getId();
		} else if (obj instanceof ContactUser) {

			String tmpKey = ((ContactUser) obj).getId();
			String myId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser() == null ? null : com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
			if (myId != null && myId.equals(tmpKey)) {

				Toast.makeText(SearchUsersActivity.this, getString(R.string.cannot_select_self_notice),
						Toast.LENGTH_LONG).show();
				return;
			}
			key = tmpKey;
		} else {
			key = null;
		}
		if (AppBuffer.selectedMap.containsKey(key)) {

			AppBuffer.selectedMap.remove(key);
		} else {
			AppBuffer.selectedMap.put(key, obj);
		}
		updataeCounts();
		sendBroadCast4RefreshPreUI();
		handler.sendEmptyMessage(REFRESH_CURLIST);
	}	

	/**
	 * The label shows the selection size in parentheses; for example, three picks give "... (3)".
	 */
	private void updataeCounts() {
		int count = 0;
		count = AppBuffer.selectedMap.size() > 0?AppBuffer.selectedMap.size():0;
		positiveBtn.setText(getString(R.string.session_create_selecte_btn) + " (" + count + ")");
	}
	
	private void sendBroadCast4RefreshPreUI(){
		Intent preIntent = new Intent(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
		preIntent.putExtra("type", 190);
		LocalBroadcastManager.getInstance(SearchUsersActivity.this).sendBroadcast(preIntent);
	}
	
	
	/**
	 * Acts only when something is selected, otherwise toasts. The session-list origin goes to the
	 * detail screen for a group chat or creates a single chat directly; forwarding does the same
	 * only when modleType is 0; adding parties calls addPaties2Session for action 1 or the detail
	 * screen for action 2 with modleType 0, or addParties2Ue for modleType 1 with action 1; the
	 * call origin creates an "adminchat" named from the selection.
	 */
	@Override
	public void onClick(View v) {
		if (v == positiveBtn) {
			if (AppBuffer.selectedMap.size() == 0) {
				Toast.makeText(SearchUsersActivity.this, getString(R.string.session_create_unselect_notice), Toast.LENGTH_LONG).show();
			} else {
				switch (whereFrom) {

				case AcuConstant.FROM_SESSIONLIST:

					if (isGroupChat()) {
						turn2CreateChatDetail();
					} else {
						createChatByType("singlechat", null);
					}
					break;
					
					case AcuConstant.FROM_TOPICFORWARD:
						if (modleType == 0) {
							if (isGroupChat()) {
								turn2CreateChatDetail();
							} else {
								createChatByType("singlechat", null);
							}
						}
						break;

					case AcuConstant.FROM_TE_ADDPARTIES:

						if (modleType == 0) {
							switch (addPartiesAction) {
							case 1:
								addPaties2Session(add4SessionId);
	                             break;
							case 2:
								turn2CreateChatDetail();
								break;

							default:
								break;
							}
						}

						break;

					case AcuConstant.FROM_UE_ADDPARTIES:

						if (modleType == 1 && addPartiesAction == 1) {
							addParties2Ue(add4SessionId, ueType);
						}

						break;
					case AcuConstant.FROM_VOIPCALL:

						String name = DataUtil.getHintTeTitle(AppBuffer.selectedMap);

						createChatByType("adminchat",name);
						break;

					default:
						break;
				}
			}

		} else if (v == negativeBtn) {

			finish();

		}else if (v == deleteLayout) {
			
			// Delete-history control erases the stored and in-memory history, then the handler
			// removes the chips.
			clearSpSearchHistory();
			this.sHistoryList.clear();
			handler.sendEmptyMessage(REFRESH_SEARCHHISTORY_LISTVIEW);
		}else if (v == userLayout) {
			LogEx.d(TAG, "clicked userLayout");
			// Category row tap searches the current box text in list mode; blank text is ignored
			// by doSearchLogical.
			curShowDataType = TYPE_DATALIST;
			String key = searchActionView.getEditText();
			// clear old data and refresh the list before searching
			handler.sendEmptyMessage(CLEAR_OLDDATA_FOR_NEWSEARCH);
			doSearchLogical(key, curShowDataType);
		}		

	}

	@Override
    protected void onResume() {
        super.onResume();
        // The shared selection can change while another screen of the flow, such as a nested group
        // search, is on top, so the count is refreshed on return.
        updataeCounts();
    }

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		// Pending handler messages are dropped so no queued result updates this screen after it is
		// destroyed.
		AppBuffer.ContactStackList.remove(this);
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result that carries data holds the created topic.
		if (requestCode == CHATDETAIL_REQUEST_CODE && data != null) {
			if (resultCode == RESULT_OK) {
				TopicEntity te = (TopicEntity) data.getSerializableExtra("te");
				turn2ChatList(te);
			}
		}

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters this screen before finishing, so a later close of the flow does not
		// call finish on it again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (AppBuffer.ContactStackList.contains(this)) {
				AppBuffer.ContactStackList.remove(this);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Search-view callback for cleared text: resets latesKey to null, which makes the stale-reply
	 * checks let any later reply through, empties both result maps and hides the footer.
	 */
	@Override
	public void onTextClearn() {
		latesKey = null;
		list.clear();
		subUserList.clear();
		handler.sendEmptyMessage(REFRESH_FROM_CLEARNTEXT);
	}
	

	
	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static  class MyHandler extends Handler {
		private WeakReference<SearchUsersActivity> weakReference;
		
		public MyHandler(SearchUsersActivity activity) {
   			weakReference = new WeakReference<SearchUsersActivity>(activity);
   		}

		/**
		 * Runs the UI updates requested by command listeners and UI events, keyed by msg.what; the
		 * codes ending in _FAILED dismiss the loading dialog and toast the text in msg.obj.
		 */
		public void handleMessage(Message msg) {
			SearchUsersActivity activity = weakReference.get();
			if(activity == null){
				return;
			}
				
			switch (msg.what) {

			case GETALLUSERGROUP_SUCCESS:
				ProgressDialogUtil.dismiss(activity);
				activity.adapter.setDataList(activity.list);
				activity.adapter.notifyDataSetChanged();
				break;

			case GETALLUSERGROUP_FAILED:
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			
			case REFRESH_CURLIST:
				activity.adapter.notifyDataSetChanged();
				break;
				
			case REFRESH_HIDEMIX_SHOWHISTORY:
				activity.showView(TYPE_HISOTY);					
				activity.adapter.notifyDataSetChanged();
				break;
				
			case CLEAR_OLDDATA_FOR_NEWSEARCH:					
				activity.list.clear();
				activity.adapter.setDataList(activity.list);
				activity.adapter.notifyDataSetChanged();
				break;
				
			case REFRESH_NEWLIST:
				activity.adapter.setDataList(activity.list);
				activity.adapter.notifyDataSetChanged();
				break;

			case REFRESH_FROM_CLEARNTEXT:
				if (activity.footerViewContainer != null) {

					if (activity.footerViewContainer.getVisibility() == View.VISIBLE) {
						activity.footerViewContainer.setVisibility(View.GONE);
					}

				}
				activity.adapter.notifyDataSetChanged();
				break;	

			case GET_USERS_SUCCESS:
				
				// A page arrived: switches to list mode, saves the keyword to history and shows
				// the footer only while more pages may exist. An empty reply on an empty list
				// toasts "no results" and stops; otherwise the page is appended and a refresh is
				// queued.
				ProgressDialogUtil.dismiss(activity);
				activity.showView(TYPE_DATALIST);
				activity.saveSearchKeyLogic(activity.latesKey);
				if (activity.allUsersDone) {
					activity.footerViewContainer.setVisibility(View.GONE);
				} else {
					activity.footerViewContainer.setVisibility(View.VISIBLE);
				}
				if (activity.list.size() == 0 && activity.subUserList.size() == 0 ) {
					
					Toast.makeText(activity,activity.getString(R.string.search_noresutl_for_searchkey),  Toast.LENGTH_LONG).show();
					return;
				}
				
				activity.list.putAll(activity.subUserList);
				activity.handler.sendEmptyMessage(REFRESH_CURLIST);
				break;

			case GET_USERS_FAILED:
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;

			case CREATE_CHATGROUP_SUCCESS:
				ProgressDialogUtil.dismiss(activity);
				TopicEntity te = (TopicEntity) msg.obj;
				activity.turn2ChatList(te);				
				
				break;
				
			case CREATE_CHATGROUP_FAILED:
				ProgressDialogUtil.dismiss(activity);
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();				
				break;
				
			case ADD_PARTIES_SUCCESS:
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity,activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();				
				Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
				intent.putExtra("type", 105);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);				
				activity.dealWithCloseActivityAndCacheLogic();
				break;
				
			case ADD_PARTIES_FAILED:
				ProgressDialogUtil.dismiss(activity);
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();				
				break;

			// Toggle requests posted on this handler, with the item id in obj.
			case CreateChatGroupActivity.CLICKED_CHECKBOX:
				// item id whose selection is toggled
				activity.dealWithSelected((String) msg.obj);
				break;
				
			case ADD_UE_PARTIES_SUCCESS:
				ProgressDialogUtil.dismiss(activity);
				Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();						
				UrlEntity ue = (UrlEntity) msg.obj;
				if (ue != null) {
					Intent ueSuccessIntent = new Intent(AppBuffer.UERECIVER_ACTION);
					ueSuccessIntent.putExtra("type", 130);
					ueSuccessIntent.putExtra("ue", ue);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(ueSuccessIntent);
				}
				activity.dealWithCloseActivityAndCacheLogic();				
				break;

			case ADD_UE_PARTIES_FAILED:
				ProgressDialogUtil.dismiss(activity);
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();				
				break;
				
			// Only the chips are removed here; the caller has already cleared sHistoryList and the
			// stored preference.
			case REFRESH_SEARCHHISTORY_LISTVIEW:
				activity.histotyLayout.removeAllViews();
				activity.historyRelativeLayout.setVisibility(View.GONE);
				break;
				
				

			//category	type	
				
				case GETCATEGROY_FAILED:
					
					ProgressDialogUtil.dismiss(activity);
					
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();				
					break;	
					
				case GETCATEGROY_SUCCESS:
					
					// Category counts arrived: saves the keyword, shows the summary and toasts "no
					// results" when both totals are zero. Missing keys default to 0, so an empty
					// map also gives the toast, while a null count suppresses it.
					ProgressDialogUtil.dismiss(activity);
					activity.saveSearchKeyLogic(activity.latesKey);
					LogEx.d(TAG, "GETCATEGROY_SUCCESS will show mix data view");
					activity.showView(TYPE_MIXDATA);
					activity.showCategoryResultDataLogical();
					Integer userNum = 0;	
					Integer accountNum = 0;
					
					if (activity.resultMap != null && activity.resultMap.containsKey(RESUTL_TYPE_USERTOTAL)) 
						userNum = activity.resultMap.get(RESUTL_TYPE_USERTOTAL);

					if (activity.resultMap != null && activity.resultMap.containsKey(RESUTL_TYPE_ACCOUNTTOTAL))
						accountNum = activity.resultMap.get(RESUTL_TYPE_ACCOUNTTOTAL);
									
					
					if(userNum != null && accountNum != null
							&& userNum == 0 && accountNum == 0){
						
						Toast.makeText(activity,activity.getString(R.string.search_noresutl_for_searchkey),  Toast.LENGTH_LONG).show();							
					}									
					break;

				case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
					
                    // Shows the blocking no-permission dialog; its button closes the flow.
                    ProgressDialogUtil.dismiss(activity);
					activity.showDialog(NOPERM_COFIRM_DIALOG);				
					break;	
					
							
			default:
				break;
			}

		}

	}
	
}
