package com.lornevo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lornevo.R;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.storage.UserStorage;
import com.lornevo.util.LogEx;

/**
 * The launcher screen and the landing screen of every logout. It shows the splash image and routes
 * to the main screen when a logged-in user is stored (status NORMAL with a session id), otherwise
 * to the login screen. Its extras (a share from another app, a notification's target) go on to the
 * next screen unchanged.
 */
public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getName();

	private static final int NEED_TURN2_LOGINVIEW = 0;
	private static final int NEED_TURN2_ACUMAINVIEW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogEx.d(TAG, "onCreate() savedInstanceState = " + savedInstanceState);
		super.onCreate(savedInstanceState);

		ImageView view = new ImageView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setImageResource(R.drawable.splash);
		setContentView(view);

		// Posted, so the splash is drawn before the next screen starts.
		handler.sendEmptyMessage(isUserLoggedIn() ? NEED_TURN2_ACUMAINVIEW : NEED_TURN2_LOGINVIEW);
	}

	/**
	 * Read straight from the "lornevoUser" preferences that UserStorage writes at login and clears
	 * at logout, so no storage needs to be loaded to decide.
	 */
	private boolean isUserLoggedIn() {
		SharedPreferences sp = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		boolean loggedIn = sp.getInt(UserStorage.SPKEY_USER_STATUS, UserStorage.NO_USER) == UserStorage.NORMAL
				&& sp.getString(UserStorage.SPKEY_CURRENT_USER, null) != null
				&& sp.getString(UserStorage.SPKEY_CURRENT_SID, null) != null;
		LogEx.d(TAG, "isUserLoggedIn() == " + loggedIn);
		return loggedIn;
	}

	private void turn2(Class<?> target) {
		Intent intent = new Intent(this, target);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Created on the main thread with the activity, so the navigation runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case NEED_TURN2_LOGINVIEW:
					turn2(CommonLoginActivity.class);
					break;
				case NEED_TURN2_ACUMAINVIEW:
					turn2(AcuMain1Activity.class);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
