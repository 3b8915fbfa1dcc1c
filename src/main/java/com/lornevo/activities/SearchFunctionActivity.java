/*
 * Runs the app's search screen: a history of recent keywords, a live local filter over
 * conversations and link entries, and a full keyword search sent as a command whose grouped
 * results fill six sections. Typing calls filterMixDataByKey, which narrows the snapshot rMixList
 * into mixList for the live list. The search button, the keyboard search action and a tapped
 * history chip go through doSearchLogical to doSearchNew. Command replies, adapter item clicks and
 * session creation all arrive as Messages on handler, which dismisses the dialog, shows toasts and
 * switches views. Keywords persist in the "sysprefer" preferences as one comma-joined string of at
 * most ten entries, newest first.
 */
package com.lornevo.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
 * Implements View.OnClickListener for the history delete area and the six "more" rows.
 * SearchActionListener's only callback here, onTextClearn, is empty, so clearing the text is
 * handled by the listeners set in initSearchActionView.
 */
public class SearchFunctionActivity extends BaseNewActivity implements View.OnClickListener,SearchActionListener {
	private static final String TAG = "SearchFunctionActivity";
	private SearchActionView searchActionView;
	private LinearLayout historyLayout;//历史记录layout
	private LinearLayout resultLayout;//搜索结果Layout
	private LinearLayout histotyTitleLayout;//主页搜索，历史记录文字和垃圾桶图片
	private RelativeLayout historyDeleteLayout;//搜索文字清空historyKeyWordsLayout和清空按钮图片
	private RelativeLayout historyShowLayout;//历史记录文字和删除按钮layout

