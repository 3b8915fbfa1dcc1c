/*
 * Shows the signed-in user's profile and lets the user edit it. On creation it copies name,
 * account and comment from the runtime's current SimpleUser into a local AcuUser, draws that, then
 * asks the command center for the full profile and redraws when the handler gets the reply. Field
 * edits open UpdateUserInfoActivity and come back through onActivityResult, which updates the text
 * views and the in-memory objects. Name and description edits are also written back with
 * saveUpdate2Sp. A new icon goes from the photo picker through compression, uploadRes and
 * updateUserIconEx to the handler, which builds the new icon path from the returned rid, moves the
 * local thumbnail to the new cache key and broadcasts the change.
 */
package com.lornevo.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.RxHelper;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * Listens for clicks on every editable row and for the photo context menu's items. Command
 * callbacks hand their results to the handler instead of changing views themselves.
 */
public class LoginerProfileActivity extends BaseNewActivity implements View.OnClickListener
        ,IPhotoMentuItemClickInterface{

    // Local Data
    private SimpleUser user;
    /**
     * Seeded in init so the screen has text before the server answers, and replaced by the
     * server's profile only when that result is non-null. Job, department, mobile, email, address
     * and first and last name edits change only this object and the views.
     */
    private AcuUser acuUser;

    // UI
    private RelativeLayout photoLayout;
    private RoundedImageView userIv;
    private RelativeLayout nickNameLayout;
    private RelativeLayout accountLayout;
    private RelativeLayout loginIDLayout;
    private RelativeLayout firNameLayout;
    private RelativeLayout lastNameLayout;
    private RelativeLayout jobLayout;
    private RelativeLayout departmentLayout;
    private RelativeLayout mobilelayout;
    private RelativeLayout emailLayout;
    private LinearLayout addressLayout;
    private RelativeLayout descLayout;
    private RelativeLayout changePwdLayout;
    private RelativeLayout commentLayout;
    private TextView nickNameTv;
    private TextView accountTv;
    private TextView loginIDTv;
    private TextView firstNameTv;
    private TextView lastNameTv;
    private TextView departmentTv;
    private AcuTextView mobileTv;
    private TextView jobTv;
    private AcuTextView emailTv;
    private TextView addressTv;
    private TextView despTv;


    /**
     * Id passed to showDialog and removeDialog, and matched in onCreateDialog to build the photo
     * menu.
     */
    private static final int DIALOG_PHOTO = 11;
    /**
     * Request codes given to startActivityForResult and switched on in onActivityResult. Code 0 is
     * the result of the photo picker that both camera and album menu items start.
     */
    private static final int REQUESTCODE_UPDATE_ICON = 0;
    private static final int REQUESTCODE_UPDATE_NAME = 1;
    private static final int REQUESTCODE_UPDATE_DESC = 2;
    private static final int REQUESTCODE_UPDATE_JOBTITLE = 3;
    private static final int REQUESTCODE_UPDATE_DEPARTMENT = 4;
    private static final int REQUESTCODE_UPDATE_MOBILE = 5;
    private static final int REQUESTCODE_UPDATE_EMAIL = 6;
    private static final int REQUESTCODE_UPDATE_ADDRESS = 7;
    private static final int REQUESTCODE_UPDATE_FIRSTNAME = 8;
    private static final int REQUESTCODE_UPDATE_LASTNAME = 9;
    
    /**
     * Size keys read by getIconUrlStrByType. TYPE_BIGGER is also the Bundle key that carries the
     * local 1000 px file path from updateUserIconEx to the handler.
     */
    private static final String TYPE_BIGGER = "type_bigger";
    private static final String TYPE_MIDDLE = "type_middle";
    private static final String TYPE_SMALLER = "type_smaller";

    /**
     * Values of msg.what, switched on in handleMessage. Each failure code carries the error text
     * in msg.obj.
     */
    private static final int UPDATEICON_SUCCESS = 1;
    private static final int UPDATEICON_FAILED = 2;
    private static final int GET_ACUUSER_SUCESS = 3;
    private static final int GET_ACUUSER_FAILED = 4;
    private static final int DELETE_PHOTO_SUCCESS = 5;
    private static final int DELETE_PHOTO_FAILED = 6;
    private static final int LOADICON_SUCCESS = 0;
    private static final int UPLOADRES_SUCCESS = 7;
    private static final int UPLOADRES_FAILED = 8;


    /**
     * Set in onActivityCreate and used as the base directory whenever an icon URL is turned into a
     * local cache file path.
     */
    private String iconStorePath;


    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity, the main thread. That lets command callbacks change views by posting
     * messages here. Nearly every case first dismisses the progress dialog, then shows an error
     * toast or applies the result.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("all")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATEICON_SUCCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    // msg.obj is the rid the server returned from updateUserIconEx. The Bundle
                    // carries the path of the compressed 1000 px file.
                    String newRid = (String) msg.obj;
                    String fileAbsoPath_2001 = msg.getData().getString(TYPE_BIGGER);
                    if (newRid != null && !"".equals(newRid)) {
                        //根据新的rid生成图标地址
                        String olderIcon = null;
                        // An existing icon is reused as a template only when it already holds a
                        // "t=" query part. Otherwise a fresh path is built from the user id.
                        if (user.getIcon() != null && user.getIcon().contains("t=")) {
                            olderIcon = user.getIcon();
                        }
                        String newIcon;
                        if (olderIcon == null) {
                            // For user id "42" and rid "abc" this gives
                            // "/rest/apis/user/icon/user/42?t=abc".
                            newIcon = "/rest/apis/user/icon/user/" + user.getId() + "?t=" + newRid;
                        } else {
                            // Cuts the old icon at its last "t=" and appends the new rid. For
                            // example, "/rest/apis/user/icon/user/42?t=old" becomes
                            // ".../42?t=abc". Only in this branch is there an old cache key, so
                            // only here is the local file moved to the new key.
                            newIcon = olderIcon.substring(0, olderIcon.lastIndexOf("t=")) + "t=" + newRid;
                            reNameLocalThumbnail(olderIcon, newIcon, fileAbsoPath_2001, TYPE_BIGGER);
                        }
                        // The icon must be set on user before saving and broadcasting, so that
                        // listeners and the persisted copy see the new path.
                        user.setIcon(newIcon);
                        //保存User到本地
                        saveUpdate2Sp(user);
                        // The icon is drawn from the runtime's current user rather than from the
                        // field.
                        SimpleUser newUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
                        userIconShowLogical(userIv, newUser.getIcon());
                        DataUtil.sendBroadCast2UserUpdated();
                    } else {
                        // An empty or null rid leaves the icon and the cache untouched. The dialog
                        // has already been dismissed above.
                        return;
                    }
                    break;
                case UPDATEICON_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    String errorText = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, errorText, Toast.LENGTH_LONG).show();
                    break;
                case GET_ACUUSER_SUCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    AcuUser newAcuUser = (AcuUser) msg.obj;
                    // A null result keeps the seeded acuUser, but profileShowLogica still runs so
                    // the rows get drawn.
                    if (newAcuUser != null)
                        acuUser = newAcuUser;

                    profileShowLogica();

                    break;
                case GET_ACUUSER_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_PHOTO_SUCCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    // The old cache files must be deleted before the icon is cleared, because
                    // their paths are derived from the old icon string.
                    deleteOlderPhotoFromLocal(user.getIcon());
                    user.setIcon(null);
                    saveUpdate2Sp(user);
                    // With the icon now null, userIconShowLogical leaves only the placeholder
                    // drawable.
                    userIconShowLogical(userIv, user.getIcon());
                    DataUtil.sendBroadCast2UserUpdated();
                    break;
                case DELETE_PHOTO_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    String errorMsg2 = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, errorMsg2, Toast.LENGTH_LONG).show();
                    break;
                case LOADICON_SUCCESS:
                    userIconShowLogical(userIv, user.getIcon());
                    break;
                case UPLOADRES_SUCCESS:
                    Bundle data = msg.getData();
                    // Needs both Bundle keys. If either is missing nothing happens, and this case
                    // does not dismiss the dialog.
                    if (data != null && data.containsKey("newRid") && data.containsKey("fileAbsoPath_1000")) {
                        String newTtidStr = (String) data.get("newRid");
                        String fileAbsoPath_1000 = (String) data.get("fileAbsoPath_1000");
                        updateUserIconEx(newTtidStr, fileAbsoPath_1000);
                    }
                    break;
                case UPLOADRES_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    String errorMsg3 = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, errorMsg3, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.loginerprofile);
        // Must be set before anything builds a cache path: the rename, delete and preview helpers
        // all join it with an icon URL.
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());
        initActionBar();
        init();
        // This runs after init because init is what sets the user field. Called earlier,
        // user.getId() would hit a null field.
        getUserProfileById(user.getId());

    }

    /**
     * init ActionBar
     */
    private void initActionBar() {
        // Reads the runtime directly because initActionBar runs before init fills the user field.
        // This local shadows that field.
        SimpleUser user = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            // A null user gives an empty title rather than a crash.
            actionBar.setTitle(user != null ? user.getName() : "");
        }
    }

    /**
     * 将本地图片重命名为新图标对应的缓存文件，并删除旧图标的缓存文件
     */
    protected void reNameLocalThumbnail(String olderIcon, String newIcon, String fileAbsoPath, String type) {
        // Both URLs are built for the same size type, so the two cache keys differ only in the
        // icon path, that is, in the rid.
        String olderUrl = getIconUrlStrByType(olderIcon,type);
        String newUrl = getIconUrlStrByType(newIcon,type);
        String olderKey = DataUtil.getIconStorePathByUrl(iconStorePath, olderUrl);
        String newKey= DataUtil.getIconStorePathByUrl(iconStorePath, newUrl);
        try {
            // 1)rename 2)delete
            File bigFile = new File(fileAbsoPath);
            // The rename result is not checked. The old key's file is deleted whether or not the
            // rename happened, and any exception is only logged.
            if (bigFile.exists()) {
                bigFile.renameTo(new File(newKey));
            }
            Utils.deleteFile(olderKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the server address in front of the icon path and a size query after it. For TYPE_BIGGER
     * and "/p" this gives server + "/p?w=1000&h=1000". Any unknown type leaves width and height at
     * 0.
     */
    private String getIconUrlStrByType(String olderIcon, String type) {
        // 1)获取相应的 widht height
        int width = 0;
        int height = 0;
        // Smaller and middle share one 200 px size, so their URLs, and the cache keys derived from
        // them, are the same.
        if (TYPE_SMALLER.equals(type) || TYPE_MIDDLE.equals(type)) {
            width = height = 200;
        }else if (TYPE_BIGGER.equals(type)){
            width = height = 1000;
        }
        return Conf.getAcuChatServer()+olderIcon+"?w="+width+"&h="+height;
    }

    /**
     * Init all views
     */
    private void init() {
        // 1.find views
        photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        userIv = (RoundedImageView) findViewById(R.id.photo_iv);
        // Applies the rounded-corner setup before any image is loaded into this view.
        ImageUtil.initIv2RoundCorner(userIv);
        nickNameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        accountTv = (TextView) findViewById(R.id.account_tv);
        loginIDLayout = (RelativeLayout) findViewById(R.id.loginId_layout);
        loginIDTv = (TextView) findViewById(R.id.loginId_tv);
        firNameLayout = (RelativeLayout) findViewById(R.id.firstname_layout);
        firstNameTv = (TextView) findViewById(R.id.firstname_tv);
        lastNameLayout = (RelativeLayout) findViewById(R.id.lastname_layout);
        lastNameTv = (TextView) findViewById(R.id.lastname_tv);
        descLayout = (RelativeLayout) findViewById(R.id.desp_layout);
        despTv = (TextView) findViewById(R.id.desp_tv);
        changePwdLayout = (RelativeLayout) findViewById(R.id.changepwd_layout);
        jobLayout = (RelativeLayout) findViewById(R.id.jobtitle_layout);
        jobTv = (TextView) findViewById(R.id.jobtitle_tv);
        departmentLayout = (RelativeLayout) findViewById(R.id.department_layout);
        departmentTv = (TextView) findViewById(R.id.department_tv);
        mobilelayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mobileTv = (AcuTextView) findViewById(R.id.mobile_tv);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailTv = (AcuTextView) findViewById(R.id.email_tv);
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        addressTv = (TextView) findViewById(R.id.address_tv);
        // This looks up the same id as descLayout, so both fields hold one view. In onClick the
        // descLayout branch matches that view first.
        commentLayout = (RelativeLayout) findViewById(R.id.desp_layout);

        // Hidden, but the row still gets a click listener below. The listener only matters if the
        // row is shown again.
        nickNameLayout.setVisibility(View.GONE); // 隐藏昵称修改

        // 2.setListener
        photoLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        firNameLayout.setOnClickListener(this);
        lastNameLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        userIv.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        mobilelayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        // The activity works on this object itself. Later edits change it and, for icon, name and
        // description, save it back.
        user = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        acuUser = new AcuUser();
        acuUser.setName(user.getName());
        acuUser.setAccount(user.getAccount());
        acuUser.setComment(user.getDescription());

        // An empty or null account hides the row instead of showing a blank value.
        if (TextUtils.isEmpty(user.getAccount())) {
            accountLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            accountTv.setText(user.getAccount());
        }
        nickNameTv.setText(acuUser.getName());
        despTv.setText(acuUser.getComment());

        // set pic
        userIconShowLogical(userIv, user.getIcon());
    }


    /**
     * Redraws the server-backed rows from acuUser and returns at once if it is null. Address is
     * only written when it is non-empty, so an empty server value leaves the view's current text.
     */
    protected void profileShowLogica() {

        if (acuUser == null)
            return;

        // A null or empty login ID hides the row. Otherwise the row is shown, which matters if it
        // was hidden earlier.
        if (TextUtils.isEmpty(acuUser.getLoginID())) {
            loginIDLayout.setVisibility(View.GONE);
        } else {
            loginIDLayout.setVisibility(View.VISIBLE);
            loginIDTv.setText(acuUser.getLoginID());
        }

        firstNameTv.setText(acuUser.getFirstName());
        lastNameTv.setText(acuUser.getLastName());
        despTv.setText(acuUser.getComment());
        jobTv.setText(acuUser.getJobTitle());
        departmentTv.setText(acuUser.getDepartment());
        mobileTv.setText(acuUser.getMobile());
        emailTv.setText(acuUser.getEmail());
        if (!TextUtils.isEmpty(acuUser.getComment())) {
            despTv.setText(acuUser.getComment());
        }
        if (!TextUtils.isEmpty(acuUser.getAddress())) {
            addressTv.setText(acuUser.getAddress());
        }
    }


    /**
     * Removes two cached files for the old icon: the 1000 px copy and the one stored under the
     * formatted display URL. A null icon deletes nothing.
     */
    protected void deleteOlderPhotoFromLocal(String olderIcon) {
        if (olderIcon != null) {
            String olderUrlStrBigger = getIconUrlStrByType(olderIcon, TYPE_BIGGER);
            String olderKeyBigger = DataUtil.getIconStorePathByUrl(iconStorePath, olderUrlStrBigger);
            String olderUrlForUi = DataUtil.formatImageUrl(olderIcon);
            String olderKeyForUi = DataUtil.getIconStorePathByUrl(iconStorePath, olderUrlForUi);
            Utils.deleteFile(olderKeyForUi);
            Utils.deleteFile(olderKeyBigger);
        }
    }

    /**
     * Sets the placeholder first so that an old picture never stays on screen. For a null or empty
     * icon the placeholder is the final image.
     */
    private void userIconShowLogical(ImageView iv, String icon) {
        iv.setImageResource(R.drawable.icon_singlechat);
        if(icon == null || "".equals(icon)){
            return;
        }
        String imageUrl = DataUtil.formatImageUrl(icon);
        // The loader gets the formatted URL, the same placeholder and a request to send the custom
        // header.
        ImageOptions options = new ImageOptions.Builder().targetView(iv)
                .placeHodler(R.drawable.icon_singlechat)
                .url(imageUrl)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(this, options);

    }

    /**
     * @param id
     *            User Id
     */
    protected void getUserProfileById(String id) {
        // The loading dialog's cancel action cancels matching commands, this one included.
        showLoadingDialog();
        Command cmd = Command.create("/lornevo/IUserModule/getUserProfileById", id);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resType = result.getResultType();
            // Only Success and Failed post a message. Any other result type posts nothing, and the
            // dialog stays up until the user cancels it.
            switch (resType) {
                case Success:
                    AcuUser newAcuUser = (AcuUser) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = newAcuUser;
                    msg.what = GET_ACUUSER_SUCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = GET_ACUUSER_FAILED;
                    handler.sendMessage(msg);
                    break;
            }
        });
        // If sending fails at once, the same failure message is posted so the dialog is still
        // dismissed and the error shown.
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = GET_ACUUSER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Uploads one compressed file under the key "icon_1000_1000". The same key is used to read the
     * rid back from the response.
     */
    private void uploadRes(final String fileAbsoPath_1000) {
        final HashMap<String, String> paths = new HashMap<>();
        paths.put("icon_1000_1000", fileAbsoPath_1000);
        // doOnSubscribe shows the dialog when the upload starts. doFinally dismisses it once the
        // stream ends in success, error or disposal.
        UploadModule.getInstance().uploadRes(paths)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    }
                })
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        // For each key uploaded, reads response[key].rid. Keys with no rid are
                        // left out of rids.
                        if (jsonObject != null && !jsonObject.isJsonNull()) {
                            HashMap<String, String> rids = new HashMap<>();
                            for (String key : paths.keySet()) {
                                JsonElement jsonElement = jsonObject.get(key).getAsJsonObject().get("rid");
                                if (jsonElement != null) {
                                    rids.put(key, jsonElement.getAsString());
                                }
                            }
                            // If the response has no rid for the key, null is passed on to
                            // updateUserIconEx.
                            String newRid = rids.containsKey("icon_1000_1000")? rids.get("icon_1000_1000"):null;
                            updateUserIconEx(newRid, fileAbsoPath_1000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The upload error is shown as a toast and nothing is retried. The
                        // compressed file stays on disk.
                        Toast.makeText(LoginerProfileActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Sends the new rid to the server. On success the handler receives the server's rid together
     * with the local 1000 px path, which reNameLocalThumbnail later moves to the new cache key.
     */
    private void updateUserIconEx(String newRid,final String fileAbsoPath_1000) {
        Command cmd = Command.create("/lornevo/IUserModule/updateUserIconEx", newRid);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType type = result.getResultType();
                switch (type) {
                    case Success:
                        String newRid = (String) result.getResult();
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATEICON_SUCCESS;
                        msg.obj = newRid;
                        Bundle data = new Bundle();
                        data.putString(TYPE_BIGGER, fileAbsoPath_1000);
                        msg.setData(data);
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        msg = handler.obtainMessage();
                        msg.what = UPDATEICON_FAILED;
                        msg.obj = result.getError().getMessage();
                        handler.sendMessage(msg);
                        break;
                }
            }
        });
        // A failure here is only logged and posts no handler message, so the user sees no error.
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户头像
     */
    private void deleteUserIcon() {
        // Sends twelve positional arguments: all are null except the tenth, which is an empty
        // string. On success the handler deletes the cached icon files and clears the icon
        // locally.
        showLoadingDialog();
        Command cmd = Command.create("/lornevo/IUserModule/updateUsaerInfo",
                null, null, null, null, null,
                null, null, null, null,
                "", null, null
        );
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType type = result.getResultType();
                switch (type) {
                    case Success:
                        // A plain empty message is enough, because the handler reads the icon from
                        // the user field.
                        handler.sendEmptyMessage(DELETE_PHOTO_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        msg.what = DELETE_PHOTO_FAILED;
                        msg.obj = result.getError().getMessage();
                        handler.sendMessage(msg);
                        break;
                }
            }
        });
        try {
            // If sending fails at once, DELETE_PHOTO_FAILED is posted so the dialog is dismissed
            // and the error shown.
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = DELETE_PHOTO_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Persists the given user through a command. A failure is only logged, so the saved copy can
     * fall behind the screen without any visible error.
     */
    protected void saveUpdate2Sp(SimpleUser user) {
        try {
            CommandCenter.getInstance().executeCommand("/acucom/IUserModule/updateUser2Sp", user);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        // Cancelling the dialog cancels every command whose path matches "/lornevo/.*", not just
        // the one that opened it.
        ProgressDialogUtil.showLoading(this, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    @Override
    @SuppressWarnings("all")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PHOTO:

                // onClick removes the dialog before showing it, so this list reflects whether an
                // icon exists each time the menu opens. Preview and delete are offered only when
                // the icon is non-null.
                Integer[] resArr;
                if (user != null && user.getIcon() != null) {
                    resArr = new Integer[]{
                            R.string.contexmenu_preview_usericon,
                            R.string.session_camera, R.string.session_localphoto,
                            R.string.contexmenu_delete_usericon
                    };
                } else {
                    resArr = new Integer[]{
                            R.string.session_camera, R.string.session_localphoto
                    };
                }
                // Menu item clicks come back to this activity through the onMenuItemMulti methods
                // below.
                return new IContextMenu(this, this, 1)
                        .showContextMenu(0, resArr, null);
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The photo row and the image both open the photo menu.
        if (v == photoLayout || v == userIv) {// update userIcon
            removeDialog(DIALOG_PHOTO);
            showDialog(DIALOG_PHOTO);
        } else if (v == nickNameLayout) {
            // Each field row opens UpdateUserInfoActivity with an update type and the current
            // text. The edited value comes back under "resultKey".
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_NAME);//更新类型传0，传到UpdateUserInfoActivity去
            intent.putExtra("text", nickNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_NAME);
        } else if (v == firNameLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_FIRSTNAME);//更新类型传7，传到UpdateUserInfoActivity去
            intent.putExtra("text", firstNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_FIRSTNAME);
        } else if (v == lastNameLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_LASTNAME);//更新类型传8，传到UpdateUserInfoActivity去
            intent.putExtra("text", lastNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_LASTNAME);
        } else if (v == descLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_DESCRIPTION);//更新类型传1，传到UpdateUserInfoActivity去
            intent.putExtra("text", despTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_DESC);
        } else if (v == changePwdLayout) {
            // Opened without asking for a result, so the password change never comes back to this
            // screen.
            Intent intent2 = new Intent(this, UpdateUserPwdActivity.class);
            startActivity(intent2);
        } else if (v == jobLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_JOBTITLE);//更新类型传2，传到UpdateUserInfoActivity去
            intent.putExtra("text", jobTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_JOBTITLE);
        } else if (v == departmentLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_DEPARTMENT);//更新类型传3，传到UpdateUserInfoActivity去
            intent.putExtra("text", departmentTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_DEPARTMENT);
        } else if (v == mobilelayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_MOBILE);//更新类型传4，传到UpdateUserInfoActivity去
            intent.putExtra("text", mobileTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_MOBILE);
        } else if (v == emailLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_EMAIL);//更新类型传5，传到UpdateUserInfoActivity去
            intent.putExtra("text", emailTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_EMAIL);
        } else if (v == addressLayout) {
            intent = new Intent(this, UpdateUserInfoActivity.class);
            intent.putExtra("updateType", UpdateUserInfoActivity.TYPE_ADDRESS);//更新类型传6，传到UpdateUserInfoActivity去
            intent.putExtra("text", addressTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_ADDRESS);
        }
    }

    @Override
    @SuppressWarnings("all")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_UPDATE_ICON:
                // Only a non-null result intent is checked on this path; resultCode is not.
                if (data != null) {
                    String bigFilePath = data.getStringExtra("bigFilePath");
                    String smallFilePath = data.getStringExtra("smallFilePath");
                    long currentTime = System.currentTimeMillis();
                    // The target name is the thumbnail directory plus the current time in
                    // milliseconds plus "_1000". With a time of 123 the name ends in "123_1000",
                    // so each pick gets its own file.
                    String fileAbsoPath_1000 = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + currentTime + "_1000";
                    if (!Utils.isSDCardExist(this)) {
                        // This return also skips resetting AppBuffer.photoPath below.
                        return;
                    }
                    // Writes a compressed copy to the new path, taking the image's EXIF
                    // orientation into account. The upload works on this copy, which is why the
                    // picked files can be deleted right after.
                    Utils.compressAndSaveImage(bigFilePath, fileAbsoPath_1000, 10, ImageUtil.getExifOrientationAttribute(bigFilePath));

                    // The upload is asynchronous. The icon changes later, when the handler
                    // receives UPDATEICON_SUCCESS.
                    uploadRes(fileAbsoPath_1000);
                    // Delete file
                    Utils.deleteFile(bigFilePath);
                    Utils.deleteFile(smallFilePath);

                }
                // Clears the shared photo path once the result has been handled, even when data is
                // null.
                AppBuffer.photoPath = null;
                break;
            case REQUESTCODE_UPDATE_NAME:
                if (data != null && resultCode == RESULT_OK) {
                    String name = data.getStringExtra("resultKey");
                    nickNameTv.setText(name);

                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(name);
                    }
                    // A name change goes to the runtime, is saved and is broadcast, so other
                    // screens can pick up the new name.
                    user.setName(name);
                    com.lornevo.runtime.Runtime.getInstance().setCurrentUser(user);
                    saveUpdate2Sp(user);
                    DataUtil.sendBroadCast2UserUpdated();
                }
                break;
            case REQUESTCODE_UPDATE_DESC:
                if (data != null && resultCode == RESULT_OK) {
                    String desc = data.getStringExtra("resultKey");
                    despTv.setText(desc);
                    // The description is saved and set in the runtime, but no broadcast is sent.
                    user.setDescription(desc);
                    saveUpdate2Sp(user);
                    com.lornevo.runtime.Runtime.getInstance().setCurrentUser(user);
                }
                break;

            case REQUESTCODE_UPDATE_JOBTITLE:
            case REQUESTCODE_UPDATE_DEPARTMENT:
            case REQUESTCODE_UPDATE_MOBILE:
            case REQUESTCODE_UPDATE_EMAIL:
            case REQUESTCODE_UPDATE_ADDRESS:
                dealWithProfileAfterUpdate(requestCode, data, resultCode);
                break;
            case REQUESTCODE_UPDATE_FIRSTNAME:
                if (data != null && resultCode == RESULT_OK) {
                    String newFirstName = data.getStringExtra("resultKey");
                    firstNameTv.setText(newFirstName);
                    // First and last name changes update only acuUser, the row and the title; they
                    // are not saved locally here. With first name "X" and last-name text " Y ",
                    // the title becomes "X Y".
                    acuUser.setFirstName(newFirstName);

                    String lastName = lastNameTv.getText().toString().trim();
                    String firstName = newFirstName;
                    String name = firstName + " " + lastName;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(name);
                    }
                }
                break;
            case REQUESTCODE_UPDATE_LASTNAME:
                if (data != null && resultCode == RESULT_OK) {
                    String newLastName = data.getStringExtra("resultKey");
                    lastNameTv.setText(newLastName);
                    acuUser.setLastName(newLastName);
                    String lastName = newLastName;
                    String firstName = firstNameTv.getText().toString().trim();
                    String name = firstName + " " + lastName;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(name);
                    }
                }
                break;
        }
        // Called after the switch so that the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared handler for five plain-text fields. Each one copies "resultKey" into its view and
     * into acuUser, and does nothing unless the result is RESULT_OK with data.
     */
    private void dealWithProfileAfterUpdate(int requestCode, Intent data, int resultCode) {
        if (data != null && resultCode == RESULT_OK) {
            String result = data.getStringExtra("resultKey");
            switch (requestCode) {
                case REQUESTCODE_UPDATE_JOBTITLE:
                    jobTv.setText(result);
                    acuUser.setJobTitle(result);
                    break;
                case REQUESTCODE_UPDATE_DEPARTMENT:
                    departmentTv.setText(result);
                    acuUser.setDepartment(result);
                    break;
                case REQUESTCODE_UPDATE_MOBILE:
                    mobileTv.setText(result);
                    acuUser.setMobile(result);
                    break;
                case REQUESTCODE_UPDATE_EMAIL:
                    emailTv.setText(result);
                    acuUser.setEmail(result);
                    break;
                case REQUESTCODE_UPDATE_ADDRESS:
                    addressTv.setText(result);
                    acuUser.setAddress(result);
                    break;
            }
        }
    }

    @Override
    public void onMenuItemMultiCamera() {
        // Opens the picker in camera mode with cropping on. Nothing opens here if the SD card is
        // missing or the permission check returns false.
        if (!Utils.isSDCardExist(this)) {
            return;
        }
        if (Utils.checkPerssionLogic(Manifest.permission.CAMERA, this)){
            Intent intent = new Intent(this, PhotoByCameraOrLocalActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isNeedClip", true);
            startActivityForResult(intent, REQUESTCODE_UPDATE_ICON);
        }

    }

    @Override
    public void onMenuItemMultiLocalPhoto() {
        // Same guard as the camera item, but checks READ_EXTERNAL_STORAGE and uses picker type 2.
        if (!Utils.isSDCardExist(this)) {
            return;
        }
        if (Utils.checkPerssionLogic(Manifest.permission.READ_EXTERNAL_STORAGE, this)){
            // OPEN Album
            Intent intent = new Intent(this, PhotoByCameraOrLocalActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("isNeedClip", true);
            startActivityForResult(intent, REQUESTCODE_UPDATE_ICON);
        }
    }

    @Override
    public void onMenuItemMultiDeletePhoto() {
        // Offered only when the user has an icon, because onCreateDialog builds the menu that way.
        deleteUserIcon();
    }

    @Override
    public void onMenuItemMultiPreview() {
        // Builds the 1000 px URL and its cache path, then hands the image browser the value
        // DataUtil.filterImageUrlFromSimpleUser returns for this user and path. The user's icon is
        // non-null here because the preview item is only offered then.
        String iconUrl = getIconUrlStrByType(user.getIcon(),TYPE_BIGGER);
        String iconKeyForImageBrower = DataUtil.getIconStorePathByUrl(iconStorePath,iconUrl);
        Utils.call4ImageBrower(this,0, DataUtil.filterImageUrlFromSimpleUser(user,iconKeyForImageBrower));

    }

}
