package com.lornevo.ui.photoviewer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;

import uk.co.senab.photoview.data.TransitionData;

/**
 * One page of an image viewer: the picture at url, a server address (loaded with the app's
 * request headers) or a local path. A tap is reported to the DragViewCallBack. With dragging on,
 * pulling the picture down shrinks it and fades the page; let go past a quarter of the height it
 * reports the exit, otherwise it springs back. With a TransitionData the page first shown grows
 * out of the thumbnail's place on screen.
 */
public class ImageDragDetailFragmentEx extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_CAN_DRAG = "canDrag";
    private static final String ARG_TRANSITION = "transitionData";
    private static final long ANIM_DURATION = 250;

    /** The TransitionData whose opening has been shown, so each opening plays once. */
    private static TransitionData sOpenedFrom;

    private DragViewCallBack mDragViewCallBack;
    private FrameLayout mRoot;
    private ImageView mImageView;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;

    public static ImageDragDetailFragmentEx newInstance(String url, boolean canDrag, TransitionData td) {
        ImageDragDetailFragmentEx fragment = new ImageDragDetailFragmentEx();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_CAN_DRAG, canDrag);
        args.putSerializable(ARG_TRANSITION, td);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDragViewCallBack(DragViewCallBack callBack) {
        mDragViewCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = new FrameLayout(inflater.getContext());
        mRoot.setBackgroundColor(Color.BLACK);
        mImageView = new ImageView(inflater.getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRoot.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadImage(getArguments() != null ? getArguments().getString(ARG_URL) : null);
        initTouch(getArguments() != null && getArguments().getBoolean(ARG_CAN_DRAG));
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TransitionData td = getArguments() != null ? (TransitionData) getArguments().getSerializable(ARG_TRANSITION) : null;
        // Only the page the pager opens on is visible at this point; pages built later or
        // restored do not replay the opening.
        if (td != null && td != sOpenedFrom && savedInstanceState == null && isMenuVisible()) {
            sOpenedFrom = td;
            playOpening(td);
        }
    }

    private void loadImage(String url) {
        if (url == null) {
            return;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .targetView(mImageView)
                .placeHodler(R.drawable.launcher_loading_bg);
        if (url.startsWith("http")) {
            builder.url(url).withCustomHeader(true);
        } else {
            builder.file(new File(url.startsWith("file://") ? url.substring("file://".length()) : url));
        }
        AcuImageLoader.getInstance().loadImage(mImageView.getContext(), builder.build());
    }

    private void initTouch(final boolean canDrag) {
        final int touchSlop = ViewConfiguration.get(mRoot.getContext()).getScaledTouchSlop();
        final GestureDetector tapDetector = new GestureDetector(mRoot.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                DragViewCallBack callBack = getCallBack();
                if (callBack != null) {
                    callBack.onPhotoTapClicked();
                }
                return true;
            }
        });
        mRoot.setOnTouchListener((v, event) -> {
            tapDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (!mDragging && canDrag && dy > touchSlop && dy > Math.abs(dx)) {
                        mDragging = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        DragViewCallBack callBack = getCallBack();
                        if (callBack != null) {
                            callBack.onPhotoDragDownStart();
                        }
                    }
                    if (mDragging) {
                        followFinger(dx, Math.max(dy, 0));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        float pulled = event.getRawY() - mDownY;
                        DragViewCallBack callBack = getCallBack();
                        if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled > mRoot.getHeight() / 4f && callBack != null) {
                            callBack.onDragPhotoExit();
                        } else {
                            springBack();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        });
    }

    private void followFinger(float dx, float dy) {
        int height = Math.max(mRoot.getHeight(), 1);
        float fraction = Math.min(dy / height, 1f);
        float scale = 1f - fraction / 2f;
        mImageView.setTranslationX(dx);
        mImageView.setTranslationY(dy);
        mImageView.setScaleX(scale);
        mImageView.setScaleY(scale);
        mRoot.getBackground().setAlpha((int) (255 * (1f - fraction)));
    }

    private void springBack() {
        mImageView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).setDuration(ANIM_DURATION).start();
        mRoot.getBackground().setAlpha(255);
    }

    private void playOpening(final TransitionData td) {
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (mImageView.getWidth() == 0 || mImageView.getHeight() == 0) {
                    return true;
                }
                int[] location = new int[2];
                mImageView.getLocationOnScreen(location);
                mImageView.setPivotX(0);
                mImageView.setPivotY(0);
                mImageView.setScaleX((float) td.getWidth() / mImageView.getWidth());
                mImageView.setScaleY((float) td.getHeight() / mImageView.getHeight());
                mImageView.setTranslationX(td.getX() - location[0]);
                mImageView.setTranslationY(td.getY() - location[1]);
                mImageView.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f)
                        .setDuration(ANIM_DURATION)
                        .withEndAction(() -> {
                            mImageView.setPivotX(mImageView.getWidth() / 2f);
                            mImageView.setPivotY(mImageView.getHeight() / 2f);
                        })
                        .start();
                return true;
            }
        });
    }

    /**
     * The callback set on this page, or else its activity when that is one: a page the pager
     * restored after a restart has lost the one that was set.
     */
    private DragViewCallBack getCallBack() {
        if (mDragViewCallBack != null) {
            return mDragViewCallBack;
        }
        return getActivity() instanceof DragViewCallBack ? (DragViewCallBack) getActivity() : null;
    }

    public interface DragViewCallBack {
        void onPhotoTapClicked();

        void onPhotoDragDownStart();

        void onDragPhotoExit();
    }
}
