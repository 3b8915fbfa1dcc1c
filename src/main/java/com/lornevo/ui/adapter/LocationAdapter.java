/*
 * Lists Place entries, showing each place's name and vicinity and marking the place whose id
 * matches the one given to setClickedPlaceId. Rows are inflated once and reused through a
 * ViewHolder tag. Both setters only swap fields, so the owner must call notifyDataSetChanged to
 * redraw.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.location.Place;

import org.util.SortedMap;

public class LocationAdapter extends BaseAdapter {
    private SortedMap<String, Place> list;
    private LayoutInflater mInflater;
    private Context context;
    private Handler handler;
    private String placeId;

    public LocationAdapter(Context context, Handler handler, SortedMap<String, Place> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setLocationData(SortedMap<String, Place> list) {
        this.list = list;
    }

    /**
     * Holds the id that getView compares against. A null id hides the marker on every row.
     */
    public void setClickedPlaceId(String placeId) {
        this.placeId = placeId;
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
        ViewHolder viewHolder;
        // Only a fresh view is inflated and has its children looked up; a recycled view reuses the
        // cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.share_location_item, null);
            viewHolder.marker = convertView.findViewById(R.id.location_marker);
            viewHolder.titleTv = convertView.findViewById(R.id.location_title_tv);
            viewHolder.detailsTv = convertView.findViewById(R.id.location_detail_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Place place = list.get(position);
        viewHolder.titleTv.setText(place.getName());
        viewHolder.detailsTv.setText(place.getVicinity());
        // Visibility is set in both branches because a recycled row may still show the marker from
        // the place it held before. equals is called on placeId, so a place with a null id never
        // matches and its marker stays hidden.
        if (placeId != null && placeId.equals(place.getId())) {
            viewHolder.marker.setVisibility(View.VISIBLE);
        } else {
            viewHolder.marker.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleTv;
        TextView detailsTv;
        ImageView marker;
    }

}
