/*
 * Supplies a spinner or list with one row per Category, showing only the category's name. getCount
 * and getItem treat a null or empty list as zero rows. getView inflates the row layout only when
 * no recycled view is passed, and keeps the TextView in a holder stored as the view's tag.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.Category;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import java.util.List;

public class SpinerSimpleAdapter extends BaseAdapter {

	private List<Category> list;
	private LayoutInflater mInflater;

	public SpinerSimpleAdapter(Context cx, List<Category> list) {
		this.list = list;
		mInflater = LayoutInflater.from(cx);
	}

	/**
	 * Swaps the list reference only and makes no notify call, so the shown rows change only after
	 * the caller triggers a refresh.
	 */
	public void setData(List<Category> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.category_spiner, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.category_name);
			// Caps the title length with the shared limit from AppBuffer; this runs only when a
			// row view is first inflated.
			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = list.get(position);
		holder.titleTv.setText(category.getName());
		return convertView;
	}

	class ViewHolder {

		TextView titleTv;

	}

}
