package com.lornevo.activities.developer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.LogEx;

/**
 * Hidden developer page, reached by tapping the avatar on the login page or the logo on the about
 * page five times. It switches "isDebug": the account and download clients then use the test
 * servers, and a logout that the server refuses still ends the local session.
 */
public class DeveloperSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "DeveloperSettingsActivity";
	public static final String SPKEY_IS_DEBUG = "isDebug";

	private CompoundButton debugSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developer_settings);
		initActionBar();
		debugSwitch = (CompoundButton) findViewById(R.id.developer_debug_switch);
		debugSwitch.setChecked(isDebug());
		// Attached after the initial state is set, so opening the page writes nothing.
		debugSwitch.setOnCheckedChangeListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(R.string.developer_settings_title);
		}
	}

	/**
	 * The account and download clients read the flag from the user preferences, the logout path
	 * from the config preferences; the user preferences decide what is shown here.
	 */
	private boolean isDebug() {
		return SharePreferenceStorage.getSharedPreferences().getBoolean(SPKEY_IS_DEBUG, false);
	}

	/**
	 * Written to both preference files so every reader sees the same value. The account client
	 * picks its base URL once, so the change applies fully after a restart.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LogEx.d(TAG, "isDebug changed to " + isChecked);
		SharedPreferences.Editor userEditor = SharePreferenceStorage.getSharedPreferences().edit();
		userEditor.putBoolean(SPKEY_IS_DEBUG, isChecked).apply();
		SharedPreferences.Editor configEditor = SharePreferenceStorage.getConfigSharedPreferences().edit();
		configEditor.putBoolean(SPKEY_IS_DEBUG, isChecked).apply();
		Toast.makeText(this, R.string.developer_restart_notice, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
