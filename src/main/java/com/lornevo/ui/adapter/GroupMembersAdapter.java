/*
 * Feeds a list of group members from a map looked up by position, drawing each row either as an
 * "add" entry or as a user or user-group entry. getView asks getItemViewType for the row type,
 * inflates a view and caches its widgets in the holder class for that type, then fills in text and
 * icon. Names whose id is a key in the admins map are drawn bold and blue. The add row's label
 * depends on the permission object given to the constructor.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class GroupMembersAdapter extends BaseAdapter {
	private static final String TAG = GroupMembersAdapter.class.getName();
	private SortedMap<String, ContactUserGroup> list;
	private SortedMap<String, SimpleUser> admins;
	private Context cx;
	private LayoutInflater mInflater;
	private String teName;
	private Object per;

	/**
	 * Swaps both maps without calling notifyDataSetChanged, so the caller must trigger the redraw.
	 */
	public void setData(SortedMap<String, ContactUserGroup> list,
			SortedMap<String, SimpleUser> admins) {
		this.list = list;
		this.admins = admins;
	}


	/**
	 * admins stays null here, so no name is highlighted until setData supplies one.
	 */
	public GroupMembersAdapter(Context contex,
			SortedMap<String, ContactUserGroup> list, String teName,Object per) {
		cx = contex;
		this.list = list;
		this.teName = teName;
		this.per=per;
		mInflater = LayoutInflater.from(contex);
	}

	@Override
	public int getCount() {
		// A null map yields zero rows.
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty map instead of looking anything up.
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

	private final int TYPE_ADD = 0;
	private final int TYPE_NORMAL = 1;

	@Override
	public int getItemViewType(int position) {
		 // Only VIEWTYPE_LOCAL_ADD entries use the add layout; every other type, including unknown
		 // ones, uses the normal layout.
		 if(list.get(position).getType()==ContactUserGroup.VIEWTYPE_LOCAL_ADD)return TYPE_ADD;
		 return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of type constants, so a recycled convertView always comes from a
		// row of the same type and the tag casts below match.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
		ViewHolder holder = null;
		ViewHolder1 holder1 = null;
		View view = convertView;
		int type = getItemViewType(position);
		ContactUserGroup user = list.get(position);
		int icon = 0;
		String theBig = null;
		if (convertView == null) {
			if (type == TYPE_ADD) {
				holder1 = new ViewHolder1();
				view = mInflater.inflate(R.layout.group_member_add, null);
				holder1.memberAdd = (TextView) view.findViewById(R.id.member_add);
				view.setTag(holder1);
			} else if (type == TYPE_NORMAL) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.group_member_item, null);
				holder.memberIcon = (ImageView) view
						.findViewById(R.id.member_icon);
				holder.memberName = (TextView) view
						.findViewById(R.id.member_name);
				Utils.setMaxTvLength(holder.memberName,AppBuffer.MAX_ME_CHATTEXT_LENGTH);
				view.setTag(holder);
			}

		} else {
			if (type == TYPE_ADD) {
				holder1 = (ViewHolder1) view.getTag();
			} else if (type == TYPE_NORMAL) {
				holder = (ViewHolder) view.getTag();
			}
		}

		// For TopicEntity.Permission, a getAddParticipants value of 1 shows the add label and 2
		// shows the create-new label; any other value sets no text, as does a per that is neither
		// permission type. UrlEntity.Permission always shows the add label.
		if (type == TYPE_ADD) {
			 Object object = per;
             if(object instanceof TopicEntity.Permission){
            	 TopicEntity.Permission permission = (TopicEntity.Permission) object;
            	 if(permission != null && 1 == permission.getAddParticipants())
            	 holder1.memberAdd.setText(cx.getString(R.string.note_groupmember_add));
            	 else if(permission != null && 2 == permission.getAddParticipants())
            		 holder1.memberAdd.setText(cx.getString(R.string.note_groupmember_createnew));
             }else if(object instanceof UrlEntity.Permission){
            	 holder1.memberAdd.setText(cx.getString(R.string.note_groupmember_add));
             }
		} else if (type == TYPE_NORMAL) {
			// 根据type来设置图片和名称
			if (user.getType() == ContactUserGroup.VIEWTYPE_USER) {
				icon = R.drawable.icon_singlechat;
				holder.memberName.setText(user.getName());
				theBig = user.getIcon();
			} else if (user.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {

				icon = R.drawable.icon_groupchat;
				// 根据ugType来确定name
				if (user.getUgType() == 10) {
					user.setName("Joined Users");
				}

				holder.memberName.setText(user.getName());
				theBig = user.getIcon();
			}
			// Both branches set colour and boldness, because a recycled view keeps the styling of
			// the row it last showed.
			if(admins!=null&&admins.containsKey(user.getId())){
				holder.memberName.setTextColor(Color.BLUE);
				 holder.memberName.getPaint().setFakeBoldText(true);
			}else{
				holder.memberName.setTextColor(Color.BLACK);
				holder.memberName.getPaint().setFakeBoldText(false);
			}
			 
			// For an entry that is neither a user nor a user group, icon stays 0 and theBig stays
			// null, so only the plain resource call runs.
			thePicShowLogic(holder.memberIcon, icon, theBig);
		}
		return view;

	}

	/**
	 * Sets the local drawable first so the row shows an icon at once. When a remote icon path
	 * exists, it loads the formatted URL with that drawable as the placeholder.
	 */
	private void thePicShowLogic(final ImageView memberIcon, int icon,
			final String theBig) {
		memberIcon.setImageResource(icon);
		if (theBig != null && !"".equals(theBig)) {
			ImageOptions options = new ImageOptions.Builder().targetView(
					memberIcon).placeHodler(icon).url(
					DataUtil.formatImageUrl(theBig)).withCustomHeader(true)
					.build();
			AcuImageLoader.getInstance().loadImage(cx, options);
		}
	}

	class ViewHolder {
		ImageView memberIcon;
		TextView memberName;
	}

	class ViewHolder1 {
		TextView memberAdd;
	}
}
