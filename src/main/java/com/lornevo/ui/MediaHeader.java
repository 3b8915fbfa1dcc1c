/*
 * A header bar for a media gallery screen, with left and right image buttons and a title. Each
 * constructor inflates the same layout and keeps references to the three views. The setters then
 * attach listeners, set text or change visibility.
 */
package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;

public class MediaHeader extends RelativeLayout {

	private ImageView leftBtn, rightbtn;
	private TextView titleTv;
	private LayoutInflater inflater;

	public MediaHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The inflater has to be assigned before inflate() runs, because inflate reads it.
		inflater = LayoutInflater.from(context);
		inflate();
	}

	public MediaHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflate();
	}

	public MediaHeader(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflate();
	}

	private void inflate(){
		// Inflated with this view as parent only to get layout params, then added explicitly so
		// that it fills the header.
		View view = inflater.inflate(R.layout.media_grallery_header_layout, this,false);
		leftBtn = (ImageView) view.findViewById(R.id.media_header_left);
		rightbtn = (ImageView) view.findViewById(R.id.media_header_right);
		titleTv = (TextView) view.findViewById(R.id.media_header_title);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLeftOnClickListener(OnClickListener clickListener) {
		// Null listeners are ignored, so these setters cannot remove a listener.
		if (leftBtn != null && clickListener != null) {
			leftBtn.setOnClickListener(clickListener);
		}
	}

	public void setRightOnClickListener(OnClickListener clickListener) {
		if (rightbtn != null && clickListener != null) {
			rightbtn.setOnClickListener(clickListener);
		}
	}

	public void setTitleOnClickListener(OnClickListener clickListener) {
		if (titleTv != null && clickListener != null) {
			titleTv.setOnClickListener(clickListener);
		}
	}

	public void setTitle(String title) {
		if (titleTv != null) {
			titleTv.setText(title);
		}
	}

	public void showLeft(boolean isShow) {
		// Uses GONE rather than INVISIBLE, so a hidden view takes no space in the RelativeLayout.
		leftBtn.setVisibility(isShow?VISIBLE : GONE);
	}

	public void showTitle(boolean isShow) {
		titleTv.setVisibility(isShow?VISIBLE : GONE);
	}

	public void showRight(boolean isShow) {
		rightbtn.setVisibility(isShow?VISIBLE : GONE);
	}
}
