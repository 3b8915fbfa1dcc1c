/*
 * Binds groups and single contacts to rows used when picking members for a new chat group; box or
 * shock-icon taps post a Message with the row's id and a CreateChatGroupActivity code to the
 * owner's handler, and a single contact's avatar opens UserProfileActivity. The box's look comes
 * from selecedMap, which this adapter only reads; it is consulted on every bind, so whoever
 * updates it must call notifyDataSetChanged to redraw. setDataList likewise only swaps the
 * reference.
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
import com.lornevo.activities.CreateChatGroupActivity;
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

import java.util.HashMap;

import org.util.SortedMap;

public class ChatCreateAdapter extends BaseAdapter
{
	LayoutInflater mInflater;
	SortedMap<String, Object> list;
	/**
	 * Ids of the currently selected items; only its keys are checked.
	 */
	private HashMap<String, Object> selecedMap;
	Context context;
	Handler handler;
	private boolean isShowChexBox;

	public ChatCreateAdapter(Context context, SortedMap<String, Object> datalist, HashMap<String, Object> selecedMap, Handler handler, boolean isShowBox)
	{
		this.context = context;
		list = datalist;
		this.selecedMap = selecedMap;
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
			// Inflated against the parent but not attached, so the layout's own params apply; the
			// ListView attaches the row itself.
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
		Object obj = list.get(position);
		String name;
		String icon_str = null;
		String id = null;
		String compyRelaton=null;
		int icon_bg = 0;
		if (obj instanceof ContactUserGroup) {
			final ContactUserGroup chatGroup = (ContactUserGroup) obj;
			id = chatGroup.getId();
			name = chatGroup.getName();
			icon_str = chatGroup.getIcon();
			compyRelaton=chatGroup.getCompanyRelation();
			// Any non-null relation, even an empty string, picks the company drawable here.
			if (compyRelaton != null) {
				icon_bg = R.drawable.company_relaton_icon;
			} else {
				icon_bg = R.drawable.icon_groupchat;
			}
			holder.shockIv.setVisibility(View.VISIBLE);
		} else if (obj instanceof ContactUser) {
			final ContactUser chatUser = (ContactUser) obj;
			id = chatUser.getId();
			name = chatUser.getName();
			icon_str = chatUser.getIcon();
			icon_bg = R.drawable.icon_singlechat;
			holder.shockIv.setVisibility(View.GONE);
			holder.nameTv.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			// Other values leave icon_str null and icon_bg 0, so the avatar is cleared, and id
			// null, so taps send a null id.
			name = null;
		}
		holder.nameTv.setText(name);
		if (isShowChexBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Here an empty relation counts as none, so a group whose relation is an empty string
			// gets the company drawable above but a visible, selectable box.
			if(!TextUtils.isEmpty(compyRelaton)){
				holder.checkBox.setVisibility(View.INVISIBLE);
			}else{
				// Selection is drawn as the box's background; a row with a null id is looked up as
				// a null key, which HashMap accepts.
				if (selecedMap.containsKey(id)) {
					holder.checkBox.setBackgroundResource(R.drawable.checked_mark);
				} else {
					holder.checkBox.setBackgroundResource(R.drawable.unchecked_mark);
				}
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		final String finalId = id;
		// Listeners are rebound on every bind so a recycled row reports its current item's id.
		holder.checkBox.setOnClickListener(v -> {
			Message msg = handler.obtainMessage();
			msg.obj = finalId;
			msg.what = CreateChatGroupActivity.CLICKED_CHECKBOX;
			handler.sendMessage(msg);
		});

		holder.shockIv.setOnClickListener(v -> {
			Message msg = handler.obtainMessage();
			msg.obj = finalId;
			msg.what = CreateChatGroupActivity.CLICKED_SHOCK_IV;
			handler.sendMessage(msg);
		});

		// Only single contacts open UserProfileActivity, passing userId and chatInChat; taps on a
		// group's avatar do nothing.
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
	 * Shows the fallback drawable at once, then, if an icon string is present, asks AcuImageLoader
	 * to load the formatted URL into the view with that drawable as placeholder.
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

	class ViewHolder
	{
		RoundedImageView icon;
		ImageView checkBox;
		ImageView shockIv;
		TextView nameTv;
	}

}
