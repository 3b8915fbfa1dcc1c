/*
 * Receives content that another app hands over through VIEW, SENDTO, SEND or SEND_MULTIPLE
 * intents. It turns that content into either one text item held in dao or a list of file items,
 * and shows it in a text box or a grid. initData parses the intent during onCreate and posts
 * messages to MyHandler, which switches the views and builds the grid adapter. When the user taps
 * the chat or note row, onClick checks the item count, types and sizes. turnLogic then picks a
 * destination screen, going straight there when appIsFront is set and through SplashActivity
 * otherwise, and passes dao's content or the list as intent extras. A shared URI becomes a
 * readable path either from its own path or the MediaStore DATA column, or else by copying its
 * stream into a temp directory.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.Session;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ShareAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收其他应用分享过来的图片、文件及文本
 * 
 */
public class ShareActivity extends BaseNewActivity implements View.OnClickListener {

	private static final String TAG = "ShareActivity";
	/**
	 * Destination codes: onClick picks one, and it is either switched on directly or forwarded as
	 * the toActivity extra.
	 */
	public static final int SHARE_TO_NOTE = 1;
	public static final int SHARE_TO_CHAT = 2;
	/**
	 * Message codes for MyHandler; the adapter is given the handler, and a DELETE_FILE message
	 * carries the item's Integer position in msg.obj.
	 */
	public static final int SEND_TEXT = 3;
	public static final int SEND_FILE = 4;
	public static final int DELETE_FILE = 5;
	public static final int REFRESH_ADAPTER = 6;
	/**
	 * The single text-like item (account, sms or text); when it is non-null, onClick shares it and
	 * ignores the list.
	 */
	private ShareDao dao;
	/**
	 * The same list object is handed to ShareAdapter, so removals here are what the grid shows; it
	 * is also serialized into outgoing intent extras.
	 */
	private List<ShareDao> list = new ArrayList<ShareDao>();
	private GridView gridView;
	private EditText editText;
	private ShareAdapter adapter;

	private MyHandler handler = new MyHandler(this);

	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity
	 * alive; such messages are simply dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ShareActivity> weakReference;

