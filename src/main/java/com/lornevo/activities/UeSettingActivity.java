/*
 * Lets a user view and edit one UrlEntity, looked up in the runtime's entity map by the "ueId"
 * extra. The user can change its title, its link (shown only for type "web") and its icon, and can
 * open the admin screen when the entity's permission allows adding admins. Edits start from
 * dialogs that send a command through CommandCenter, and each command's result listener posts a
 * message to the shared handler, which dismisses the loading dialog and refreshes the views or
 * shows an error. Icon changes go through the photo picker activity and come back in
 * onActivityResult as file paths, which are compressed to two sizes and uploaded. A successful
 * change sets isGroupInfoChanged, which the back key and home button hand back to the caller as
 * the activity result.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 群聊设置页面，Ue实体对象标记为curUe
 */
public class UeSettingActivity extends BaseNewActivity implements
		View.OnClickListener, IPhotoMentuItemClickInterface {
	private static final String TAG = UeSettingActivity.class.getName();
	private RelativeLayout groupInfoLayout;
	private ImageView groupIc;
	private TextView groupTitle;
	private RelativeLayout linkLayout;
	private TextView linkTv;
	private RelativeLayout setAdminLayout;

	private ActionBar actionBar;

	private static final String TYPE_BIGGER = "type_bigger";
	private static final String TYPE_MIDDLE = "type_middle";
	private static final String TYPE_SMALLER = "type_smaller";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	public static final int UPDATE_SESSIONTITLE_DIALOG = 0;
	public static final int UPDATE_SESSIONICON_DIALOG = 1;
	public static final int UPDATE_UELINK_DIALOG = 2;

	public static final int NOPERM_COFIRM_DIALOG = 3;
	/**
	 * Shares the value 3 with NOPERM_COFIRM_DIALOG without clashing, because dialog ids and
	 * activity request codes are matched in separate places.
	 */
	private static final int REQUESTCODE_UPDATEICON = 3;

	/**
	 * Handler message codes; the values 1, 2, 6, 4 and 5 are all distinct, so handleMessage picks
	 * exactly one branch per message.
	 */
	public static final int UPDATE_UEINFO_SUCCESS = 1;
	public static final int UPDATE_UEINFO_FAILED = 2;
	public static final int UPDATE_FAILED_NO_PERM = 6;
	private static final int UPDATEICON_SUCCESS = 4;
	private static final int UPDATEICON_FAILED = 5;

	/**
	 * The entity being edited; it stays null when the id is not in the runtime map, which is why
	 * later code guards against null.
	 */
	private UrlEntity curUe;
	private String iconStorePath;
	/**
	 * Set only by the two success branches of the handler and read by goBackLogic to decide
	 * whether to report a change.
	 */
	private boolean isGroupInfoChanged = false;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);

		setContentView(R.layout.ue_setting);

		String curUeId = (String) getIntent().getSerializableExtra("ueId");
		if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(curUeId)) {
			curUe = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(curUeId);
		} else {
			// finish() does not end this method, so initActionBar and initView still run, with
			// curUe null.
			finish();
		}

		iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());
		initActionBar();
		initView();
	}

	private void initView() {
		groupInfoLayout = (RelativeLayout) this.findViewById(R.id.group_info_root_layout);
		groupIc = (ImageView) this
				.findViewById(R.id.group_ic);
		groupTitle = (TextView) this.findViewById(R.id.group_title_tv);
		linkLayout = (RelativeLayout) this.findViewById(R.id.link_layout);
		linkTv = (TextView) this.findViewById(R.id.link_show);
		setAdminLayout = (RelativeLayout) this.findViewById(R.id.setadmin_layout);
		// Hidden by default and made visible below only when isPermCanSetAdmin passes.
		setAdminLayout.setVisibility(View.GONE);
		
		groupInfoLayout.setOnClickListener(this);
		groupIc.setOnClickListener(this);
		linkLayout.setOnClickListener(this);
		setAdminLayout.setOnClickListener(this);
		if (this.isPermCanSetAdmin(curUe)) {
			setAdminLayout.setVisibility(View.VISIBLE);
		}

		// "web".equals tolerates a null type; any other type hides the link row, so its click
		// handler can't be reached.
		if (curUe != null && "web".equals(curUe.getType())) {
			linkLayout.setVisibility(View.VISIBLE);
			linkTv.setText(curUe.getUrl());
		} else {
			linkLayout.setVisibility(View.GONE);
		}

		if (curUe != null) {
			if (curUe.getTitle() != null) {
				groupTitle.setText(curUe.getTitle());
			}
			// The default resource is shown at once and is also used as the loader placeholder.
			int defaultResId = DataUtil.getUeDefaultIcon(curUe);

			thePicShowLogic(curUe, groupIc, defaultResId);
		}

	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
		}
	}
	
	
	/**
	 * True only when ue and its perm are both non-null and getAddadmin equals ADDADMIN_ALLOW; a
	 * null ue gives false, which keeps the admin row hidden.
	 */
	private  boolean isPermCanSetAdmin(UrlEntity ue){
		if ( ue != null && ue.getPerm() != null && UrlEntity.Permission.ADDADMIN_ALLOW == ue.getPerm().getAddadmin()) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The default image is set first, so it stays in place when the URL is null, skipped, or fails
	 * to load.
	 */
	private void thePicShowLogic(UrlEntity ue, ImageView picView,
			int defaultResId) {
		picView.setImageResource(defaultResId);
		ImageOptions imageOptions = null;

		String iconUrl = ue.getIcon();
		// Values starting with "http" (https included) are used as they are; anything else, such
		// as a relative path, is passed through DataUtil.formatImageUrl first.
		if (iconUrl != null && !iconUrl.startsWith("http")) {
			iconUrl = DataUtil.formatImageUrl(iconUrl);
		}

		if (iconUrl != null && iconUrl.contains("null")) {
			LogEx.d(TAG, "iconUrl.contains null str  ue title = " + ue.getTitle()  + " icon = " + ue.getIcon());	
		}

		if (iconUrl != null && ! iconUrl.contains("null")) {
			imageOptions = new ImageOptions.Builder().targetView(picView).placeHodler(defaultResId)
					.url(iconUrl).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(this, imageOptions);
		}
	}

	/**
	 * Only the title and the URL are filled in the command arguments; callers pass one of them and
	 * null for the other.
	 */
	private void updateUeInfo(String ueType, String ueId, String title, String ueUrl) {
		Command command = Command.create("/lornevo/ILauncherModule/updateUeInfo", ueType, ueId, title, null, null, ueUrl, null);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			public void onCommandResult(CommandResult commandResult) {
				CommandResult.ResultType type = commandResult.getResultType();
				switch (type) {
				// Error code 1248 becomes UPDATE_FAILED_NO_PERM with no text; any other error
				// carries its message in obj for the toast.
				case Failed:
					Message failMsg = handler.obtainMessage();
					// 1248：无权限
					if (commandResult.getError().getCode() == 1248) {
						failMsg.what = UPDATE_FAILED_NO_PERM;
					} else {
						failMsg.obj = commandResult.getError().getMessage();
						failMsg.what = UPDATE_UEINFO_FAILED;
					}
					handler.sendMessage(failMsg);
					break;
				case Success:
					handler.sendEmptyMessage(UPDATE_UEINFO_SUCCESS);
					break;
				}
			}
		});

		// A failure to send is reported as UPDATE_UEINFO_FAILED, so the loading dialog is still
		// dismissed through the handler.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message errMsg = handler.obtainMessage();
			errMsg.obj = e.getMessage();
			errMsg.what = UPDATE_UEINFO_FAILED;
			handler.sendMessage(errMsg);
		}
	}

	
	/**
	 * 显示loadingDialog
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(UeSettingActivity.this, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog cancels every command whose path matches
				// "/lornevo/.*", not only the one this screen started.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Created at field initialization with the no-arg constructor, so it is bound to the looper of
	 * the thread that builds the activity; listener callbacks reach the views only through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object obj = null;

			switch (msg.what) {
			
			case UPDATE_UEINFO_SUCCESS:
				isGroupInfoChanged = true;
				ProgressDialogUtil.dismiss(UeSettingActivity.this);
				// Title and link are read back from curUe, not from the text the user entered.
				groupTitle.setText(curUe.getTitle());
				linkTv.setText(curUe.getUrl());

				break;

			case UPDATE_UEINFO_FAILED:
				ProgressDialogUtil.dismiss(UeSettingActivity.this);
				obj = msg.obj;
				// obj holds the error or exception message set by updateUeInfo.
				Toast.makeText(UeSettingActivity.this, (String) obj, Toast.LENGTH_LONG).show();
				break;
			case  UPDATE_FAILED_NO_PERM:
				ProgressDialogUtil.dismiss(UeSettingActivity.this);
				// The no-permission dialog can only be closed with its OK button, which sends a
				// broadcast.
				showDialog(NOPERM_COFIRM_DIALOG);
				break;

			case UPDATEICON_SUCCESS:
				isGroupInfoChanged = true;
				ProgressDialogUtil.dismiss(UeSettingActivity.this);
				// obj is the UrlEntity returned by updateUeIcon; only its icon is copied into
				// curUe, and the image is then reloaded.
				UrlEntity ue = (UrlEntity) msg.obj;
				if (ue != null) {
					curUe.setIcon(ue.getIcon());
					// 下载会话图标
					int defaultResId = DataUtil.getUeDefaultIcon(curUe);
					thePicShowLogic(curUe, groupIc, defaultResId);
				}
				break;
			case UPDATEICON_FAILED:
				ProgressDialogUtil.dismiss(UeSettingActivity.this);
				obj = msg.obj;
				Toast.makeText(UeSettingActivity.this, (String) obj, Toast.LENGTH_LONG).show();
				break;

			
			}

			super.handleMessage(msg);
		}
	};

	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case UPDATE_SESSIONTITLE_DIALOG:
			final EditText titleEditText = new EditText(UeSettingActivity.this);
			titleEditText.setText(groupTitle.getText().toString());
			titleEditText.setSelection(groupTitle.getText().toString().length());
			Dialog tDialog = new AlertDialog.Builder(this).setMessage(this.getString(R.string.group_set_new_title))
			        .setView(titleEditText).setCancelable(true)
			        .setNegativeButton(this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
					        dialog.dismiss();
				        }
			        }).setPositiveButton(this.getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {

					        String newTitle = titleEditText.getText().toString().trim();
					        if ("".equals(newTitle)) {
						        Toast.makeText(UeSettingActivity.this, UeSettingActivity.this.getString(R.string.session_info_input_notice),
						                Toast.LENGTH_LONG).show();
					        } else {
						        //有新标题
						        if (!newTitle.equals(groupTitle.getText().toString())) {
							        // 更换新标题
							        showLoadingDialog();
							        updateUeInfo(curUe.getType(), curUe.getId(), newTitle, null);
						        }

					        }
				        }
			        }).create();
			tDialog.show();
			break;
		case UPDATE_SESSIONICON_DIALOG:
			// Offers camera and local photo; the activity implements the menu callback interface,
			// and the selected item lands in onMenuItemMultiCamera or onMenuItemMultiLocalPhoto.
			Integer[] noPermItems = new Integer[] { R.string.session_camera, R.string.session_localphoto };
			IContextMenu menu = new IContextMenu(this, this, 1);
			return menu.showContextMenu(0, noPermItems, null);

		// ue - url类型，修改ue的url，及符合修改按钮条件
		case UPDATE_UELINK_DIALOG:
			final EditText linkEditText = new EditText(UeSettingActivity.this);
			linkEditText.setText(linkTv.getText().toString());
			linkEditText.setSelection(linkTv.getText().toString().length());
			Dialog linkDialog = new AlertDialog.Builder(this).setMessage(this.getString(R.string.ue_set_new_link))
			        .setView(linkEditText).setCancelable(true)
			        .setNegativeButton(this.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
					        dialog.dismiss();
				        }
			        }).setPositiveButton(this.getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {

					        String newLink = linkEditText.getText().toString().trim();
					        if ("".equals(newLink)) {
						        Toast.makeText(UeSettingActivity.this, UeSettingActivity.this.getString(R.string.session_info_input_notice),
						                Toast.LENGTH_LONG).show();
					        } else {
						        //有新连接
						        if (!newLink.equals(linkTv.getText().toString())) {
							        // 更换新链接
							        showLoadingDialog();
							        updateUeInfo(curUe.getType(), curUe.getId(), null, newLink);
						        }
					        }
				        }
			        }).create();
			linkDialog.show();
			break;

		case NOPERM_COFIRM_DIALOG:
			AlertDialog.Builder noPermDialogBuilder = new AlertDialog.Builder(this);
			// setCancelable(false) leaves OK as the only way out, so dealWithNoPermLogical runs
			// whenever this dialog is closed.
			Dialog noPermDlg = noPermDialogBuilder.setCancelable(false).setMessage(this.getString(R.string.no_perm_dialog_notice))
			        .setPositiveButton(this.getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
					        dealWithNoPermLogical();
				        }
			        }).create();
			noPermDlg.show();
			break;
		}
		return super.onCreateDialog(id);
	}


	
	/**
	 * Sends a local broadcast on AppBuffer.UERECIVER_ACTION with type 132 for receivers registered
	 * elsewhere in the app.
	 */
	protected void dealWithNoPermLogical() {
		Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
		intent.putExtra("type", 132);
		LocalBroadcastManager.getInstance(UeSettingActivity.this).sendBroadcast(intent);
	}

	/**
	 * Sets the global flag and the result intent only after a successful change; it does not
	 * finish the activity, because the callers let super handle navigation afterwards.
	 */
	private void goBackLogic() {
		if (isGroupInfoChanged) {
			AppBuffer.isGroupInfoChanged = true;
			Intent intent = new Intent();
			intent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * The two compressed files are passed by path in a map under the keys "icon_200_200" and
	 * "icon_60_60".
	 */
	private void updateUeIcon(String ueType, String teId, final String fileAbsoPath_200, final String fileAbsoPath_60) {
		Map<String, Object> iconParam = new HashMap<String, Object>();
		iconParam.put("icon_200_200", fileAbsoPath_200);
		iconParam.put("icon_60_60", fileAbsoPath_60);

		Command command = Command.create("/lornevo/ILauncherModule/updateUeIcon", ueType, teId, iconParam);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			public void onCommandResult(CommandResult commandResult) {
				CommandResult.ResultType type = commandResult.getResultType();
				switch (type) {
				case Success:
					// On success the 200 px copy is deleted before the returned entity is handed
					// to the handler.
					Utils.deleteFile(fileAbsoPath_200);
					UrlEntity urlEntity = (UrlEntity) commandResult.getResult();
					Message msg = handler.obtainMessage();
					msg.what = UPDATEICON_SUCCESS;
					msg.obj = urlEntity;
					handler.sendMessage(msg);
					break;
				case Failed:
					Message failMsg = handler.obtainMessage();
					// 1248：无权限
					if (commandResult.getError().getCode() == 1248) {
						failMsg.what = UPDATE_FAILED_NO_PERM;
					} else {
						failMsg.what = UPDATEICON_FAILED;
						failMsg.obj = commandResult.getError().getMessage();
					}
					handler.sendMessage(failMsg);
					break;
				}
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message errMsg = handler.obtainMessage();
			errMsg.what = UPDATEICON_FAILED;
			errMsg.obj = e.getMessage();
			handler.sendMessage(errMsg);
		}
	}

	/**
	 * 判断是否有编辑群资料的权限
	 */
	private boolean isPerCanEdit() {
		// A null curUe or null perm is treated as having no permission and shows the notice.
		if (curUe != null) {
			if (curUe.getPerm() != null && UrlEntity.Permission.UPDATE_ALLOW == curUe.getPerm().getUpdate()) {
				return true;
			}
		}
		// The toast is shown here, so callers only branch on the boolean.
		Toast.makeText(UeSettingActivity.this, getString(R.string.group_set_nopem_edit), Toast.LENGTH_LONG).show();
		return false;
	}

	protected void onActivityDestroy() {
		super.onActivityDestroy();
	}

	/**
	 * Dispatches by view identity. The link row has no permission check, and the admin row is
	 * reachable only while it is visible.
	 */
	public void onClick(View v) {
		if (v == groupInfoLayout) {
			if (isPerCanEdit()) {
				Utils.showSoftKeyboard(UeSettingActivity.this);
				showDialog(UPDATE_SESSIONTITLE_DIALOG);
			}

		} else if (v == groupIc) {
			if (isPerCanEdit()) {
				showDialog(UPDATE_SESSIONICON_DIALOG);
			}
		} else if (v == setAdminLayout) {
			// 设置管理员
			Intent intent = new Intent(UeSettingActivity.this, SetAdminActivity.class);
			intent.putExtra("type", 1);
			// curUe is non-null here, since the admin row becomes visible only when
			// isPermCanSetAdmin passed a non-null entity.
			intent.putExtra("entityId", curUe.getId());
			// 设置管理员
			intent.putExtra("action", SetAdminActivity.ACTION_SETADMIN);
			startActivity(intent);
		} else if (v == linkLayout) {
			showDialog(UPDATE_UELINK_DIALOG);
		}
	}

	/**
	 * When there is no SD card or the permission check fails, nothing is started and no result
	 * comes back.
	 */
	public void onMenuItemMultiCamera() {
		if (Utils.isSDCardExist(this)) {
			if (Utils.checkPerssionLogic("android.permission.CAMERA", this)) {
				Intent intent = new Intent(UeSettingActivity.this, PhotoByCameraOrLocalActivity.class);
				// 1：拍照
				intent.putExtra("type", 1);
				startActivityForResult(intent, REQUESTCODE_UPDATEICON);
			}

		}
	}

	public void onMenuItemMultiLocalPhoto() {
		if (Utils.isSDCardExist(this)) {
			if (Utils.checkPerssionLogic("android.permission.READ_EXTERNAL_STORAGE", this)) {

				Intent intent = new Intent(UeSettingActivity.this, PhotoByCameraOrLocalActivity.class);
				// 2：本地相册
				intent.putExtra("type", 2);
				startActivityForResult(intent, REQUESTCODE_UPDATEICON);
			}

		}
	}

	/**
	 * Left empty; the icon menu offers only the camera and local photo items.
	 */
	@Override
	public void onMenuItemMultiDeletePhoto() {

	}

	@Override
	public void onMenuItemMultiPreview() {

	}

	/**
	 * resultCode is not checked; only a null data intent skips the upload. File names come from
	 * the current millis, e.g. 12345 gives "12345_200" and "12345_60" under the thumbnail
	 * directory.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_UPDATEICON) {
			if (data != null) {
				String bigAbsoPath = data.getStringExtra("bigFilePath");
				String smallAbsoPath = data.getStringExtra("smallFilePath");
				long nowTime = System.currentTimeMillis();
				String thumbnailPath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
				String fileName_200 = nowTime + "_200";
				String fileName_60 = nowTime + "_60";
				String fileAbsoPath_200 = thumbnailPath + fileName_200;
				String fileAbsoPath_60 = thumbnailPath + fileName_60;
				
				// Returning here also skips the photoPath reset and the super call below.
				if (! Utils.isSDCardExist(this)) {
					return;
				}
				int angle = ImageUtil.getExifOrientationAttribute(bigAbsoPath);
				Utils.compressAndSaveImage(bigAbsoPath, fileAbsoPath_200, 9, angle);
			    // The small image is compressed from the 200 px copy, not the original, and the
			    // same EXIF angle is applied to both.
			    Utils.compressAndSaveImage(fileAbsoPath_200, fileAbsoPath_60, 4, angle);
				
				showLoadingDialog();
				this.updateUeIcon(curUe.getType(), curUe.getId(), fileAbsoPath_200, fileAbsoPath_60);
				
				// The picker's originals are deleted right after sending; the command refers only
				// to the compressed copies.
				Utils.deleteFile(bigAbsoPath);
				Utils.deleteFile(smallAbsoPath);
			}
			AppBuffer.photoPath = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// goBackLogic has to set the result before super handles the home press.
		if (itemId == android.R.id.home) {
			goBackLogic();
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means the result is set once per press even if the key is held;
		// super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBackLogic();
		}
		return super.onKeyDown(keyCode, event);
	}

}
