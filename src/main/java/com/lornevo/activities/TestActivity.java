/*
 * A test screen that shows a downsampled splash image and requests the launcher's service list
 * through the command center. Successful results are filtered, stored in list and reported by a
 * toast through the main-thread handler. A failed result or a send that throws posts the error
 * text, which is shown as a toast. It also holds a bitmap-sampling helper and a static helper that
 * wakes the screen and dismisses the keyguard.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.ServicePerDao;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class TestActivity extends Activity {
	private static final String TAG = TestActivity.class.getName();
	/**
	 * Replaced by the command result on success and then filtered in place.
	 */
	List<ServicePerDao> list = new ArrayList<ServicePerDao>();
	private static Demo demo;
	private Window wind;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
		super.onCreate(savedInstanceState);

		// The default header drawable shows whenever the splash bitmap cannot be decoded.
		ImageView view = new ImageView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setImageResource(R.drawable.default_header);

		// Asks for roughly 100 by 200 pixels, so a large splash image is decoded at reduced size
		// rather than at full resolution.
		Bitmap bitmap = decodeSampleBitmap(getResources(), R.drawable.splash, 100, 200);
		if(bitmap != null){
			view.setImageBitmap(bitmap);
		}

		setContentView(view);

		initData();

	}

	private void initData(){
		Log.d(TAG, "initData: ");
		// The result arrives through CommandResultCallBack; if sendCommand throws, the failure is
		// posted to the handler directly.
		Command command = Command.create("/lornevo/ILauncherModule/getServicePerList");
		command.addOnCommandResultListener(new CommandResultCallBack(this));

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETSERVICEPER_FAILE;
			handler.sendMessage(msg);
		}
	}

	private static final int NEED_TURN2_LOGINVIEW = 0;
	private static final int NEED_TURN2_ACUMAINVIEW = 1;
	private static final int GETSERVICEPER_SUCCESS = 2;
	private static final int GETSERVICEPER_FAILE = 3;


	/**
	 * Holds the activity weakly, so a result that arrives after the activity has gone is logged
	 * and dropped.
	 */
	private static class CommandResultCallBack implements Command.OnCommandResultListener{
		private WeakReference<TestActivity> weakReference;
		public CommandResultCallBack(TestActivity activity){
			weakReference = new WeakReference<TestActivity>(activity);
		}
		@Override
		public void onCommandResult(CommandResult result) {
			Log.d(TAG, "onCommandResult: ");
			TestActivity activity = weakReference.get();
			if(activity == null){
				Log.d(TAG, "onCommandResult: activity == null we will drop it !!!");
				return;
			}
			Log.d(TAG, "onCommandResult: result == " + result.toString());
			System.out.println("result:" + result.toString());
			switch (result.getResultType()) {
				case Success: {

					activity.list = (List<ServicePerDao>) result.getResult();
					// Walks from the end so that removals do not shift entries that have not been
					// visited yet. Entries with value 0 or logogram "ck" are dropped.
					for (int i = activity.list.size()-1; i >=0; i--) {
						ServicePerDao spd = activity.list.get(i);
						if (spd.getValue() == 0)
							activity.list.remove(spd);
						if (spd.getLogogram().equals("ck"))
							activity.list.remove(spd);
					}

					Message msg = activity.handler.obtainMessage();
					msg.what = GETSERVICEPER_SUCCESS;
					activity.handler.sendMessage(msg);
					break;
				}
				case Failed: {
					Message msg = activity.handler.obtainMessage();
					msg.what = GETSERVICEPER_FAILE;
					msg.obj = result.getError().getMessage();
					activity.handler.sendMessage(msg);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Turns result codes into UI actions on the main thread. Codes 0 and 1 finish this screen,
	 * after either flagging a login error or opening the main screen.
	 */
	private Handler  handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NEED_TURN2_LOGINVIEW:
					DataUtil.errorAppearNeedTurn2Login(getString(R.string.server_pwschanged_error));
					DataUtil.terminateHailStormService();
					finish();

					break;
				case NEED_TURN2_ACUMAINVIEW:

					Intent acuMainIntent = new Intent(TestActivity.this, AcuMain1Activity.class);
					startActivity(acuMainIntent);
					finish();
					break;
				case GETSERVICEPER_SUCCESS:
					// Only success dismisses the progress dialog; failure just shows its text.
					ProgressDialogUtil.dismiss(TestActivity.this);

					Toast.makeText(TestActivity.this, "get data successed", Toast.LENGTH_LONG).show();

					break;

				case GETSERVICEPER_FAILE:
					// obj holds the error text from either the failed result or the thrown
					// exception.
					String errorInfo = (String) msg.obj;
					Toast.makeText(TestActivity.this, errorInfo, Toast.LENGTH_LONG).show();

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Decodes twice: first only the bounds, to learn the size, then the pixels with the computed
	 * sample size.
	 */
	private Bitmap decodeSampleBitmap(Resources res, int id, int reqWidth, int reqHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);

		options.inSampleSize = caculateSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
		return bitmap;
	}

	/**
	 * Returns the largest power of two at which half of each dimension, divided by it, still
	 * exceeds the request. For example, 1080x1920 with a 100x200 request gives 8 (halves 540 and
	 * 960 pass at 1, 2 and 4, but 540/8 = 67), so it decodes at about 135x240.
	 */
	private int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		int smapleSize = 1;
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;

		Log.d(TAG, "caculateSampleSize: reqWidth == " + reqWidth + " reqHeight == " + reqHeight + " outWidth == " + outWidth + " outHeight == " + outHeight);
		if(outWidth > reqWidth || outHeight > reqHeight){
			int halfOutWidth = outWidth/2;
			int halfOutHeight = outHeight/2;
			while (halfOutWidth/smapleSize > reqWidth && halfOutHeight/smapleSize > reqHeight){
				smapleSize *= 2;
			}
		}

		Log.d(TAG, "caculateSampleSize: smapleSize == " + smapleSize);

		return smapleSize;
	}

	@Override
	protected void onDestroy() {
		LogEx.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LogEx.d(TAG, "onResume()");
		super.onResume();
	}

	class Demo {
		};

		/**
		 * Disables the keyguard through a KeyguardLock, then acquires a wake lock with
		 * ACQUIRE_CAUSES_WAKEUP, which turns the screen on.
		 */
		public static void wakeUpAndUnlock(Context context) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Activity.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
			// 解锁
			kl.disableKeyguard();
			// 获取电源管理器对象
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// 获取PowerManager.WakeLock对象，后面的参数|表示同时传入两个值，最后的是LogCat里用的Tag
			PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
			// 点亮屏幕
			wl.acquire();
			// The wake lock is released at once, so it only triggers the wakeup and does not hold
			// the screen on.
			wl.release();
		}
}
