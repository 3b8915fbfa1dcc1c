/*
 * Feeds group-member rows to a list, each row a ContactUserGroup read by position from a SortedMap
 * and shown with a name, an avatar and a remove button. Tapping remove does not change the data
 * here: it posts a message carrying the row's item to the Handler given at construction, and that
 * Handler's owner acts on it. setData only swaps the map reference, so the caller must call
 * notifyDataSetChanged for the rows to refresh.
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
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

/**
 * 这个是群成员移除时候用的adapter
 * <p>这个adapter的数据是用的SortedMap，便于获取
 * {@code ContactUserGroup} 需要的属性与方法
 */
public class HandleMemberAdapter extends BaseAdapter {
	
	private SortedMap<String, ContactUserGroup> list;
	private Context context;
	private LayoutInflater mInflater;
	private Handler handler;

	public HandleMemberAdapter(Context context, SortedMap<String, ContactUserGroup> list, Handler handler) {
		super();
		this.context = context;
		this.list = list;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(SortedMap<String, ContactUserGroup> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		if(list != null && list.size() > 0){
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(list != null && list.size() > 0){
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.handler_member_item, null);
			holder.memberIv = (ImageView)convertView.findViewById(R.id.member_iv);
			holder.nameTv = (TextView)convertView.findViewById(R.id.member_name_tv);
			holder.removeTv = (TextView)convertView.findViewById(R.id.remove_tv);
			// The name length cap is applied once, when the row view is created, so it holds for
			// every item later bound to that view.
			Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Declared final so the click listener below captures this row's item. The listener is
		// replaced on every bind, so a recycled row never sends an earlier row's item.
		final ContactUserGroup c = list.get(position);
		holder.nameTv.setText(c.getName());
		holder.removeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// The Handler's owner receives message code 162, with obj set to the tapped
				// ContactUserGroup.
				msg.what = 162;
				msg.obj = c;
				handler.sendMessage(msg);
			}
		});

		int drawableId = -1;
		// 组
		if(ContactUserGroup.VIEWTYPE_USERGROUP == c.getType()) {
			drawableId = R.drawable.icon_groupchat;
		// 联系人
		}else if(ContactUserGroup.VIEWTYPE_USER == c.getType()){
			drawableId = R.drawable.icon_singlechat;
		}

		thePicShowLogic(holder.memberIv, drawableId, c.getIcon());
		return convertView;
	}

	class ViewHolder {
		ImageView memberIv;
		TextView nameTv;
		TextView removeTv;
	}
	
	/**
	 * <b >关于头像部分的逻辑处理</b> <br>
	 * 			如果{@code iconStr} 没有url地址，则显示默认的头像图片id
	 * 			{@code drawableId} ,如果有url地址，则走图片加载器的逻辑 
	 * 
	 * @param iv
	 * @param drawableId		默认的头像的图片id
	 * @param iconStr			url地址
	 */
	private void thePicShowLogic(ImageView iv, int drawableId, String iconStr) {
		iv.setImageResource(drawableId);		

		// A null or empty icon string keeps the default drawable. Any other value is formatted by
		// DataUtil and loaded, with the same drawable as the placeholder.
		if (iconStr != null && !"".equals(iconStr)) {
			String s = DataUtil.formatImageUrl(iconStr);
			ImageOptions options = new ImageOptions.Builder()
					.targetView(iv)
					.placeHodler(drawableId)
					.url(s)
					.withCustomHeader(true)
					.build();
			AcuImageLoader.getInstance().loadImage(context, options);
		}
	}
}
