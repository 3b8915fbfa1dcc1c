/*
 * Shows one group, looked up by the "teId" extra in the runtime's topic map, as two tabs (notes
 * and members) switched through a radio-button header with a sliding indicator. onCreate resolves
 * the group, then builds the action bar, the header and the first tab; the header listener calls
 * setTabSelection, which reuses lazily built fragments and swaps them into one container. Taps on
 * the settings icon open GroupSettingActivity for a result, and a reported change is carried back
 * to this screen's caller on Up or Back. The activity registers itself in AppBuffer.appStackList
 * and clears the shared AppBuffer lists when destroyed.
 */
package com.lornevo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.GroupSettingActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

/*
 * Group Notes List with {Notes, Members} Tab
 */
public class GroupNoteTabActivity  extends AppCompatActivity implements OnClickListener{

	private static final String TAG = GroupNoteTabActivity.class.getName();
	private RadioGroup rg_nav_content;
	private FragmentManager fragmentManager;

	private ImageView groupSetIv;

	/**
	 * Left edge in pixels of the last selected tab, used as the start point of the next indicator
	 * animation.
	 */
	private int currentIndicatorLeft = 0;
	private NoteListFragment noteListFragment;
	private GroupMemberListFragment memberListFragment;
	private TopicEntity curTe;
	/**
	 * Becomes true once settings report a change and is never reset, so every later Up or Back
	 * passes it on.
	 */
	private boolean isGroupInfoChanged = false;
	public final static int START_GROUPSETTING_REQUESTCODE = 0;
	public boolean isFromTeam = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        // Window features must be requested before super.onCreate and setContentView install the
        // content.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_note_tab);
		AppBuffer.appStackList.add(this);

		String teId = (String) getIntent().getSerializableExtra("teId");
		isFromTeam = getIntent().getBooleanExtra("isFromTeam", false);
		// An unknown or missing id closes the screen at once; the return skips all view setup, so
		// later code can assume curTe came from the map.
		if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
			curTe = Runtime.getInstance().getAllTopicEntity().get(teId);
		} else {
			finish();
			return;
		}
		if (null != curTe) {
			// Rewrites the title on the shared entity itself, so other holders of the same entity
			// see the computed title too.
			curTe.setTitle(DataUtil.getTeTileLogical(curTe, Runtime.getInstance().getCurrentUser()));
		}

		initActionBar();
		initNavigationHeader();
		// The fragment manager is assigned only after the header is built, which is safe because
		// the header registers its listener after its own initial click.
		fragmentManager = getSupportFragmentManager();
		initView();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(DataUtil.getTeTileLogical(curTe, Runtime.getInstance().getCurrentUser()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		RelativeLayout nvg_layout = (RelativeLayout) this.findViewById(R.id.nvg_layout);

		// Teams and "assistant" groups hide the whole tab header, leaving only the notes tab that
		// setTabSelection(0) installs.
		if (isFromTeam || TextUtils.equals("assistant", curTe.getType())) {
			nvg_layout.setVisibility(View.GONE);
		}

		groupSetIv = (ImageView) this.findViewById(R.id.nvg_setting_iv);
		groupSetIv.setOnClickListener(this);
		setTabSelection(0);
	}

	public void switchContent(ListFragment to) {
		// replace without addToBackStack, so Back leaves the activity instead of undoing a tab
		// switch.
		FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.group_note_fragment, to);
		transaction.commit();
	}

	/**
	 * Any index other than 1 falls to the notes tab; each fragment is built once and reused on
	 * later switches.
	 */
	private void setTabSelection(int index) {
		ListFragment listFragment;
		switch (index) {
		case 1:
			if (memberListFragment == null) {
				memberListFragment = new GroupMemberListFragment(curTe);
			}
			listFragment = memberListFragment;
			break;
		default:
			if (noteListFragment == null) {
				noteListFragment = new NoteListFragment(false, curTe);
			}
			listFragment = noteListFragment;
			break;
		}
		switchContent(listFragment);
	}

	private void initNavigationHeader() {
		rg_nav_content = (RadioGroup) this.findViewById(R.id.rg_nav_content);
		ImageView iv_nav_indicator = (ImageView) this.findViewById(R.id.iv_nav_indicator);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division gives each tab two fifths of the screen, e.g. 1080 px gives 1080/5*2 =
		// 432 px, and the indicator matches one tab.
		int indicatorWidth = dm.widthPixels / 5 * 2;
		LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		List<String> dataList = new ArrayList<String>();
		dataList.add(this.getString(R.string.note_group_nvg_notes));
		dataList.add(this.getString(R.string.note_group_nvg_members));

		LayoutInflater lf = LayoutInflater.from(this);
		for (int i = 0; i < dataList.size(); i++) {
			RadioButton rb = (RadioButton) lf.inflate(R.layout.nav_radiogroup_item, null);
			// Ids 0 and 1 equal the child indexes, so checkedId serves directly as both the
			// getChildAt index and the tab index.
			rb.setId(i);
			rb.setText(dataList.get(i));
			LayoutParams params = new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			rg_nav_content.addView(rb);
		}

		// Runs before the listener is attached, so it only checks the first button without
		// animating or switching fragments.
		rg_nav_content.getChildAt(0).performClick();

		rg_nav_content.setOnCheckedChangeListener((group, checkedId) -> {
			LogEx.d(TAG, "checkedId= " + checkedId);
			if (null != rg_nav_content.getChildAt(checkedId)) {
				TranslateAnimation animation;
				// Slides from the previous tab's left edge to the new one; both y values are 0, so
				// motion is horizontal only.
				animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(), 0f, 0f);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(50);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				iv_nav_indicator.startAnimation(animation);
				setTabSelection(checkedId);
				// Recorded after the animation starts, so the next switch begins from where this
				// one ends.
				currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
			}
		});
	}

	private void goBackLogic() {
		// With no change no result is set, so the caller receives the platform default of
		// RESULT_CANCELED.
		if (isGroupInfoChanged) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
			setResult(RESULT_OK, resultIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goBackLogic();
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a positive result carrying the change flag counts; rebuilding the action bar
		// refreshes a title the settings may have renamed.
		if (requestCode == START_GROUPSETTING_REQUESTCODE && data != null && resultCode == RESULT_OK) {
			boolean isNeedRefresh = data.getBooleanExtra("isGroupInfoChanged", false);
			if (isNeedRefresh) {
				isGroupInfoChanged = true;
				initActionBar();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (AppBuffer.groupMembers != null && AppBuffer.groupMembers.size() > 0) {
			AppBuffer.groupMembers.clear();
		}
		if (AppBuffer.groupAdmins != null && AppBuffer.groupAdmins.size() > 0) {
			AppBuffer.groupAdmins.clear();
		}

		if(AppBuffer.noteList != null && AppBuffer.noteList.size() > 0){
			AppBuffer.noteList.clear();
		}

		if (AppBuffer.appStackList.contains(this)) {
			AppBuffer.appStackList.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == groupSetIv) {
			Intent intent = new Intent(GroupNoteTabActivity.this, GroupSettingActivity.class);
			intent.putExtra("teId", curTe.getId());
			startActivityForResult(intent, START_GROUPSETTING_REQUESTCODE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 limits this to the first Back event; super then handles the press and
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBackLogic();
		}
		return super.onKeyDown(keyCode, event);
	}

}
