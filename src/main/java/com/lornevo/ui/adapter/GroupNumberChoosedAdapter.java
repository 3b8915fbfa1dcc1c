/*
 * Binds a SortedMap of ContactUserGroup entries, read by position, to list rows that each show a
 * name and an avatar for either a contact or a group. getView reuses rows through a ViewHolder
 * kept as the view tag and sets the name. It then passes the avatar to thePicShowLogic, which
 * shows a default drawable and has AcuImageLoader fetch the remote icon when one exists.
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
import com.lornevo.data.ContactUserGroup;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class GroupNumberChoosedAdapter extends BaseAdapter {
	private SortedMap<String, ContactUserGroup> list;
	private String index;
	private Context context;
	private LayoutInflater inflater;
	
	public GroupNumberChoosedAdapter(Context context, SortedMap<String, ContactUserGroup> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		// A null map counts as an empty list, so the adapter can be created before any data is
		// available.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int postition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Setup that only has to run once per inflated view: the selection mark is hidden and the
		// avatar's corners are prepared here rather than on every bind.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_number_choose_item, null, false);
			holder.chooseImg = (ImageView)convertView.findViewById(R.id.group_number_choose_item_chooseImg);
			holder.iconImg = (RoundedImageView)convertView.findViewById(R.id.group_number_choose_item_roundImg);
			holder.nameTv = (TextView)convertView.findViewById(R.id.group_number_choose_item_nameTv);
			ImageUtil.initIv2RoundCorner(holder.iconImg);

			holder.chooseImg.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ContactUserGroup c = list.get(postition);
		if(c.getType() == ContactUserGroup.VIEWTYPE_USER) {
			// 联系人
			holder.nameTv.setText(c.getName());
			thePicShowLogic(holder.iconImg, R.drawable.icon_singlechat, c.getIcon());
		}else {
			// 组
			if (c.getUgType() == 10) {
				// When getUgType() is 10, the display name is replaced with a fixed label. The
				// label is written back into the ContactUserGroup object itself, not only into the
				// row.
				c.setName("Joined Users");
			}
			holder.nameTv.setText(c.getName());
			thePicShowLogic(holder.iconImg, R.drawable.icon_groupchat, c.getIcon());
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView chooseImg;
		RoundedImageView iconImg;
		TextView nameTv;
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
	private void thePicShowLogic(ImageView iv, int drawableId, String iconStr){
		iv.setImageResource(drawableId);															// 总是要设置默认图片，防止重用时候缓存
		// A null or empty icon string leaves only the default drawable. Any other value is
		// formatted by DataUtil and loaded, with the same drawable as the placeholder.
		if (iconStr != null&& !"".equals(iconStr)){ 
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
