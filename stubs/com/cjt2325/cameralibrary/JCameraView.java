// Stand-in for the camera library's JCameraView (a private fork, not served; the real one shows
// the camera): a preview area that gets no frames. Capture takes what the preview shows, then
// offers cancel, edit and confirm in the CaptureLayout. It follows the owner's lifecycle: on
// resume, without the CAMERA permission, the error listener is told the camera cannot open.
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;

public class JCameraView extends FrameLayout implements LifecycleEventObserver {

    public interface CameraStateListener {
        /** true while the live preview shows, false while a captured picture waits for a choice. */
        void onStateChange(boolean previewVisible);
    }

    public interface EditClickListener {
        void onEdit(String filePath);
    }

    private final View preview;
    private final ImageView photoView;
    private CaptureLayout captureLayout;
    private Bitmap captured;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private CameraStateListener cameraStateListener;
    private EditClickListener editClickListener;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new View(context);
        preview.setBackgroundColor(Color.BLACK);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initCapture(CaptureLayout layout) {
        captureLayout = layout;
        layout.captureButton.setOnClickListener(v -> takePicture());
        layout.leftButton.setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        layout.rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) rightClickListener.onClick();
        });
        layout.cancelButton.setOnClickListener(v -> resetCaptureLayout());
        layout.editButton.setOnClickListener(v -> {
            if (editClickListener != null && captured != null) {
                editClickListener.onEdit(FileUtil.saveBitmap("JCamera", captured));
            }
        });
        layout.confirmButton.setOnClickListener(v -> {
            if (jCameraListener != null && captured != null) jCameraListener.captureSuccess(captured);
        });
    }

    private void takePicture() {
        int width = Math.max(1, preview.getWidth());
        int height = Math.max(1, preview.getHeight());
        captured = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(captured));
        photoView.setImageBitmap(captured);
        photoView.setVisibility(VISIBLE);
        if (captureLayout != null) captureLayout.showConfirm();
        if (cameraStateListener != null) cameraStateListener.onStateChange(false);
    }

    /** Drops the captured picture and goes back to the live preview. */
    public void resetCaptureLayout() {
        captured = null;
        photoView.setImageBitmap(null);
        photoView.setVisibility(GONE);
        if (captureLayout != null) captureLayout.showCapture();
        if (cameraStateListener != null) cameraStateListener.onStateChange(true);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME && errorListener != null
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            errorListener.onError();
        }
    }

    /** Where recorded videos go; this camera records none. */
    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    /** Whether the capture button takes pictures, records, or both. */
    public void setFeatures(int features) {
        this.features = features;
    }

    /** Bit rate of recorded video. */
    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setOnCameraStateListener(CameraStateListener listener) {
        cameraStateListener = listener;
    }

    public void onSetEditClickListener(EditClickListener listener) {
        editClickListener = listener;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }
}
