package me.alnerix.imaging.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture being edited, in picture coordinates: a base bitmap with the doodles, mosaic strokes
 * and texts drawn on it in the order they were made. Clipping and turning work on a preview of the
 * picture with its edits; doClip makes the framed part the new base, so the edits made before it
 * can then only be undone all together (undoAll goes back to the picture as it was opened).
 */
public class IMGImage {

    public interface OnEditListner {
        void onEdit(boolean b);
    }

    /** Pixels of the picture that make one mosaic cell. */
    private static final int MOSAIC_CELL = 32;

    private Bitmap original;
    private Bitmap image;
    private Bitmap mosaicImage;
    private final List<Object> edits = new ArrayList<>();
    private boolean clipped = false;
    private IMGMode mode = IMGMode.NONE;
    private int penColor = Color.RED;
    private Path currentPath;

    private Bitmap clipPreview;
    private int clipRotation;
    private final RectF clipRect = new RectF();

    private static class Stroke {
        final Path path;
        final int color;
        final boolean mosaic;

        Stroke(Path path, int color, boolean mosaic) {
            this.path = path;
            this.color = color;
            this.mosaic = mosaic;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        original = bitmap;
        image = bitmap;
        mosaicImage = null;
        edits.clear();
        clipped = false;
        mode = IMGMode.NONE;
    }

    /**
     * What is shown: the clip preview while framing, else the base picture.
     */
    public Bitmap getShownBitmap() {
        return mode == IMGMode.CLIP ? clipPreview : image;
    }

    public IMGMode getMode() {
        return mode;
    }

