/*
 * Shows the signed-in user's name, account and icon, and lets the user open their profile, open
 * settings or log out. onAttach stores the host activity and onDetach clears it, and most
 * callbacks check isAdded() and that reference before using it. Logging out runs in this order: a
 * confirm dialog, then a loading dialog, then LogOutThread runs the logout command off the UI
 * thread, then a message to sHandler broadcasts a logout tab-badge event, finishes the host and
 * starts SplashActivity. The user fields are refilled from the runtime's current user in each
 * onResume.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.LoginerProfileActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.command.CommandCenter;
import org.exception.MException;

/**
 *  我的
 */
public class MyFragment extends Fragment implements View.OnClickListener{
	
	/**logcat tag*/
	private static final String TAG = "MyFragment";
		
	/**
	 * Message codes for sHandler. LogOutThread's logOut posts the success code; the failed branch
	 * reads a String from msg.obj.
	 */
	private static final int LOGOUT_SUCCESS = 0;
	private static final int LOGOUT_FAILED = 1;
	
	/**
	 * Set in onAttach and nulled in onDetach, so a null value means the fragment is no longer
	 * attached.
	 */
	private AppCompatActivity activity;
	private SimpleUser curUser;
	
	RelativeLayout userRl,settingRl,logoutLayout;
	RoundedImageView roundedImageView;
	TextView userNameTv,userAcountTv,settignTv;


	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the fragment. This lets the background logout thread hand its result back to UI code.
	 */
	private Handler  sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The logout can finish after the fragment is detached; the message is then dropped
			// rather than touching a null activity.
			if(!isAdded() || null == activity)
			{
				return;
			}
			switch (msg.what) {
				case LOGOUT_SUCCESS:
					ProgressDialogUtil.dismiss(activity);
					// Other screens listen for AppBuffer.TABBADGE locally; the "type" extra tells
					// them this is a logout.
					Intent intent = new Intent(AppBuffer.TABBADGE);
					intent.putExtra("type",DataUtil.TABBADGE_TYPE_LOGOUT);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					activity.finish();
					ProgressDialogUtil.dismiss(activity);

					// The splash screen is started from this fragment's context after the host is
					// told to finish, and DataUtil then clears its data ahead of the login flow.
					Intent turnIntent = new Intent(activity, SplashActivity.class);
					startActivity(turnIntent);
					DataUtil.reSetDataBeforTurn2LoginActivity(null);

					break;
				case LOGOUT_FAILED:					
					ProgressDialogUtil.dismiss(activity);
					String info = (String)msg.obj;
					Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
					break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false, because the fragment manager adds the
		// returned view to the container itself.
		View view = inflater.inflate(R.layout.fragment_my, container,false);
		roundedImageView = (RoundedImageView) view.findViewById(R.id.fragment_my_user_roundIv);
		userRl = (RelativeLayout) view.findViewById(R.id.fragment_my_user_Ll);
		userNameTv = (TextView) view.findViewById(R.id.fragment_my_username_tv);
		userAcountTv = (TextView) view.findViewById(R.id.fragment_my_userAcount_tv);
		settingRl = (RelativeLayout) view.findViewById(R.id.fragment_my_setting_Rl);
		settignTv = (TextView) view.findViewById(R.id.fragment_my_setting_tv);
		logoutLayout = (RelativeLayout) view.findViewById(R.id.f_logout_layout);
		roundedImageView.setOnClickListener(this);
		userRl.setOnClickListener(this);
		settingRl.setOnClickListener(this);
		settignTv.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		// Icon styling and the nickname length limit are set once here; onResume only fills in the
		// text and image.
		ImageUtil.initIv2RoundCorner(roundedImageView);
		Utils.setMaxTvLength(userNameTv, AppBuffer.MAX_NICKNAME_LENGTH);
		initActionBar();
		setHasOptionsMenu(false);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The user is re-read on every resume, so edits made on the profile screen show up when
		// the user returns. A null user leaves the previous text in place.
		curUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
		if(curUser != null){
			userNameTv.setText(curUser.getName());
			userAcountTv.setText(curUser.getAccount());
			AcuImageLoader.setUserIconToView(activity,curUser.getIcon(), roundedImageView,
                    false);
		}
	}
	
	/**
	 * Does nothing if the fragment is not attached or the host has no support action bar.
	 */
	private void initActionBar() {
		if (!isAdded()) return;
		if (null == activity) return;
		ActionBar actionBar = activity.getSupportActionBar();	
		if(null == actionBar)return ;
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(getString(R.string.buttom_my));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_my_user_Ll:
		case R.id.fragment_my_user_roundIv:	
			// The avatar and the user row share one case, so both open the profile screen.
			if (!isAdded() || null == activity) return;
            Intent intent = new Intent(activity, LoginerProfileActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.fragment_my_setting_Rl:
		case R.id.fragment_my_setting_tv:
			if (!isAdded() || null == activity) return;
			startActivity(new Intent(activity, SettingActivity.class));
			break;
			case R.id.f_logout_layout:

				if (!isAdded() || null == activity) return;
				// The logout work starts only when the user presses the positive button;
				// cancelling or the negative button just closes the dialog.
				new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.confirmlogout))
						.setCancelable(true)
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The loading dialog is shown before the thread starts,
										// and sHandler dismisses it when the result arrives.
										showLoadingDialog();
										LogOutThread task = new LogOutThread();
										task.start();

									}
								})
						.setNegativeButton(getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Runs logOut on a plain thread so the command call does not block the UI thread.
	 */
	private class LogOutThread extends Thread {
		@Override
		public void run() {
			logOut();
			super.run();
		}
	}
	
/**
 * 注销
 */
	private void logOut() {
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IUserModule/logout");
		} catch (MException e) {
			e.printStackTrace();
		}finally {
			// The message is sent from finally, so sHandler receives it after the command call
			// returns or throws.
			sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
		}
	}

	/**
	 * Cancelling the loading dialog cancels every command matching "/lornevo/.*", not only the
	 * logout.
	 */
	protected void showLoadingDialog() {
		if(!isAdded()) return;
		if(null == activity) return;
		ProgressDialogUtil.showLoading(activity,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 取消本界面所有异步任务
						CommandCenter.getInstance().cancelCommand("/lornevo/.*");
						dialog.dismiss();

					}
				});
	}
	@Override
	public void onAttach(Activity activity) {
		// The cast assumes the host is an AppCompatActivity, which initActionBar needs for
		// getSupportActionBar().
		this.activity = (AppCompatActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Cleared so that the handler, the dialogs and the click guards see that the fragment is
		// detached.
		activity = null;
		super.onDetach();
	}
}
