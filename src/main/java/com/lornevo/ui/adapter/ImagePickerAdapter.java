/*
 * Shows local image files as grid cells, each with a check overlay that reflects whether its path
 * is in the picked list held by the Runtime singleton. Images are only loaded while the grid is
 * idle, a flag the owner sets through isGridViewScrollIdle; while scrolling, cells get a
 * placeholder instead. Tapping a cell's overlay posts the image path to the given Handler, so the
 * Handler's owner makes the actual selection change.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;
import java.util.List;

public class ImagePickerAdapter extends BaseAdapter {
	private static final String TAG = "ImagePickerAdapter";
	private List<String> list;
	private LayoutInflater inflater;
	private Context cx;
	private boolean isGridViewIdle = true;																	// 标示当前gridview是否是静止的
	private Handler handler;

	public ImagePickerAdapter(Context cx, Handler handler, List<String> list) {
		super();
		this.cx = cx;
		this.handler = handler;
		this.list = list;
		inflater = LayoutInflater.from(cx);
	}
	
	/**
	 * <b>方法简述</b>：给定一个标示，标示当前的gridview是否是静止的，静止的话我们就发给image loader加载图片，否则就设置默认占位图 
	 *
	 * @param isGridViewIdle
	 */
	public void isGridViewScrollIdle(boolean isGridViewIdle) {
		this.isGridViewIdle = isGridViewIdle;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (list != null && list.size() > 0) {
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
		final String imagePath = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imagepicker_item, null);
			vh = new ViewHolder();
			vh.piv = (ImageView) convertView.findViewById(R.id.imagepicker_iv);
			vh.overlayIv = (ImageView) convertView.findViewById(R.id.imagepicker_overlay_iv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		

		// 显示逻辑:如果已经被选中，则显示选中的图标，否则显示默认的
		if (com.lornevo.runtime.Runtime.getInstance().getImagePickedList().contains(imagePath)) {
			// Selection state is read from Runtime on every bind, and both branches set the
			// overlay and the color filter. This way a recycled cell never keeps the previous
			// cell's tint or check mark.
			vh.overlayIv.setImageResource(R.drawable.imagepick_chekicon_pressed);
			vh.piv.setColorFilter(Color.parseColor("#77000000"));
		} else {
			vh.overlayIv.setImageResource(R.drawable.imagepick_chekicon_normal);
			vh.piv.setColorFilter(null);
		}
		
		// 如果这个gridview是静止的，则我们发给image loader加载图片显示，否则我们将设置为默认占位图片
		if (isGridViewIdle) {
			ImageOptions options = new ImageOptions.Builder()
					.targetView(vh.piv)
					.placeHodler(R.drawable.launcher_loading_bg)
					.file(new File(imagePath))
					.withCustomHeader(true)
					.diskCacheType(1)
					.build();
			AcuImageLoader.getInstance().loadImage(cx, options);
			vh.overlayIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					// The Handler's owner receives message code 1, with obj set to this cell's
					// file path.
					msg.what = 1;
					msg.obj = imagePath;
					handler.sendMessage(msg);
				}
			});
		} else {
			// While scrolling, only the placeholder is set and no load is requested. The owner has
			// to refresh the adapter once scrolling stops for the real images to appear.
			vh.piv.setImageResource(R.drawable.launcher_loading_bg);
		}		
		return convertView;
	}

	class ViewHolder {
		ImageView piv;
		ImageView overlayIv;
	}
}
