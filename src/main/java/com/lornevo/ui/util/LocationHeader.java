/*
 * Header bar holding two image buttons whose click listeners are set by the caller. The
 * constructors inflate the layout and keep both buttons for the setters.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornevo.R;

public class LocationHeader extends LinearLayout {

/**
 * Package-private, so other classes in this package can reach the buttons directly.
 */
ImageButton repeteBtn;
ImageButton refreshBtn;
private LayoutInflater inflater;
	public LocationHeader(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflate();
	}

	public LocationHeader(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		inflater = LayoutInflater.from(context);
        inflate();
	}
	
	
	
	private void inflate() {
		View viewlocation = inflater.inflate(R.layout.location_header, this, false);
		
		repeteBtn = (ImageButton) viewlocation.findViewById(R.id.repeate_btn);
		refreshBtn = (ImageButton) viewlocation.findViewById(R.id.refresh_btn);
		
		// LinearLayout converts these RelativeLayout params into its own type when the view is
		// added, keeping the full width and height.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(viewlocation, layoutParams);
	}
	
	public void setRepeateBtnOnClickListener(View.OnClickListener l) {
		repeteBtn.setOnClickListener(l);
	}
	public void setRefreshBtnOnClickListener(View.OnClickListener l) {
		refreshBtn.setOnClickListener(l);
	}
	
}
