/*
 * Lists image folders in rows showing the folder name, its image count and its first image as a
 * cover. The cover is loaded from disk through AcuImageLoader with a placeholder. Rows reuse their
 * views through a ViewHolder kept in the view tag.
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
import com.lornevo.data.ImageFolder;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;

import java.io.File;
import java.util.List;

public class ImagePickerFolderAdapter extends BaseAdapter {
	
	private List<ImageFolder> list;
	private Context cx;
	private LayoutInflater inflater;
	
	public ImagePickerFolderAdapter(Context cx, List<ImageFolder> list) {
		super();
		this.cx = cx;
		this.list = list;
		inflater = LayoutInflater.from(cx);
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list gives null instead of an item.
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
		ImageFolder imgFolder = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imagepicker_folder_item, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.fiv);
			vh.folderIcon = (ImageView) convertView.findViewById(R.id.ftip_iv);
			vh.folderName = (TextView) convertView.findViewById(R.id.fname_tv);
			vh.folderCount = (TextView) convertView.findViewById(R.id.fcount_tv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.folderName.setText(imgFolder.getName());
		// The count is concatenated with an empty string because TextView.setText(int) would treat
		// a bare int as a string resource id.
		vh.folderCount.setText(imgFolder.getCount() + "");
		
		// A new load is requested on every bind, so a recycled row's image is replaced by this
		// folder's cover, with launcher_loading_bg as the placeholder.
		ImageOptions options = new ImageOptions.Builder()
				.targetView(vh.iv)
				.placeHodler(R.drawable.launcher_loading_bg)
				.file(new File(imgFolder.getFirstImagePath()))
				.withCustomHeader(true)
				.build();
		
		AcuImageLoader.getInstance().loadImage(cx, options);
		return convertView;
	}
	class ViewHolder {
		ImageView iv;
		ImageView folderIcon;
		TextView folderName;
		TextView folderCount;
	}
}
