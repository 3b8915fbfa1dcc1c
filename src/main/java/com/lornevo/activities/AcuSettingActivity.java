/*
 * A settings screen whose rows open other screens, toggle vibration and sound through preference
 * commands, and sign the user out. On create it loads the stored account permissions before it
 * builds the views, because initView reads them to decide whether to hide the location row. Each
 * switch keeps its on/off state in its ImageView tag. changeSwicherState flips that tag and passes
 * the old state to changeSwicherValue, which picks the enable or disable command. Logout runs its
 * command on a background thread, then sHandler broadcasts a logout event, finishes this screen
 * and opens the splash screen.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.AccountPerm;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.Utils;

import org.command.CommandCenter;
import org.exception.MException;

public class AcuSettingActivity extends BaseNewActivity implements View.OnClickListener {

	RelativeLayout profileLayout;
	RelativeLayout shockLayout;
	RelativeLayout voiceLayout;
	RelativeLayout notifyLayout;
	RelativeLayout feedbackLayout;
	RelativeLayout aboutLayout;
	RelativeLayout chatSetLayout;
	RelativeLayout locationLayout;
	RelativeLayout logOutLayout;

	ImageView shockIv;
	ImageView voiceIv;

	/**
	 * These are the message codes that sHandler switches on. SHOW_LOGOUT_CONFIRM_DIALOG is instead
	 * the dialog id that is passed to showDialog and checked in onCreateDialog.
	 */
	private static final int LOGOUT_FAILED = 1;
	private static final int LOGOUT_SUCCESS = 0;
	private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;

	/**
	 * Set once in initData. It stays null if nothing is stored or reading fails, and in that case
	 * initView never hides the location row.
	 */
	private AccountPerm accountPerm;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.setting);
		initActionBar();
		// initData must run before initView, because initView reads accountPerm to decide whether
		// the location row is shown.
		initData();
		initView();
	}

	private void initData() {
		SharedPreferences sharedPreferences = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		try {
			// Any Throwable from reading the stored object or from the cast is printed and
			// swallowed, which leaves accountPerm null.
			this.accountPerm = (AccountPerm) ObjectPersistent.getObject(sharedPreferences, "accountPerm");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar,this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.actionbar_title_setting));
		}
	}

	private void initView() {
		profileLayout = (RelativeLayout) findViewById(R.id.profile_layout);
		shockLayout = (RelativeLayout) findViewById(R.id.shock_layout);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
		notifyLayout = (RelativeLayout) findViewById(R.id.notify_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		chatSetLayout = (RelativeLayout) findViewById(R.id.chatset_layout);
		locationLayout = (RelativeLayout) findViewById(R.id.location_layout);
		logOutLayout = (RelativeLayout) findViewById(R.id.logout_layout);

		shockIv = (ImageView) findViewById(R.id.shock_iv);
		voiceIv = (ImageView) findViewById(R.id.voice_iv);

		profileLayout.setOnClickListener(this);
		notifyLayout.setOnClickListener(this);
		shockLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		chatSetLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		logOutLayout.setOnClickListener(this);
		shockIv.setOnClickListener(this);
		voiceIv.setOnClickListener(this);

		// These three rows are hidden, although their click listeners and switch images are still
		// set up in this method.
		profileLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		shockLayout.setVisibility(View.GONE);

		// A missing preference gives null here, so the switch gets no tag; changeSwicherState
		// treats a null tag the same as off.
		Boolean vibration = (Boolean) getRuntime().getPreference().get("vibration");
		Boolean sound = (Boolean) getRuntime().getPreference().get("sound");
		// The tag is set only for the on state, so a switch that starts off has no tag until its
		// first toggle.
		if (null != vibration && vibration) {
			shockIv.setImageResource(R.drawable.btn_check_on_normal);
			shockIv.setTag(true);
		}
		if (null != sound && sound) {
			voiceIv.setImageResource(R.drawable.btn_check_on_normal);
			voiceIv.setTag(true);
		}
		SharedPreferences sharedpreferences = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		String firmDomain = sharedpreferences.getString("firmdomain", null);
		// The location entry is only hidden outside the "aculearn" domain when the account may not define it
		if (firmDomain == null || !firmDomain.toLowerCase().equals("aculearn")) {
			if (accountPerm != null) {
				int perm_config_locationalert = accountPerm.getLocationAlertUserDefine();
				// Zero means the location alert is not user-definable. The row is hidden, and the
				// chat row takes the whole-item background.
				if (perm_config_locationalert == 0) {
					locationLayout.setVisibility(View.GONE);
					chatSetLayout.setBackgroundResource(R.drawable.contact_item_whole_selector);
				}
			}
		}
	}

	/**
	 * The tag is the state before the tap. For a true tag, the off image is shown, the tag becomes
	 * false, and changeSwicherValue gets true so it disables the setting. For a false or null tag,
	 * it gets false and enables the setting. Example: shockIv with tag true ends with tag false
	 * and a call to disableVibration.
	 */
	private void changeSwicherState(ImageView imageview) {
		Boolean checkstate = (Boolean) imageview.getTag();
		if (checkstate != null && checkstate) {
			imageview.setImageResource(R.drawable.btn_check_off_normal);
			imageview.setTag(false);
			changeSwicherValue(true, imageview);
		} else {
			imageview.setImageResource(R.drawable.btn_check_on_normal);
			imageview.setTag(true);
			changeSwicherValue(false, imageview);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == SHOW_LOGOUT_CONFIRM_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.confirmlogout)).setCancelable(true)
					.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
						showLoadingDialog();
						new LogOutThread().start();
					})
					.setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
			AlertDialog alert = builder.create();
			alert.show();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * curIsOn is the state before the toggle. v may be either the row or its ImageView, and both
	 * map to the same command. A view that matches neither pair does nothing.
	 */
	private void changeSwicherValue(boolean curIsOn, View v) {
		if (curIsOn) {
			if (shockLayout == v || shockIv == v) {
				disableVibration();
			} else if (voiceLayout == v || voiceIv == v) {
				disableSound();
			}

		} else {
			if (shockLayout == v || shockIv == v) {
				enableVibration();
			} else if (voiceLayout == v || voiceIv == v) {
				enableSound();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// This branch has no return, so control falls through the later checks, none of which
		// match profileLayout.
		if (v == profileLayout) {
			turn2Profile();
		}
		if (v == shockLayout) {
			changeSwicherState(shockIv);
			return;
		}
		if (v == voiceLayout) {
			changeSwicherState(voiceIv);
			return;
		}
		if (v == notifyLayout) {
			turn2NotifySetting();
			return;
		}
		if (v == feedbackLayout) {
			Utils.call4SysEmail(this, getString(R.string.support_email), getString(R.string.support_email_subject));
			return;
		}
		if (v == aboutLayout) {
			turn2About();
			return;
		}
		if (v == chatSetLayout) {
			startActivity(new Intent(this, ChatSettingActivity.class));
			return;
		}
		if (v == locationLayout) {
			turn2LocationSeverSet();
			return;
		}
		if (v == logOutLayout) {
			showDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
			return;
		}
		// A tap on the switch image itself toggles the switch the same way as a tap on its row.
		if (v == shockIv) {
			changeSwicherState(shockIv);
			return;
		}
		if (v == voiceIv) {
			changeSwicherState(voiceIv);
			return;
		}
	}

	/**
	 * Each preference helper sends one command path to CommandCenter. An MException is only
	 * printed, so the switch image and tag keep their new state even if the command fails.
	 */
	private void enableSound() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableSound");
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	private void disableSound() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableSound");
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	private void disableVibration() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/disableVibration");
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	private void enableVibration() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/enableVibration");
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cancel pattern is a regular expression, so cancelling the spinner cancels every command
	 * under /lornevo/, not only logout.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	/**
	 * Runs on LogOutThread. The finally block posts LOGOUT_SUCCESS whether executeCommand returns
	 * or throws, so the handler always takes the signed-out path.
	 */
	private void logOut() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/logout");
		} catch (MException e) {
			e.printStackTrace();
		} finally {
			sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
		}
	}

	/**
	 * Keeps the logout command off the thread that handles the UI. No Runnable was given to this
	 * Thread, so super.run() adds nothing after logOut.
	 */
	private class LogOutThread extends Thread {
		@Override
		public void run() {
			logOut();
			super.run();
		}

	}

	/**
	 * The Handler is built without a Looper argument, so it binds to the thread that creates the
	 * activity. handleMessage then runs on that thread, where dialogs, toasts and activity changes
	 * are allowed.
	 */
	private Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This case expects msg.obj to be the String shown in the toast.
			case LOGOUT_FAILED:
				ProgressDialogUtil.dismiss(AcuSettingActivity.this);
				String t = (String) msg.obj;
				Toast.makeText(AcuSettingActivity.this, t, Toast.LENGTH_LONG).show();
				break;
			case LOGOUT_SUCCESS:
				ProgressDialogUtil.dismiss(AcuSettingActivity.this);
				// LocalBroadcastManager delivers this tab-badge intent only to receivers
				// registered inside this app's process.
				Intent intent = new Intent(AppBuffer.TABBADGE);
				intent.putExtra("type", DataUtil.TABBADGE_TYPE_LOGOUT);
				LocalBroadcastManager.getInstance(AcuSettingActivity.this).sendBroadcast(intent);
				AcuSettingActivity.this.finish();
				ProgressDialogUtil.dismiss(AcuSettingActivity.this);
				Intent loginintent = new Intent(AcuSettingActivity.this, SplashActivity.class);
				startActivity(loginintent);
				// The data reset runs after SplashActivity is started and after finish has been
				// requested for this screen.
				DataUtil.reSetDataBeforTurn2LoginActivity(null);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each turn2 helper starts one screen with an explicit intent and leaves this screen on the
	 * back stack.
	 */
	private void turn2Profile() {
		Intent intent = new Intent(this, LoginerProfileActivity.class);
		startActivity(intent);
	}

	private void turn2NotifySetting() {
		Intent intent = new Intent(this, NotifySettingActivity.class);
		startActivity(intent);
	}

	private void turn2About() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void turn2LocationSeverSet() {
		Intent intent = new Intent(this, LocationSettingActivity.class);
		startActivity(intent);
	}

}
