/*
 * Builds the cells of an emoji grid. Each Emoji in the list gets one square image, and one extra
 * cell at the end shows a delete icon. Each emoji cell's drawable comes from EmojiUtil, looked up
 * by the emoji's id.
 */
package com.lornevo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.ui.emojiutil.Emoji;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

public class AcuEmotionGridViewAdapter extends BaseAdapter {
    private Context context;
	private List<Emoji> emotionNames;
    private int itemWidth;
    private int emotion_map_type;

	public AcuEmotionGridViewAdapter(Context context, List<Emoji> emotionNames,
                                     int itemWidth, int emotion_map_type) {
		this.context = context;
		this.emotionNames = emotionNames;
		this.itemWidth = itemWidth;
		this.emotion_map_type = emotion_map_type;
	}

	@Override
	public int getCount() {
		// The count is one more than the list size to make room for the trailing delete cell. An
		// empty list still yields one cell.
		return emotionNames.size() + 1;
	}

	@Override
	public String getItem(int position) {
		return emotionNames.get(position).getContent();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call, and convertView is not reused.
		ImageView imageView = new ImageView(context);
		// The padding on each side is one eighth of the width. For example, itemWidth 96 gives 12
		// px, which leaves a 72 px image area inside the 96 px square.
		imageView.setPadding(itemWidth/8, itemWidth/8, itemWidth/8, itemWidth/8);
		imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		// the last cell is the delete button
		if (position == getCount() - 1) {
			imageView.setImageResource(R.drawable.compose_emotion_delete);
		}
        else {
            imageView.setImageResource(EmojiUtil.getEmojiImage(emotionNames.get(position).getId()));
		}
		return imageView;

	}

}
