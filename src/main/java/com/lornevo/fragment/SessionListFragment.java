/*
 * Shows a list of sessions taken from the shared runtime and lets the user open, delete or leave,
 * mute, or pin one. sortSessionList turns the runtime's topic map (runtimeList) into dataList: it
 * keeps either the entities whose type starts with "robot" or all the others, then sorts them with
 * TeComparator. All UI work goes through the handler. Command results, change events and refresh
 * requests post message codes, and handleMessage acts on them, dropping them once the fragment is
 * detached. A long press stores the row in longClickedTe, and the context-menu callbacks act on
 * that entity later.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.ThirdPartySession;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Listens for SessionListChangedEvent from initListener (called in onActivityCreated) until
 * onDestroyView unregisters it; each batch of events causes one full list rebuild.
 */
public class SessionListFragment extends ListFragment implements EventListener<SessionListChangedEvent> {

	private static final String TAG = "SessionListFragment";
	/**
	 * Message code for a full rebuild of dataList from runtimeList. It is sent at startup, from
	 * myNotifyDataSetChanged and on every change event, not only after network loads.
	 */
	private static final int LOAD_NETDATA_SUCCESS = 0;
	// 点击listview item时，此时listview的数据还没刷新（还没有刷新未读），但是差点因此漏掉了几条未读，先做个标记，回到主界面的时候，强制刷新会话列表，进行未读更正。
	public static boolean clickedHadUnread = false;
	// 刷新listview 排序--
	private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
	// 删除数据
	private static final int DELETE_SESSION_SUCCESS = 3;
	private static final int DELETE_SESSION_FAILED = 4;
	// 检测是不是最后一个管理员
	private static final int CHECK_ISLASTADMIN_SUCCESS = 5;
	private static final int CHECK_ISLASTADMIN_FAILED = 6;
	// 更新服务器端的donotdistrub字段
	private static final int UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS = 7;
	private static final int UPDATEDONOTDISTRUBVALUE2SERVER_FAILED = 8;
	// 圈子或聊天数据源

	private SortedMap<String, TopicEntity> dataList = new SortedMap<String, TopicEntity>();
	// 圈子或聊天数据源引用（其实就是数据源）
	private SortedMap<String, TopicEntity> runtimeList;
	/**
	 * Set in onAttach and cleared in onDestroy; handleMessage drops messages while it is null, so
	 * late command results never touch a gone activity.
	 */
	private Activity activity;

	/**
	 * Built in initListView with the handler, so the adapter holds the same handler that receives
	 * every message code listed above.
	 */
	SessionAdapter sessionAdapter;
	View viewSessionFragment;
	/**
	 * Only the exact value "robot" selects robot sessions; null, from the no-argument constructor,
	 * or any other value shows the non-robot sessions.
	 */
	private String type;
	/**
	 * Set by the long-press listener before the context menu opens; the menu callbacks and the
	 * last-admin result all act on whatever entity it holds at that moment.
	 */
	private TopicEntity longClickedTe;

