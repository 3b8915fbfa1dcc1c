/*
 * Runs the sign-in screen: it picks one of three layouts from the oem_name string resource, fills
 * it from the "lornevoUser" SharedPreferences, and checks the entered account, password and
 * domain. A valid form goes through doLoginLogical and login, which sends a request on an io
 * thread and handles the result on the main thread. On success it saves the account and domain and
 * then opens AcuMain1Activity through turn2Index. Password-reset requests go through
 * CommandCenter, and local broadcasts come in through a receiver. Both reach the UI only as
 * messages to LoginHandler, so their work always lands on the main thread. At creation, the intent
 * extras can reset local storage; without them, saved preferences can start an automatic login.
 */
package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.developer.DeveloperSettingsActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginService;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.Storage;
import com.lornevo.storage.UserStorage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;

/**
 * http登录界面
 *
 */
public class CommonLoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "LoginActivity";
    /**
     * Message codes for loginHandler: handleMessage acts only on the two reset-request codes and
     * RESET_PWD_SUCCESSED, and drops any other code in its default branch.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAILED = 1;
    private static final int RESET_PWD_SUCCESSED = 2;
    private static final int LOGIN_FAILED_IOERROR = 3;
    private static final int ASK_RESETPSW_SUCCESSED = 4;
    private static final int ASK_RESETPSW_FAILED = 5;
    /**
     * COUNT, mHits and DURATION make up the developer-settings gesture: mHits keeps the uptime of
     * the last COUNT avatar taps, with the oldest at index 0.
     */
    private final int COUNT = 5;
    private long[] mHits = new long[COUNT];
    private final long DURATION = 1000;
    private Button loginBtn;
    private EditText emailEdit;
    private EditText pwdEdit;
    private EditText domainEdit;
    private LinearLayout domainLl;
    private TextView resetPwsBtn;
    private RoundedImageView userIcon;
    /**
     * Extras of the launching intent, read in onCreate and passed unchanged to the main screen by
     * turn2Index.
     */
    private Bundle inCommingData;
    /**
     * Holds the login request chain; onDestroy clears it so a late response is never delivered to
     * a finished activity.
     */
    private CompositeDisposable mCompositeDisposable =new CompositeDisposable();
    /**
     * The gchat and cchat views belong to the two other layouts; init binds all of them, whichever
     * layout is shown.
     */
    private EditText gchatEmailEdit;
    private EditText gchatPwdEdit;
    private TextView gchatLoginTv;
    private TextView gchatResetPwdTv;
    private EditText cchatDomainEt;
    private EditText cchatEmailEt;
    private EditText cchatPwdEt;
    private TextView cchatResetPwdTv;
    private TextView cchatLoginBt;
    /**
     * Created during field initialisation on the main thread, so its no-argument Handler
     * constructor ties it to the main looper.
     */
    private LoginHandler loginHandler = new LoginHandler(this);

    /**
     * Static nested class with a weak reference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    private static class LoginHandler extends Handler {

        private WeakReference<CommonLoginActivity> weakReference;

        LoginHandler(CommonLoginActivity loginActivity) {
            weakReference = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is empty once the activity has been collected; the message is then
            // logged and dropped.
            CommonLoginActivity loginActivity = weakReference.get();
            if (loginActivity == null) {
                Log.d(TAG, "handleMessage: WeakReference CommonLoginActivity is null" +
                        " we will drop it");
                return;
            }
            switch (msg.what) {
                case ASK_RESETPSW_SUCCESSED:
                case ASK_RESETPSW_FAILED:
                    // Both reset outcomes dismiss the loading dialog and show msg.obj as a toast.
                    // A null obj, such as an exception with no message, only dismisses the dialog.
                    ProgressDialogUtil.dismiss(loginActivity);
                    String errorMsg = (String) msg.obj;
                    if (errorMsg != null) {
                        Toast.makeText(loginActivity, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESET_PWD_SUCCESSED:
                    // Sent by CommonLoginActionReciver when a broadcast carries type 170.
                    loginActivity.turn2Index();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 全面屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.cmlogin);
        // init must run before initData, because initData writes into the views init looks up.
        // Since init has already attached the text watchers, the saved values written here also
        // update the login button.
        init();
        initData();

        registerBroadcastReceiver();

        // If the extras hold "clearnLocalDB", the value picks the reset: 2 keeps the login data,
        // any other value except -1 wipes everything, and -1 does nothing. For example, 1 gives
        // save false, which is a full reset. Automatic login is only checked when that key is
        // absent.
        inCommingData = this.getIntent().getExtras();
        if (inCommingData != null && inCommingData.containsKey("clearnLocalDB")) {
            int clearnLocaldb = inCommingData.getInt("clearnLocalDB", -1);
            if (-1 != clearnLocaldb) {
                boolean save = (clearnLocaldb == 2);
                clearnLocalDBLogical(save);
            }
            if (inCommingData.containsKey("downloadUrl")) {
                Utils.callForBrowser(this, inCommingData.getString("downloadUrl"));
            }
        } else {
            // Automatic login happens if afterAutoInstallNeedAutoLogin is true. Otherwise it needs
            // clearnLocalDBAndStayLoginInfo to be true and the stored latestversion to equal the
            // current version code; a null or different stored version means no automatic login.
            // doLoginLogical reads the fields that initData has just filled.
            SharedPreferences savePreferences = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
            boolean needAutoLogin = savePreferences.getBoolean("clearnLocalDBAndStayLoginInfo", false);
            String latestVersion = savePreferences.getString("latestversion", null);
            String curVersion = Utils.getCurVersionCode();
            boolean flag = savePreferences.getBoolean("afterAutoInstallNeedAutoLogin", false);
            LogEx.d(TAG, "needAutoLogin == " + needAutoLogin + " latestVersion == " + latestVersion + " curVersion == " + curVersion
                    + " afterAutoInstallNeedAutoLogin == " + flag);
            if (flag) {
                doLoginLogical();
            } else {
                if (needAutoLogin && curVersion != null && curVersion.equals(latestVersion)) {
                    doLoginLogical();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Disposes any in-flight login, unregisters the receiver, and removes queued handler
        // messages, so turn2Index cannot run after destruction.
        mCompositeDisposable.clear();
        if (reciver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
        }
        if (loginHandler != null) {
            loginHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Copies the saved account, password and domain into the fields of the active layout. The
     * domain is shown as "firm.whole" when wholedomain is non-empty: firmdomain "abc" with
     * wholedomain "xyz" is shown as "abc.xyz".
     */
    private void initData() {
        //获取SharedPreferences对象
        SharedPreferences sharedPre = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        String domainStr = sharedPre.getString("firmdomain", null);
        String wholeDomain = sharedPre.getString("wholedomain", null);
        String emailStr = sharedPre.getString("account", null);
        String pwdStr = sharedPre.getString("password", null);
        String iconPath = sharedPre.getString("localPath", null);
        LogEx.e(TAG, "localPath::" + iconPath);
        // The stored password is Base64 text; DataUtil turns it back into a string before it is
        // shown.
        pwdStr = DataUtil.getStringFromBase64Str(pwdStr);

        String baseOemName = getString(R.string.oem_name);
        // Only this branch, which covers the layout with the domain row, also loads the saved
        // avatar.
        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            emailEdit.setText(emailStr);
            pwdEdit.setText(pwdStr);
            if (domainStr != null && domainStr.length() > 0) {
                if (null != wholeDomain && 0 < wholeDomain.length()) {
                    domainEdit.setText(String.format("%s.%s", domainStr, wholeDomain));
                } else {
                    domainEdit.setText(domainStr);
                }
            }
            // The bitmap is fetched from BitmapCache only when judgeLocalImageFile, which also
            // receives the avatar view and the default drawable, returns true for the saved path.
            boolean judgeLocalImageFile = false;
            if (iconPath != null && !"".equals(iconPath)) {
                judgeLocalImageFile = DataUtil.judgeLocalImageFile(iconPath,
                        userIcon, R.drawable.login_default_head);
            }
            if (judgeLocalImageFile) {
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(iconPath, iconPath,
                        false, 5F, R.drawable.login_default_head, 3);
                if (bitmap != null) {
                    userIcon.setImageBitmap(bitmap);
                }
            }
        } else if (TextUtils.equals("dga", baseOemName)) {
            gchatEmailEdit.setText(emailStr);
            gchatPwdEdit.setText(pwdStr);
        } else if (TextUtils.equals("cat", baseOemName)) {
            cchatEmailEt.setText(emailStr);
            cchatPwdEt.setText(pwdStr);
            if (domainStr != null && domainStr.length() > 0) {
                if (null != wholeDomain && 0 < wholeDomain.length()) {
                    cchatDomainEt.setText(String.format("%s.%s", domainStr, wholeDomain));
                } else {
                    cchatDomainEt.setText(domainStr);
                }
            }
        }
        // Runs on every create and every new intent, right after the fields are refilled.
        DataUtil.dealWithLauncherIconByUnreadTe(0);
        clearNotifyUnlessErrorNotice();
    }

    /**
     * Shifts the tap times one slot left and appends the current uptime. When the oldest of the
     * five lies within DURATION of now, the screen opens. Taps at 0, 200, 400, 600 and 800 ms put
     * 0 in slot 0, and 0 >= 800 - 1000 holds. The array is then replaced so the next five taps
     * start over.
     */
    private void continuousClick() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            mHits = new long[COUNT];
            startActivity(new Intent(this, DeveloperSettingsActivity.class));
        }
    }

    /**
     * Looks up the views of all three layouts, shows exactly one of them, and attaches click,
     * editor-action and text listeners.
     */
    private void init() {
        final RelativeLayout gchatLoginLayout = findViewById(R.id.gchat_login_layout);
        final RelativeLayout acuLearnLoginLayout = findViewById(R.id.lornevo_login_layout);
        gchatEmailEdit = findViewById(R.id.emal_edit);
        gchatPwdEdit = findViewById(R.id.pwd_edit);
        // Sets the default typeface and masks the text with a password transformation.
        gchatPwdEdit.setTypeface(Typeface.DEFAULT);
        gchatPwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        gchatLoginTv = findViewById(R.id.login_tv);
        gchatResetPwdTv = findViewById(R.id.resetpws_tv);
        userIcon = findViewById(R.id.login_userImg);
        ImageUtil.initIv2RoundCorner(userIcon);
        // Every avatar tap feeds the five-tap developer-settings gesture.
        userIcon.setOnClickListener((v) -> {
            continuousClick();
        });
        domainLl = findViewById(R.id.login_companyLl);
        domainEdit = findViewById(R.id.login_companyEt);
        emailEdit = findViewById(R.id.login_accountEt);
        pwdEdit = findViewById(R.id.login_pwdEt);
        pwdEdit.setTypeface(Typeface.DEFAULT);
        pwdEdit.setTransformationMethod(new PasswordTransformationMethod());
        loginBtn = findViewById(R.id.login_loginBt);
        resetPwsBtn = findViewById(R.id.login_forgetPwdTv);
        final RelativeLayout cchatLoginLayout = findViewById(R.id.cchat_login_layout);
        cchatDomainEt = findViewById(R.id.ccaht_domain_edit);
        cchatEmailEt = findViewById(R.id.cchat_emal_edit);
        cchatPwdEt = findViewById(R.id.cchat_pwd_edit);
        cchatPwdEt.setTypeface(Typeface.DEFAULT);
        cchatResetPwdTv = findViewById(R.id.cchat_resetpws_tv);
        cchatLoginBt = findViewById(R.id.cchat_login_tv);

        // domainLl visibility matters later, because changeButtonColor decides from it whether the
        // domain field is required. The cchat branch leaves domainLl as the layout file set it.
        String baseOemName = getString(R.string.oem_name);
        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            gchatLoginLayout.setVisibility(View.GONE);
            acuLearnLoginLayout.setVisibility(View.VISIBLE);
            cchatLoginLayout.setVisibility(View.GONE);
            domainLl.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("cat", baseOemName)) {
            gchatLoginLayout.setVisibility(View.GONE);
            acuLearnLoginLayout.setVisibility(View.GONE);
            cchatLoginLayout.setVisibility(View.VISIBLE);
        } else {
            gchatLoginLayout.setVisibility(View.VISIBLE);
            acuLearnLoginLayout.setVisibility(View.GONE);
            cchatLoginLayout.setVisibility(View.GONE);
            domainLl.setVisibility(View.GONE);
        }

        gchatLoginTv.setOnClickListener(this);
        gchatResetPwdTv.setOnClickListener(this);
        // The gchat Done key hides the keyboard and logs in directly; doLoginLogical then rejects
        // an empty account or password itself.
        gchatPwdEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doLoginLogical();
                return true;
            }
            return false;
        });

        loginBtn.setOnClickListener(this);
        resetPwsBtn.setOnClickListener(this);
        // Text watchers are attached only to the fields of the layout with the domain row, so only
        // its login button changes state as the user types.
        domainEdit.addTextChangedListener(this);
        emailEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        // Unlike the gchat handler, this one first rejects a blank password with the
        // validate_password toast before trying to log in.
        pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String password = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getString(R.string.validate_password), Toast.LENGTH_LONG).show();
                } else {
                    doLoginLogical();
                }
                return true;
            }
            return false;
        });
        cchatResetPwdTv.setOnClickListener(this);
        cchatLoginBt.setOnClickListener(this);
        cchatPwdEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String password = cchatPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, getString(R.string.validate_password), Toast.LENGTH_LONG).show();
                } else {
                    doLoginLogical();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Required by TextWatcher; only afterTextChanged is used.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * 根据输入内容改变登录按钮的状态和颜色
     */
    public void changeButtonColor() {
        // With the domain row visible, all three trimmed fields must be non-empty. Otherwise only
        // account and password are needed. A single blank field makes the button unclickable and
        // switches it to the login_button_bg background.
        if (domainLl.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(domainEdit.getText().toString().trim())
                    || TextUtils.isEmpty(emailEdit.getText().toString().trim())
                    || TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
                loginBtn.setClickable(false);
                loginBtn.setBackgroundResource(R.drawable.login_button_bg);
            } else {
                loginBtn.setClickable(true);
                loginBtn.setBackgroundResource(R.drawable.login_button_bg1);
            }
        } else {
            if (TextUtils.isEmpty(emailEdit.getText().toString().trim())
                    || TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
                loginBtn.setClickable(false);
                loginBtn.setBackgroundResource(R.drawable.login_button_bg);
            } else {
                loginBtn.setClickable(true);
                loginBtn.setBackgroundResource(R.drawable.login_button_bg1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after each edit to any of the three watched fields.
        changeButtonColor();
    }

    /**
     * Cancelling the dialog passes the path pattern "/lornevo/.*" to CommandCenter.cancelCommand
     * before dismissing; the Rx login chain is not disposed here.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(CommonLoginActivity.this, (dialog) -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Calls cancelAllNotify, whatever kind of notification is showing.
     */
    private void clearNotifyUnlessErrorNotice() {
        NotificationManagerCtl.getInstance().cancelAllNotify();
    }

    /**
     * Device and product info is set up before any field is read. Account, password and domain
     * each come from the active layout; the gchat layout always sends an empty domain.
     */
    private void doLoginLogical() {
        LogEx.d(TAG, "doLoginLogical()");
        DataUtil.initProductAndDeviceInfo(this, DataUtil.dealWithDeviceToken(this));
        final String emailStr;
        final String pwdStr;
        final String domainStr;
        String baseOemName = getString(R.string.oem_name);
        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            emailStr = emailEdit.getText().toString().trim();
        } else if (TextUtils.equals("cat", baseOemName)) {
            emailStr = cchatEmailEt.getText().toString().trim();
        } else {
            emailStr = gchatEmailEdit.getText().toString().trim();
        }

        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            pwdStr = pwdEdit.getText().toString().trim();
        } else if (TextUtils.equals("cat", baseOemName)) {
            pwdStr = cchatPwdEt.getText().toString().trim();
        } else {
            pwdStr = gchatPwdEdit.getText().toString().trim();
        }

        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            domainStr = domainEdit.getText().toString().trim();
        } else if (TextUtils.equals("cat", baseOemName)) {
            domainStr = cchatDomainEt.getText().toString().trim();
        } else {
            domainStr = "";
        }

        // Both values are trimmed, so an account of only spaces becomes "" and gets the
        // login_account_notice toast without a request.
        if (emailStr.length() <= 0 || pwdStr.length() <= 0) {
            Toast.makeText(this, getString(R.string.login_account_notice), Toast.LENGTH_LONG).show();
            return;
        }
        SharedPreferences sp = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears wholedomain in the preferences and in Conf before every attempt, so later screens
        // start without the previous whole domain.
        editor.putString("wholedomain", "");
        editor.apply();
        Conf.setWholeDomain(null);

        // Android Base64 with DEFAULT flags, which ends the output with a newline; login sends
        // this encoded form, not the typed text.
        String afterStr = Base64.encodeToString(pwdStr.getBytes(), Base64.DEFAULT);
        login(domainStr, emailStr, afterStr);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refills the fields from the preferences when the running activity receives a new intent;
        // inCommingData keeps the value read in onCreate.
        initData();
    }

    /**
     * 调试分支临时使用, 可以快速输入测试帐号
     *
     * @return 是否调试包发起了调试
     */
    private boolean doForgetPWD_DebugForTxb() {
        // Fills a sample account only in a debuggable build of the first oem value, with a
        // debugger attached and all three fields empty. It returns whether it did so.
        boolean useDebugAccount = false;
        if (DataUtil.isApkDebugable(this) && TextUtils.equals("aculearn", getString(R.string.oem_name))) {
            String emailStr = emailEdit.getText().toString().trim();
            String pwdStr = pwdEdit.getText().toString().trim();
            String domainStr = domainEdit.getText().toString().trim();
            if (android.os.Debug.isDebuggerConnected() &&
                    emailStr.length() == 0 && pwdStr.length() == 0 && domainStr.length() == 0) {
                useDebugAccount = true;
                emailEdit.setText("test.user@mail.example");
                pwdEdit.setText("PASSWORD_PLACEHOLDER");
                domainEdit.setText("aculearn");
            }
        }
        return useDebugAccount;
    }

    @Override
    public void onClick(View view) {
        // All three login buttons share one path, and so do all three reset links.
        if (view == loginBtn || view == gchatLoginTv || view == cchatLoginBt) {
            doLoginLogical();
        } else if (view == resetPwsBtn || view == gchatResetPwdTv || view == cchatResetPwdTv) {
            askResetPws2Server();
        }
    }

    public void gettoken(View v) {
    }

    /**
     * An account prefix picks the login_type stored in the config preferences and is stripped:
     * "acu_" gives 3 and uses "tfa" when the domain is empty, "debug_" gives 2, "wcs_" gives 1,
     * and no prefix gives 0. For example, "debug_alice" becomes "alice" with type 2. commit is
     * synchronous, so the type is stored before the request is built.
     */
    private void login(String firmDomain, String emailStr, String pwdStr ) {
        LoginRequestBody loginRequestBody = new LoginRequestBody();
        //login info
        if (emailStr.startsWith("acu_")){
            emailStr = emailStr.substring(4);
            boolean b = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 3).commit();
            Logger.t(TAG).d( "isdebug save ?:"+ b);
            if (firmDomain.length() ==0 ){
                firmDomain = "tfa";
            }
        }else if (emailStr.startsWith("debug_")){
            boolean b = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 2).commit();
            Logger.t(TAG).d( "isdebug save ?:"+ b);
            emailStr = emailStr.substring(6);
        }else if (emailStr.startsWith("wcs_")){
            //wcs login mode
            emailStr = emailStr.substring(4);
            boolean b = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 1).commit();
            Logger.t(TAG).d("isdebug save ?:"+ b);
        }else{
            boolean b = SharePreferenceStorage.getConfigSharedPreferences().edit().putInt("login_type", 0).commit();
            Logger.t(TAG).d( "isdebug save ?:"+ b);
        }
        // The password here is already Base64-encoded by doLoginLogical, and the device token and
        // locale come from ConfUtil and Runtime.
        loginRequestBody.setAccount(emailStr);
        loginRequestBody.setClientId("lornevo");
        loginRequestBody.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
        loginRequestBody.setDomain(firmDomain);
        loginRequestBody.setLocale(com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
        loginRequestBody.setPwd(pwdStr);
        loginRequestBody.setTerminal("android");

            // Runtime gets the domain after the "acu_" default, before the request is sent.
            Runtime.getInstance().setAcldomain(firmDomain);



        // A final copy is needed for the lambda, because emailStr was reassigned; the stripped
        // account, not the typed one, is saved on success.
        final String finalEmailStr = emailStr;
        // The response passes RxHelper.handleResult and UserStorage.handleLoginStorage. Work
        // happens on an io thread and both subscribe callbacks run on the main thread. doFinally
        // hides the dialog after success, error or disposal.
        Disposable disposable = NetClient.create(LoginService.class).login(loginRequestBody)
                .compose(RxHelper.handleResult())
                .compose(UserStorage.handleLoginStorage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable1 -> {
                    showLoadingDialog();
                    Logger.t(TAG).d("doOnSubscribe");
                })
                .doFinally(() -> {
                    hideLoading();
                    Logger.t(TAG).d("doFinally");
                })
                .subscribe(loginResponceResult -> {
                    // Stores the login time and disables the button. The domain is then read again
                    // from the visible field, not taken from the request, and passed through
                    // dealWithDebugLogical.
                    SharePreferenceStorage.getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();
                    loginBtn.setClickable(false);
                    final String domainStr;
                    String baseOemName = getString(R.string.oem_name);
                    if (TextUtils.equals(baseOemName, "cat")) {
                        domainStr = dealWithDebugLogical(cchatDomainEt.getText().toString().trim());
                    } else if (TextUtils.equals(baseOemName, "dga")) {
                        domainStr = "";
                    } else if (TextUtils.equals(baseOemName, "aculearn") || TextUtils.equals(baseOemName, "mixin")) {
                        domainStr = dealWithDebugLogical(domainEdit.getText().toString().trim());
                    } else {
                        domainStr = "";
                    }

                    SharedPreferences sp = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("account", finalEmailStr);
                    // A domain with a dot is not saved: "abc.xyz" is skipped, while "abc" is
                    // stored. The gchat and fallback branches save "".
                    if (!domainStr.contains(".")) {
                        editor.putString("firmdomain", domainStr);
                    }
                    // This flag, written with the synchronous commit before navigation, is one of
                    // the conditions onCreate checks for automatic login.
                    editor.putBoolean("clearnLocalDBAndStayLoginInfo", true);
                    editor.commit();
                    DataUtil.initLogical();
                    // Dismisses the dialog right away; doFinally dismisses it again when the chain
                    // ends.
                    ProgressDialogUtil.dismiss(CommonLoginActivity.this);
                    AppBuffer.isFromUILogin = true;
                    Runtime.getInstance().setFirstFromUILogin(true);
                    NotificationManagerCtl.getInstance().cancelAllNotify();
                    // When the DataUtil check returns true, this screen stays open, and only the
                    // type 170 broadcast path still calls turn2Index here.
                    if (!DataUtil.dealWithIsNeedChangePWDLogical(CommonLoginActivity.this)) {
                        turn2Index();
                    }
                    Logger.t(TAG).d(loginResponceResult);
                }, throwable -> {
                    Logger.t(TAG).e(throwable,"login error");
                    // HttpRuntimeException messages are shown as they are. Other errors show their
                    // message, or toString when the message is null, so the toast never gets null
                    // text.
                    if (throwable instanceof HttpRuntimeException) {
                        Toast.makeText(CommonLoginActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        String message = throwable.getMessage();
                        Toast.makeText(CommonLoginActivity.this, message != null ? message : throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Adding the disposable lets onDestroy cancel a pending request.
        mCompositeDisposable.add(disposable);
    }

    private void hideLoading() {
        ProgressDialogUtil.dismiss(this);
    }

    /**
     * Forwards the launch extras to AcuMain1Activity and finishes, so Back does not come back to
     * this screen.
     */
    private void turn2Index() {
        Intent intent = new Intent();
        intent.setClass(CommonLoginActivity.this, AcuMain1Activity.class);
        if (inCommingData != null) {
            intent.putExtras(inCommingData);
        }
        startActivity(intent);
        finish();
    }

    /**
     * The account is read without trim, unlike in login: "  " has length 2 and is still sent as a
     * reset request.
     */
    private void askResetPws2Server() {
        final String emailStr;
        String baseOemName = getString(R.string.oem_name);
        if (TextUtils.equals("aculearn", baseOemName) || TextUtils.equals("mixin", baseOemName)) {
            emailStr = emailEdit.getText().toString();
        } else if (TextUtils.equals("dga", baseOemName)) {
            emailStr = gchatEmailEdit.getText().toString();
        } else if (TextUtils.equals("cat", baseOemName)) {
            emailStr = cchatEmailEt.getText().toString();
        } else {
            emailStr = gchatEmailEdit.getText().toString();
        }

        if (emailStr.length() > 0) {
            LogEx.d(TAG, "askResetPws2Server()");
            showLoadingDialog();
            // The result listener may run on any thread, so it only posts messages; LoginHandler
            // then updates the UI on the main thread. Result types other than Success and Failed
            // post nothing.
            Command command = Command.create("/acucom/IUserModule/askResetPsw2Server", emailStr);
            command.addOnCommandResultListener(result -> {
                CommandResult.ResultType type = result.getResultType();
                switch (type) {
                    case Success:
                        String str = (String) result.getResult();
                        // 调用此命令的服务成功
                        Message msg = loginHandler.obtainMessage();
                        msg.what = ASK_RESETPSW_SUCCESSED;
                        msg.obj = str;
                        loginHandler.sendMessage(msg);
                        break;
                    case Failed:
                        // 调用此命令的服务成功，但执行失败
                        Message msg0 = loginHandler.obtainMessage();
                        msg0.what = ASK_RESETPSW_FAILED;
                        msg0.obj = result.getError().getMessage();
                        loginHandler.sendMessage(msg0);
                        break;
                    default:
                        break;
                }
            });

            // If sendCommand throws, the exception message is posted as a failure, so the dialog
            // is still dismissed.
            try {
                CommandCenter.getInstance().sendCommand(command);
            } catch (Throwable e) {
                // 调用此命令的服务不可用，例如链接断开等
                e.printStackTrace();
                Message msg = loginHandler.obtainMessage();
                msg.what = ASK_RESETPSW_FAILED;
                msg.obj = e.getMessage();
                loginHandler.sendMessage(msg);
            }
        } else {
            Toast.makeText(CommonLoginActivity.this, getString(R.string.login_account_notice), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理调试逻辑
     *
     * @return domainStr
     */
    private String dealWithDebugLogical(String domainStr) {
        // Null passes through unchanged. Otherwise the value is lowercased. A "debug" prefix
        // switches Runtime to test mode, stores true, and removes every "debug" occurrence: "Debug
        // abc" becomes "abc". Any other value stores false, and only the true case changes
        // Runtime.
        if (domainStr != null) {
            domainStr = domainStr.toLowerCase();
            if (domainStr.startsWith("debug")) {
                Runtime.getInstance().setTestRuntime(true);
                saveIsTestRuntime2Sp(true);
                domainStr = domainStr.replace("debug", "").trim();
            } else {
                saveIsTestRuntime2Sp(false);
            }
        }
        return domainStr;
    }

    /**
     * apply writes in the background, so the value may reach disk after this returns.
     */
    protected void saveIsTestRuntime2Sp(boolean isTestRuntime) {
        SharedPreferences sp = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isTestRuntime", isTestRuntime);
        editor.apply();
    }

    /**
     * A local broadcast only; onDestroy unregisters it through the reciver field.
     */
    private void registerBroadcastReceiver() {
        IntentFilter it = new IntentFilter(AppBuffer.COMMONLOGIN_ACTION);
        reciver = new CommonLoginActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(reciver, it);
    }

    /**
     * Resets every Storage held by the CommandCenter interceptor. When save is true, the login
     * values are read first and written back after the reset: wholedomain only if non-empty,
     * firmdomain only if non-null and without a dot. latestversion is restored so the
     * automatic-login version check still matches.
     */
    private void clearnLocalDBLogical(boolean save) {
        LogEx.d(TAG, "clearnLocalDBLogical will clearn locanDB!!!!!!!!!!!!!!!! + needStayLoginInfo== " + save);
        if (save) {
            SharedPreferences savePreferences = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
            String domainStr = savePreferences.getString("firmdomain", null);
            String wholeDomain = savePreferences.getString("wholedomain", null);
            String emailStr = savePreferences.getString("account", null);
            String pwdStr = savePreferences.getString("password", null);
            String clientid = savePreferences.getString("latestversion", null);
            // 清数据, 但是要保留重要的数据
            StorageIntercepter storageIntercepter = (StorageIntercepter) CommandCenter.getInstance().getIntercepter();
            for (Storage storage : storageIntercepter.values()) {
                storage.reset();
            }

            // Also records isTestRuntime from a "debug" prefix on the saved domain, the same way a
            // successful login does.
            String afterDebugStr = dealWithDebugLogical(domainStr);
            SharedPreferences sp = getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("account", emailStr);
            editor.putString("password", pwdStr);
            if (afterDebugStr != null && !afterDebugStr.contains(".")) {
                editor.putString("firmdomain", afterDebugStr);
            }
            if (wholeDomain != null && 0 < wholeDomain.length()) {
                editor.putString("wholedomain", wholeDomain);
            }
            // Keeping this flag with the restored latestversion lets the next start log in
            // automatically.
            editor.putBoolean("clearnLocalDBAndStayLoginInfo", true);
            editor.putString("latestversion", clientid);
            editor.apply();
        } else {
            StorageIntercepter storageIntercepter = (StorageIntercepter) CommandCenter.getInstance().getIntercepter();
            for (Storage storage : storageIntercepter.values()) {
                storage.reset();
            }
        }
        LogEx.d(TAG, "clearnLocalDBLogical finished!!!!!!!!!!!!!!!");
    }

    /**
     * Inner class, so it can reach loginHandler; a type 170 broadcast leads to turn2Index on the
     * main thread.
     */
    class CommonLoginActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            if (actionStr != null && actionStr.equals(AppBuffer.COMMONLOGIN_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                if (type == 170) {
                    loginHandler.sendEmptyMessage(RESET_PWD_SUCCESSED);
                }
            }
        }
    }

    /**
     * Assigned in registerBroadcastReceiver, which onCreate always calls. onDestroy checks it for
     * null before unregistering.
     */
    private CommonLoginActionReciver reciver;
}
