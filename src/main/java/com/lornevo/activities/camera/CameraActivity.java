/*
 * Hosts a portrait, full-screen camera screen with a bottom sheet of recent device images
 * underneath it. On creation it binds the views, wires the camera callbacks and click handlers,
 * and builds a horizontal strip and a three-column grid that are fed the same image list. It then
 * loads up to 100 images from the media store on an I/O thread and attaches the sheet behaviour.
 * Tapping an image, or the camera's edit action, opens the image editor with request code 10; a
 * long press enters a multi-select mode capped by canSelectCount, whose picks are posted as an
 * RxBus event. Captures, recordings, errors and editor results all close the screen, either
 * through setResult or through a posted event.
 */
package com.lornevo.activities.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.cjt2325.cameralibrary.CaptureLayout;
import com.cjt2325.cameralibrary.Img;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.adapter.InstantImageAdapter;
import com.cjt2325.cameralibrary.adapter.MainImageAdapter;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.util.Utility;
import com.cjt2325.cameralibrary.utility.HeaderItemDecoration;
import com.cjt2325.cameralibrary.viewlistener.OnSelectionListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import me.alnerix.imaging.IMGEditActivity;

public class CameraActivity extends AppCompatActivity {
  private static final String TAG = "CameraActivity";
  private JCameraView jCameraView;
  /**
   * Images picked in multi-select mode, in pick order; each carries the adapter position it was
   * picked at, which onBackPressed uses to unselect it in both adapters.
   */
  private ArrayList<Img> selectionList = new ArrayList<>();
  /**
   * Holds the media-store load subscription so onDestroy can dispose it.
   */
  private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  private BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
  /**
   * Upper bound on selectionList size; with 3, a fourth pick shows the limiter toast and is
   * ignored.
   */
  private int canSelectCount = 3;
  private String groupName;
  /**
   * Extra key under which the editor's save path is returned for request code 10.
   */
  public static String PATH = "path";

  private View mStatusBarBg;
  private FrameLayout mTopbar;
  private FrameLayout mBottomSheet;
  private CoordinatorLayout mMainContent;
  private FrameLayout mMainFrameLayout;
  private RecyclerView mRecyclerView;
  private TextView mFastscrollBubble;
  private FrameLayout mFastscrollScrollbar;
  private ImageView mFastscrollTrack;
  private ImageView mFastscrollHandle;
  private TextView mSelectionOk;
  private FrameLayout mSendButton;
  private TextView mImgCount;
  private RecyclerView mInstantRecyclerView;
  private ImageView mSelectionBack;
  private TextView mSelectionCount;
  private ImageView mSelectionCheck;
  private CaptureLayout mCaptureLayout;

  private MainImageAdapter mMainImageAdapter;
  private InstantImageAdapter mInstantImageAdapter;
  private int colorPrimaryDark, typeFrom;
  private int type;
  /**
   * isLongSelection is true while multi-select mode is on; it switches a tap from opening the
   * editor to toggling the image's selection.
   */
  private boolean isLongSelection, isNeedClip;
  static {
    // Lets AppCompat inflate vector drawables from resources; this runs once when the class loads,
    // before any view is built.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Save target for the current editor launch; it is set just before each request-code-10 launch
   * and read back in onActivityResult, so only the latest launch's path is returned.
   */
  private File mImageFile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    colorPrimaryDark =
        ResourcesCompat.getColor(getResources(), R.color.design_default_color_primary, getTheme());
    // On Android P and later, content may draw into the display cutout along the short edges,
    // which matches the immersive flags set in onStart.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }
    setContentView(R.layout.activity_camera);
    // Extras are optional; without them type, typeFrom, isNeedClip and groupName keep their field
    // defaults of 0, 0, false and null.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      type = extras.getInt("type");
      typeFrom = extras.getInt("typeFrom");
      isNeedClip = extras.getBoolean("isNeedClip", false);
      groupName = extras.getString("groupName", null);
    }

    // Order matters: initView binds the views that initEvent and initRecyclerView use, and the
    // adapters must exist before updateImage's subscriber hands them the image list.
    initView();
    initEvent();

