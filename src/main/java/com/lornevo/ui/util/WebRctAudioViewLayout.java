/*
 * Builds the audio-call screen as a LinearLayout. Both constructors inflate one layout and keep
 * references to its name label, rounded avatar and five ImageView controls. A caller passes a
 * session id to setData, which looks up the title and avatar URL through VoipUtil and starts the
 * avatar load. The caller then switches the mic and speaker icons through the two background
 * setters as the call state changes. It also attaches its own click handlers through the five
 * listener setters, because the class installs none itself and a control does nothing until its
 * setter has been called.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.VoipUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

/**
 * webRctViewLayout
 */
public class WebRctAudioViewLayout extends LinearLayout {

    private static final String TAG = "WebRctAudioViewLayout";

    /**
     * Assigned before inflate() in each constructor because inflate() reads it; reversing that
     * order would throw a NullPointerException.
     */
    private LayoutInflater inflater;
    /**
     * Kept for the avatar load, which hands it to AcuImageLoader together with the request
     * options.
     */
    private Context cx;

    private RoundedImageView userIv;
    private TextView titleTv;
    private String teId;
    private String iconUrl;

    private ImageView toggleMicIv;
    private ImageView turn2VidioIv;
    private ImageView toggleSpeakerIv;
    private ImageView hungUpIv;
    private ImageView audioMinzIv;

    public WebRctAudioViewLayout(Context context) {
        super(context);
        cx = context;
        inflater = LayoutInflater.from(context);
        inflate();
    }

    public WebRctAudioViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cx = context;
        inflater = LayoutInflater.from(context);
        inflate();
    }

    private void inflate() {
        LogEx.d(TAG, " call inflate()");
        // Inflated with attachToRoot false so the layout root is returned instead of this view. It
        // is then added explicitly with match-parent params, so it becomes the single child that
        // fills this LinearLayout.
        View view = inflater.inflate(R.layout.webrtc_audio_layout, this,
                false);

        toggleMicIv = (ImageView) view
                .findViewById(R.id.webrct_audio_togglemic);
        turn2VidioIv = (ImageView) view
                .findViewById(R.id.webrct_audio_turn2video_iv);
        toggleSpeakerIv = (ImageView) view
                .findViewById(R.id.webrct_audio_togglespeaker);
        hungUpIv = (ImageView) view
                .findViewById(R.id.webrtc_audio_hungup_iv);
        titleTv = (TextView) view
                .findViewById(R.id.webrtc_user_name_tv);
        audioMinzIv = (ImageView) view.findViewById(R.id.voip_audio_minz_iv);

        userIv = (RoundedImageView) view
                .findViewById(R.id.webrtc_user_iv);

        // The rounded-corner setup is applied once, before any image is loaded into the avatar.
        ImageUtil.initIv2RoundCorner(userIv);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Must run after construction, since it writes into titleTv and userIv, which inflate() fills.
     * Calling it again with another id replaces the title and starts a fresh avatar load.
     */
    public void setData(String teId) {
        this.teId = teId;
        String te_title = VoipUtil.getVoipTitleBySessionId(teId);
        titleTv.setText(te_title);
        iconUrl = VoipUtil.getVoipIconUrlBySessionId(teId);
        userIconShowLogical(userIv, iconUrl);
    }

    /**
     * toggleMicIv上的背景
     *
     * @param isMicEnabled
     */
    public void setAudioToggleMicIvBackGround(boolean isMicEnabled) {
        if (isMicEnabled) {
            toggleMicIv.setImageResource(R.drawable.voip_voice_ban_on);
        } else {
            toggleMicIv.setImageResource(R.drawable.voip_voice_ban_off);
        }
    }

    /**
     * 扬声器
     */
    public void setToggleSpeakerIvBackGround(boolean isSpeakerEnabled) {
        Log.d(TAG, "setToggleSpeakerIvBackGround() called with: isSpeakerEnabled = [" + isSpeakerEnabled + "]");
        if (isSpeakerEnabled) {
            toggleSpeakerIv.setImageResource(R.drawable.voip_speaker_off);
        } else {
            toggleSpeakerIv.setImageResource(R.drawable.voip_speaker_on);
        }
    }

    /**
     * Each listener setter ignores a null listener, so passing null leaves any earlier handler in
     * place instead of clearing it. The view check covers a layout that lacks that id.
     */
    public void setHungUpOnClickListener(OnClickListener listener) {
        if (listener != null && hungUpIv != null) {
            hungUpIv.setOnClickListener(listener);
        }
    }

    public void setToggleMicOnClickListener(OnClickListener listener) {
        if (listener != null && toggleMicIv != null) {
            toggleMicIv.setOnClickListener(listener);
        }
    }

    public void setTurn2VidioOnClickListener(OnClickListener listener) {
        if (listener != null && turn2VidioIv != null) {
            turn2VidioIv.setOnClickListener(listener);
        }
    }

    public void setToggleSpeakerOnClickListener(OnClickListener listener) {
        if (listener != null && toggleSpeakerIv != null) {
            toggleSpeakerIv.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the other setters, this one checks only the listener, so it relies on the layout
     * providing voip_audio_minz_iv.
     */
    public void setAudioMinzOnClickListener(OnClickListener listener) {
        if (listener != null)
            audioMinzIv.setOnClickListener(listener);
    }

    private void userIconShowLogical(RoundedImageView iv, String iconUrl) {
        Logger.t(TAG).d("user show iconurl" + iconUrl);
        if (iv == null) {
            return;
        }
        // The default icon is set first, so a null or empty URL, or an image left from an earlier
        // setData call, is replaced before any network load starts.
        iv.setImageResource(R.drawable.icon_singlechat);
        // Only a non-empty URL starts a load; for null or "" the default icon set just above
        // stays.
        if (iconUrl != null && !"".equals(iconUrl)) {
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(iconUrl)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, which under Glide's RequestListener
                        // contract lets the request update the target as usual, so the listener
                        // adds no handling of its own.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(cx, options);
        }
    }

}
