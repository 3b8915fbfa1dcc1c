/*
 * Pages through picked local images in a ViewPager, optionally with a caption box under each
 * image. Each page view is built once per image path and kept in a cache map, so swiping back
 * re-adds the same view instead of inflating a new one. Captions live in the Runtime singleton's
 * picked-text map, keyed by path; a page reads its caption from there when built and updates it as
 * the user types. Tapping an image opens ImagePickerPageerViewActivity on the whole list at that
 * image's index.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.photoviewer.ImagePickerPageerViewActivity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class ImagePickerPreViewAdapter extends PagerAdapter {
	private static final String TAG = "ImagePickerPreViewAdapter";
	private List<String> list;
	private Context cx;
	private boolean isPreShowEidtText;
	/**
	 * Entries are only ever added, so the map grows to one view per distinct path shown.
	 */
	private SortedMap<String, View> map; // 用来缓存loader好的view

	public ImagePickerPreViewAdapter(Context cx, List<String> list, boolean isPreShowEidtText, Handler handler) {
		super();
		this.list = new ArrayList<String>();
		this.map = new SortedMap<String, View>();
		this.cx = cx;
		this.list = list;
		this.isPreShowEidtText = isPreShowEidtText;
		DataUtil.getHttpRequestHeader4ImageLoader();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. The
		// rebuild is cheap because instantiateItem takes the views from the cache map.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view from the pager. It stays in the cache map so instantiateItem can
		// add it back later.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final String imagePath = list.get(position);
		View view = null;
		// A cached view keeps its caption text, listeners and loaded image, so none of the setup
		// below is repeated for it.
		if (map.containsKey(imagePath)) {
			LogEx.d(TAG, "get view from cache imagePath == " + imagePath);
			view = map.get(imagePath);
		} else {
			LogEx.d(TAG, "will init instance view imagePath == " + imagePath);
			LayoutInflater inflater = LayoutInflater.from(cx);
			view = inflater.inflate(R.layout.imagepicker_pre_instanceview, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ip_pre_iv);
			final EditText editText = (EditText) view.findViewById(R.id.ip_pre_edit);
			View editLine = view.findViewById(R.id.ip_pre_edit_line);

			// 是否预览界面显示文字框
			if (!isPreShowEidtText) {
				editText.setVisibility(View.GONE);
				editLine.setVisibility(View.GONE);
			} else {
				editText.setVisibility(View.VISIBLE);
				editLine.setVisibility(View.VISIBLE);

				// 获取保存的值
				String saveString = null;
				if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {
					saveString = com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().get(imagePath);
				}

				if (saveString != null) {
					editText.setText(saveString);
					// Places the cursor after the restored caption, for example at index 5 for a
					// 5-character caption.
					editText.setSelection(saveString.length());
				}

				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Captions are trimmed before saving. A caption that becomes empty or only
						// spaces removes its entry, so the map holds only non-blank captions.
						String newText = editText.getText().toString().trim();
						if (newText != null && newText.length() > 0) {
							com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().put(imagePath, newText);
						} else {
							// 已经有记录，但是文本又被删除了
							if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {
								com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().remove(imagePath);
							}
						}
					}
				});
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						return false;
					}
				});
			}
			// A path with no file on disk gets no load request, and the image view keeps whatever
			// the layout gives it.
			if (Utils.isFileIsExist(imagePath)) {
				ImageOptions options = new ImageOptions.Builder()
						.targetView(imageView)
						.placeHodler(R.drawable.launcher_loading_bg)
						.file(new File(imagePath))
						.withCustomHeader(true)
						.build();
				AcuImageLoader.getInstance().loadImage(cx, options);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					turn2ViewPageModelLogical(imagePath);
				}
			});
			// 放进缓存
			map.put(imagePath, view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * 跳转采用默认的模式预览
	 * 
	 * @param imagePath
	 */
	protected void turn2ViewPageModelLogical(String imagePath) {
		// 计算下标
		int index = 0;
		// When the path is not in the list, index stays 0 and the viewer opens at the first image.
		if (list.contains(imagePath)) {
			index = list.indexOf(imagePath); // 相等的话就不能有2张图片了。。。
		}

		ArrayList<String> urls = DataUtil.filterImageUrlFromLocalImagePath(list);
		Intent intent = new Intent(cx, ImagePickerPageerViewActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", index <= 0 ? 0 : index);
		intent.putExtra("image_viewtype", ImagePickerPageerViewActivity.VIEW_TYPE_ONLYVIEW); // 0 是本地图片路径
		cx.startActivity(intent);
	}
}
