/*
 * Shows either a local file or a web address in a WebView, chosen by the "modelType" intent extra.
 * onCreate inflates the layout, wires the views and web clients through initWebView and
 * webViewSetting, loads the content, and then sets the action bar title from the Runtime entry for
 * ueId. Page JavaScript alerts containing "success" or "error" are turned into native dialogs, and
 * confirming a success dialog closes the screen through vHandler. The back key and the back image
 * walk the WebView history until the current URL is back at the starting URL, then leave.
 * generateCookieJavascript builds a javascript: URL that sets cookies before navigating.
 */
package com.lornevo.activities;

import android.annotation.SuppressLint;
import androidx.appcompat.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.ui.util.LocalStyleConf;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.cookie.Cookie;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "WebViewActivity";

	private WebView webView;
	/**
	 * Only MODEL_LOCALFILE selects local-file mode; any other value, null included, is handled as
	 * a web link.
	 */
	private String modelType ;
	private String ueId ;
	public static final String MODEL_WEB = "openweblink" ;
	public static final String MODEL_LOCALFILE = "openlocalfile" ;
	private ImageView backIv ;
	private ProgressBar progressBar ;
	/**
	 * The starting URL after the scheme prefix is added; curUrlIsRoot uses it as the root for back
	 * navigation. It stays null in local-file mode.
	 */
	private String mTargetUrl ;

	private static final int SUBMIT_SUSSESS = 0 ;
	private static final int DISMISS_LOADINGDIALOG = 1 ;
	private static final String STATE_BACK = "back" ;
	private static final String STATE_STOPLOAD = "stopload" ;

    public static final String STYLE_CENTER = "with_center_style";
	private String ueType;


	/**
	 * Runs work on the thread that created the activity. SUBMIT_SUSSESS destroys the WebView and
	 * then finishes; DISMISS_LOADINGDIALOG closes the loading dialog.
	 */
	private Handler vHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_SUSSESS:
				webView.destroy();
				finish();
				break;
			case DISMISS_LOADINGDIALOG:
				ProgressDialogUtil.dismiss(WebViewActivity.this);
				break ;
			}
		}
	} ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);//顶部出现bar
		try {
			// If setup or loading throws, the stack trace is printed and the activity finishes,
			// but initActionBar below still runs afterwards.
			setContentView(getLayoutInflater().inflate(R.layout.mywebbiew, null));
			initWebView() ;
			modelType = getIntent().getStringExtra("modelType");
			ueId = getIntent().getStringExtra("ueId") ;
			ueType = getIntent().getStringExtra("ueType") ;

			if(modelType != null && modelType.equals(MODEL_LOCALFILE)){
				String myPath = getIntent().getStringExtra("filePath");

                String style = getIntent().getStringExtra("withStyle") ;
                if(style != null && style.equals(STYLE_CENTER)) {
                    String data = LocalStyleConf.getStyle_center();
                    myPath = "file:///" +"mnt/"+ myPath;
                    data = data.replace("localPath", myPath);
                    webView.loadDataWithBaseURL("", data,"text/html", "utf-8",null);
                }else {
                    myPath = "file:///" + myPath;
                    webView.loadUrl(myPath);
                }

			}else {
				String myUrl = getIntent().getStringExtra("url");
				if(myUrl != null && !myUrl.startsWith("http://") && !myUrl.startsWith("https://") ){
					myUrl = "http://" + myUrl ;
				}
				mTargetUrl = myUrl ;

				webView.loadUrl(myUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish() ;
		}
		initActionBar() ;
	}

	private void initActionBar(){
		ActionBar mActionBar = getSupportActionBar() ;
		String  title  = null;
		// If ueId has no entry in the Runtime map, title stays null and the action bar keeps its
		// default title.
		if(com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(ueId)){
			 title = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(ueId).getTitle();
			LogEx.d("webtitle", "title = "+ title);
		}
		LogEx.d("webtitle", "title = "+ title);
		if(mActionBar != null){
			mActionBar.setDisplayHomeAsUpEnabled(true) ;
			AppBarNewUtil.setBackgroundDrawable(mActionBar, this) ;
			AppBarNewUtil.setHomeAsUpIndicatorLogic(mActionBar, R.drawable.actionbar_back) ;
			mActionBar.setDisplayShowHomeEnabled(false);
			if (title!=null){
				mActionBar.setTitle(title);
			}
		}
	}
	private void initWebView(){
		webView = (WebView)findViewById(R.id.webView) ;
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		backIv = (ImageView)findViewById(R.id.back_iv) ;
		// An alpha of 100 out of 255 makes the back button background semi-transparent.
		backIv.getBackground().setAlpha(100);
		backIv.setOnClickListener(this);
		Button stopLoadBtn = (Button)findViewById(R.id.stop_load) ;
		stopLoadBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SetJavaScriptEnabled")
			public void onClick(View arg0) {
				webView.stopLoading();
			}
		});
		webViewSetting() ;
		// Returning true marks every long press as consumed, so the WebView never runs its own
		// long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return true;
			}
		});
		// Exposed to page scripts as "demo", so a page can call demo.clickOnAndroid(). Bridge
		// methods run off the UI thread, which is why the loading dialog is posted to vHandler.
		Object popSpace = new Object(){
			@JavascriptInterface
			public void clickOnAndroid(){
				vHandler.post(()->{showLoadingDialog();});
			}
		};		
		webView.addJavascriptInterface(popSpace, "demo");
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void webViewSetting(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true) ; //支持js
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromClient());
	}
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogEx.d(TAG, "shouldOverrideUrlLoading !!!  url = "+ url);
			view.loadUrl(url) ;
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogEx.d(TAG, "onPageStarted !!!  url = "+ url);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			LogEx.d(TAG, "onPageFinished !!!  url = "+ url);
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error closes the loading dialog. Negative codes are WebViewClient error
			// constants, and for those loading is stopped.
			vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG) ;
			LogEx.d(TAG, "onReceivedError !!!  errorCode = "+ errorCode+ " desc = "+ description+ " failingUrl = "+ failingUrl);
			if(errorCode < 0){
				webView.stopLoading() ;
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			LogEx.d(TAG, "onReceivedHttpAuthRequest !!!  host = "+ host+ " realm = "+ realm);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
	private class MyWebChromClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG) ;
			if(message != null && message.contains("success")){
				String msg ;
				if(ueType != null && ueType.equals("eventurl")){
					msg = getString(R.string.jion_event_success) ;
				}else if(ueType != null && ueType.equals("survey")){
					msg = getString(R.string.submit_survey_success) ;
				}else {
				   msg = getString(R.string.submit_success) ;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this).setMessage(msg).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface Dialog, int which) {
			            result.confirm() ;
						// Only after confirming does the activity close, because SUBMIT_SUSSESS
						// destroys the WebView and finishes.
						vHandler.sendEmptyMessage(SUBMIT_SUSSESS) ;
			        }
			     }) ;
				builder.setCancelable(false);
		     	builder.create() ;
		     	builder.show();
				return true;
			}else if(message != null && message.contains("error")){
				vHandler.sendEmptyMessage(DISMISS_LOADINGDIALOG) ;
				String msg ;
				// The text after the first colon is shown, so "error:timeout" displays "timeout".
				// An "error" message without a colon shows a fixed text instead.
				if(message.contains("error:")){
					msg = message.substring(message.indexOf(":")+1, message.length());
				}else {
					msg = "Server failed" ;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this).setMessage(msg).setPositiveButton("ok", (dialog, which) -> result.confirm()) ;
				builder.setCancelable(false);
		     	builder.create() ;
		     	builder.show();
				return true;
			}
			// Alerts containing neither word fall back to default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The bar is visible only for values 1 to 99 and hidden at 100; a value of 0 leaves its
		// state unchanged.
		if(newProgress > 0 && newProgress < 100){
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
		}else if(newProgress ==100){
			progressBar.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   // 改写物理按键——返回的逻辑
		// In local-file mode back behaves as default. In web mode it steps back through history
		// unless there is none or the page is already at the starting URL.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(modelType != null && modelType.equals(MODEL_LOCALFILE)){
				return super.onKeyDown(keyCode, event);
			}
			String vCurUrl = webView.getUrl() ;
			boolean backResult = curUrlIsRoot(vCurUrl ,mTargetUrl) ;
			if(webView.canGoBack() && !backResult){
				webView.goBack() ;
				return true;
			}else {
				return super.onKeyDown(keyCode, event);
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * generate the Cookie/JavaScript for setting cookie into the WebView
	 */
	public synchronized String generateCookieJavascript(String myUrl) {
		LogEx.d(TAG, "generateCookieJavascript url = "+ myUrl);
		StringBuilder cookiejs = new StringBuilder();
		cookiejs.append("javascript:(function(){");
		if(com.lornevo.runtime.Runtime.getInstance().getCurCookies() !=null) {
			for (Cookie cookie : com.lornevo.runtime.Runtime.getInstance().getCurCookies()) {
				String cString = buildCookieString(cookie);
				cookiejs.append("document.cookie=\"").append(StringEscapeUtils.escapeEcmaScript(cString))
						.append("\";");
			}
		}else{
	        String domain = Conf.getAcuChatServer().substring(Conf.getAcuChatServer().lastIndexOf("//")+2, Conf.getAcuChatServer().length());
			Map<String,String> cookieConfEntity = DataUtil.getCookisEntityFromSp(this);
			for(Map.Entry<String , String> entry : cookieConfEntity.entrySet()){
				String paramStr = buildCookiStr(entry, "/", domain);
				cookiejs.append("document.cookie=\"").append(StringEscapeUtils.escapeEcmaScript(paramStr))
						.append("\";");

			}
		}
		String cString = "path=/; domain=" + Conf.getAcuChatServer()
				.substring(Conf.getAcuChatServer().lastIndexOf("//")+2, Conf.getAcuChatServer().length());
		cookiejs.append("document.cookie=\"").append(StringEscapeUtils.escapeEcmaScript(cString))
				.append("\";");

		cookiejs.append("document.location=\"").append(StringEscapeUtils.escapeEcmaScript(myUrl)).append("\";}")
				.append(")();");
		// the script carries cookie values, so only its size is logged
		LogEx.d(TAG, "generateCookieJavascript js length = "+ cookiejs.length());
		return cookiejs.toString();
	}
	public static String buildCookieString(final Cookie c) {
		// For example, name "sid", value "1", path "/" and domain "h" produce "sid=1; path=/;
		// domain=h".
		return c.getName() + "=" + c.getValue() + "; path=" + c.getPath() + "; domain=" + c.getDomain();
	}
	private static String buildCookiStr(final Map.Entry e , String path , String domain){
       return e.getKey() + "=" + e.getValue() + "; path=" + path + "; domain=" +domain ;
    }

	@Override
	public void onClick(View v) {
		// This mirrors the back-key logic, except that it calls finish directly instead of the
		// default key handling.
		if(v == backIv){
			if(modelType != null && modelType.equals(MODEL_LOCALFILE)){
				finish();
				return;
			}
			String vCurUrl = webView.getUrl() ;
			boolean backResult = curUrlIsRoot(vCurUrl ,mTargetUrl) ;
			if(webView.canGoBack() && !backResult){
				webView.goBack() ;
			}else{
				finish();
			}
		}
	}
	private boolean curUrlIsRoot(String vCurUrl , String vFirstUrl){
		if(vCurUrl != null && vCurUrl.startsWith(mTargetUrl)
				|| vCurUrl != null && vCurUrl.contains("www.") && vCurUrl.replace("www.", "").startsWith(mTargetUrl)){
			return true ;
		}
		return false ;
	}
	protected void showLoadingDialog() {
		// Shows the loading dialog; its cancel listener simply dismisses it.
		ProgressDialogUtil.showLoading(this, dialogInterface -> dialogInterface.dismiss());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_note_menu_new, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Calling equals on the constant means a null modelType hides the first menu item instead
		// of throwing; the item is shown only in web mode.
		MenuItem item = menu.getItem(0) ;
		if(MODEL_WEB.equals(modelType)){
			item.setVisible(true) ;
		}else{
			item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			// Opens the member list for the same ueId this page was opened with.
			case R.id.actionbar_note_menu_new:
				Intent intent = new Intent(WebViewActivity.this, UeMemberListActivity.class);
				intent.putExtra("ueId", ueId);
				startActivity(intent);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}}