		public MyHandler(ShareActivity activity) {
			weakReference = new WeakReference<ShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Switches to text mode only when initData actually built a dao.
			case SEND_TEXT:
				if (activity.dao != null) {
					activity.gridView.setVisibility(View.GONE);
					activity.editText.setVisibility(View.VISIBLE);
					activity.editText.setText(activity.dao.getContent());
				}
				break;
			// The new adapter wraps the live list; the refresh is posted rather than run inline so
			// the height is measured after the adapter is set.
			case SEND_FILE:
				if (activity.gridView.getVisibility() == View.GONE) {
					activity.gridView.setVisibility(View.VISIBLE);
					activity.editText.setVisibility(View.GONE);
				}
				activity.adapter = new ShareAdapter(activity, activity.list, activity.handler);
				activity.gridView.setAdapter(activity.adapter);
				activity.handler.sendEmptyMessage(REFRESH_ADAPTER);
				break;
			// Relies on adapter already existing, which holds because this message is posted only
			// from SEND_FILE or DELETE_FILE.
			case REFRESH_ADAPTER:
				activity.setGridViewHeight(activity.gridView);
				activity.adapter.notifyDataSetChanged();
				break;
			case DELETE_FILE:
				// Unboxing to int makes the next call List.remove(int index), not remove(Object),
				// so the item at that position is dropped.
				int position = (Integer) msg.obj;
				activity.list.remove(position);
				activity.handler.sendEmptyMessage(REFRESH_ADAPTER);
				// When the last file is removed the grid hides, and onClick will then report that
				// nothing is left to share.
				if (activity.list.size() == 0) {
					activity.gridView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/** Whether the app's screens were up, a user logged in, when the share came in. */
	private boolean appIsFront;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// asked before BaseNewActivity marks the app as up
		appIsFront = Runtime.getInstance().isNatural();
		super.onCreate(savedInstanceState);
		// initView must run before initData's messages are handled, because MyHandler reads
		// gridView and editText.
		setContentView(R.layout.share);
		initActionBar();
		initView();
		initData();
	}

	/**
	 * The home arrow set here is handled in onOptionsItemSelected, which asks for confirmation
	 * before leaving.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.share));
		}
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.share_file_gridview);
		editText = (EditText) findViewById(R.id.share_file_edittext);
		RelativeLayout send2Chat = (RelativeLayout) findViewById(R.id.share_send2chat_layout);
		RelativeLayout send2Note = (RelativeLayout) findViewById(R.id.share_send2note_layout);
		send2Chat.setOnClickListener(this);
		send2Note.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();

		LogEx.d(TAG, "action == " + action + "  type == " + type);
		// A contact data URI: the first row's DATA3 column is read, formatted with the current
		// country code, and kept as an account item.
		if (Intent.ACTION_VIEW.equals(action)) {
			if (intent.getData() != null) {// 处理从通讯录中分享过来的内容
				Cursor cursor = managedQuery(getIntent().getData(), null, null, null, null);// 可根据指定的联系人显示数据URL去查询
				if (cursor != null && cursor.moveToNext()) {
					String shareContent = cursor.getString(cursor.getColumnIndex("DATA3"));// 指定的联系人手机号码
					shareContent = Utils.formatPhoneNum(shareContent, AppBuffer.curCountryCode);
					LogEx.d(TAG, "from account phone = " + shareContent);
					dao = getShaerDao("account", shareContent);
					handler.sendEmptyMessage(SEND_TEXT);
				}
			}
		} else if (Intent.ACTION_SENDTO.equals(action)) {// 处理短信、邮件在其他途径分享时共用分享途径

			Uri uri = intent.getData();
			if (uri == null) {
				finish();
				return;
			}
			// For example, an encoded part of %2B123 decodes to +123 before formatting, so it can
			// match the contact map's keys.
			String smsToPhone = uri.getEncodedSchemeSpecificPart();
			try {
				smsToPhone = URLDecoder.decode(smsToPhone, "utf8");
				smsToPhone = Utils.formatPhoneNum(smsToPhone, AppBuffer.curCountryCode);
				// The contact map is loaded lazily from the database the first time it is needed.
				if (AppBuffer.contactMap == null) {
					AppBuffer.contactMap = DataUtil.getContactFromDB();
				}
				if (AppBuffer.contactMap != null) {
					// A known contact becomes an sms item; an unknown number instead opens the
					// system SMS composer with an invitation text.
					if (AppBuffer.contactMap.containsKey(smsToPhone)) {// 接收人已经是联系人，显示待分享的内容
						dao = getShaerDao("sms", smsToPhone);
						handler.sendEmptyMessage(SEND_TEXT);
					} else {
						String content = "Hi, check out LorneVo for iPhone and Android. Get it now from AppStore and PlayStore!";
						Utils.call4SysSendSmsMessage(this, smsToPhone, content);

					}
				} else {
					LogEx.w(TAG, "------------>>>>>>>>>>>>>Somthing wrong has happend in " + "share smsToPhone!!!");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (Intent.ACTION_SEND.equals(action)) {

			if (bundle == null) {
				finish();
				return;
			}
			// Read before the type checks; a null stream is tolerated because getListData returns
			// at once on null.
			Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
			if (bundle.containsKey(Intent.EXTRA_STREAM) && type != null && type.contains("image/")) {// 处理图片类型数据分享
				getListData(uri, list);
				if (list != null && list.size() > 0) {
					handler.sendEmptyMessage(SEND_FILE);
				}
			} else if (type != null && type.startsWith("text/")) {// 处理文本类型数据分享
				if (type.equals("text/plain") && bundle.containsKey(Intent.EXTRA_TEXT)) {// 处理字符串类型数据分享

					dao = getShaerDao("text", bundle.getString(Intent.EXTRA_TEXT));
					handler.sendEmptyMessage(SEND_TEXT);
					
				} else {// 处理文件类型数据分享
					getListData(uri, list);
					if (list != null && list.size() > 0) {
						handler.sendEmptyMessage(SEND_FILE);
					}
				}
			} else {// 处理文件类型数据分享
				getListData(uri, list);
				if (list != null && list.size() > 0) {
					handler.sendEmptyMessage(SEND_FILE);
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {// 处理多文件、多图片分享

			// Each URI is resolved on its own, and those that cannot be resolved are skipped; the
			// grid is shown only if at least one succeeds.
			ArrayList<Uri> imageUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (imageUri != null && imageUri.size() > 0) {
				for (int i = 0; i < imageUri.size(); i++) {

					getListData(imageUri.get(i), list);
				}
				if (list != null && list.size() > 0) {
					handler.sendEmptyMessage(SEND_FILE);
				}
			}
		}

	}

	/**
	 * 根据不同的shareType值区分逻辑处理
	 * 
	 * @param shareType
	 *            分享内容的类型
	 * @param shareContent
	 * @param type
	 *            分享给哪个界面：笔记或会话
	 */
	private void turnLogic(String shareType, String shareContent, int type) {
		// For the multi types, the per-file checks have already been done in onClick; any
		// shareType not listed below passes the check and does nothing.
		if (shareContent != null && isFileCanShare(shareType, shareContent)) {
			// While the app is up, the target screen opens directly; otherwise SplashActivity
			// starts with extras naming where to continue.
			if (appIsFront) {
				if ("account".equals(shareType) || "sms".equals(shareType)) {
					appIsFrontLogic(shareContent, type);
				} else if ("picture".equals(shareType) || "text".equals(shareType)
						|| "file".equals(shareType) || "picture_multy".equals(shareType)
						|| "file_multy".equals(shareType)) {
					turn2ShareSelectActivity(shareType, shareContent, type);
				}
			} else {
				if ("account".equals(shareType) || "sms".equals(shareType)) {// 发送文字消息给某个用户
					appUnFrontLogic(shareContent, type);
				} else if ("picture".equals(shareType) || "text".equals(shareType)
						|| "file".equals(shareType) || "picture_multy".equals(shareType)
						|| "file_multy".equals(shareType)) {
					turnLauncherShare(shareType, shareContent, type);
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only "file" is checked against the forbidden suffixes and only "picture" must match an image
	 * suffix; other types skip straight to the size check.
	 */
	private boolean isFileCanShare(String shareType, String filePath) {
		if (filePath == null) {
			return false;
		}
		File file = new File(filePath);
		String fileName = file.getName();
		// 文件类型限制
		boolean isAllowShareFileType = true;
		if ("file".equals(shareType)) {
			try {
				List<String> fileForbiddenFileList = getFileForbiddenFileList();
				for (String value : fileForbiddenFileList) {
					if (fileName.endsWith(value)) {
						Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
						isAllowShareFileType = false;
						break;
					}
				}
			} catch (Exception e) {
				LogEx.d(TAG, "judegeFileCanShare filePath == " + filePath + " error == " + e.getMessage());
				isAllowShareFileType = false;
			}
		} else if ("picture".equals(shareType)) {
			List<String> imageList = Utils.getImageList();
			isAllowShareFileType = false;
			for (String value : imageList) {
				if (fileName.endsWith(value)) {
					isAllowShareFileType = true;
					break;
				}
			}
			if (!isAllowShareFileType) {
				Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
			}
		}
		boolean canShare = isAllowShareFileType;
		// 文件大小限制
		if (canShare) {
			// The size is in whole KB, then whole MB. A file of 53,477,375 bytes gives 52,223 KB
			// and 50 MB, so it passes; 53,477,376 bytes gives 52,224 KB and 51 MB, so it is
			// rejected.
			long fileSize = file.length() / 1024;
			if (fileSize > 1024) {
				if (fileSize / 1024 > 50) {
					canShare = false;
					Toast.makeText(this, getString(R.string.share_file_size_toolarge_notice), Toast.LENGTH_LONG)
							.show();
				}
			}

		}
		return canShare;
	}

	/**
	 * Suffixes include the dot and are matched with endsWith against the file name; a new list is
	 * built on every call.
	 */
	private List<String> getFileForbiddenFileList() {
		List<String> fileForbiddenFileList = new ArrayList<String>();
		fileForbiddenFileList.add(".exe");
		fileForbiddenFileList.add(".bat");
		fileForbiddenFileList.add(".msi");
		fileForbiddenFileList.add(".cfg");
		fileForbiddenFileList.add(".ini");
		fileForbiddenFileList.add(".dmg");
		return fileForbiddenFileList;
	}

	/**
	 * app前台运行时
	 * 
	 * @param shareContent
	 * @param type
	 */
	private void appIsFrontLogic(String shareContent, int type) {
		// Any type other than note or chat does nothing, and this screen stays open.
		switch (type) {
		case SHARE_TO_NOTE:
			turn2WallBoardPostActivity(shareContent);
			break;
		case SHARE_TO_CHAT:
			// The phone number is the contact map key; when it is absent or the map is null,
			// nothing happens.
			if (AppBuffer.contactMap != null) {// 分享给某个用户
				if (AppBuffer.contactMap.containsKey(shareContent)) {
					// 跳转到聊天界面
					String sessionId = AppBuffer.contactMap.get(shareContent).getUserId();
					// An existing topic is opened directly; otherwise a single session is created
					// first and then opened under the same user id.
					if (Runtime.getInstance().getAllTopicEntity().containsKey(sessionId)) {

						turn2SessionActivity(sessionId);
					} else {
						SimpleUser simpleUser = DataUtil.getSimpleUserFromNode(AppBuffer.contactMap.get(shareContent));
						LogEx.d(TAG, "simpleUser name = " + simpleUser.getName());
						Session session = DataUtil.createSingleSession(simpleUser);
						if (session != null) {
							LogEx.d(TAG,
                                    "session title = " + session.getTitle());

							turn2SessionActivity(sessionId);
						}

					}
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到笔记编辑界面
	 * 
	 * @param shareContent
	 */
	private void turn2WallBoardPostActivity(String shareContent) {
		// The file list goes along too, even for text shares, where it is empty.
		Intent intent = new Intent(this, WallBoardPostActivity.class);
		intent.putExtra("from_share", true);
		intent.putExtra("share_content", shareContent);
		intent.putExtra("fileList", (Serializable) list);
		startActivity(intent);
		finish();
	}

	/**
	 * app 在后台运行时
	 * 
	 * @param shareContent
	 * @param type
	 */
	private void appUnFrontLogic(String shareContent, int type) {
		// Unlike the other routes, this one does not call finish, so this screen remains under the
		// splash screen.
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("accountPhone", shareContent);
		intent.putExtra("fromAccount", true);
		intent.putExtra("from_share", true);
		intent.putExtra("fileList", (Serializable) list);
		intent.putExtra("share_content", shareContent);
		intent.putExtra("toActivity", type);
		startActivity(intent);
	}

	/**
	 * 跳转到会话界面
	 * 
	 * @param sessionId
	 */
	private void turn2SessionActivity(String sessionId) {
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("fromAccount", true);
		
		startActivity(intent);

		finish();
	}

	/**
	 * 处理图片文件分享逻辑：打开列表选择界面
	 * 
	 * @param type
	 * @param shareContent
	 * @param toActivity
	 */
	private void turn2ShareSelectActivity(String type, String shareContent, int toActivity) {
		// Note goes to the post screen; chat goes to the forward screen, with a flag telling
		// whether every item is an image.
		Intent intent = null;
		switch (toActivity) {
		case SHARE_TO_NOTE:
			intent = new Intent(this, WallBoardPostActivity.class);
			intent.putExtra("from_share", true);
			intent.putExtra("share_type", type);
			intent.putExtra("share_content", shareContent);
			intent.putExtra("fileList", (Serializable) list);
			startActivity(intent);
			finish();
			break;
		case SHARE_TO_CHAT:
			intent = new Intent(this, TopicForwardNewActivity.class);
			intent.putExtra("type", "shareFile");
			intent.putExtra("from_share", true);
			intent.putExtra("share_type", type);
			intent.putExtra("share_content", shareContent);
			intent.putExtra("fileList", (Serializable) list);
			intent.putExtra("isAllImage", isAllImages(list));
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 当在其他应用分享文件给AcuCom时会进入解析分支，然后根据分享内容是发给用户或会话等对象分支，在此启动一个闪屏页，然后根据目标分享对象 分支进入相应的分享逻辑之中
	 * 
	 * @param type
	 *            分享文件的types
	 * @param shareContent
	 *            分享的内容
	 * @param toActivity
	 *            分享给哪个界面，已定义有：笔记、会话
	 */
	private void turnLauncherShare(String type, String shareContent, int toActivity) {
		// toActivity tells the splash screen which of the two destinations to continue to after
		// startup.
		Intent intent = new Intent(this, SplashActivity.class);

		intent.putExtra("from_share", true);
		intent.putExtra("share_type", type);
		intent.putExtra("fileList", (Serializable) list);
		intent.putExtra("share_content", shareContent);
		intent.putExtra("toActivity", toActivity);
		intent.putExtra("isAllImage", isAllImages(list));
		startActivity(intent);
		finish();
	}

	/**
	 * 获取文件的绝对路径
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getRealPathFromURI_1(Uri contentUri) {

		Cursor cursor = null;
		String filePath = contentUri.getPath();
		if (Utils.isFileIsExist(filePath) && !isAppPrivatePath(filePath)) {
			return filePath;
		} else {
			try {
				String[] proj = { MediaStore.Files.FileColumns.DATA };
				cursor = getContentResolver().query(contentUri, proj, null, null, null);
				if (cursor == null) {
					return null;
				}
				// A missing DATA column throws here, and on an empty cursor getString throws; the
				// catch turns both into a null result.
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
				return filePath;
			} catch (Exception e) {
				LogEx.d(TAG, "getRealPathFromURI: error == " + e.getMessage());
				filePath = null;
				return filePath;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

	}

	/**
	 * 将URI指向的内容复制到临时目录，返回复制后文件的绝对路径
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getRealPathFromURI_2(Uri contentUri) {

		// The name is the last path segment. For example, a name of 42 with MIME type image/jpeg
		// becomes 42.jpg, while a.png with image/png keeps its name.
		String fileName = getFileName(contentUri);
		if (!TextUtils.isEmpty(fileName)) {

			String tempPath = DataUtil.getTempPath(Utils.getSDAbsPath());
			String extention = getExtention(contentUri);
			String olderExtention = getOlderExtention(fileName);
			LogEx.d(TAG, "getRealPathFromURI_2: type == " + getIntent().getType() + " extention== " + extention);
			String path = tempPath + File.separator + fileName;
			if (!TextUtils.isEmpty(extention)) {
				if (!TextUtils.equals(extention, olderExtention)) {
					path = path + "." + extention;
				}
			}
			File dstFile = new File(path);
			// A name of ".." would resolve to the temp directory's parent, and the prefix check
			// would reject it, so nothing is copied.
			if (!isInsideDir(new File(tempPath), dstFile)) {
				LogEx.w(TAG, "getRealPathFromURI_2: invalid file name == " + fileName);
				return null;
			}
			// If copying fails, copy deletes the target, so getListData's existence check then
			// rejects the returned path.
			copy(this, contentUri, dstFile);
			path = dstFile.getAbsolutePath();
			return path;
		}

		return null;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops /data/app from matching /data/app2/x, while /data/app/x
			// still matches.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isAppPrivatePath(String path) {
		// Compares against this app's data directory, so file URIs pointing into it are never
		// listed or forwarded.
		return path != null && isInsideDir(new File(getApplicationInfo().dataDir), new File(path));
	}

	/**
	 * 根据MIME类型获取文件扩展名
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getExtention(Uri contentUri) {

		ContentResolver cR = getContentResolver();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// Returns the extension without a dot, for example png for image/png.
		return mime.getExtensionFromMimeType(cR.getType(contentUri));
	}

	/**
	 * 根据文件路径获取原始文件名
	 * 
	 * @param uri
	 * @return
	 */
	private static String getFileName(Uri uri) {
        if (uri == null) {
			return null;
		}
		String fileName = null;
		String path = uri.getPath();
		int cut = -1;
		if (path != null) {
			// For example, /external/images/media/42 gives 42; a path without any slash gives
			// null, and one ending in a slash gives an empty name.
			cut = path.lastIndexOf('/');
			if (cut != -1) {
				fileName = path.substring(cut + 1);
			}
		}
		return fileName;
	}

	/**
	 * 获取文件名中的扩展名
	 * 
	 * @param fileName
	 * @return
	 */
	private String getOlderExtention(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}

		// Takes the text after the last dot, so a.tar.gz gives gz and "name." gives an empty
		// string; a lone "." gives null.
		if (fileName.contains(".")) {
			if (fileName.length() > 1) {
				return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			}
		}
		return null;
	}

    private static void copy(Context context, Uri srcUri, File dstFile) {
		// Both streams are closed by try-with-resources; a null stream from the resolver returns
		// without creating the file.
		try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri)) {
			if (inputStream == null) {
				return;
			}
            try (OutputStream outputStream = new FileOutputStream(dstFile)) {
				Utils.copy(inputStream, outputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			dstFile.delete();
		}
	}

	/**
	 * 动态更新GridView的高度
	 * 
	 * @param gridView
	 */
	public void setGridViewHeight(GridView gridView) {

		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int colNum = gridView.getNumColumns();// 获取GridView每行显示控件个数

		// Measures only the first item of each row: 7 items in 3 columns measure items 0, 3 and 6,
		// giving three rows.
		for (int i = 0, len = listAdapter.getCount(); i < len; i += colNum) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// Height is capped at 1026 pixels, beyond which the grid keeps its fixed height.
		if (totalHeight > 1026) {
			totalHeight = 1026;// 设置最大高度
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);

	}

	public ShareDao getShaerDao(String shareType, String content) {
		ShareDao dao = new ShareDao();
		dao.setShareType(shareType);
		dao.setContent(content);
		return dao;
	}

	/**
	 * 解析URI对应的文件路径并加入列表
	 * 
	 * @param uri
	 * @param list
	 */
	public void getListData(Uri uri, List<ShareDao> list) {
		if (uri == null) {
			return;
		}
		// A file URI into this app's own data directory is dropped before any path lookup or copy.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && isAppPrivatePath(uri.getPath())) {
			return;
		}
		// The direct path is tried first; copying into the temp directory is the fallback only
		// when that path does not exist.
		String path_1 = getRealPathFromURI_1(uri);
		if (Utils.isFileIsExist(path_1)) {
			addListData(path_1, list);
		} else {
			String path_2 = getRealPathFromURI_2(uri);
			if (Utils.isFileIsExist(path_2)) {
				addListData(path_2, list);
			}
		}
	}

	/**
	 * 根据文件类型生成分享项并加入列表
	 *
	 * @param path
	 * @param list
	 */
	public void addListData(String path, List<ShareDao> list) {
		List<String> imageList = Utils.getImageList();
		String type = null;
		File file = new File(path);
		if (file.isFile()) {
			// The extension is the text after the last dot of the whole path; with no dot the
			// whole path is compared, so it cannot match and the item counts as a file.
			String ext = path;
			if (path.contains(".")) {
				ext = path.substring(path.lastIndexOf(".") + 1, path.length());
			}

			if (imageList.contains(ext)) {
				// An image needs a non-zero length and a true result from Utils.isDesturbed;
				// otherwise a damaged-picture toast is shown and the item is skipped.
				if (file.length() > 0 && Utils.isDesturbed(path)) {
					type = "image";
				} else {// 图片不完整提示用户其图片有误
					Toast.makeText(this, getString(R.string.pictrue_damaged), Toast.LENGTH_LONG).show();
					type = null;
				}
			} else {
				type = "file";
			}
		}
        // Directories and other non-regular files get no type and are not added.
        if (!TextUtils.isEmpty(type)) {
			ShareDao dao = new ShareDao();
            dao.setPath(path);
			String name = path;
			if (name.contains(File.separator)) {
				name = name.substring(name.lastIndexOf(File.separator) + 1);
			}
            dao.setName(name);
            dao.setType(type);
            dao.setSize(file.length());
            list.add(dao);
		}
	}

    /**
     * list中是否所有都是图片
     * 
     * @param list
     * @return
     */
    public boolean isAllImages(List<ShareDao> list) {
        // An empty list returns true; in onClick this is reached only with a non-empty list.
        for (ShareDao dao : list) {
            if (!dao.getType().equals("image")) {
                return false;
            }
        }
        return true;
    }



	@Override
	public void onClick(View v) {
		// The note row, and any other clicked view, defaults to sharing to a note.
		int type = SHARE_TO_NOTE;
		switch (v.getId()) {
		case R.id.share_send2chat_layout:// 选择发送至会话界面
			type = SHARE_TO_CHAT;
			break;
		default:
			break;
		}
		// 判断是否有文件可以分享
		if ((dao == null) && (list == null || list.size() == 0)) {
			Toast.makeText(this, getString(R.string.nothing_share), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (dao != null) {
			turnLogic(dao.getShareType(), dao.getContent(), type);
		} else {
			// At most 9 items are shared at once; a 10th triggers the count-limit toast.
			if (list.size() <= 9) {
				//发送多张图片的逻辑
				if (isAllImages(list)) {
					boolean canShare = true;
					// Image paths travel through Runtime's picked-image list rather than the
					// content argument, so stale entries are cleared first.
					if (Runtime.getInstance().getImagePickedList().size() > 0) {
						Runtime.getInstance().getImagePickedList().clear();
					}
					if (Runtime.getInstance().getImagePickedListText().size() != 0) {
						Runtime.getInstance().getImagePickedListText().clear();
					}
					for (int i = 0; i < list.size(); i++) {
						String imagePath = list.get(i).getPath();
						if (imagePath != null) {
							// The loop stops at the first rejected image, leaving only the earlier
							// paths in the picked list, and no share happens.
							if (!isFileCanShare("picture", imagePath)) {
								canShare = false;
								break;
							}
							Runtime.getInstance().getImagePickedList().add(imagePath);
							LogEx.d(TAG, " ACTION_SEND_MULTIPLE i = " + i + " imagePath == " + imagePath);
						}
					}
					if (canShare) {
						turnLogic("picture_multy", "", type);
					}
				} else {
					boolean canShare = true;
					for (int i = 0; i < list.size(); i++) {
						String filePath = list.get(i).getPath();
						File file = new File(filePath);
						// Whole megabytes: a 100.9 MB file counts as 100 and passes, while 101 MB
						// is rejected.
						long total = file.length() / 1024 / 1024;
						if (total > 100) {
							canShare = false;
							break;
						}
					}
					if (canShare) {
						turnLogic("file_multy", "", type);
					} else {
						Toast.makeText(this, getString(R.string.share_max_size), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, getString(R.string.share_max_No), Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Leaving asks for confirmation, and only the positive button finishes the screen; the
		// result still comes from the superclass.
		case android.R.id.home:
			new AlertDialog.Builder(this).setMessage(getString(R.string.video_call_exit_confirmation))
							.setCancelable(true)
							.setNegativeButton(R.string.dialog_cancel, (dialog,
                                                                        id) -> dialog.dismiss())
							.setPositiveButton(getString(R.string.dialog_positive), (dialog,
                                                                                     id) -> finish())
							.create().show();

		}
		return super.onOptionsItemSelected(item);
	}
}
