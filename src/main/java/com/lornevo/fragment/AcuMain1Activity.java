package com.lornevo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.ShareActivity;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.Contact;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.http.RxHelper;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.ServicePerUtil;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;

import org.command.CommandCenter;

/**
 * The tab host: chats, address list, services, video, notes timeline and the user's own page, with
 * a bottom bar of tabs and their unread marks. It opens what a notification or a share handed to
 * it, keeps the push service running while it is shown, and closes on logout.
 */
public class AcuMain1Activity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "AcuMain1Activity";

	public static final int TAB_MESSAGE = 0;
	public static final int TAB_ADDRESSLIST = 1;
	public static final int TAB_SERVICE = 2;
	public static final int TAB_VEDIO = 3;
	public static final int TAB_TIMELINE = 4;
	public static final int TAB_MY = 5;

	/** Two taps on the chats tab within this time scroll the chat list to the next unread chat. */
	private static final long DOUBLE_CLICK_TIME = 500;

	/** "type" 10 of the badge broadcast: a forced update of the app. */
	private static final int TABBADGE_TYPE_NOTE_UNREAD = 8;
	private static final int TABBADGE_TYPE_FORCED_UPDATE = 10;

	/** Read by the chat list to choose the notification centre icon. */
	public boolean isTimeLineHadNew = false;
	/** The mark on the services tab; ServiceFragment shows it while new services are listed. */
	public ImageView vedioUnreadIv;
	/** The mark on the notes tab while a newer note is unread. */
	public ImageView unreadNoIv;

	private LinearLayout buttomLayout;
	private TextView messageUnreadTv;
	private final View[] tabViews = new View[6];
	private final TextView[] tabTextViews = new TextView[6];
	private final Fragment[] fragments = new Fragment[6];
	private int curTabIndex = -1;
	private long latestMessageTabClickTime = 0;
	private FragmentManager fragmentManager;
	private TabBadgeReceiver receiver;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		LogEx.d(TAG, "onActivityCreate() savedInstanceState = " + savedInstanceState);
		setContentView(R.layout.acu_main1);
		AppBuffer.isMainActivityAlive = true;
		fragmentManager = getSupportFragmentManager();
		// The tabs are made again below, so fragments the system restored are dropped first.
		if (savedInstanceState != null && !fragmentManager.getFragments().isEmpty()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (Fragment fragment : fragmentManager.getFragments()) {
				transaction.remove(fragment);
			}
			transaction.commitNowAllowingStateLoss();
		}
		initView();
		registerBroadcastReceiver();
		refreshTimeLineState();
		setTabSelection(TAB_MESSAGE);
		if (savedInstanceState == null) {
			dealWithIntentLogic(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent() calls see the notification that brought the screen back.
		setIntent(intent);
		dealWithIntentLogic(intent);
	}

	private void initView() {
		buttomLayout = (LinearLayout) findViewById(R.id.main_buttom_layout);
		int[] tabIds = {R.id.main_tab_message, R.id.main_tab_addresslist, R.id.main_tab_service,
				R.id.main_tab_vedio, R.id.main_tab_timeline, R.id.main_tab_my};
		int[] textIds = {R.id.main_tab_message_tv, R.id.main_tab_addresslist_tv, R.id.main_tab_service_tv,
				R.id.main_tab_vedio_tv, R.id.main_tab_timeline_tv, R.id.main_tab_my_tv};
		for (int i = 0; i < tabIds.length; i++) {
			tabViews[i] = findViewById(tabIds[i]);
			tabViews[i].setOnClickListener(this);
			tabTextViews[i] = (TextView) findViewById(textIds[i]);
		}
		messageUnreadTv = (TextView) findViewById(R.id.main_message_unread_tv);
		vedioUnreadIv = (ImageView) findViewById(R.id.main_service_unread_iv);
		unreadNoIv = (ImageView) findViewById(R.id.main_timeline_unread_iv);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (v == tabViews[i]) {
				if (i == TAB_MESSAGE && curTabIndex == TAB_MESSAGE) {
					long now = SystemClock.uptimeMillis();
					if (now - latestMessageTabClickTime <= DOUBLE_CLICK_TIME) {
						latestMessageTabClickTime = 0;
						((ChatListFragment) fragments[TAB_MESSAGE]).onDoubleClicked();
					} else {
						latestMessageTabClickTime = now;
					}
				} else {
					latestMessageTabClickTime = SystemClock.uptimeMillis();
					setTabSelection(i);
				}
				return;
			}
		}
	}

	/**
	 * Fragments are made on first use and then hidden and shown, so each keeps its list and
	 * scroll position. The video page is removed when left: it hides the bars while it is shown
	 * and gives them back when it is destroyed.
	 */
	public void setTabSelection(int index) {
		if (index == curTabIndex) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (curTabIndex >= 0 && fragments[curTabIndex] != null) {
			if (curTabIndex == TAB_VEDIO) {
				transaction.remove(fragments[TAB_VEDIO]);
				fragments[TAB_VEDIO] = null;
			} else {
				transaction.hide(fragments[curTabIndex]);
			}
		}
		Fragment fragment = fragments[index];
		if (fragment == null) {
			fragment = createFragment(index);
			fragments[index] = fragment;
			transaction.add(R.id.main_fragment_container, fragment);
		} else {
			transaction.show(fragment);
			if (index == TAB_TIMELINE) {
				((NoteListFragment) fragment).doRefresh();
			}
		}
		transaction.commitAllowingStateLoss();
		curTabIndex = index;
		for (int i = 0; i < tabTextViews.length; i++) {
			tabTextViews[i].setTextColor(i == index ? ContextCompat.getColor(this, R.color.primary) : Color.GRAY);
		}
		initActionBar(index);
	}

	private Fragment createFragment(int index) {
		switch (index) {
			case TAB_ADDRESSLIST: {
				// The tab shows the root of the address list; ContactsActivity shows the levels below.
				ContactsListFragment contacts = new ContactsListFragment();
				Bundle args = new Bundle();
				args.putBoolean("curIsRoot", true);
				contacts.setArguments(args);
				return contacts;
			}
			case TAB_SERVICE:
				return new ServiceFragment();
			case TAB_VEDIO:
				return new VedioFragment();
			case TAB_TIMELINE:
				return new NoteListFragment(true, null);
			case TAB_MY:
				return new MyFragment();
			case TAB_MESSAGE:
			default:
				return new ChatListFragment();
		}
	}

	/**
	 * The fragments set their titles only when their views are made, so a tab shown again gets
	 * its title back here.
	 */
	private void initActionBar(int index) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (index == TAB_VEDIO) {
			return;
		}
		actionBar.show();
		AppBarNewUtil.setBackgroundDrawable(actionBar, this);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		int[] titles = {R.string.buttom_message, R.string.buttom_addresslist, R.string.slidemenu_services, 0,
				R.string.acu_notify_title, R.string.buttom_my};
		actionBar.setTitle(titles[index]);
		invalidateOptionsMenu();
	}

	public void hideButtomLayout() {
		buttomLayout.setVisibility(View.GONE);
	}

	public void showButtomLayout() {
		buttomLayout.setVisibility(View.VISIBLE);
	}

	public void ureadNoIvDismiss() {
		if (unreadNoIv.getVisibility() == View.VISIBLE) {
			unreadNoIv.setVisibility(View.GONE);
		}
	}

	/**
	 * The notes mark and the notification centre icon follow whether a newer note is unread.
	 */
	private void refreshTimeLineState() {
		isTimeLineHadNew = NoteUtil.isNoteHadNew();
		unreadNoIv.setVisibility(isTimeLineHadNew ? View.VISIBLE : View.GONE);
		invalidateOptionsMenu();
	}

	private void showMessageUnread(int unread) {
		if (unread > 0) {
			messageUnreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
			messageUnreadTv.setVisibility(View.VISIBLE);
		} else {
			messageUnreadTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// The video page has hidden the tab bar, so back returns to the chats.
		if (curTabIndex == TAB_VEDIO) {
			setTabSelection(TAB_MESSAGE);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The application starts the push service for every other screen; this one starts it here.
		startService(new Intent(this, HailStormService.class));
		refreshTimeLineState();
		DataUtil.dealWithLauncherIconByUnreadTe();
		refreshConnectState();
		refreshServiceState();
	}

	/**
	 * The services mark shows while a service has links that are new (ServicePerUtil), and the
	 * services grid redraws the dots of those services.
	 */
	private void refreshServiceState() {
		vedioUnreadIv.setVisibility(ServicePerUtil.getList(false).isEmpty() ? View.GONE : View.VISIBLE);
		if (fragments[TAB_SERVICE] instanceof ServiceFragment && ((ServiceFragment) fragments[TAB_SERVICE]).adapter != null) {
			((ServiceFragment) fragments[TAB_SERVICE]).adapter.notifyDataSetChanged();
		}
	}

	/** The chat list's "no connection" bar goes once the push channel is connected. */
	private void refreshConnectState() {
		if (AcuServerConstant.connet_state == AcuServerConstant.CONNECT_STATE_CONNECTED
				&& fragments[TAB_MESSAGE] instanceof ChatListFragment && fragments[TAB_MESSAGE].getView() != null) {
			((ChatListFragment) fragments[TAB_MESSAGE]).updataNetstatus();
		}
	}

	@Override
	protected void onActivityDestroy() {
		AppBuffer.isMainActivityAlive = false;
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	// ------------------------------------------------------------------ notifications and shares

	private void dealWithIntentLogic(Intent intent) {
		if (intent == null) {
			return;
		}
		if (NotificationManagerCtl.ACTION_NOTIFY.equals(intent.getStringExtra("action"))) {
			dealWithNotifyLogic(intent);
		} else if (intent.hasExtra("eventType")) {
			dealWithFCMNotifyLogic(intent);
		} else if (intent.getBooleanExtra("from_share", false) || intent.getBooleanExtra("fromAccount", false)) {
			dealWithShareLogic(intent);
		}
	}

	/**
	 * A local notification names the screen to open in "action_target".
	 */
	private void dealWithNotifyLogic(Intent intent) {
		String target = intent.getStringExtra("action_target");
		LogEx.d(TAG, "dealWithNotifyLogic() action_target == " + target);
		if (NotificationManagerCtl.ACTION_TARGET_SESSIONACTIVITY.equals(target)) {
			turn2Session(intent.getStringExtra("singleHadUnreadTeId"));
		} else if (NotificationManagerCtl.ACTION_TARGET_NOTEDETAILACTIVITY.equals(target)) {
			turn2NoteDetail(intent.getStringExtra("noteId"), intent.getStringExtra("teId"));
		} else if (NotificationManagerCtl.ACTION_TARGET_WEBVIEWACTIVITY.equals(target)) {
			int specialNotifyId = intent.getIntExtra("specialNotifyId", -1);
			if (specialNotifyId != -1) {
				NotificationManagerCtl.getInstance().cancelNotify(specialNotifyId);
			}
			turn2UrlEntity(intent.getStringExtra("ueId"));
		} else {
			setTabSelection(TAB_MESSAGE);
		}
	}

	/**
	 * A push notification carries the event type as a string: 11 a new message, 82 a note and 83
	 * a note comment, 51 a new link; any other type shows the chats.
	 */
	private void dealWithFCMNotifyLogic(Intent intent) {
		String eventType = intent.getStringExtra("eventType");
		String topicId = intent.getStringExtra("topicId");
		LogEx.d(TAG, "dealWithFCMNotifyLogic() eventType == " + eventType + " topicId == " + topicId);
		if ("11".equals(eventType)) {
			turn2Session(topicId);
		} else if ("82".equals(eventType) || "83".equals(eventType)) {
			turn2NoteDetail(intent.getStringExtra("noteId"), topicId);
		} else if ("51".equals(eventType)) {
			turn2UrlEntity(topicId);
		} else {
			setTabSelection(TAB_MESSAGE);
		}
	}

	private void turn2Session(String teId) {
		setTabSelection(TAB_MESSAGE);
		if (teId != null && getRuntime().getAllTopicEntity().containsKey(teId)) {
			Intent intent = new Intent(this, SessionActivity.class);
			intent.putExtra("sessionId", teId);
			startActivity(intent);
		}
	}

	private void turn2NoteDetail(String noteId, String teId) {
		if (noteId == null) {
			setTabSelection(TAB_TIMELINE);
			return;
		}
		Intent intent = new Intent(this, NoteDetailActivity.class);
		intent.putExtra("noteMsgId", noteId);
		if (teId != null) {
			intent.putExtra("teId", teId);
		}
		startActivity(intent);
	}

	private void turn2UrlEntity(String ueId) {
		UrlEntity ue = ueId != null ? getRuntime().getAllUrlEntity().get(ueId) : null;
		if (ue == null) {
			setTabSelection(TAB_MESSAGE);
			if (ueId != null) {
				// a link that came while the push channel was down: the server has it
				Observable.fromCallable(() -> (UrlEntity) CommandCenter.getInstance()
						.executeCommand("/lornevo/ILauncherModule/getDetailUeById", ueId))
						.compose(RxHelper.applySchedulers())
						.subscribe(this::openUrlEntity, throwable -> LogEx.e(TAG, "turn2UrlEntity: " + throwable));
			}
			return;
		}
		openUrlEntity(ue);
	}

	private void openUrlEntity(UrlEntity ue) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("modelType", "openweblink");
		intent.putExtra("ueType", ue.getType());
		intent.putExtra("url", DataUtil.formatUeUrl(this, ue));
		intent.putExtra("ueId", ue.getId());
		startActivity(intent);
	}

	/**
	 * A share that came in while the app was not running went through the splash and the login;
	 * it continues here as it would have from the share screen.
	 */
	private void dealWithShareLogic(Intent intent) {
		int toActivity = intent.getIntExtra("toActivity", ShareActivity.SHARE_TO_CHAT);
		String shareContent = intent.getStringExtra("share_content");
		String accountPhone = intent.getStringExtra("accountPhone");
		Serializable fileList = intent.getSerializableExtra("fileList");
		if (fileList == null) {
			fileList = new ArrayList<>();
		}
		// A message to a contact picked in the phone's address book or messages app.
		if (accountPhone != null) {
			turn2ContactSession(accountPhone);
			return;
		}
		if (!intent.getBooleanExtra("from_share", false)) {
			return;
		}
		Intent next;
		if (toActivity == ShareActivity.SHARE_TO_NOTE) {
			next = new Intent(this, WallBoardPostActivity.class);
			next.putExtra("from_share", true);
			next.putExtra("share_type", intent.getStringExtra("share_type"));
			next.putExtra("share_content", shareContent);
			next.putExtra("fileList", fileList);
		} else {
			next = new Intent(this, TopicForwardNewActivity.class);
			next.putExtra("type", "shareFile");
			next.putExtra("from_share", true);
			next.putExtra("share_type", intent.getStringExtra("share_type"));
			next.putExtra("share_content", shareContent);
			next.putExtra("fileList", fileList);
			next.putExtra("isAllImage", intent.getBooleanExtra("isAllImage", false));
		}
		// Handled once; a later onNewIntent brings its own extras.
		intent.removeExtra("from_share");
		startActivity(next);
	}

	private void turn2ContactSession(String accountPhone) {
		getIntent().removeExtra("accountPhone");
		if (AppBuffer.contactMap == null) {
			AppBuffer.contactMap = DataUtil.getContactFromDB();
		}
		if (AppBuffer.contactMap == null || !AppBuffer.contactMap.containsKey(accountPhone)) {
			return;
		}
		Contact.Node node = AppBuffer.contactMap.get(accountPhone);
		String uid = node.getUserId();
		if (!getRuntime().getAllTopicEntity().containsKey(uid)) {
			SimpleUser user = DataUtil.getSimpleUserFromNode(node);
			Session session = DataUtil.createSingleSession(user);
			if (session == null) {
				return;
			}
		}
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("sessionId", uid);
		intent.putExtra("fromAccount", true);
		startActivity(intent);
	}

	// ------------------------------------------------------------------ badge broadcast

	private void registerBroadcastReceiver() {
		receiver = new TabBadgeReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AppBuffer.TABBADGE));
	}

	/**
	 * "type" 1 the chats' unread count, 2 a logout, 8 the notes' unread state, 10 a forced update,
	 * 12 the push channel connected, 13 a launcher link added, changed or deleted.
	 */
	class TabBadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			LogEx.d(TAG, "TabBadgeReceiver type == " + type);
			switch (type) {
				case DataUtil.TABBADGE_TYPE_SESSIONUNREAD:
					showMessageUnread(intent.getIntExtra("unread", 0));
					break;
				case DataUtil.TABBADGE_TYPE_LOGOUT:
					finish();
					break;
				case TABBADGE_TYPE_NOTE_UNREAD:
					refreshTimeLineState();
					break;
				case TABBADGE_TYPE_FORCED_UPDATE:
					dealWithForcedUpdate(intent);
					break;
				case DataUtil.TABBADGE_TYPE_CONNECTED:
					refreshConnectState();
					break;
				case DataUtil.TABBADGE_TYPE_LAUNCHER:
					refreshServiceState();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The new version needs the local data cleared: the session ends here and the login page
	 * clears the data (keeping the account when "clearnLocalDB" is 2) and opens the download. The
	 * version is kept so the login page logs in again by itself once it is installed.
	 */
	private void dealWithForcedUpdate(Intent intent) {
		String latestVersion = intent.getStringExtra("latestVersion");
		if (!TextUtils.isEmpty(latestVersion)) {
			getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit()
					.putString("latestversion", latestVersion).apply();
		}
		DataUtil.terminateHailStormService();
		for (android.app.Activity activity : new ArrayList<>(AppBuffer.appStackList)) {
			if (activity != this) {
				activity.finish();
			}
		}
		DataUtil.reSetDataBeforTurn2LoginActivity(null);
		Intent login = new Intent(this, CommonLoginActivity.class);
		login.putExtra("clearnLocalDB", intent.getIntExtra("clearnLocalDB", -1));
		if (intent.getStringExtra("downloadUrl") != null) {
			login.putExtra("downloadUrl", intent.getStringExtra("downloadUrl"));
		}
		login.putExtra("latestVersion", latestVersion);
		startActivity(login);
		finish();
	}
}
