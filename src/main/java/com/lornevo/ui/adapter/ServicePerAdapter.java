/*
 * Lists service entries, each shown with an icon looked up by its short code, a display name and a
 * dot indicator. The constructor builds two lookup tables once: short code to drawable, and three
 * known names to localized strings. getView fills a row only when the entry's value is positive;
 * otherwise it clears the text, icon and dot. The dot is shown when the entry's type is in the
 * list returned by ServicePerUtil.getList(true).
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
import com.lornevo.data.ServicePerDao;
import com.lornevo.util.ServicePerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.util.SortedMap;

public class ServicePerAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<ServicePerDao> list;
	/**
	 * Maps an entry's logogram to its icon drawable; only the five keys put in the constructor are
	 * known.
	 */
	private SortedMap<String,Integer> imageList=new SortedMap<String, Integer>();
	/**
	 * Translates the names "Event", "Survey" and "Video" to localized strings; any other name is
	 * shown as it is.
	 */
	private Map<String,String> nameMap;


	public ServicePerAdapter(Context context,List<ServicePerDao> list) {
	        this.list = list;
	        inflater = LayoutInflater.from(context);
			imageList.put("ck",R.drawable.service_icon_clicker);
			imageList.put("ev",R.drawable.service_icon_even);
			imageList.put("sv",R.drawable.service_icon_survey);
			imageList.put("vd",R.drawable.service_icon_video);
			imageList.put("ot",R.drawable.service_icon_online_teaching);

		nameMap=new HashMap<String, String>();
		nameMap.put("Event",context.getString(R.string.ue_typeevent_show));
		nameMap.put("Survey",context.getString(R.string.ue_typesurvery_show));
		nameMap.put("Video",context.getString(R.string.message_video));


	}

	public void setDataList(List<ServicePerDao> list) {
		// Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		// redraw.
		this.list = list;
	}
			
	
	@Override
	public int getCount() {
		// Unlike the other adapters there is no null guard, so the list must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			// Inflating against the parent without attaching keeps the layout params the item
			// layout declares.
			convertView = inflater.inflate(R.layout.serviceper_item,parent,false);
			holder.imageView=(ImageView)convertView.findViewById(R.id.serviceper_img);
			holder.textView=(TextView)convertView.findViewById(R.id.serviceper_textView);
			holder.pointImg=(ImageView)convertView.findViewById(R.id.serviceper_pointimg);
			holder.pointImg.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String keyString=list.get(position).getLogogram();
		// An entry with value zero or below is drawn as a blank row. Every field is reset either
		// way, because the row view may be recycled.
		if(list.get(position).getValue()>0){
			if(nameMap.containsKey(list.get(position).getName())){
				holder.textView.setText(nameMap.get(list.get(position).getName()));
			}else{
				holder.textView.setText(list.get(position).getName());
			}
			if(imageList!=null && imageList.containsKey(keyString)){
				int ids=imageList.get(keyString);
				holder.imageView.setBackgroundResource(ids);
			}else{
				// Background resource 0 clears an icon left over from a recycled row whose code
				// had a mapping.
				holder.imageView.setBackgroundResource(0);
			}
			// The list is fetched again on every bind, and the dot shows only when the entry's
			// type is in it.
			if(ServicePerUtil.getList(true).contains(list.get(position).getType())){
				holder.pointImg.setVisibility(View.VISIBLE);
			}else{
				holder.pointImg.setVisibility(View.GONE);
			}
		}else{
			holder.textView.setText("");
			holder.imageView.setBackgroundResource(0);
			holder.pointImg.setVisibility(View.GONE);
		}

		return convertView;
	}


	static class ViewHolder{
		ImageView imageView;
		TextView textView;
		ImageView pointImg;
	}
}
