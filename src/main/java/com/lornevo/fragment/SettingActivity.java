/*
 * Settings screen that toggles vibration and sound, opens the notification, font size, password,
 * feedback, about, chat and location screens, wipes local databases and logs the user out. Every
 * row is wired in onCreate to the single onClick dispatcher, which matches the clicked view by
 * reference against the stored fields. Each toggle icon keeps its on/off state in its view tag:
 * the tag starts from the runtime preference map, changeSwicherState flips it, and the matching
 * CommandCenter command is sent. Logout runs an Rx network request held in mCompositeDisposable,
 * which onDestroy clears; success clears session state and restarts at SplashActivity. The font
 * size label is read from a command at startup and replaced by the result of FontSizeActivity.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.FontSizeActivity;
import com.lornevo.activities.LocationSettingActivity;
import com.lornevo.activities.NotifySettingActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.activities.UpdateUserPwdActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.feedback.FeedBackActivity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.LoginService;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ClearData;
import com.lornevo.util.DataUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.command.CommandCenter;
import org.exception.MException;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * onClick and changeSwicherValue compare clicked views against these fields with ==, so each
     * field must hold the exact instance bound in onCreate.
     */
    private RelativeLayout shockLayout, voiceLayout, feedbackLayout,
            aboutLayout, chatSetLayout, logOutLayout,changePwdLayout,fontsizeLayout,notifyLayout;
    private TextView fontsizeTv;
    /**
     * Each icon's tag holds its Boolean on state. The tag stays null until it is first set, and
     * changeSwicherState treats null as off.
     */
    private ImageView voiceIv, shockIv;
    /**
     * Request code for the system notification settings intents; onActivityResult has no case for
     * it, so that result falls to default and is ignored.
     */
    private static final int REQUEST_SETTING_NOTIFICATION = 22;
    /**
     * The only id showConfirmDialog acts on; any other id shows nothing.
     */
    private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;
    /**
     * Chat font size codes that initFontSize maps to label strings.
     */
    public static final Integer CHAT_FONT_SIZE_SMALL=1;
    public static final Integer CHAT_FONT_SIZE_MEDIUM=2;
    public static final Integer CHAT_FONT_SIZE_LARGE=3;
    /**
     * Request code for FontSizeActivity; onActivityResult copies the returned "fontsize" extra
     * into fontsizeTv under this code.
     */
    public static final int FontSizeCode=10;
    /**
     * Holds the logout subscription so onDestroy can dispose a request still in flight.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RelativeLayout mLocationLayout;
    private RelativeLayout mFClearLayout;
    private final int DIALOG_SELECT_FONTSIZE=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);
        initActionBar();
        // ClearData.clearDatabases runs on the main thread, and the toast is shown only after it
        // returns.
        mFClearLayout = findViewById(R.id.f_clear_layout);
        mFClearLayout.setOnClickListener((v) ->{
            ClearData clearData = new ClearData(SettingActivity.this);
            clearData.clearDatabases();
            Toast.makeText(this, "clear data", Toast.LENGTH_SHORT).show();
        });
        mLocationLayout = findViewById(R.id.location_layout);
        mLocationLayout.setOnClickListener((v)->{
            startActivity(new Intent(this, LocationSettingActivity.class));
        });
        notifyLayout = (RelativeLayout) findViewById(R.id.f_notify_layout);
        fontsizeLayout = (RelativeLayout) findViewById(R.id.f_fontsize_layout);
        fontsizeTv = (TextView) findViewById(R.id.f_fontsize_sizeTv);
        changePwdLayout = (RelativeLayout) findViewById(R.id.f__layout);
        shockLayout = (RelativeLayout) findViewById(R.id.f_shock_layout);
        voiceLayout = (RelativeLayout) findViewById(R.id.f_voice_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.f_feedback_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.f_about_layout);
        chatSetLayout = (RelativeLayout) findViewById(R.id.f_chatset_layout);
        logOutLayout = (RelativeLayout) findViewById(R.id.f_logout_layout);
        shockIv = (ImageView) findViewById(R.id.f_shock_iv);
        voiceIv = (ImageView) findViewById(R.id.f_voice_iv);
        notifyLayout.setOnClickListener(this);
        fontsizeLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatSetLayout.setOnClickListener(this);
        logOutLayout.setOnClickListener(this);

        // The icons share the listener with their rows, so tapping either the icon or the row
        // toggles the same setting exactly once.
        shockIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);
        // Preference values come back as Object. A missing key gives null, and null or false leave
        // the icon at its layout default with a null tag, which later reads as off.
        Boolean vibration_on = (Boolean) com.lornevo.runtime.Runtime
                .getInstance().getPreference().get("vibration");
        Boolean sound_on = (Boolean) com.lornevo.runtime.Runtime.getInstance()
                .getPreference().get("sound");

        if (vibration_on != null && vibration_on) {
            shockIv.setImageResource(R.drawable.btn_check_on_normal);
            shockIv.setTag(true);
        }

        if (sound_on != null && sound_on) {
            voiceIv.setImageResource(R.drawable.btn_check_on_normal);
            voiceIv.setTag(true);
        }
        // Runs last because initFontSize writes into fontsizeTv, which must already be bound.
        initdata();
    }

    private void initdata() {
        try {
            // If the command throws MException, the stack trace is printed and the label keeps its
            // layout text.
            Integer fontsize= (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            initFontSize(fontsize);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar is configured only when the theme supplies one; without one the home arrow that
     * onOptionsItemSelected handles never appears.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(getString(R.string.menu_setting));
        }
    }

    /**
     * Chooses the settings screen by API level: LOLLIPOP and above opens the channel notification
     * page for this package's "chat" channel, exactly KITKAT opens the app details page, and
     * anything older opens the general settings. The result returns to thiz's onActivityResult
     * under REQUEST_SETTING_NOTIFICATION.
     */
    public static void gotoNotificationSetting(Activity thiz) {
        String PACKAGE_URL_SCHEME = "package:";
        ApplicationInfo appInfo = thiz.getApplicationInfo();
        String pkg = thiz.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            // onClick calls this only on API 26 or higher, which is above LOLLIPOP, so calls from
            // there always take this branch.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", pkg);
                intent.putExtra("android.provider.extra.CHANNEL_ID", "chat");
                thiz.startActivityForResult(intent, REQUEST_SETTING_NOTIFICATION);
            } else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(PACKAGE_URL_SCHEME + pkg));
                thiz.startActivityForResult(intent, REQUEST_SETTING_NOTIFICATION);
            } else {
                thiz.startActivityForResult(new Intent("android.settings.SETTINGS"), REQUEST_SETTING_NOTIFICATION);
            }
        } catch (Exception e) {
            // Any exception from the launches above, such as no activity handling the action,
            // falls back to general settings. This launch sits outside the try, so a failure here
            // propagates to the caller.
            thiz.startActivityForResult(new Intent("android.settings.SETTINGS"), REQUEST_SETTING_NOTIFICATION);
        }
    }

    @Override
    public void onClick(View v) {
        // A view that matches none of the fields falls through every branch and nothing happens.
        if (v==notifyLayout){
            // API 26+ goes to the system channel settings; older versions use the in-app
            // NotifySettingActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gotoNotificationSetting(this);
            } else{
                turn2NotifySetting();
            }

        }else if(v==fontsizeLayout){
            Intent intent = new Intent(this, FontSizeActivity.class);
            // Passes the label currently shown, trimmed, so FontSizeActivity knows the current
            // choice; its answer arrives in onActivityResult under FontSizeCode.
            intent.putExtra("fontsize",fontsizeTv.getText().toString().trim());
            startActivityForResult(intent,FontSizeCode);

        } else if (v == changePwdLayout) {
            startActivity(new Intent(this,UpdateUserPwdActivity.class));

        } else if (v == shockLayout) {
            changeSwicherState(shockIv);

        } else if (v == voiceLayout) {
            changeSwicherState(voiceIv);

        } else if (v == feedbackLayout) {
            FeedBackActivity.startFeedBackActivity(this);

        } else if (v == aboutLayout) {
            turn2About();

        } else if (v == chatSetLayout) {
            startActivity(new Intent(this, ChatSettingActivity.class));

        } else if (v == logOutLayout) {
            // Logout only starts after the user presses the positive button.
            showConfirmDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
        } else if (v == shockIv) {
            changeSwicherState(shockIv);
        } else if (v == voiceIv) {
            changeSwicherState(voiceIv);

        }
    }

    private void showConfirmDialog(int id) {
            if (id == SHOW_LOGOUT_CONFIRM_DIALOG) {
                new AlertDialog.Builder(SettingActivity.this).setMessage(getString(R.string.confirmlogout))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel,
                                (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getString(R.string.dialog_positive),
                                (dialog, which) -> {
                                    // The loading dialog is shown before logOut because the Rx
                                    // chain's doFinally dismisses it when the request ends.
                                    showLoadingDialog();
                                    logOut();
                                }).create().show();
        }
    }

    /**
     * 启用消息声音
     */
    private void enableSound() {
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IPreferenceModule/enableSound");
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void disableSound() {
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IPreferenceModule/disableSound");
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void disableVibration() {
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IPreferenceModule/disableVibration");
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void enableVibration() {
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IPreferenceModule/enableVibration");
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行注销
     */
    private void logOut() {
        // 关闭hailstorm服务
        stopService(new Intent(this, HailStormService.class));

        // The compose steps from RxHelper and UserStorage apply in order to the logout(false)
        // response. doFinally dismisses the progress dialog whether the request succeeds, fails or
        // is disposed.
        Disposable disposable = NetClient.create(LoginService.class)
                .logout(false)
                .compose(RxHelper.handleResult())
                .compose(UserStorage.handleLogoutStorage())
                .doFinally(() -> ProgressDialogUtil.dismiss(this))
                .compose(RxHelper.applySchedulers())
                .subscribe(isLogout -> {
                    // Any emitted value completes the logout; isLogout itself is not inspected.
                    doFinishLogout();
                }, throwable -> {
                    Logger.t(TAG).e(throwable, "");

                    // Reads the "isDebug" flag from the config preferences; an absent key counts
                    // as false.
                    boolean isDebug = SharePreferenceStorage
                            .getConfigSharedPreferences().getBoolean("isDebug", false);

                    Logger.t(TAG).d("isDebug?:" + isDebug);

                    if (isDebug) {
                        // debug模式下无论错误都直接注销
                        doFinishLogout();
                    } else {
                        // Outside debug mode the error decides the outcome. An
                        // HttpRuntimeException with code 1 completes logout, and one with any
                        // other code, such as 2, leaves the user logged in on this screen. Any
                        // other throwable closes this screen without clearing the session.
                        if (throwable instanceof HttpRuntimeException) {
                            int errorCode = ((HttpRuntimeException) throwable).getCode();

                            if (errorCode == 1) {
                                doFinishLogout();
                            }
                        } else {
                            finish();
                        }
                    }
                });

        // Registering the subscription lets onDestroy's clear() dispose it.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Runs on success, on any error in debug mode and on HTTP error code 1. Local session state is
     * cleared before SplashActivity is started and this activity finishes.
     */
    private void doFinishLogout() {
        com.lornevo.runtime.Runtime.getInstance().setSid(null);
        // A local broadcast only reaches receivers registered with LocalBroadcastManager for
        // AppBuffer.TABBADGE inside this process.
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", DataUtil.TABBADGE_TYPE_LOGOUT);
        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);

        // 退出登录之后把登陆时间置0
        SharePreferenceStorage
                .getSharedPreferences()
                .edit()
                .putLong("last_login_time", 0L).apply();

        // 清空Acu token
        PushUtil.saveLatestAcuToken2Sp("");
        AcuServerConstant.isServiceDestroy = true;
        // 注销登录停止hailstorm
        stopService(new Intent(this, HailStormService.class));

        // SplashActivity is started before finish() closes this screen.
        startActivity(new Intent(SettingActivity.this, SplashActivity.class));
        AcuServerConstant.isServiceDestroy = true;
        finish();
    }

    private void turn2About() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * The dialog closes either through the logout chain's doFinally or when the user cancels it.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The pattern matches every command path under /lornevo/. It cancels CommandCenter
                // commands only. It does not dispose the Rx logout request.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * 状态切换。根据点击的view切换开关状态并更新对应的值。
     */
    private void changeSwicherState(ImageView iv) {
        // Example: a tag of true switches the icon to off, stores false and calls
        // changeSwicherValue(true, iv), which disables the setting. A null or false tag takes the
        // else branch and turns the setting on.
        Boolean tag = (Boolean) iv.getTag();
        if (tag != null && tag == true) {
            iv.setImageResource(R.drawable.btn_check_off_normal);
            iv.setTag(false);
            // The first argument is the state before the tap, not the new state.
            changeSwicherValue(true, iv);
        } else {
            iv.setImageResource(R.drawable.btn_check_on_normal);
            iv.setTag(true);
            changeSwicherValue(false, iv);
        }
    }

    /**
     * 根据点击的view改变对应的值，如果点击view处于开启状态，则关闭，例如关闭振动等
     */
    private void changeSwicherValue(boolean curIsOn, View v) {
        // Only the shock and voice views are recognised; any other view changes nothing. Both
        // layouts and icons are accepted, although changeSwicherState passes the icon.
        if (curIsOn) {
            if (shockLayout == v || shockIv == v) {
                disableVibration();
            }else if (voiceLayout == v || voiceIv == v) {
                disableSound();
            }
        } else {
            if (shockLayout == v || shockIv == v) {
                enableVibration();
            }else if (voiceLayout == v || voiceIv == v) {
                enableSound();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow finishes the activity, and the item still goes to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // clear() disposes a pending logout. Its doFinally still dismisses the progress dialog,
        // but neither subscribe callback runs afterwards.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    private void turn2NotifySetting() {
        startActivity(new Intent(this, NotifySettingActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any intent returned under FontSizeCode updates the
        // label with its "fontsize" extra.
        switch(requestCode){
            case FontSizeCode:
                if (data != null) {
                    String fontSize = data.getStringExtra("fontsize");
                    fontsizeTv.setText(fontSize);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Any value other than 1, 2 or 3, for example 0 or 4, shows the small label. A null argument
     * throws NullPointerException at the first equals call.
     */
    private void initFontSize(Integer fontsize) {
        if(fontsize.equals(CHAT_FONT_SIZE_SMALL)){
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
        }else if(fontsize.equals(CHAT_FONT_SIZE_MEDIUM)){
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_medium));
        }else if(fontsize.equals(CHAT_FONT_SIZE_LARGE)){
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_large));
        }else{
            fontsizeTv.setText(getString(R.string.chat_setting_fontsize_small));
        }
    }
}
