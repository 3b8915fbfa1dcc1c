/*
 * Shows one text row per value of a string-to-string SortedMap, keeping each row's TextView in a
 * holder stored as the view's tag so recycled rows skip the lookup. setData only swaps the map
 * reference, so the caller must call notifyDataSetChanged afterwards for the list to redraw.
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
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class AcuSimpleAdapterEx extends BaseAdapter
{
	private LayoutInflater mInflater;
	private SortedMap<String, String> list;
	
	public AcuSimpleAdapterEx(Context context, SortedMap<String, String>dataList)
	{
		list = dataList;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(SortedMap<String, String> dataMap){
		list = dataMap;
	}
	
	@Override
	public int getCount()
	{
		// A null map counts as zero rows, so the list never calls getView and getView needs no
		// null check of its own.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		if (list != null && list.size() > 0) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.acu_simple_item_ex, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
			// The length cap is applied only when the row is first inflated; recycled rows keep
			// it.
			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		//contacts session
		String title = list.get(position);
		
		holder.titleTv.setText(title);
		return convertView;
	}

	class ViewHolder
	{
		TextView titleTv;
		ImageView sessionIcon;
	}
}
