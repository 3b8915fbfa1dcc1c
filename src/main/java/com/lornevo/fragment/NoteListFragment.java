/*
 * Shows a paged, pull-to-refresh list of notes, either a timeline across teams or the notes of one
 * team held in curTe, and turns row actions into dialogs, other screens and backend commands. Each
 * request is a Command sent through CommandCenter, and its result listener posts a Message to
 * MyHandler. The handler updates the shared SortedMap list that GroupNoteAdapter renders, toggles
 * the load-more footer and copies data into the AppBuffer caches. Local broadcasts on
 * AppBuffer.NOTERECEIVER_ACTION carry delete, update and change events back into the same handler,
 * so even this fragment's own deletes reach the list that way. Setup in onActivityCreated depends
 * on activity and curTe, which onAttach sets first.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.EditNoteActivity;
import com.lornevo.activities.GroupSettingActivity;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.GroupNoteAdapter;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.ethanhua.skeleton.ViewReplacer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Serves as the click listener for the write button, the swipe-refresh listener and the
 * download-progress callback registered with DownLoadUIManager.
 */
public class NoteListFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DownLoadUICallBack {

	private static final String TAG = NoteListFragment.class.getName();
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;
	private GroupNoteAdapter adapter;
	private FloatingActionButton noteWriteIv;
	// 分页查询底部查看更多布局视图
	private View footerView;
	private TextView loadmoreTv;
	private ProgressBar progressBar;

	/**
	 * Page size sent with every request; a page shorter than this sets allDataDone. For example, 7
	 * results against 10 means there is nothing older to load.
	 */
	private int limit = 10;

	/**
	 * Chooses timeline or team mode: which command is sent, the key format of list entries, the
	 * menu, the cache used and whether the write button acts.
	 */
	private boolean isTimeLine;

	// 团队列表id对象
	private TopicEntity curTe;

	/**
	 * Set in onAttach and cleared in onDetach; the handler drops every message while it is null,
	 * so results that arrive after detach are ignored.
	 */
	private FragmentActivity activity;

	// 集合数据
	private SortedMap<String, NoteMessage> list;

	// 当前筛选的成员id，为null时显示所有数据
	private String uid = null;

	/**
	 * Set by a SHARE_NOTE message before the forward screen opens, and read by shareNote when that
	 * screen returns its team list.
	 */
	private String noteId = null;

	/**
	 * The system uses this constructor when it recreates the fragment; onAttach then restores
	 * isTimeLine and curTe from the arguments.
	 */
	public NoteListFragment() {

	}

	/**
	 * The fields set here also go into the arguments, so that a fragment the system recreates
	 * through the public no-argument constructor gets them back in onAttach.
	 */
	NoteListFragment(boolean isTimeLine, TopicEntity te) {
		curTe = te;
		this.isTimeLine = isTimeLine;
		Bundle args = new Bundle();
		args.putBoolean("isTimeLine", isTimeLine);
		args.putString("teId", te == null ? null : te.getId());
		setArguments(args);
	}

	// 刷新功能
	public void doRefresh() {
		// Only a timeline hosted in AcuMain1Activity hides that activity's unread indicator.
		if (isTimeLine && isAdded() && (activity instanceof AcuMain1Activity)) {
			((AcuMain1Activity) activity).ureadNoIvDismiss();
		}
		// Clears the member filter and the adapter's show-only mode, so the refresh reloads rows
		// from all members.
		uid = null;
		adapter.setIsShowOnly(false);
		// Without the swipe layout no request is made, but the filter reset above still applies.
		if (null != mSwipeLayout) {
			mSwipeLayout.setRefreshing(true);
			handler.sendEmptyMessage(DOREFRESH_ACTION);
		}
	}

	// 下载进度框
	private CustomDialog dialog;

