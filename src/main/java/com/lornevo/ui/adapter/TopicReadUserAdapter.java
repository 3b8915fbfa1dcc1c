/*
 * List adapter that shows users as rows with a bold name and an avatar. Each row starts with the
 * default single-chat icon, and AcuImageLoader then loads the user's icon URL into it, keeping the
 * default as placeholder.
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
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class TopicReadUserAdapter extends BaseAdapter{
	Context context;
	List<SimpleUser> list;
	public TopicReadUserAdapter(Context context,List<SimpleUser> list){
		  this.context = context;
		  this.list = list;
		  this.mInflater = LayoutInflater.from(context);
	}
	LayoutInflater mInflater;
	/**
	 * Replaces the list without notifying, so callers must call notifyDataSetChanged to redraw.
	 */
	public void setDataList(List<SimpleUser> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		  // A null list gives zero rows, so getView is not called.
		  if(list != null){
			  return list.size();
		}else{
			     return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise position must be inside the list.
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
			
			convertView = mInflater.inflate(R.layout.topicread_item, null);
			
			holder.icon =(ImageView)convertView.findViewById(R.id.icon_iv);
			
			holder.nameTv =(TextView)convertView.findViewById(R.id.name);
			
			// The length limit is set only when a row is first inflated; recycled rows keep it.
			Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);

			convertView.setTag(holder);
			
		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		SimpleUser su = list.get(position);
		String name = su.getName();
		String icon = su.getIcon();
		
		holder.nameTv.setText(name);
		holder.nameTv.getPaint().setFakeBoldText(true);
		thePicShowLogic(holder.icon, R.drawable.icon_singlechat, icon);
		
		return convertView;
		
		
	}
	class ViewHolder{
		  ImageView icon;
		  TextView nameTv;
			
		}
	/**
	 * Shows the default icon at once so a recycled row does not keep the previous user's picture
	 * while the new one loads.
	 */
	private void thePicShowLogic(ImageView thePic, int defaultIconId, String cpsIcon){

		thePic.setImageResource(defaultIconId);
		String url;
		// A null or empty icon sends the fixed path "/iconisnull" to the loader instead of a
		// formatted URL.
		if(cpsIcon == null||"".equals(cpsIcon)){
			url = "/iconisnull";
		}else{
			url = DataUtil.formatImageUrl(cpsIcon);
		}
		ImageOptions options = new ImageOptions.Builder().targetView(thePic).placeHodler(defaultIconId).url(url).withCustomHeader(true).build();
		AcuImageLoader.getInstance().loadImage(context, options);
	}
}
