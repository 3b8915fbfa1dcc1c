package me.alnerix.imaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.util.FileUtil;
import com.lornevo.util.ImageUtil;

import java.io.FileOutputStream;
import java.io.IOException;

import me.alnerix.imaging.core.IMGMode;
import me.alnerix.imaging.core.IMGText;
import me.alnerix.imaging.core.ImageEditFragment;
import me.alnerix.imaging.core.file.IMGDecoder;
import me.alnerix.imaging.core.file.IMGFileDecoder;
import me.alnerix.imaging.core.util.IMGUtils;
import me.alnerix.imaging.view.IMGColorGroup;
import me.alnerix.imaging.view.IMGView;

/**
 * The image editor: doodles, texts, mosaic, clipping and turning on the picture at IMAGE_URI.
 * Send writes the edited picture as a JPEG to IMAGE_SAVE_PATH and returns RESULT_OK with the
 * caption typed under "caption"; the back button returns RESULT_CANCELED. ACTIVITY_FROM tells who
 * opened it: from the camera (CAMERA) there is no caption, the picker asks for it later.
 */
public class IMGEditActivity extends AppCompatActivity implements View.OnClickListener, IMGTextEditDialog.Callback {
    private static final String TAG = "IMGEditActivity";

    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    public static final String ACTIVITY_FROM = "ACTIVITY_FROM";
    public static final String CAMERA = "camera";

    private static final int MAX_SIDE = 1024;
    private static final int OP_NORMAL = 0;
    private static final int OP_CLIP = 1;

    private IMGView mImageCanvas;
    private ViewSwitcher mVsOp;
    private View mLayoutOpSub;
    private ViewSwitcher mVsOpSub;
    private RadioGroup mRgModes;
    private IMGColorGroup mCgColors;
    private EditText mEtCaption;
    private IMGTextEditDialog mTextDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_item);
        initView();
        String uri = getIntent().getStringExtra(IMAGE_URI);
        Bitmap bitmap = uri != null ? decode(Uri.parse(uri)) : null;
        if (bitmap == null) {
            Log.e(TAG, "cannot read " + uri);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mImageCanvas.setImageBitmap(bitmap);
    }

    private void initView() {
        mImageCanvas = findViewById(R.id.image_canvas);
        mVsOp = findViewById(R.id.vs_op);
        mLayoutOpSub = findViewById(R.id.layout_op_sub);
        mVsOpSub = findViewById(R.id.vs_op_sub);
        mRgModes = findViewById(R.id.rg_modes);
        mCgColors = findViewById(R.id.cg_colors);
        mEtCaption = findViewById(R.id.et_caption);
        if (CAMERA.equals(getIntent().getStringExtra(ACTIVITY_FROM))) {
            mEtCaption.setVisibility(View.GONE);
        }
        int[] clickable = {R.id.tv_cancel, R.id.rb_doodle, R.id.btn_text, R.id.rb_mosaic, R.id.btn_clip, R.id.btn_undo,
                R.id.btn_send, R.id.ib_clip_cancel, R.id.ib_clip_rotate, R.id.tv_clip_reset, R.id.ib_clip_done};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        mImageCanvas.setPenColor(mCgColors.getCheckColor());
        mCgColors.setOnCheckedChangeListener((group, checkedId) -> mImageCanvas.setPenColor(mCgColors.getCheckColor()));
        // The tool bars step aside while a stroke is drawn.
        mImageCanvas.setShowEditView(isShow -> mVsOp.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * Reads the picture no larger than MAX_SIDE on its longer side, turned upright.
     */
    private Bitmap decode(Uri uri) {
        IMGDecoder decoder = new IMGFileDecoder(uri, this);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = longer > MAX_SIDE ? IMGUtils.inSampleSize((int) Math.ceil(longer * 1.0f / MAX_SIDE)) : 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decoder.decode(options);
        if (bitmap == null) {
            return null;
        }
        int degree = ImageUtil.getExifOrientationAttribute(uri);
        return degree > 0 ? ImageEditFragment.toturn(bitmap, degree) : bitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.rb_doodle) {
            onModeClick(IMGMode.DOODLE);
        } else if (id == R.id.rb_mosaic) {
            onModeClick(IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            onModeClick(IMGMode.CLIP);
        } else if (id == R.id.btn_text) {
            onModeClick(IMGMode.NONE);
            if (mTextDialog == null) {
                mTextDialog = new IMGTextEditDialog(this, this);
            }
            mTextDialog.show();
        } else if (id == R.id.btn_undo) {
            mImageCanvas.undo();
        } else if (id == R.id.ib_clip_cancel) {
            mImageCanvas.cancelClip();
            onModeClick(IMGMode.NONE);
        } else if (id == R.id.ib_clip_done) {
            mImageCanvas.doClip();
            onModeClick(IMGMode.NONE);
        } else if (id == R.id.ib_clip_rotate) {
            mImageCanvas.doRotate();
        } else if (id == R.id.tv_clip_reset) {
            mImageCanvas.resetClip();
        } else if (id == R.id.btn_send) {
            onSendClick();
        }
    }

    /**
     * Choosing the mode in use again leaves it. The colours show for doodling, the mosaic hint for
     * the mosaic, and clipping has its own bar.
     */
    private void onModeClick(IMGMode mode) {
        if (mImageCanvas.getMode() == mode) {
            mode = IMGMode.NONE;
        }
        mImageCanvas.setMode(mode);
        if (mode == IMGMode.NONE) {
            mRgModes.clearCheck();
        }
        mLayoutOpSub.setVisibility(mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC ? View.VISIBLE : View.GONE);
        if (mode == IMGMode.DOODLE || mode == IMGMode.MOSAIC) {
            mVsOpSub.setDisplayedChild(mode == IMGMode.DOODLE ? 0 : 1);
        }
        mVsOp.setDisplayedChild(mode == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
    }

    @Override
    public void onText(IMGText text) {
        mImageCanvas.addStickerText(text);
    }

    private void onSendClick() {
        String savePath = getIntent().getStringExtra(IMAGE_SAVE_PATH);
        Bitmap bitmap = mImageCanvas.saveBitmap();
        if (TextUtils.isEmpty(savePath) || bitmap == null || !save(bitmap, savePath)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("caption", mEtCaption.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    static boolean save(Bitmap bitmap, String path) {
        FileUtil.checkFolderExist(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            return false;
        }
    }
}
