/*
 * Shows sticker images from a SortedMap of StickerSortInfo, read by integer position. getView
 * builds each sticker's local file path from the stored root folder, the suit id, the rid and the
 * suffix. It then loads the file through the shared BitmapCache, but only when the SD card and the
 * file both exist. setDataList only swaps the map reference.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ResourcesUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class StickerAdapter extends BaseAdapter {
	SortedMap<String, StickerSortInfo> sList;
	LayoutInflater mInflater;
	Context cx;
	private String emojiStorePath;
	private static final String TAG = "StickerAdapter";

	public StickerAdapter(Context cx, SortedMap<String, StickerSortInfo> list) {
		this.cx = cx;
		this.sList = list;
		mInflater = LayoutInflater.from(cx);
		// Computed once per adapter. getView appends suitId, "/", rid and suffix directly to it:
		// for example, root "/r/", suit "s1", rid "a" and suffix ".gif" give "/r/s1/a.gif".
		emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
	}

	public void setDataList(SortedMap<String, StickerSortInfo> list) {
		this.sList = list;
	}

	@Override
	public int getCount() {
		if (sList != null && sList.size() > 0) {
			return sList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int pos) {
		if (sList != null && sList.size() > 0) {
			return sList.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sticker_item, null);
			holder.stickerIv = (ImageView) convertView.findViewById(R.id.sticker);
			// Storing the holder as the tag lets recycled views skip findViewById on later calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each entry's own suit id, rid and suffix pick the file, so entries from different suits
		// can share one grid.
		StickerSortInfo ssi = sList.get(pos);
		String localfile = emojiStorePath + ssi.getSuitId() + "/" + ssi.getRid() + ssi.getSuffix();
		LogEx.d(TAG, "suitId= " + ssi.getSuitId() + "  sticker title= " + ssi.getTitle() + "  localfile= " + localfile);
		// If the card or file is missing, or the cache returns null, the ImageView is left empty.
		holder.stickerIv.setImageDrawable(null);
		if (Utils.isSDCardExist()) {
			if (Utils.isFileIsExist(localfile)) {
				// The cache key is the path plus "_emojiSticker", which keeps this entry apart
				// from anything cached under the bare path.
				Bitmap bitmap = BitmapCache.getInstance().getBitmap(localfile + "_emojiSticker", localfile, false, 0.0f, R.drawable.launcher_loading_bg, null);
				if (bitmap != null) {
					ResourcesUtil.putBitmap(bitmap,holder.stickerIv);
				}
			}

		}
		return convertView;

	}

	class ViewHolder {
		ImageView stickerIv;
	}

}
