/*
 * Binds a list of ContactUserGroup entries to participant rows, showing users with their phone
 * field and groups with a group icon instead. Each getView call reuses a recycled row through its
 * ViewHolder, fills it by item type, then picks a top, middle, bottom or whole background from the
 * row's position. getCount tolerates a null list and getItem also tolerates an empty one. setData
 * only swaps the list reference, so the caller must call notifyDataSetChanged for the ListView to
 * redraw.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Utils;

import java.util.List;

public class SessionParticipantAdapter extends BaseAdapter {
	private Context context;
	private List<ContactUserGroup> list;
	private LayoutInflater mInflater;
	/**
	 * Name written into group items whose ugType is 10 before they are shown.
	 */
	private String teName;

	public SessionParticipantAdapter(Context contex, List<ContactUserGroup> list,
			String teName) {
		this.context = contex;
		this.list = list;
		this.teName = teName;
		this.mInflater = LayoutInflater.from(contex);
	}

	public void setData(List<ContactUserGroup> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null; any other position goes straight to list.get.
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
			rowView = mInflater.inflate(R.layout.participant_item, null);
			holder.actorName = (TextView) rowView.findViewById(R.id.actor_name);
			holder.actorPhone = (TextView) rowView
					.findViewById(R.id.actor_phone);
			holder.vImage = (ImageView) rowView
					.findViewById(R.id.session_info_usergroup_img);
			Utils.setMaxTvLength(holder.actorName, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			// The layout's own gravity and phone visibility are saved once per inflated row, so a
			// user row can restore them after the same recycled view was changed by a group row.
			holder.nameGravity = holder.actorName.getGravity();
			holder.phoneVisibility = holder.actorPhone.getVisibility();
			rowView.setTag(holder);
		} else {
			Object obj = rowView.getTag();
			holder = (ViewHolder) obj;
		}

		ContactUserGroup ug = list.get(position);
		// Items of any other type leave the recycled row's previous text and visibility unchanged.
		if (ug.getType() == ContactUserGroup.VIEWTYPE_USER) {
			holder.actorName.setText(ug.getName());
			holder.actorPhone.setVisibility(holder.phoneVisibility);
			holder.actorName.setGravity(holder.nameGravity);
			holder.vImage.setVisibility(View.GONE);
		} else if (ug.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {
			if (ug.getUgType() == 10) {
				// This renames the list item itself, so getItem and every later bind also see
				// teName.
				ug.setName(teName);
			}
			holder.actorName.setText(ug.getName());
			holder.actorPhone.setVisibility(View.GONE);
			holder.actorName.setGravity(Gravity.CENTER_VERTICAL);
			holder.vImage.setVisibility(View.VISIBLE);
		}

		// With three items, positions 0, 1 and 2 get the top, middle and bottom selectors; a
		// single item gets the whole selector, giving one rounded block.
		if (getCount() > 1) {
			if (position == 0) {
				rowView.setBackgroundResource(R.drawable.contact_item_top_selector);
			} else if (position == list.size() - 1) {
				rowView.setBackgroundResource(R.drawable.contact_item_bottom_selector);
			} else {
				rowView.setBackgroundResource(R.drawable.contact_item_mid_selector);
			}
		} else {
			rowView.setBackgroundResource(R.drawable.contact_item_whole_selector);
		}

		return rowView;
	}

	class ViewHolder{
		TextView actorName;
		TextView actorPhone;
		ImageView vImage;
		int nameGravity;
		int phoneVisibility;
	}
}
