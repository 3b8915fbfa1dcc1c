/*
 * Hosts one picked image for editing: the image is decoded from a content Uri, scaled down and
 * rotated upright, then shown in an IMGView canvas, and the fragment forwards the host's button
 * actions (modes, clipping, undo, text, colour) to that canvas. Per-image state lives in an
 * ImageInfo kept in the Runtime's shared picked-image map under mFilePath, so caption and save
 * path survive a new fragment being made for the same key. onDoneClick renders the canvas to a
 * JPEG in the app's private "img" directory and records that path in the map. Canvas events,
 * clip-panel clicks and dialog dismissal are passed back to the host through the optional listener
 * interfaces.
 */
package me.alnerix.imaging.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.lornevo.data.image.ImageInfo;
import com.lornevo.runtime.Runtime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import me.alnerix.imaging.IMGTextEditDialog;
import me.alnerix.imaging.R;
import me.alnerix.imaging.core.file.IMGDecoder;
import me.alnerix.imaging.core.file.IMGFileDecoder;
import me.alnerix.imaging.core.util.IMGUtils;
import me.alnerix.imaging.view.IMGColorRadio;
import me.alnerix.imaging.view.IMGView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ImageEditFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageEditFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, IMGTextEditDialog.Callback, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Argument keys: the first factory stores the last file path under ARG_PARAM1, the second
     * stores a save directory there; either way onCreate reads it into mFilePath, the key into the
     * shared map.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_INDEX = "index";
    /**
     * OP_NORMAL and OP_CLIP are child indices of the mVsOp switcher; OP_HIDE is negative, so
     * setOpDisplay ignores it and setOpSubDisplay treats it as hide.
     */
    public static final int OP_NORMAL = 0;
    public static final int OP_CLIP = 1;
    public static final int OP_HIDE = -1;
    /**
     * Only the sign matters to setOpSubDisplay, so both sub values show the same layout.
     */
    public static final int OP_SUB_DOODLE = 0;
    public static final int OP_SUB_MOSAIC = 1;
    private static final String TAG = "ImageEditFragment";

    private Uri uri;
    private String mFilePath;
    /**
     * Stays -1 only when there are no arguments; the second factory sets no ARG_INDEX, and
     * Bundle.getInt then yields 0.
     */
    private int index = -1;
    private String caption;

    public String getCaption() {
        // Null maps to "" so saveCaption and onDoneClick never store a null caption.
        return caption==null?"":caption;
    }

    public String getFilePath() {
        return mFilePath==null?"":mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    private ImageInfo mImageInfo;

    private IMGView mImageCanvas;
    private ViewSwitcher mVsOp;
    private IMGColorRadio mCrRed;

    private LinearLayout mLayoutOpSub;
    private ViewSwitcher mVsOpSub;
    private IMGTextEditDialog mTextDialog;
    private IMGImage.OnEditListner mOnEditListner;
    /**
     * Bounds for getBitMap's subsampling, not a hard cap on the decoded size.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    private ImageButton mIbClipRotate;
    private ImageButton mIbClipCancel;
    private ImageButton mIbClipDone;

    private TextView mTvClipReset;
    private ViewVisibleListener mViewVisibleListener;
    private ClickListener mClickListener;

    /**
     * Before initView this only sets the field, and initView then replaces it with the caption
     * held by an existing ImageInfo for the same key.
     */
    public void setCaption(String caption) {
        this.caption = caption;
        if (mImageInfo != null) {
            mImageInfo.setCaption(caption);
        }
    }

    public interface ViewVisibleListener {
        void onVisible(boolean visible);
    }

    /**
     * Null until an earlier ImageInfo supplies one or onDoneClick builds a new path.
     */
    private String mSaveFilePath;

    public ImageEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static ImageEditFragment newInstance(String lastFilePath, Uri userSelectImageUri, int index) {
        // Arguments are read back in onCreate, which runs before onViewCreated needs mFilePath and
        // uri.
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, lastFilePath);
        args.putParcelable(ARG_PARAM2, userSelectImageUri);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ImageEditFragment newInstance(Uri tmpFilePath, String saveParentDir) {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM2, tmpFilePath);
        args.putString(ARG_PARAM1, saveParentDir);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFilePath = getArguments().getString(ARG_PARAM1);
            uri = getArguments().getParcelable(ARG_PARAM2);
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mImageCanvas = view.findViewById(R.id.image_canvas);
        mVsOp = view.findViewById(R.id.vs_op);
        mLayoutOpSub = view.findViewById(R.id.layout_op_sub);
        mVsOpSub = view.findViewById(R.id.vs_op_sub);
        mCrRed = view.findViewById(R.id.cr_red);

        mIbClipRotate = view.findViewById(R.id.ib_clip_rotate);
        mIbClipCancel = view.findViewById(R.id.ib_clip_cancel);
        mTvClipReset = view.findViewById(R.id.tv_clip_reset);
        mIbClipDone = view.findViewById(R.id.ib_clip_done);

        mIbClipCancel.setOnClickListener(this);
        mIbClipRotate.setOnClickListener(this);
        mIbClipDone.setOnClickListener(this);
        mTvClipReset.setOnClickListener(this);

        // Looks up the shared entry by mFilePath; when one exists its save path and caption are
        // restored, otherwise a fresh ImageInfo is stored now so saveCaption and onDoneClick later
        // update that same object.
        mImageInfo = (ImageInfo) Runtime.getInstance().getImagePickedLists().get(mFilePath);
        if (mImageInfo != null) {
            mSaveFilePath = mImageInfo.getSavePath();
            caption = mImageInfo.getCaption();
        } else {
            mImageInfo = new ImageInfo();
            Runtime.getInstance().getImagePickedLists().put(mFilePath, mImageInfo);
            mSaveFilePath = null;
        }


        // If decoding fails the canvas is left without a bitmap and no error is shown.
        Bitmap decode = getBitMap(uri);
        if (null != decode) {
            mImageCanvas.setImageBitmap(decode);
        }

        // The canvas listeners forward to fields set by the host, each checked for null, so hosts
        // may register them before or after the view exists.
        mImageCanvas.setOnEditListner(new IMGImage.OnEditListner() {
            @Override
            public void onEdit(boolean b) {
                if (mOnEditListner != null) {
                    mOnEditListner.onEdit(b);
                }
            }
        });

        mImageCanvas.setShowEditView(new IMGView.ShowEditView() {
            @Override
            public void onShowEditView(boolean isShow) {
                if (null != mShowEditView) {
                    mShowEditView.onShowEditView(isShow);
                }
            }
        });

        mImageCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mClickListener) {
                    mClickListener.onClick();
                }
            }
        });
    }

    public void setOnEditListner(IMGImage.OnEditListner onEditListner) {
        this.mOnEditListner = onEditListner;
    }

    /**
     * Only DOODLE, MOSAIC and NONE change the sub-toolbar; any other mode, such as CLIP, leaves it
     * as it was.
     */
    public void updateModeUI() {
        IMGMode mgr = mImageCanvas.getMode();
        switch (mgr) {
            case DOODLE:
                setOpSubDisplay(OP_SUB_DOODLE);

                break;
            case MOSAIC:
                setOpSubDisplay(OP_SUB_MOSAIC);
                break;
            case NONE:
                setOpSubDisplay(OP_HIDE);
                break;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setOpSubDisplay(int opSub) {
        // Only visibility changes here; mVsOpSub is never switched, so doodle and mosaic share
        // whatever child it shows.
        if (opSub < 0) {
            mLayoutOpSub.setVisibility(View.GONE);

        } else {
            mLayoutOpSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 unless the EXIF orientation is 90, 180 or 270; mirrored or transposed values hit
     * the default branch, and any IOException while opening or reading also leaves 0.
     */
    private int readPictureDegree(Uri path) {
        int degree = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = requireContext().getContentResolver().openFileDescriptor(path, "r");
            ExifInterface exifInterface = null;
            // From API N EXIF is read through the open descriptor, which suits content Uris; older
            // releases build ExifInterface from the Uri's path string instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (parcelFileDescriptor != null) {
                    exifInterface = new ExifInterface(parcelFileDescriptor.getFileDescriptor());
                }

            } else {
                String imagePath = path.getPath();
                if (imagePath != null) {
                    exifInterface = new ExifInterface(imagePath);
                }

            }
            int orientation = 0;
            if (exifInterface != null) {
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }


            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed on every path, including after an IOException.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return degree;
    }

    /**
     * Rotates about the origin with a matrix; createBitmap places the result back at the origin
     * and filtering smooths the resampled pixels. For 90 degrees a 800x600 bitmap becomes 600x800.
     */
    public static Bitmap toturn(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return bitmap;
    }

    /**
     * Decodes twice: a bounds-only pass fills outWidth and outHeight, then the real pass uses the
     * chosen inSampleSize. The larger of the width and height factors wins, so both sides come
     * near the 1024 bounds.
     */
    private Bitmap getBitMap(Uri mUri) {
        IMGDecoder mDecoder = new IMGFileDecoder(mUri, requireContext());
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;
        mOptions.inJustDecodeBounds = true;
        mDecoder.decode(mOptions);
        int width = mOptions.outWidth;
        if (width > MAX_WIDTH) {
            // Example: outWidth 3000 gives round(3000 / 1024) = round(2.93) = 3, which
            // IMGUtils.inSampleSize turns into the sample size; a width of 1024 or less leaves it
            // at 1.
            width = Math.round(mOptions.outWidth * 1.0f / MAX_WIDTH);
            mOptions.inSampleSize = IMGUtils.inSampleSize(width);
        }
        int height = mOptions.outHeight;
        if (height > MAX_HEIGHT) {
            height = Math.round(mOptions.outHeight * 1.0f / MAX_HEIGHT);
            // Taking the max keeps a larger width factor from being undone by a smaller height
            // factor.
            mOptions.inSampleSize = Math.max(mOptions.inSampleSize, IMGUtils.inSampleSize(height));
        }
        // Must be cleared, or the second decode would again return only bounds.
        mOptions.inJustDecodeBounds = false;

        Bitmap bitmap = mDecoder.decode(mOptions);
        if (bitmap == null) {
            return null;
        }
        // Orientation is read from the Uri, not the decoded bitmap, so the rotation is applied
        // after subsampling.
        bitmap = toturn(bitmap, readPictureDegree(mUri));

        return bitmap;
    }

    /**
     * Only cancel and done notify mViewVisibleListener, since they end clipping; reset and rotate
     * keep the clip panel open, and the listener must be set before either of those two buttons is
     * tapped.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_clip_cancel) {
            onCancelClipClick();
            mViewVisibleListener.onVisible(true);
        } else if (id == R.id.ib_clip_done) {
            onDoneClipClick();
            mViewVisibleListener.onVisible(true);
        } else if (id == R.id.tv_clip_reset) {
            onResetClipClick();
        } else if (id == R.id.ib_clip_rotate) {
            onRotateClipClick();
        }
    }

    /**
     * When the canvas reports edits, cancelling still saves them through onDoneClick; with no
     * edits nothing happens.
     */
    public void onCancelClick() {
        if (inOnEdit()) {
            onDoneClick();
        }
    }

    /**
     * The switcher child is picked from the mode as it stands after cancelClip and before it is
     * set to NONE.
     */
    public void onCancelClipClick() {
        mImageCanvas.cancelClip();
        setOpDisplay(mImageCanvas.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
        mImageCanvas.setMode(IMGMode.NONE);
    }

    /**
     * Same order as onCancelClipClick, but doClip applies the crop rather than discarding it.
     */
    public void onDoneClipClick() {
        mImageCanvas.doClip();
        setOpDisplay(mImageCanvas.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
        mImageCanvas.setMode(IMGMode.NONE);
    }

    public void onResetClipClick() {
        mImageCanvas.resetClip();
    }

    public void onRotateClipClick() {
        mImageCanvas.doRotate();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    public void onUndoAllClick() {
        mImageCanvas.unDoAll();
    }

    public void onUndoClick() {
        mImageCanvas.undo();
    }

    /**
     * Leaves any drawing mode first so a stroke mode does not stay active under the dialog; the
     * dialog is built once with this as its callback and reused on later taps.
     */
    public void onTextModeClick() {
        mImageCanvas.setMode(IMGMode.NONE);
        setOpSubDisplay(OP_HIDE);

        if (mTextDialog == null) {
            mTextDialog = new IMGTextEditDialog(getContext(), this);
            mTextDialog.setOnShowListener(this);
            mTextDialog.setOnDismissListener(this);
        }
        mTextDialog.show();
    }

    /**
     * Tapping the mode already active toggles it off; for example, DOODLE tapped while in DOODLE
     * becomes NONE and updateModeUI hides the sub-toolbar.
     */
    public void onModeClick(IMGMode mode) {
        if (mImageCanvas.getMode() == mode) {
            mode = IMGMode.NONE;
        }
        mImageCanvas.setMode(mode);
        updateModeUI();
        // Clipping swaps the main toolbar to the clip panel; leaving clip goes through the clip
        // buttons, which switch it back.
        if (mode == IMGMode.CLIP) {
            setOpDisplay(OP_CLIP);
        }
    }

    public IMGMode getMode() {
        return mImageCanvas.getMode();
    }

    public void onColorChanged(int checkColor) {
        mImageCanvas.setPenColor(checkColor);
    }

    public void setOpDisplay(int op) {
        // Negative values such as OP_HIDE are ignored, so the switcher keeps its current child.
        if (op < 0) return;
        mVsOp.setDisplayedChild(op);
    }

    public String getSaveFilePath() {
        return mSaveFilePath;
    }

    /**
     * Re-putting the same object keeps the map entry current even if it was removed meanwhile.
     */
    public void saveCaption() {
        mImageInfo.setCaption(getCaption());

        Runtime.getInstance().getImagePickedLists().put(mFilePath, mImageInfo);
    }

    /**
     * Each call makes a new unique name from a random UUID plus the current time, so an earlier
     * file for this image is not overwritten and the stored save path always moves to the newest
     * one.
     */
    public void onDoneClick() {
        mSaveFilePath = Runtime.getInstance().getContext().getDir("img", Context.MODE_PRIVATE)
                + File.separator + UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
        mImageInfo.setCaption(getCaption());

        // The path is recorded in ImageInfo and the shared map before the bitmap is written, so it
        // is stored even when saveBitmap returns null and no file is produced.
        mImageInfo.setSavePath(mSaveFilePath);
        Runtime.getInstance().getImagePickedLists().put(mFilePath, mImageInfo);


        Log.d(TAG, "onDoneClick: " + mSaveFilePath);
        File saveFile = new File(mSaveFilePath);

        if (!TextUtils.isEmpty(mSaveFilePath)) {
            Bitmap bitmap = mImageCanvas.saveBitmap();
            if (bitmap != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mSaveFilePath);
                    // JPEG at quality 80; the stream is closed in finally whether or not the open
                    // succeeded.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onText(IMGText text) {
        // Callback from IMGTextEditDialog with the entered text, placed on the canvas as a
        // sticker.
        mImageCanvas.addStickerText(text);
    }

    /**
     * The main toolbar is hidden while the text dialog is open and restored in onDismiss.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        mVsOp.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mVsOp.setVisibility(View.VISIBLE);
        // Assumes a KeyboardListener has been set before the text dialog is first dismissed.
        mKeyboardListener.onHideSoftkeyBoard();
    }

    public boolean inOnEdit() {
        return mImageCanvas.isEdit();
    }

    public boolean inUndoShow() {
        return mImageCanvas.isShowUndo();
    }

    public void setViewVisibleListener(ViewVisibleListener viewVisibleListener) {
        this.mViewVisibleListener = viewVisibleListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ClickListener {
        void onClick();
    }

    private KeyboardListener mKeyboardListener;

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.mKeyboardListener = keyboardListener;
    }

    public interface KeyboardListener {
        void onHideSoftkeyBoard();
    }

    private IMGView.ShowEditView mShowEditView;

    public void setShowEditView(IMGView.ShowEditView showEditView) {
        mShowEditView = showEditView;
    }
}
