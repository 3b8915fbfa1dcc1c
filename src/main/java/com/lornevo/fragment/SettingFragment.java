/*
 * Fragment form of the settings screen, offering the vibration and sound toggles, a feedback
 * email, about, chat settings and logout. onCreateView inflates the same layout, binds clicks and
 * restores the toggle icons from runtime preferences. As in the activity, the icon tag holds each
 * toggle's state and a CommandCenter command applies it. Logout runs the user module's logout
 * command on a LogOutThread, which then posts LOGOUT_SUCCESS to sHandler to broadcast the logout,
 * finish the host and open SplashActivity. The host activity is stored in onAttach and cleared in
 * onDetach, and the click, dialog and handler code uses it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.AboutActivity;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.command.CommandCenter;
import org.exception.MException;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Non-null only between onAttach and onDetach; code that uses it outside that window gets
     * null.
     */
    private Activity activity;
    RelativeLayout shockLayout, voiceLayout, feedbackLayout,
            aboutLayout, chatSetLayout, logOutLayout;
    /**
     * Message codes handled by sHandler; LOGOUT_FAILED expects the reason string in msg.obj.
     */
    private static final int LOGOUT_SUCCESS = 0;
    private static final int LOGOUT_FAILED = 1;
    private static final int SHOW_LOGOUT_CONFIRM_DIALOG = 2;
    /**
     * Each icon's tag holds its Boolean state; a null tag counts as off.
     */
    ImageView voiceIv, shockIv;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);
        shockLayout = (RelativeLayout) view.findViewById(R.id.f_shock_layout);
        voiceLayout = (RelativeLayout) view.findViewById(R.id.f_voice_layout);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.f_feedback_layout);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.f_about_layout);
        chatSetLayout = (RelativeLayout) view.findViewById(R.id.f_chatset_layout);
        logOutLayout = (RelativeLayout) view.findViewById(R.id.f_logout_layout);
        shockIv = (ImageView) view.findViewById(R.id.f_shock_iv);
        voiceIv = (ImageView) view.findViewById(R.id.f_voice_iv);

        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatSetLayout.setOnClickListener(this);
        logOutLayout.setOnClickListener(this);

        shockIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);
        // A missing key gives null, and null or false leave the icon at its layout default with no
        // tag.
        Boolean vibration_on = (Boolean) com.lornevo.runtime.Runtime
                .getInstance().getPreference().get("vibration");
        Boolean sound_on = (Boolean) com.lornevo.runtime.Runtime.getInstance()
                .getPreference().get("sound");

        if (vibration_on != null && vibration_on == true) {
            shockIv.setImageResource(R.drawable.btn_check_on_normal);
            shockIv.setTag(true);
        }

        if (sound_on != null && sound_on == true) {
            voiceIv.setImageResource(R.drawable.btn_check_on_normal);
            voiceIv.setTag(true);
        }
        return view;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference; an unmatched view does nothing.
        if (v == shockLayout) {
            changeSwicherState(shockIv);
        } else if(v == voiceLayout){
            changeSwicherState(voiceIv);
        } else if (v == feedbackLayout) {
            // Feedback opens the system email client with the support address and subject taken
            // from string resources.
            Utils.call4SysEmail(activity,
                    getString(R.string.support_email),
                    getString(R.string.support_email_subject));
        } else if(v == aboutLayout){
            turn2About();
        } else if(v == chatSetLayout){
            startActivity(new Intent(activity, ChatSettingActivity.class));
        }else if(v == logOutLayout){
            showConfirmDialog(SHOW_LOGOUT_CONFIRM_DIALOG);
        }else if (v == shockIv) {
            changeSwicherState(shockIv);
        } else if(v == voiceIv){
            changeSwicherState(voiceIv);
        }
    }

    private void showConfirmDialog(int id) {
            if (id == SHOW_LOGOUT_CONFIRM_DIALOG) {
                new AlertDialog.Builder(activity).setMessage(getString(R.string.confirmlogout))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.dialog_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The loading dialog is dismissed later by sHandler, not
                                        // here.
                                        showLoadingDialog();
                                        // The logout command runs off the main thread, and its
                                        // outcome comes back through sHandler.
                                        new LogOutThread().start();
                                    }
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
        // Runs on LogOutThread. The finally block sends LOGOUT_SUCCESS even when the command
        // throws MException, so the UI logout path runs whatever the command's outcome.
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IUserModule/logout");
        } catch (MException e) {
            e.printStackTrace();
        }finally{
            sHandler.sendEmptyMessage(LOGOUT_SUCCESS);
        }
    }

    private void turn2About() {
        startActivity(new Intent(activity, AboutActivity.class));
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(activity,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The pattern matches every command path under /lornevo/, including the
                        // running logout.
                        CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 状态切换。根据点击的view切换开关状态并更新对应的值。
     */
    private void changeSwicherState(ImageView iv) {
        // Example: a tag of true sets the icon to off, stores false and disables the setting; a
        // null or false tag turns it on.
        Boolean tag = (Boolean) iv.getTag();
        if (tag != null && tag == true) {
            iv.setImageResource(R.drawable.btn_check_off_normal);
            iv.setTag(false);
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
        // curIsOn is the state before the tap: true disables the matching setting, false enables
        // it.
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

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * fragment, so messages posted from LogOutThread are handled on that thread, not on the
     * worker.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The dialog is dismissed, the logout broadcast sent and the host finished before
                // SplashActivity is started. The second dismiss repeats the first.
                case LOGOUT_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Intent intent = new Intent(AppBuffer.TABBADGE);
                    intent.putExtra("type", DataUtil.TABBADGE_TYPE_LOGOUT);
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(intent);
                    activity.finish();
                    ProgressDialogUtil.dismiss(activity);
                    Intent intentlogin = new Intent(activity, SplashActivity.class);
                    startActivity(intentlogin);
                    break;
                case LOGOUT_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    // msg.obj must be a String, otherwise the cast throws ClassCastException.
                    String reason = (String) msg.obj;
                    Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * run calls logOut first; super.run then does nothing because the thread was created without a
     * Runnable.
     */
    private class LogOutThread extends Thread {
        @Override
        public void run() {
            logOut();
            super.run();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Stored before super so the reference is ready when the rest of the lifecycle starts.
        this.activity=activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment drops the host once it is detached.
        activity=null;
        super.onDetach();
    }

}
