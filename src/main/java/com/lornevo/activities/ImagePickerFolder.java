/*
 * Shows a grid of on-device folders that hold JPEG or PNG images so the user can open one in
 * ImagePickerActivity. On create, the activity builds the action bar, binds the grid to a shared
 * folder list, and starts a background thread. That thread queries MediaStore, groups the results
 * by parent directory and fills the list. It then posts messages to a weakly held handler, which
 * closes the progress dialog and refreshes the grid on the main thread. A local broadcast receiver
 * closes the screen on certain broadcast types, and onActivityDestroy clears the shared
 * picked-image lists held by Runtime.
 */
package com.lornevo.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ImageFolder;
import com.lornevo.ui.adapter.ImagePickerFolderAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Folder chooser screen. It passes its intent extras (groupName, typeFrom,
 * isFromWallBoartPostActivity) unchanged to ImagePickerActivity when a folder is tapped.
 */
public class ImagePickerFolder extends BaseNewActivity {
    private static final String TAG = "ImagePickerFolder";

    /**
     * Message codes sent from the scan thread to MyHandler; both codes lead to the progress dialog
     * being dismissed.
     */
    private static final int SCANIMAGS_FINISHED = 0;
    private static final int DISSMISS_DIALOG = 1;
    /**
     * Values the caller may put in the "typeFrom" extra. Only TYPE_FROM_CHAT changes behaviour
     * here, by picking the title; every value is passed on to the next screen.
     */
    public static final int TYPE_FROM_CHAT = 0;
    public static final int TYPE_FROM_CHAT_LOCALSHARE = 1;
    public static final int TYPE_FROM_NOTEPOST = 2;
    public static final int TYPE_FROM_SHARE = 3;
    /**
     * Set to -1 when the launching intent carries no "typeFrom" extra, so the generic preview
     * title is used.
     */
    private int typeFrom;

    private ImagePickerFolderAdapter adapter;
    private ProgressDialog mProgressDialog;
    /**
     * Directories already seen during the scan, so each folder yields at most one grid entry.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Backing list of the adapter. It is filled by the scan thread, and the grid only redraws once
     * SCANIMAGS_FINISHED reaches the main thread.
     */
    private List<ImageFolder> list = new ArrayList<ImageFolder>();
    private GridView gridView;
    /**
     * Running sum of matching files over all listed folders.
     */
    int totalCount = 0;
    /**
     * Largest per-folder file count seen so far; it starts at 0, so any non-empty folder beats it.
     */
    private int mPicsSize;
    private File maxNumImageFolder;

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * that thread.
     */
    private MyHandler handler = new MyHandler(this);

    private String groupName;
    private ActionReciver receiver;
    private boolean isFromWallBoartPostActivity = false;

    /**
     * The action bar window feature is requested before super and setContentView, because window
     * features must be set before content is added.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_folder);
        groupName = getIntent().getStringExtra("groupName");
        typeFrom = getIntent().getIntExtra("typeFrom", -1);
        isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity", false);
        initActionBar();
        initView();
        initData();
        registerBroadcastReceiver();

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = null;
            // Only chat callers get a title that includes groupName. Any other typeFrom, including
            // -1, uses the picked-preview title.
            if (typeFrom == TYPE_FROM_CHAT) {
                title = getString(R.string.imagepicker_folder_title) + " " + groupName;
            } else {
                title = getString(R.string.imagepicker_pickedpreview_title);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gr_folder);
        adapter = new ImagePickerFolderAdapter(this, list);
        gridView.setAdapter(adapter);
        // The position indexes straight into list, which matches the adapter's contents only after
        // the scan has finished and notifyDataSetChanged has run.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageFolder imageFolder = list.get(position);
                    Intent intent = new Intent(ImagePickerFolder.this, ImagePickerActivity.class);
                    intent.putExtra("imageFolder", imageFolder);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("typeFrom", typeFrom);
                    intent.putExtra("isFromWallBoartPostActivity", isFromWallBoartPostActivity);
                    startActivity(intent);
                });
    }

    /**
     * Returns with just a toast if external storage is not mounted; in that case no dialog is
     * shown and no scan runs.
     */
    private void initData() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this,
                    getString(R.string.sd_card_not_available),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the shared selections before scanning, so the new picking session starts with
        // nothing selected.
        com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().clear();
        mProgressDialog = ProgressDialog.show(this, null,
                getString(R.string.dialog_progress_loading));
        new Thread() {
            public void run() {
                Cursor cursor = null;
                try {
                    LogEx.d(TAG, "initData() run()");
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = ImagePickerFolder.this
                            .getContentResolver();
                    // Asks only for JPEG and PNG rows, newest first. As a result, the first row
                    // seen for each directory is its most recently modified image, which becomes
                    // the folder cover.
                    cursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            "date_modified desc");
                    if (cursor == null) {
                        LogEx.d(TAG, "initData() run() mCursor is null!!!!");
                        return;
                    }
    
                    LogEx.d(TAG, "begian scan local imagefolder!!!");
                    String firstImage = null;
                    // Example: rows /a/x.jpg, /b/y.png, /a/z.jpg give folder /a with cover x.jpg
                    // and folder /b with cover y.png. The third row is skipped because /a is
                    // already in mDirPaths.
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null) {
                            firstImage = path;
                        }

                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            LogEx.d(
                                    TAG,
                                    "move cursor path's parentFile is null !!! will move continue path == "
                                            + path);
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        ImageFolder imageFolder = null;
                        // The directory is recorded before its files are listed. A folder that
                        // later fails the listing or count checks is therefore not retried for its
                        // other rows.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
    
                            imageFolder = new ImageFolder();
                            imageFolder.setDir(dirPath);
                            imageFolder.setFirstImagePath(path);
                        }
    
