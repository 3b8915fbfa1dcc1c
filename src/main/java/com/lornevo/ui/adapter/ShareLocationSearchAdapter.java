/*
 * Lists place search results by name, one text row per Place held in a SortedMap. getView reuses
 * recycled rows through a ViewHolder and sets only the title text. getCount returns 0 for a null
 * or empty map. setData swaps the map without notifying, so the caller calls notifyDataSetChanged
 * afterwards.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.location.Place;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class ShareLocationSearchAdapter extends BaseAdapter {
	// Declare Variables
	private SortedMap<String, Place> list;
	private Context context;
	private LayoutInflater mInflater;

	public ShareLocationSearchAdapter(Context c, SortedMap<String, Place> list) {
		this.context = c;
		this.list = list;
		mInflater = LayoutInflater.from(c);
	}

	public void setData(SortedMap<String, Place> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Both null and empty end in 0, so the list then shows no rows.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.acu_simple_item_ex, null);
			holder.titleTv = (TextView) rowView
					.findViewById(R.id.session_title_tv);
			// Limits the title length once per inflated row; recycled rows keep the limit.
			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			rowView.setTag(holder);
		} else {
			Object obj = rowView.getTag();
			holder = (ViewHolder) obj;
		}

		// Entries are fetched by row index with the map's get(position).
		Place place = list.get(position);
		holder.titleTv.setText(place.getName());

		return rowView;
	}
	
	class ViewHolder{
		ImageView sessionIcon;
		TextView titleTv;
	}

}