	/**
	 * Current user, passed to DataUtil.getTeTileLogical to build the session title in the delete
	 * dialogs.
	 */
	private SimpleUser loginer;

	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that creates the
	 * fragment. Command callbacks post here so that dialogs, toasts and adapter updates run on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Command results can arrive after the fragment has been removed; showing a toast or
			// dialog then would need an activity that no longer exists.
			if (!isAdded() || activity == null) {
				LogEx.d(TAG, "handleMessage: activity == null will drop the msg");
				return;
			}
			switch (msg.what) {
				case LOAD_NETDATA_SUCCESS:
					// runtimeList is assigned in onActivityCreated; before that there is nothing
					// to filter.
					if (runtimeList != null) {
						// 加载服务端的数据时，需要过滤数据
						dataList = sortSessionList(runtimeList);
						// The adapter is handed the new map object before the notify, because
						// sortSessionList returns a fresh map each time rather than refilling the
						// old one.
						sessionAdapter.setSesseionData(dataList);
						sessionAdapter.notifyDataSetChanged();
					}

					break;
				case REFRESH_LISTVIEW_FORCHANGE:
					if (runtimeList != null) {
						dataList = sortSessionList(runtimeList);
						sessionAdapter.setSesseionData(dataList);
						sessionAdapter.notifyDataSetChanged();
					}
					break;
				// Code 169 expects the clicked TopicEntity in msg.obj; a null obj is ignored by
				// dealWithListViewItemOnClickedLogical.
				case 169:
					// 打开被点击的会话
					TopicEntity te = (TopicEntity) msg.obj;
					dealWithListViewItemOnClickedLogical(te);
					break;
				case DELETE_SESSION_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					break;
				case DELETE_SESSION_FAILED:
					ProgressDialogUtil.dismiss(activity);
					String error = (String) msg.obj;
					LogEx.d(TAG, "DELETE_SESSION_FAILED error= " + error);
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
					break;
				case CHECK_ISLASTADMIN_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					// A null Boolean (the command succeeded but returned nothing) dismisses the
					// loading dialog without showing any delete dialog.
					Boolean isLastTeAdmin = (Boolean) msg.obj;
					if (isLastTeAdmin != null) {
						if (isLastTeAdmin) {
							// true means the user is the last admin, which selects the
							// three-button variant offering a new admin or leaving.
							showTeDialog(longClickedTe, true);
						} else {
							showTeDialog(longClickedTe, false);
						}
					}
					break;
				case CHECK_ISLASTADMIN_FAILED:
					ProgressDialogUtil.dismiss(activity);
					String eCheckFailedMessage = (String) msg.obj;
					Toast.makeText(activity, eCheckFailedMessage, Toast.LENGTH_LONG).show();
					break;
				case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					break;
				case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED:
					ProgressDialogUtil.dismiss(activity);
					break;
				// Code 170 opens the context menu on the hidden cmTempView, which onCreateView
				// registered. This routes the menu through onCreateContextMenu and
				// onContextItemSelected.
				case 170:
					// 弹出会话的上下文菜单
					cmTempView.showContextMenu();
					break;

				default:
					break;
			}

		};
	};
	/**
	 * Carries the context-menu registration in place of the list rows; registered in onCreateView
	 * and unregistered in onDestroyView.
	 */
	private View cmTempView;

	/**
	 * Leaves type null, so this instance lists the non-robot sessions.
	 */
	public SessionListFragment() {

	}

	// 构造方法，可以标识是圈子还是聊天列表
	public SessionListFragment(String type) {
		this.type = type;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogEx.d(TAG, "called onCreateView()");
		// getListView in initListView relies on this layout holding a ListView with the id
		// android.R.id.list, as ListFragment requires of custom layouts.
		View sessionLayout = inflater.inflate(R.layout.fragment_session_list, null);

		cmTempView = sessionLayout.findViewById(R.id.context_menu_temp_view);
		// 长按弹菜单的view
		registerForContextMenu(cmTempView);
		return sessionLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogEx.d(TAG, "called onActivityCreated");
		// runtimeList keeps the map the runtime returns, and each refresh re-filters it. It must
		// be non-null before initData, which reads its size.
		runtimeList = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();

		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();

		// ==================初始化总的list View============
		initListView();
		// Must follow initListView, because the LOAD_NETDATA_SUCCESS message it posts uses
		// sessionAdapter.
		initData();
		initListener();
		// ===========================================
	}

	private void initData() {
		if (AppBuffer.isFromUILogin) {
			dataList.size();
		}
		LogEx.d(TAG, "initData() te list size = " + runtimeList.size());
		// 加载数据
		handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
	}

	/**
	 * 初始化界面上的列表
	 */
	private void initListView() {
		LogEx.d(TAG, "called initListView()");
		// Relies on onAttach having set activity before this point.
		sessionAdapter = new SessionAdapter(activity, handler);
		sessionAdapter.setSesseionData(dataList);
		setListAdapter(sessionAdapter);
		// Row clicks do nothing here; in this class sessions open only through handler message
		// 169.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});

		// 长按listview item
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// 得到长按的对象
				longClickedTe = dataList.get(position);
				// Reads dataList by position, so the rows must be displayed in the same order as
				// dataList. Returning false leaves the long click unconsumed, so default
				// long-press handling can still run.
				return false;
			}
		});
	}

	/**
	 * Filters, sorts and re-keys the sessions. For example, with entities a of type "singlechat"
	 * and b of type "robotpost.wallboard", type "robot" yields only b and a null type yields only
	 * a. The kept entities are sorted with TeComparator and put into a new map keyed by id in that
	 * order.
	 */
	private SortedMap<String, TopicEntity> sortSessionList(SortedMap<String, TopicEntity> sourceList) {

		List<TopicEntity> sortedList = new ArrayList<TopicEntity>();

		// 根据type 过滤 圈子和聊天
		for (int i = 0; i < sourceList.size(); i++) {
			// SortedMap is read by index here, just as the long-press listener reads dataList by
			// index.
			TopicEntity temp = sourceList.get(i);
			if (type != null && type.equals("robot")) {
				if (temp != null && temp.getType().startsWith("robot")) {
					sortedList.add(sourceList.get(i));
				}
			} else {
				if (temp != null && !temp.getType().startsWith("robot")) {
					sortedList.add(sourceList.get(i));
				}
			}
		}

		// Sets a process-wide property. Where the runtime honours it, sorts use the legacy merge
		// sort, which does not throw when a comparator breaks its contract. The setting stays in
		// force after this method returns.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(sortedList, new TeComparator());

		// This map's order is the sorted order that dataList.get(position) later reads by index;
		// null entries are skipped.
		SortedMap<String, TopicEntity> map = new SortedMap<String, TopicEntity>();
		for (TopicEntity e : sortedList) {
			if (e != null) {
				map.put(e.getId(), e);
			}
		}
		sortedList.clear();
		return map;
	}

	// 执行列表刷新
	public void myNotifyDataSetChanged() {
		// Posting through the handler lets any thread request a refresh; the rebuild itself runs
		// in handleMessage.
		handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
	}

	private void initListener() {
		try {
			// If registration throws, the exception is only printed, and the list then stops
			// refreshing on session changes.
			CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SessionListChangedEvent.class);
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	protected void showLoadingDialog() {
		// Every caller's flow ends in a handler case that dismisses this dialog, on success and on
		// failure alike.
		ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern matches every command under "/lornevo/", not only the one this dialog
				// waits for.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();

			}
		});
	}

	/**
	 * 弹出删除会话的确认框；有权限信息时先检测自己是不是最后一个管理员，是则提示设置新管理员或退出。
	 * 
	 * @param te
	 */
	private void preShowTeDialog(TopicEntity te) {
		// Only entities with a permission object get the server-side last-admin check. Its answer
		// arrives as CHECK_ISLASTADMIN_SUCCESS or CHECK_ISLASTADMIN_FAILED and continues in
		// showTeDialog with longClickedTe.
		if (te != null && te.getPerm() != null) {
			// 圈子和聊天统一发数据库判断（）
			showLoadingDialog();
			checkIsLastTeAdmin(te.getId());
		} else {
			showTeDialog(te, false);
		}
	}

	/**
	 * flag true builds the last-admin dialog: confirm opens SetAdminActivity, and neutral leaves
	 * the session unless deletion is DELETE_DENNY. flag false picks a message by chat type and by
	 * whether deletion means DELETE_TERMINATE, and its confirm deletes the session.
	 */
	private void showTeDialog(final TopicEntity te, boolean flag) {
		String line1 = null;
		String line2 = getString(R.string.dialog_positive);
		String line3 = getString(R.string.dialog_cancel);
		String line4 = null;
		if (flag) {
			line2 = getString(R.string.dialog_confirm);
			line4 = getString(R.string.dialog_neutral);
			String type = getString(R.string.delete_islastadmin_type_chat);
			// The same chat-type string fills both placeholders of the notice.
			line1 = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[] { type, type });
			// 删除对话，且你是对话的最后一个管理员 退出对话 设置新管理员 单聊和群聊统一使用此规则
			new AlertDialog.Builder(activity).setCancelable(true).setMessage(line1).setPositiveButton(line2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(activity, SetAdminActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("entityId", te.getId());
					intent.putExtra("action", 1);
					startActivity(intent);
				}
			}).setNegativeButton(line3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNeutralButton(line4, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// getPerm() is non-null here, since flag is true only after preShowTeDialog
					// confirmed a permission object.
					if (te.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
						showLoadingDialog();
						terminateTopicEntity(te);
					} else {
						Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
					}
				}
			}).create().show();
		} else {
			// A single chat and a group chat differ only in the fallback message; DELETE_TERMINATE
			// uses the terminate notice for both.
			if ("singlechat".equals(te.getType())) {
				if (te.getPerm() != null && te.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
					line1 = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[] { "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"" });
				} else {
					line1 = I18nUtils.formatString(activity, R.string.dialog_singlechat_notice, new String[] { "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"" });
				}

			} else {
				if (te.getPerm() != null && te.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
					line1 = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[] { "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"" });
				} else {
					line1 = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[] { "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"" });
				}

			}

			new AlertDialog.Builder(activity).setCancelable(true).setMessage(line1).setPositiveButton(line2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// A missing permission object counts as allowed, so such sessions can always
					// be deleted from this dialog.
					if (te.getPerm() == null || te.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
						showLoadingDialog();
						deleteTopicEntity(te);
					} else {
						Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
					}

				}
			}).setNegativeButton(line3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
		}
	}

	/**
	 * 检测是不是最后一个管理员
	 */
	private void checkIsLastTeAdmin(final String teId) {
		// The command's Boolean result and its error text travel to the handler in msg.obj.
		Command cmd = Command.create("/lornevo/ISessionModule/isLastTeAdmin", teId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
					case Success:
						Boolean isLastTeadmin = (Boolean) result.getResult();
						Message message = handler.obtainMessage();
						message.obj = isLastTeadmin;
						message.what = CHECK_ISLASTADMIN_SUCCESS;
						handler.sendMessage(message);
						break;
					case Failed:
						message = handler.obtainMessage();
						// With no error object, msg.obj stays null and the toast gets no text.
						if (result.getError() != null) {
							message.obj = result.getError().getMessage();

						}
						message.what = CHECK_ISLASTADMIN_FAILED;
						handler.sendMessage(message);
						break;

					default:
						break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage().toString();
			message.what = CHECK_ISLASTADMIN_FAILED;
			handler.sendMessage(message);
		}
	}

	// 删除会话
	public void deleteTopicEntity(final TopicEntity te) {
		// Success only dismisses the loading dialog; this method does not change dataList itself.
		Command cmd = Command.create("/lornevo/ISessionModule/deleteTopicEntity", te, null);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
					case Success:
						handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
						break;
					case Failed:
						Message message = handler.obtainMessage();
						if (result.getError() != null) {
							message.obj = result.getError().getMessage();

						}
						message.what = DELETE_SESSION_FAILED;
						handler.sendMessage(message);
						break;

					default:
						break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage().toString();
			message.what = DELETE_SESSION_FAILED;
			handler.sendMessage(message);
		}
	}

	/**
	 * 离开会话
	 * 
	 * @param te
	 */
	public void terminateTopicEntity(final TopicEntity te) {
		// Reports through the DELETE_SESSION codes, so leaving and deleting share the same dismiss
		// and toast handling.
		Command cmd = Command.create("/lornevo/ISessionModule/terminateTopicEntity", te);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
					case Success:
						handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
						break;
					case Failed:
						Message message = handler.obtainMessage();
						if (result.getError() != null) {
							message.obj = result.getError().getMessage();

						}
						message.what = DELETE_SESSION_FAILED;
						handler.sendMessage(message);
						break;

					default:
						break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage().toString();
			message.what = DELETE_SESSION_FAILED;
			handler.sendMessage(message);
		}
	}

	/**
	 * 更新服务端的donotdistrub字段
	 * 
	 * @param teId
	 * @param donotDistrub
	 */
	public void updateDoNotDistrubValue2Server(final String teId, final boolean donotDistrub) {
		// Shows the loading dialog itself, whereas the callers of deleteTopicEntity and
		// terminateTopicEntity show it before calling.
		showLoadingDialog();

		Command cmd = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server", teId, donotDistrub);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
					case Success:
						// 更新sp和内存中runtime的 donotdistrub 字段
						DataUtil.updateDoNotDistrubValue2SpAndRuntime(teId, donotDistrub);
						handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
						break;
					case Failed:
						Message message = handler.obtainMessage();
						if (result.getError() != null) {
							message.obj = result.getError().getMessage();
						}
						message.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
						handler.sendMessage(message);
						break;

					default:
						break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.obj = e.getMessage().toString();
			message.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
			handler.sendMessage(message);
		}
	}

	/**
	 * 添加或取消对话置顶的逻辑
	 * 
	 * @param teId
	 * @param isSetTop
	 */
	private void dealWithSetOrCancelTopEntityLogical(String teId, boolean isSetTop) {
		// Pinning adds a TopEntity stamped with the current time only if the id is absent, and
		// unpinning removes it only if present. For example, pinning an already pinned id sets
		// operationEffected to false, so nothing is stored and nothing is refreshed.
		boolean operationEffected = false;
		if (isSetTop) {
			if (!com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(teId)) {
				TopEntity topEntity = new TopEntity();
				topEntity.seteId(teId);
				topEntity.setTopTime(System.currentTimeMillis());
				com.lornevo.runtime.Runtime.getInstance().getTopDataMap().put(topEntity.geteId(), topEntity);
				operationEffected = true;
			}
		} else {
			if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(teId)) {
				com.lornevo.runtime.Runtime.getInstance().getTopDataMap().remove(teId);
				operationEffected = true;
			}
		}
		// 刷新置顶视图列表，更新sp中置顶数据集
		if (operationEffected) {
			DataUtil.updateTopEntity(com.lornevo.runtime.Runtime.getInstance().getTopDataMap());
			// Re-sorts the list with the new pin state.
			handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
		}
	}

	/**
	 * listview item被点击时处理逻辑
	 */
	private void dealWithListViewItemOnClickedLogical(TopicEntity te) {
		if (te == null) {
			return;
		}
		// Sessions of type "robotpost.wallboard" open in ThirdPartySession; all others open in
		// SessionActivity.
		Class<?> activityClass = (te != null && "robotpost.wallboard".equals(te.getType())) ? ThirdPartySession.class : SessionActivity.class;
		Intent intent = new Intent(activity, activityClass);
		// 点开
		if (te != null && (te.getUnread() + te.getTempUnread()) > 0) {
			clickedHadUnread = true;
		}

		// The opened activity receives only the session id.
		intent.putExtra("sessionId", te.getId());
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogEx.d(TAG, "called onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		LogEx.d(TAG, "called onAttach");
		// Stored before super.onAttach so that initListView and the handler can use it.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		LogEx.d(TAG, "called onDestroy");
		// Once it is null, the handler drops any message still pending.
		activity = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		LogEx.d(TAG, "called onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		LogEx.d(TAG, "called onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		LogEx.d(TAG, "called onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogEx.d(TAG, "called onStop");
		super.onStart();

	}

	@Override
	public void onStop() {
		LogEx.d(TAG, "called onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogEx.d(TAG, "called onDestroyView");
		super.onDestroyView();
		// Matches the registerForContextMenu call in onCreateView.
		unregisterForContextMenu(cmTempView);
		// onActivityCreated registers the listener again for the next view.
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(List<SessionListChangedEvent> events) {
		// The number and contents of the events are ignored; any batch causes one refresh.
		myNotifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		LogEx.d(TAG, "onContextItemSelected()");

		// Every branch acts on longClickedTe, set by the latest long press.
		int id = item.getItemId();
		// 删除
		if (id == R.id.mainf_delete) {
			preShowTeDialog(longClickedTe);
		} else if (id == R.id.mainf_te_turnalert) {
			// The item title sets the direction. onCreateContextMenu shows "turn on alert" for a
			// session that is already in the do-not-disturb set, which sends false here and
			// unmutes it; otherwise it sends true.
			updateDoNotDistrubValue2Server(longClickedTe.getId(), getString(R.string.cmenu_turn_off_alert).equals(item.getTitle()) ? true : false);
			// 圈子置顶
		} else if (id == R.id.mainf_te_settop) {
			// As with muting, the title chosen in onCreateContextMenu decides the action: the "set
			// top" title pins the session, and any other title unpins it.
			dealWithSetOrCancelTopEntityLogical(longClickedTe.getId(), getString(R.string.cmenu_settop).equals(item.getTitle()) ? true : false);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		LogEx.d(TAG, "onCreateContextMenu()");
		// Items are then fetched by position, so the menu resource must list the pin, alert and
		// delete items in that order.
		activity.getMenuInflater().inflate(R.menu.te_fragment_cotextmenu, menu);

		MenuItem item_settop = menu.getItem(0);
		MenuItem item_pushtype = menu.getItem(1);
		MenuItem item_delete = menu.getItem(2);
		// Wallboard sessions get all three items hidden.
		if (longClickedTe != null && "robotpost.wallboard".equals(longClickedTe.getType())) {
			item_settop.setVisible(false);
			item_pushtype.setVisible(false);
			item_delete.setVisible(false);
			return;
		}
		// Shows the action that inverts the current mute state, which onContextItemSelected then
		// reads back from the title.
		if (longClickedTe != null && com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet().contains(longClickedTe.getId())) {
			item_pushtype.setTitle(getString(R.string.cmenu_turn_on_alert));
		} else {
			item_pushtype.setTitle(getString(R.string.cmenu_turn_off_alert));
		}
		// Likewise, the title offers to cancel the pin when the id is already in the pin map.
		if (longClickedTe != null && com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(longClickedTe.getId())) {
			item_settop.setTitle(getString(R.string.cmenu_canceltop));
		} else {
			item_settop.setTitle(getString(R.string.cmenu_settop));
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
