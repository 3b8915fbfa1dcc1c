/*
 * Lets the user pick up to ten chats from a filtered, sorted list, then acts on the "type" extra
 * read at creation: return the picked ids as an activity result, forward topics, or share text,
 * images or files. Forwarding to one chat hands the topics to SessionActivity. Forwarding to
 * several chats builds a copy per chat and pushes it through HailStormService. Sharing to several
 * chats first uploads resources with uploadRes, then posts each item in turn with postTopic to a
 * batch URL carrying every chosen id. MyHandler is where selection clicks, broadcasts, upload
 * callbacks and the forward-send thread report back, and it mutates the shared teList,
 * topicDaoList and uploadDaoListEx on the handler's thread.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ForwardTopicDao;
import com.lornevo.data.ImageData;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.UploadDao;
import com.lornevo.data.UploadDaoEx;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.fileupload.HttpMultipartPost;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.ui.adapter.ForwardNewAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.UploadCustomDialog;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;
import com.lornevo.util.TopicSendHelper;
import com.lornevo.util.TopicSendUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class TopicForwardNewActivity extends BaseNewActivity implements OnClickListener {

	/**
	 * Message "what" codes understood by MyHandler; background threads and upload callbacks post
	 * these instead of touching views themselves.
	 */
	private static final int FORWARDTOPICERROR = 6;
	private static final int FORWARD_TOPIC_SUCESS = 5;
	private static final int UPLOADED = 3;
	private static final int UPLOADERROR = 4;
	private static final int CONTINUEUPLOAD = 2;
	private static final int UPLOADRES_SUCCESS = 8;
	private static final int UPLOADRES_FAILED = 9;
	public static final int CHECKTOPIC = 44;
	private static final int RECIVERTOPIC = 45;

	/**
	 * Possible values of the launching intent's "type" extra; onActivityCreate and onClick branch
	 * on them.
	 */
	public static final String TYPE_CREATENODE = "createNode";
	public static final String TYPE_FORWARDNODE = "forwardNode";
	public static final String TYPE_FORWARDTOPIC = "forwardTopic";
	public static final String TYPE_SHAREFILE = "shareFile";
	public static final String TYPE_VOIPCALL = "voipCall";
	/**
	 * Chats whose type starts with this prefix are left out of the pick list by
	 * filterAllForwadTes.
	 */
	public static final String FORWARD_EXCLUDE_PREFIX = "robot";
	/**
	 * Dialog id that MyHandler passes to onCreateDialog to show the resend prompt after a failed
	 * forward send.
	 */
	private static final int FORWARDDIALOGSHOW = 7;

	private static final String TAG = "TopicForwardNewActivity";
	private SearchView mSearchContact;
	private View headerView;
	private RelativeLayout createNewChatLayout;
	private TextView createNewChatTv;
	private ListView listView;
	private TextView noTv;
	private Button doneTv;
	private String fromType;
	private ForwardNewAdapter adapter;
	/**
	 * Pickable chats keyed by id, in TeComparator order; ActionReciver may insert a new chat at
	 * position 0.
	 */
	private SortedMap<String, TopicEntity> list;
	private String currentSessionId;
	private UploadCustomDialog uploadDialog;

	private ActionReciver sendReceiver;
	private ActionReciver receiver;

	/**
	 * Topics to forward, read from the nested "forwardTopicsBundle" extra; stays null in every
	 * other mode.
	 */
	private List<Topic> forwardTopics;
	/**
	 * Send queue for sequential forwarding, one ForwardTopicDao per (chat, topic) pair; the head
	 * entry is always the next one sent.
	 */
	private List<ForwardTopicDao> topicDaoList;
	/**
	 * The multipart request in flight; each upload method replaces it, and the upload dialog's
	 * cancel button flags and clears it.
	 */
	private HttpMultipartPost post;
	private SimpleUser loginer;
	private List<ShareDao> fileList;
	private int voipType;

	private String sType;
	private String sContent;

	private boolean isAllImage = false;
	/**
	 * Ids of the picked chats, shared with the adapter so rows can draw their check state; every
	 * path that adds to it refuses an eleventh entry.
	 */
	private ArrayList<String> teList;

	/**
	 * Batch post URL built in onClick for multi-chat sharing; doSendTopic and the CONTINUEUPLOAD
	 * step reuse it for every later item.
	 */
	private String url;

	/**
	 * Cleared when a forward send fails so queued sends skip their request; either resend-dialog
	 * button sets it again.
	 */
	private boolean isContinue = true;

	List<UploadDao> uploadDaoList;
	/**
	 * Items shared to several chats; each item's index is its 1-based position and drives the
	 * post-by-post chain.
	 */
	List<UploadDaoEx> uploadDaoListEx;
	private MyHandler handler;

	/**
	 * Holds the activity only through a WeakReference, so a message that arrives after the
	 * activity has been collected is dropped at the null check below.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<TopicForwardNewActivity> weakReference;

		public MyHandler(TopicForwardNewActivity activity) {
			weakReference = new WeakReference<TopicForwardNewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TopicForwardNewActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// Toggle from a row tap or new chat: an already picked id is removed, otherwise it is
			// added unless ten are picked. For example, with 10 picked a new id only shows the
			// toast and the counter stays "Selected(10/10)".
			if (msg.what == CHECKTOPIC) {
				String teid = (String) msg.obj;
				if (activity.teList.contains(teid)) {
					activity.teList.remove(teid);
				} else {
					if (activity.teList.size() >= 10) {
						Toast.makeText(activity, activity.getString(R.string.share_te_no_notice),
								Toast.LENGTH_LONG).show();
					} else {
						activity.teList.add(teid);
					}
				}
				activity.adapter.notifyDataSetChanged();
				activity.noTv.setText("Selected(" + activity.teList.size() + "/10)");
				// Done is enabled only while at least one chat is picked.
				if (activity.teList.size() == 0) {
					activity.doneTv.setEnabled(false);
				} else {
					activity.doneTv.setEnabled(true);
				}
			} else if (msg.what == RECIVERTOPIC) {
				String teid = (String) msg.obj;
				if (!activity.teList.contains(teid)) {
					if (activity.teList.size() >= 10) {
						Toast.makeText(activity, activity.getString(R.string.share_te_no_notice),
								Toast.LENGTH_LONG).show();
					} else {
						activity.teList.add(teid);
					}
				}
				activity.adapter.notifyDataSetChanged();
				activity.noTv.setText("Selected(" + activity.teList.size() + "/10)");
				activity.doneTv.setClickable(true);
			} else if (msg.what == UPLOADED) {
				activity.uploadDialog.dismiss();
				Toast.makeText(activity, activity.getString(R.string.wallboard_post_success), Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent();
				intent.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
				intent.putExtra("type", 251);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

				Intent intentMain = new Intent(activity, AcuMain1Activity.class);
				activity.startActivity(intentMain);
				if (com.lornevo.runtime.Runtime.getInstance().getImagePickedList().size() > 0) {
					com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
				}
				if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().size() > 0) {
					com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().clear();
				}
				activity.finish();
			} else if (msg.what == UPLOADERROR) {
				activity.uploadDialog.dismiss();
				Toast.makeText(activity, activity.getString(R.string.wallboard_post_failed), Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == FORWARD_TOPIC_SUCESS) {
				ForwardTopicDao dao = (ForwardTopicDao) msg.obj;
				activity.removeContent(dao);
				Intent intent = new Intent();
				intent.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
				intent.putExtra("type", 251);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				int indexInToTeidList = dao.getIndexInToTeidList();
				// True when the sent pair was the last topic for its chat. For example, with 3
				// topics the pair at topic index 2 gives (2 + 1) % 3 == 0.
				if ((dao.getIndexInForwardTopicList() + 1) % activity.forwardTopics.size() == 0) {
					// indexInToTeidList is an int, so this removes by position, not by value; the
					// queue is then rebuilt from the remaining chats, which renumbers them from 0.
					activity.teList.remove(indexInToTeidList);
					activity.adapter.notifyDataSetChanged();
					activity.getForwardTopicSendList();
					// Empty queue after the rebuild means every chat is done, so the user returns
					// to the session the forward started from.
					if (activity.topicDaoList.size() == 0) {
						Intent intent2 = new Intent(activity, SessionActivity.class);
						intent2.putExtra("sessionId", activity.currentSessionId);
						activity.startActivity(intent2);
						activity.finish();
					} else {
						activity.sendForwardTopic(activity.topicDaoList.get(0));
					}
				} else {
					activity.sendForwardTopic(activity.topicDaoList.get(0));
				}

			} else if (msg.what == CONTINUEUPLOAD) {
				int index = (Integer) msg.obj;
				UploadDaoEx uploadDaoEx = activity.uploadDaoListEx.get(index);
				activity.postTopic(activity.url, uploadDaoEx.getContentJsonElement4Upload(), uploadDaoEx.index, false);
			} else if (msg.what == FORWARDTOPICERROR) {
				activity.onCreateDialog(FORWARDDIALOGSHOW);
			} else if (msg.what == UPLOADRES_SUCCESS) {
				activity.doSendTopic();
			} else if (msg.what == UPLOADRES_FAILED) {
				Toast.makeText(activity, activity.getString(R.string.wallboard_post_failed), Toast.LENGTH_LONG)
						.show();
				activity.uploadDialog.dismiss();
			}
		}
	}

	/**
	 * Collections and the handler are created before the views because the adapter is given teList
	 * and the handler. The pick list is filtered before initView because the adapter reads it. The
	 * upload dialog exists before any upload can start.
	 */
	@Override
	protected void onActivityCreate(Bundle b) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.forward_new);
		teList = new ArrayList<String>();
		handler = new MyHandler(this);
		uploadDaoList = new ArrayList<UploadDao>();
		uploadDaoListEx = new ArrayList<UploadDaoEx>();
		topicDaoList = new ArrayList<ForwardTopicDao>();
		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
		fileList = new ArrayList<ShareDao>();

		fromType = getIntent().getStringExtra("type");
		LogEx.e(TAG, "In TopicFarwardActivity onCreate type ==== " + fromType);
		if (TYPE_FORWARDTOPIC.equals(fromType)) {
			// Forwarded topics travel as a list under "forwardTopics" inside a nested bundle;
			// "teId" is the session to return to after a multi-chat forward.
			if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("forwardTopicsBundle")) {
				Bundle bd = getIntent().getExtras().getBundle("forwardTopicsBundle");
				if (bd != null && bd.containsKey("forwardTopics")) {
					forwardTopics = (List<Topic>) bd.get("forwardTopics");
					currentSessionId = getIntent().getStringExtra("teId");
					LogEx.d(TAG, "forwardTopics size == " + (forwardTopics != null ? forwardTopics.size() : 0));
				}
			}
		} else if (TYPE_SHAREFILE.equals(fromType)) {
			sType = getIntent().getStringExtra("share_type");
			sContent = getIntent().getStringExtra("share_content");
			// This replaces the empty list made above and is null if the extra is absent; onClick
			// checks for null before using it.
			fileList = (List<ShareDao>) getIntent().getSerializableExtra("fileList");
			isAllImage = getIntent().getBooleanExtra("isAllImage", false);
		} else if (TYPE_VOIPCALL.equals(fromType)) {
			voipType = getIntent().getIntExtra("voipType", -1);
		}

		// The source is the runtime's full chat map; only the filtered copy is shown and searched.
		list = filterAllForwadTes(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity());
		initActionBar();
		initHeaderView();
		initView();
		initUploadDialogView();
		registerSendBroadcastReceiver();
	}

	/**
	 * Shows only the up arrow, not the app icon, with the app's bar background and back drawable.
	 */
	private void initActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowHomeEnabled(false);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(supportActionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(supportActionBar, R.drawable.actionbar_back);
			supportActionBar.setTitle(getString(R.string.forward_title));
		}
	}

	/**
	 * Header row that starts creating a new group chat; both the row and its text listen, so a tap
	 * on either reaches onClick.
	 */
	private void initHeaderView() {
		headerView = getLayoutInflater().inflate(R.layout.forward_header, null);
		createNewChatLayout = (RelativeLayout) headerView.findViewById(R.id.create_new_layout);
		createNewChatTv = (TextView) headerView.findViewById(R.id.create_new_tv);
		createNewChatLayout.setOnClickListener(this);
		createNewChatTv.setOnClickListener(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.forwardnew_listview);
		// The header is added as not selectable, so adapter positions are list positions minus
		// one.
		listView.addHeaderView(headerView, null, false);
		listView.setTextFilterEnabled(true);
		noTv = (TextView) findViewById(R.id.forwardnew_noTv);
		doneTv = (Button) findViewById(R.id.forwardnew_doneTv);
		doneTv.setOnClickListener(this);

		// The adapter gets the live teList and handler, so selection changes made elsewhere appear
		// after notifyDataSetChanged.
		adapter = new ForwardNewAdapter(this, handler, teList);
		adapter.setSesseionData(this.list);
		listView.setAdapter(adapter);
		/**
		 * 搜索框
		 */
		mSearchContact = (SearchView) findViewById(R.id.search_contact);
		// Submit and typing behave the same: a non-empty query filters the adapter, and an empty
		// one clears the list filter and filters with "" to bring back every row.
		mSearchContact.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {

				if (!TextUtils.isEmpty(text)) {

					adapter.getFilter().filter(text);

				} else {
					listView.clearTextFilter();
					adapter.getFilter().filter("");
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				if (!TextUtils.isEmpty(text)) {
					adapter.getFilter().filter(text);
				} else {
					listView.clearTextFilter();
					adapter.getFilter().filter("");
				}
				return true;
			}
		});

		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Subtracts one for the header row added in initView.
			TopicEntity entity = adapter.getItem(position - 1);
			if (entity == null) {
				return;
			}
			// An already picked chat can always be unpicked; only a new pick is refused at ten.
			if (teList.size() >= 10 && !teList.contains(entity.getId())) {
				Toast.makeText(TopicForwardNewActivity.this, getString(R.string.share_te_no_notice), Toast.LENGTH_LONG).show();
			} else {
				// The check icon flips at once for feedback; teList and the counter change when
				// the handler processes CHECKTOPIC.
				if (teList.contains(entity.getId())) {
					view.findViewById(R.id.forwardnew_checkIv).setBackgroundResource(R.drawable.unchecked_mark);
				} else {
					view.findViewById(R.id.forwardnew_checkIv).setBackgroundResource(R.drawable.checked_mark);
				}

				Message msg = handler.obtainMessage();
				msg.what = CHECKTOPIC;
				msg.obj = entity.getId();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Drops chats that deny replies or whose type starts with FORWARD_EXCLUDE_PREFIX, sorts the
	 * rest with TeComparator, and copies them into a new SortedMap in that order. aMap is read by
	 * position, from 0 to size - 1.
	 */
	private SortedMap<String, TopicEntity> filterAllForwadTes(SortedMap<String, TopicEntity> aMap) {
		List<TopicEntity> tempList = new ArrayList<TopicEntity>();
		for (int i = 0; i < aMap.size(); i++) {
			TopicEntity entity = aMap.get(i);
			if (entity.getPerm().getReply() == TopicEntity.Permission.REPLY_DENNY || entity.getType().startsWith(FORWARD_EXCLUDE_PREFIX)) {
				continue;
			}

			tempList.add(entity);
		}

		// 解决Java.lang.IllegalArgumentException: Comparison method violates its general contract!
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(tempList, new TeComparator());
		SortedMap<String, TopicEntity> retMap = new SortedMap<String, TopicEntity>();
		for (TopicEntity entity : tempList) {
			retMap.put(entity.getId(), entity);
		}

		// Only the temporary list is emptied; the returned map still holds every kept entity.
		tempList.clear();
		return retMap;
	}

	/**
	 * Two receivers of the same class: one for multi-image results on TOPICFORWARD_ACTION, one for
	 * newly created chats on FORWARDRECEIVER_ACTION. Both are unregistered in onActivityDestroy.
	 */
	private void registerSendBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(AppBuffer.TOPICFORWARD_ACTION);
		filter.setPriority(100);
		sendReceiver = new ActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(sendReceiver, filter);

		IntentFilter filter1 = new IntentFilter(AppBuffer.FORWARDRECEIVER_ACTION);
		receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter1);
	}

	/**
	 * Cancelling the loading dialog asks CommandCenter to cancel every command matching the
	 * pattern "/lornevo/.*" before dismissing it.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter cc = CommandCenter.getInstance();
			cc.cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	/**
	 * The header opens group creation for a result. Done clears the runtime forward map and then
	 * acts on fromType, and only when at least one chat is picked.
	 */
	@Override
	public void onClick(View v) {
		if (v == this.createNewChatTv || v == this.createNewChatLayout) {
			Intent intent = new Intent(TopicForwardNewActivity.this, CreateChatGroupActivity.class);
			intent.putExtra("modleType", 0);
			intent.putExtra("wherefrom", AcuConstant.FROM_TOPICFORWARD);
			intent.putExtra("curIsRoot", true);
			startActivityForResult(intent, 0);

		} else if (v == doneTv) {
			com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
			if (teList.size() > 0) {
				// Node modes only hand the picked ids back to the caller, with result code 12 for
				// createNode and 57 for forwardNode.
				if (TextUtils.equals(fromType, TYPE_CREATENODE)) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("teList", teList);
					TopicForwardNewActivity.this.setResult(12, intent);
					finish();
				} else if (TextUtils.equals(fromType, TYPE_FORWARDNODE)) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("teList", teList);
					TopicForwardNewActivity.this.setResult(57, intent);
					finish();
				} else if (TextUtils.equals(fromType, TYPE_FORWARDTOPIC)) {
					// one target opens its session, several targets are sent to directly
					if (teList.size() == 1) {
						if (forwardTopics != null && forwardTopics.size() > 0) {
							
							// Each topic gets a new random id and the current time before it is
							// handed to the session screen.
							for (Topic t : forwardTopics) {
								t.setId(UUID.randomUUID().toString());
								t.setCreateTime(System.currentTimeMillis());
							}
							// Broadcasts type 102 to the session receiver before the target
							// session is opened.
							Intent intent0 = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
							intent0.putExtra("type", 102);
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent0);
							
							// The bundle layout matches what onActivityCreate reads,
							// "forwardTopics" inside "forwardTopicsBundle".
							Bundle bundle = new Bundle();
							bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);
							Intent intent = new Intent(TopicForwardNewActivity.this, SessionActivity.class);
							intent.putExtra("sessionId", teList.get(0));
							intent.putExtra("fromForward", true);
							intent.putExtra("forwardTopicsBundle", bundle);
							startActivity(intent);
							finish();
						}
					} else {
						if (forwardTopics != null && forwardTopics.size() > 0) {
							HailStormService hsS = null;
							// The runtime's service context is cast to HailStormService and passed
							// to sendDataWithChannel, which skips pushing when it is null.
							hsS = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
							for (String te : teList) {
								for (Topic t : forwardTopics) {
									// The same Topic object gets a new id on every pass, so each
									// chat's copy is built from a different id. For example, 3
									// chats × 2 topics give 6 sends.
									t.setId(UUID.randomUUID().toString());
									t.setCreateTime(System.currentTimeMillis());
									// The target chat is looked up by id in the runtime's full
									// chat map, not in the filtered list.
									TopicEntity toTe = getRuntime().getAllTopicEntity().get(te);
									Topic newTopic = DataUtil.transform2ForwardTopic(t, loginer);
									DataUtil.setParam2Message(newTopic, null, toTe);
									newTopic.setTopicEntityId(toTe.getId());
									if (newTopic.getCid() == null) {
										newTopic.setCid(UUID.randomUUID().toString());
									}
									newTopic.setCreateTime(System.currentTimeMillis());
									newTopic.setSendingSeq(System.currentTimeMillis());
									LogEx.e(TAG, "newTopic  == " + newTopic.toString());
									sendDataWithChannel(newTopic, t, hsS);
								}
							}
							// After every copy is queued, a type 251 broadcast goes to the service
							// and the user returns to the original session.
							Intent intent2 = new Intent();
							intent2.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
							intent2.putExtra("type", 251);
							LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
							Intent intent = new Intent(this, SessionActivity.class);
							intent.putExtra("sessionId", currentSessionId);
							startActivity(intent);
							finish();
						}
					}
				} else if (TextUtils.equals(fromType, TYPE_SHAREFILE)) {
					// One chat: the share extras are passed to that chat's session screen. This
					// screen stays open.
					if (teList.size() == 1) {
						Intent intent = new Intent(this, SessionActivity.class);
						intent.putExtra("sessionId", teList.get(0));
						intent.putExtra("from_share", true);
						intent.putExtra("share_type", sType);
						intent.putExtra("share_content", sContent);
						intent.putExtra("fileList", (Serializable) fileList);
						startActivity(intent);
					} else {
						// Chat ids are comma-joined into the query. For example, ["a", "b"] gives
						// "...?teids=a,b".
						url = Conf.getAcuChatServer() + "/rest/apis/chat/batch/uploadex?teids=" + getUrlPath(teList);
						// Text takes precedence over files. It is posted at once with isText true,
						// so a success goes straight to UPLOADED.
						if (!TextUtils.isEmpty(sContent)) {
							UploadDaoEx textUploadDao = new UploadDaoEx();
							textUploadDao.type = "text";
							textUploadDao.id = UUID.randomUUID().toString();
							textUploadDao.content = sContent;
							postTopic(url, textUploadDao.getContentJsonElement4Upload(), 0, true);
						} else if (isAllImage) {
							Intent intent = new Intent(this, ImagePickerPreViewActivity.class);
							intent.putExtra("typeFrom", ImagePickerFolder.TYPE_FROM_SHARE);
							intent.putExtra("from_share", true);
							startActivity(intent);
						} else {
							if (fileList == null || fileList.size() <= 0) {
								return;
							}
							// addFiles empties the list when an item fails, so uploadRes runs only
							// when every item was built.
							addFiles();
							if (!uploadDaoListEx.isEmpty()) {
								uploadRes();
							}
						}
					}
				}
			}
		} 
	}

	/**
	 * Turns fileList into upload items: images are compressed and wrapped as thumbnail topics,
	 * files as media topics, and other types are skipped. On the first failure the list is
	 * emptied, UPLOADERROR is sent and building stops.
	 */
	public void addFiles() {
		uploadDaoListEx.clear();
		for (int i = 0; i < fileList.size(); i++) {
			ShareDao dao = fileList.get(i);
			String filePath = dao.getPath();
			String type = dao.getType();
			if (TextUtils.equals(type, "image")) {
				// File names are unique only to the second, so the loop index is appended. For
				// example, two images in the same second become "_bigger0" and "_bigger1".
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				try {
					ThumbnailMediaTopic imageTopic = createThumbnailMediaTopic(
							doImageCompress(filePath, sDateFormat, i));
					UploadDaoEx uploadDao = new UploadDaoEx();
					uploadDao.type = "image";
					uploadDao.id = UUID.randomUUID().toString();
					// index is the 1-based position in fileList, which the CONTINUEUPLOAD chain
					// relies on.
					uploadDao.index = i + 1;
					uploadDao.content = imageTopic.getCaption();
					uploadDao.mediaTopic = imageTopic;
					uploadDaoListEx.add(uploadDao);
				} catch (Throwable e1) {
					e1.printStackTrace();
					uploadDaoListEx.clear();
					handler.sendEmptyMessage(UPLOADERROR);
					return;
				}
			} else if (TextUtils.equals(type, "file")) {
				// This is null when the path does not exist, and the share is then reported as
				// failed.
				MediaTopic topic = createMediaTopic(filePath);
				if (topic == null) {
					uploadDaoListEx.clear();
					handler.sendEmptyMessage(UPLOADERROR);
					return;
				}
				UploadDaoEx uploadDao = new UploadDaoEx();
				uploadDao.type = "file";
				uploadDao.id = UUID.randomUUID().toString();
				uploadDao.index = i + 1;
				uploadDao.mediaTopic = topic;
				uploadDaoListEx.add(uploadDao);
			}
		}
	}

	// multi_image_send
	public void sendMultiImageLogical(final List<ImageData> listData) {
		uploadDaoListEx.clear();
		for (int i = 0; i < listData.size(); i++) {
			ThumbnailMediaTopic imageTopic = createThumbnailMediaTopic(listData.get(i));
			UploadDaoEx uploadDao = new UploadDaoEx();
			uploadDao.type = "image";
			uploadDao.id = UUID.randomUUID().toString();
			uploadDao.index = i + 1;
			uploadDao.content = imageTopic.getCaption();
			uploadDao.mediaTopic = imageTopic;
			uploadDaoListEx.add(uploadDao);
		}
		uploadRes();
	}

	/**
	 * Writes a compressed copy of the source into the image directory, honouring its EXIF
	 * orientation, then a second copy from that one into the thumbnail directory. It returns both
	 * paths and the size arrays from the compressor. accAdd keeps names from the same second
	 * apart.
	 */
	private ImageData doImageCompress(String filePath, SimpleDateFormat sDateFormat, int accAdd) throws Throwable {
		try {
			String dateTime = sDateFormat.format(new Date());
			String bigFileName = dateTime + "_bigger" + accAdd + ".jpg";
			String smallFileName = dateTime + "_small" + accAdd + ".jpg";
			String bigFileSavePath = DataUtil.getImagePath(Utils.getSDAbsPath()) + bigFileName;
			String smallFileSavePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallFileName;

			LogEx.d(TAG, "before compress image ");
			int bigWH[] = ImageUtil.compressAndSaveImage(filePath, bigFileSavePath, 10,
					ImageUtil.getExifOrientationAttribute(filePath));
			int smallWH[] = ImageUtil.compressAndSaveImage(bigFileSavePath, smallFileSavePath,
					0, -1);
			LogEx.d(TAG, "end compress image ");
			ImageData imageData = new ImageData();
			imageData.setImagePath(filePath);
			imageData.setBigFilePath(bigFileSavePath);
			imageData.setSmallFilePath(smallFileSavePath);
			imageData.setBigWH(bigWH);
			imageData.setSmallWH(smallWH);

			return imageData;
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Returns null when the path does not exist. Otherwise it builds a file topic with a random
	 * resource id, which uploadRes later uses as the upload key and swaps for the server's id.
	 */
	private MediaTopic createMediaTopic(String filePath) {
		if (Utils.isFileIsExist(filePath)) {
			MediaTopic fileTopic = (MediaTopic) DataUtil.createTopicTemplate("file");
			fileTopic.setLocalPath(filePath);
			fileTopic.setResourceId(UUID.randomUUID().toString());
			File file = new File(filePath);
			String fileName = file.getName();
			long fileSize = file.length();
			fileTopic.setLength(fileSize);
			LogEx.d("BaseNewActivity", "sendFileMsgTemplate() fileName= " + fileName);
			fileTopic.setName(fileName);
			DataUtil.setParam2Message(fileTopic, null, null);
			if (fileTopic.getCid() == null) {
				fileTopic.setCid(UUID.randomUUID().toString());
			}
			return fileTopic;
		} else {
			return null;
		}
	}

	/**
	 * Size arrays with fewer than two entries become null. The small size is passed before the big
	 * one to getThumbNailMessage. The topic is named "image" plus the big file's suffix.
	 */
	public ThumbnailMediaTopic createThumbnailMediaTopic(ImageData imageData) {
		String caption = imageData.getCaption();
		int bigWH[] = imageData.getBigWH();
		int smallWH[] = imageData.getSmallWH();

		Integer[] bigImageWHLogical = null;
		Integer[] tBigImageWHLogical = null;

		if (smallWH != null && smallWH.length >= 2) {
			tBigImageWHLogical = new Integer[] { Integer.valueOf(smallWH[0]), Integer.valueOf(smallWH[1]) };
		}
		if (bigWH != null && bigWH.length >= 2) {
			bigImageWHLogical = new Integer[] { Integer.valueOf(bigWH[0]), Integer.valueOf(bigWH[1]) };
		}

		ThumbnailMediaTopic topicImageThumbnailItem = (ThumbnailMediaTopic) DataUtil.createTopicTemplate("image");
		DataUtil.setParam2Message(topicImageThumbnailItem, null, null);
		DataUtil.getThumbNailMessage(topicImageThumbnailItem, imageData.getBigFilePath(), imageData.getSmallFilePath(),
				tBigImageWHLogical, bigImageWHLogical, null, caption, null, null);

		topicImageThumbnailItem.setName("image" + DataUtil.getSuffixByPath(imageData.getBigFilePath()));
		LogEx.e(TAG, "name::" + topicImageThumbnailItem.getName());
		if (topicImageThumbnailItem.getCid() == null) {
			topicImageThumbnailItem.setCid(UUID.randomUUID().toString());
		}

		return topicImageThumbnailItem;
	}

	/**
	 * Only logs a first back press; handling is left to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				LogEx.d(TAG, "onKeyDown()");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			LogEx.d(TAG, "onOptionsItemSelected() itemId == android.R.id.home");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unregisters both receivers added in registerSendBroadcastReceiver.
	 */
	@Override
	protected void onActivityDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onActivityDestroy();
	}

	/**
	 * Joins ids with commas and no trailing separator. For example, ["x", "y", "z"] gives "x,y,z",
	 * and an empty list gives "".
	 */
	public String getUrlPath(List<String> teList) {
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (String str : teList) {
			if (isFirst) {
				isFirst = false;
			} else {
				builder.append(",");
			}
			builder.append(str);
		}
		return builder.toString();
	}

	/**
	 * Posts values and files to url and reports progress as "index/size". On code 1 a text post
	 * ends with UPLOADED. Otherwise the returned rid (and trid for images) is written into
	 * uploadDaoList at index - 1, and the chain continues or ends the same way postTopic does.
	 */
	private void postWallBoardTopic(String url, HashMap<String, String> values, HashMap<String, String> files,
			final int index, final boolean isText) {
		LogEx.e("TAG", "postWallBoardTopic send url = " + url);
		if (!uploadDialog.isShowing()) {
			uploadDialog.show();
		}
		post = new HttpMultipartPost(url, "POST", values, files);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer i) {
				LogEx.d(TAG, "upload percent = " + i);
				uploadDialog.setTitle(
						index + "/" + uploadDaoListEx.size() + TopicForwardNewActivity.this.getString(R.string.note_posting));
				uploadDialog.updateProgressBar(i);
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(String backMsg) {
				LogEx.e("TAG", "postWallBoardTopic get msg = " + backMsg);
				if (TextUtils.isEmpty(backMsg)) {
					return;
				}
				try {
					JsonObject jo = JsonUtil.parseResponseData(backMsg);

					if (jo.get("code").getAsInt() == 1) {
						if (isText) {
							handler.sendEmptyMessage(UPLOADED);
						} else {
							try {
								JsonObject data = jo.getAsJsonArray("topics").get(0).getAsJsonObject()
										.getAsJsonObject("content");
								MediaTopic mt = uploadDaoList.get(index - 1).getTopic();
								String rid = data.get("rid").toString();
								mt.setResourceId(cleanStr(rid));
								if (TextUtils.equals(mt.getContentType(), "image")) {
									String trid = data.get("trid").toString();
									if (!TextUtils.isEmpty(trid)) {
										mt.settResourceId(cleanStr(trid));
									}
								}
							} catch (Exception e) {
								LogEx.d(TAG, "upload back error::" + e.getLocalizedMessage());
							}
							if (index < uploadDaoList.size()) {
								Message msg = handler.obtainMessage();
								msg.what = CONTINUEUPLOAD;
								msg.obj = index;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(UPLOADED);
							}
						}
					} else {
						handler.sendEmptyMessage(UPLOADERROR);
					}
				} catch (MException e) {
					Message msg = handler.obtainMessage();
					msg.what = UPLOADERROR;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		});
		post.execute();
	}

	/**
	 * Handles both registered actions: type 260 on TOPICFORWARD_ACTION carries picked images, and
	 * type 103 on FORWARDRECEIVER_ACTION carries a chat.
	 */
	class ActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(AppBuffer.TOPICFORWARD_ACTION)) {
				int type = intent.getIntExtra("type", -1);
				if (type == 260) {
					LogEx.d("BaseNewActivity", "get reciver AppBuffer.MULTI_IMAGE_SEND");
					if (intent.getExtras() != null && intent.getExtras().containsKey("multiImageBundle")) {
						Bundle bd = intent.getExtras().getBundle("multiImageBundle");
						if (bd != null && bd.containsKey("multiImage")) {
							List<ImageData> listData = (List<ImageData>) bd.get("multiImage");
							if (listData != null && listData.size() > 0) {
								sendMultiImageLogical(listData);
							}
						}
					}
				}
			} else if (action.equals(AppBuffer.FORWARDRECEIVER_ACTION)) {
				int type = intent.getIntExtra("type", -1);
				if (type == 103) {
					TopicEntity te = (TopicEntity) intent.getSerializableExtra("te");
					// The chat goes to the top of the list only if absent; the CHECKTOPIC toggle
					// that follows unpicks it if it was already picked.
					if (!list.containsKey(te.getId())) {
						list.insert(0, te.getId(), te);
					}
					Message msg = handler.obtainMessage();
					msg.what = CHECKTOPIC;
					msg.obj = te.getId();
					handler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Builds and shows its own AlertDialog for FORWARDDIALOGSHOW and still returns the superclass
	 * result. The button set with setNegativeButton resends the queue head; the other only
	 * dismisses. Both set isContinue again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == FORWARDDIALOGSHOW) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_resend_msg)).setCancelable(true)
					.setNegativeButton(R.string.dialog_positive, (dialog, whichButton) -> {
						if (!isContinue) {
							isContinue = true;
						}
						sendForwardTopic(topicDaoList.get(0));
					}).setPositiveButton(getString(R.string.dialog_cancel), (dialog, whichButton) -> {
						if (!isContinue) {
							isContinue = true;
						}
						dialog.dismiss();
					}).create().show();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Rebuilds the queue chat by chat, then topic by topic, keeping both indexes in each entry.
	 * For example, 2 chats × 3 topics give (0,0), (0,1), (0,2), (1,0), (1,1), (1,2), which the
	 * success handler's modulo test relies on.
	 */
	public void getForwardTopicSendList() {
		if (topicDaoList != null && topicDaoList.size() > 0) {
			topicDaoList.clear();
		}
		for (int i = 0; i < teList.size(); i++) {
			String te = teList.get(i);
			for (int j = 0; j < forwardTopics.size(); j++) {
				Topic t = forwardTopics.get(j);
				ForwardTopicDao dao = new ForwardTopicDao(t.getTopicEntityId(), te,
						getChatTopic(te, t), false, i, j);
				topicDaoList.add(dao);
			}
		}
	}

	/**
	 * Posts one queue entry's JSON on a new thread and reports back through the handler. When
	 * isContinue is false, no request is made and no message is sent.
	 */
	public void sendForwardTopic(final ForwardTopicDao dao) {
		final String sendTo = Conf.getAcuChatServer() + "/rest/apis/chat/topic";
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isContinue) {
					try {
						JsonObject ret = JsonUtil
								.parseResponseData(HttpConnUtil.doPostRequest(sendTo, null, dao.getContent()));
						LogEx.e(TAG, "sendForwardTopic jo == " + ret.toString());
						// Any code other than 1, or any exception, stops later sends until the
						// resend dialog sets isContinue again.
						if (ret.get("code").getAsInt() == 1) {
							Message msg = handler.obtainMessage();
							msg.what = FORWARD_TOPIC_SUCESS;
							msg.obj = dao;
							handler.sendMessage(msg);
						} else {
							isContinue = false;
							handler.sendEmptyMessage(FORWARDTOPICERROR);

						}
					} catch (Exception e) {
						e.printStackTrace();
						isContinue = false;
						handler.sendEmptyMessage(FORWARDTOPICERROR);
					}
				}

			}
		}).start();
	}

	/**
	 * Removes queue entries equal to dao; does nothing for a null dao or an empty queue.
	 */
	public void removeContent(ForwardTopicDao dao) {
		if (topicDaoList != null && topicDaoList.size() > 0 && dao != null) {
			for (int i = 0; i < topicDaoList.size(); i++) {
				if (dao.equals(topicDaoList.get(i))) {
					topicDaoList.remove(i);
				}
			}
		}
	}

	// strips the quotes that JsonElement.toString() leaves around a string value
	public String cleanStr(String str) {
		String rid;
		// Each end is stripped on its own. For example, "\"r1\"" gives "r1", and "r1" is returned
		// unchanged.
		if (str.startsWith("\"")) {
			rid = str.substring(1, str.length());
		} else {
			rid = str;
		}
		if (rid.endsWith("\"")) {
			rid = rid.substring(0, rid.length() - 1);
		}
		return rid;
	}


	/**
	 * Hands the topic to TopicSendHelper's task queue.
	 */
	private void sendDataWithThread(Topic newTopic) {
		TopicSendHelper.getInstance().addTask(newTopic);
	}

	/**
	 * Saves the topic locally first; a save failure is only printed and sending still goes on.
	 */
	private void sendDataWithChannel(Topic newTopic, Topic t,
			HailStormService hsS) {
		try {
			ChatUtils.saveTopic(newTopic);
		} catch (DAOException e) {
			e.printStackTrace();
		}
		
		com.lornevo.runtime.Runtime runtime = com.lornevo.runtime.Runtime.getInstance();
		// Keyed by topic id, and added only if that id is not already there.
		if (runtime.getSendingTopic() != null
				&& !runtime.getSendingTopic().containsKey(newTopic.getId())) {
			runtime.getSendingTopic().put(newTopic.getId(), newTopic);
		}
		
		// This map is keyed by cid rather than topic id.
		if (runtime.getMultiSelectSendingTopic() != null) {
			runtime.getMultiSelectSendingTopic().put(newTopic.getCid(), newTopic);
		}
		
		String msg_json_req = TopicSendUtil.getSendTopicJson(newTopic);
		// Without a service the topic is saved and registered but not pushed.
		if (hsS != null)
			hsS.sendDataByPushThread(msg_json_req, newTopic);
	}
	
	/*
	 * 多媒体文件 上传
	 */
	private void uploadRes() {
		// Upload keys are the placeholder resource ids, each mapped to a local path. An image adds
		// two entries, the full image and its thumbnail.
		HashMap<String, String> files = new HashMap<String, String>();
		for (UploadDaoEx uploadDao : uploadDaoListEx) {
			if (TextUtils.equals("image", uploadDao.type)) {
				ThumbnailMediaTopic image = (ThumbnailMediaTopic) uploadDao.mediaTopic;
				files.put(image.getResourceId(), image.getLocalPath());
				files.put(image.gettResourceId(), image.getThumbnailLocalPath());
			} else if (TextUtils.equals("file", uploadDao.type)) {
				MediaTopic file = uploadDao.mediaTopic;
				files.put(file.getResourceId(), file.getLocalPath());
			}
		}
		String resServer = com.lornevo.runtime.Runtime.getInstance().getResServer();
		uploadDialog.show();
		post = new HttpMultipartPost(resServer, "POST", null, files);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer i) {
				LogEx.d(TAG, "upload percent = " + i);
				// Progress is held at 99 so the bar does not show complete before the topic posts
				// finish.
				if (i > 99) {
					i = 99;
				}
				uploadDialog.updateProgressBar(i);
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(String backMsg) {
				LogEx.d("TAG", "upload callback msg = " + backMsg);

				// Any reply containing "20209" is treated as a failure, and its "msg" text goes
				// with UPLOADRES_FAILED when present.
				if (backMsg.contains("20209")) {
					JsonObject jsonObject = new JsonParser().parse(backMsg).getAsJsonObject();
					JsonElement jsonElement = jsonObject.get("msg");
					if (jsonElement != null && !jsonElement.isJsonNull()) {
						String message = jsonElement.getAsString();
						Message msg = handler.obtainMessage();
						msg.what = UPLOADRES_FAILED;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				} else {
					try {
						// data maps each upload key to an object whose "rid" is the server id. For
						// example, key k1 with {"rid":"s9"} turns resource id k1 into s9 on the
						// matching topic.
						JsonElement data = JsonUtil.parseResponseData(backMsg).get("data");
						HashMap<String, String> map = new HashMap<String, String>();
						if (data != null && data.isJsonObject()) {
							JsonObject jData = data.getAsJsonObject();
							if (jData != null && !jData.isJsonNull()) {
								for (String key : files.keySet()) {
									JsonElement jKey = jData.get(key).getAsJsonObject().get("rid");
									if (jKey != null) {
										String value = jKey.getAsString();
										map.put(key, value);
									}
								}
							}
							for (UploadDaoEx uploadDao : uploadDaoListEx) {
								if (TextUtils.equals("image", uploadDao.type)) {
									ThumbnailMediaTopic image = (ThumbnailMediaTopic) uploadDao.mediaTopic;
									if (map.containsKey(image.getResourceId())) {
										image.setResourceId(map.get(image.getResourceId()));
									}
									if (map.containsKey(image.gettResourceId())) {
										image.settResourceId(map.get(image.gettResourceId()));
									}
								} else if (TextUtils.equals("file", uploadDao.type)) {
									MediaTopic file = uploadDao.mediaTopic;
									if (map.containsKey(file.getResourceId())) {
										file.setResourceId(map.get(file.getResourceId()));
									}
								}
							}
							Message msg = handler.obtainMessage();
							msg.what = UPLOADRES_SUCCESS;
							handler.sendMessage(msg);
						} else {
							// Without a data object nothing is sent to the handler, so the upload
							// dialog stays open.
							Log.d(TAG, "msg: upload error");
							return;
						}
					} catch (MException e) {
						String errorMessage = e.getMessage();
						Message msg = handler.obtainMessage();
						msg.what = UPLOADRES_FAILED;
						msg.obj = errorMessage;
						handler.sendMessage(msg);
					} catch (NullPointerException e) {
						Log.d(TAG, "msg: " + e.getMessage());
					}
				}
			}
		});
		post.execute();
	}

	/**
	 * Starts the post chain at the first item, whose own index (1 when built by addFiles) drives
	 * the steps after it.
	 */
	private void doSendTopic() {
		postTopic(url, uploadDaoListEx.get(0).getContentJsonElement4Upload(), uploadDaoListEx.get(0).index, false);
	}

	/**
	 * Posts one item's values without files. On code 1 a text post sends UPLOADED; otherwise the
	 * returned ids are stored and the chain moves on. An empty reply returns without any message.
	 */
	private void postTopic(String url, HashMap<String, String> values, final int index, final boolean isText) {
		LogEx.e("TAG", "postWallBoardTopic send url = " + url);
		if (!uploadDialog.isShowing()) {
			uploadDialog.show();
		}
		post = new HttpMultipartPost(url, "POST", values, null);
		post.setCallBack(new HttpMultipartPost.CallBack() {
			@Override
			public void update(Integer i) {
				LogEx.d(TAG, "upload percent = " + i);
				uploadDialog.setTitle(
						index + "/" + uploadDaoListEx.size() + TopicForwardNewActivity.this.getString(R.string.note_posting));
				// The bar is set to full on every progress callback, since the resources were
				// uploaded earlier.
				uploadDialog.updateProgressBar(100);
			}
		});
		post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
			@Override
			public void msg(String backMsg) {
				LogEx.e("TAG", "postWallBoardTopic get msg = " + backMsg);
				if (TextUtils.isEmpty(backMsg)) {
					return;
				}
				try {
					JsonObject jo = JsonUtil.parseResponseData(backMsg);

					if (jo.get("code").getAsInt() == 1) {
						if (isText) {
							handler.sendEmptyMessage(UPLOADED);
						} else {
							// Errors while reading the returned ids are only logged, and the chain
							// still continues below.
							try {
								JsonObject data = jo.getAsJsonArray("topics").get(0).getAsJsonObject()
										.getAsJsonObject("content");
								MediaTopic mt = uploadDaoListEx.get(index - 1).mediaTopic;
								String rid = data.get("rid").toString();
								mt.setResourceId(cleanStr(rid));
								if (TextUtils.equals(mt.getContentType(), "image")) {
									String trid = data.get("trid").toString();
									if (!TextUtils.isEmpty(trid)) {
										mt.settResourceId(cleanStr(trid));
									}
								}
								DataUtil.reNameLocalFileByTopic(mt);
							} catch (Exception e) {
								LogEx.d(TAG, "upload back error::" + e.getLocalizedMessage());
							}
							// With 3 items: index 1 and 2 send CONTINUEUPLOAD, and index 3 sends
							// UPLOADED.
							if (index < uploadDaoListEx.size()) {
								Message msg = handler.obtainMessage();
								msg.what = CONTINUEUPLOAD;
								msg.obj = index;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(UPLOADED);
							}
						}
					} else {
						handler.sendEmptyMessage(UPLOADERROR);
					}
				} catch (MException e) {
					Message msg = handler.obtainMessage();
					msg.what = UPLOADERROR;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}
		});
		post.execute();
	}

	/**
	 * The cancel button acts only while a request exists: it dismisses the dialog, calls
	 * setFlag(true) on the request and clears the field.
	 */
	private void initUploadDialogView() {
		uploadDialog = new UploadCustomDialog(this);
		uploadDialog.setTitle(getString(R.string.note_posting));
		uploadDialog.setCancelButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (post != null) {
					uploadDialog.dismiss();
					LogEx.d(TAG, "has called post.cancel()");
					post.setFlag(true);
					post = null;
				}
			}
		});
	}

	private void doPostLogical() {

	}

	/**
	 * Builds the JSON for one forward send: cid from the topic id, the target teid, the content
	 * type, and la/lo only when set.
	 */
	private String getChatTopic(String teId, Topic t) {
		JsonObject json_tpc_msg_ob = new JsonObject();
		json_tpc_msg_ob.addProperty("cid", t.getId());
		json_tpc_msg_ob.addProperty("teid", teId);
		json_tpc_msg_ob.addProperty("type", t.getContentType());
		if (t.getLa() != null) {
			json_tpc_msg_ob.addProperty("la", t.getLa());
		}
		if (t.getLo() != null) {
			json_tpc_msg_ob.addProperty("lo", t.getLo());
		}

		// Text and VoIP content is added as a plain string; other types nest their content as
		// JSON.
		if (t instanceof TextTopic || t instanceof VoipTopic) {
			json_tpc_msg_ob.addProperty("content", t.toContentJsonElement().getAsString());
		} else {
			json_tpc_msg_ob.add("content", t.toContentJsonElement());
		}
		return json_tpc_msg_ob.toString();
	}
}
