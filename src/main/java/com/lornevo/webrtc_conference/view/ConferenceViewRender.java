/*
 * Frame layout that inflates a video cell holding a WebRTC SurfaceViewRenderer, a user image, a
 * name label and a loading spinner, and lets callers switch between the spinner and the video
 * surface. Both constructors run initView, so every child field is set before any setter or
 * getSurfaceViewRenderer is called, and callers take the renderer from getSurfaceViewRenderer to
 * draw video into it.
 */
package com.lornevo.webrtc_conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;

import org.webrtc.SurfaceViewRenderer;

/**
 * 基于SurfaceViewRender的布局
 */
public class ConferenceViewRender extends FrameLayout {

    private SurfaceViewRenderer mSurfaceViewRenderer;
    private ImageView mUserIv;
    private TextView mTvName;
    private ProgressBar mProgressBar;
    private Context mContext;

    public ConferenceViewRender(Context context) {
        this(context, null);
    }

    public ConferenceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    private void initView() {
        // With this as root the layout is attached to this frame and inflate returns the frame
        // itself, so the lookups below search its children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.conference_view_loading_p2p, this);
        mSurfaceViewRenderer = (SurfaceViewRenderer) view.findViewById(R.id.svr);
        mUserIv = view.findViewById(R.id.user_iv);
        // The spinner id is taken from the com.lornevo.acuchat R class rather than com.lornevo.R.
        mProgressBar = (ProgressBar) view.findViewById(com.lornevo.acuchat.R.id.pb_loading);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
    }

    public void setUserData(String name) {
        mTvName.setText(name);
    }

    public void setLoading(boolean boo) {
        // True shows the spinner and removes the surface with GONE, false does the reverse, so the
        // two are never visible together.
        mProgressBar.setVisibility(boo ? VISIBLE : GONE);
        mSurfaceViewRenderer.setVisibility(boo ? GONE : VISIBLE);
    }

    public void setCallType(int type) {
        mUserIv.setVisibility(GONE);
    }
}
