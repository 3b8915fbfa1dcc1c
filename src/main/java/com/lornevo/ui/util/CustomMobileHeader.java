/*
 * Title bar with a left button, a right image button, a title and an optional title image,
 * arranged by a display type. The stored left text and background resource are applied only when
 * setHeaderType runs with a type that shows the left button. Setters that only store a value
 * therefore take effect on the next such call. The constructors inflate the layout and apply the
 * show-both type.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

public class CustomMobileHeader extends LinearLayout {

	private Button btnLeft;
	private ImageButton searchBtn;
	private TextView title;
	private CharSequence titleText;
	private CharSequence leftText;
	private CharSequence rightText;
	/**
	 * Read by setHeaderType; its setter only stores the value.
	 */
	private int leftResId = R.drawable.title_back_selector;
	private int rightResId = R.drawable.title_button_selector;
	private ImageView title_image;
	/**
	 * Holds one of the four display constants below and starts as the show-both type.
	 */
	private int type = SHOWLEFTRIGHT;
	private LayoutInflater inflater;

	public static final int ONLYSHOWLEFT = 1;
	public static final int ONLYSHOWRIGHT = 2;
	public static final int SHOWLEFTRIGHT = 3;
	public static final int SHOWNONE = 4;

	public CustomMobileHeader(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflate();
	}

	public CustomMobileHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflate();

	}

	private void inflate() {
		View viewHeader = inflater.inflate(R.layout.custom_header, this, false);

		btnLeft = (Button) viewHeader.findViewById(R.id.btn_left);
		title = (TextView) viewHeader.findViewById(R.id.title);
		// This id comes from the com.lornevo.acuchat resource class, not com.lornevo.R.
		searchBtn = (ImageButton) viewHeader.findViewById(com.lornevo.acuchat.R.id.search_btn);
		title_image = (ImageView) viewHeader.findViewById(R.id.title_image);
		type = SHOWLEFTRIGHT;
		// leftText is still null at this point, so the left button starts with empty text.
		setHeaderType(SHOWLEFTRIGHT);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(viewHeader, layoutParams);
	}

	public void setHeaderType(int type) {
		this.type = type;
		// Hidden buttons use INVISIBLE, so they keep their space in the layout; an unknown type is
		// stored but changes no view.
		switch (type) {
		case ONLYSHOWLEFT:
			btnLeft.setText(leftText);
			btnLeft.setBackgroundResource(leftResId);
			btnLeft.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.INVISIBLE);
			break;
		case ONLYSHOWRIGHT:
			btnLeft.setVisibility(View.INVISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			break;
		case SHOWLEFTRIGHT:
			btnLeft.setText(leftText);
			btnLeft.setBackgroundResource(leftResId);
			btnLeft.setVisibility(View.VISIBLE);
			searchBtn.setVisibility(View.VISIBLE);
			break;
		case SHOWNONE:
			btnLeft.setVisibility(View.INVISIBLE);
			searchBtn.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	public void setLeftButtonImageBackgroundResource(int rid) {
		// Only stored here; call setHeaderType afterwards to apply it to the button.
		this.leftResId = rid;
	}

	public void setLeftButtonOnClickListener(View.OnClickListener l) {
		btnLeft.setOnClickListener(l);
	}

	public void setLeftButtonText(CharSequence text) {
		// Stored so that later setHeaderType calls re-apply it, though that call uses plain
		// setText.
		this.leftText = text;
		TextViewUtils.setBoldText(btnLeft, text);
	}

	public void setRightButtonOnClickListener(View.OnClickListener l) {
		// The right button is the searchBtn view.
		searchBtn.setOnClickListener(l);
	}

	public void setTitleOnClickListener(View.OnClickListener l) {
		title.setOnClickListener(l);
	}

	public void setTitleText(CharSequence text) {
		this.titleText = text;
		title.setText(text);
	}

	public void setTitleBgVisibility(int visible) {
		title_image.setVisibility(visible);

	}

	public void setTitleImageBackgroundResource(int resId) {
		// Sets the image content and makes the title image visible.
		title_image.setImageResource(resId);
		setTitleBgVisibility(View.VISIBLE);
	}

	public Button getBtnLeft() {
		return btnLeft;
	}
}
