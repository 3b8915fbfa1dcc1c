/*
 * Hosts a notes list fragment under a two-tab radio header whose outer layout is hidden. The first
 * tab and the default index show one lazily created NoteListFragment in the container. Tapping a
 * tab slides a half-width indicator under it and swaps the fragment. The activity adds itself to
 * AppBuffer.appStackList on create, and on destroy removes itself and clears the shared group and
 * timeline caches. A new intent carrying the timeline marker re-selects the first tab and
 * refreshes the list.
 */
package com.lornevo.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

public class AcuNotifyActivity extends FragmentActivity implements View.OnClickListener {
	
	private static final String TAG = AcuNotifyActivity.class.getCanonicalName();
	
	public static final int START_GROUPSETTING_REQUESTCODE = 0x0;
	public static final String TYPE_TURN2_KEY = "turn2key";
	public static final String TYPE_TURN2_TIMELINE = "turn2timeline";
	private FragmentManager fragmentManager;
	private RadioGroup rg_nav_content;
	private NoteListFragment noteListFragment;
	private int currentIndicatorLeft = 0;  //the indicator position, default 0
	private List<String> nvgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		LogEx.d(TAG, "AcuNotifyActivity onCreate() Bundle != null : " + (savedInstanceState != null) + " this= " + AcuNotifyActivity.this);
		// Window features must be requested before super.onCreate and setContentView install the
		// content.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acu_notify);
		AppBuffer.appStackList.add(this);
		initActionBar();
		initNavigationHeader();
		// Assigned after initNavigationHeader, which does not switch fragments, and before
		// initView, which does.
		fragmentManager = getSupportFragmentManager();
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogEx.d(TAG, "AcuNotifyActivity onNewIntent() this= " + AcuNotifyActivity.this);
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see this one and not the launch
		// intent.
		setIntent(intent);
		if (intent != null) {
			String type = intent.getStringExtra(TYPE_TURN2_KEY);
			if (type != null) {
				//refresh the timeline, set the navigation to Notes, change to the timeline layout
				if (type.equals(TYPE_TURN2_TIMELINE)) {
					//set the navigation, show timeline
					setTabSelection(0);
					//set the data to timeline
					noteListFragment.doRefresh();
				}
			}
		}
	}
	
	private void initActionBar() {
		
		//set the actionbar title,background,back image 
		ActionBar mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			ActionBarUtil.setBackgroundDrawable(mActionBar, this);
			ActionBarUtil.setHomeAsUpIndicatorLogic(mActionBar, R.drawable.actionbar_back);
			mActionBar.setTitle(R.string.acu_notify_title);
		}
	}
	
	private void initView() {
		//set the default tab selection
		setTabSelection(0);
	}
	
	public void switchContent(ListFragment to) {
		FragmentTransaction preNextTransaction = fragmentManager.beginTransaction();
		//replace the current fragment in the container
        preNextTransaction.replace(R.id.group_note_fragment, to).commitAllowingStateLoss();
    }
	
	//according to the index, show the matching fragment
	private void setTabSelection(int index) {
		
    	ListFragment fragment = null;
		switch (index) {
			case 0:
				// One instance is created once and reused on every later selection.
				if (noteListFragment == null) {
					noteListFragment = new NoteListFragment(true, null);
				}
				fragment = noteListFragment;
				break;
			case 1:
				break;
			default:
				if (noteListFragment == null) {
					noteListFragment = new NoteListFragment(true, null);
				}
				fragment = noteListFragment;
				break;
		}
		
		switchContent(fragment);
	}
	
	/**
     * init the navigation header and its tabs
     */
	private void initNavigationHeader() {
		
		((RelativeLayout) findViewById(R.id.nvg_layout)).setVisibility(View.GONE);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		final ImageView iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        // Each of the two tabs and the indicator get half the screen width, for example 540 px on
        // a 1080 px screen.
        int screenW = dm.widthPixels;  
        int allW = screenW;  
        
        ViewGroup.LayoutParams lp = iv_nav_indicator.getLayoutParams();  
        lp.width = allW / 2;  
        iv_nav_indicator.setLayoutParams(lp);
        
        nvgList = new ArrayList<String>();
        nvgList.add(this.getString(R.string.note_group_nvg_notes));
        nvgList.add(this.getString(R.string.note_group_nvg_members));
        
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < nvgList.size(); i++) {
        	RadioButton rb = (RadioButton)inflater.inflate(R.layout.nav_radiogroup_item, null);
        	// Button ids equal their list positions, so checkedId in the listener serves both as
        	// child index and as tab index.
        	rb.setId(i);
        	rb.setText(nvgList.get(i));
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(allW / 2, ViewGroup.LayoutParams.MATCH_PARENT);           
        	rb.setLayoutParams(params);
            rg_nav_content.addView(rb);
        }
        // Checks the first tab before the listener is attached, so this click does not call
        // setTabSelection while fragmentManager is still unset.
        rg_nav_content.getChildAt(0).performClick();
        
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				LogEx.d(TAG, "checkedId= " + checkedId);
				//move the indicator to the checked tab
				if (rg_nav_content.getChildAt(checkedId) != null) {
					// Animates from where the last animation left the indicator to the left edge
					// of the checked tab, for example 0 to 540 px when the second tab is chosen.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft,
							rg_nav_content.getChildAt(checkedId)
									.getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					//set the default animation time to 50ms
					animation.setDuration(50);
					// Keeps the indicator drawn at the end position, since a view animation does
					// not move its layout.
					animation.setFillAfter(true);

					// execute the translate animation
					iv_nav_indicator.startAnimation(animation);
					
					//get the selection fragment, and set to the according layout
					setTabSelection(checkedId);
					
					// Stored so the next animation starts from this tab's position.
					currentIndicatorLeft = rg_nav_content.getChildAt(checkedId).getLeft();
				}
		}
      });
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			goBackLogic();
			// The Up button runs the same back step as the hardware key and then closes the
			// activity.
			finish();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onDestroy() {
		
		LogEx.d(TAG, "AcuNotifyActivity onDestroy() this= " + AcuNotifyActivity.this);
		//clear the cache data
		if (AppBuffer.groupMembers != null && AppBuffer.groupMembers.size() > 0) {
			AppBuffer.groupMembers.clear();
		}
		
		if (AppBuffer.groupAdmins != null && AppBuffer.groupAdmins.size() > 0) {
			AppBuffer.groupAdmins.clear();
		}
		
		if (AppBuffer.timeLineDataList != null && AppBuffer.timeLineDataList.size() > 0) {
			AppBuffer.timeLineDataList.clear();
		}
		
		if (AppBuffer.appStackList.contains(this)) {
			AppBuffer.appStackList.remove(this);
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled. Held-key repeats skip goBackLogic, and the default back
		// handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBackLogic();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBackLogic() {
	}
}
