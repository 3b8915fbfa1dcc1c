/*
 * Feeds a list view with rows for UrlEntity items held in a SortedMap that the owner installs with
 * setLauncherData. Each row is inflated once and reused through a ViewHolder kept in the view's
 * tag. getView fills in the title, the creator name and the formatted update time. It then shows a
 * default icon from DataUtil and asks AcuImageLoader for the entity's own icon. Taps and long taps
 * are sent as messages to the owner's Handler, so the owner of that Handler decides what happens
 * next.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class LauncherFragmentAdapter extends BaseAdapter {
    private static final String TAG = "LauncherFragmentAdapter";
    private SortedMap<String, UrlEntity> list;
    private LayoutInflater mInflater;
    private Context context;
    private Handler handler;

    public LauncherFragmentAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the map reference and does not call notifyDataSetChanged, so the caller must
     * call it for the list to redraw.
     */
    public void setLauncherData(SortedMap<String, UrlEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount, this reads the map without a null check, so rows must only be requested
        // after data has been set.
        UrlEntity ue = list.get(position);
        ViewHolder viewHolder;

        // A fresh view is inflated and its children are cached in a ViewHolder stored as the tag.
        // A recycled view reuses that holder and only gets new data.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.launcher_fragment_item, null);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ueitem_root_layout);
            viewHolder.iconIv = convertView.findViewById(R.id.icon_iv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            viewHolder.createrTv = (TextView) convertView.findViewById(R.id.creater_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            ImageUtil.initIv2RoundCorner(viewHolder.iconIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The width of the time text sets the title cap. For example, a measured width of 120 is
        // over 100, so subValue becomes 80 and the title limit is MAX_ME_CHATTEXT_LENGTH - 80. A
        // width of 90 keeps subValue at 20.
        float rvTxtWidth = Utils.getTextDrawnSize(viewHolder.timeTv, TimeUtil.formatTime(ue.getUpdateTime()));
        int subValue = 20;
        if (rvTxtWidth > 100) {
            subValue += 60;
        }
        // leave more room for the title when the time text is wide
        Utils.setMaxTvLength(viewHolder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH - subValue);
        viewHolder.titleTv.setText(ue.getTitle());
        viewHolder.createrTv.setText(ue.getCreator().getName());
        Long time = ue.getUpdateTime();
        viewHolder.timeTv.setText(TimeUtil.formatTime(time));
        // Listeners are set again on every bind, so a recycled row reports the entity it now shows
        // and not the one it was created for.
        setClickEventOnView(viewHolder.rootLayout, ue);
        setLongClickEventOnView(viewHolder.rootLayout);
        int drawableId = DataUtil.getUeDefaultIcon(ue);
        thePicShowLogic(ue, viewHolder.iconIv, drawableId);

        return convertView;
    }

    private void setClickEventOnView(View view, final UrlEntity ue) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Handler the tap is ignored. Otherwise the tapped entity travels in
                // msg.obj, with what set to 171.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = ue;
                    msg.what = 171;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    private void setLongClickEventOnView(View rootLayout) {
        rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (handler != null) {
                    // A long tap sends only the code 172 and not the entity. Returning false
                    // leaves the event unconsumed, so a normal click can still follow.
                    handler.sendEmptyMessage(172);
                }
                return false;
            }
        });
    }

    /**
     * Shows the default icon, then loads the entity's icon when it has a usable url.
     */
    private void thePicShowLogic(UrlEntity ue, ImageView imageView, int drawableId) {
        // The default drawable is set first, so a recycled view never keeps the previous row's
        // picture while the load runs or when no load starts.
        imageView.setImageResource(drawableId);
        String iconUrl = ue.getIcon();
        // An icon that does not start with http is treated as a relative path and turned into a
        // full URL by DataUtil.formatImageUrl.
        if (iconUrl != null && !iconUrl.startsWith("http")) {
            iconUrl = DataUtil.formatImageUrl(iconUrl);
        }
        if (iconUrl != null && iconUrl.contains("null")) {
            LogEx.d(TAG, "iconUrl.contains null str  ue title = " + ue.getTitle() + " icon = " + ue.getIcon());
        }

        // A URL containing the text null is logged and skipped, and a null icon skips the load
        // too; in both cases only the default icon shows.
        if (iconUrl != null && !iconUrl.contains("null")) {
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(imageView)
                    .placeHodler(drawableId)
                    .url(iconUrl)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }

    }

    class ViewHolder {
        TextView titleTv;
        TextView createrTv;
        TextView timeTv;
        RoundedImageView iconIv;
        RelativeLayout rootLayout;
    }

}
