/*
 * Browses a tree of user groups and users, one level at a time and one page at a time. loadData
 * fetches a level through CommandCenter and pushes a frame onto stack holding the data, the group
 * and user counts, the group id, the end flag and the name. loadMore appends the next page into
 * the top frame's map, and goBackLgoic pops frames and restores state from the new top. Command
 * callbacks pass their results to groupHandler as messages, and that handler updates the header,
 * the footer, the offsets and the adapter.
 */
package com.lornevo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.ui.adapter.UserGroupsAdapter;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.ProgressDialogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class UserGroupsActivity extends BaseNewActivity {

	/**
	 * Page size sent with each request; a page with fewer entries than this marks the level as
	 * complete.
	 */
	private final int LIMIT = 20;

	/**
	 * Numbers of groups and users already loaded at the shown level; they become the offsets of
	 * the next page request.
	 */
	private int ugoffset = 0;
	private int uoffset = 0;
	/**
	 * Only read by the first loadData call, so the first level always requests groups.
	 */
	private boolean needug = true;

	/*
	 * keys in map of stack
	 */
	private final String MAP_KEY_DATA = "DATA";
	private final String MAP_KEY_UGSIZE = "UGSIZE";
	private final String MAP_KEY_USIZE = "USIZE";
	private final String MAP_KEY_UGID = "UGID";
	/**
	 * NOMOREDATA holds whether the frame's last page was short, and CURUGNAME the label shown in
	 * the header while that frame is on top.
	 */
	private final String MAP_KEY_NOMOREDATA = "NOMOREDATA";
	private final String MAP_KEY_CURUGNAME= "CURUGNAME";

	/**
	 * Entries of the level shown by the adapter; the same map object is stored in the top frame,
	 * and loadMore merges later pages into it.
	 */
	SortedMap<String, SimpleObject> sortedMap;
	/**
	 * One frame per opened level, with the root at the bottom; its size decides whether back
	 * leaves the activity or shows the parent level.
	 */
	Stack<Map<String, Object>> stack;

	ListView listView;
	MobileHeader header;

	UserGroupsAdapter adapter;

	/**
	 * Id of the level being shown or being opened; an item click sets it before the request
	 * finishes, so the failure branch resets it from the top frame.
	 */
	private String curUGroupId = null;
	private String curUGName = null;
	/**
	 * Set while a loadMore request is in flight, so a footer click cannot start a second request.
	 */
	private boolean loadMoreing = false;
	private boolean noMoreData = false;
	// ListView list footer
	private View listFooter = null;
	private ProgressBar loadMoreProbar = null;

	@SuppressLint("HandlerLeak")
	private Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_USERS_GROUPS_FAILED:
				ProgressDialogUtil.dismiss(UserGroupsActivity.this);
				if (stack != null && !stack.empty()) {
					curUGroupId = (String) stack.peek().get(MAP_KEY_UGID);
				}
				String errorMessage = (String) msg.obj;
				Toast.makeText(UserGroupsActivity.this, errorMessage,
						Toast.LENGTH_LONG).show();
				break;
			case GET_USERS_GROUPS_SUCCESS:
				ProgressDialogUtil.dismiss(UserGroupsActivity.this);
				if (sortedMap == null || sortedMap.size() == 0) {
					Toast.makeText(UserGroupsActivity.this,
							getString(R.string.no_usergroups_or_users),
							Toast.LENGTH_LONG).show();
				}

				// With more than one frame, the left button shows the opened group's name instead
				// of the back title.
				if (stack.size() > 1) {
					header.setLeftButtonText(curUGName);
					header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
				}

				// check if that has more data
				if ((msg.arg1 + msg.arg2) >= LIMIT) {
					noMoreData = false;
				} else {
					noMoreData = true;
				}

				// footer show or hide
				if (!noMoreData) {
					listFooter.setVisibility(View.VISIBLE);
				} else {
					listFooter.setVisibility(View.GONE);
				}

				// A freshly loaded level replaces the offsets with its own counts rather than
				// adding to them.
				ugoffset = msg.arg1;
				uoffset = msg.arg2;
				adapter.setMapData(sortedMap);
				adapter.notifyDataSetChanged();
				
				break;

			case LOAD_USERS_GROUPS_SUCCESS:
				loadMoreProbar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// Load-more pages add their counts; for example, 20 users on screen plus a page of
				// 8 gives uoffset 28, and that short page also hides the footer.
				ugoffset += msg.arg1;
				uoffset += msg.arg2;
				if ((msg.arg1 + msg.arg2) < LIMIT) {
					listFooter.setVisibility(View.GONE);
				}
				break;
			case LOAD_USERS_GROUPS_FAILED:
				loadMoreProbar.setVisibility(View.GONE);
				Toast.makeText(UserGroupsActivity.this,
						getString(R.string.load_more_failed),
						Toast.LENGTH_LONG).show();
				break;
			case LOAD_USERS_GROUPS_SUCCESS_SIZE:
				// Skipped when another level is on screen by the time the page arrives, since the
				// flag belongs to the shown level.
				if (msg.arg1 < LIMIT && adapter.getMapData().equals(msg.obj)) {
					noMoreData = true;
				}
				break;

			}
		}
	};

	/**
	 * Message codes for groupHandler; arg1 and arg2 carry group and user counts, except in the
	 * size message, where arg1 is the raw page size.
	 */
	private final int GET_USERS_GROUPS_SUCCESS = 1;
	private final int GET_USERS_GROUPS_FAILED = 0;
	private final int LOAD_USERS_GROUPS_SUCCESS = 2;
	private final int LOAD_USERS_GROUPS_FAILED = 3;
	private final int LOAD_USERS_GROUPS_SUCCESS_SIZE = 4;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// The footer is inflated before init adds it to the list, and stack exists before
		// loadData, because its success callback pushes onto it.
		setContentView(R.layout.users_groups_list);

		// new ListView's footer inital
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listFooter = inflater.inflate(R.layout.usergroups_list_footer, null,
				false);
		loadMoreProbar = (ProgressBar) listFooter
				.findViewById(R.id.usgs_loadmore_probar);
		loadMoreProbar.setVisibility(View.GONE);
		listFooter.setVisibility(View.GONE);

		listFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noMoreData || loadMoreing) {
					return;
				}
				// Groups are requested only while the group count is a multiple of LIMIT; after a
				// page of 20 groups, ugoffset is 20 and needug is true, while 7 groups followed by
				// users give 7 and false.
				loadMore(curUGroupId, ugoffset, uoffset, LIMIT,
						ugoffset % LIMIT == 0);
			}

		});

		stack = new Stack<Map<String, Object>>();

		initHeaderPart();

		init();

		Intent intent = getIntent();
		curUGroupId = intent.getStringExtra("userGroupId");
		loadData(curUGroupId, ugoffset, uoffset, LIMIT, needug);
	}

	private void initHeaderPart() {
		header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setLeftButtonImageBackgroundResource(
				R.drawable.title_back_selector);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackLgoic();
			}
		});
		header.setLeftButtonText(getString(R.string.title_back));
		 header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	private void init() {

		listView = (ListView) findViewById(R.id.users_groups_list);
		// set up list's footer
		listView.addFooterView(listFooter);

		adapter = new UserGroupsAdapter(this, sortedMap, groupHandler);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes the map in order; only group entries open a new
				// level, and clicks on users do nothing.
				SimpleObject object = sortedMap.get(arg2);
				if (object instanceof SimpleUserGroup) {
					SimpleUserGroup sg = (SimpleUserGroup) object;
					curUGroupId = sg.getUserGroupId();
					curUGName = sg.getName();
					if (curUGroupId != null) {
						// Opens the group only when its id is a key of the shown map, starting
						// from offset 0 with groups included.
						if (sortedMap.containsKey(curUGroupId)) {
							loadData(curUGroupId, 0, 0, LIMIT, true);
						}
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}



	/**
	 * Returns {groups, users} by counting entries up to the first one that is not a group; 5
	 * entries whose first 3 are groups give {3, 2}, and an empty map gives {0, 0}.
	 */
	private int[] getUserSizeAndGroupSize(SortedMap<String, SimpleObject> sortedMap) {
		int ugs = 0;
		for (int i = 0; i < sortedMap.size(); i++) {
			if (sortedMap.get(i) instanceof SimpleUserGroup) {
				ugs++;
			} else {
				break;
			}
		}
		return new int[] { ugs, sortedMap.size() - ugs };
	}

	private void loadData(final String userGroupId, int ugoffset, int uoffset,
			int limit, boolean needug) {
		// groupHandler dismisses this dialog on both the success and the failure message.
		showLoadingDialog();
		Command command = Command
				.create("/lornevo/IUserGroupModule/getUsersGroupsByUGId",
						userGroupId, ugoffset, uoffset, limit, needug);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					sortedMap = (SortedMap<String, SimpleObject>) result
							.getResult();

					int[] sizes = getUserSizeAndGroupSize(sortedMap);
					int ugSize = sizes[0];
					int uSize = sizes[1];

					Map<String, Object> map = new HashMap<String, Object>();

					map.put(MAP_KEY_DATA, sortedMap);
					map.put(MAP_KEY_UGSIZE, ugSize);
					map.put(MAP_KEY_USIZE, uSize);
					map.put(MAP_KEY_UGID, userGroupId);
					// The flag compares the whole page with LIMIT; for example, 15 entries give
					// true.
					map.put(MAP_KEY_NOMOREDATA,
							sortedMap.size() < LIMIT ? true : false);
					// The item click set curUGName before this request, so the frame records the
					// name of the group whose contents it holds.
					map.put(MAP_KEY_CURUGNAME, curUGName);
					stack.push(map);

					Message msg = groupHandler.obtainMessage();
					msg.arg1 = ugSize;
					msg.arg2 = uSize;
					msg.what = GET_USERS_GROUPS_SUCCESS;

					groupHandler.sendMessage(msg);
					break;
				case Failed:
					Message errorMessage = groupHandler.obtainMessage();
					errorMessage.what = GET_USERS_GROUPS_FAILED;
					errorMessage.obj = result.getError().getMessage();
					groupHandler.sendMessage(errorMessage);
					break;
				}
			}
		});

		try {
			// A send error is reported through the same failure message as a failed result.
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = groupHandler.obtainMessage();
			msg.what = GET_USERS_GROUPS_FAILED;
			msg.obj = e.getMessage();
			groupHandler.sendMessage(msg);
		}
	}

	/**
	 * Fetches the next page of the top frame's level and merges it into that frame's map in place,
	 * so the map the adapter holds grows without being replaced. Frame totals are updated even
	 * after the user leaves this level, but the on-screen offsets change only while the adapter
	 * still shows this map.
	 */
	private void loadMore(final String userGroupId, int ugoffset, int uoffset,
			int limit, boolean needug) {

		loadMoreing = true;
		loadMoreProbar.setVisibility(View.VISIBLE);

		if (stack.empty()) {
			return;
		}
		// The frame and its map are captured now, so a result that arrives after navigation still
		// lands in the level that asked for it.
		@SuppressWarnings("unchecked")
		final Map<String, Object> map = stack.peek();
		@SuppressWarnings("unchecked")
		final SortedMap<String, SimpleObject> curMap = (SortedMap<String, SimpleObject>) map
				.get(MAP_KEY_DATA);

		Command command = Command
				.create("/lornevo/IUserGroupModule/getUsersGroupsByUGId",
						userGroupId, ugoffset, uoffset, limit, needug);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult result) {
				loadMoreing = false;
				switch (result.getResultType()) {
				case Success:
					@SuppressWarnings("unchecked")
					SortedMap<String, SimpleObject> nextSortedMap = (SortedMap<String, SimpleObject>) result
							.getResult();
					curMap.putAll(nextSortedMap);

					int[] sizes = getUserSizeAndGroupSize(nextSortedMap);

					// Frame totals add the page's counts; 20 stored users plus 8 gives 28, which
					// goBackLgoic later restores as uoffset.
					int ugSize = (Integer) map.get(MAP_KEY_UGSIZE)
							+ sizes[0];
					int uSize = (Integer) map.get(MAP_KEY_USIZE)
							+ sizes[1];
					map.put(MAP_KEY_UGSIZE, ugSize);
					map.put(MAP_KEY_USIZE, uSize);
					map.put(MAP_KEY_NOMOREDATA,
							nextSortedMap.size() < LIMIT ? true : false);

					if (adapter.getMapData().equals(curMap)) {
						Message msg = groupHandler.obtainMessage();
						msg.arg1 = sizes[0];
						msg.arg2 = sizes[1];
						msg.what = LOAD_USERS_GROUPS_SUCCESS;
						groupHandler.sendMessage(msg);
					}

					// Sent on every successful page with its level, so that noMoreData is set from
					// the raw page size only while that level is on screen.
					Message successMessage = groupHandler.obtainMessage();
					successMessage.arg1 = nextSortedMap.size();
					successMessage.obj = curMap;
					successMessage.what = LOAD_USERS_GROUPS_SUCCESS_SIZE;
					groupHandler.sendMessage(successMessage);
					break;
				case Failed:
					Message errorMessage = groupHandler.obtainMessage();
					errorMessage.what = LOAD_USERS_GROUPS_FAILED;
					errorMessage.obj = result.getError().getMessage();
					groupHandler.sendMessage(errorMessage);
					break;
				}
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = groupHandler.obtainMessage();
			// Clearing the flag lets the footer be clicked again after a send error.
			loadMoreing = false;
			msg.what = LOAD_USERS_GROUPS_FAILED;
			msg.obj = e.getMessage();
			groupHandler.sendMessage(msg);
		}
	}

	/**
	 * this is the back logic of the UserGroupsActivity
	 * 
	 * {@link #onKeyDown}
	 */
	protected void goBackLgoic() {
		// With one frame or none left, back leaves the activity and drops the stack and the data.
		if (stack.size() <= 1) {
			finish();
			sortedMap = null;
			stack = null;
		} else {
			// Going back from the second frame reaches the root, so the header returns to the back
			// title.
			if (stack.size() == 2) {
				header.setLeftButtonText(getString(R.string.title_back));
			}
			stack.pop();
			Map<String, Object> map = stack.peek();
			// Offsets come from the frame's stored totals, so the next page continues where that
			// level left off.
			ugoffset = (Integer) map.get(MAP_KEY_UGSIZE);
			uoffset = (Integer) map.get(MAP_KEY_USIZE);
			curUGroupId = (String) map.get(MAP_KEY_UGID);
			curUGName = (String) map.get(MAP_KEY_CURUGNAME);
			noMoreData = (Boolean) map.get(MAP_KEY_NOMOREDATA);
			listFooter.setVisibility(noMoreData ? View.GONE : View.VISIBLE);
			sortedMap = (SortedMap<String, SimpleObject>) map
					.get(MAP_KEY_DATA);
			adapter.setMapData(sortedMap);

			if (stack.size() > 1) {
				header.setLeftButtonText(curUGName);
				header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held back key pop only one level; the key is handled here
		// and not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBackLgoic();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * shows the loading dialog; cancelling it cancels the pending commands
	 */
	protected void showLoadingDialog() {
		// Cancelling the dialog cancels commands by a pattern that matches the
		// getUsersGroupsByUGId path used in this activity.
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand(
						"/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

}
