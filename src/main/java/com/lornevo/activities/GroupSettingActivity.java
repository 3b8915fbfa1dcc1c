/*
 * Shows and edits the settings of one conversation entity, looked up by the "teId" intent extra in
 * the runtime's topic-entity map: its title, icon, do-not-disturb switch, admin entry and media
 * shortcuts. Clicks open dialogs through the deprecated showDialog/onCreateDialog mechanism, and
 * confirmed edits are sent as commands to CommandCenter. Command results are posted to MyHandler,
 * which updates the views and the shared isGroupInfoChanged flag on the thread that created it. An
 * icon change runs from the photo menu to PhotoByCameraOrLocalActivity, then onActivityResult,
 * then uploadRes, then updateGroupIcon, then the handler. Back and home report any change to the
 * caller through the activity result and a flag in AppBuffer.
 */
package com.lornevo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.RxHelper;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 群设置界面
 *
 */
public class GroupSettingActivity extends BaseNewActivity
        implements View.OnClickListener, IPhotoMentuItemClickInterface {
    /**
     * Request code for the photo picker; onActivityResult only handles results that carry this
     * code.
     */
    public static final int            REQUESTCODE_UPDATEICON        = 4;
    /**
     * Dialog ids and handler message codes are separate number spaces, so this value can equal
     * UPDATE_SESSIONTITLE_SUCCESS without clashing.
     */
    private static final int           NOPERM_COFIRM_DIALOG                = 2;
    private static final int           LOADICON_SUCCESS              = 0;
    /**
     * Bundle key under which updateGroupIcon stores the compressed icon path in its success
     * message.
     */
    private static final String        TYPE_MIDDLE                   = "type_middle";
    private static final int           UPDATEICON_SUCCESS            = 5;
    private static final int           UPDATEICON_FAILED             = 6;

    /**
     * Set by the title and icon success branches of MyHandler; goBackLogic reads it to decide
     * whether to report a change.
     */
    private boolean                    isGroupInfoChanged            = false;  //群信息是否发生过修改

    private String                     iconStorePath;                      //图片本地存放路径

    /**
     * Stays null when the teId is not in the runtime map, which is why the view setup checks it
     * before use.
     */
    private TopicEntity                curTe;
    /**
     * Resolved from the entity in initView and reused as both placeholder and error image for
     * every icon load.
     */
    private int                        defaultDrawableId;                  //用于显示Uri不可用时的默认图片

    private RelativeLayout             groupInfoLayout;                    //基本信息布局
    private RoundedImageView           groupIc;                            //群头像
    private TextView                   groupTitle;                         //群名
    private RelativeLayout             setDisturnLayout;                   //免打扰设置布局
    private ImageView                  setDisturbIv;                       //免打扰设置
    private RelativeLayout             setAdminLayout;                     //设置管理员
    private RelativeLayout             mediaImageLayout;
    private RelativeLayout             mediaVideoLayout;
    private RelativeLayout             mediaFileLayout;

    /**
     * Ids for showDialog/onCreateDialog; the title-update success and failure values below are
     * message codes for MyHandler.
     */
    public static final int            UPDATE_SESSIONICON_DIALOG     = 0;
    public static final int            UPDATE_SESSIONTITLE_DIALOG    = 1;
    public static final int            UPDATE_SESSIONTITLE_SUCCESS   = 2;
    public static final int            UPDATE_SESSIONTITLE_FAILED    = 3;
    public static final int UPDATE_FAILED_NO_PERM       = 7; //更改失败(无权限)
  private static final int UPLOADRES_SUCCESS          = 8;
    private static final int UPLOADRES_FAILED          = 9;

    /**
     * Created in onActivityCreate on the UI thread, so messages from command callbacks are handled
     * on that thread.
     */
    private MyHandler                  handler;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of super and
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.group_setting);

        handler = new MyHandler(this);

        // 获取实体数据
        String teId = (String) this.getIntent().getSerializableExtra("teId");
        // When the entity is missing, finish() only schedules closing, and creation continues with
        // curTe null; the view setup below guards against that.
        if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            curTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
        } else {
            finish();
        }

        // Computed once per creation and not read again in this class.
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        initActionBar();

        initView();
    }

    /**
     * Binds views, registers this activity as the single click listener for all interactive rows,
     * and fills them from curTe.
     */
    private void initView() {
        groupInfoLayout = (RelativeLayout) this.findViewById(R.id.group_info_root_layout);

        groupIc = (RoundedImageView) this.findViewById(R.id.group_ic);
        ImageView grIconMarkIv = (ImageView) this.findViewById(R.id.gr_icon_mark);
        groupTitle = (TextView) this.findViewById(R.id.group_title_tv);
        ImageView titleShockIv = (ImageView) this.findViewById(R.id.title_shock_iv);

        setDisturnLayout = (RelativeLayout) this.findViewById(R.id.setdisturb_layout);
        setDisturbIv = (ImageView) this.findViewById(R.id.setdisturb_iv);
        setAdminLayout = (RelativeLayout) this.findViewById(R.id.setadmin_layout);
        mediaImageLayout = (RelativeLayout) findViewById(R.id.media_image_layout);
        mediaVideoLayout = (RelativeLayout) findViewById(R.id.media_video_layout);
        mediaFileLayout = (RelativeLayout) findViewById(R.id.media_file_layout);

        ImageUtil.initIv2RoundCorner(groupIc);

        groupInfoLayout.setOnClickListener(this);
        groupIc.setOnClickListener(this);
        setDisturnLayout.setOnClickListener(this);
        setDisturbIv.setOnClickListener(this);
        setAdminLayout.setOnClickListener(this);
        // Hidden by default; it is made visible only further down, for non-singlechat entities
        // whose permission allows adding admins.
        setAdminLayout.setVisibility(View.GONE);
        mediaImageLayout.setOnClickListener(this);
        mediaVideoLayout.setOnClickListener(this);
        mediaFileLayout.setOnClickListener(this);

        // The edit markers next to the icon and title are hidden when the update permission is not
        // 1.
        if (!isPerCanEdit()) {
            grIconMarkIv.setVisibility(View.GONE);
            titleShockIv.setVisibility(View.GONE);
        }

        // The title falls back to a derived display name when the entity has no explicit title.
        if (null != curTe) {
            // 群名称
            if (null != curTe.getTitle()) {
                groupTitle.setText(curTe.getTitle());
            } else {
                String teTileLogical = DataUtil.getTeTileLogical(curTe,
                        com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
                groupTitle.setText(teTileLogical);
            }

            // 群管理员设置权限（控制显示功能 因为服务端已经做了权限验证 客户端只要初步判断是否具有管理员权限，如果是就显示，否则不显示）
            if (!"singlechat".equals(curTe.getType())) {
                if (isPermCanSetAdmin(curTe)) {
                    setAdminLayout.setVisibility(View.VISIBLE);
                }
            }

            defaultDrawableId = DataUtil.getTeDefaultIcon(curTe);

            //用户信息Icon自定义View
            String teIconLogical = DataUtil.getTeIconLogical(curTe,
                    com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
            userIconShowLogical(groupIc, teIconLogical, defaultDrawableId);

            //免打扰状态
            if (com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet().contains(curTe.getId())) {
                setDisturbIv.setImageResource(R.drawable.btn_check_on_normal);
                setDisturbIv.setTag(true);
            }

        }
    }


    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }


    /**
     * Returns true only when the entity and its permission object both exist and addadmin equals
     * 1; any other value, such as 0 or 2, returns false.
     */
    private boolean isPermCanSetAdmin(TopicEntity te) {
        return !(te == null || te.getPerm() == null) && 1 == te.getPerm().getAddadmin();
    }

    //更改开关(true ON(需要更改为OFF)；false OFF(需要更改为ON))
    private void changeSwicherState(ImageView iv) {
        Boolean tag = (Boolean) iv.getTag();
        if (tag != null && tag) {
            iv.setImageResource(R.drawable.btn_check_off_normal);
            iv.setTag(false);
            if (iv == setDisturbIv) {
                DataUtil.updateDoNotDistrubValue2SpAndRuntime(curTe.getId(), false);
            }
        } else {
            iv.setImageResource(R.drawable.btn_check_on_normal);
            iv.setTag(true);
            if (iv == setDisturbIv) {
                DataUtil.updateDoNotDistrubValue2SpAndRuntime(curTe.getId(), true);
            }
        }
    }

    //根据Icon路径显示用户头像
    private void simplePicShowLogic(ImageView iv, int drawableId, String iconStr){
        // An empty or null icon string is replaced with a fixed path so the loader always gets a
        // non-empty URL. The configured error image covers the case where that URL does not
        // resolve.
        if(TextUtils.isEmpty(iconStr)){
            iconStr = "/iconisnull";
        }
        // Values that do not start with "http" are treated as server-relative and formatted into a
        // full URL; absolute http or https URLs pass through unchanged.
        if(!iconStr.startsWith("http")){
            iconStr = DataUtil.formatImageUrl(iconStr);
        }
      ImageOptions options = new ImageOptions.Builder()
              .targetView(iv)
              .url(iconStr)
              .placeHodler(drawableId)
                .error(drawableId)
                .withCustomHeader(true)
              .requestListener(new MyRequestListener() {
                  // Both callbacks return false and do nothing else; the image view is filled by
                  // the placeholder and error settings.
                  @Override public boolean onResourceReady() {
                      return false;
                  }

                  @Override public boolean onLoadFailed(String errorStr) {
                      return false;
                  }
              }).build();
      AcuImageLoader.getInstance().loadImage(this, options);
    }

    //根据Icon路径显示Icon头像(下载)
    private void userIconShowLogical(final ImageView iv, String iconStr, int drawableId) {
      simplePicShowLogic(iv,drawableId,iconStr);
    }

    // 更新群名称
    private void updateSessionTitle(final String teId, final String newTitle) {
        // The command carries the entity id and the trimmed new title, and the listener below
        // turns its outcome into a handler message.
        Command command = Command.create("/lornevo/ISessionModule/updateSessonInfo", teId, newTitle);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    handler.sendEmptyMessage(UPDATE_SESSIONTITLE_SUCCESS);
                    break;
                case Failed:
                    Message message = handler.obtainMessage();
                    // Error code 1248 is routed to the no-permission dialog; every other failure
                    // shows the server message in a toast.
                    if (result.getError().getCode() == 1248) {
                        message.what = UPDATE_FAILED_NO_PERM;
                    } else {
                        message.obj = result.getError().getMessage();
                        message.what = UPDATE_SESSIONTITLE_FAILED;
                    }
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });
        // A send that throws is reported like a failed result, so the loading dialog opened before
        // this call is always dismissed by the handler.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = UPDATE_SESSIONTITLE_FAILED;
            handler.sendMessage(message);
        }
    }

    //进入加载提示框的提示
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this,dialog -> {
            // Cancelling the loading dialog cancels every pending command whose path matches the
            // pattern "/lornevo/.*", not only the request that opened it.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }


    @Override
    @Deprecated
    @SuppressWarnings("Unchecked depration")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case UPDATE_SESSIONICON_DIALOG: {
                Integer[] textResIds = new Integer[]{R.string.session_camera, R.string.session_localphoto};
                // Passes this activity, which implements the photo-menu callbacks further down, as
                // the handler for the two entries listed.
                return new IContextMenu(this, this, 1)
                        .showContextMenu(0, textResIds, null);
            }

            case NOPERM_COFIRM_DIALOG: {
                // Not cancelable, so the user can only confirm, which leaves the screen through
                // dealWithNoPermLogical.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.no_perm_dialog_notice))
                        .setPositiveButton(getString(R.string.dialog_positive), (dialog, which) -> dealWithNoPermLogical())
                        .create().show();
                break;
            }

            case UPDATE_SESSIONTITLE_DIALOG: {
                final EditText text = new EditText(this);
                text.setText(groupTitle.getText().toString());
                // Places the cursor at the end of the prefilled title.
                text.setSelection(groupTitle.getText().toString().length());
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.group_set_new_title))
                        .setView(text)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) ->
                                dialog.dismiss()).setPositiveButton(getString(R.string.dialog_positive), (dialog, which) -> {
                    String sessionNewTitle = text.getText().toString().trim();
                    // A title that is empty after trimming, for example "   ", only triggers a
                    // toast; the positive button still closes the dialog and no command is sent.
                    if (TextUtils.isEmpty(sessionNewTitle)) {
                        Toast.makeText(GroupSettingActivity.this, getString(R.string.session_info_input_notice),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The loading dialog is opened before sending, and every outcome handled
                        // by MyHandler dismisses it.
                        showLoadingDialog();
                        updateSessionTitle(curTe.getId(), sessionNewTitle);
                    }
                }).create().show();
                break;
            }
        }
        return super.onCreateDialog(id);
    }

    // no perm for group info update, back to sessionInfoActivity
    protected void dealWithNoPermLogical() {
        // Broadcasts type 109 to the session-info receiver inside the app, then closes this
        // screen.
        Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
        intent.putExtra("type", 109);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Sets no result when nothing changed. When something did change it sets RESULT_OK with the
     * flag and also raises the global AppBuffer flag for screens that do not read the result. It
     * does not finish the activity itself.
     */
    private void goBackLogic() {
        //若更改过群信息，则返回SessionActivity更新其标题
        if (isGroupInfoChanged) {
            AppBuffer.isGroupInfoChanged = true;
            Intent intent = new Intent();
            intent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * 上传并修改群图标
     *
     * @param fileAbsoPath_200
     *            文件绝对路径
     */
    private void uploadRes(final String fileAbsoPath_200) {
        // The map key doubles as the upload field name and as the key looked up in the response
        // JSON below.
        HashMap<String, String> uploadFileMap = new HashMap<>();
        uploadFileMap.put("icon_200_200", fileAbsoPath_200);

        // The loading dialog is shown when the subscription starts and dismissed when the stream
        // terminates. Upload errors appear only as a toast.
        UploadModule.getInstance().uploadRes(uploadFileMap)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> {
                    showLoadingDialog();
                })
                .doFinally(() -> {
                    ProgressDialogUtil.dismiss(this);
                })
                .subscribe(jsonObject->{
                    // Each key's entry in the response is expected to be an object with a "rid"
                    // field; keys without one are left out of ridMap.
                    if (jsonObject != null && !jsonObject.isJsonNull()) {
                        // 更新图标
                        Map<String, String> ridMap = new HashMap<>();
                        Set<String> fileKeySet = uploadFileMap.keySet();
                        for (String key : fileKeySet) {
                            JsonElement jsonElement =
                                    jsonObject.get(key).getAsJsonObject().get("rid");
                            if (jsonElement!= null) {
                                ridMap.put(key, jsonElement.getAsString());
                            }
                        }

                        String fileRid_200 = null;
                        if (ridMap.containsKey("icon_200_200")) {
                            fileRid_200 = ridMap.get("icon_200_200");
                        }

                        // The rid may be null when the response had no rid for the icon key; it is
                        // still passed on to the icon update.
                        updateGroupIcon(curTe.getId(), fileAbsoPath_200, fileRid_200);
                    }
                },throwable->{
                    Toast.makeText(this, throwable.getMessage(),Toast.LENGTH_LONG).show();
                });
    }

    /**
     * 更新群头像
     * @param teId
     * @param fileAbsoPath_200
     * @param newIconRid
     */
    private void updateGroupIcon(final String teId, final String fileAbsoPath_200, final String newIconRid) {
        // The second command argument is passed as null, and only the new resource id identifies
        // the icon.
        Command cmd = Command.create("/lornevo/ISessionModule/updateSessionIcon",
                teId, null, newIconRid);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    //删除临时图片
                    Utils.deleteFile(fileAbsoPath_200);

                    TopicEntity resTopicEntity = (TopicEntity) result.getResult();
                    Message message = handler.obtainMessage();
                    message.what = UPDATEICON_SUCCESS;
                    message.obj = resTopicEntity;
                    Bundle bundle = new Bundle();
                    bundle.putString(TYPE_MIDDLE, fileAbsoPath_200);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    break;
                case Failed:
                    Message message2 = handler.obtainMessage();
                    // Uses the same 1248 permission rule as the title update.
                    if (result.getError().getCode() == 1248) {
                        message2.what = UPDATE_FAILED_NO_PERM;
                    } else {
                        message2.obj = result.getError().getMessage();
                        message2.what = UPDATEICON_FAILED;
                    }
                    handler.sendMessage(message2);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            Message message = handler.obtainMessage();
            message.what = UPDATEICON_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * 判断当前用户是否可编辑会话信息，不可编辑的群会话给出提示
     * @return boolean
     */
    private boolean isPerCanEditWithToast() {
        // Unlike isPerCanEdit, this also shows a toast when editing is refused, but only for
        // non-singlechat entities, so private chats fail silently.
        if (curTe != null && 1 == curTe.getPerm().getUpdate()) {
            return true;
        } else {
            if (curTe != null && !TextUtils.equals("singlechat", curTe.getType())) {
                Toast.makeText(GroupSettingActivity.this, getString(R.string.group_set_nopem_edit),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /**
     * 判断当前用户是否可编辑会话信息
     * @return boolean
     */
    private boolean isPerCanEdit() {
        // Used in initView to hide the edit markers; same permission rule as
        // isPerCanEditWithToast, without the toast.
        return curTe != null && 1 == curTe.getPerm().getUpdate();
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onClick(View v) {
        // Title editing additionally requires a non-singlechat entity with no related entity id;
        // otherwise the click does nothing after the permission check.
        if (v == groupInfoLayout) {
            if (isPerCanEditWithToast()) {
                if (!"singlechat".equals(curTe.getType())) {
                    if(curTe.getRelateTeId() == null){
                        //弹出自定义对话框
                        Utils.showSoftKeyboard(GroupSettingActivity.this);
                        showDialog(UPDATE_SESSIONTITLE_DIALOG);
                    }
                }
            }
        } else if (v == groupIc) {
            if (isPerCanEditWithToast()) {
                showDialog(UPDATE_SESSIONICON_DIALOG);
            }
        } else if (v == setDisturnLayout || v == setDisturbIv) {
            changeSwicherState(setDisturbIv);
        } else if (v == setAdminLayout) {
            // Opening the admin screen needs no further check here, because the row is visible
            // only when isPermCanSetAdmin passed in initView.
            Intent intent = new Intent(this, SetAdminActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("entityId", curTe.getId()); //将实体的原唯一标识传给管理员界面 (群的原唯一标识为群的teId 用户原唯一标识为uuid)
            startActivity(intent);
        } else if (v == mediaImageLayout) {
            turn2MediaByType(MediaGalleryForAllActivity.SHOW_TYPE_IMAGE);
        } else if (v == mediaVideoLayout) {
            turn2MediaByType(MediaGalleryForAllActivity.SHOW_TYPE_VIDEO);
        } else if (v == mediaFileLayout) {
            // Files go to their own gallery activity, while images and videos share
            // MediaGalleryForAllActivity with a show-type.
            Intent intent = new Intent(this, MediaGalleryFileActivity.class);
            intent.putExtra("teId",curTe.getId());
            startActivity(intent);
        }
    }

    private void turn2MediaByType(int type) {
        MediaGalleryForAllActivity.startMediaGalleryActivity(this, type, curTe.getId());
    }

    @Override
    public void onMenuItemMultiCamera() { //拍照选取图片
        // Requires external storage and the camera permission. If either check fails nothing
        // opens, and whatever checkPerssionLogic does when permission is missing is all the user
        // sees.
        if (Utils.isSDCardExist(this)) {
            if (Utils.checkPerssionLogic(Manifest.permission.CAMERA, this)) {
                Intent intent1 = new Intent(GroupSettingActivity.this, PhotoByCameraOrLocalActivity.class);
                // Type 1 asks the picker for the camera and type 2 for local photos; both request
                // clipping and come back under REQUESTCODE_UPDATEICON.
                intent1.putExtra("type", 1);
                intent1.putExtra("isNeedClip", true); //需要裁剪
                startActivityForResult(intent1, REQUESTCODE_UPDATEICON);
            }
        }
    }

    @Override
    public void onMenuItemMultiLocalPhoto() { //从本地选取图片
        if (Utils.isSDCardExist(this)) {
            if (Utils.checkPerssionLogic(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
                Intent intent1 = new Intent(GroupSettingActivity.this, PhotoByCameraOrLocalActivity.class);
                intent1.putExtra("type", 2);
                intent1.putExtra("isNeedClip", true); //需要裁剪
                startActivityForResult(intent1, REQUESTCODE_UPDATEICON);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a null data intent is the only sign that nothing was picked.
        if (requestCode == REQUESTCODE_UPDATEICON) {
            if (null != data) { //返回为一裁剪好的图像
                String bigFilePath = data.getStringExtra("bigFilePath");
                String smallFilePath = data.getStringExtra("smallFilePath");

                // The file name comes from the current time, for example suffix 12345 gives
                // "12345_200" appended to the thumbnail directory path.
                long iconNameSuffix = System.currentTimeMillis();

                String thumbnailPath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());

                String fileName_200 = String.valueOf(iconNameSuffix) + "_200";
                String fileAbsoPath_200 = thumbnailPath + fileName_200;

                // Returns before clearing AppBuffer.photoPath and before calling super when
                // storage is missing.
                if (!Utils.isSDCardExist(this)) {
                    return;
                }

                //压缩图片并保存
                int orientationAttribute = ImageUtil.getExifOrientationAttribute(bigFilePath);             // 获取图片属性
                Utils.compressAndSaveImage(bigFilePath, fileAbsoPath_200, 9, orientationAttribute);

                //上传图片
                uploadRes(fileAbsoPath_200);

                //删除大的截图文件和拍照原文件
                Utils.deleteFile(bigFilePath);
                Utils.deleteFile(smallFilePath);
            }

            // Cleared for every result with this request code, whether or not data came back.
            AppBuffer.photoPath = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The icon menu built in onCreateDialog lists only camera and local photo, so the delete and
     * preview entries are not reached from this screen.
     */
    @Override
    public void onMenuItemMultiDeletePhoto() {
    }

    @Override
    public void onMenuItemMultiPreview() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only prepares the result; super decides how the home action leaves the screen.
            goBackLogic();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press runs goBackLogic, so a held key does not repeat
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //点击后退键，isGroupInfoChanged为true，则返回SessionActivity
            goBackLogic();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<GroupSettingActivity> weakReference;

        MyHandler(GroupSettingActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupSettingActivity ac = weakReference.get();
            if (ac == null) {
                return;
            }
            switch (msg.what) {
                // Reloads the icon through the same logic initView uses, reading the entity's
                // current icon state.
                case LOADICON_SUCCESS:
                    //更新Icon (更改文件路径)
                    String teIconLogical = DataUtil.getTeIconLogical(ac.curTe,
                            com.lornevo.runtime.Runtime.getInstance().getCurrentUser());

                    ac.userIconShowLogical(ac.groupIc, teIconLogical, ac.defaultDrawableId);
                    break;

                case UPDATE_SESSIONTITLE_SUCCESS:
                    ac.isGroupInfoChanged = true;

                    ProgressDialogUtil.dismiss(ac);

                    // Shows curTe's title rather than the text typed in the dialog.
                    ac.groupTitle.setText(ac.curTe.getTitle());
                    break;

                case UPDATE_SESSIONTITLE_FAILED:
                    ProgressDialogUtil.dismiss(ac);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(ac, errorMsg, Toast.LENGTH_LONG).show();
                    break;

                case UPDATEICON_SUCCESS:
                    ac.isGroupInfoChanged = true;
                    ProgressDialogUtil.dismiss(ac);
                    String icon = ac.curTe.getIcon();
                    // Loads curTe's icon field; the entity and path carried in the message are not
                    // read here.
                    ac.userIconShowLogical(ac.groupIc, icon, ac.defaultDrawableId);
                    break;

                case UPDATE_FAILED_NO_PERM:
                    ProgressDialogUtil.dismiss(ac);
                    // Permission failures from both the title and icon commands end in the same
                    // confirm dialog.
                    ac.showDialog(NOPERM_COFIRM_DIALOG);
                    break;

            // Continues to the icon update only when the bundle holds both "newRid" and
            // "fileAbsoPath_200"; otherwise the message is ignored.
            case UPLOADRES_SUCCESS: {
                Bundle data = msg.getData();
                if (data != null) {
                  if (data.containsKey("newRid") && data.containsKey("fileAbsoPath_200")) {
                    String fileRid_200 = (String) data.get("newRid");
                    String fileAbsoPath_200 = (String) data.get("fileAbsoPath_200");
                    ac.updateGroupIcon(ac.curTe.getId(),fileAbsoPath_200,fileRid_200);
                  }

                }
              }
              break;

            // Icon-update and upload failures share one branch: close the loading dialog and toast
            // the error text in msg.obj.
            case UPDATEICON_FAILED:
            case UPLOADRES_FAILED:
              ProgressDialogUtil.dismiss(ac);
                    String errorMsg2 = (String) msg.obj;
                    Toast.makeText(ac, errorMsg2, Toast.LENGTH_LONG).show();
                    break;

            }
            super.handleMessage(msg);
        }
    }

}
