/*
 * Binds a SortedMap whose values are contact groups or single contacts to rows showing a name, an
 * avatar, an optional selection box and, for groups only, a shock icon. Taps on the box and the
 * shock icon are not handled here: they post a Message carrying the row's id and a
 * ContactsActivity code to the handler supplied by the owner. Tapping a single contact's avatar
 * opens UserProfileActivity. setDataList only swaps the reference, so notifyDataSetChanged must
 * follow it.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.ContactsActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class AddressListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private SortedMap<String, Object> list;
	private Context context;
	private Handler handler;
	private boolean isShowChexBox;

	public AddressListAdapter(Context context, SortedMap<String, Object> datalist, Handler handler, boolean isShowBox)
	{
		this.context = context;
		list = datalist;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.isShowChexBox = isShowBox;
	}

	public void setDataList(SortedMap<String, Object> dataList) {
		list = dataList;
	}

	@Override
	public int getCount()
	{
		return list != null ? list.size() : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		System.out.println("list.size notifyDataSetChanged:"+ getCount());
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		System.out.println("list.size notifyDataSetInvalidated:"+ getCount());
		super.notifyDataSetInvalidated();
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
			convertView = mInflater.inflate(R.layout.chatgroup_create_item, parent, false);
			holder.icon = (RoundedImageView) convertView.findViewById(R.id.icon_iv);
			ImageUtil.initIv2RoundCorner(holder.icon);
			holder.shockIv = (ImageView) convertView.findViewById(R.id.shock_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.cb);
			Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The value can be a group, a single contact or something else; each branch below sets the
		// name, icon URL, fallback drawable and id for the row.
		Object obj = list.get(position);
		String name;
		String icon_str;
		String comRelaton=null;
		String id = null;
		int icon_bg = 0;
		if (obj instanceof ContactUserGroup) {
			final ContactUserGroup chatGroup = (ContactUserGroup) obj;
			System.out.println("AddressListAdapter position = " + position + ",ContactUserGroup = " + chatGroup.toJsonObject());
			id = chatGroup.getId();
			name = chatGroup.getName();
			icon_str = chatGroup.getIcon();
			 comRelaton=chatGroup.getCompanyRelation();
			// A group with a non-empty company relation gets its own fallback drawable instead of
			// the plain group one.
			if(!TextUtils.isEmpty(comRelaton)){
				icon_bg=R.drawable.company_relaton_icon;
			}else{
				icon_bg = R.drawable.icon_groupchat;
			}
			holder.shockIv.setVisibility(View.VISIBLE);
		} else if (obj instanceof ContactUser) {
			final ContactUser chatUser = (ContactUser) obj;
			System.out.println("AddressListAdapter position = " + position + ",ContactUser = " + chatUser.toJsonObject());
			id = chatUser.getId();
			name = chatUser.getName();
			icon_str = chatUser.getIcon();
			icon_bg = R.drawable.icon_singlechat;
			holder.shockIv.setVisibility(View.GONE);
			holder.nameTv.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			// Any other value shows no name and no drawable, and id stays null, so taps on this
			// row send a null id.
			name = null;
			icon_str = null;
			icon_bg = 0;
		}
		holder.nameTv.setText(name);
		if (isShowChexBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// This tests only for null, so a group whose relation is an empty string shows the
			// plain group drawable above yet still has its box hidden; INVISIBLE keeps the box's
			// space in the layout, unlike GONE.
			if(comRelaton!=null){
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Listeners are reattached on every bind so that a recycled row reports the id of the item
		// it now shows, not of the one it was inflated for.
		final String finalId = id;
		holder.checkBox.setOnClickListener(v -> {
			Message msg = handler.obtainMessage();
			msg.obj = finalId;
			msg.what = ContactsActivity.CLICKED_CHECKBOX;
			handler.sendMessage(msg);
		});

		holder.shockIv.setOnClickListener(v -> {
			Message msg = handler.obtainMessage();
			msg.obj = finalId;
			msg.what = ContactsActivity.CLICKED_SHOCK_IV;
			handler.sendMessage(msg);
		});

		// Only single contacts open a profile, passing userId and chatInChat to
		// UserProfileActivity; taps on a group's avatar do nothing.
		holder.icon.setOnClickListener(v -> {
			if (obj instanceof ContactUser) {
				final ContactUser chatUser = (ContactUser) obj;
				Intent intent = new Intent();
				intent.putExtra("userId", chatUser.getId());
				intent.putExtra("chatInChat",true);
				intent.setClass(context, UserProfileActivity.class);
				context.startActivity(intent);
			}
		});

		thePicShowLogic(holder.icon, icon_bg, icon_str);
		return convertView;
	}

	/**
	 * Sets the fallback drawable first, so a recycled row does not keep the previous item's
	 * picture, then asks AcuImageLoader to load the formatted URL with that same drawable as
	 * placeholder. A null or empty icon string leaves just the drawable, and an iconId of 0 clears
	 * the image.
	 */
	private void thePicShowLogic(final ImageView con_icon, final int iconId, final String icon_str) {
		con_icon.setImageResource(iconId);
		if (icon_str != null && !"".equals(icon_str)){
			String formatUrl = DataUtil.formatImageUrl(icon_str);
			ImageOptions ops = new ImageOptions.Builder().targetView(con_icon).placeHodler(iconId).url(formatUrl)
					.withCustomHeader(true)
					.build();
			AcuImageLoader.getInstance().loadImage(context, ops);
		}
	}

	static class ViewHolder
	{
		RoundedImageView icon;
		ImageView shockIv;
		ImageView checkBox;
		TextView nameTv;
	}

}