	private WarpLinearLayout warpLinearLayout;//历史记录内容layout
	/**
	 * Message codes for handler. The literals 7, 8 and 167 are also handled there. DELETE_HISTOTY
	 * is used as a dialog id for onCreateDialog, not as a message.
	 */
	private static final int REFRESH_NEWLIST = 0;
	private static final int SEARCH_SUCCESSED = 1;
	private static final int SEARCH_FAILED = 2;
	private static final int REFRESH_LISTVIEW = 3;
	private static final int REFRESH_FILTERLISTVIEW = 4;
	private static final int REFRESH_HIDEMIX_SHOWHISTORY = 5;
	private static final int DELETE_HISTOTY = 6;
	private LinearLayout userLayout;
	private LinearLayout groupLayout;
	private LinearLayout messageLayout;
	private LinearLayout noteLayout;
	private LinearLayout documentLayout;
	private LinearLayout chatLayout;
	private ChildLiistView userListview;
	private ChildLiistView groupListview;
	private ChildLiistView messageListview;
	private ChildLiistView noteListview;
	private ChildLiistView documentListview;
	private ChildLiistView chatListview;
	private SearchFunctionResultAdapter userAdapter;
	private SearchFunctionResultAdapter groupAdapter;
	private SearchFunctionResultAdapter noteAdapter;
	private SearchFunctionResultAdapter messageAdapter;
	private SearchFunctionResultAdapter documentAdaper;
	private MixDataAdapter chatAdapter;
	private LinearLayout userMoreLayout;
	private LinearLayout groupMoreLayout;
	private LinearLayout messageMoreLayout;
	private LinearLayout noteMoreLayout;
	private LinearLayout documentMoreLayout;
	private LinearLayout chatMoreLayout;
	private TextView userTv,groupTv,messageTv,noteTv,documentTv,chatTv;
	/**
	 * Current user, read in initData. It is passed to DataUtil.getTeTileLogical to build titles
	 * for untitled conversations during filtering.
	 */
	private SimpleUser loginer;
	private static final String RESUTL_TYPE_USERTOTAL = "userTotal";
	private static final String RESUTL_TYPE_USERGROUPTOTAL = "userGroupTotal";
	private static final String RESUTL_TYPE_ACCOUNTTOTAL = "accountTotal";
	private static final String RESUTL_TYPE_NOTETOTAL = "noteTotal";
	private static final String RESUTL_TYPE_DOCTOTAL = "docTotal";
	private static final String RESUTL_TYPE_TOPICTOTAL = "topicTotal";
	ScrollView scrollView;
	private RelativeLayout itenShowLayout;
	/**
	 * Set just before a history chip writes its keyword into the box, so the text watcher leaves
	 * the result scroll view in place. doSearchLogical resets it.
	 */
	private boolean isFromHistory = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// initView must run before initSearchActionView and initData, because both use the views
		// it looks up. initData also fills the history chips through initHistoryData.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.search_function);
		initActionBar();
		initView();
		initSearchActionView();
		initData();
		/**
		 * 显示软键盘
		 */
		Utils.showSoftKeyboard(this);
	}

	private void initActionBar() {
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,
					R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.session_search_title));
		}
	}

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
		//删除搜索历史
		historyDeleteLayout.setOnClickListener(this);
		/**
		 * 延缓300毫秒显示虚拟键盘
		 */
		searchActionView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Runs 300 ms after initView is called. getFocusedChild returns the search view's
				// focused direct child.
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
		
		chatLayout = (LinearLayout) findViewById(R.id.search_function_chat_Layout);
		chatTv = (TextView) findViewById(R.id.search_function_chat_tv);
		chatListview = (ChildLiistView) findViewById(R.id.search_function_chat_ListView);
		chatMoreLayout = (LinearLayout) findViewById(R.id.search_function_chat_moreLayout);
		chatMoreLayout.setOnClickListener(this);

		// The live list shares mixList with mixAdapter, so filterMixDataByKey only has to change
		// mixList and post REFRESH_FILTERLISTVIEW. The list starts hidden until the user types.
		mixListView = (ListView) findViewById(R.id.mixdata_list);
		mixAdapter = new MixDataAdapter(this,handler);
		mixAdapter.setMixData(mixList);
		mixListView.setAdapter(mixAdapter);
		mixListView.setVisibility(View.GONE);
		mixListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes mixList in adapter order. A TopicEntity of type
				// "robotpost.wallboard" opens ThirdPartySession and any other type opens
				// SessionActivity; both receive the entity id as sessionId.
				DataObject dataObject = mixList.get(position);
				if (dataObject instanceof TopicEntity) {
					TopicEntity tempInfo = (TopicEntity) dataObject;
					Class fromClass = null;
					if(tempInfo!=null){
						if("robotpost.wallboard".equals(tempInfo.getType())){
							fromClass = ThirdPartySession.class;
						}else{
							fromClass = SessionActivity.class;
						}
					}else{
						fromClass = SessionActivity.class;
					}
					Intent intent = new Intent(SearchFunctionActivity.this, fromClass);
					intent.putExtra("sessionId", tempInfo.getId());
					SearchFunctionActivity.this.startActivity(intent);
				} else if (dataObject instanceof UrlEntity) {
					UrlEntity tempinfo = (UrlEntity) dataObject;
					// Web entries that have a URL go to an external browser. Everything else,
					// including web entries without a URL, opens WebViewActivity with a URL built
					// by DataUtil.formatUeUrl.
					if ("web".equals(tempinfo.getType())&&tempinfo.getUrl()!=null) {
						Utils.callForBrowser(SearchFunctionActivity.this, tempinfo.getUrl());
					} else {
						Intent intent = new Intent();
						intent.setClass(SearchFunctionActivity.this,
								WebViewActivity.class);
						intent.putExtra("modelType", "openweblink");
						intent.putExtra("ueType", tempinfo.getType());
						intent.putExtra("url", DataUtil.formatUeUrl(SearchFunctionActivity.this, tempinfo));
						intent.putExtra("ueId", tempinfo.getId());
						SearchFunctionActivity.this.startActivity(intent);
					}
					//清除通知栏通知
					NotificationManagerCtl.getInstance().cancelAllNotify();
				}
			}
		});
	}

	/**
	 * 第一次进入此界面创建存放本地最近搜索的关键词到list集合
	 */
	private void initData() {
		// rMixList is built only once, here. Conversations or link entries added to the runtime
		// while this screen is open are not reached by the live filter.
		initHistoryData();
		/**
		 * 得到所有对话，混合数据，并放入rMixList
		 */
		rMixList = getMixDataFromRuntime();
		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	}
	
	/**
	 * Reloads sHistoryList from preferences and rebuilds the chip area from scratch. It runs on
	 * create and whenever the text box becomes empty, so the chips match the stored string each
	 * time.
	 */
	private void initHistoryData(){
		//获取sp中关键字
		getHistoryList();
		//历史start
		//历史是否显示
		if (historyLayout.getVisibility() == View.GONE) {
			historyLayout.setVisibility(View.VISIBLE);
		}
		//显示历史结果
		//结果区隐藏
		resultLayout.setVisibility(View.GONE);
		//如果历史记录条数大于0
		if ((sHistoryList != null) && (sHistoryList.size() > 0)) {
			//显示历史记录区域
			historyLayout.setVisibility(View.VISIBLE);
			//显示历史记录删除和文字显示区域
			historyShowLayout.setVisibility(View.VISIBLE);
			//显示历史记录内容区域
			warpLinearLayout.setVisibility(View.VISIBLE);
			//判断前面 warpLinearLayout有没有其他子view
			if (warpLinearLayout.getChildCount() > 0) {
				// Old chips are removed first so that repeated calls do not stack duplicate chips.
				warpLinearLayout.removeAllViews();
			}
			//初始化LayoutInflater
			LayoutInflater inflater = LayoutInflater.from(this);
			//遍历历史记录，并创建每一个item历史记录项
			for (int i = 0; i < sHistoryList.size(); i++) {
				// Each chip is inflated without a parent and added afterwards. Its click handler
				// reads the chip's own text, so it does not depend on the loop index.
				final View view = inflater.inflate(R.layout.warpitem, null, false);
				final TextView view1 = (TextView) view.findViewById(R.id.warpitem_tv);
				view1.setText(sHistoryList.get(i));
				//创建每一个item历史记录项点击监听
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String str = view1.getText().toString().trim();
						if (!TextUtils.isEmpty(str)) {
							// The flag must be set before setEditText. If the text change reaches
							// afterTextChanged, the scroll view is then left in place.
							isFromHistory = true;
							searchActionView.setEditText(str);
							doSearchLogical(str);
						}
					}
				});
				//添加item项到layout
				warpLinearLayout.addView(view);
			}
		}else {
			//隐藏删除和显示区域
			historyShowLayout.setVisibility(View.GONE);
			//隐藏内容区域
			warpLinearLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wires four inputs. The search button calls doSearchLogical, which ignores blank text. The
	 * keyboard search action does the same and hides the keyboard. The cancel button clears and
	 * resets. The text watcher drives the live filter.
	 */
	private void initSearchActionView() {
		//设置文本变化监听
		searchActionView.setSearchActionListener(this);
		//搜索按钮点击监听
		searchActionView.setSearchBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSearchLogical(searchActionView.getEditText());
				
			}
		});
		searchActionView.setTextCancelOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset path, also used by afterTextChanged when the box becomes empty. It drops
				// the last server result and the filtered list, brings back the scroll view, and
				// lets REFRESH_HIDEMIX_SHOWHISTORY show history. Clearing resultMapNew also makes
				// the next doSearchLogical show the loading dialog again.
				searchActionView.setEditText("");
				if(resultMapNew != null) {
					resultMapNew.clear();
				}
				if (mixList != null) {
					mixList.clear();
				}
				if (scrollView.getVisibility()==View.GONE) {
					mixListView.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					noresultLayout.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
				//重置全部混合的个数
				resetMixCounts();
				initHistoryData();
			}
		});
		searchActionView.setSoftKeyBoardOnClickListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(searchActionView.getEditText())) {
						doSearchLogical(searchActionView.getEditText());
					}
					searchActionView.hideSoftKeyBoard();
				}
				// Returning false does not consume the editor action.
				return false;
			}
		});
		searchActionView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				LogEx.d(TAG,"afterTextChanged str ===== " + s);
				// The text is re-read from the view and trimmed. The filter runs only when the
				// trimmed text is non-empty and differs from lastSearChar: going from "ab" to "ab
				// " gives "ab" again and does nothing. The reset branch fires only on a change
				// from some text to empty, such as "a" to "", so an already empty box is not reset
				// twice.
				str = searchActionView.getEditText().trim();
				//说明没有删除文字
				if ((str != null) && (str.length() > 0) && (!lastSearChar.equals(str))) {
					// Views are swapped only while the live list is hidden and no history chip
					// started the change. filterMixDataByKey still posts REFRESH_FILTERLISTVIEW,
					// which shows the live list either way.
					if (mixListView.getVisibility()==View.GONE&&!isFromHistory) {
						scrollView.setVisibility(View.GONE);
						mixListView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}
					filterMixDataByKey(str);
				} else if ((lastSearChar.length() != 0) && (str.length() == 0)) {
					// The text has just become empty, so this is the same reset the cancel button
					// performs.
					if(resultMapNew != null) {
						resultMapNew.clear();
					}
					if (mixList != null) {
						mixList.clear();
					}
					if (scrollView.getVisibility()==View.GONE) {
						mixListView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						noresultLayout.setVisibility(View.GONE);
					}
					handler.sendEmptyMessage(REFRESH_HIDEMIX_SHOWHISTORY);
					//重置全部混合的个数
					resetMixCounts();
					initHistoryData();
				}
				// Recorded on every change, so the next call compares against the latest trimmed
				// text.
				lastSearChar = str;
			}
		});
	}
	
	/**
	 * Null or blank keys are ignored. latesKey is set before the command is sent, and
	 * doSearchNew's listener drops any reply whose key no longer equals it, so only the newest
	 * search reaches the screen.
	 */
	private void doSearchLogical(String keystr) {
		if (keystr != null) {
			keystr = keystr.trim();
			if (keystr.length() > 0) {
				//记录最近搜索的关键词
				latesKey = keystr;
				/**
				 * 如果是第一次搜索那么就显示搜索中对话框，当第二次搜速的时候只是刷新结果数据，不需要在显示对话框
				 */
				//如果resultMapNew不为空则清空resultMapNew
				if ((resultMapNew != null) && (resultMapNew.size() != 0) ) {
					// If a previous result exists, the sections are already on screen and are
					// refreshed in place without a dialog. With no previous result, as on the
					// first search or after a reset, the loading dialog is shown instead.
					resultMapNew.clear();
				} else {
					//如果为空则显示等待对话框
					showLoadingDialog();
				}
				/**
				 * 将软键盘隐藏
				 */
				Utils.hideSoftKeyboard(this);
				//开始搜索
				if(isFromHistory){
					// Consumes the history flag so that later typing switches to the live list
					// again.
					isFromHistory = false;
				}
				doSearchNew(keystr);
			}
		}
	}
	
	/**
	 * Rebuilds sHistoryList from the comma-joined string. For example, "b,a,c" becomes entries b,
	 * a, c in that order, each stored with the keyword as both key and value. A missing or empty
	 * string leaves the list empty.
	 */
	@SuppressWarnings("unchecked")
	protected void getHistoryList() {
		//如果sHistoryList不为空则清空sHistoryList
		if (sHistoryList.size() > 0) {
			sHistoryList.clear();
			handler.sendEmptyMessage(REFRESH_LISTVIEW);
		}
		// Also caches the preferences object in sp. Saving and clearing open the file again
		// instead of using this cached object.
		sp = getSharedPreferences("sysprefer", Context.MODE_PRIVATE);
		//从持久化文件中得到allKeystr关键字
		String allKeystr = sp.getString("searchHistoryList", null);
		LogEx.d(TAG,"allKeystr from sp is ====== " + allKeystr);
		//并对关键字进行遍历
		if ((allKeystr != null) && (allKeystr.length() > 0)) {
			String[] allKeystrs = allKeystr.split(",");
			if (allKeystrs != null && allKeystrs.length > 0) {
				for (int i = 0; i < allKeystrs.length; i++) {
					String key = allKeystrs[i];
					sHistoryList.put(key, key);
					LogEx.d(TAG,"key from sp key====== " + key);
				}
			}
		}
	}
	
	/**
	 * 缓存最近搜索的关键词
	 * @param key关键词
	 */
	@SuppressLint("CommitPrefEdits")
	protected void saveSearchKeyLogic(String key) {
		// Moves the key to the front and persists at most ten entries. For example, history a, b,
		// c with key b gives b, a, c, written as "b,a,c". With twelve entries only the first ten
		// are joined. The in-memory list keeps every entry until the next getHistoryList reload.
		LogEx.d(TAG,"save latesKey to sp key ======== " + key);
		if (sHistoryList.containsKey(key)) {
			sHistoryList.remove(key);
		}
		sHistoryList.insert(0, key,key);
		String str = "";
		// Cap of ten saved keywords. The loop appends each one followed by a comma.
		int i = sHistoryList.size() > 10 ? 10 : sHistoryList.size();
		for (int m = 0; m < i; m++) {
			str = str + sHistoryList.get(m) + ",";
		}
		//将搜索关键字保存到SP中
		if (str != null) {
			// Strips the final trailing comma. The list holds at least the key just inserted, so a
			// comma is always present.
			str = str.substring(0, str.lastIndexOf(","));
			// commit writes synchronously on the calling thread, before SEARCH_SUCCESSED goes on
			// to draw the results.
			Editor editor = this.getSharedPreferences("sysprefer", Context.MODE_PRIVATE).edit();
			//将String str保存到HistoryList里面
			editor.putString("searchHistoryList", str);
			//提交
			editor.commit();
			LogEx.d(TAG,"save str to sp allKey ======== " + str);
		}
	}
	
	/**
	 * 清空sp搜索历史存储的HistoryList列表
	 */
	@SuppressLint("CommitPrefEdits")
	private void clearSpSearchHistory() {
		// Putting a null string removes the key, so getHistoryList later reads null and shows no
		// history.
		Editor editor = this.getSharedPreferences("sysprefer", Context.MODE_PRIVATE).edit();
		//将"searchHistoryList"清空
		editor.putString("searchHistoryList", null);
		//提交
		editor.commit();
	}
	
	/**
	 * 显示搜索中对话框
	 */
	protected void showLoadingDialog() {
		// Shown by doSearchLogical and for session creation. The handler dismisses it on
		// SEARCH_SUCCESSED, SEARCH_FAILED, 7 and 8.
		ProgressDialogUtil.showLoading(this,new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern cancels every pending command under /lornevo, not only the search
				// that opened this dialog.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}
	
	private ListView mixListView;
	/**
	 * Snapshot of all runtime conversations, plus link entries unless oem_name is one of two
	 * excluded values. It is sorted by MixComparator, keyed by id, and is the source for every
	 * live filter.
	 */
	private SortedMap<String, DataObject> rMixList;
	/**
	 * Non-robot conversations taken from mixList when a search succeeds. It feeds the chat section
	 * and counts toward the no-result check.
	 */
	private SortedMap<String, DataObject> topicEntityList = new SortedMap<String, DataObject>();//最近聊天对话
	/**
	 * Server search result. Under "num" it maps section keys to counts, and under "value" it maps
	 * them to result lists. doSearchLogical also uses its emptiness to decide whether to show the
	 * loading dialog.
	 */
	private HashMap<String, Object> resultMapNew = new HashMap<String, Object>();
	/**
	 * In-memory keywords in display order, newest first; index 0 is the latest search.
	 */
	private SortedMap<String, String> sHistoryList = new SortedMap<String, String>();
	/**
	 * Live-filter matches, shared by reference with mixAdapter. Index order is the order shown in
	 * the list.
	 */
	private SortedMap<String, DataObject> mixList = new SortedMap<String, DataObject>();
	/**
	 * Trimmed text seen by the previous afterTextChanged call; it starts empty.
	 */
	private String lastSearChar = "";
	private LinearLayout noresultLayout;
	/**
	 * Key of the most recent search sent. It is passed as searchKey to each result screen opened
	 * from here, and to the chat adapter as its highlight key.
	 */
	private String latesKey;
	private MixDataAdapter mixAdapter;
	/*
	 * 重置全部混合的个数
	 */
	protected void resetMixCounts() {
		// Clears only the chat section's source. The other counts live in resultMapNew, which the
		// callers clear themselves.
		if((topicEntityList!=null)&&(topicEntityList.size()>0)){
			topicEntityList.clear();
		}
	}
	
	/**
	 * 隐藏到有搜索结果布局
	 */
	private void hideAllSearchResultLayout() {
		//用户Layout隐藏
		userLayout.setVisibility(View.GONE);
		//用户组Layout隐藏
		groupLayout.setVisibility(View.GONE);
		//消息Layout隐藏
		messageLayout.setVisibility(View.GONE);
		//笔记Layout隐藏
		noteLayout.setVisibility(View.GONE);
		//文档Layout隐藏
		documentLayout.setVisibility(View.GONE);
		//对话Layout隐藏
		chatLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示搜索结果区域
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void showSearchResultDataLogical() {
		// Reads the "num" and "value" maps out of resultMapNew. If "num" is absent, every server
		// count stays 0. A section is shown only when its count is positive, and its "more" row
		// only when the count is above 3.
		historyLayout.setVisibility(View.GONE);
		mixListView.setVisibility(View.GONE);
		//显示结果区域
		resultLayout.setVisibility(View.VISIBLE);
		//resultMap resultMapNew的key是num
		HashMap<String, Integer> resultMap = (HashMap<String, Integer>) resultMapNew.get("num");
		//resultMapValues resultMapNew的key是value
		final HashMap<String, Object> resultMapValues = (HashMap<String, Object>) resultMapNew.get("value");
		int user=0;
		int userGroup=0;
		int topic=0;
		int note=0;
		int document=0;
		if (resultMap != null) {
			user = resultMap.get("user");
			userGroup = resultMap.get("userGroup");
			topic = resultMap.get("topic");
			note = resultMap.get("note");
			document = resultMap.get("document");
		}
		//判断是否有搜索结果，如果总共结果为0 则显示暂无搜收结果
		if ( (user == 0)&&(userGroup == 0)&&(topic == 0)&&(note == 0)&&(document == 0)&&(topicEntityList.size() == 0)) {
			// The no-result view appears only when all five server counts and the local chat count
			// are zero. A key that matches nothing on the server but one local conversation title
			// still shows the scroll view with just the chat section.
			scrollView.setVisibility(View.GONE);
			noresultLayout.setVisibility(View.VISIBLE);
		}else {
			scrollView.setVisibility(View.VISIBLE);
			noresultLayout.setVisibility(View.GONE);
		}
		
		if (user > 0) {
			userLayout.setVisibility(View.VISIBLE);
			userTv.setText(getString(R.string.search_contacts)+"("+user+")");
			// For 5 users the header shows the label followed by "(5)" and the more row appears.
			// For 3 users the more row stays hidden.
			if (user > 3) {
				userMoreLayout.setVisibility(View.VISIBLE);
			} else{
				userMoreLayout.setVisibility(View.GONE);
			}
			userAdapter = new SearchFunctionResultAdapter(this, (List) resultMapValues.get("user"));
			userAdapter.setHandler(handler);
			userListview.setAdapter(userAdapter);
			userListview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Clicks re-read the list from the resultMapValues captured when this section
					// was built, so position matches the list given to the adapter.
					SimpleUser simpleUser = (SimpleUser) ((List) resultMapValues.get("user"))
							.get(position);
					Intent intent = new Intent();
					intent.putExtra("userId", simpleUser.getId());
					intent.putExtra("user", simpleUser);
					intent.putExtra("chatInChat", true);
					intent.setClass(SearchFunctionActivity.this,
							UserProfileActivity.class);
					startActivity(intent);
				}
			});
		} else {
			userLayout.setVisibility(View.GONE);
			userMoreLayout.setVisibility(View.GONE);
		}
		
		if (userGroup > 0) {
			groupLayout.setVisibility(View.VISIBLE);
			groupTv.setText(String.format("%s(%d)", getString(R.string.search_usergroup), userGroup));
			if (userGroup > 3) {
				groupMoreLayout.setVisibility(View.VISIBLE);
			} else{
				groupMoreLayout.setVisibility(View.GONE);
			}
			groupAdapter = new SearchFunctionResultAdapter(this, (List) resultMapValues.get("userGroup"));
			groupListview.setAdapter(groupAdapter);
			groupListview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					SimpleUserGroup item = (SimpleUserGroup) ((List) resultMapValues.get("userGroup")).get(position);
					Intent intent = new Intent(SearchFunctionActivity.this, CreateChatGroupDetailActivity.class);
					intent.putExtra("typeFrom", CreateChatGroupDetailActivity.TYPE_FROM_OTHER);
					intent.putExtra("groupId", item.getId());
					startActivity(intent);
				}
			});
		} else {
			groupLayout.setVisibility(View.GONE);
			groupMoreLayout.setVisibility(View.GONE);
		}
		
		if (topic > 0) {
			messageLayout.setVisibility(View.VISIBLE);
			messageTv.setText(String.format("%s(%d)", getString(R.string.search_message), topic));
			//如果消息结果大于3才显示更多
			if (topic > 3) {
				messageMoreLayout.setVisibility(View.VISIBLE);
			} else {
				messageMoreLayout.setVisibility(View.GONE);
			}
			messageAdapter = new SearchFunctionResultAdapter(this, (List)resultMapValues.get("topic"));
			messageListview.setAdapter(messageAdapter);
			messageListview.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Opens the topic result screen with the containing conversation's id, title
					// and deleted flag, the topic's id and sequence, and latesKey.
					Topic topic = (Topic) ((List) resultMapValues.get("topic")).get(position);
					Intent intent = new Intent(SearchFunctionActivity.this, SearchTopicResutlActivity.class);
					intent.putExtra("sessionId", topic.getTopicEntityId());
					intent.putExtra("sessionTitle", topic.getSearchTeTitle());
					intent.putExtra("sessionIsDeleted", topic.isSearchDeleted());
					intent.putExtra("searchResulTopicId", topic.getId());
					intent.putExtra("searchResultSeq", topic.getSequence());
					intent.putExtra("searchKey", latesKey);
					startActivity(intent);
				}
			});
		} else {
			messageLayout.setVisibility(View.GONE);
			messageMoreLayout.setVisibility(View.GONE);
		}
		
		if (note > 0) {
			noteLayout.setVisibility(View.VISIBLE);
			noteTv.setText(String.format("%s(%d)", getString(R.string.search_note), note));
			if (note > 3) {
				noteMoreLayout.setVisibility(View.VISIBLE);
			} else {
				noteMoreLayout.setVisibility(View.GONE);
			}
			noteAdapter = new SearchFunctionResultAdapter(this, (List)resultMapValues.get("note"));
			noteListview.setAdapter(noteAdapter);
			noteListview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only two note types open a screen: TYPE_NOTE goes to note detail and
					// TYPE_COMMENT to comment detail. Other types, or a null item, do nothing.
					NoteMessage msg = (NoteMessage) ((List) resultMapValues.get("note")).get(position);
					if (msg != null) {
						//类型为1笔记详情
						if (msg.getType() == NoteMessage.TYPE_NOTE) {
							Intent intent = new Intent();
							intent.putExtra("noteMsgId", msg.getId());
							intent.setClass(SearchFunctionActivity.this, NoteDetailActivity.class);
							if (msg.getTeId() != null) {
								intent.putExtra("teId", msg.getTeId());
							}
							/**
							 * type_from 表明从哪里进入
							 */
							intent.putExtra("type_from", "from_searchresult");
							intent.putExtra("searchKey", latesKey);
							startActivity(intent);
						//类型为10 笔记评论详情
						}else if (msg.getType() == NoteMessage.TYPE_COMMENT) {
							Intent intent = new Intent();
							intent.putExtra("teId", msg.getTeId());
							intent.putExtra("commentId", msg.getcId());
							intent.putExtra("noteId", msg.getId());
							intent.putExtra("searchKey", latesKey);
							intent.setClass(SearchFunctionActivity.this, NoteCommentDetailActivity.class);
							startActivity(intent);
						}
						
					}
					
				}
				
			});
		} else{
			noteLayout.setVisibility(View.GONE);
			noteMoreLayout.setVisibility(View.GONE);
		}
		if (document > 0) {
			documentLayout.setVisibility(View.VISIBLE);
			documentTv.setText(String.format("%s(%d)", getString(R.string.search_document), document));
			if (document > 3) {
				documentMoreLayout.setVisibility(View.VISIBLE);
			} else {
				documentMoreLayout.setVisibility(View.GONE);
			}
			documentAdaper = new SearchFunctionResultAdapter(this, (List)resultMapValues.get("document"));
			documentListview.setAdapter(documentAdaper);
			documentListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DocumentDao dao = (DocumentDao) ((List) resultMapValues.get("document")).get(position);
					//返回结果indexType 等于note
					if (dao.getIndextype().equals("note")) {
						Intent intent = new Intent(SearchFunctionActivity.this, NoteDetailActivity.class);
						intent.putExtra("noteMsgId", dao.getId());
						if (dao.getTeid() != null) {
							intent.putExtra("teId", dao.getTeid());
						}
						/**
						 *  是否来自于搜索界面结果中类型
						 *  
						 */
						intent.putExtra("type_from", "from_searchresult");
						intent.putExtra("searchKey", latesKey);
						startActivity(intent);
					//返回结果indexType 等于topic
					}else if (dao.getIndextype().equals("topic")) {
						Intent intent = new Intent(SearchFunctionActivity.this, SearchTopicResutlActivity.class);
						intent.putExtra("sessionId", dao.getTeid());
						intent.putExtra("sessionTitle", dao.getTitle());
						intent.putExtra("sessionIsDeleted", dao.getIsDeleted());
						intent.putExtra("searchResulTopicId", dao.getId());
						intent.putExtra("searchResultSeq", dao.getSeq());
						intent.putExtra("searchKey", latesKey);
						startActivity(intent);
					}
					
				}
			});
		} else {
			documentLayout.setVisibility(View.GONE);
			documentMoreLayout.setVisibility(View.GONE);
		}
		// The chat section is built from topicEntityList, which comes from the local live filter,
		// not from the server result.
		if (topicEntityList.size() > 0) {
			chatLayout.setVisibility(View.VISIBLE);
			chatTv.setText(String.format("%s(%d)", getString(R.string.search_chat), topicEntityList.size()));
			final SortedMap<String, DataObject> tempMap = new SortedMap<String, DataObject>();
			// At most the first three conversations are listed. For example, 5 matches give the
			// header "(5)", rows for indices 0 to 2, and a visible more row.
			if (topicEntityList.size() > 3) {
				chatMoreLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < 3; i++) {
					tempMap.put(topicEntityList.get(i).getId(), topicEntityList.get(i));
				}
			} else {
				chatMoreLayout.setVisibility(View.GONE);
				tempMap.putAll(topicEntityList);
			}
			
			 chatAdapter = new MixDataAdapter(this,handler);
			 chatAdapter.setMixData(tempMap);
			 chatAdapter.setHilightKey(latesKey);
			 chatListview.setAdapter(chatAdapter);
			 chatListview.setOnItemClickListener(new OnItemClickListener() {
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view,
										 int position, long id) {
					 // position indexes the small tempMap, not topicEntityList. Routing is the
					 // same as in the live list.
					 DataObject dataObject = tempMap.get(position);
					 if (dataObject == null) {
						 return;
					 }
					 if (dataObject instanceof TopicEntity) {
					 	TopicEntity tempInfo = (TopicEntity) dataObject;
						 Class fromClass = null;
						 if(tempInfo!=null){
							 if("robotpost.wallboard".equals(tempInfo.getType())){
								 fromClass = ThirdPartySession.class;
							 }else{
								 fromClass = SessionActivity.class;
							 }
						 }else{
							 fromClass = SessionActivity.class;
						 }
					 	Intent intent = new Intent(SearchFunctionActivity.this, fromClass);
					 	intent.putExtra("sessionId", tempInfo.getId());
					 	SearchFunctionActivity.this.startActivity(intent);
					 } else if (dataObject instanceof UrlEntity) {
						 UrlEntity tempinfo = (UrlEntity) dataObject;
						 //跳转到相应的地方
						 if ("web".equals(tempinfo.getType())&&tempinfo.getUrl()!=null) {
							 Utils.callForBrowser(SearchFunctionActivity.this, tempinfo.getUrl());
						 } else {
							 Intent intent = new Intent();
							 intent.setClass(SearchFunctionActivity.this,
									 WebViewActivity.class);
							 intent.putExtra("modelType", "openweblink");
							 intent.putExtra("ueType", tempinfo.getType());
							 intent.putExtra("url", DataUtil.formatUeUrl(SearchFunctionActivity.this, tempinfo));
							 intent.putExtra("ueId", tempinfo.getId());
							 SearchFunctionActivity.this.startActivity(intent);
						 }
						 //清除通知栏通知
						 NotificationManagerCtl.getInstance().cancelAllNotify();
					 }
				 }
			 });
		} 
	}
	
	/**
	 * 显示listView列表 主页的搜索历史记录列表和关键字匹配的混合数据列表
	 * 
	 * @param listShow
	 *            0表示搜索历史记录列表 1表示混合数据列表
	 */
	private void showListView(int listShow) {
		// TYPE_HISOTY rebuilds the chips through initHistoryData and hides the live list.
		// TYPE_MIXDATA hides history and shows the live list. Both hide the six result sections
		// but leave resultLayout's own visibility unchanged.
		switch (listShow) {
			case TYPE_HISOTY://搜索历史记录列表
				historyLayout.setVisibility(View.VISIBLE);
				warpLinearLayout.setVisibility(View.VISIBLE);
				initHistoryData();
				mixListView.setVisibility(View.GONE);
				hideAllSearchResultLayout();
				break;
			case TYPE_MIXDATA://显示关键字结果列表
				historyLayout.setVisibility(View.GONE);
				warpLinearLayout.setVisibility(View.GONE);
				mixListView.setVisibility(View.VISIBLE);
				hideAllSearchResultLayout();
			default:
				break;
		}
	}
	
	/**
	 * Collects ids from mixList for the local more screen. The chat label selects non-robot
	 * conversations, and "robot" selects conversations whose type starts with "robot". Any type
	 * string also selects link entries whose type equals it. Only the current live-filter matches
	 * are considered.
	 */
	private ArrayList<String> getIdsFromMixListByType(String type){
		ArrayList<String> idList = new ArrayList<String>();
		String chatName = getString(R.string.slidemenu_chat);
		for(int i=0;i<mixList.size();i++){
			Object obj = mixList.get(i);
			if(obj instanceof TopicEntity){
				TopicEntity topicEntity = (TopicEntity)obj;
				//将类型不为机器人的对话加入到idList
				if(type.equals(chatName)&&!topicEntity.getType().startsWith("robot")){
					idList.add(topicEntity.getId());
				}else if(type.equals("robot")&&topicEntity.getType().startsWith("robot")){
					idList.add(topicEntity.getId());
				}
			}else if(obj instanceof UrlEntity){
				UrlEntity urlEntity = (UrlEntity)obj;
				//将类型是传递进来的对话加入到idList
				if(urlEntity.getType().equals(type)){
					idList.add(urlEntity.getId());
				}
			}
		}
		return idList;
	}
	
	/**
	 * Rebuilds topicEntityList from mixList, keeping conversations whose type does not start with
	 * "robot" and skipping link entries. It runs in the search reply listener, so the chat section
	 * reflects whatever the live filter last produced.
	 */
	private void getCountsByTypeFromMixList(){
		//先清一次
		topicEntityList.clear();
		for (int i = 0; i < mixList.size(); i++) {
			DataObject obj = mixList.get(i);
			if(obj instanceof TopicEntity){
				TopicEntity topicEntity = (TopicEntity)obj;
				if(!topicEntity.getType().startsWith("robot")){
					topicEntityList.put(topicEntity.getId(), topicEntity);
				}
			}
		}
	}

	/**
	 * @param searchKey搜索的关键字
     * 按关键字过滤本地混合数据
	 */
	protected void filterMixDataByKey(String searchKey) {
		// Case-insensitive substring match on titles. For example, key "Pro" matches both "Project
		// Team" and "reproduce".
		LogEx.d(TAG,"Begain filterMixDataByKey str ===== " + searchKey + "  mixList size ===== " + mixList.size());
		if ((searchKey != null)&&(rMixList != null)) {
			// mixList is cleared and a refresh is posted before refilling. When this runs from the
			// text watcher, both posted refreshes are handled after the method returns and see the
			// refilled list.
			mixList.clear();
			handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);
			searchKey = searchKey.toLowerCase();//消息中的关键词全部用小写字母
			//rMixList用来存放全部混合数据
			for (int i = 0; i < rMixList.size(); i++) {
				DataObject dataObject = rMixList.get(i);
				//如果是对话
				if (dataObject instanceof TopicEntity) {
					TopicEntity topicEntity = (TopicEntity) dataObject;
					// An untitled conversation gets a computed title written back onto the entity,
					// so later filters and the adapter see it.
					if ((topicEntity.getTitle()==null)||(topicEntity.getTitle().length()==0)) {
						topicEntity.setTitle(DataUtil.getTeTileLogical(topicEntity, loginer));
					}
					
					String title = topicEntity.getTitle();//显示对话的名称
					if ((title!=null)&&(title.toLowerCase().contains(searchKey))) {
						mixList.put(topicEntity.getId(), topicEntity);
					}
				//如果是UrlEntity
				} else if (dataObject instanceof UrlEntity) {
					UrlEntity urlEntity = (UrlEntity) dataObject;
					String title = urlEntity.getTitle();
					if ((title!=null)&&(title.toLowerCase().contains(searchKey))) {
						mixList.put(urlEntity.getId(), urlEntity);
					}
				}
			}
		}
		LogEx.d(TAG,"End filterMixDataByKey mixList size ===== " + mixList.size());
		// The lowercased key becomes the highlight key. If the key or rMixList was null, the old
		// mixList is shown again unchanged.
		mixAdapter.setHilightKey(searchKey);
		handler.sendEmptyMessage(REFRESH_FILTERLISTVIEW);
	}

	/**
	 * 获取全部对话和UrlEntity列表并用MixComparator排序
	 * 
	 * @return 混合的列表
	 */
	@SuppressWarnings("unchecked")
	private SortedMap<String, DataObject> getMixDataFromRuntime() {
		// Gathers runtime conversations and, where allowed, link entries. It sorts them with
		// MixComparator and inserts them in sorted order into a map keyed by id, which the filter
		// later walks by index.
		ArrayList<DataObject> dataObjects = new ArrayList<DataObject>();
		for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().size(); i++) {
			TopicEntity topicEntity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity()
					.get(i);
			dataObjects.add(topicEntity);
		}
		String oemName = getString(R.string.oem_name);
		if (!TextUtils.equals("aculearn", oemName)
				&& !TextUtils.equals("mixin", oemName)) {
			for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().size(); i++) {
				UrlEntity urlEntity = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(i);
				dataObjects.add(urlEntity);
			}
		}
		//使用旧版归并排序
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		//用MixComparator对dataObjects进行排序
		Collections.sort(dataObjects, new MixComparator());
		SortedMap<String, DataObject> sortDataObjects = new SortedMap<String, DataObject>();
		for (DataObject dataObject : dataObjects) {
			sortDataObjects.put(dataObject.getId(), dataObject);
		}
		dataObjects.clear();
		return sortDataObjects;
	}

	/**
	 * 点击某一项数据后进行数据具体处理,比如如果是讨论组到讨论组界面
	 * 
	 * @param dataObject
	 *            点击的某一项数据
	 */
	private void dealWithListViewItemOnClickedLogical(DataObject dataObject) {
		// Same routing as the list click handlers, reached through handler message 167 with the
		// clicked DataObject in obj. A null object is ignored.
		if (dataObject == null) {
			return;
		}
		if (dataObject instanceof TopicEntity) {
			TopicEntity tempInfo = (TopicEntity) dataObject;
			Class fromClass = null;
			if(tempInfo!=null){
				if("robotpost.wallboard".equals(tempInfo.getType())){
					fromClass = ThirdPartySession.class;
				}else{
					fromClass = SessionActivity.class;
				}
			}else{
				fromClass = SessionActivity.class;
			}
			Intent intent = new Intent(SearchFunctionActivity.this, fromClass);
			intent.putExtra("sessionId", tempInfo.getId());
			SearchFunctionActivity.this.startActivity(intent);
		} else if (dataObject instanceof UrlEntity) {
			UrlEntity tempinfo = (UrlEntity) dataObject;
			if ("web".equals(tempinfo.getType())&&tempinfo.getUrl()!=null) {
				Utils.callForBrowser(SearchFunctionActivity.this, tempinfo.getUrl());
			} else {
				Intent intent = new Intent();
				intent.setClass(SearchFunctionActivity.this,
						WebViewActivity.class);
				intent.putExtra("modelType", "openweblink");
				intent.putExtra("ueType", tempinfo.getType());
				intent.putExtra("url", DataUtil.formatUeUrl(SearchFunctionActivity.this, tempinfo));
				intent.putExtra("ueId", tempinfo.getId());
				SearchFunctionActivity.this.startActivity(intent);
			}
			NotificationManagerCtl.getInstance().cancelAllNotify();
		}
	}

	private SharedPreferences sp;
	private static final int TYPE_HISOTY = 0;
	private static final int TYPE_MIXDATA = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_NEWLIST:
					// REFRESH_NEWLIST empties the result first. The screen then shows only the
					// local chat section, or the no-result view if that is empty too.
					resultMapNew.clear();
					showSearchResultDataLogical();
					break;
				// The keyword is saved only on success, before the results are drawn. A failed
				// search leaves the history unchanged.
				case SEARCH_SUCCESSED:
					//关闭搜索中对话框
					ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
					//保存最近搜索的关键字
					saveSearchKeyLogic(latesKey);
					//显示搜索结果
					showSearchResultDataLogical();
					break;
				case SEARCH_FAILED:
					ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
					String errorMsg = (String) msg.obj;
					Toast.makeText(SearchFunctionActivity.this, errorMsg,
							Toast.LENGTH_LONG).show();
					break;
				// Posted twice on each filter run: once after clearing and once after refilling.
				case REFRESH_FILTERLISTVIEW:
					LogEx.d(TAG,"mixAdapter.notifyDataSetChanged() mixList size ===== " + mixList.size());
					//showListView作用是隐藏显示历史，显示列表
					showListView(TYPE_MIXDATA);
					mixAdapter.notifyDataSetChanged();
					break;
				case REFRESH_HIDEMIX_SHOWHISTORY:
					showListView(TYPE_HISOTY);
					mixAdapter.notifyDataSetChanged();
					break;
				case 167:
					//列表项被点击
					dealWithListViewItemOnClickedLogical((DataObject) msg.obj);
					break;
				// obj is the user id. A loading dialog covers the createSingleSession call until
				// message 7 or 8 dismisses it.
				case SearchFunctionResultActivity.CREATE_SESSION:
					String user = (String) msg.obj;
					//与该用户创建单聊
					showLoadingDialog();
					createSingleSession(user);
					
					break;
				// Session created: open it, report RESULT_OK, send a local broadcast with type
				// 104, then close this screen.
				case 7:
					TopicEntity session = (TopicEntity) msg.obj;
					//创建好对话的回调
					ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
					Intent i = new Intent(SearchFunctionActivity.this,
							SessionActivity.class);
					i.putExtra("sessionId", session.getId());
					SearchFunctionActivity.this.startActivity(i);
					Intent mIntent = new Intent();
					SearchFunctionActivity.this.setResult(RESULT_OK, mIntent);
					/**
					 * 用本地广播通知新建的对话
					 */
					Intent sessionBroadCast = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
					sessionBroadCast.putExtra("type", 104);
					LocalBroadcastManager.getInstance(SearchFunctionActivity.this).sendBroadcast(
							sessionBroadCast);
					SearchFunctionActivity.this.finish();
					break;
				// Session creation failed; obj holds the error text shown in the toast.
				case 8:
					ProgressDialogUtil.dismiss(SearchFunctionActivity.this);
					String errorStr = (String) msg.obj;
					Toast.makeText(SearchFunctionActivity.this, errorStr,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}

		}
	};
	//创建对话
	protected void createSingleSession(String userId) {
		// Sends /lornevo/ISessionModule/createChatByType with type "singlechat" and the user id as
		// the only member. The listener posts 7 with the new TopicEntity or 8 with the error text.
		// An MException thrown by sendCommand also becomes message 8.
		Command createChatByType = Command.create(
				String.format("/%s/%s/%s", "lornevo",
						"ISessionModule", "createChatByType"), "singlechat",
				null,null,
				new String[] { userId },null);
		createChatByType
				.addOnCommandResultListener(result -> {
						CommandResult.ResultType resultType = result.getResultType();
						switch (resultType) {
							case Success:
								TopicEntity mResultSession = (TopicEntity) result.getResult();
								//创建对话成功后发送出去创建对话成功消息
								Message msg = handler.obtainMessage();
								msg.obj = mResultSession;
								msg.what = 7;
								handler.sendMessage(msg);
								break;
							case Failed:
								Message msgFailed = handler.obtainMessage();
								//创建对话失败后发送出去创建对话失败消息
								msgFailed.obj = result.getError().getMessage();
								msgFailed.what = 8;
								handler.sendMessage(msgFailed);
								break;
							default:
								break;
						}
				});
		try {
			CommandCenter.getInstance().sendCommand(createChatByType);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = 8;
			handler.sendMessage(msg);
		}
	}
	
	//界面上搜索关键字并搜索数据
	@SuppressWarnings("unchecked")
	private void doSearchNew(final String keystr) {
		// Sends the keyword as the command argument. The listener keeps a reply only if keystr
		// still equals latesKey. For example, if "ab" and then "abc" are searched before the first
		// reply arrives, the reply for "ab" is ignored.
		Command command = Command.create(String.format("/%s/%s/%s", "lornevo","ISessionModule", "searchMixDataByKeyNew"), keystr);
		command.addOnCommandResultListener(result -> {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						// A stale reply returns without posting anything. The reply for latesKey
						// handles the dismissal and drawing.
						if((latesKey!=null)&&(!keystr.equals(latesKey))){
							return;
						}
						//resultMapNew是关键词获取到的全部内容
						resultMapNew = (HashMap<String, Object>) result.getResult();
						//从混合列表中得到非机器人对话
						getCountsByTypeFromMixList();
						//向下刷新
						handler.sendEmptyMessage(SEARCH_SUCCESSED);
						break;
					case Failed:
						Message msg = handler.obtainMessage();
						msg.what = SEARCH_FAILED;
						msg.obj = result.getError().getMessage();
						handler.sendMessage(msg);
						break;
					default:
						break;
				}
		});
		try {
			// A send failure is reported the same way as a Failed reply, so the dialog is
			// dismissed and a toast is shown.
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = SEARCH_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	/** 
	 * 跳转到SearchFunctionResultLocalActivity
	 * getIdsFromMixListByType(dataType) typeFrom是传递进的常量标识
	 */
	private void turn2SearchResutlLocalActivity(String typeFrom,String typeName) {
		// Passes the ids of matching local entries, along with latesKey, the type and the title,
		// to the local result screen. The ids come from the current mixList.
		ArrayList<String> idList = getIdsFromMixListByType(typeFrom);
		LogEx.d(TAG,"dataType =" + typeFrom + "   title = " + typeName + " idList size = " + idList.size());
		Intent intent = new Intent(this, SearchFunctionResultLocalActivity.class);
		intent.putExtra("searchKey", latesKey);
		intent.putExtra("type", typeFrom);
		intent.putExtra("title", typeName);
		intent.putStringArrayListExtra("idList", idList);//将数据表传递进去
		startActivity(intent);
	}

	/**
	 * 删除历史数据AlertDailog，清空sp数据
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called directly from onClick rather than through showDialog. It builds and shows the
		// AlertDialog itself and returns whatever the superclass returns.
		switch (id) {
			case DELETE_HISTOTY:// 删除历史数据AlertDailog，清空sp数据
				new AlertDialog.Builder(this).setMessage(getString(R.string.isClearHistoty)).setCancelable(true)
						.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
							// Confirming clears the stored and in-memory history and removes the
							// chips. The text box and any results stay as they are.
							public void onClick(DialogInterface dialog, int whichButton) {
								//清空sp中的搜索历史
								clearSpSearchHistory();
								//清空sHistoryList
								sHistoryList.clear();
								//历史区域不可见
								historyShowLayout.setVisibility(View.GONE);
								//可以移除所有历史内容
								warpLinearLayout.removeAllViews();
							}
							//设置cancel按钮
						}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			default:
				break;
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * The delete area opens the confirmation. The chat more row opens the local result screen with
	 * the chat label as both type and title. Each server section's more row maps to its
	 * NewSearchFunctionResultActivity type.
	 */
	@Override
	public void onClick(View view) {
		//删除按钮
		if (view == historyDeleteLayout) {
			//弹出弹框
			onCreateDialog(DELETE_HISTOTY);
		} else if(view == chatMoreLayout){
			//点击了更多
			turn2SearchResutlLocalActivity(getString(R.string.slidemenu_chat), getString(R.string.slidemenu_chat));
		}else{
			// Stays -1 if the view is none of the five more rows, and is passed on unchanged.
			int index = -1;
			if (view == userMoreLayout) {
				index = NewSearchFunctionResultActivity.TYPE_USER;
			} else if (view == groupMoreLayout) {
				index = NewSearchFunctionResultActivity.TYPE_USERGROUP;
			} else if (view == messageMoreLayout) {
				index = NewSearchFunctionResultActivity.TYPE_TOPIC;
			} else if (view == noteMoreLayout) {
				index = NewSearchFunctionResultActivity.TYPE_NOTE;
			} else if (view == documentMoreLayout) {
				index = NewSearchFunctionResultActivity.TYPE_DOCUMENT;
			}
			IntentToSearchFunctionResultActivity(index);
		}
	}

	/**
	 * Opens the full result list for one type, with latesKey as searchKey.
	 */
	public void IntentToSearchFunctionResultActivity(int type) {
		Intent intent = new Intent(this, NewSearchFunctionResultActivity.class);
		intent.putExtra("searchKey", latesKey);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	/**
	 * Left empty. Clearing is handled by setTextCancelOnClickListener and the text watcher.
	 */
	@Override
	public void onTextClearn() {
	}

}
