/*
 * Tile showing one call participant: a WebRTC SurfaceViewRenderer for video, layered with an
 * avatar, a background image, a name and a loading spinner. setUserData fills the name and avatar.
 * setLoading switches between the spinner and the video surface. setCallType stores the type and
 * runs changeView, which picks the avatar for type 1 or the video for type 2. Avatar loading can
 * be replaced process-wide through the static setUserIconToViewInterface hook; otherwise Glide
 * loads the avatar as a circle.
 */
package com.calviren.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calviren.data.MemberBean;
import com.orhanobut.logger.Logger;

import org.webrtc.SurfaceViewRenderer;

public class ConferenceViewRender extends FrameLayout {

    private SurfaceViewRenderer mSurfaceViewRenderer;
    private ImageView mIvBack;
    private ImageView mUserIv;
    private ProgressBar mProgressBar;
    private TextView mTvName;
    private boolean mIsLoading;
    private int mCallType;

    /**
     * Static, so one hook applies to every instance in the process. While it is null, setUserData
     * falls back to Glide.
     */
    public static SetUserIconToViewInterface setUserIconToViewInterface;
    private Context mContext;

    /**
     * mContext must be set before initView, which inflates with it.
     */
    public ConferenceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    public interface SetUserIconToViewInterface {
        void setUserIconToView(Context context, String avatar, ImageView img);
    }

    public ConferenceViewRender(Context context) {
        this(context, null);
    }

    private void initView() {
        // With attachToRoot true, the layout is added as children of this FrameLayout and the
        // returned view is this one, so the lookups below search the inflated children.
        View viewLoading = LayoutInflater.from(mContext)
                .inflate(com.calviren.cloud.R.layout.conference_view_loading_p2p,  this, true);
        mSurfaceViewRenderer = viewLoading.findViewById(com.calviren.cloud.R.id.svr);
        mIvBack = viewLoading.findViewById(com.calviren.cloud.R.id.iv_back);
        mProgressBar = viewLoading.findViewById(com.calviren.cloud.R.id.pb_loading);
        mUserIv = viewLoading.findViewById(com.calviren.cloud.R.id.user_iv);
        mTvName = viewLoading.findViewById(com.calviren.cloud.R.id.tv_name);
    }

    public void setUserData(MemberBean userData){
        mTvName.setText(userData.getName());
        Logger.t("mem data").d(userData);
        if (setUserIconToViewInterface != null) {
            // The hook receives the raw avatar string and the ImageView and takes over all loading
            // for it.
            setUserIconToViewInterface.setUserIconToView(mContext, userData.getAvatar(), mUserIv);
        } else {
            String avatar = userData.getAvatar();
            Glide.with(mUserIv)
                    .load(avatar)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Logger.e(e,"");
                            // Returning false from both callbacks lets Glide go on to set the
                            // loaded image, or the error fallback, on the target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Logger.d("onResourceReady");
                            return false;
                        }
                    })
                    .placeholder(com.calviren.cloud.R.drawable.icon_singlechat)

                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))  //裁剪成圆形
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(mUserIv);
        }
    }

    /**
     * The spinner and the video surface are mutually exclusive. The avatar and background are
     * shown in both cases, and changeView is what hides them for type 2.
     */
    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        mProgressBar.setVisibility(isLoading ? VISIBLE : GONE);
        mSurfaceViewRenderer.setVisibility(isLoading ? GONE : VISIBLE);
        mUserIv.setVisibility(VISIBLE);
        mIvBack.setVisibility(VISIBLE);
    }

    public void setCallType(int callType) {
        mCallType = callType;
        changeView();
    }

    public void setTvNameVisible(boolean visible) {
        // INVISIBLE keeps the name's layout space, so hiding it does not shift the other views.
        mTvName.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * While loading, only the surface is forced hidden, and the avatar state from setLoading
     * stays. Call type values other than 1 and 2 leave visibility unchanged.
     */
    public void changeView() {
        if (mIsLoading) {
            mSurfaceViewRenderer.setVisibility(GONE);
            return;
        }
        switch (mCallType) {
            case 1://音频
                mUserIv.setVisibility(VISIBLE);
                mIvBack.setVisibility(VISIBLE);
                mSurfaceViewRenderer.setVisibility(GONE);
                break;
            case 2:
                mUserIv.setVisibility(GONE);
                mIvBack.setVisibility(GONE);
                mSurfaceViewRenderer.setVisibility(VISIBLE);
                break;
        }
    }
}
