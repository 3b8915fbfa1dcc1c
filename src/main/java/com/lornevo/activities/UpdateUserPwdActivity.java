package com.lornevo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 修改密码
 *
 * Changes the logged-in user's password through /lornevo/IUserModule/updateUsaerInfo; the new
 * password is sent Base64-encoded, as at login. Opened from the profile and the settings, and
 * after a login the server marked for a password change (extras isForceChange, changePwdReason):
 * then a successful change tells the login screen (COMMONLOGIN_ACTION type 170), which goes on to
 * the main screen.
 */
public class UpdateUserPwdActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "UpdateUserPwdActivity";

	private static final int UPDATE_PWD_SUCCESS = 0;
	private static final int UPDATE_PWD_FAILED = 1;

	private EditText newPwdEt;
	private EditText confirmPwdEt;
	private boolean isForceChange;

	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.update_user_pwd);
		isForceChange = getIntent().getBooleanExtra("isForceChange", false);
		initActionBar();

		newPwdEt = (EditText) findViewById(R.id.update_pwd_new_et);
		confirmPwdEt = (EditText) findViewById(R.id.update_pwd_confirm_et);
		findViewById(R.id.update_pwd_done_btn).setOnClickListener(this);
		TextView reasonTv = (TextView) findViewById(R.id.update_pwd_reason_tv);
		String reason = getIntent().getStringExtra("changePwdReason");
		if (isForceChange && !TextUtils.isEmpty(reason)) {
			reasonTv.setVisibility(View.VISIBLE);
			reasonTv.setText(reason);
		} else {
			reasonTv.setVisibility(View.GONE);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.update_pwd_title));
		}
	}

	@Override
	public void onClick(View v) {
		String newPwd = newPwdEt.getText().toString().trim();
		String confirmPwd = confirmPwdEt.getText().toString().trim();
		if (newPwd.length() == 0) {
			Toast.makeText(this, getString(R.string.update_pwd_empty_notice), Toast.LENGTH_LONG).show();
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			Toast.makeText(this, getString(R.string.update_pwd_notmatch_notice), Toast.LENGTH_LONG).show();
			return;
		}
		updatePwd(Base64.encodeToString(newPwd.getBytes(), Base64.DEFAULT));
	}

	private void updatePwd(String pwd) {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
		Command cmd = Command.create("/lornevo/IUserModule/updateUsaerInfo",
				null, null, pwd, null, null,
				null, null, null, null,
				null, null, null);
		cmd.addOnCommandResultListener(result -> {
			Message msg = handler.obtainMessage();
			if (result.getResultType() == CommandResult.ResultType.Success) {
				msg.what = UPDATE_PWD_SUCCESS;
			} else {
				msg.what = UPDATE_PWD_FAILED;
				msg.obj = result.getError().getMessage();
			}
			handler.sendMessage(msg);
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			LogEx.e(TAG, "updatePwd() " + e.getMessage());
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_PWD_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	private void dealWithUpdateSuccess() {
		Toast.makeText(this, getString(R.string.update_pwd_success), Toast.LENGTH_LONG).show();
		if (isForceChange) {
			// The change the server asked for is done, also for the next start.
			getRuntime().setNeedChangePwd(false);
			getRuntime().setChangePwdReason(null);
			getSharedPreferences("lornevoUser", Context.MODE_PRIVATE).edit()
					.remove("needChangePwd").remove("changePwdReason").apply();
			Intent intent = new Intent(AppBuffer.COMMONLOGIN_ACTION);
			intent.putExtra("type", 170);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		finish();
	}

	private static class MyHandler extends Handler {
		private final WeakReference<UpdateUserPwdActivity> weakReference;

		MyHandler(UpdateUserPwdActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateUserPwdActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			ProgressDialogUtil.dismiss(activity);
			switch (msg.what) {
				case UPDATE_PWD_SUCCESS:
					activity.dealWithUpdateSuccess();
					break;
				case UPDATE_PWD_FAILED:
					String error = (String) msg.obj;
					if (!TextUtils.isEmpty(error)) {
						Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