                        // list() returns null when the directory cannot be read; such folders are
                        // left out of the grid.
                        if (parentFile.list() == null) {
                            LogEx.d(
                                    TAG,
                                    "parentFile.list() is null !!! will move continue parentFileAbsPath == "
                                            + parentFile.getAbsolutePath());
                            continue;
                        }
    
                        Log.d(TAG, "imagefolder path == " + path);
                        // Counts files by name ending, and the match is case-sensitive, so
                        // "IMG.JPG" is not counted. The count can therefore differ from the number
                        // of MediaStore rows for that folder.
                        String[] imageArray = parentFile
                                .list(new FilenameFilter() {

                                    @Override
                                    public boolean accept(File dir,
                                                          String filename) {
                                        if (filename.endsWith(".jpg")
                                                || filename.endsWith(".png")
                                                || filename.endsWith(".jpeg"))
                                            return true;

                                        return false;
                                    }
                                });
                        // A folder whose files all fail the name filter is dropped, even though
                        // MediaStore reported an image in it.
                        if (imageArray == null || imageArray.length == 0) {
                            LogEx.d(
                                    TAG,
                                    "imagefolder path == "
                                            + path
                                            + " imageArray is null !!! or length is 0 !!! will move continue");
                            continue;
                        }
    
                        int picSize = imageArray.length;
                        totalCount += picSize;
    
                        imageFolder.setCount(picSize);
                        LogEx.d(TAG, "imageFloder == " + imageFolder.getDir()
                                + " imageCounts == " + imageFolder.getCount()
                                + " firstImagePath == "
                                + imageFolder.getFirstImagePath());
                        list.add(imageFolder);
    
                        // Example: folders with 12 and then 30 files leave mPicsSize at 30 and
                        // maxNumImageFolder at the second folder. A tie keeps the earlier folder
                        // because the comparison is strict.
                        if (picSize > mPicsSize) {
                            mPicsSize = picSize;
                            maxNumImageFolder = parentFile;
                        }
                    }
                    LogEx.d(TAG, "end scan local imagefolder!!! listSize == "
                            + list.size());
                    cursor.close();
    
                    mDirPaths = null;
    
                    // Sent only when the loop finishes without throwing; an exception skips
                    // straight to the finally block.
                    handler.sendEmptyMessage(SCANIMAGS_FINISHED);
                } catch (Throwable e) {
                    Log.e(TAG, "initData() Thread run() error ==", e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // Always sent, including on a null cursor or an exception, so the dialog never
                    // stays up. On success the dialog is dismissed twice, once for each message.
                    handler.sendEmptyMessage(DISSMISS_DIALOG);
                }
            }
        }.start();

    }

    /**
     * Holds the activity weakly, so a message still queued after the activity is gone does not
     * keep it alive; such messages are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ImagePickerFolder> weakReference;

        MyHandler(ImagePickerFolder activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePickerFolder activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SCANIMAGS_FINISHED:
                    LogEx.d(TAG, "SCANIMAGS_FINISHED listSize == "
                            + activity.list.size());
                    // Dismisses the dialog and redraws the grid with the folders the thread added
                    // to list.
                    activity.mProgressDialog.dismiss();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case DISSMISS_DIALOG:
                    LogEx.d(TAG, "DISSMISS_DIALOG listSize == "
                            + activity.list.size());
                    activity.mProgressDialog.dismiss();
                default:
                    break;
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so it only receives broadcasts sent inside this app
     * process.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(
                AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, filter);

    }

    /**
     * Clears the same shared Runtime lists that initData clears, plus the picked text list, so no
     * selection survives past this screen.
     */
    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedListText()
                .clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().clear();
        // Unregisters the receiver that registerBroadcastReceiver registered in onActivityCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    /**
     * Ignores broadcasts whose action does not match and any "type" other than the two handled
     * below; a missing extra reads as -1.
     */
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null
                    && action.equals(AppBuffer.IMAGEPICKERRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    // Broadcast type 181 or 182 closes this folder screen.
                    case 181:
                    case 182:
                        ImagePickerFolder.this.finish();
                        break;
                }

            }
        }
    }

}
