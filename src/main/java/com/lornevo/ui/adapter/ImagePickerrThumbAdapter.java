/*
 * Fills a thumbnail strip from a SortedMap of ImageData read by position. Each entry is either a
 * picked image (type 0) or another kind of cell drawn from a drawable id. The two kinds use
 * separate layouts and ViewHolder classes, and getViewTypeCount lets the list recycle each kind
 * only into its own kind. The owner marks one image as highlighted with setCurSelect, and the next
 * bind draws a border around the thumbnail whose path matches.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageData;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;

import org.util.SortedMap;

/**
 * <b>类名</b>: ImagePickerrThumbAdapter<br>
 * <b>类描述</b>: 图片缩略图Adapter<br>
 *
 */
public class ImagePickerrThumbAdapter extends BaseAdapter {
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;

	private LayoutInflater mInflater;
	private SortedMap<String, ImageData> list;
	private String curHilighImagePath;
	private Context cx;

	public ImagePickerrThumbAdapter(Context cx, SortedMap<String, ImageData> list) {
		super();
		this.cx = cx;
		this.list = list;
		mInflater = LayoutInflater.from(cx);
	}

	/**
	 * <b>方法简述</b>： 传递过来当前高亮的图片的路径，便于重新绘制背景
	 *
	 * @param curHilighImagePath
	 */
	public void setCurSelect(String curHilighImagePath) {
		this.curHilighImagePath = curHilighImagePath;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType can return, here TYPE_1 and TYPE_2;
		// otherwise the list could hand getView a recycled view of the other kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = list.get(position).getType();
		// Only type 0 maps to the image layout; any other value, such as 1 or 5, maps to the
		// drawable-id layout.
		if (type == 0) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageData data = list.get(position);
		String imagepath = data.getImagePath();

		int type = getItemViewType(position);
		ViewHolder1 vh1 = null;
		ViewHolder2 vh2 = null;

		if (convertView == null) {
			if (type == TYPE_1) {
				convertView = mInflater.inflate(R.layout.imagepicker_thumb_item, null);
				vh1 = new ViewHolder1();
				vh1.iv = (ImageView) convertView.findViewById(R.id.gridview_image);
				vh1.bolderIv = (ImageView) convertView.findViewById(R.id.grid_item_bolder);
				convertView.setTag(vh1);
			} else if (type == TYPE_2) {
				convertView = mInflater.inflate(R.layout.imagepicker_thumb_add_item, null);
				vh2 = new ViewHolder2();
				vh2.iv = (ImageView) convertView.findViewById(R.id.gridview_image_add);
				convertView.setTag(vh2);
			}
		} else {
			// Because recycling respects the view type, the tag here is the holder class of the
			// same type, so the cast matches.
			if (type == TYPE_1) {
				vh1 = (ViewHolder1) convertView.getTag();
			} else if (type == TYPE_2) {
				vh2 = (ViewHolder2) convertView.getTag();
			}
		}

		if (type == TYPE_1) {
			if (imagepath != null) {
				ImageOptions options = new ImageOptions.Builder()
						.targetView(vh1.iv)
						.placeHodler(R.drawable.launcher_loading_bg)
						.file(new File(imagepath))
						.withCustomHeader(true)
						.build();
				AcuImageLoader.getInstance().loadImage(cx, options);
			}

			// 当前高亮的就重新绘制边框
			if (curHilighImagePath != null && curHilighImagePath.equals(imagepath)) {
				// The highlight is chosen by comparing path strings. After setCurSelect, the owner
				// must call notifyDataSetChanged for the border to move to the new thumbnail.
				vh1.bolderIv.setBackgroundResource(R.drawable.grid_pressed);
			} else {
				vh1.bolderIv.setBackgroundResource(R.drawable.imagepicker_thumbiv_selector);
			}
		} else if (type == TYPE_2) {
			vh2.iv.setImageResource(data.getDrawableId());
		}
		return convertView;
	}

	class ViewHolder1 {
		ImageView iv;
		ImageView bolderIv;
	}

	class ViewHolder2 {
		ImageView iv;
	}
}
