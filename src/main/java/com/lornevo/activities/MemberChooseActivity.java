package com.lornevo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.conference.MemeberChooseFragment;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.LogEx;

/**
 * Picks users to add to a call. The chooser itself is MemeberChooseFragment; this screen only
 * hosts it. The picked users, less those already in the call (Runtime.getSelectionIdList()), are
 * put in Runtime.getSelectionList() and a FinishMemberActivityEvent is posted on the RxBus. The
 * screen closes with the chooser, and the ids of the call's members are dropped then.
 */
public class MemberChooseActivity extends BaseNewActivity {
	private static final String TAG = "MemberChooseActivity";

	/**
	 * @param teId "ALL" for the whole directory, else the chat whose members are offered
	 * @param maxCount how many users may be picked
	 * @param action what the pick is for, e.g. "add_user"
	 */
	public static void show(Context context, String tag, String teId, int maxCount, String title, String action) {
		LogEx.d(TAG, "show() from " + tag + " teId = " + teId + " maxCount = " + maxCount + " action = " + action);
		Intent intent = new Intent(context, MemberChooseActivity.class);
		intent.putExtra("teId", teId);
		intent.putExtra("maxCount", maxCount);
		intent.putExtra("title", title);
		intent.putExtra("action", action);
		// A service (HailStormService) starts this screen too, which needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		String teId = getIntent().getStringExtra("teId");
		int maxCount = getIntent().getIntExtra("maxCount", 1);
		final MemeberChooseFragment fragment = MemeberChooseFragment.newInstance(teId != null ? teId : "ALL", maxCount);
		fragment.setOnSelectListener(selectionList -> {
			Runtime.getInstance().getSelectionList().clear();
			for (ContactUserGroup cug : selectionList) {
				if (!Runtime.getInstance().getSelectionIdList().contains(cug.getId())) {
					Runtime.getInstance().getSelectionList().add(cug);
				}
			}
			LogEx.d(TAG, "picked " + Runtime.getInstance().getSelectionList().size() + " users for " + getIntent().getStringExtra("action"));
			RxBus.create().postE(new FinishMemberActivityEvent());
		});
		// Done, back and the close buttons all dismiss the chooser, which removes it.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
				if (f == fragment) {
					finish();
				}
			}
		}, false);
		fragment.show(getSupportFragmentManager(), TAG);
	}

	@Override
	protected void onActivityDestroy() {
		Runtime.getInstance().getSelectionIdList().clear();
	}
}
