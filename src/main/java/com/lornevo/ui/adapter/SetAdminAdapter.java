/*
 * Shows contacts from a SortedMap as rows with a rounded avatar, a bold name and an optional check
 * mark. The check mark reflects the caller's selection map, which is only read here, so selection
 * changes made elsewhere appear after the list is redrawn. Company-related entries get their own
 * default avatar and a hidden check mark. Avatars go through thePicShowLogic, which sets the
 * default drawable first and then asks AcuImageLoader for the remote picture.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import org.util.SortedMap;

public class SetAdminAdapter extends BaseAdapter {

	SortedMap<String, ContactUserGroup> list;
	/**
	 * Selected contacts keyed by contact id; a contact is shown checked when its id is a key here.
	 */
	HashMap<String, ContactUserGroup> selecedMap = null;
	Context context;
	LayoutInflater mInflater;
	Handler handler;
	/**
	 * When false the check mark is GONE for every row and selecedMap is never read.
	 */
	boolean isShowChexBox;

	public SetAdminAdapter(Context c, SortedMap<String, ContactUserGroup> list,
			HashMap<String, ContactUserGroup> checkedMap, Handler handler,
			boolean isShowChexBox) {
		this.context = c;
		this.list = list;
		selecedMap = checkedMap;
		mInflater = LayoutInflater.from(c);
		this.handler = handler;
		this.isShowChexBox = isShowChexBox;
	}

	/**
	 * Swaps the reference only; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setDataList(SortedMap<String, ContactUserGroup> list) {
		this.list = list;
	}

	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
			return list.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View returnView = null;
		// 加载Item的缓存
		if (convertView == null) {
			holder = new ViewHolder();
			returnView = mInflater.inflate(R.layout.chatgroup_create_item, null);
			holder.icon = (RoundedImageView) returnView.findViewById(R.id.icon_iv);
			ImageUtil.initIv2RoundCorner(holder.icon);
			holder.shockIv = (ImageView) returnView.findViewById(R.id.shock_iv);
			holder.nameTv = (TextView) returnView.findViewById(R.id.name);
			holder.checkBox = (ImageView) returnView.findViewById(R.id.cb);
			Utils.setMaxTvLength(holder.nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			returnView.setTag(holder);
		} else {
			returnView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		ContactUserGroup ug = list.get(pos);
		String id = ug.getId();
		String name = ug.getName();
		String icon = ug.getIcon();
		String companyRelation = ug.getCompanyRelation();
		// A non-null companyRelation picks the company avatar, otherwise the single-chat avatar;
		// the same id is used as the loader placeholder.
		int defaultResId = companyRelation != null ? R.drawable.company_relaton_icon
				: R.drawable.icon_singlechat;

		holder.shockIv.setVisibility(View.GONE);
		holder.nameTv.setText(name);
		// The paint is set bold on every bind so recycled rows always match.
		holder.nameTv.getPaint().setFakeBoldText(true);
		if (isShowChexBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (companyRelation != null) {
				// INVISIBLE rather than GONE keeps the check mark's space, so company rows stay
				// aligned with the others.
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else if (selecedMap.containsKey(id)) {
				holder.checkBox.setBackgroundResource(R.drawable.checked_mark);
			} else {
				holder.checkBox.setBackgroundResource(R.drawable.unchecked_mark);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Listeners are reassigned on every bind, replacing those set for the row this view showed
		// before.
		holder.shockIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage();
			}
		});

		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		thePicShowLogic(holder.icon, defaultResId, icon);

		return returnView;
	}

	private void thePicShowLogic(ImageView iv, int defaultResId, String icon) {
		// Setting the default first keeps a recycled view from showing the previous row's picture
		// while loading, or at all when icon is null or empty.
		iv.setImageResource(defaultResId);

		if (icon != null && !"".equals(icon)) {
			String url;
			// The stored icon value is turned into a loadable URL by DataUtil before the request.
			url = DataUtil.formatImageUrl(icon);

			ImageOptions options = new ImageOptions.Builder().targetView(iv)
					.placeHodler(defaultResId).url(url).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(context, options);
		}
	}

	class ViewHolder {
		RoundedImageView icon;
		ImageView shockIv;
		TextView nameTv;
		ImageView checkBox;
	}

}
