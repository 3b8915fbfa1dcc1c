/*
 * Gets one image from either the camera or the gallery, depending on the launch extra "type", and
 * hands its path or URI back to the caller through setResult. onActivityCreate reads the launch
 * extras and starts one flow. onActivityResult then routes by request code: 0 is camera, 1 is
 * gallery, 2 is a viewer or clip screen whose extras are forwarded, and UCrop.REQUEST_CROP is a
 * square crop. A separate batch path compresses every path in the shared Runtime picked-image list
 * on a worker thread, collecting results and failures. The main-thread handler then clears the
 * shared lists, broadcasts the results and finishes once every picked image is accounted for.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import androidx.core.os.EnvironmentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ImageData;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.command.CommandCenter;
import org.util.SortedMap;

public class PhotoByCameraOrLocalActivity extends BaseNewActivity {
    private static final String TAG = "PhotoByCameraOrLocalActivity";;
    /**
     * Set by takePhoto before the camera starts and read back under request code 0, because the
     * camera writes to EXTRA_OUTPUT rather than returning the image in the result data.
     */
    private Uri mImageUri;
    public static String        IMAGE_URI  = "imageUri";
    /**
     * Launch mode: 1 opens the camera, 2 opens the gallery, and any other value starts nothing and
     * leaves the activity open.
     */
    private int type;
    /**
     * Chooses the broadcast target in sendBroadCast2Chat: 0 and 1 go to the session receiver, 2
     * goes to the post receiver.
     */
    private int typeFrom;
    private boolean             isNeedClip;
    private String groupName;
    private boolean isFromWallBoartPostActivity;
    /**
     * Keyed "key" plus the image's index in the picked list, so sendBroadCast2Chat can rebuild the
     * original order.
     */
    private SortedMap<String, ImageData> compressedList = new SortedMap<>();
    /**
     * Filled from the worker thread with the source paths whose compression threw; it is read on
     * the main thread only after COMPRESS_FINISHED arrives.
     */
    private List<String> compressErrorList = new ArrayList<>();
    /**
     * Highest index plus one that sendBroadCast2Chat scans; with 12 compressed images, key10 and
     * key11 are not sent.
     */
    int curMaxRemainingNum = 10;
    private static final int COMPRESS_FINISHED                         = 2;
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * the dialog, toast and finish().
     */
    private Handler handler                       = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPRESS_FINISHED) {
                LogEx.d(TAG, "compressErrorList size == " + compressErrorList.size() + " compressedList size == " + compressedList.size());
                // Completes only when successes plus failures equal the picked count; for example,
                // 3 picked with 2 compressed and 1 failed gives 2 + 1 == 3. Otherwise nothing
                // happens and the dialog stays up.
                if (compressErrorList.size() + compressedList.size() == Runtime.getInstance().getImagePickedList().size()) {
                    if (compressErrorList.size() > 0) {
                        // Joins the failed paths, each preceded by a space, into one long toast.
                        String errorFiles = "";
                        for (String s : compressErrorList) {
                            errorFiles += (" " + s);
                        }
                        Toast.makeText(PhotoByCameraOrLocalActivity.this, errorFiles, Toast.LENGTH_LONG).show();
                    }
                    ProgressDialogUtil.dismiss(PhotoByCameraOrLocalActivity.this);
                    // The shared lists can be cleared before broadcasting because
                    // sendBroadCast2Chat reads only compressedList.
                    Runtime.getInstance().getImagePickedList().clear();
                    Runtime.getInstance().getImagePickedListText().clear();
                    sendBroadCast2ClosePreUIBySend();
                    sendBroadCast2Chat();
                    finish();
                }
            }
        }
    };



    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads type, typeFrom, isNeedClip and groupName from the extras bundle, and
        // isFromWallBoartPostActivity directly from the intent.
        Bundle b = getIntent().getExtras();
        type = b.getInt("type");
        typeFrom = b.getInt("typeFrom");
        isNeedClip = b.getBoolean("isNeedClip", false);
        this.groupName = b.getString("groupName", null);
        this.isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity", false);
        switch (type) {
            case 1:
                takePhoto();
                break;
            case 2:
                getFilePhoto();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void takePhoto() {
        Intent takePhotoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to capture, nothing is launched and the activity stays open without a
        // result.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {
            // The file name has one-second resolution, so two captures within the same second
            // would get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imagePath = "acuchat" + timeStamp + ".jpg";
            mImageUri = StorageCacheUtils.createImageUri(imagePath);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            // Request code 0 is matched by case 0 in onActivityResult.
            startActivityForResult(takePhotoIntent, 0);
        }
    }
    /**
     * Returns a timestamp-named file with no extension in the app's external pictures directory,
     * or null when that storage is not mounted.
     */
    private File createImageFile() throws IOException {
        // 创建图像文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(!storageDir.exists()){
            storageDir.mkdir();
        }
        File file = new File(storageDir, imageFileName);
        String state = EnvironmentCompat.getStorageState(file);
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return file;
    }

    private void getFilePhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        // Request code 1 is matched by case 1 in onActivityResult.
        startActivityForResult(i, 1);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Any non-OK result finishes without calling setResult, so the caller receives Android's
        // default RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            // handleCropResult finishes the activity itself; the switch below then acts only if
            // the crop request code equals one of its cases.
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
            switch (requestCode) {
                case 0:
                    // A null URI means takePhoto never created one, so the caller is told the
                    // request was cancelled.
                    if(mImageUri == null) {
                        // "uri not found"
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    // With clipping, the captured image goes to uCrop and the answer comes back
                    // under UCrop.REQUEST_CROP; without it, the URI is returned under IMAGE_URI.
                    if (isNeedClip) {
                        turn2ClipPicture1(mImageUri, true);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(IMAGE_URI, mImageUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case 1:
                    if (data != null) {
                        Uri localUri = data.getData();
                        // 获得图片路径
                        String type = MediaStore.Images.Media.DATA;
                        String path = ImageUtil.getPathfromDataByType(
                                this, data, type);
                        // If no file exists at the resolved path, a toast is shown and the
                        // activity finishes without setting a result.
                        if (Utils.isFileIsExist(path)) {
                            if (isNeedClip) {
                                turn2ClipPicture1(localUri, false);
                            } else {
                                // The viewer's answer returns under request code 2 and is
                                // forwarded unchanged by case 2.
                                Intent intent = new Intent(PhotoByCameraOrLocalActivity.this, CommonImageViewerActivity.class);
                                intent.putExtra("imagePath", path);
                                startActivityForResult(intent, 2);
                            }
                        } else {
                            // "File not found"
                            Toast.makeText(this, "File not found",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                // Copies the five extras one to one into the caller's result; a null data finishes
                // with no result.
                case 2: {
                    if (data != null) {
                        final String sourcefilepath = data
                                .getStringExtra("sourceFilePath");
                        String bigfilepath = data.getStringExtra("bigFilePath");
                        String smallfilepath = data
                                .getStringExtra("smallFilePath");
                        int[] bigwh = data.getIntArrayExtra("bigWH");
                        int[] smallwh = data.getIntArrayExtra("smallWH");
                        Intent intent = new Intent();
                        intent.putExtra("sourceFilePath", sourcefilepath);
                        intent.putExtra("bigFilePath", bigfilepath);
                        intent.putExtra("smallFilePath", smallfilepath);
                        intent.putExtra("smallWH", smallwh);
                        intent.putExtra("bigWH", bigwh);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
                default:
                    break;
            }
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the uCrop output URI into a file path by querying the media DATA column. When no
     * cursor comes back, it falls back to the URI's own path.
     */
    private void handleCropResult(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        String filePath = "";
        String[] proj = new String[] { MediaStore.Images.Media.DATA };
        Cursor actualimagecursor = managedQuery(resultUri, proj, null,
                null, null);
        try {
            if (actualimagecursor != null) {
                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Moves to the first row; reading the column assumes the query returned at least
                // one row.
                actualimagecursor.moveToNext();
                filePath = actualimagecursor
                        .getString(actual_image_column_index);
            } else {
                filePath = resultUri.getPath();
            }
        } finally {
            if (actualimagecursor != null) {
                // Build.VERSION.SDK is a string and is parsed here; the cursor is closed by hand
                // only below API 14, otherwise it is left to the activity that manages it.
                int SDK = Integer.parseInt(Build.VERSION.SDK);
                if (SDK < 14) {
                    actualimagecursor.close();
                }
            }
        }
        // The source, big and small paths are all the cropped file, and both size pairs are
        // uCrop's output width and height, defaulting to 0. This keeps the same result shape as
        // case 2.
        Intent intent = new Intent();
        intent.putExtra("sourceFilePath", filePath);
        intent.putExtra("bigFilePath", filePath);
        intent.putExtra("smallFilePath", filePath);
        intent.putExtra("smallWH", new int[] { result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0), result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0) });
        intent.putExtra("bigWH", new int[] { result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0), result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0) });
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Writes the crop into the temp directory under a 12-hour "hh" timestamp name, forces a 1:1
     * ratio capped at 500×500, and launches uCrop with its own request code.
     */
    private void turn2ClipPicture1(Uri imageUri, boolean isNeedDeleteSourcePicture) {
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
        String cliped = timeStamp + "_cliped.jpg";
        String sourceFilePath = DataUtil.getTempPath(Utils.getSDAbsPath()) + cliped;
        Uri destinationUri = Uri.fromFile(new File(sourceFilePath));

        UCrop.of(imageUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(500, 500)
                .start(this);
    }

    /**
     * Starts ClipPictureActivity with request code 2, so its result would be forwarded by case 2
     * like the viewer's.
     */
    private void turn2ClipPicture(Uri imageUri, boolean isNeedDeleteSourcePicture) {
        Intent intent = new Intent(this, ClipPictureActivity.class);
        intent.putExtra("imagePath", imageUri);
        intent.putExtra("isNeedDeleteSource", isNeedDeleteSourcePicture);
        startActivityForResult(intent, 2);
    }

    /**
     * Shows the cancelable loading dialog and resets both result collections before the worker
     * starts, so the handler's count check sees only this batch.
     */
    private void dealWithImageCompress() {
        showLoadingDialog();
        compressedList.clear();
        compressErrorList.clear();
        final SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        LogEx.d(TAG, "dealWithImageCompress() BEGAIN image counts == " + Runtime.getInstance().getImagePickedList().size());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Iterates the shared picked list directly on the worker thread.
                for (String filePath : Runtime.getInstance().getImagePickedList()) {
                    try {
                        doImageCompress(filePath, myFmt2);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // A failure is recorded and the loop continues, so one bad file does not
                        // stop the others.
                        compressErrorList.add(filePath);
                    }
                }
                // Sent once after every path has been tried; the handler then checks the counts.
                handler.sendEmptyMessage(COMPRESS_FINISHED);
            }
        }).start();
        LogEx.d(TAG, "dealWithImageCompress() END image counts == " + Runtime.getInstance().getImagePickedList().size());
    }

    /**
     * The index comes from indexOf. For the third path, index 2 gives "<ts>_bigger2.jpg",
     * "<ts>_small2.jpg" and key "key2". The big image is made from the source with its EXIF
     * orientation, the thumbnail is made from the big file, and any caption for the path is
     * attached.
     */
    protected void doImageCompress(String filePath, SimpleDateFormat myFmt2) throws Throwable {
        try {
            int index = Runtime.getInstance().getImagePickedList().indexOf(filePath);
            String timeStamp = myFmt2.format(new Date());
            String bigfilename = timeStamp + "_bigger" + index + ".jpg";
            String smallfilename = timeStamp + "_small" + index + ".jpg";
            String bigfilepath = DataUtil.getImagePath(Utils.getSDAbsPath()) + bigfilename;
            String smallfilepath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallfilename;

            LogEx.d(TAG, "before compress image ");
            int[] bigwh = ImageUtil.compressAndSaveImage(filePath, bigfilepath, 10, ImageUtil.getExifOrientationAttribute(filePath));

            int[] smallwh = ImageUtil.compressAndSaveImage(bigfilepath, smallfilepath, 0, -1);
            LogEx.d(TAG, "end compress image ");

            ImageData id = new ImageData();
            id.setImagePath(filePath);
            id.setBigFilePath(bigfilepath);
            id.setSmallFilePath(smallfilepath);
            id.setBigWH(bigwh);
            id.setSmallWH(smallwh);
            if (Runtime.getInstance().getImagePickedListText().containsKey(filePath)) {
                id.setCaption(Runtime.getInstance().getImagePickedListText().get(filePath));
            }
            compressedList.put("key" + index , id);
        } catch (Throwable e) {
            throw e;
        }
    }


    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels commands matching the "/lornevo/.*" pattern before
                // dismissing.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }
    /**
     * Tells the image picker screen, via a local broadcast with type 182, that it may close.
     */
    private void sendBroadCast2ClosePreUIBySend() {
        Intent it = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        it.putExtra("type", 182);
        LocalBroadcastManager.getInstance(PhotoByCameraOrLocalActivity.this).sendBroadcast(it);
    }

    /**
     * Collects the compressed images in index order key0 to key9, skipping missing keys; for
     * example, with key0 and key2 present, the list holds those two in that order.
     */
    private void sendBroadCast2Chat() {
        String ACTION_NAME = null;
        int key = -1;
        List<ImageData> list = new ArrayList<>();
        for (int i = 0; i < curMaxRemainingNum; i++) {
            if (compressedList.containsKey("key" + i)) {
                ImageData id = compressedList.get("key" + i);
                if (id != null)
                    list.add(id);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("multiImage", (Serializable) list);
        // typeFrom 0 and 1 send type 98 to the session receiver, 2 sends type 200 to the post
        // receiver, and any other value sends nothing.
        switch (typeFrom) {
            case 0: {
                ACTION_NAME = AppBuffer.SESSIONRECEIVER_ACTION;
                key = 98;
            }
            break;
            case 1: {
                ACTION_NAME = AppBuffer.SESSIONRECEIVER_ACTION;
                key = 98;
            }
            break;
            case 2: {
                ACTION_NAME = AppBuffer.POST_RECEIVER_ACTION;
                key = 200;
            }
            break;
        }
        if (ACTION_NAME != null) {
            Intent it = new Intent(ACTION_NAME);
            it.putExtra("type", key);
            it.putExtra("multiImageBundle", bundle);
            // Passes through the launch extra "isFromCamera" as isNeedDeleteSourceFile, defaulting
            // to false.
            it.putExtra("isNeedDeleteSourceFile", getIntent().getBooleanExtra("isFromCamera", false));
            LocalBroadcastManager.getInstance(PhotoByCameraOrLocalActivity.this).sendBroadcast(it);
        }
    }
}