    Log.i("CJT", DeviceUtil.getDeviceModel());
    initRecyclerView();
    updateImage();
    setBottomSheetBehivor();
  }

  private void setBottomSheetBehivor() {
    mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
    // The collapsed sheet peeks 320 dp, converted to pixels for the current screen density.
    mBottomSheetBehavior.setPeekHeight((int) Utility.convertDpToPixel(320, this));
    mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        // Utility fades the strip, grid, top bar, send button and capture layout according to how
        // far the sheet has moved.
        Utility.manipulateVisibility(CameraActivity.this, slideOffset, mInstantRecyclerView,
            mRecyclerView, mStatusBarBg, mTopbar, null, mSendButton, false, mCaptureLayout);
        // An offset of 1 means fully expanded: the grid is shown and refreshed so picks made in
        // the strip appear, and the send button is hidden. At 0, fully collapsed, the strip is
        // refreshed and the count badge is synced with selectionList.
        if (slideOffset == 1) {
          mRecyclerView.setVisibility(View.VISIBLE);
          mMainImageAdapter.notifyDataSetChanged();
          mSendButton.setVisibility(View.GONE);
        } else if (slideOffset == 0) {
          mInstantImageAdapter.notifyDataSetChanged();
          mImgCount.setText(String.valueOf(selectionList.size()));

        }
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplies the same immersive flags as onStart after a configuration change; before KitKat
    // only the fullscreen flag is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  private void updateImage() {
    // Selections refer to adapter positions of the previous list, so they are dropped before a
    // reload.
    selectionList.clear();
    Disposable disposable = Observable.create((ObservableOnSubscribe<ArrayList<Img>>) emitter -> {
      // Without a cursor the emitter returns without emitting, so the adapters receive nothing.
      Cursor cursor = Utility.getCursor(this);
      if (cursor == null) return;
      ArrayList<Img> list = new ArrayList<>();
      // load at most 100 images
      int count = 100;
      // count = min(100, rows): with 37 rows the loop runs 37 times, with 250 it runs 100.
      if (cursor.getCount() < 100) count = cursor.getCount();
      String date = "";
      int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
      int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      for (int i = 0; i < count; i++) {
        cursor.moveToNext();
        // Each item's content URI is the external images URI with the row id appended.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "" + cursor.getInt(idIndex));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cursor.getLong(dateTakenIndex));
        String dateTaken = Utility.getDateDifference(this, cal);
        // a header item starts each new date group
        if (!date.equalsIgnoreCase("" + dateTaken)) {
          // Labels are compared ignoring case, and only against the previous one; for labels
          // Today, Today, Yesterday the list becomes header, image, image, header, image, five
          // entries in all.
          date = dateTaken + "";
          list.add(new Img(dateTaken + "", "", "", ""));
        }
        // An image item stores its group label, its content URI and the file path from the DATA
        // column.
        Img img = new Img(date + "", uri + "", cursor.getString(dataIndex), "");
        list.add(img);
      }
      cursor.close();
      // The list is emitted once, without onComplete; it is delivered on the main thread, where
      // both adapters receive the same list, so positions line up between them.
      emitter.onNext(list);
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(imgList -> {
          Logger.d(imgList);
          mMainImageAdapter.addImageList(imgList);
          mInstantImageAdapter.addImageList(imgList);
        }, throwable -> {
          // Load errors are only logged and nothing is passed to the adapters.
          Logger.e(throwable, "");
        });
    mCompositeDisposable.add(disposable);
  }

  private void initRecyclerView() {
    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.HORIZONTAL);
    mInstantRecyclerView.setLayoutManager(llm);
    mInstantImageAdapter = new InstantImageAdapter(this);
    // Both adapters share one selection listener, which applies every pick to both through
    // select(...).
    mInstantImageAdapter.addOnSelectionListener(mOnSelectionListener);
    mInstantRecyclerView.setAdapter(mInstantImageAdapter);
    mRecyclerView.addOnScrollListener(mOnScrollListener);
    int softButtonBottomBarHeight = Utility.getSoftButtonsBarSizePort(this);
    // Stores the soft navigation bar height reported for portrait.
    mBottomBarHeight = softButtonBottomBarHeight;
    mMainImageAdapter = new MainImageAdapter(this);
    mMainImageAdapter.addOnSelectionListener(mOnSelectionListener);
    GridLayoutManager glm = new GridLayoutManager(this, 3);
    // Three columns; items of view type 1 take all three spans, so a header followed by four
    // images lays out as one full row, a row of three and a row of one.
    glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        // header rows span the full width
        return (mMainImageAdapter.getItemViewType(i) == 1) ? 3 : 1;
      }
    });
    mRecyclerView.setLayoutManager(glm);
    mRecyclerView.setAdapter(mMainImageAdapter);
    mRecyclerView.addItemDecoration(new HeaderItemDecoration(this, mMainImageAdapter));
  }

  private void initEvent() {
    // 设置视频保存路径
    jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath()
        + File.separator + "JCamera");

    // The feature and media quality values are handed to the camera view as they are.
    int features = 259;
    jCameraView.setFeatures(features);

    jCameraView.setMediaQuality(1600000);
    // Shows the main frame layout while the camera reports its preview visible, and makes it
    // invisible, keeping its space, otherwise.
    jCameraView.setOnCameraStateListener(previewVisibility -> mMainFrameLayout.setVisibility(previewVisibility != false ? View.VISIBLE : View.INVISIBLE));
    jCameraView.setOnClickListener(v -> {
      mMainContent.setVisibility(View.INVISIBLE);
    });
    // The captured file is opened in the editor with a fresh random cache file as its save target,
    // under request code 10, which onActivityResult handles.
    jCameraView.onSetEditClickListener(filePath -> {
      File sourceFile = new File(filePath);
      mImageFile =
          new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
      startActivityForResult(new Intent(CameraActivity.this, IMGEditActivity.class).putExtra("IMAGE_URI", Uri.fromFile(sourceFile).toString())
              .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
              .putExtra(IMGEditActivity.ACTIVITY_FROM, IMGEditActivity.CAMERA),
          10);
    });
    //JCameraView监听
    jCameraView.setErrorLisenter(new ErrorListener() {
      @Override
      public void onError() {
        //错误监听
        Log.i("camera", "camera error");
        // Camera errors close the screen with result code 103 and an empty intent.
        Intent intent = new Intent();
        setResult(103, intent);
        finish();
      }

      @Override
      public void AudioPermissionError() {
        Toast.makeText(CameraActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();
      }
    });
    //JCameraView监听
    jCameraView.setJCameraLisenter(new JCameraListener() {
      @Override
      public void captureSuccess(Bitmap bitmap) {
        Log.d(TAG, "captureSuccess: ");
        // A still capture is saved under the JCamera folder and delivered as an ImageEvent on the
        // RxBus rather than through setResult, then the screen closes.
        String path = FileUtil.saveBitmap("JCamera", bitmap);
        ImageEvent imageEvent=new ImageEvent();
        imageEvent.setFilePath(path);
        RxBus.create().postE(imageEvent);
        finish();
      }

      @Override
      public void recordSuccess(String url, Bitmap firstFrame) {
        Log.d(TAG, "recordSuccess: ");
        // A recording returns result code 502 carrying the saved first-frame image path and the
        // video URL.
        String path = FileUtil.saveBitmap("JCamera", firstFrame);
        Log.i("CJT", "url = " + url + ", Bitmap = " + path);
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("video_url", url);
        setResult(502, intent);
        finish();
      }
    });
    //左边按钮点击事件
    jCameraView.setLeftClickListener(() -> CameraActivity.this.finish());
    //右边按钮点击事件
    jCameraView.setRightClickListener(
        () -> Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show());

    // The back arrow in the top bar collapses the sheet.
    mSelectionBack.setOnClickListener(v -> {
      mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    });

    // Restyles the top bar for selection mode, then posts the current selectionList, which may be
    // empty, as an ImageEvent and closes the screen.
    mSelectionCheck.setOnClickListener(v -> {

      mTopbar.setBackgroundColor(colorPrimaryDark);
      mSelectionCount.setText(getResources().getString(R.string.pix_tap_to_select));
      mImgCount.setText(String.valueOf(selectionList.size()));
      DrawableCompat.setTint(mSelectionBack.getDrawable(), Color.parseColor("#ffffff"));
      isLongSelection = true;
      mSelectionCheck.setVisibility(View.GONE);

      ImageEvent imageEvent=new ImageEvent();
      imageEvent.setFileImages(selectionList);
      RxBus.create().postE(imageEvent);
      finish();
    });

    // The send button posts the selection the same way the confirm check does.
    mSendButton.setOnClickListener(v -> {
      ImageEvent imageEvent=new ImageEvent();
      imageEvent.setFileImages(selectionList);
      RxBus.create().postE(imageEvent);
      finish();
    });
  }

  @Override
  public void onBackPressed() {
    // Back is handled in three tiers: an active selection is cleared first, otherwise an expanded
    // sheet is collapsed, otherwise the default back behaviour runs.
    if (selectionList.size() > 0) {
      for (Img image : selectionList) {
        // Positions saved at pick time index the same item in both adapters, since both were
        // filled from one list.
        mMainImageAdapter.getItemList().get(image.getPosition()).setSelected(false);
        mMainImageAdapter.notifyItemChanged(image.getPosition());
        mInstantImageAdapter.getItemList().get(image.getPosition()).setSelected(false);
        mInstantImageAdapter.notifyItemChanged(image.getPosition());
      }
      isLongSelection = false;
      // The confirm check is only brought back when more than one image may be picked.
      if (canSelectCount > 1) {
        mSelectionCheck.setVisibility(View.VISIBLE);
      }
      DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
      mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));

      // Shrinks the send button to nothing around its centre over 300 ms; fill-after holds the
      // shrunken state until the end listener hides the view and clears the animation.
      Animation throwRight = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
          Animation.RELATIVE_TO_SELF, .5f);
      throwRight.setFillAfter(true);
      throwRight.setDuration(300);
      throwRight.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          mSendButton.setVisibility(View.GONE);
          mSendButton.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      mSendButton.startAnimation(throwRight);

      // Cleared only after the loop, which still needs each image's saved position.
      selectionList.clear();
    } else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
      mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    } else {
      super.onBackPressed();
    }
  }

  private OnSelectionListener mOnSelectionListener = new OnSelectionListener() {

    @Override
    public void onClick(Img img, View view, int position) {
      // In selection mode a tap toggles the image; outside it, a tap opens the editor.
      if (isLongSelection) {
        if (selectionList.contains(img)) {
          selectionList.remove(img);
          mInstantImageAdapter.select(false, position);
          mMainImageAdapter.select(false, position);
        } else {
          // Once the cap is reached the pick is rejected, and the method returns before the count
          // labels change.
          if (canSelectCount > selectionList.size()) {
            img.setPosition(position);
            selectionList.add(img);
            mInstantImageAdapter.select(true, position);
            mMainImageAdapter.select(true, position);
          } else {
            Toast.makeText(CameraActivity.this, String.format(
                    getResources().getString(R.string.selection_limiter_pix), selectionList.size()),
                Toast.LENGTH_SHORT).show();
            return;
          }
        }
        // Removing the last pick leaves selection mode: the confirm check returns, the top bar
        // gets its light style back and the send button shrinks away.
        if (selectionList.size() == 0) {
          isLongSelection = false;
          mSelectionCheck.setVisibility(View.VISIBLE);
          DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
          mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));

          Animation throwRight = new ScaleAnimation(1f, 0f, 1f, 0.f, Animation.RELATIVE_TO_SELF,
              .5f, Animation.RELATIVE_TO_SELF, .5f);
          throwRight.setFillAfter(true);
          throwRight.setDuration(300);
          throwRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
              mSendButton.setVisibility(View.GONE);
              mSendButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
          });
          mSendButton.startAnimation(throwRight);
        }
        // The label is the pix_selected text, a space and the count, so two picks end in "2".
        mSelectionCount.setText(String.format("%s %d",
            getResources().getString(R.string.pix_selected), selectionList.size()));
        mImgCount.setText(String.valueOf(selectionList.size()));
      } else {
        // Opens the editor on the image's content URI; like the camera edit action, it uses a
        // fresh cache file and request code 10.
        img.setPosition(position);

        mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        String path = img.getUrl();
        new File(path);

        startActivityForResult(new Intent(CameraActivity.this, IMGEditActivity.class).putExtra("IMAGE_URI", img.getContentUrl())
                .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                .putExtra(IMGEditActivity.ACTIVITY_FROM, IMGEditActivity.CAMERA),
            10);

        DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
        mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));
      }
    }

    @Override
    public void onLongClick(Img img, View view, int position) {
      // A long press vibrates for 50 ms and always turns selection mode on, even when the pick is
      // then rejected by the cap.
      Utility.vibe(CameraActivity.this, 50);
      isLongSelection = true;
      // The send button pops in only for the first pick, and not while the sheet is expanded,
      // where onSlide keeps it hidden.
      if (selectionList.size() == 0 && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
        mSendButton.setVisibility(View.VISIBLE);
        Animation popUp = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f);
        popUp.setFillAfter(true);
        popUp.setDuration(300);
        mSendButton.startAnimation(popUp);
      }
      // Same toggle and cap rule as a tap in selection mode.
      if (selectionList.contains(img)) {
        selectionList.remove(img);
        mInstantImageAdapter.select(false, position);
        mMainImageAdapter.select(false, position);
      } else {
        if (canSelectCount > selectionList.size()) {
          img.setPosition(position);
          selectionList.add(img);
          mInstantImageAdapter.select(true, position);
          mMainImageAdapter.select(true, position);
        } else {
          Toast.makeText(CameraActivity.this, String.format(
                  getResources().getString(R.string.selection_limiter_pix), selectionList.size()),
              Toast.LENGTH_SHORT).show();
          return;
        }
      }

      // A dark top bar, a white back tint and a hidden confirm check mark selection mode.
      mSelectionCheck.setVisibility(View.GONE);
      mTopbar.setBackgroundColor(colorPrimaryDark);
      mSelectionCount.setText(String.format("%s %d",
          getResources().getString(R.string.pix_selected), selectionList.size()));
      mImgCount.setText(String.valueOf(selectionList.size()));
      DrawableCompat.setTint(mSelectionBack.getDrawable(), Color.parseColor("#ffffff"));
    }
  };

  private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
    // Both scroll callbacks only defer to the base class.
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

      super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      super.onScrolled(recyclerView, dx, dy);
    }
  };

  private int mBottomBarHeight;

  private void initView() {
    // Binds every view by id; this must run before initEvent and initRecyclerView, which use these
    // fields.
    Utility.getScreenSize(this);
    mSendButton = findViewById(R.id.sendButton);
    mMainFrameLayout = findViewById(R.id.mainFrameLayout);
    mStatusBarBg = findViewById(R.id.status_bar_bg);
    mImgCount = findViewById(R.id.img_count);
    mCaptureLayout = findViewById(R.id.capture_layout);
    jCameraView = (JCameraView) findViewById(R.id.jcameraview);
    // The capture layout is looked up first so it can be handed to the camera view; registering
    // the view as a lifecycle observer lets it follow the activity's lifecycle.
    jCameraView.initCapture(mCaptureLayout);
    getLifecycle().addObserver(jCameraView);
    mMainContent = findViewById(R.id.main_content);
    mBottomSheet = findViewById(R.id.bottom_sheet);
    mRecyclerView = findViewById(R.id.recyclerView);
    mFastscrollBubble = findViewById(R.id.fastscroll_bubble);
    mFastscrollScrollbar = findViewById(R.id.fastscroll_scrollbar);
    mFastscrollTrack = findViewById(R.id.fastscroll_track);
    mFastscrollHandle = findViewById(R.id.fastscroll_handle);
    mTopbar = findViewById(R.id.topbar);
    mSelectionBack = findViewById(R.id.selection_back);
    mSelectionCount = findViewById(R.id.selection_count);
    mSelectionOk = findViewById(R.id.selection_ok);
    mSelectionCheck = findViewById(R.id.selection_check);
    mInstantRecyclerView = findViewById(R.id.instantRecyclerView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // For request code 2, an OK result with data has its source, big and small file paths and its
    // two size arrays copied into a fresh intent, which is returned with result code 501.
    switch (requestCode) {
      case 2:
        if (data != null) {
          if (RESULT_OK == resultCode) {
            String sourceFilePath = data.getStringExtra("sourceFilePath");
            String bigFilePath = data.getStringExtra("bigFilePath");
            String smallFilePath = data.getStringExtra("smallFilePath");
            int[] smallWH = data.getIntArrayExtra("smallWH");
            int[] bigWH = data.getIntArrayExtra("bigWH");
            Intent intent = new Intent();
            intent.putExtra("sourceFilePath", sourceFilePath);
            intent.putExtra("bigFilePath", bigFilePath);
            intent.putExtra("smallFilePath", smallFilePath);
            intent.putExtra("smallWH", smallWH);
            intent.putExtra("bigWH", bigWH);
            setResult(501, intent);
            finish();
          }
        }
        break;

      case 10:
        // For request code 10, any result other than a cancel gets this screen's mImageFile path
        // added under PATH, and that intent is returned with result code 501.
        if(resultCode != RESULT_CANCELED) {
          data.putExtra(PATH,mImageFile.getAbsolutePath());
          setResult(501, data);
          finish();
        }
    }

    //结果回调
    if (resultCode == RESULT_CANCELED) {
      // Whatever the request code, a cancelled result resets the capture buttons so another shot
      // can be taken.
      jCameraView.resetCaptureLayout();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Sticky immersive mode hides the status and navigation bars, and the layout flags keep
    // content laid out full screen while the bars show and hide.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow()
          .getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposes the media-store load so its result is not delivered to the adapters after the
    // activity is destroyed.
    mCompositeDisposable.clear();
  }
}