	private ViewReplacer mReplacer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_note_list, container, false);
		// Wraps the content view so GETNOTES_SUCCESS can swap in the empty layout and restore the
		// list later.
		mReplacer = new ViewReplacer(view.findViewById(R.id.content));
		initActionBar();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Zero fraction digits make the formatted percent a whole number that Integer.parseInt in
		// downloadProgress accepts, e.g. 37.6 becomes "38".
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		// The download callback key depends on curTe, which onAttach has already restored.
		registDownloadListener();
		// The list must exist before initView hands it to the adapter, and initData must come last
		// because it fills the list and notifies that adapter.
		list = new SortedMap<String, NoteMessage>();
		setHasOptionsMenu(true);
		getOverflowMenu();
		initView();
		registerBroadcastReceiver();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the timeline redraws when other code has set AppBuffer.isGroupInfoChanged; clearing
		// the flag limits the redraw to one per change.
		if (isTimeLine) {
			if (AppBuffer.isGroupInfoChanged) {
				adapter.notifyDataSetChanged();
				AppBuffer.isGroupInfoChanged = false;
			}
		}
	}

	private void initView() {
		initSwipeView();
		initFooterView();
		initListView();
		if (isAdded() && activity != null) {
			// The button lives in the host activity's layout, not in this fragment's view.
			noteWriteIv = (FloatingActionButton) activity.findViewById(R.id.note_write_iv);
			noteWriteIv.setOnClickListener(this);
			// With no team the button is hidden. With a team, only a team list changes it: shown
			// when adding notes is allowed and replies are not denied, hidden when adding is
			// allowed but replies are denied, and left as the layout set it otherwise.
			if (curTe != null) {
				TopicEntity.Permission perm = curTe.getPerm();
				if (!isTimeLine) {
					if (curTe != null) {
						if (perm.getAddNote() == TopicEntity.Permission.ADDNOTE_ALLOW) {
							if (!isTimeLine) {
								if (perm.getReply() != TopicEntity.Permission.REPLY_DENNY) {
									noteWriteIv.show();
								} else {
									noteWriteIv.hide();
								}
							}
						}
					}
				}
			} else {
				noteWriteIv.hide();
			}
		}
	}

	private void initActionBar() {
		if (isAdded() && activity != null) {
			// Only an AppCompatActivity host provides an action bar; any other host is left
			// unchanged.
			ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(false);
				// The timeline gets a fixed title, while a team list shows the up arrow.
				if (isTimeLine) {
					actionBar.setDisplayShowHomeEnabled(false);
					actionBar.setTitle(R.string.acu_notify_title);
				} else {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		}
	}

	private void initSwipeView() {
		if (isAdded() && activity != null) {
			// Found in the activity's layout, like the write button.
			mSwipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_ly);
			mSwipeLayout.setOnRefreshListener(this);
		}
	}

	private void showFooterMoreState() {
		// An empty list never shows the "more" footer.
		if ((list != null) && (list.size() > 0) && (footerView != null)) {
			footerView.setVisibility(View.VISIBLE);
			if (isAdded() && activity != null) {
				loadmoreTv.setText(activity.getString(R.string.more));
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showFooterLoadingState() {
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			if (isAdded() && activity != null) {
				loadmoreTv.setText(activity.getString(R.string.load_earlier_loading));
			}
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void initFooterView() {
		if (isAdded() && activity != null) {
			// Inflated without a parent because the list attaches it as a footer.
			footerView = LayoutInflater.from(activity).inflate(R.layout.loading_footer, null);
			loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
			progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
		}
	}

	private void initListView() {
		listView = this.getListView();
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set. It stays hidden until a page reports more data.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		if (isAdded() && activity != null) {
			// The adapter receives the handler and the same list object that the handler later
			// changes before calling notifyDataSetChanged.
			adapter = new GroupNoteAdapter(activity, handler, list, isTimeLine);
			listView.setAdapter(adapter);
		}
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Returning false leaves the long press unconsumed, so normal click handling still
				// runs.
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the last position visible; the
				// count includes the footer.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
					// While isLoading or allDataDone is set, the footer is removed instead of
					// asking for more.
					if (isLoading || allDataDone) {
						if (listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(footerView);
						}
					} else {
						if ((list != null) && (list.size() > 0)) {
							// The last entry of the sorted list is the paging cursor. The timeline
							// pages by its update time and a team list by its create time, with
							// isFromRefresh false so the result is appended. For example, if the
							// last row was created at 5000, the next request passes startTime
							// 5000.
							NoteMessage lastQueryNote = list.get(list.size() - 1);
							if ((lastQueryNote != null)) {
								if (listView.getFooterViewsCount() > 0) {
									showFooterLoadingState();
								}
								if (isTimeLine) {
									getTimeLineDatas(lastQueryNote.getUpdateTime(), 0l, false, uid);
								} else {
									getNotes(lastQueryNote.getTeId(), lastQueryNote.getCreateTime(), 0l, false, uid);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initData() {
		LogEx.d(TAG, "initData isTimeLine= " + isTimeLine);
		// Shows the cached rows for this mode at once, before any request.
		SortedMap<String, NoteMessage> dataList = isTimeLine ? AppBuffer.timeLineDataList : AppBuffer.noteList;
		addCacheDataLogical(dataList);
		if (isTimeLine) {
			LogEx.d(TAG, "will call TestUtil.getNoteList()");
			// A timeline with an empty cache shows a blocking loading dialog and fetches the first
			// page. startTime is the paging cursor, so Long.MAX_VALUE asks for the newest rows.
			if (AppBuffer.timeLineDataList == null || AppBuffer.timeLineDataList.size() == 0) {
				showLoadingDialog();
				getTimeLineDatas(Long.MAX_VALUE, 0l, false, uid);
			} else {
				// A cached timeline is shown and then refreshed through the swipe spinner.
				doRefresh();
			}
		} else {
			LogEx.d(TAG, "will call TestUtil.getNoteList()");
			// A team list with cached notes makes no request here; only an empty cache triggers a
			// fetch.
			if (curTe != null) {
				if (AppBuffer.noteList == null || AppBuffer.noteList.size() == 0) {
					showLoadingDialog();
					getNotes(curTe.getId(), Long.MAX_VALUE, 0l, false, uid);
				}
			}
		}
	}

	private void addCacheDataLogical(SortedMap<String, NoteMessage> dataMap) {
		// A null or empty cache leaves the current list and adapter untouched.
		if ((dataMap != null) && (dataMap.size() > 0) && (list != null)) {
			if (list.size() > 0) {
				list.clear();
			}
			list.putAll(dataMap);
			adapter.notifyDataSetChanged();
		}
	}

	protected void showDownloadDialog(String title) {
		if (isAdded() && activity != null) {
			dialog = null;
			// The dialog is kept in a field because progress, success and failure messages update
			// or dismiss it later. Cancelling it only closes the dialog; the download command
			// keeps running.
			dialog = new CustomDialog(activity);
			dialog.setMessage(title);
			dialog.setCancelButtonOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	protected void showLoadingDialog() {
		if (isAdded() && activity != null) {
			// Closed by ProgressDialogUtil.dismiss in the result branches of the handler for
			// fetch, delete and share.
			ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(final DialogInterface arg0) {
					// Cancelling the loading dialog cancels every pending command whose path
					// matches "/lornevo/.*", not only this fragment's request.
					CommandCenter.getInstance().cancelCommand("/lornevo/.*");
					arg0.dismiss();
				}
			});
		}
	}

	public void getNotes(String teId, Long startTime, Long endTime, final boolean isFromRefresh, String uid) {
		LogEx.d(TAG, "getNotes() teId= " + teId + " startTime= " + startTime + " endtime= " + endTime);
		// Arguments are teId, start cursor, end bound 0, page size and member filter; a null uid
		// asks for every member's notes.
		Command cmd = Command.create("/lornevo/INoteModule/getNotes", new Object[] { teId, startTime, endTime, limit, uid });
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult ret) {
				CommandResult.ResultType type = ret.getResultType();
				switch (type) {
				case Success:
					SortedMap<String, NoteMessage> datas = (SortedMap<String, NoteMessage>) ret.getResult();
					LogEx.d(TAG, "getNotes method result data size= " + datas.size());
					// isFromRefresh travels in the data bundle so the handler knows whether to
					// replace the list or append to it.
					Message msg = new Message();
					msg.what = GETNOTES_SUCCESS;
					msg.obj = datas;
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromRefresh", isFromRefresh);
					msg.setData(bundle);
					handler.sendMessage(msg);
					break;
				case Failed:
					MException e = ret.getError();
					msg = new Message();
					msg.obj = e.getMessage();
					msg.what = GETNOTES_FAILED;
					handler.sendMessage(msg);
					break;
				}
			}
		});
		try {
			// A send that throws is reported like a Failed result, so the handler always dismisses
			// the dialog.
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = GETNOTES_FAILED;
			handler.sendMessage(msg);
		}
	}

	private void getTimeLineDatas(Long startTime, Long endTime, final boolean isFromRefresh, String uid) {
		LogEx.d(TAG, "getTimeLineDatas()   startTime= " + startTime + " endtime= " + endTime);
		// Same flow as getNotes without a team id. Success shares GETNOTES_SUCCESS, so one handler
		// branch serves both modes, while failure uses its own code.
		Command cmd = Command.create("/lornevo/INoteModule/getNoteTimeLineData", new Object[] { startTime, endTime, limit, uid });
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult ret) {
				CommandResult.ResultType type = ret.getResultType();
				switch (type) {
				case Success:
					SortedMap<String, NoteMessage> datas = (SortedMap<String, NoteMessage>) ret.getResult();
					LogEx.d(TAG, "getNotes method result data size= " + datas.size());
					Message msg = new Message();
					msg.what = GETNOTES_SUCCESS;
					msg.obj = datas;
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromRefresh", isFromRefresh);
					msg.setData(bundle);
					handler.sendMessage(msg);
					break;
				case Failed:
					MException e = ret.getError();
					msg = new Message();
					msg.obj = e.getMessage();
					msg.what = GET_TIMELINE_DATA_FAILED;
					handler.sendMessage(msg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = GET_TIMELINE_DATA_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only the most recent download is tracked; progress and completion for any other URL are
	 * ignored.
	 */
	private String curDownloadUrl;

	private void downloadFile(String callbackKey, final String curUrl, final String storePath, final String dType, final String msgType) {

		if (isAdded() && activity != null) {
			// With no SD card the method returns before any dialog or command, but this check runs
			// only while attached.
			if (!Utils.isSDCardExist(activity)) {
				return;
			}
		}
		curDownloadUrl = curUrl;
		if (isAdded() && activity != null) {
			showDownloadDialog(activity.getString(R.string.download_dialog_title));
		}
		// callbackKey matches the key used in registDownloadListener, so DownLoadUIManager routes
		// progress for this download back to downloadProgress.
		Command cmd = Command.create("/lornevo/IDownloadModule/downloadFile", new Object[] { curUrl, storePath, callbackKey, null });
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult ret) {
				CommandResult.ResultType type = ret.getResultType();
				Message msg;
				switch (type) {
				case Success:
					// Only "normalfile" downloads post a success message, and the single caller
					// passes that type.
					if ("normalfile".equals(dType)) {
						if ("video".equals(msgType)) {
							// 将下载到的视频更新到设备媒体库
							if (isAdded() && activity != null) {
								Utils.refreshOnefileInGallery(activity, storePath);
							}
						}
						msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("storePath", storePath);
						bundle.putString("curUrl", curUrl);
						bundle.putString("msgType", msgType);
						msg.setData(bundle);
						msg.what = LOADFILE_SUCCESS;
						handler.sendMessage(msg);
					}
					break;
				case Failed:
					msg = handler.obtainMessage();
					MException e = ret.getError();
					// A 404 sends a string resource id instead of the message text;
					// LOADFILE_FAILED resolves it.
					if (e.getCode() == 404) {
						msg.obj = R.string.res_not_exist;
					} else {
						msg.obj = e.getMessage();
					}
					msg.what = LOADFILE_FAILED;
					handler.sendMessage(msg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = LOADFILE_FAILED;
			handler.sendMessage(msg);
		}
	}

	private void registerBroadcastReceiver() {
		if (isAdded() && activity != null) {
			IntentFilter filter = new IntentFilter(AppBuffer.NOTERECEIVER_ACTION);
			receiver = new ActionReciver();
			// Registered with LocalBroadcastManager, so only in-process broadcasts carrying
			// NOTERECEIVER_ACTION arrive; onDestroy unregisters it.
			LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
		}
	}

	private void registDownloadListener() {
		// The key is the team id, or "timeLine" for the timeline. A team list without a team
		// registers nothing, and unregistDownloadListener uses the same choice.
		if (curTe != null) {
			DownLoadUIManager.getInstace().registerDownLoadUICallBack(curTe.getId(), this);
		} else {
			if (isTimeLine) {
				DownLoadUIManager.getInstace().registerDownLoadUICallBack("timeLine", this);
			}
		}
	}

	private void unregistDownloadListener() {
		if (curTe != null) {
			DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(curTe.getId(), this);
		} else {
			if (isTimeLine) {
				DownLoadUIManager.getInstace().unregisterDownLoadUICallBack("timeLine", this);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A successful post from WallBoardPostActivity refreshes the list.
		case REQUSTCODE_SENDNOTE:
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					doRefresh();
				}
			}
			break;
		case REQUST_CODE_CALL_EDITNOTE:
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					// The edited note is rebroadcast as type 121 so that every registered list,
					// this one included, updates its row through ActionReciver.
					NoteMessage note = (NoteMessage) data.getSerializableExtra("note");
					Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
					intent.putExtra("type", 121);
					intent.putExtra("note", note);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				}
			}
			break;
		case SHARENOTE_CODE:
			if (data != null) {
				// The chosen teams come from TopicForwardNewActivity; the note id was stored
				// earlier by the SHARE_NOTE message.
				List<String> teIdList = data.getStringArrayListExtra("teList");
				shareNote(teIdList);
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void shareNote(List<String> teList) {
		if (isAdded() && activity != null) {
			ProgressDialogUtil.showLoading(activity);
		}
		// Sends the stored noteId with the target teams; a Boolean result tells success from
		// refusal.
		Command cmd = Command.create("/lornevo/INoteModule/shareNote", new Object[] { noteId, teList });
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult ret) {
				CommandResult.ResultType type = ret.getResultType();
				Message msg;
				switch (type) {
				case Success:
					boolean isForward = (Boolean) ret.getResult();
					msg = handler.obtainMessage();
					if (isForward == true) {
						if (isAdded() && activity != null) {
							// The toast text is filled only while attached; on success the handler
							// reloads data instead of showing it.
							msg.obj = activity.getString(R.string.share_note_success);
						}
						msg.what = SHARE_NOTE_SUCCESS;
					} else {
						msg.what = SHARE_NOTE_FAILE;
						if (isAdded() && activity != null) {
							msg.obj = activity.getString(R.string.share_note_faile);
						}
					}
					handler.sendMessage(msg);
					break;
				case Failed:
					MException e = ret.getError();
					msg = handler.obtainMessage();
					msg.obj = e.getMessage();
					msg.what = SHARE_NOTE_FAILE;
					handler.sendMessage(msg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = SHARE_NOTE_FAILE;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View view) {
		// Only a team list opens the writer from this button; the timeline does so from its menu
		// item.
		if (view == noteWriteIv && !isTimeLine) {
			jump2NoteWriteView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver, the download callback and any open download dialog.
		if (receiver != null && activity != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
		}
		unregistDownloadListener();
		Utils.dimissCustomDialog(dialog);
	}

	@Override
	public void onRefresh() {
		// Unlike doRefresh, this does not call setRefreshing(true), because the swipe gesture
		// already shows the spinner.
		if (isTimeLine && isAdded() && activity instanceof AcuMain1Activity) {
			if (((AcuMain1Activity) activity).unreadNoIv.getVisibility() == View.VISIBLE) {
				((AcuMain1Activity) activity).unreadNoIv.setVisibility(View.GONE);
			}
		}
		uid = null;
		adapter.setIsShowOnly(false);
		handler.sendEmptyMessage(DOREFRESH_ACTION);
	}

	// 接收数据改变的广播
	private ActionReciver receiver;

	/**
	 * Maps broadcast type 120 (a deleted note id), 121 (an updated note) and 122 (a changed note)
	 * to handler messages, and ignores every other type.
	 */
	class ActionReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(AppBuffer.NOTERECEIVER_ACTION)) {
					int type = intent.getIntExtra("type", -1);
					switch (type) {
					case 120:
						String dNoteId = intent.getStringExtra("noteId");
						Message msg = handler.obtainMessage();
						msg.obj = dNoteId;
						msg.what = DELETE_NOTE_EVENT_REVICED;
						handler.sendMessage(msg);
						break;
					case 121:
						NoteMessage updateNote = (NoteMessage) intent.getSerializableExtra("note");
						msg = handler.obtainMessage();
						msg.obj = updateNote;
						msg.what = UPDATE_NOTE_EVENT_REVICED;
						handler.sendMessage(msg);
						break;
					case 122:
						NoteMessage changedNote = (NoteMessage) intent.getSerializableExtra("note");
						msg = handler.obtainMessage();
						msg.obj = changedNote;
						msg.what = CHANGED_NOTE_EVENT_REVICED;
						handler.sendMessage(msg);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void downloadProgress(String url, long totalSize, long downloadedSize, String currentPath, String callBackKey, String userData) {
		// Reports only the tracked download. For example, 3500 of 10000 bytes gives 35.0 and a
		// percent of 35, while an unknown total (zero or less) switches the dialog to a byte
		// count.
		if ((curDownloadUrl != null) && (curDownloadUrl.equals(url))) {
			Bundle bundle = new Bundle();
			bundle.putLong("contentLength", totalSize);

			if (totalSize > 0) {
				float prense = (float) downloadedSize / totalSize * 100;
				int percent = Integer.parseInt(numberFormat.format(prense));
				bundle.putInt("type", CustomDialog.MODEL_PROGRESS);
				bundle.putInt("progressNum", percent);
				LogEx.d(TAG, "download url= " + url + " percent= " + percent);
			} else {
				bundle.putInt("type", CustomDialog.MODEL_DLENGTH);
				bundle.putLong("downloadedSize", downloadedSize);
			}

			// 通知界面更新下载进度
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			// The handler's case 0x96 receives this bundle and updates the dialog.
			msg.what = 0x96;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires a FragmentActivity host.
		this.activity = (FragmentActivity) activity;
		// Runs only when curTe is missing, as after recreation; the team is looked up by id in the
		// runtime's topic map.
		if (curTe == null && getArguments() != null) {
			isTimeLine = getArguments().getBoolean("isTimeLine");
			String teId = getArguments().getString("teId");
			curTe = teId == null ? null : com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	/***
	 * 通过java反射强制显示 overflow menu
	 */
	public void getOverflowMenu() {
		try {
			if (isAdded() && activity != null) {
				ViewConfiguration config = ViewConfiguration.get(activity);
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The timeline always gets the write item; a team list gets the group-settings item only
		// for "assistant" teams, and it needs curTe to be set.
		if (isTimeLine) {
			inflater.inflate(R.menu.notelist_show, menu);
		} else {
			if (TextUtils.equals("assistant", curTe.getType())) {
				inflater.inflate(R.menu.notelist_show_groupset, menu);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.notelist_show) {
			jump2NoteWriteView();
		} else if (item.getItemId() == R.id.notelist_show_groupset) {
			jump2GroupSetView();
		}
		// The super result is returned, so items handled here are not reported as consumed.
		return super.onOptionsItemSelected(item);
	}

	private void jump2NoteWriteView() {
		if (isAdded() && activity != null) {
			// The post screen returns under REQUSTCODE_SENDNOTE, which onActivityResult answers
			// with a refresh.
			Intent intent = new Intent(activity, WallBoardPostActivity.class);
			if (curTe != null) {
				intent.putExtra("teId", curTe.getId());
			}
			intent.putExtra("isTimeLine", isTimeLine);
			intent.putExtra("postType", "note");
			startActivityForResult(intent, REQUSTCODE_SENDNOTE);
		}
	}

	private void jump2GroupSetView() {
		if (isAdded() && activity != null) {
			Intent intent = new Intent(activity, GroupSettingActivity.class);
			intent.putExtra("teId", curTe.getId());
			// Request code 0 has no case in onActivityResult, so this screen's result is ignored.
			startActivityForResult(intent, 0);
		}
	}

	// 将时间线数据同步到缓存
	private void updateAppCache() {
		if (isTimeLine) {
			// The timeline cache is emptied and refilled from the list so it mirrors what is
			// shown; team lists are left alone.
			if ((AppBuffer.timeLineDataList != null) && (AppBuffer.timeLineDataList.size() > 0)) {
				AppBuffer.timeLineDataList.clear();
			}
			if (list != null) {
				AppBuffer.timeLineDataList.putAll(list);
			}
		}
	}

	private void deleteNote(final NoteMessage noteMessage) {
		// The success message carries the deleted note itself, so the handler can build both key
		// formats from it.
		Command cmd = Command.create("/lornevo/INoteModule/deleteNote", new Object[] { noteMessage.getId() });
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult ret) {
				CommandResult.ResultType type = ret.getResultType();
				Message msg;
				switch (type) {
				case Success:
					msg = handler.obtainMessage();
					msg.what = DELETE_NOTE_SUCCESS;
					msg.obj = noteMessage;
					handler.sendMessage(msg);
					break;
				case Failed:
					MException e = ret.getError();
					msg = handler.obtainMessage();
					msg.obj = e.getMessage();
					msg.what = DELETE_NOTE_FAILED;
					handler.sendMessage(msg);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = DELETE_NOTE_FAILED;
			handler.sendMessage(msg);
		}
	}

	private NumberFormat numberFormat;
	/**
	 * The public message codes are never sent within this class; they arrive from code holding the
	 * handler, which initListView passes to the adapter. The handler switch needs every what value
	 * to be distinct, which the compiler enforces.
	 */
	public static final int SHOW_ALL = 0x36;
	public static final int POPUP_DISMISS = 0x37;
	public static final int SHARE_NOTE = 0x38;
	public static final int SHARENOTE_CODE = 0x39;
	private static final int SHARE_NOTE_SUCCESS = 0x0f;
	private static final int SHARE_NOTE_FAILE = 0x10;
	public static final int OPERATION_EDIT_CODE = 0x3a;
	public static final int OPERATION_DELETE_CODE = 0x3b;

	private static final int LOADFILE_SUCCESS = 0x0c;
	private static final int LOADFILE_FAILED = 0x0d;
	private static final int REQUSTCODE_SENDNOTE = 0x32;
	public static final int CLICKED_ITEM_ROOT_EVENT = 0x33;
	private static final int CLICKED_ITEM_VIDEO_EVENT = 0x34;
	public static final int CLICKED_ITEM_FILE_EVENT = 0x35;

	private static final int REQUST_CODE_CALL_EDITNOTE = 0x11;
	private static final int DELETE_NOTE_SUCCESS = 0x12;
	private static final int DELETE_NOTE_FAILED = 0x13;

	private static final int GETNOTES_SUCCESS = 0x04;
	private static final int GETNOTES_FAILED = 0x05;
	private static final int DOREFRESH_ACTION = 0x06;
	private static final int REFRESH_UIDATA = 0x03;

	private static final int DELETE_NOTE_EVENT_REVICED = 0x07;
	private static final int UPDATE_NOTE_EVENT_REVICED = 0x08;
	private static final int CHANGED_NOTE_EVENT_REVICED = 0x09;

	private static final int GET_TIMELINE_DATA_SUCCESS = 0x0a;
	private static final int GET_TIMELINE_DATA_FAILED = 0x0b;

	private static final int ADD_NEW_NOTEMSG = 0x02;

	/**
	 * allDataDone is set when a page comes back shorter than limit, recomputed on refresh, and
	 * reset by SHOW_ALL and POPUP_DISMISS.
	 */
	private boolean isLoading = false;
	private boolean allDataDone = false;

	/**
	 * Created when the fragment is constructed, so it uses that thread's looper.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * The static class with a weak reference keeps queued messages from holding a destroyed
	 * fragment, and messages after detach are dropped by the isAdded and activity checks.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<NoteListFragment> weakReference = null;

		MyHandler(NoteListFragment fragment) {
			weakReference = new WeakReference<NoteListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			NoteListFragment theFragment = weakReference.get();
			if (theFragment != null && theFragment.isAdded()) {
				if (theFragment.activity == null) {
					return;
				}
				switch (msg.what) {
				case SHARE_NOTE_SUCCESS:
					ProgressDialogUtil.dismiss(theFragment.activity);
					// Reloads from the cache, which can also start a fetch or a refresh.
					theFragment.initData();
					break;
				case SHARE_NOTE_FAILE:
					ProgressDialogUtil.dismiss(theFragment.activity);
					String shareFailMsg = (String) msg.obj;
					Toast.makeText(theFragment.activity, shareFailMsg, Toast.LENGTH_LONG).show();
					break;
				case OPERATION_DELETE_CODE:
					final NoteMessage deleteNote = (NoteMessage) msg.obj;
					// Comments and notes get different confirmation text. The dialog cannot be
					// cancelled, and only the positive button shows the loading dialog and sends
					// the delete.
					String tips = theFragment.getString(deleteNote.getType() == NoteMessage.TYPE_COMMENT ? R.string.note_comment_delete_notice : R.string.note_delete_notice);
					AlertDialog dialog = new AlertDialog.Builder(theFragment.activity).setMessage(tips).setCancelable(false).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							theFragment.showLoadingDialog();
							theFragment.deleteNote(deleteNote);
						}
					}).create();
					dialog.show();
					break;
				case OPERATION_EDIT_CODE:
					NoteMessage editNote = (NoteMessage) msg.obj;
					Intent edit = new Intent(theFragment.activity, EditNoteActivity.class);
					edit.putExtra("note", editNote);
					// The edited note returns under REQUST_CODE_CALL_EDITNOTE and is rebroadcast
					// from there.
					theFragment.startActivityForResult(edit, REQUST_CODE_CALL_EDITNOTE);
					break;
				case SHARE_NOTE:
					theFragment.noteId = (String) msg.obj;
					Intent forward = new Intent(theFragment.activity, TopicForwardNewActivity.class);
					forward.putExtra("type", "forwardNode");
					theFragment.startActivityForResult(forward, SHARENOTE_CODE);
					break;
				case DELETE_NOTE_SUCCESS:
					ProgressDialogUtil.dismiss(theFragment.activity);
					NoteMessage detail = (NoteMessage) msg.obj;
					if (!theFragment.isTimeLine) {
						Intent in = new Intent(AppBuffer.NOTERECEIVER_ACTION);
						in.putExtra("type", 120);
						in.putExtra("noteId", detail != null ? detail.getId() : null);
						LocalBroadcastManager.getInstance(theFragment.activity).sendBroadcast(in);
					}
					Intent in = new Intent(AppBuffer.NOTERECEIVER_ACTION);
					in.putExtra("type", 120);
					// The key format must match the list: id + "_" + createTime on the timeline,
					// the bare id on a team list, which a team list also sends. The row is removed
					// only when this broadcast comes back through ActionReciver, which also reaches
					// any other registered list.
					in.putExtra("noteId", detail != null ? (detail.getId() + "_" + detail.getCreateTime()) : null);
					LocalBroadcastManager.getInstance(theFragment.activity).sendBroadcast(in);
					break;
				case DELETE_NOTE_FAILED:
					ProgressDialogUtil.dismiss(theFragment.activity);
					String failedMsg = (String) msg.obj;
					Toast.makeText(theFragment.activity, failedMsg, Toast.LENGTH_LONG).show();
					break;
				case CLICKED_ITEM_ROOT_EVENT:
					NoteMessage msgEntity = (NoteMessage) msg.obj;
					Intent ite = new Intent();
					ite.setClass(theFragment.activity, NoteDetailActivity.class);
					// A comment row passes only its id to the detail screen; other rows pass the
					// whole note.
					if (msgEntity.getType() == NoteMessage.TYPE_COMMENT) {
						ite.putExtra("noteMsgId", msgEntity.getId());
					} else {
						ite.putExtra("noteMsg", msgEntity);
					}
					ite.putExtra("teId", msgEntity.getTeId());
					ite.putExtra("isFromTimeLine", theFragment.isTimeLine);
					ite.putExtra("type_from", "from_notelist");
					theFragment.startActivity(ite);
					break;
				case CLICKED_ITEM_FILE_EVENT:
					FileNode fileNode = (FileNode) msg.obj;
					Bundle b = msg.getData();
					String teId = b.getString("teId");
					String msgId = (String) b.get("noteMsgId");
					// The local name is built from the file name and rid. An existing file opens
					// directly; otherwise it downloads to that same path under the timeline or
					// team key.
					if (fileNode != null && teId != null) {
						String name = fileNode.getName();
						name = Utils.getFileNameByParame(name, fileNode.getRid());
						String path = DataUtil.getFilePath(Utils.getSDAbsPath());
						String filePath = path + name;
						boolean isExist = Utils.isFileIsExist(filePath);
						if (isExist) {
							Utils.call4SysOpenFile(theFragment.activity, filePath);
						} else {
							String url = DataUtil.getNoteFileDownloadUrl(msgId, fileNode.getRid(), fileNode.getSize());
							theFragment.downloadFile(theFragment.isTimeLine ? "timeLine" : teId, url, filePath, "normalfile", "files");
						}
					}
					break;
				case GETNOTES_SUCCESS:
					ProgressDialogUtil.dismiss(theFragment.activity);
					Bundle bundle = msg.getData();
					boolean isFromRefresh = bundle.getBoolean("isFromRefresh", false);
					SortedMap<String, NoteMessage> result = (SortedMap<String, NoteMessage>) msg.obj;
					// On a refresh, a null or empty result keeps the old rows and only stops the
					// spinner.
					if (isFromRefresh) {
						theFragment.mSwipeLayout.setRefreshing(false);
						if ((result != null) && (result.size() > 0)) {
							theFragment.list.clear();
							theFragment.list.putAll(result);
							if (theFragment.list.size() <= 0) {
								theFragment.mReplacer.replace(R.layout.time_line_empty_layout);
							} else {
								theFragment.mReplacer.restore();
							}
							// The redraw is queued as REFRESH_UIDATA instead of running inline.
							theFragment.handler.sendEmptyMessage(REFRESH_UIDATA);
							// A refresh of 10 rows with limit 10 leaves allDataDone false and
							// shows "more", while 4 rows set it and remove the footer.
							theFragment.allDataDone = (result.size() < theFragment.limit) ? true : false;
							if (theFragment.allDataDone) {
								if (theFragment.listView.getFooterViewsCount() > 0) {
									theFragment.listView.removeFooterView(theFragment.footerView);
								}
							} else {
								if (theFragment.listView.getFooterViewsCount() == 0) {
									theFragment.listView.addFooterView(theFragment.footerView);
								}
								theFragment.showFooterMoreState();
							}
						}
					} else {
						if (result != null) {

							// In append mode, a short page sets allDataDone, and this branch never
							// clears it.
							if (result.size() < theFragment.limit) {
								theFragment.allDataDone = true;
							}
							if (theFragment.allDataDone && theFragment.listView.getFooterViewsCount() > 0) {
								theFragment.listView.removeFooterView(theFragment.footerView);
							} else {
								theFragment.showFooterMoreState();
							}
							theFragment.list.putAll(result);
							if (theFragment.list.size() <= 0) {
								theFragment.mReplacer.replace(R.layout.time_line_empty_layout);
							} else {
								theFragment.mReplacer.restore();
							}
							theFragment.adapter.notifyDataSetChanged();
							// Only a team list appends the merged rows to AppBuffer.noteList; the
							// timeline cache is rebuilt just below.
							if (!theFragment.isTimeLine) {
								AppBuffer.noteList.putAll(theFragment.list);
							}
						}
					}
					// Runs for both refresh and append results.
					theFragment.updateAppCache();
					break;
				case DOREFRESH_ACTION:
					if (theFragment.isTimeLine) {
						// Asks for the first page with isFromRefresh true, so the result replaces
						// the list.
						theFragment.getTimeLineDatas(Long.MAX_VALUE, 0l, true, theFragment.uid);
					} else {
						theFragment.getNotes(theFragment.curTe.getId(), Long.MAX_VALUE, 0l, true, theFragment.uid);
					}
					break;
				// Both failure codes close the loading dialog, stop the spinner and show the error
				// text.
				case GETNOTES_FAILED:
					ProgressDialogUtil.dismiss(theFragment.activity);
					theFragment.mSwipeLayout.setRefreshing(false);
					String info = (String) msg.obj;
					Toast.makeText(theFragment.activity, info, Toast.LENGTH_LONG).show();
					break;
				case GET_TIMELINE_DATA_FAILED:
					ProgressDialogUtil.dismiss(theFragment.activity);
					theFragment.mSwipeLayout.setRefreshing(false);
					String infoMsg = (String) msg.obj;
					Toast.makeText(theFragment.activity, infoMsg, Toast.LENGTH_LONG).show();
					break;
				case DELETE_NOTE_EVENT_REVICED:// 删除消息的广播
					String dNoteId = (String) msg.obj;
					LogEx.d(TAG, "dNoteId:" + dNoteId);
					Log.d(TAG, "list:" + theFragment.list.containsKey(dNoteId));
					// The id must use the list's key format; a miss leaves the list unchanged.
					if ((dNoteId != null) && theFragment.list.containsKey(dNoteId)) {
						theFragment.list.remove(dNoteId);
						theFragment.handler.sendEmptyMessage(REFRESH_UIDATA);
					}
					break;
				case UPDATE_NOTE_EVENT_REVICED:// 更新数据的广播
					NoteMessage updateNote = (NoteMessage) msg.obj;
					// replace_2 is given the same key as old and new. A redraw is queued even when
					// no row matched.
					if (theFragment.isTimeLine) {
						if (updateNote != null && theFragment.list.containsKey(updateNote.getId() + "_" + updateNote.getCreateTime())) {
							theFragment.list.replace_2(updateNote.getId() + "_" + updateNote.getCreateTime(), updateNote.getId() + "_" + updateNote.getCreateTime(), updateNote);
						}
					} else {
						if (updateNote != null && theFragment.list.containsKey(updateNote.getId())) {
							theFragment.list.replace_2(updateNote.getId(), updateNote.getId(), updateNote);
						}
					}
					theFragment.handler.sendEmptyMessage(REFRESH_UIDATA);
					break;
				case CHANGED_NOTE_EVENT_REVICED:// 数据变化的广播
					NoteMessage changedNote = (NoteMessage) msg.obj;
					// Keyed as for an update: id + "_" + create time on the timeline, the bare id
					// on a team list.
					String changedKey = changedNote == null ? null : theFragment.isTimeLine
							? changedNote.getId() + "_" + changedNote.getCreateTime() : changedNote.getId();
					if ((changedNote != null) && theFragment.list.containsKey(changedKey)) {
						theFragment.list.replace_2(changedKey, changedKey, changedNote);
						theFragment.handler.sendEmptyMessage(REFRESH_UIDATA);
					}
					break;
				case REFRESH_UIDATA:
					theFragment.adapter.notifyDataSetChanged();
					break;
				case 0x96:
					Bundle bundleProgress = msg.getData();
					int type = bundleProgress.getInt("type");
					// Switches the dialog between percent and byte-count views before the value is
					// applied.
					theFragment.dialog.showSubViewByType(type);
					if (type == CustomDialog.MODEL_PROGRESS) {
						int progressNum = bundleProgress.getInt("progressNum");
						if ((theFragment.dialog != null) && theFragment.dialog.isShowing()) {
							theFragment.dialog.updateProgressBar(progressNum);
						}
					} else if (type == CustomDialog.MODEL_DLENGTH) {
						long downloadedSize = bundleProgress.getLong("downloadedSize");
						if ((theFragment.dialog != null) && theFragment.dialog.isShowing()) {
							theFragment.dialog.updateLength(downloadedSize);
						}
					}
					break;
				case LOADFILE_SUCCESS:
					// The file is opened only while the dialog is still showing and the URL
					// matches the tracked download, so a cancelled dialog means the file is not
					// opened.
					if ((theFragment.dialog != null) && theFragment.dialog.isShowing()) {
						theFragment.dialog.dismiss();
						Bundle bundleLoad = msg.getData();
						String storePath = bundleLoad.getString("storePath");
						String curUrl = bundleLoad.getString("curUrl");
						String msgType = bundleLoad.getString("msgType");
						if ((curUrl != null) && (storePath != null)) {
							if (curUrl.equals(theFragment.curDownloadUrl)) {
								if ("video".equals(msgType)) {
									// A video is not opened when checkFloatViewLogical returns
									// true.
									if (DataUtil.checkFloatViewLogical(theFragment.activity)) {
										return;
									}
								}
								Utils.call4SysOpenFile(theFragment.activity, storePath);
							}
						}
					}
					break;
				case LOADFILE_FAILED:
					if ((theFragment.dialog != null) && theFragment.dialog.isShowing()) {
						theFragment.dialog.dismiss();
					}
					// 404 时传入的是字符串资源id
					String fMsg = msg.obj instanceof Integer ? theFragment.getString((Integer) msg.obj) : (String) msg.obj;
					Toast.makeText(theFragment.activity, fMsg, Toast.LENGTH_LONG).show();
					break;
				// Clears the member filter and rows, hides the footer, resets paging and reloads
				// through initData.
				case SHOW_ALL:
					theFragment.adapter.setIsShowOnly(false);
					theFragment.list.clear();
					theFragment.adapter.notifyDataSetChanged();
					if (theFragment.listView.getFooterViewsCount() > 0) {
						theFragment.footerView.setVisibility(View.GONE);
					}
					theFragment.allDataDone = false;
					theFragment.uid = null;
					theFragment.initData();
					break;
				// msg.obj is the member id to filter by; the first filtered page is fetched with
				// isFromRefresh false, so it is appended to the cleared list.
				case POPUP_DISMISS:
					theFragment.adapter.setIsShowOnly(true);
					theFragment.list.clear();
					theFragment.adapter.notifyDataSetChanged();
					if (theFragment.listView.getFooterViewsCount() > 0) {
						theFragment.footerView.setVisibility(View.GONE);
					}
					theFragment.allDataDone = false;
					theFragment.uid = (String) msg.obj;
					theFragment.showLoadingDialog();
					if (theFragment.isTimeLine) {
						theFragment.getTimeLineDatas(Long.MAX_VALUE, 0l, false, theFragment.uid);
					} else {
						theFragment.getNotes(theFragment.curTe.getId(), Long.MAX_VALUE, 0l, false, theFragment.uid);
					}
					break;
				}
			}
		}
	}
}
