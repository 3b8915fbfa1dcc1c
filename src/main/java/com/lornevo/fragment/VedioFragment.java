/*
 * Shows a video portal page in a WebView. When the activity is created, it hides the host's action
 * bar and bottom bar, shows a loading dialog, configures the WebView and sends a command that
 * resolves the portal address. The command's outcome comes back to handler as a message, which
 * either loads the returned address or dismisses the dialog and shows the error. When the page
 * plays video full screen, the chrome client swaps the WebView for the page's own view and toggles
 * the window flags and ScreenSwitchUtils orientation listening; onResume, onStop and onDetach keep
 * that listening in step with the lifecycle.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ScreenSwitchUtils;

import java.util.ArrayList;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class VedioFragment extends Fragment {
    private static String TAG = "VedioFragment";

    /**
     * Found through the activity in initView, so it is null until onActivityCreated has run;
     * onDestroy checks for null before destroying it.
     */
    WebView webview;

    /**
     * Values of Message.what sent to handler: the success message carries the address text in obj,
     * and the failure message carries the error text.
     */
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FAILD = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflated without a parent; the fragment framework adds the returned view to its
        // container.
        return inflater.inflate(R.layout.vedio, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        // initView finds the WebView through getActivity().findViewById, not through this
        // fragment's view, so it runs here, after the view exists.
        super.onActivityCreated(savedInstanceState);
        initActionBar();
        initView();

        ((AcuMain1Activity) getActivity()).hideButtomLayout();
    }

    /**
     * 隐藏ActionBar
     */
    private void initActionBar() {
        ((AcuMain1Activity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Only settings and the back-key listener are applied here; the WebView client and chrome
     * client are set in handler, once the address is known.
     */
    private void initView() {
        // The loading dialog is dismissed on a failed lookup, when a page finishes loading, or on
        // the first navigation caught by shouldOverrideUrlLoading.
        ProgressDialogUtil.showLoading(getActivity());
        webview = (WebView) getActivity().findViewById(R.id.vedio_webview);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // A wide viewport with overview mode lets the page lay out at its own width and open
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webview.getSettings().setSupportZoom(true);
        webSettings.setAppCacheEnabled(false);

        //设置允许http与https混合处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21, hence the version check; media playback
            // also needs a user gesture to start.
            webSettings.setMediaPlaybackRequiresUserGesture(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Back presses go through the WebView's own history first; when it cannot go back, false
        // is returned and the key is left to the activity.
        webview.setOnKeyListener(new View.OnKeyListener() {

            @Override

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
                        if (webview.canGoBack()) {
                            webview.goBack();
                            return true;
                        }
                    }

                }
                return false;
            }
        });

        // This is the lookup address (the configured server base plus a fixed REST path); the
        // WebView loads what the command returns, not this address.
        String url = com.lornevo.runtime.Runtime.getInstance().getLornevoServer() + "/rest/apis/user/videoportal";
        getViedioPath(url);
    }

    /**
     * Both outcomes are posted to handler instead of touching the WebView or dialog directly. A
     * sendCommand that throws MException is reported as a LOAD_FAILD message, like a Failed
     * result.
     */
    public void getViedioPath(String url) {
        Command command = Command.create("/lornevo/ILauncherModule/getVediePath", url);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                System.out.println("result:" + result.toString());
                CommandResult.ResultType type = result.getResultType();
                String data = null;
                // Any other result type posts no message, so the loading dialog stays up.
                switch (type) {

                    case Success:

                        data = result.getResult().toString();
                        System.out.println("result.getResult() path::" + data);

                        Message message = handler.obtainMessage();
                        message.what = LOAD_SUCCESS;
                        message.obj = data;
                        handler.sendMessage(message);

                        break;
                    case Failed:
                        Message message1 = handler.obtainMessage();
                        message1.what = LOAD_FAILD;
                        message1.obj = result.getError().getMessage();
                        handler.sendMessage(message1);
                        break;
                }

            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message2 = handler.obtainMessage();
            message2.obj = e.getMessage().toString();
            message2.what = LOAD_FAILD;
            handler.sendMessage(message2);
        }
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * created the fragment. onDestroy removes its pending messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull final Message msg) {

            switch (msg.what) {
                case LOAD_SUCCESS:
                    String path = (String) msg.obj;
                    System.out.println("VedioFragment path::" + path);
                    // Strips one pair of surrounding double quotes from the result text; for
                    // example, the 5-character text "abc" with its quotes becomes abc via
                    // substring(1, 4).
                    if (path.startsWith("\"") && path.endsWith("\"")) {
                        path = path.substring(1, path.length() - 1);
                    }
                    System.out.println("VedioFragment path::" + path);

                    // Installed only once the address has arrived, so its onPageFinished dismissal
                    // applies to the portal page.
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            System.out.println("VedioFragment shouldOverrideUrlLoading url::" + url);
                            view.loadUrl(url);
                            ProgressDialogUtil.dismiss(getActivity());
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            ProgressDialogUtil.dismiss(getActivity());
                        }
                    });

                    // The chrome client handles full-screen video by swapping views and calling
                    // setFullScreen and quitFullScreen.
                    webview.setWebChromeClient(new MyWebChromeClient());
                    webview.loadUrl(path);
                    break;
                case LOAD_FAILD:
                    // Closes the dialog from initView, then shows the text from the Failed result
                    // or from the MException.
                    ProgressDialogUtil.dismiss(getActivity());
                    String reason = (String) msg.obj;
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Pending messages are dropped before the WebView is destroyed, so a late LOAD_SUCCESS
        // cannot call loadUrl on it.
        handler.removeCallbacksAndMessages(null);
        /*主要处理方式 webView 可能无法获取其他回调到活动的消息。您应该删除所有回调*/
        if (webview != null) {
            webview.destroy();//销毁WebView
        }
        //删除cookies
        clearCookies(getActivity());
        // The runtime's cookie list is replaced with an empty list only when it holds entries,
        // alongside the WebView cookies cleared above.
        if (com.lornevo.runtime.Runtime.getInstance().getCurCookies2() != null && com.lornevo.runtime.Runtime.getInstance().getCurCookies2().size() > 0) {
            com.lornevo.runtime.Runtime.getInstance().setCurCookies2(new ArrayList<>());
        }
        ((AcuMain1Activity) getActivity()).showButtomLayout();
        super.onDestroy();
    }

    /**
     * 当前cookies清空
     *
     * @param context
     */
    public void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookie clears every cookie held by the app's WebViews, not just those of this
        // page.
        cookieManager.removeAllCookie();
    }

    /**
     * Set by setFullScreen and cleared by quitFullScreen. onResume reads it to restart the
     * orientation listening that onStop stopped.
     */
    private boolean isCurFullScreen = false;//当前是否全屏显示了

    /**
     * The activity given to onAttach; ScreenSwitchUtils is rebound to it on each attach and
     * started with it.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        mActivity = context;
        ScreenSwitchUtils.getInstance().reBindActivity(mActivity);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        //恢复的时候，如果在全屏模式，就得重新启动方向监听
        if (isCurFullScreen) {//当前屏幕全屏了，就重新启动屏幕切换
            if (!ScreenSwitchUtils.getInstance().isListenerRunning()) {//判断当前屏幕监听是否停止了，有停止才需要重新启动
                Log.d(TAG, "onResume: will call screenSwitchUtils.start()");
                ScreenSwitchUtils.getInstance().start(mActivity);
            }
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        Log.d(TAG, "onStop: will call screenSwitchUtils.stop()");
        //离开界面的时候，要停止屏幕切换跟传感器
        ScreenSwitchUtils.getInstance().stop(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach: ");
        Log.d(TAG, "onDetach: will call screenSwitchUtils.stop()");
        // Applies the same stop and portrait request as onStop, this time on detach.
        ScreenSwitchUtils.getInstance().stop(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    /*
     * 设置全屏显示
     * */
    private void setFullScreen() {
        Log.d(TAG, "setFullScreen: ");
        //切换成全屏显示状态
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AcuMain1Activity) getActivity()).hideButtomLayout();

        Log.d(TAG, "setFullScreen: will call screenSwitchUtils.start()");
        // Orientation listening runs only while in full screen; quitFullScreen stops it and asks
        // for portrait.
        ScreenSwitchUtils.getInstance().start(mActivity);

        isCurFullScreen = true;
    }


    /*
     * 退出全屏显示
     * */
    private void quitFullScreen() {
        Log.d(TAG, "quitFullScreen: ");
        final WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Uses a mask to clear only the full-screen bit, keeps the other window flags, then writes
        // the attributes back.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ((AcuMain1Activity) getActivity()).showButtomLayout();

        Log.d(TAG, "quitFullScreen: will call screenSwitchUtils.stop()");
        ScreenSwitchUtils.getInstance().stop(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isCurFullScreen = false;
    }


    /**
     * Holds the page's full-screen view in myView between onShowCustomView and onHideCustomView,
     * so the WebView can be put back afterwards.
     */
    class MyWebChromeClient extends WebChromeClient {
        private View myView = null;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            Log.d(TAG, "onShowCustomView: ");
            //进入全屏模式
            ViewGroup parent = (ViewGroup) webview.getParent();
            parent.removeView(webview);
            //设置沉浸式背景色
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            //放在父布局中
            parent.addView(view);
            myView = view;
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView: ");
            super.onHideCustomView();
            //取消全屏模式
            if (myView != null) {
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                // The WebView goes back into the parent that held the custom view, which is the
                // parent it was removed from.
                parent.addView(webview);
                myView = null;

                quitFullScreen();
            }
        }

    }
}
