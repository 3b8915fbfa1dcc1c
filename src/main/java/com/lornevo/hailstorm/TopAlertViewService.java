/*
 * Shows a small overlay window with one button as soon as the service is created, and removes it
 * when the service is destroyed. onCreate() inflates R.layout.test and adds it through
 * WindowManager with flags that wake the screen and show it over the lock screen. A click on
 * alert_btn shows a toast and calls stopSelf(), which leads to onDestroy() and removeNow().
 * Binding is not supported, since onBind() returns null.
 */
package com.lornevo.hailstorm;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.util.LogEx;

public class TopAlertViewService extends Service {
	private static final String TAG = TopAlertViewService.class.getName();
	View mView; 
	Context cx;
	@Override
	public IBinder onBind(Intent arg0) {
		LogEx.d(TAG, "onBind()");
		return null;
	}
	
	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void	onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		
		LogEx.d(TAG, "onCreate()");
		super.onCreate();
		
		cx = com.lornevo.runtime.Runtime.getInstance().getContext();
		WindowManager mWindowManager = 
		(WindowManager) this.getSystemService(WINDOW_SERVICE);

		LayoutInflater inflate = 
		(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);		
		
		// No parent is passed because the view is attached to the window manager rather than to a
		// view hierarchy.
		mView = inflate.inflate(R.layout.test, null);	

		mView.findViewById(R.id.alert_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				LogEx.d(TAG, "OnClickListener()");
				Toast.makeText(TopAlertViewService.this, "Clicked the alert button", Toast.LENGTH_LONG).show();
				stopSelf();
			}		
		});

		// The window is 300 by 200 pixels at x 0, y 0. The system-error window type places the
		// view above other apps. The flags keep the screen on, turn it on, dismiss the keyguard
		// and show the view over the lock screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
			300, 200, 0, 0, 
			WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,

			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
			PixelFormat.RGBA_8888);

        mWindowManager.addView(mView, lp);		
	}
	@Override
	public void onDestroy() {
		LogEx.d(TAG, "onDestroy()");
		super.onDestroy();
		removeNow();
	}
	
	/**
	 * Detaches the overlay that onCreate() added; it does nothing when onCreate() never inflated a
	 * view.
	 */
	public void removeNow() {
		if(mView != null){
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
			wm.removeView(mView);
		}
	}
	
	private void showSystemDialog(){

		View view = View.inflate(cx, R.layout.test,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(cx);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.getWindow().
			addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
			WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if(display.getHeight() > display.getWidth() ){//竖屏
			params.width = (int) (display.getWidth()*1.0);
		}else{
			params.width = (int) (display.getWidth()*0.5);
		}
		dialog.getWindow().setAttributes(params);

		Button btn =(Button) view.findViewById(R.id.alert_btn);

		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(cx, "you clicked btn", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
