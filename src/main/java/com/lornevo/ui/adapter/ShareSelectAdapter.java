/*
 * Lists topics for choosing a share target, each row showing an icon, a title and a preview of the
 * last message. The current user is captured at construction and passed to DataUtil to derive a
 * topic's title and icon. A derived title is written back into the TopicEntity, so it is computed
 * only once per entity. Icons are shown by thePicShowLogic, which sets the topic's default
 * drawable and then requests the remote image.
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
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class ShareSelectAdapter extends BaseAdapter {
	// Declare Variables
	private List<TopicEntity> list;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Current user taken once from Runtime; a later change of user is not seen by this adapter.
	 */
	private SimpleUser loginer;

	public ShareSelectAdapter(Context c, List<TopicEntity> list) {
		this.context = c;
		this.list = list;
		mInflater = LayoutInflater.from(c);
		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	}

	/**
	 * Swaps the reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(List<TopicEntity> list) {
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
		View rowView = convertView;
		ViewHolder holder = null;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.share_select_item, null);
			holder.sessionIcon = (ImageView) rowView
					.findViewById(R.id.session_icon_iv);
			holder.titleTv = (TextView) rowView
					.findViewById(R.id.session_title_tv);
			holder.lastMsgTv = (TextView) rowView
					.findViewById(R.id.session_lastmsgstr);
			Utils.setMaxTvLength(holder.lastMsgTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			rowView.setTag(holder);
		} else {
			Object obj = rowView.getTag();
			holder = (ViewHolder) obj;
		}

		TopicEntity te = list.get(position);
		
		String teName = null;
		// A stored title is used as is; otherwise the derived one is cached with setTitle, so
		// later binds skip DataUtil.
		if (te.getTitle() != null) {
			teName = te.getTitle();
		} else {
			teName = DataUtil.getTeTileLogical(te, loginer);
			te.setTitle(teName);
		}
		String lastShowWord = DataUtil.getLastShowWord(context, te);
		
		// The default icon depends on the topic and serves both as the immediate image and as the
		// loader placeholder.
		int defaultIcon = DataUtil.getTeDefaultIcon(te);
		thePicShowLogic(te,  holder.sessionIcon, defaultIcon);

		holder.titleTv.setText(teName);
		if (lastShowWord != null) {
			holder.lastMsgTv.setText(lastShowWord);
		} else {
			// Clearing the text on null keeps a recycled row from showing the previous topic's
			// preview.
			holder.lastMsgTv.setText("");
		}

		return rowView;
	}
	
	private void thePicShowLogic(TopicEntity te, ImageView iv, int defaultResId){
		// The default goes in first so a recycled view never keeps the previous topic's picture.
		iv.setImageResource(defaultResId);
		
		String icon = DataUtil.getTeIconLogical(te, loginer);
		// A null or empty icon leaves only the default drawable; nothing is loaded.
		if(icon != null&&!"".equals(icon)){
			String url;
			url = DataUtil.formatImageUrl(icon);
				
			ImageOptions options = new ImageOptions.Builder().targetView(iv)
					.placeHodler(defaultResId).url(url).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(context, options);
		}
	}
	
	class ViewHolder{
		ImageView sessionIcon;
		TextView titleTv;
		TextView lastMsgTv;
	}

}
