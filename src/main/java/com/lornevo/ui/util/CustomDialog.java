/*
 * Fixed-size, centered progress dialog that shows either a percentage bar or a downloaded size,
 * along with a message and a cancel button. The constructor sizes the window and looks up the
 * views. The update methods then switch which indicator is visible on each call, and each of them
 * hides the loading bar.
 */
package com.lornevo.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;

public class CustomDialog extends Dialog {
	
	private TextView msg;
	private TextView dLength;
	private Button cancel;
	private ProgressBar loadingBar;
	private ProgressBar pbar;
	private static int default_width = 300; 
	private static int default_height = 200;
	public static int MODEL_PROGRESS  = 0;
	public static int MODEL_DLENGTH   = 1;
	
	public CustomDialog(Context context) {
		super(context, R.style.Theme_dialog);
		setContentView(R.layout.my_dialog);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float density = getDensity(context);
		// Sizes are in dp scaled by screen density; at density 2 the window is 600 by 400 pixels.
		lp.width = (int) (default_width * density);
		lp.height = (int) (default_height * density);
		lp.gravity = Gravity.CENTER;

		dialogWindow.setAttributes(lp);
		// Touches outside the window do not dismiss it.
		this.setCanceledOnTouchOutside(false);
		msg = (TextView)this.findViewById(R.id.d_msg);
		dLength = (TextView)findViewById(R.id.downloadedlength);
		cancel = (Button)this.findViewById(R.id.btn_cacel);
		loadingBar = (ProgressBar)findViewById(R.id.loadingbar);
		pbar = (ProgressBar)this.findViewById(R.id.progressbar);
		// With a maximum of 100, updateProgressBar expects a percentage from 0 to 100.
		pbar.setMax(100);
	}
	
	public void setMessage(String msgStr) {
		msg.setText(msgStr);
	}
	
	public void setCancelButtonOnClickListener(View.OnClickListener l) {
		cancel.setOnClickListener(l);
	}
	
	public void updateProgressBar(int num) {
		pbar.setVisibility(View.VISIBLE);
		dLength.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		pbar.setProgress(num);
	}
	
	public void updateLength(long length) {
		pbar.setVisibility(View.GONE);
		dLength.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		// Integer division truncates to whole kilobytes: 1536 bytes shows as 1 K.
		dLength.setText(length/1024+" K");  
	}
	
	/**
	 * Values other than the two mode constants leave every view as it was.
	 */
	public void showSubViewByType(int dType) {
		 if (dType == MODEL_PROGRESS) {
				pbar.setVisibility(View.VISIBLE);
				dLength.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				
		} else if (dType == MODEL_DLENGTH) {
			pbar.setVisibility(View.GONE);
			dLength.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}

	}
	private float getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
}
