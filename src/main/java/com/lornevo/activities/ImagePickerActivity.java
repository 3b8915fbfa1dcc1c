package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ImageFolder;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ImagePickerAdapter;
import com.lornevo.ui.photoviewer.ImagePickerPageerViewActivity;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册图片选择
 *
 * The pictures of one folder (extra imageFolder, from ImagePickerFolder), newest first. Tapping a
 * picture's check mark picks it into Runtime.getImagePickedList(), tapping the picture opens it
 * full screen with the check mark (ImagePickerPageerViewActivity), and Done goes on to the
 * preview (ImagePickerPreViewActivity) with the same groupName and typeFrom. The picker screens
 * talk over IMAGEPICKERRECEIVER_ACTION: 180 the picks changed, 181 and 182 close.
 */
public class ImagePickerActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "ImagePickerActivity";
	private static final int MAX_PICK = 9;
	private static final int PICK_CLICKED = 1;

	private ImageFolder imageFolder;
	private String groupName;
	private int typeFrom;
	private boolean isFromWallBoartPostActivity;
	private int maxNum = MAX_PICK;

	private final List<String> list = new ArrayList<String>();
	private ImagePickerAdapter adapter;
	private Button doneBtn;
	private ActionReciver receiver;
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.imagepicker_activity);
		imageFolder = (ImageFolder) getIntent().getSerializableExtra("imageFolder");
		groupName = getIntent().getStringExtra("groupName");
		typeFrom = getIntent().getIntExtra("typeFrom", -1);
		isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity", false);
		// A post takes at most the pictures it still has room for.
		if ((typeFrom == ImagePickerFolder.TYPE_FROM_NOTEPOST || isFromWallBoartPostActivity)
				&& Runtime.getInstance().getPostRemainingPicNum() > 0) {
			maxNum = Runtime.getInstance().getPostRemainingPicNum();
		}
		initActionBar();
		if (imageFolder != null) {
			list.addAll(listImages(new File(imageFolder.getDir())));
		}
		initView();
		registerBroadcastReceiver();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			if (imageFolder != null) {
				actionBar.setTitle(imageFolder.getName());
			}
		}
	}

	private void initView() {
		doneBtn = (Button) findViewById(R.id.imagepicker_done_btn);
		doneBtn.setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.imagepicker_gridview);
		adapter = new ImagePickerAdapter(this, handler, list);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean idle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				adapter.isGridViewScrollIdle(idle);
				if (idle) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		gridView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(this, ImagePickerPageerViewActivity.class);
			intent.putStringArrayListExtra(ImagePickerPageerViewActivity.EXTRA_IMAGE_URLS, new ArrayList<String>(list));
			intent.putExtra(ImagePickerPageerViewActivity.EXTRA_IMAGE_INDEX, position);
			intent.putExtra(ImagePickerPageerViewActivity.EXTRA_IMAGE_VIEWTYPE, ImagePickerPageerViewActivity.VIEW_TYPE_WITHCHECK);
			intent.putExtra("groupName", groupName);
			intent.putExtra("typeFrom", typeFrom);
			startActivity(intent);
		});
		updateDoneBtn();
	}

	/**
	 * The jpg, jpeg and png files of a folder, the newest first.
	 */
	static List<String> listImages(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
		List<String> paths = new ArrayList<String>();
		if (files == null) {
			return paths;
		}
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	/**
	 * Picks the picture or drops it from the picks; false when the limit is reached.
	 */
	static boolean togglePick(List<String> picked, String imagePath, int maxNum) {
		if (picked.contains(imagePath)) {
			picked.remove(imagePath);
			Runtime.getInstance().getImagePickedListText().remove(imagePath);
			return true;
		}
		if (picked.size() >= maxNum) {
			return false;
		}
		picked.add(imagePath);
		return true;
	}

	private void updateDoneBtn() {
		int size = Runtime.getInstance().getImagePickedList().size();
		if (size == 0) {
			doneBtn.setText(getString(R.string.imagepicker_pagerview_done));
		} else {
			doneBtn.setText(String.format("%s (%d/%d)", getString(R.string.imagepicker_pagerview_done), size, maxNum));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == doneBtn && Runtime.getInstance().getImagePickedList().size() > 0) {
			Intent intent = new Intent(this, ImagePickerPreViewActivity.class);
			intent.putExtra("groupName", groupName);
			intent.putExtra("typeFrom", typeFrom);
			startActivity(intent);
		}
	}

	private void registerBroadcastReceiver() {
		receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AppBuffer.IMAGEPICKERRECEIVER_ACTION));
	}

	@Override
	protected void onActivityDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	class ActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("type", -1)) {
				case 180:
					adapter.notifyDataSetChanged();
					updateDoneBtn();
					break;
				case 181:
				case 182:
					finish();
					break;
				default:
					break;
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<ImagePickerActivity> weakReference;

		MyHandler(ImagePickerActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ImagePickerActivity activity = weakReference.get();
			if (activity == null || msg.what != PICK_CLICKED) {
				return;
			}
			String imagePath = (String) msg.obj;
			if (!togglePick(Runtime.getInstance().getImagePickedList(), imagePath, activity.maxNum)) {
				Toast.makeText(activity, activity.getString(R.string.share_media_max_num_notice), Toast.LENGTH_LONG).show();
				return;
			}
			LogEx.d(TAG, "picked " + Runtime.getInstance().getImagePickedList().size() + " of " + activity.maxNum);
			activity.adapter.notifyDataSetChanged();
			activity.updateDoneBtn();
		}
	}
}
