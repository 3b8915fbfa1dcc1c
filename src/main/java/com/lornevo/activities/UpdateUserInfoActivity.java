package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 修改个人信息
 *
 * Edits one field of the logged-in user's profile, chosen by the extra updateType: name 0,
 * description 1, job 2, department 3, mobile 4, email 5, address 6, first name 7, last name 8;
 * the extra text is the current value. The field alone is sent through
 * /lornevo/IUserModule/updateUsaerInfo, and on success the new value goes back under "resultKey"
 * with RESULT_OK.
 */
public class UpdateUserInfoActivity extends BaseNewActivity {
	private static final String TAG = "UpdateUserInfoActivity";

	public static final int TYPE_NAME = 0;
	public static final int TYPE_DESCRIPTION = 1;
	public static final int TYPE_JOBTITLE = 2;
	public static final int TYPE_DEPARTMENT = 3;
	public static final int TYPE_MOBILE = 4;
	public static final int TYPE_EMAIL = 5;
	public static final int TYPE_ADDRESS = 6;
	public static final int TYPE_FIRSTNAME = 7;
	public static final int TYPE_LASTNAME = 8;

	private static final int MENU_SAVE = 1;
	private static final int UPDATE_SUCCESS = 0;
	private static final int UPDATE_FAILED = 1;

	private int updateType;
	private EditText infoEt;
	private String newText;

	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.update_user_info);
		updateType = getIntent().getIntExtra("updateType", TYPE_NAME);
		initActionBar();
		infoEt = (EditText) findViewById(R.id.update_info_et);
		String text = getIntent().getStringExtra("text");
		if (text != null) {
			infoEt.setText(text);
			infoEt.setSelection(text.length());
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			String[] titles = getResources().getStringArray(R.array.update_user_info_titles);
			if (updateType >= 0 && updateType < titles.length) {
				actionBar.setTitle(titles[updateType]);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SAVE, Menu.NONE, R.string.update_info_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SAVE) {
			String text = infoEt.getText().toString().trim();
			// A user without a name cannot be shown, the other fields may be cleared.
			if (updateType == TYPE_NAME && text.length() == 0) {
				Toast.makeText(this, getString(R.string.update_info_name_empty_notice), Toast.LENGTH_LONG).show();
				return true;
			}
			updateUserInfo(text);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The arguments of updateUsaerInfo: name, description, pwd, gender, jobTitle, department,
	 * email, phone, address, icon, first name, last name. Only the edited one is set.
	 */
	static Object[] getUpdateArgs(int updateType, String text) {
		Object[] args = new Object[12];
		switch (updateType) {
			case TYPE_NAME:
				args[0] = text;
				break;
			case TYPE_DESCRIPTION:
				args[1] = text;
				break;
			case TYPE_JOBTITLE:
				args[4] = text;
				break;
			case TYPE_DEPARTMENT:
				args[5] = text;
				break;
			case TYPE_MOBILE:
				args[7] = text;
				break;
			case TYPE_EMAIL:
				args[6] = text;
				break;
			case TYPE_ADDRESS:
				args[8] = text;
				break;
			case TYPE_FIRSTNAME:
				args[10] = text;
				break;
			case TYPE_LASTNAME:
				args[11] = text;
				break;
			default:
				break;
		}
		return args;
	}

	private void updateUserInfo(String text) {
		newText = text;
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
		Command cmd = Command.create("/lornevo/IUserModule/updateUsaerInfo", getUpdateArgs(updateType, text));
		cmd.addOnCommandResultListener(result -> {
			Message msg = handler.obtainMessage();
			if (result.getResultType() == CommandResult.ResultType.Success) {
				msg.what = UPDATE_SUCCESS;
			} else {
				msg.what = UPDATE_FAILED;
				msg.obj = result.getError().getMessage();
			}
			handler.sendMessage(msg);
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			LogEx.e(TAG, "updateUserInfo() " + e.getMessage());
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<UpdateUserInfoActivity> weakReference;

		MyHandler(UpdateUserInfoActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateUserInfoActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			ProgressDialogUtil.dismiss(activity);
			switch (msg.what) {
				case UPDATE_SUCCESS:
					Intent intent = new Intent();
					intent.putExtra("resultKey", activity.newText);
					activity.setResult(RESULT_OK, intent);
					activity.finish();
					break;
				case UPDATE_FAILED:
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