    /**
     * Entering CLIP starts framing on the picture with its edits, the whole of it framed.
     */
    public void setMode(IMGMode mode) {
        if (mode == IMGMode.CLIP && this.mode != IMGMode.CLIP && image != null) {
            clipRotation = 0;
            clipPreview = render();
            clipRect.set(0, 0, clipPreview.getWidth(), clipPreview.getHeight());
        }
        this.mode = mode;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    // ----------------------------------------------------------------- strokes and texts

    /**
     * Starts a doodle or mosaic stroke, as the mode says, at a point of the picture.
     */
    public void startStroke(float x, float y) {
        if (mode != IMGMode.DOODLE && mode != IMGMode.MOSAIC) {
            return;
        }
        currentPath = new Path();
        currentPath.moveTo(x, y);
        edits.add(new Stroke(currentPath, penColor, mode == IMGMode.MOSAIC));
    }

    public void moveStroke(float x, float y) {
        if (currentPath != null) {
            currentPath.lineTo(x, y);
        }
    }

    public void endStroke() {
        currentPath = null;
    }

    public void addText(IMGText text) {
        if (text != null && !text.isEmpty()) {
            edits.add(text);
        }
    }

    public void undo() {
        if (!edits.isEmpty()) {
            edits.remove(edits.size() - 1);
        }
    }

    public void undoAll() {
        image = original;
        mosaicImage = null;
        edits.clear();
        clipped = false;
    }

    public boolean isEdit() {
        return clipped || !edits.isEmpty();
    }

    public boolean canUndo() {
        return !edits.isEmpty();
    }

    // ----------------------------------------------------------------- clipping

    /**
     * The frame, in preview coordinates, spanned by two corners and kept inside the preview.
     */
    public void setClipRect(float x1, float y1, float x2, float y2) {
        if (clipPreview == null) {
            return;
        }
        float w = clipPreview.getWidth();
        float h = clipPreview.getHeight();
        clipRect.set(clamp(Math.min(x1, x2), w), clamp(Math.min(y1, y2), h), clamp(Math.max(x1, x2), w), clamp(Math.max(y1, y2), h));
    }

    public RectF getClipRect() {
        return clipRect;
    }

    private static float clamp(float v, float max) {
        return Math.max(0, Math.min(v, max));
    }

    /**
     * Turns the preview a quarter clockwise; the frame goes back to the whole of it.
     */
    public void doRotate() {
        if (clipPreview == null) {
            return;
        }
        clipRotation = (clipRotation + 90) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        clipPreview = Bitmap.createBitmap(clipPreview, 0, 0, clipPreview.getWidth(), clipPreview.getHeight(), matrix, true);
        clipRect.set(0, 0, clipPreview.getWidth(), clipPreview.getHeight());
    }

    /**
     * Back to the preview as framing began.
     */
    public void resetClip() {
        if (image == null) {
            return;
        }
        clipRotation = 0;
        clipPreview = render();
        clipRect.set(0, 0, clipPreview.getWidth(), clipPreview.getHeight());
    }

    public void cancelClip() {
        clipPreview = null;
        mode = IMGMode.NONE;
    }

    /**
     * The framed part of the turned preview becomes the picture; a frame too small to keep leaves
     * the picture as it was.
     */
    public void doClip() {
        if (clipPreview != null) {
            int left = Math.round(clipRect.left);
            int top = Math.round(clipRect.top);
            int width = Math.round(clipRect.width());
            int height = Math.round(clipRect.height());
            if (width > 0 && height > 0) {
                boolean whole = clipRotation == 0 && width == clipPreview.getWidth() && height == clipPreview.getHeight();
                if (!whole) {
                    image = Bitmap.createBitmap(clipPreview, left, top, width, height);
                    mosaicImage = null;
                    edits.clear();
                    clipped = true;
                }
            }
        }
        clipPreview = null;
        mode = IMGMode.NONE;
    }

    // ----------------------------------------------------------------- drawing

    /**
     * Draws the picture with its edits in picture coordinates; while framing, the turned preview
     * with the parts outside the frame dimmed.
     */
    public void draw(Canvas canvas) {
        if (mode == IMGMode.CLIP && clipPreview != null) {
            canvas.drawBitmap(clipPreview, 0, 0, null);
            Paint dim = new Paint();
            dim.setColor(0x99000000);
            float w = clipPreview.getWidth();
            float h = clipPreview.getHeight();
            canvas.drawRect(0, 0, w, clipRect.top, dim);
            canvas.drawRect(0, clipRect.bottom, w, h, dim);
            canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, dim);
            canvas.drawRect(clipRect.right, clipRect.top, w, clipRect.bottom, dim);
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.WHITE);
            frame.setStrokeWidth(Math.max(2, w / 200));
            canvas.drawRect(clipRect, frame);
            return;
        }
        if (image == null) {
            return;
        }
        canvas.drawBitmap(image, 0, 0, null);
        float side = Math.max(image.getWidth(), image.getHeight());
        int textIndex = 0;
        for (Object edit : edits) {
            if (edit instanceof Stroke) {
                Stroke stroke = (Stroke) edit;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                if (stroke.mosaic) {
                    paint.setStrokeWidth(side / 20);
                    paint.setShader(new BitmapShader(getMosaicImage(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                } else {
                    paint.setStrokeWidth(side / 120);
                    paint.setColor(stroke.color);
                }
                canvas.drawPath(stroke.path, paint);
            } else if (edit instanceof IMGText) {
                IMGText text = (IMGText) edit;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(text.getColor());
                paint.setTextSize(side / 15);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setShadowLayer(2, 1, 1, Color.BLACK);
                // Texts stack down from the middle, one line each.
                float y = image.getHeight() / 2f + textIndex * paint.getTextSize() * 1.4f;
                canvas.drawText(text.getText(), image.getWidth() / 2f, y, paint);
                textIndex++;
            }
        }
    }

    private Bitmap getMosaicImage() {
        if (mosaicImage == null) {
            int w = Math.max(1, image.getWidth() / MOSAIC_CELL);
            int h = Math.max(1, image.getHeight() / MOSAIC_CELL);
            Bitmap small = Bitmap.createScaledBitmap(image, w, h, false);
            mosaicImage = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaicImage;
    }

    /**
     * A new bitmap of the picture with all its edits drawn on it.
     */
    public Bitmap render() {
        if (image == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        IMGMode shown = mode;
        mode = IMGMode.NONE;
        draw(new Canvas(result));
        mode = shown;
        return result;
    }
}
