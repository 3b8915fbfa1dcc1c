/*
 * Shows sticker indicator icons in a RecyclerView. Each item is bound from a StickerIconInfo that
 * either names a local drawable or carries a URL, and it gets a background color for the selected
 * or normal state. The list given to the constructor is held by reference and read on every bind
 * and count, so after changing it the caller must use the adapter's notify methods. Item clicks go
 * to the listener set through setClickStickerIndicatorListener, together with the clicked info and
 * its position.
 */
package com.lornevo.ui.util.sticker_ind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.List;

public class StickerIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final static String TAG = "StickerIndicatorAdapter";
    private final Context mContext;
    /**
     * Bound to the main looper; the image-failure callback uses it so its Glide fallback runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    private List<StickerIconInfo> mStickerIconInfos;
    
    public StickerIndicatorAdapter(Context context,List<StickerIconInfo> stickerIconInfos) {
        mContext = context;
        mStickerIconInfos = stickerIconInfos;
    }
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sticker_indecator,viewGroup,false);
        StickerIndicatorViewHolder viewHolder = new StickerIndicatorViewHolder(view);
        // The click listener is attached once per holder. It reads the position at click time, so
        // a recycled or moved holder reports its current item, and NO_POSITION (item removed or
        // layout pending) is ignored. The listener field is also read on each click, so it can be
        // set after the holders exist.
        view.setOnClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if(mClickStickerIndicatorListener !=null && position != RecyclerView.NO_POSITION) {
                mClickStickerIndicatorListener.clickStickerIndicatro(mStickerIconInfos.get(position),position);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((StickerIndicatorViewHolder)viewHolder).bindData(mStickerIconInfos.get(i));
    }

    @Override
    public int getItemCount() {
        return mStickerIconInfos.size();
    }
    
    
   private void simplePicShowLogic(ImageView iv, String iconUrl) {
        // A null or empty URL shows the default sticker list icon without any network request.
        if(!TextUtils.isEmpty(iconUrl)) {
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(iv)
                    .url(iconUrl)
                    .placeHodler(R.drawable.chat_icon_link)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        @Override
                        public boolean onLoadFailed(String errorStr) {
                            // On failure the view is set to res_clear through Glide. The call is
                            // posted to the main-looper handler, so the view is touched on the UI
                            // thread whichever thread reports the failure.
                            mHandler.post(()->{
                                Glide.with(mContext).load(R.drawable.res_clear).into(iv);
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            Logger.t(TAG).d("onResourceReady");
                            return false;
                        }
                    })
                    .build();
            AcuImageLoader.getInstance().loadImage(iv.getContext(), options);
        }else{
            iv.setImageResource(R.drawable.new_sticker_dl_list_icon_01_default);
        }
    }

    class StickerIndicatorViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIvStickerIndicator;

        public StickerIndicatorViewHolder(View itemView) {
            super(itemView);
            mIvStickerIndicator = itemView.findViewById(R.id.iv_sticker_indicator);
        }

        public void bindData(StickerIconInfo stickerIconInfo) {
            // Type 1 means a local drawable id and type 2 a URL load. Any other type sets no
            // image, so a recycled holder keeps the image of its previous item.
            switch (stickerIconInfo.getType()){
                case 1:
                    mIvStickerIndicator.setImageResource(stickerIconInfo.getDrawbleId());
                    break;
                    case 2:
                        simplePicShowLogic(mIvStickerIndicator,stickerIconInfo.getUrl());
                    break;
            }

            // Runs for every type, so the selection background is refreshed even when the image is
            // left unchanged.
            if(stickerIconInfo.isSelected()){
                mIvStickerIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.bg_horizontal_btn_selected));
            }else{
                mIvStickerIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.bg_horizontal_btn_normal));
            }
        }
    }


    private StickerIndicatorAdapter.ClickStickerIndicatorListener mClickStickerIndicatorListener;

    public void setClickStickerIndicatorListener(StickerIndicatorAdapter.ClickStickerIndicatorListener clickStickerIndicatorListener){
        mClickStickerIndicatorListener = clickStickerIndicatorListener;
    }

    public interface ClickStickerIndicatorListener{

        void clickStickerIndicatro(StickerIconInfo stickerIconInfo,int integer);
    }
}
