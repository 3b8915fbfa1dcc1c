/*
 * Supplies one round avatar per MarkerUser from a SortedMap. Each avatar is the bitmap the
 * MarkerUser already holds, or a default single-chat icon when it has none. No image is fetched
 * here: the owner fills in the bitmaps and swaps the map with setData, which does not refresh the
 * view by itself.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.data.MarkerUser;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class LocationSharingUserAdapter extends BaseAdapter {
    private SortedMap<String, MarkerUser> list;
    private LayoutInflater mInflater;
    private Context context;

    public LocationSharingUserAdapter(Context context, SortedMap<String, MarkerUser> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(SortedMap<String, MarkerUser> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null map counts as zero users instead of throwing.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.locationsharing_user_item, null);
            viewHolder.userIv = convertView.findViewById(R.id.location_shariing_user_iv);
            // The white 2-pixel border and the rounding are applied only when the view is first
            // inflated. Recycled views keep that styling and are not styled again.
            viewHolder.userIv.setBorderWidth(2.0F);
            viewHolder.userIv.setBorderColor(Color.WHITE);
            ImageUtil.initIv2RoundCorner(viewHolder.userIv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MarkerUser markerUser = list.get(position);
        String userIcon = markerUser.getUserIcon();
        thePicShowLogic(userIcon, viewHolder.userIv, markerUser);
        return convertView;
    }


    private void thePicShowLogic(String iconStr, RoundedImageView imageView, MarkerUser markerUser) {
        // A null bitmap shows the default drawable. Both branches replace the previous image, so a
        // recycled view never shows another user's avatar.
        if (markerUser.getBitmap() == null) {
            imageView.setImageResource(R.drawable.icon_singlechat);
        } else {
            imageView.setImageBitmap(markerUser.getBitmap());
        }

    }

    class ViewHolder {
        RoundedImageView userIv;
    }

}
