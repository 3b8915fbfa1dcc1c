/*
 * Shows the images in the shared Runtime picked list as a full-size pager above a thumbnail grid,
 * lets the user delete images or go back for more, and on confirm compresses every image and
 * broadcasts the results. initData builds thumbList from the picked list, plus an optional add
 * tile, and initView wires both adapters to that data. The pager, the grid, the delete action and
 * the back paths all edit the same Runtime list and keep curHilighPosition and bigCounts in step
 * with it. Compression runs on a worker thread that fills compressedList and compressErrorList,
 * and MyHandler finishes the flow on the main thread once every image is accounted for. Other
 * screens are told about changes through local broadcasts whose integer "type" extra names the
 * event.
 */
package com.lornevo.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.camera.CameraActivity;
import com.lornevo.data.ImageData;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ImagePickerPreViewAdapter;
import com.lornevo.ui.adapter.ImagePickerrThumbAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.command.CommandCenter;
import org.util.SortedMap;

/**
 * Handles clicks for the two bottom buttons, and watches layout changes of the root view to detect
 * the soft keyboard.
 */
public class ImagePickerPreViewActivity extends BaseNewActivity implements View.OnClickListener,
		View.OnLayoutChangeListener {
	private static final String TAG = "ImagePickerPre";

	private ViewPager viewPager;
	private View actionLayout;
	private GridView gridView;
	private Button posBtn;
	private Button negBtn;

	private ImagePickerrThumbAdapter imagePickerrThumbAdapter;
    private ImagePickerPreViewAdapter imagePickerPreViewAdapter;

	private String groupName;
	/**
	 * Compared against the ImagePickerFolder constants and the literal 1; it is -1 when the intent
	 * has no such extra.
	 */
	private int typeFrom;//消息值：压缩结束之后 跳转的地方：群，消息会话，微帖等
	private boolean isFromCamera = false;
	private boolean isFromShare = false;
	private boolean isPreShowEidtText = false;//不显示编辑框
	/**
	 * Index into the picked list of the image shown in the pager and highlighted in the grid; the
	 * delete menu item acts on this index.
	 */
	private int curHilighPosition;
	/**
	 * Picked-list size last seen by this screen; onPageSelected only moves the thumbnail highlight
	 * while the list still has this size.
	 */
	private int bigCounts;

	private View rootView;
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0;//软件盘弹起后所占高度阀值

	/**
	 * Keyed by image path and built in picked-list order, so the grid position of an image tile
	 * equals its pager position; the add tile, keyed by addTipStr, is kept after the last image.
	 */
	private SortedMap<String, ImageData> thumbList = new SortedMap<String, ImageData>();
	private String addTipStr = "gr_member_add_icon";
	private ImageData addTipImageData;

	/**
	 * Filled from the worker thread with keys "key" plus the image's index in the picked list, so
	 * results can be read back in picked order.
	 */
	private SortedMap<String, ImageData> compressedList = new SortedMap<String, ImageData>();
	private List<String> compressErrorList = new ArrayList<String>();

	public static final int CLICKED_SOFTKEYBOARD_NEXT = 3;

	/**
	 * Upper limit on the number of images: the add tile is shown only below it, and
	 * sendBroadCast2Chat only looks up keys below it.
	 */
	int curMaxRemainingNum = 10;
	/**
	 * Both heights are replaced in onActivityCreate by fractions of the device height.
	 */
	private int HIGHT_HEIGHT = 550;
	private int LOW_HEIGHT = 400;

	private static final int INITDATA_SUCCESSED = 0;
	private static final int REFRESH_VIEWPAGE = 1;
	private static final int COMPRESS_FINISHED = 2;

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_preview);
		Logger.d("onActivityCreate: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());
		groupName = getIntent().getStringExtra("groupName");
		typeFrom = getIntent().getIntExtra("typeFrom", -1);
		isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
		// The text field in each preview page is enabled only for the chat and share sources; the
		// flag goes to the pager adapter.
		isPreShowEidtText = ((typeFrom == ImagePickerFolder.TYPE_FROM_CHAT || ImagePickerFolder.TYPE_FROM_SHARE == typeFrom)) ? true : false;
		isFromShare = getIntent().getBooleanExtra("from_share", false);
		initActionBar();
		bigCounts = Runtime.getInstance().getImagePickedList().size();//记录大图size
		//此处高度参数需要根据手机屏幕尺寸做适配
		HIGHT_HEIGHT = (int) (AppBuffer.DEVICE_HEIGHT * 0.65);
		LOW_HEIGHT = (int) (AppBuffer.DEVICE_HEIGHT * 0.55);
		LogEx.d(TAG, "AppBuffer.DEVICE_HEIGHT == " + AppBuffer.DEVICE_HEIGHT + " HIGHT_HEIGHT == " + HIGHT_HEIGHT + " LOW_HEIGHT == " + LOW_HEIGHT);

		//view用于监听软键盘是否弹出
		rootView = this.findViewById(R.id.ip_root_view);
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // With a screen height of 1920 the threshold is 640; a change of the root view's bottom
        // larger than this is taken as the keyboard opening or closing.
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度1/3；

        // Chat allows 9 images; a note post uses the remaining count from Runtime when it is
        // positive and otherwise 9; any other source keeps the default of 10.
        if(ImagePickerFolder.TYPE_FROM_CHAT == typeFrom) {
        	curMaxRemainingNum =  9;
        } else if(ImagePickerFolder.TYPE_FROM_NOTEPOST == typeFrom) {
        	curMaxRemainingNum = (Runtime.getInstance().getPostRemainingPicNum() > 0) ?
        			Runtime.getInstance().getPostRemainingPicNum() : 9;
        }
        
        LogEx.d(TAG, "onActivityCreate() typeFrom == " + typeFrom + " curMaxRemainingNum == " +  curMaxRemainingNum);
		// initData only queues INITDATA_SUCCESSED, and the handler runs after onActivityCreate
		// returns, so the adapters it refreshes have already been created by initView.
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rootView.addOnLayoutChangeListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);			
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.imagepicker_pickedpreview_title));
			// The subtitle is the groupName extra, which is null when the intent does not carry
			// it.
			actionBar.setSubtitle(groupName);
		}
	}
	
	
	private void initView() {
		viewPager = (ViewPager)findViewById(R.id.imagepicker_viewpager);
		actionLayout = findViewById(R.id.action_layout);
		// The action layout starts hidden, and onLayoutChange only ever hides it again.
		actionLayout.setVisibility(View.GONE);
		gridView = (GridView)findViewById(R.id.imagepicker_gridview);
		posBtn = (Button) findViewById(R.id.positive_btn);
		negBtn = (Button) findViewById(R.id.negative_btn);
		posBtn.setOnClickListener(this);
		negBtn.setOnClickListener(this);

		// The adapter is given the list from Runtime; deleteImageLogical edits that list and then
		// calls notifyDataSetChanged. The handler lets the adapter post messages such as
		// CLICKED_SOFTKEYBOARD_NEXT.
		imagePickerPreViewAdapter = new ImagePickerPreViewAdapter
				(this, Runtime.getInstance().getImagePickedList(), isPreShowEidtText, handler);
		// The pager height is set from the current image count before the adapter is attached.
		reSizeViewPageHeighByPickeedImageSize();
		viewPager.setAdapter(imagePickerPreViewAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				LogEx.d(TAG, "onPageScrollStateChanged arg0 == " + arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int posotion) {
				LogEx.d(TAG, "onPageSelected posotion == " + posotion);
                // The thumb highlight follows the pager only while the picked list still has the
                // size held in bigCounts, which is updated inside this branch and after a delete.
                if(bigCounts == Runtime.getInstance().getImagePickedList().size()) {
                    // Pager positions index the picked list directly, so the page's path becomes
                    // the selected thumbnail.
                    imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(posotion));
                    imagePickerrThumbAdapter.notifyDataSetChanged();
                    curHilighPosition = posotion;
                    bigCounts = Runtime.getInstance().getImagePickedList().size();
                }
			}
		});

		//加载thumb列表
		imagePickerrThumbAdapter = new ImagePickerrThumbAdapter(this, thumbList);
		gridView.setAdapter(imagePickerrThumbAdapter);
		// The thumbnail adapter tracks its selection by image path, starting with the first picked
		// image.
		imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(0));
		curHilighPosition = 0;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogEx.d(TAG, "gridView onItemClick position == " + position);
				// Image tiles share their index with pager pages because thumbList follows the
				// picked order; the add tile comes after them.
				ImageData imageData = thumbList.get(position);
				// Type 0 marks an image tile and type 2 the add tile, as set in initData.
				if(imageData.getType() == 0) {//本地图片被点击
					imagePickerrThumbAdapter.setCurSelect(imageData.getImagePath());
					imagePickerrThumbAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(position);
					curHilighPosition = position;
				} else if(2 == imageData.getType()) {//加号被点击
					// From the camera flow, the add tile starts the camera again before this
					// screen closes; in other flows it only finishes, returning to the previous
					// screen.
					if(isFromCamera) {
						takePhotoFromCamera();
					}
					finish();
				}
			}
		});
	}

	private void initData() {
		LogEx.d(TAG, "initData() begin initView");
		ImageData imageData;
		// Each picked path becomes a type 0 thumbnail entry, in list order.
		for (String imagePath : Runtime.getInstance().getImagePickedList()) {
			imageData = new ImageData();
			imageData.setType(0);
			imageData.setImagePath(imagePath);
			thumbList.put(imagePath, imageData);
		}
		//加载加号
		if(!isFromShare) {
			addTipImageData = new ImageData();
			addTipImageData.setType(2);
			addTipImageData.setDrawableId(R.drawable.gr_member_add_icon);
			addTipImageData.setImagePath(addTipStr);
			// With a limit of 9, four picked images show the add tile and nine do not; typeFrom 1
			// never shows it.
			if(Runtime.getInstance().getImagePickedList().size() < curMaxRemainingNum && 1 != typeFrom) {//达到上限后不显示加号按钮
				thumbList.put(addTipImageData.getImagePath(), addTipImageData);
			}
		}
		LogEx.d(TAG, "initData() end view");
		// Refreshing the adapters is deferred to the handler, because they do not exist yet at
		// this point.
		handler.sendEmptyMessage(INITDATA_SUCCESSED);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imagepickerpreview_actionbar_menu, menu);
		return true;
	}
	
	private void deleteImageLogical(int delPosition) {
		int bigSize = Runtime.getInstance().getImagePickedList().size();
		String needSHowKey = "";
		// Removing the only image clears both the paths and their captions, reopens the camera in
		// the camera flow, and closes the screen.
		if(bigSize == 1) {//删除的是最后一个大图，则要关闭页面了
            Runtime.getInstance().getImagePickedList().clear();
            Runtime.getInstance().getImagePickedListText().clear();
			if(isFromCamera) {//删除动作引起的关闭也要进相机的
				takePhotoFromCamera();
			}
			finish();
		} else {//正常删除操作
			//判断是不是删除的item最后一个，如果是最后一个，则1.选中前一个大图和小图 2.否则，选中后一个
			if(delPosition == bigSize - 1) {
				needSHowKey = Runtime.getInstance().getImagePickedList().get(delPosition - 1);
			} else {
				needSHowKey = Runtime.getInstance().getImagePickedList().get(delPosition + 1);
			}

			//大图处理
			String needRemoveString = Runtime.getInstance().getImagePickedList().get(delPosition);
            // bigCounts is updated before setCurrentItem so that the page change it causes passes
            // the size check in onPageSelected.
            Runtime.getInstance().getImagePickedList().remove(delPosition);
			bigCounts = Runtime.getInstance().getImagePickedList().size();
			if(Runtime.getInstance().getImagePickedListText().containsKey(needRemoveString)) {
                Runtime.getInstance().getImagePickedListText().remove(needRemoveString);
			}
			// Looking the neighbour up by path after the removal gives its new index, whichever
			// side of the deleted image it was on.
			curHilighPosition = Runtime.getInstance().getImagePickedList().indexOf(needSHowKey);//更新选中项

			//修改viewpage高度
			reSizeViewPageHeighByPickeedImageSize();
			imagePickerPreViewAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(curHilighPosition);

			//小图处理
			thumbList.remove(needRemoveString);
			//1.删除后 如果上限还是未满，则要把加号按钮自动加上
			if(addTipImageData != null && 1 != typeFrom && Runtime.getInstance().getImagePickedList().size() < curMaxRemainingNum && !thumbList.containsKey(addTipImageData.getImagePath())) {
				// The add tile is inserted at the new image count, directly after the last image;
				// for example, with a limit of 9, deleting one of 9 images puts it back at index
				// 8.
				thumbList.insert(Runtime.getInstance().getImagePickedList().size(), addTipImageData.getImagePath(), addTipImageData);
			}
			imagePickerrThumbAdapter.notifyDataSetChanged();
			imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(curHilighPosition));
		}
		// Type 180 asks the other picker screens to reload the picked list; in the camera flow
		// this broadcast is not sent.
		if(!isFromCamera) { //Camera_logical 是不需要同步其他页面的 照片数据变动（只能删除 没有新增）
			sendBroadCast2RefreshPreUI();
		}
	}
	
	private void reSizeViewPageHeighByPickeedImageSize() {
		// Fewer than 5 images use the taller pager height; 5 or more use the lower one.
		if(Runtime.getInstance().getImagePickedList().size() < 5) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.FILL_PARENT, HIGHT_HEIGHT);
			viewPager.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.FILL_PARENT, LOW_HEIGHT);
			viewPager.setLayoutParams(layoutParams);
		}
	}
	
	private void sendBroadCast2RefreshPreUI() {
		// All three picker broadcasts share one action and differ only in the "type" extra: 180 to
		// refresh, 181 after a cancel, 182 after a send.
		Intent intent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		intent.putExtra("type", 180);
		LocalBroadcastManager.getInstance(ImagePickerPreViewActivity.this).sendBroadcast(intent);
	}
	
	private void sendBroadCast2ClosePreUIByCancel() {
		Intent intent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		intent.putExtra("type", 181);//取消 关闭预览
		LocalBroadcastManager.getInstance(ImagePickerPreViewActivity.this).sendBroadcast(intent);
	}
	
	private void sendBroadCast2ClosePreUIBySend() {
		Intent intent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		intent.putExtra("type", 182);//发送 关闭预览
		LocalBroadcastManager.getInstance(ImagePickerPreViewActivity.this).sendBroadcast(intent);
	}

	/**
	 * Results are gathered from "key0" upward, which keeps the picked order; an image that failed
	 * has no entry and is skipped.
	 */
	private void sendBroadCast2Chat() {//单图也转为list入参
		List<ImageData> imageDatas = new ArrayList<ImageData>();
		for(int i = 0; i < curMaxRemainingNum; i++) {
			if(compressedList.containsKey("key" + i)) {
				ImageData imageData = compressedList.get("key" + i);
				if(imageData != null) {
					imageDatas.add(imageData);
				}
			}
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("multiImage", (Serializable) imageDatas);
		String actionString = null;
		int flag = -1;
		// typeFrom chooses the receiver action and the flag: chat and typeFrom 1 share the session
		// action with flag 98, a note post uses 200, and a share uses 260.
		switch (typeFrom) {
		case ImagePickerFolder.TYPE_FROM_CHAT://会话
		case 1://评论//会话和评论的flag统一
			actionString = AppBuffer.SESSIONRECEIVER_ACTION;
			flag = 98;
			break;
		case ImagePickerFolder.TYPE_FROM_NOTEPOST://微帖
			actionString = AppBuffer.POST_RECEIVER_ACTION;
			flag = 200;
			break;
		case ImagePickerFolder.TYPE_FROM_SHARE://单帖
			actionString = AppBuffer.TOPICFORWARD_ACTION;
			flag = 260;
			break;
		default:
			break;
		}
		// For any other typeFrom, no result broadcast is sent.
		if(actionString != null) {
			Intent intent = new Intent(actionString);
			intent.putExtra("type", flag);
			intent.putExtra("multiImageBundle", bundle);//集合放入bundle中
			// Tells the receiver whether the source files came from the camera flow.
			intent.putExtra("isNeedDeleteSourceFile", isFromCamera);//注意是否需要清理相机文件
			LocalBroadcastManager.getInstance(ImagePickerPreViewActivity.this).sendBroadcast(intent);
		}
	}

	/**
	 * Results from an earlier run are cleared first, because the handler checks their combined
	 * size against the picked list.
	 */
	private void dealWithImageCompress() {
		showLoadingDialog();
		compressedList.clear();
		compressErrorList.clear();
		// The formatter is used only by the single worker thread started below.
		final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		LogEx.d(TAG, "dealWithImageCompress() BEGAIN image counts == " + Runtime.getInstance().getImagePickedList().size());
		new Thread(new Runnable() {
			@Override
			public void run() {
                for(String imageString : Runtime.getInstance().getImagePickedList()) {
					try {
						doImageCompress(imageString, sDateFormat);
					}catch (Throwable e) {
						e.printStackTrace();
						compressErrorList.add(imageString);
					}
				}
				// Sent once after the loop, whether or not any image failed.
				handler.sendEmptyMessage(COMPRESS_FINISHED);
			}
		}).start();
		LogEx.d(TAG, "dealWithImageCompress() END image counts == " + Runtime.getInstance().getImagePickedList().size());
	}

	/**
	 * Output names join a timestamp with the image's picked-list index, so index 2 gives
	 * "<time>_bigger2.jpg" and "<time>_small2.jpg". The large copy is written from the source
	 * using its EXIF orientation, and the thumbnail is then made from that large copy.
	 */
	protected void doImageCompress(String srcImagePath, SimpleDateFormat sDateFormat) {
		String timeStamp = sDateFormat.format(new Date());
		// indexOf returns the first matching position, so the index is also the key used in
		// compressedList.
		int index = Runtime.getInstance().getImagePickedList().indexOf(srcImagePath);
		String bigFileNameString = timeStamp + "_bigger" + index + ".jpg";
		String smallFileNameString = timeStamp + "_small" + index + ".jpg";
		String bigFileString = DataUtil.getImagePath(Utils.getSDAbsPath()) + bigFileNameString;
		String smallFileString = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallFileNameString;

		//压缩大图
		LogEx.d(TAG, "before compress image ");
		int[] bigWidthHight = ImageUtil.compressAndSaveImage(srcImagePath, bigFileString, 10, ImageUtil.getExifOrientationAttribute(srcImagePath));
		//压缩缩略图
		int[] smallWidthHight = ImageUtil.compressAndSaveImage(bigFileString, smallFileString, 0, -1);//第四个参数是指 不需要做旋转
		LogEx.d(TAG, "end compress image ");
		ImageData imageData = new ImageData();
		imageData.setImagePath(srcImagePath);
		imageData.setBigFilePath(bigFileString);
		imageData.setSmallFilePath(smallFileString);
		imageData.setBigWH(bigWidthHight);
		imageData.setSmallWH(smallWidthHight);

		// A caption typed in the preview is copied into the result under the source path.
		if(Runtime.getInstance().getImagePickedListText().containsKey(srcImagePath)) {
			imageData.setCaption(Runtime.getInstance().getImagePickedListText().get(srcImagePath));
		}

		compressedList.put("key" + index, imageData);
	}
	
	private void takePhotoFromCamera() {
		// The camera is started only if the SD card check and the camera permission check both
		// pass; otherwise nothing is launched.
		if(Utils.isSDCardExist(this) && Utils.checkPerssionLogic(Manifest.permission.CAMERA, this)) {
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("groupName", groupName);
			intent.putExtra("typeFrom", typeFrom);
			startActivity(intent);
		}
	}

	private void goBackLogic() {
		LogEx.d(TAG, "goBackLogic() isFromCamera == " + isFromCamera);
		// Only the camera flow and typeFrom 1 clear the picked list when leaving; other flows keep
		// it for the screen they return to.
		if(isFromCamera || 1 == typeFrom) {//Camera（包括 评论相册）才需要退出前清理
            Runtime.getInstance().getImagePickedList().clear();
		}
	}
	
	protected void showLoadingDialog() {
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels every command whose path matches this pattern and
				// then dismisses the dialog.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		};
		ProgressDialogUtil.showLoading(this, onCancelListener);//带有取消按钮的
	}

	@Override
	public void onClick(View v) {
		// The positive button does the same as the send menu item.
		if(v == posBtn) {
			//压缩图片
			dealWithImageCompress();
		} else if(v == negBtn) {
			Runtime.getInstance().getImagePickedList().clear();
			Runtime.getInstance().getImagePickedListText().clear();
			finish();
			sendBroadCast2ClosePreUIByCancel();
		}
	}

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // With a threshold of 640, the bottom dropping from 1920 to 1100 (a change of 820) counts
        // as a keyboard change; a zero bottom is ignored, so the first layout is skipped. Both
        // directions only hide the action layout.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {//侦听到键盘弹出，则不显示菜单栏编辑框
            actionLayout.setVisibility(View.GONE);
        }
        else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight)  {
            actionLayout.setVisibility(View.GONE);
        }
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A held back key runs the cleanup only once; super still handles the key and closes
			// the screen.
			if(event.getRepeatCount() == 0) {
				LogEx.d(TAG, "onKeyDown()");
				goBackLogic();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
		// Home runs the same cleanup as the back key before super handles the item.
		case android.R.id.home:
			LogEx.d(TAG, "onOptionsItemSelected() itemId == android.R.id.home");
			goBackLogic();
			break;
		default:
			break;
		}

		// The delete item removes the image that is currently highlighted.
		if(itemId == R.id.menu_delete) {
			deleteImageLogical(curHilighPosition);
		} else if(itemId == R.id.menu_sendimage_done) {
			dealWithImageCompress();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		LogEx.d(TAG, "onActivityDestroy: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogEx.d(TAG, "onNewIntent: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());
	}
	private static class MyHandler extends Handler {
		private WeakReference<ImagePickerPreViewActivity> weakReference;

		public MyHandler(ImagePickerPreViewActivity imagePickerPreViewActivity) {
			weakReference = new WeakReference<ImagePickerPreViewActivity>(imagePickerPreViewActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			ImagePickerPreViewActivity imagePickerPreViewActivity = weakReference.get();
			if(imagePickerPreViewActivity == null) {
				return;
			}

			switch (msg.what) {
				case INITDATA_SUCCESSED:
					imagePickerPreViewActivity.imagePickerPreViewAdapter.notifyDataSetChanged();
					imagePickerPreViewActivity.imagePickerrThumbAdapter.notifyDataSetChanged();
					break;

				case REFRESH_VIEWPAGE:
					LogEx.d(TAG, "REFRESH_VIEWPAGE  Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size() + " curHilighPosition == " + imagePickerPreViewActivity.curHilighPosition);
					break;

				case COMPRESS_FINISHED:
					LogEx.d(TAG, "compressErrorList size == " + imagePickerPreViewActivity.compressErrorList.size()
							+ " compressedList size == " +imagePickerPreViewActivity.compressedList.size() );
					// Continues only when every picked image has either a result or an error; for
					// example, three picked images with two results and one error give 3 and
					// proceed.
					if(imagePickerPreViewActivity.compressErrorList.size() + imagePickerPreViewActivity.compressedList.size()
							== Runtime.getInstance().getImagePickedList().size()) {
						if(imagePickerPreViewActivity.compressErrorList.size() > 0) {
							String  errorImg = "";
							for (String string : imagePickerPreViewActivity.compressErrorList) {
								errorImg += " " + string;
							}
							Toast.makeText(imagePickerPreViewActivity, errorImg, Toast.LENGTH_LONG).show();
						}
						ProgressDialogUtil.dismiss(imagePickerPreViewActivity);

						//发送广播 清理预览界面，并且把压缩过后的图片传递给对应的界面
						if (!TextUtils.isEmpty(imagePickerPreViewActivity.groupName)) {//判断是不是从相册过来的
                            Runtime.getInstance().getImagePickedList().clear();
                            Runtime.getInstance().getImagePickedListText().clear();

							imagePickerPreViewActivity.imagePickerPreViewAdapter.notifyDataSetChanged();
						}
						// The close broadcast goes out first, then the results, and only then does
						// the screen finish.
						imagePickerPreViewActivity.sendBroadCast2ClosePreUIBySend();
						imagePickerPreViewActivity.sendBroadCast2Chat();
						imagePickerPreViewActivity.finish();
					}
					break;

				case CLICKED_SOFTKEYBOARD_NEXT:
					// The keyboard is hidden whenever this message arrives, for example one posted
					// through the handler given to the pager adapter.
					Utils.hideSoftKeyboard(imagePickerPreViewActivity);
					break;

				default:
					break;
			}
		}
	}
}
