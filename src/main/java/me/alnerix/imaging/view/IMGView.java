package me.alnerix.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import me.alnerix.imaging.core.IMGImage;
import me.alnerix.imaging.core.IMGMode;
import me.alnerix.imaging.core.IMGText;

/**
 * The editor's canvas: shows the picture (IMGImage) fitted and centred, and turns touches into
 * strokes (doodle and mosaic modes) or the clip frame (clip mode); in no mode a tap is a click.
 * While a stroke is drawn the editor's tool bars are told to hide (ShowEditView).
 */
public class IMGView extends View {

    public interface ShowEditView {
        void onShowEditView(boolean isShow);
    }

    private final IMGImage mImage = new IMGImage();
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private IMGImage.OnEditListner mOnEditListner;
    private ShowEditView mShowEditView;
    private float mDownX;
    private float mDownY;

    public IMGView(Context context) {
        super(context);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage.setBitmap(bitmap);
        invalidate();
    }

    public void setOnEditListner(IMGImage.OnEditListner onEditListner) {
        mOnEditListner = onEditListner;
    }

    public void setShowEditView(ShowEditView showEditView) {
        mShowEditView = showEditView;
    }

    public IMGMode getMode() {
        return mImage.getMode();
    }

    public void setMode(IMGMode mode) {
        mImage.setMode(mode);
        invalidate();
    }

    public void setPenColor(int color) {
        mImage.setPenColor(color);
    }

    public void addStickerText(IMGText text) {
        mImage.addText(text);
        onChanged();
    }

    public void undo() {
        mImage.undo();
        onChanged();
    }

    public void unDoAll() {
        mImage.undoAll();
        onChanged();
    }

    public void doRotate() {
        mImage.doRotate();
        invalidate();
    }

    public void resetClip() {
        mImage.resetClip();
        invalidate();
    }

    public void cancelClip() {
        mImage.cancelClip();
        invalidate();
    }

    public void doClip() {
        mImage.doClip();
        onChanged();
    }

    public boolean isEdit() {
        return mImage.isEdit();
    }

    public boolean isShowUndo() {
        return mImage.canUndo();
    }

    /**
     * The picture with its edits, at the picture's own size; null before a picture is set.
     */
    public Bitmap saveBitmap() {
        return mImage.render();
    }

    private void onChanged() {
        invalidate();
        if (mOnEditListner != null) {
            mOnEditListner.onEdit(mImage.isEdit());
        }
    }

    /**
     * Fits the shown bitmap into the view, centred.
     */
    private boolean updateMatrix() {
        Bitmap shown = mImage.getShownBitmap();
        if (shown == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        mMatrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updateMatrix()) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        mImage.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IMGMode mode = mImage.getMode();
        if (mode == IMGMode.NONE || !updateMatrix()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        mInverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = point[0];
                mDownY = point[1];
                if (mode != IMGMode.CLIP) {
                    mImage.startStroke(point[0], point[1]);
                    if (mShowEditView != null) {
                        mShowEditView.onShowEditView(false);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == IMGMode.CLIP) {
                    mImage.setClipRect(mDownX, mDownY, point[0], point[1]);
                } else {
                    mImage.moveStroke(point[0], point[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != IMGMode.CLIP) {
                    mImage.endStroke();
                    onChanged();
                    if (mShowEditView != null) {
                        mShowEditView.onShowEditView(true);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
