package com.lornevo.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ScreenSwitchUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 视频门户
 *
 * The video portal as a screen of its own, opened from the services grid (code "vd"): the page
 * address comes from the chat server ("…/rest/apis/user/videoportal" → "portal") through
 * /lornevo/ILauncherModule/getVediePath and is shown in a WebView. A video the page plays full
 * screen replaces the WebView until it leaves full screen, as on the video tab (VedioFragment).
 */
public class VedioActivity extends BaseNewActivity {
	private static final String TAG = "VedioActivity";

	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAILD = 1;

	private WebView webview;
	private View customView;
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.vedio);
		initActionBar();
		initWebView();
		ProgressDialogUtil.showLoading(this);
		getVedioPath(getRuntime().getLornevoServer() + "/rest/apis/user/videoportal");
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.buttom_vedio));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webview = (WebView) findViewById(R.id.vedio_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMediaPlaybackRequiresUserGesture(true);
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Every navigation stays in this WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ProgressDialogUtil.dismiss(VedioActivity.this);
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
				ViewGroup parent = (ViewGroup) webview.getParent();
				parent.removeView(webview);
				view.setBackgroundColor(getResources().getColor(R.color.black));
				parent.addView(view);
				customView = view;
				setFullScreen(true);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				if (customView != null) {
					ViewGroup parent = (ViewGroup) customView.getParent();
					parent.removeView(customView);
					parent.addView(webview);
					customView = null;
					setFullScreen(false);
				}
			}
		});
	}

	private void setFullScreen(boolean fullScreen) {
		ActionBar actionBar = getSupportActionBar();
		if (fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (actionBar != null) {
				actionBar.hide();
			}
			ScreenSwitchUtils.getInstance().start(this);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (actionBar != null) {
				actionBar.show();
			}
			ScreenSwitchUtils.getInstance().stop(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void getVedioPath(String url) {
		Command command = Command.create("/lornevo/ILauncherModule/getVediePath", url);
		command.addOnCommandResultListener(result -> {
			Message msg = handler.obtainMessage();
			if (result.getResultType() == CommandResult.ResultType.Success && result.getResult() != null) {
				msg.what = LOAD_SUCCESS;
				msg.obj = result.getResult().toString();
			} else {
				msg.what = LOAD_FAILD;
				msg.obj = result.getError() != null ? result.getError().getMessage() : null;
			}
			handler.sendMessage(msg);
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = LOAD_FAILD;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Strips one pair of surrounding double quotes, if the path has them.
	 */
	static String trimQuotes(String path) {
		if (path.length() >= 2 && path.startsWith("\"") && path.endsWith("\"")) {
			return path.substring(1, path.length() - 1);
		}
		return path;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityDestroy() {
		handler.removeCallbacksAndMessages(null);
		ScreenSwitchUtils.getInstance().stop(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (webview != null) {
			webview.destroy();
		}
		// The portal's session cookies go with the screen, as on the video tab.
		CookieManager.getInstance().removeAllCookies(null);
		if (getRuntime().getCurCookies2() != null && getRuntime().getCurCookies2().size() > 0) {
			getRuntime().setCurCookies2(new ArrayList<>());
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<VedioActivity> weakReference;

		MyHandler(VedioActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			VedioActivity activity = weakReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case LOAD_SUCCESS:
					String path = trimQuotes((String) msg.obj);
					LogEx.d(TAG, "video portal = " + path);
					activity.webview.loadUrl(path);
					break;
				case LOAD_FAILD:
					ProgressDialogUtil.dismiss(activity);
					String reason = (String) msg.obj;
					if (reason != null) {
						Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	}
}
