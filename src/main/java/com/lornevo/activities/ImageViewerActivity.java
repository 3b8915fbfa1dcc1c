/*
 * Displays one local image full screen, with zoom, rotation and an optional save that returns
 * results to the caller. The launching intent supplies the path, and the image is loaded, shrunk
 * to fit the screen width and turned upright from its EXIF orientation into bmp. Zoom and rotation
 * always work from bmp and the shared scaleWidth/scaleHeight factors, so a zoomed view never
 * degrades further with later steps. Every zoom swaps in a newly built ImageView tracked by id.
 * Saving re-encodes the source file twice, at two sizes, and hands back both paths and their
 * dimension arrays with RESULT_OK.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片预览界面
 *
 * @ClassName: ImageViewerActivity
 */
public class ImageViewerActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = "ImageViewerActivity";
    /**
     * Base bitmap: already limited to screen width and EXIF-rotated. Zoom and rotate derive their
     * output from it, and rotate replaces it.
     */
    private Bitmap bmp = null;
    /**
     * Latest scaled copy shown in the generated ImageView; recycled in onActivityDestroy along
     * with bmp.
     */
    private Bitmap temBmp = null;
    /**
     * Cumulative zoom factor, multiplied by 0.8 or 1.25 per step. Width and height always change
     * together, so the aspect ratio is kept.
     */
    private float scaleWidth = 1;
    private float scaleHeight = 1;
    /**
     * Id of the generated ImageView now on screen; 0 means the layout's own iv_image is still
     * showing.
     */
    private int id = 0;
    /**
     * Net zoom steps: +1 per enlarge, -1 per shrink, used to stop the buttons after three steps
     * either way.
     */
    private int num = 0;
    private RelativeLayout iv_bottom_layout, iv_title_layout;
    private Button iv_back_btn, iv_save_btn;
    private ImageButton iv_round_btn, iv_smaller_btn, iv_bigger_btn;
    private LinearLayout ivImageContainer;
    private ImageView iv_image;
    /**
     * zoomFlag becomes true after the first zoom and tells rotate to rebuild the generated view;
     * ivClickFlag is true while the title and bottom bars are hidden.
     */
    private Boolean zoomFlag = false, ivClickFlag = false;
    private int screenWidth = 0, screenHeight = 0;
    private String filePath = null;
    private boolean onlyShow = false;
    private String bigFileName = null;
    private String smallFileName = null;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageviewer);

        // The intent must carry extras or this line throws; onlyShow reads as false when absent,
        // which keeps the save button.
        filePath = getIntent().getExtras().getString("imagePath");
        onlyShow = getIntent().getExtras().getBoolean("onlyShow");
        initData();
    }

    private void initData() {
        iv_save_btn = (Button) findViewById(R.id.iv_save_btn);
        if (onlyShow) {
            iv_save_btn.setVisibility(View.GONE);
        }
        iv_back_btn = (Button) findViewById(R.id.iv_back_btn);
        iv_round_btn = (ImageButton) findViewById(R.id.iv_round_btn);

        iv_smaller_btn = (ImageButton) findViewById(R.id.iv_smaller_btn);
        iv_bigger_btn = (ImageButton) findViewById(R.id.iv_bigger_button);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        ivImageContainer = (LinearLayout) findViewById(R.id.iv_image_container);

        iv_bottom_layout = (RelativeLayout) findViewById(R.id.iv_bottom_layout);
        iv_title_layout = (RelativeLayout) findViewById(R.id.iv_title_layout);
        // All views share this listener, and onClick tells them apart by reference.
        ivImageContainer.setOnClickListener(this);
        iv_round_btn.setOnClickListener(this);
        iv_smaller_btn.setOnClickListener(this);
        iv_bigger_btn.setOnClickListener(this);
        iv_save_btn.setOnClickListener(this);
        iv_back_btn.setOnClickListener(this);
        // Screen size is read before loading because CompressBmp scales to screenWidth.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        if (null != filePath) {
            // Case-insensitive extension check: "photo.JPG" passes, "photo.webp" shows a toast and
            // closes. A null path loads nothing and leaves an empty screen.
            if (!filePath.toLowerCase().endsWith(".jpg")
                    && !filePath.toLowerCase().endsWith(".png")
                    && !filePath.toLowerCase().endsWith(".gif")
                    && !filePath.toLowerCase().endsWith(".jpeg")
                    && !filePath.toLowerCase().endsWith(".bmp")) {

                Toast.makeText(this, getString(R.string.image_select_error_notice),
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                bmp = ImageUtil.getBitmap(getContentResolver(), filePath);
                // When loading fails, bmp stays null and onClick ignores the zoom and rotate
                // buttons.
                if (null != bmp) {
                    bmp = CompressBmp(bmp);
                    // Rotation runs after compression, so the width limit applies to the stored
                    // orientation: a 4000x3000 bitmap on a 1080-wide screen becomes 1080x810, then
                    // turns to 810x1080 at 90 degrees.
                    int degree = ImageUtil.getExifOrientationAttribute(filePath);
                    if (degree > 0) {
                        bmp = ImageUtil.rotateBitmap(bmp, degree);
                    }

                    LogEx.d("imageSize", "aftercompress imageSize" + "  heigtht===" + bmp.getHeight() + "width===" + bmp.getWidth());
                    iv_image.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Downscales to screen width keeping the aspect ratio, e.g. 2160x1440 on a 1080 screen gives
     * factor 0.5 and 1080x720; narrower bitmaps come back untouched. The input is recycled when
     * replaced, so callers must use only the returned reference.
     */
    private Bitmap CompressBmp(Bitmap tempBmp) {
        int bmpWidth = tempBmp.getWidth();
        int bmpHeight = tempBmp.getHeight();
        if (bmpWidth > screenWidth) {
            float tempFloat = (float) screenWidth / bmpWidth;
            int heightNow = (int) (bmpHeight * tempFloat);
            Bitmap scaled = Bitmap.createScaledBitmap(tempBmp, screenWidth, heightNow, true);
            tempBmp.recycle();
            tempBmp = scaled;
        }
        return tempBmp;
    }

    /**
     * Shrinks by one step, rebuilding from bmp at the new cumulative scale, then swaps the
     * displayed view for a new one.
     */
    private void small() {
        zoomFlag = true;
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        scaleWidth = (float) (scaleWidth * 0.8);
        scaleHeight = (float) (scaleHeight * 0.8);
        LogEx.d(tag, "smaller bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "smaller bmp.bmpHeight()=" + bmp.getHeight());
        LogEx.d(tag, "after smaller scaleWidth=" + scaleWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
                true);
        // The first zoom removes the layout's iv_image; later zooms remove the previously
        // generated view found by id, and the id is bumped so the new view gets its own.
        if (id == 0) {
            ivImageContainer.removeViewInLayout(iv_image);
        } else {
            ivImageContainer.removeViewInLayout(findViewById(id));
        }
        id++;
        ImageView iv = new ImageView(this);
        iv.setId(id);
        iv.setImageBitmap(temBmp);
        ivImageContainer.addView(iv);

        num--;
        LogEx.d(tag, "smaller num=" + num);
        // After three shrinks num is -3 (scale 0.8^3 = 0.512) and shrinking stops; any shrink
        // re-enables enlarging.
        if (num < -2) {
            iv_smaller_btn.setClickable(false);
        }
        iv_bigger_btn.setClickable(true);
    }

    /**
     * Mirror of small(): 1.25 undoes 0.8 exactly, so one shrink then one enlarge returns the scale
     * to 1.0.
     */
    private void big() {
        zoomFlag = true;
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        scaleWidth = (float) (scaleWidth * 1.25);
        scaleHeight = (float) (scaleHeight * 1.25);
        LogEx.d(tag, "biger bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "biger bmp.bmpHeight()=" + bmp.getHeight());
        LogEx.d(tag, "after biger scaleWidth=" + scaleWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
                true);
        if (id == 0) {
            ivImageContainer.removeViewInLayout(iv_image);
        } else {
            ivImageContainer.removeViewInLayout(findViewById(id));
        }
        id++;
        ImageView iv = new ImageView(this);
        iv.setId(id);
        iv.setImageBitmap(temBmp);
        ivImageContainer.addView(iv);
        num++;
        LogEx.d(tag, "bigger num=" + num);
        // Three enlarges give num 3 and scale 1.953125, and enlarging stops.
        if (num > 2) {
            iv_bigger_btn.setClickable(false);
        }
        iv_smaller_btn.setClickable(true);
    }

    /**
     * Each press turns the base bitmap 90 degrees counterclockwise, so later zooms keep the new
     * orientation.
     */
    private void rotate() {
        bmp = ImageUtil.rotateBitmap(bmp, -90);
        // Before any zoom iv_image is still in the container and can be updated in place;
        // afterwards the generated view must be rebuilt.
        if (!zoomFlag) {
            iv_image.setImageBitmap(bmp);
        } else {
            getTheSizeBeforPress();
        }
    }

    /**
     * Re-applies the current scale to the rotated bmp and replaces the generated view under the
     * same id without bumping it, so the next zoom still finds it. The id is above 0 here because
     * zoomFlag is only set by small and big.
     */
    private void getTheSizeBeforPress() {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        LogEx.d(tag, "afterRound bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "afterRound bmp.bmpHeight()=" + bmp.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
                true);
        ivImageContainer.removeViewInLayout(findViewById(id));

        ImageView iv = new ImageView(this);
        iv.setId(id);
        iv.setImageBitmap(temBmp);
        ivImageContainer.addView(iv);
    }

    @Override
    public void onClick(View v) {
        // Without a loaded bitmap, only back, save and the bar toggle respond.
        if (null == bmp && (v == iv_round_btn || v == iv_smaller_btn || v == iv_bigger_btn)) {
            return;
        }
        if (v == iv_round_btn) {
            rotate();
        } else if (v == iv_smaller_btn) {
            small();
        } else if (v == iv_bigger_btn) {
            big();
        } else if (v == iv_back_btn) {
            finish();
        } else if (v == iv_save_btn) {
            // Both file names share one timestamp and differ only by suffix; saves within the same
            // second produce the same names.
            String curTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
                    .format(new Date());

            String bigFileName = curTime + "_bigger" + ".jpg";
            String smallFileName = curTime + "_small" + ".jpg";
            String bigFilePath = DataUtil.getImagePath(Utils.getSDAbsPath());
            String smallFilePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
            // With no SD card the method returns before any file is written, with no result set,
            // and the activity stays open.
            if (!Utils.isSDCardExist(this)) {
                return;
            }

            // Both copies are made from the source file, not from the displayed bitmap, so viewer
            // rotation and zoom never reach the saved images; only the EXIF angle is applied.
            int degree = ImageUtil.getExifOrientationAttribute(filePath);
            int[] bigWH = Utils.compressAndSaveImage(filePath, bigFilePath + bigFileName, 10, degree);
            int[] smallWH = Utils.compressAndSaveImage(filePath, smallFilePath + smallFileName, 1, degree);
            Intent intent = new Intent();
            intent.putExtra("bigFilePath", bigFilePath + bigFileName);
            intent.putExtra("smallFilePath", smallFilePath + smallFileName);
            // The int arrays returned by the saves go back unchanged for the caller to read.
            intent.putExtra("smallWH", smallWH);
            intent.putExtra("bigWH", bigWH);
            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (v == ivImageContainer) {
            // Tapping the image toggles both bars between visible and gone.
            if (ivClickFlag) {
                iv_bottom_layout.setVisibility(View.VISIBLE);
                iv_title_layout.setVisibility(View.VISIBLE);
                ivClickFlag = false;
            } else {
                iv_bottom_layout.setVisibility(View.GONE);
                iv_title_layout.setVisibility(View.GONE);
                ivClickFlag = true;
            }
        }
    }

    @Override
    protected void onActivityDestroy() {
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        if (null != temBmp && !temBmp.isRecycled()) {
            temBmp.recycle();
        }
    }

}
