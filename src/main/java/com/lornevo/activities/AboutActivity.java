/*
 * Shows the about screen: the rounded app logo, the product name with a shortened version, the
 * website, and a privacy policy link shown only when it is set. Tapping check-new-version shows a
 * loading dialog and sends a command through CommandCenter. Its listener passes the result to
 * MyHandler, which dismisses the dialog, stores the version in Runtime and then calls showDialog.
 * onCreateDialog reads that stored version back. Confirming the update either broadcasts a request
 * to clear the local DB and finishes, or opens the download URL in a browser. Four quick taps on
 * the logo open developer settings.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.developer.DeveloperSettingsActivity;
import com.lornevo.data.AcuVersion;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.ref.WeakReference;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class AboutActivity extends BaseNewActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";
    private TextView checkNewVersion, privacypolicyTv, versionTv;
    private ImageView oemIv;

    /**
     * These two values are MyHandler message codes. SHOW_VERSION_NEW_DIALOG is the dialog id
     * passed to showDialog and checked in onCreateDialog.
     */
    private static final int CHECKVERSION_FROMSERVER_SUCCESS = 1;
    private static final int CHECKVERSION_FROMSERVER_FAILED = 2;
    private static final int SHOW_VERSION_NEW_DIALOG = 3;

    private String website;
    private RelativeLayout websiteLayout;

    private String vNum, preVNum, vCode;

    //关于页点击图标进入开发者页面
    //点击次数
    private final int COUNT = 4;
    //规定时间内
    private final long DURATION = 1000;
    //存储每次点击的时间
    private long[] mHits = new long[COUNT];

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_view);
        initActionBar();
        init();
    }

    @Override
    protected void onActivityDestroy() {

    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(false); // hide the application icon
            ab.setTitle(getString(R.string.acu_set_declaration));
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    private void init() {
        oemIv = findViewById(R.id.oem_iv);
        TextView oemName = findViewById(R.id.ome_name_tv);
        versionTv = findViewById(R.id.ome_version_tv);
        websiteLayout = findViewById(R.id.website_layout);
        websiteLayout.setOnClickListener(this);
        TextView websiteTv = findViewById(R.id.website_tv);
        checkNewVersion = findViewById(R.id.check_newversion);
        checkNewVersion.setOnClickListener(this);
        privacypolicyTv = findViewById(R.id.privacypolicy_tv);
        // The default privacy text is replaced with R.string.policy unless the oem_name resource
        // is exactly "cat".
        if (!TextUtils.equals(getString(R.string.oem_name), "cat")) {
            privacypolicyTv.setText(R.string.policy);
        }
        privacypolicyTv.setOnClickListener(this);

        versionTv.setOnClickListener(this);

        Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        // The rounded bitmap is what gets displayed. The decoded source is recycled once it has
        // been turned into the rounded one.
        Bitmap roundLogo = ImageUtil.createRoundcornerBitmap(logo, 80, 80);
        if (!logo.isRecycled())
            logo.recycle();
        oemIv.setImageBitmap(roundLogo);
        vNum = Utils.getCurVersionName(AboutActivity.this);
        // Drops the last dot segment, so a version name like 2.82.438 is shown as 2.82.
        String str_version = vNum.substring(0, vNum.lastIndexOf("."));
        oemName.setText(String.format("%s %s", getString(R.string.product_name), str_version));
        website = getString(R.string.product_website);
        websiteTv.setText(website);

        // This overrides any earlier visibility: the link is shown only when the oem_privacypolicy
        // resource is not empty.
        if (getString(R.string.oem_privacypolicy).length() > 0) {
            privacypolicyTv.setVisibility(View.VISIBLE);
        } else {
            privacypolicyTv.setVisibility(View.GONE);
        }

        oemIv.setOnClickListener(v -> continuousClick());
    }

    /**
     * 关于页点击图标进入开发者页面
     */
    private void continuousClick() {
        //每次点击时，数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //为数组最后一位赋值
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // mHits keeps the last four tap times, oldest first. This passes when the oldest tap is no
        // more than 1000 ms old, so taps at 0, 300, 600 and 900 ms pass, since 0 >= 900 - 1000.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // Clearing the window means the next opening needs four fresh taps.
            mHits = new long[COUNT];//重新初始化数组
            startActivity(new Intent(this, DeveloperSettingsActivity.class));
        }
    }

    protected void showLoadingDialog() {
        // Cancelling the loading dialog cancels the matching pending commands and then dismisses
        // the dialog.
        ProgressDialogUtil.showLoading(this, dialog -> {
            // The cancel pattern covers "/lornevo/ISessionModule/checkNewVersion", the command sent
            // by getVersionFromServer.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    private void checkIfShowNewVersionNotice(AcuVersion acuVersion) {
        LogEx.d(TAG, "checkIfShowNewVersionNotice()");
        // With no version or no download URL there is nothing to offer, so only the toast is
        // shown.
        if (acuVersion != null && acuVersion.getDownloadUrl() != null) {
            Bundle bundle = new Bundle();
            String vCode = Utils.getCurVersionCode(AboutActivity.this);
            // Keeps the text after the last dot, so "2.82.438" becomes 438. That number is
            // compared with the server's minimum version, and anything lower marks the update as
            // forced.
            vCode = vCode.substring(vCode.lastIndexOf(".") + 1, vCode.length());
            if (Integer.parseInt(vCode) < acuVersion.getMinVersion()) {
                bundle.putBoolean("needForceUpdate", true);
            }
            // showDialog hands this bundle to onCreateDialog as args.
            showDialog(SHOW_VERSION_NEW_DIALOG, bundle);
        } else {
            Toast.makeText(this, getString(R.string.about_check_newversion_toast), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static, and holding only a weak reference, so queued messages do not keep a finished
     * activity alive. Messages that arrive after the activity has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AboutActivity> weakReference;

        MyHandler(AboutActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case CHECKVERSION_FROMSERVER_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    AcuVersion acuVersion = (AcuVersion) msg.obj;
                    // Only a non-null version is stored. onCreateDialog reads it from Runtime, and
                    // checkIfShowNewVersionNotice opens the dialog only when the version is not
                    // null.
                    if (acuVersion != null) {
                        Runtime.getInstance().setAcuVersion(acuVersion);
                    }
                    activity.checkIfShowNewVersionNotice(acuVersion);
                    break;
                case CHECKVERSION_FROMSERVER_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String error = (String) msg.obj;
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Created while the activity is being built, so the no-argument Handler constructor ties it to
     * the Looper of that thread.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * data is the numeric suffix of the version code. Success and failure both go through the
     * handler, so the dialog and toast work runs on the handler's thread and not in the command
     * callback.
     */
    private void getVersionFromServer(String data) {
        final Command command = Command.create("/lornevo/ISessionModule/checkNewVersion",
                data);
        command.addOnCommandResultListener(result -> {

            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "getVersionFromServer() back");
                    Object resultObj = result.getResult();
                    AcuVersion acuVersion = (AcuVersion) resultObj;
                    if (acuVersion != null) {
                        // Records the server's check time only when a version object came back.
                        DataUtil.updateLatestCheckVersionTime(acuVersion.getCheckTime());
                    }
                    Message message = handler.obtainMessage();
                    message.obj = acuVersion;
                    message.what = CHECKVERSION_FROMSERVER_SUCCESS;
                    handler.sendMessage(message);
                    break;

                case Failed:
                    Message msgFailed = handler.obtainMessage();
                    msgFailed.obj = result.getError().getMessage();
                    msgFailed.what = CHECKVERSION_FROMSERVER_FAILED;
                    handler.sendMessage(msgFailed);
                    break;
                default:
                    break;

            }

        });

        // If sending fails right away, the same failure message is posted, so the loading dialog
        // is dismissed on every path.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msgFailed = handler.obtainMessage();
            msgFailed.obj = e.getMessage();
            msgFailed.what = CHECKVERSION_FROMSERVER_FAILED;
            handler.sendMessage(msgFailed);
        }

    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == SHOW_VERSION_NEW_DIALOG) {
            LogEx.d(TAG, "in onCreateDialog()");
            // args is the bundle from checkIfShowNewVersionNotice. The version details come from
            // Runtime, which MyHandler set before showDialog was called.
            boolean needForceUpdate = args.getBoolean("needForceUpdate", false);


            AcuVersion acuVersion = Runtime.getInstance().getAcuVersion();
            String downloadUrl = acuVersion.getDownloadUrl();
            int clearnLocalDB = acuVersion.getClearnLocalDB();
            final String latestVersion = acuVersion.getLatestVersion();
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View versionView = layoutInflater.inflate(R.layout.version_releasenote,
                    null);
            TextView releaseTextView1 = versionView.findViewById(R.id.release_top);
            TextView releaseTextView2 = versionView.findViewById(R.id.release_buttom);
            String releaseNoteVer = DataUtil.getNewVersionUpdateReleaseNote(acuVersion);
            releaseTextView1.setText(releaseNoteVer);
            releaseTextView2.setText(acuVersion.getReleaseNotes());

            // the dialog is shown directly rather than cached, so each call reflects the latest version info
            if (needForceUpdate) {
                // A forced update offers only the positive button, though the dialog stays
                // cancelable.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(versionView).setCancelable(true).setPositiveButton(getString(R.string.dialog_positive), (dialog1, which) -> {
                            judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(clearnLocalDB, downloadUrl, latestVersion);

                            dialog1.dismiss();
                        }).create().show();

            } else {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.version_update_dialog_title))
                        .setView(versionView).setCancelable(true).setPositiveButton(getString(R.string.dialog_positive), (dialog12, which) -> {
                            judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(clearnLocalDB, downloadUrl, latestVersion);

                            dialog12.dismiss();
                        }).setNegativeButton(getString(R.string.dialog_cancel), (dialog13, which) -> dialog13.dismiss())
                        .create().show();
            }

        }
        return super.onCreateDialog(id, args);
    }

    /**
     * A nonzero clearnLocalDB sends a local TABBADGE broadcast with type 10, the flag, the URL and
     * the latest version, and then closes this screen. Otherwise the download URL is opened in a
     * browser.
     */
    public void judgeIfSendBroadCastTurn2LoginViewWithCleanLocalDBLogical(Integer clearnLocalDB, String downloadUrl, String latestVersion) {
        if (clearnLocalDB != null && clearnLocalDB != 0) {
            Context cxt = ChatApplication.getContext();
            Intent intent = new Intent(AppBuffer.TABBADGE);
            intent.putExtra("type", 10);
            intent.putExtra("clearnLocalDB", clearnLocalDB);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("latestVersion", latestVersion);
            LocalBroadcastManager.getInstance(cxt).sendBroadcast(intent);
            finish();
        } else {
            Utils.callForBrowser(AboutActivity.this, downloadUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the fields set in init.
        if (v == privacypolicyTv) {
            Utils.callForBrowser(AboutActivity.this, getString(R.string.oem_privacypolicy));
        } else if (v == checkNewVersion) {
            showLoadingDialog();
            vCode = Utils.getCurVersionCode(AboutActivity.this);
            // Same suffix rule as in checkIfShowNewVersionNotice: "2.82.438" sends "438" to the
            // server.
            vCode = vCode.substring(vCode.lastIndexOf(".") + 1, vCode.length());
            getVersionFromServer(vCode);
        } else if (v == websiteLayout) {
            Utils.callForBrowser(AboutActivity.this, website);
        } else if (v == versionTv) {
            // The version text switches between vNum and preVNum only when it currently matches
            // one of them. Otherwise it stays as it is.
            String cur_num = versionTv.getText().toString();

            if (vNum != null && vNum.equals(cur_num)) {
                versionTv.setText(preVNum);
            } else if (preVNum != null && preVNum.equals(cur_num)) {
                versionTv.setText(vNum);
            }
        }
    }
}
