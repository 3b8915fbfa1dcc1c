package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageData;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.ShareDao;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageModule;
import com.lornevo.ui.adapter.PostMediaAdapter;
import com.lornevo.ui.adapter.SpinerSimpleAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 写笔记 / 发布分类帖
 *
 * Writes a note (postType "note", the default) or a wallboard post (postType "wallboard", from the
 * wallboard chat). A note holds text, up to 9 pictures, files, a place and a link; it goes to the
 * chat teId, or, without one (the timeline, a share from another app), to the chats picked in
 * TopicForwardNewActivity ("createNode"). Its files go to the upload server first and the note
 * then to the chat server (MessageModule.sendNoteFromWallPost); the caller gets RESULT_OK. A
 * wallboard post holds text, pictures and a place in one of the chat's categories (preset to
 * lastCat) and is sent through /lornevo/IMessageModule/sendWallBoradTopic; it goes back under
 * "wallboardTopic". Pictures come from the picker (ImagePickerFolder, typeFrom 2), which hands the
 * compressed copies back on POST_RECEIVER_ACTION (type 200). Shared content (from_share,
 * share_type, share_content, fileList) fills the note.
 */
public class WallBoardPostActivity extends BaseNewActivity implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "WallBoardPostActivity";

	public static final String POST_TYPE_NOTE = "note";
	public static final String POST_TYPE_WALLBOARD = "wallboard";
	public static final int MAX_PICS = 9;

	private static final int MENU_SEND = 1;
	private static final int REQUEST_LOCATION = 1;
	private static final int REQUEST_CHOOSE_TE = 2;
	/** Result code of TopicForwardNewActivity for "createNode". */
	private static final int RESULT_TE_CHOSEN = 12;
	/** Code PostMediaAdapter sends when a picture is taken out. */
	private static final int MEDIA_DELETE = 154;

	private String teId;
	private String postType;
	private final List<Node> mediaList = new ArrayList<Node>();
	private final List<FileNode> fileList = new ArrayList<FileNode>();
	private LocationNode locationNode;
	private LinkNode linkNode;
	private final List<Category> categories = new ArrayList<Category>();

	private EditText contentEt;
	private Spinner categorySpinner;
	private PostMediaAdapter mediaAdapter;
	private TextView filesTv;
	private TextView locationTv;
	private TextView linkTv;
	private PostReceiver receiver;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.wallboard_post);
		teId = getIntent().getStringExtra("teId");
		postType = POST_TYPE_WALLBOARD.equals(getIntent().getStringExtra("postType")) ? POST_TYPE_WALLBOARD : POST_TYPE_NOTE;
		LogEx.d(TAG, "postType = " + postType + " teId = " + teId + " isTimeLine = " + getIntent().getBooleanExtra("isTimeLine", false));
		initActionBar();
		initView();
		receiver = new PostReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AppBuffer.POST_RECEIVER_ACTION));
		if (getIntent().getBooleanExtra("from_share", false)) {
			initShareData();
		}
	}

	private boolean isWallboard() {
		return POST_TYPE_WALLBOARD.equals(postType);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(isWallboard() ? R.string.wallboardpost_wallboard_title : R.string.wallboardpost_note_title));
		}
	}

	private void initView() {
		contentEt = (EditText) findViewById(R.id.wallboardpost_content_et);
		filesTv = (TextView) findViewById(R.id.wallboardpost_files_tv);
		locationTv = (TextView) findViewById(R.id.wallboardpost_location_tv);
		linkTv = (TextView) findViewById(R.id.wallboardpost_link_tv);
		categorySpinner = (Spinner) findViewById(R.id.wallboardpost_category_spinner);
		locationTv.setOnClickListener(this);
		locationTv.setOnLongClickListener(this);
		linkTv.setOnClickListener(this);
		linkTv.setOnLongClickListener(this);

		GridView mediaGrid = (GridView) findViewById(R.id.wallboardpost_media_grid);
		mediaAdapter = new PostMediaAdapter(this, mediaList, handler);
		mediaGrid.setAdapter(mediaAdapter);
		mediaGrid.setOnItemClickListener((parent, view, position, id) -> {
			if (position >= mediaList.size()) {
				pickPictures();
			}
		});

		if (isWallboard()) {
			linkTv.setVisibility(View.GONE);
			TopicEntity te = teId != null ? getRuntime().getAllTopicEntity().get(teId) : null;
			if (te != null && te.getCategories() != null) {
				categories.addAll(Arrays.asList(te.getCategories()));
			}
			categorySpinner.setAdapter(new SpinerSimpleAdapter(this, categories));
			int selected = indexOfCategory(categories, (Category) getIntent().getSerializableExtra("lastCat"));
			if (selected >= 0) {
				categorySpinner.setSelection(selected);
			}
			categorySpinner.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);
		} else {
			categorySpinner.setVisibility(View.GONE);
		}
		refreshViews();
	}

	static int indexOfCategory(List<Category> categories, Category category) {
		if (category == null || category.getcId() == null) {
			return -1;
		}
		for (int i = 0; i < categories.size(); i++) {
			if (category.getcId().equals(categories.get(i).getcId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shared text goes into the box, shared files become the note's files; shared pictures go
	 * through the picker's preview, which compresses them and hands them back as picked ones.
	 */
	private void initShareData() {
		String shareType = getIntent().getStringExtra("share_type");
		String shareContent = getIntent().getStringExtra("share_content");
		List<ShareDao> shareFiles = (List<ShareDao>) getIntent().getSerializableExtra("fileList");
		if ("picture".equals(shareType) || "picture_multy".equals(shareType)) {
			if ("picture".equals(shareType) && shareContent != null) {
				getRuntime().getImagePickedList().clear();
				getRuntime().getImagePickedList().add(shareContent);
			}
			if (getRuntime().getImagePickedList().size() > 0) {
				getRuntime().setPostRemainingPicNum(MAX_PICS);
				Intent intent = new Intent(this, ImagePickerPreViewActivity.class);
				intent.putExtra("typeFrom", ImagePickerFolder.TYPE_FROM_NOTEPOST);
				intent.putExtra("from_share", true);
				startActivity(intent);
			}
		} else if ("file".equals(shareType)) {
			addFile(shareContent);
		} else if ("file_multy".equals(shareType)) {
			if (shareFiles != null) {
				for (ShareDao dao : shareFiles) {
					addFile(dao.getPath());
				}
			}
		} else if (shareContent != null) {
			contentEt.setText(shareContent);
		}
		refreshViews();
	}

	private void addFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.isFile()) {
			fileList.add(newFileNode(file));
		}
	}

	static FileNode newFileNode(File file) {
		FileNode node = new FileNode();
		String rid = UUID.randomUUID().toString();
		node.setId(rid);
		node.setType(Node.NODE_TYPE_FILES);
		node.setRid(rid);
		node.setName(file.getName());
		node.setSize(file.length());
		node.setPath(file.getAbsolutePath());
		return node;
	}

	/**
	 * A picked picture: its compressed copy and thumbnail, each under a local id that the upload
	 * replaces with the server's.
	 */
	static ImageNode newImageNode(ImageData imageData) {
		ImageNode node = new ImageNode();
		String rid = UUID.randomUUID().toString();
		node.setId(rid);
		node.setType(Node.NODE_TYPE_IMAGE);
		node.setResourceId(rid);
		node.setResourceLocalPath(imageData.getBigFilePath());
		node.setSourceLocalPath(imageData.getImagePath());
		node.setThumbRid(UUID.randomUUID().toString());
		node.setThumbLocalPath(imageData.getSmallFilePath());
		int[] bigWH = imageData.getBigWH();
		if (bigWH != null && bigWH.length == 2) {
			node.setBig(bigWH);
			node.setRw(bigWH[0]);
			node.setRh(bigWH[1]);
		}
		if (imageData.getBigFilePath() != null) {
			node.setLength(new File(imageData.getBigFilePath()).length());
		}
		return node;
	}

	private void refreshViews() {
		mediaAdapter.notifyDataSetChanged();
		if (fileList.isEmpty()) {
			filesTv.setVisibility(View.GONE);
		} else {
			StringBuilder names = new StringBuilder();
			for (FileNode node : fileList) {
				if (names.length() > 0) {
					names.append('\n');
				}
				names.append(node.getName());
			}
			filesTv.setVisibility(View.VISIBLE);
			filesTv.setText(names.toString());
		}
		if (locationNode != null) {
			locationTv.setText(locationNode.getName() + (locationNode.getAddress() != null ? " " + locationNode.getAddress() : ""));
		} else {
			locationTv.setText(R.string.wallboardpost_add_location);
		}
		if (linkNode != null) {
			linkTv.setText(linkNode.getLinkDetail());
		} else {
			linkTv.setText(R.string.wallboardpost_add_link);
		}
	}

	private void pickPictures() {
		if (mediaList.size() >= MAX_PICS) {
			Toast.makeText(this, getString(R.string.share_media_max_num_notice), Toast.LENGTH_LONG).show();
			return;
		}
		getRuntime().setPostRemainingPicNum(MAX_PICS - mediaList.size());
		Intent intent = new Intent(this, ImagePickerFolder.class);
		intent.putExtra("typeFrom", ImagePickerFolder.TYPE_FROM_NOTEPOST);
		intent.putExtra("isFromWallBoartPostActivity", true);
		startActivity(intent);
	}

	private void addPictures(List<ImageData> images) {
		if (images == null) {
			return;
		}
		for (ImageData imageData : images) {
			if (mediaList.size() < MAX_PICS && imageData.getBigFilePath() != null) {
				mediaList.add(newImageNode(imageData));
			}
		}
		refreshViews();
	}

	private void removeMedia(Node node) {
		for (int i = 0; i < mediaList.size(); i++) {
			if (mediaList.get(i) == node || (node.getId() != null && node.getId().equals(mediaList.get(i).getId()))) {
				mediaList.remove(i);
				break;
			}
		}
		refreshViews();
	}

	private void showLinkDialog() {
		final EditText linkEt = new EditText(this);
		linkEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		linkEt.setHint(R.string.wallboardpost_link_hint);
		if (linkNode != null) {
			linkEt.setText(linkNode.getLinkDetail());
		}
		new AlertDialog.Builder(this).setTitle(R.string.wallboardpost_add_link).setView(linkEt)
				.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss())
				.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
					linkNode = newLinkNode(linkEt.getText().toString().trim());
					refreshViews();
				}).create().show();
	}

	/**
	 * A link to a page; "example.com" becomes "http://example.com". Null for an empty address.
	 */
	static LinkNode newLinkNode(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		LinkNode node = new LinkNode();
		node.setId(UUID.randomUUID().toString());
		node.setType(Node.NODE_TYPE_LINK);
		node.setLinkDetail(url);
		node.setLinkTitle(url);
		return node;
	}

	@Override
	public void onClick(View v) {
		if (v == locationTv) {
			startActivityForResult(new Intent(this, ShareLocationActivityEx.class), REQUEST_LOCATION);
		} else if (v == linkTv) {
			showLinkDialog();
		}
	}

	/**
	 * A long press takes the place or the link out again.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == locationTv) {
			locationNode = null;
		} else if (v == linkTv) {
			linkNode = null;
		}
		refreshViews();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.wallboardpost_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SEND) {
			send();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void send() {
		String text = contentEt.getText().toString().trim();
		if (text.length() == 0 && mediaList.isEmpty() && fileList.isEmpty() && locationNode == null && linkNode == null) {
			Toast.makeText(this, getString(R.string.wallboardpost_empty_notice), Toast.LENGTH_LONG).show();
			return;
		}
		if (isWallboard()) {
			sendWallboardTopic(text);
		} else if (teId != null) {
			sendNote(new ArrayList<String>(Arrays.asList(teId)));
		} else {
			Intent intent = new Intent(this, TopicForwardNewActivity.class);
			intent.putExtra("type", TopicForwardNewActivity.TYPE_CREATENODE);
			startActivityForResult(intent, REQUEST_CHOOSE_TE);
		}
	}

	static NoteMessage buildNote(String text, List<Node> media, List<FileNode> files, LocationNode location, LinkNode link) {
		NoteMessage note = new NoteMessage();
		TextNode textNode = new TextNode();
		textNode.setText(text);
		note.setTextNode(textNode);
		List<ImageNode> images = new ArrayList<ImageNode>();
		List<VideoNode> videos = new ArrayList<VideoNode>();
		for (Node node : media) {
			if (node instanceof ImageNode) {
				images.add((ImageNode) node);
			} else if (node instanceof VideoNode) {
				videos.add((VideoNode) node);
			}
		}
		note.setImageList(images);
		note.setVideoList(videos);
		note.getFileList().addAll(files);
		note.setLocationNode(location);
		note.setLinkNode(link);
		return note;
	}

	/**
	 * The files to upload first, local id to path: each picture and its thumbnail, each file.
	 */
	static HashMap<String, String> getUploadMap(NoteMessage note) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (ImageNode node : note.getImageList()) {
			map.put(node.getResourceId(), node.getResourceLocalPath());
			if (node.getThumbRid() != null && node.getThumbLocalPath() != null) {
				map.put(node.getThumbRid(), node.getThumbLocalPath());
			}
		}
		for (VideoNode node : note.getVideoList()) {
			map.put(node.getResourceId(), node.getResourceLocalPath());
			if (node.getThumbRid() != null && node.getThumbLocalPath() != null) {
				map.put(node.getThumbRid(), node.getThumbLocalPath());
			}
		}
		for (FileNode node : note.getFileList()) {
			map.put(node.getRid(), node.getPath());
		}
		return map;
	}

	private void sendNote(List<String> tIds) {
		NoteMessage note = buildNote(contentEt.getText().toString().trim(), mediaList, fileList, locationNode, linkNode);
		NoteUtil.setDefaultParameAfterSendFromLocal(note, tIds.size() == 1 ? tIds.get(0) : null);
		showLoadingDialog();
		mCompositeDisposable.add(MessageModule.getInstance()
				.sendNoteFromWallPost(note, tIds, getUploadMap(note), progressModel -> {
				})
				.compose(RxHelper.applySchedulers())
				.subscribe(sent -> {
					ProgressDialogUtil.dismiss(this);
					Toast.makeText(this, getString(R.string.wallboardpost_send_success), Toast.LENGTH_SHORT).show();
					Intent data = new Intent();
					data.putExtra("note", sent);
					setResult(RESULT_OK, data);
					finish();
				}, throwable -> {
					ProgressDialogUtil.dismiss(this);
					LogEx.e(TAG, "sendNote failed: " + throwable.getMessage());
					Toast.makeText(this, throwable.getMessage() != null ? throwable.getMessage()
							: getString(R.string.wallboardpost_send_failed), Toast.LENGTH_LONG).show();
				}));
	}

	private void sendWallboardTopic(String text) {
		SortRichTopic topic = new SortRichTopic();
		DataUtil.setParam2Message(topic, teId, null);
		topic.setContentType(Topic.CONTENTTYPE_SORTRICH);
		topic.setCid(UUID.randomUUID().toString());
		if (text.length() > 0) {
			TextNode textNode = new TextNode();
			textNode.setText(text);
			topic.setTextNode(textNode);
		}
		NoteMessage parts = buildNote(text, mediaList, fileList, locationNode, null);
		topic.setImageList(parts.getImageList());
		topic.setVideoList(parts.getVideoList());
		topic.setLocaitonNode(locationNode);
		Category category = null;
		if (!categories.isEmpty() && categorySpinner.getSelectedItemPosition() >= 0) {
			category = categories.get(categorySpinner.getSelectedItemPosition());
		}
		topic.setCategory(category);

		showLoadingDialog();
		Command command = Command.create("/lornevo/IMessageModule/sendWallBoradTopic", category != null ? category.getcId() : null, topic);
		command.addOnCommandResultListener(result -> handler.post(() -> {
			ProgressDialogUtil.dismiss(this);
			if (result.getResultType() == CommandResult.ResultType.Success) {
				Intent data = new Intent();
				data.putExtra("wallboardTopic", (Serializable) result.getResult());
				setResult(RESULT_OK, data);
				finish();
			} else {
				showError(result.getError() != null ? result.getError().getMessage() : null);
			}
		}));
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			ProgressDialogUtil.dismiss(this);
			showError(e.getMessage());
		}
	}

	private void showError(String error) {
		Toast.makeText(this, !TextUtils.isEmpty(error) ? error : getString(R.string.wallboardpost_send_failed), Toast.LENGTH_LONG).show();
	}

	private void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			mCompositeDisposable.clear();
			dialog.dismiss();
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
			LocationNode node = new LocationNode();
			node.setId(UUID.randomUUID().toString());
			node.setType(Node.NODE_TYPE_LOCATION);
			node.setLatitude(data.getDoubleExtra("latitude", 0));
			node.setLongitude(data.getDoubleExtra("longitude", 0));
			node.setName(data.getStringExtra("addName"));
			node.setAddress(data.getStringExtra("addStreet"));
			locationNode = node;
			refreshViews();
		} else if (requestCode == REQUEST_CHOOSE_TE && resultCode == RESULT_TE_CHOSEN && data != null) {
			ArrayList<String> teList = data.getStringArrayListExtra("teList");
			if (teList != null && teList.size() > 0) {
				sendNote(teList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityDestroy() {
		mCompositeDisposable.clear();
		handler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	class PostReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", -1) == 200) {
				Bundle bundle = intent.getBundleExtra("multiImageBundle");
				if (bundle != null) {
					addPictures((List<ImageData>) bundle.getSerializable("multiImage"));
				}
				// The picks are in the post now; a shared picture has no picker to drop them.
				getRuntime().getImagePickedList().clear();
				getRuntime().getImagePickedListText().clear();
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<WallBoardPostActivity> weakReference;

		MyHandler(WallBoardPostActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WallBoardPostActivity activity = weakReference.get();
			if (activity == null || msg.what != MEDIA_DELETE) {
				return;
			}
			Node node = (Node) msg.getData().getSerializable("postMsg");
			if (node != null) {
				activity.removeMedia(node);
			}
		}
	}
}
