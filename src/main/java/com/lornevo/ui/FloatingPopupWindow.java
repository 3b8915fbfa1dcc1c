/*
 * A context menu for a note list. It always offers a filter entry, adds delete for the publisher,
 * and adds edit when the item is also a note. The constructor chooses the visible entries and the
 * background and estimates the popup height from dp and sp sizes. showPopupWindow uses that
 * estimate to place the menu below the anchor, or above it when the space below is too small.
 * backgroundAlpha dims the host window and needs the context to be an Activity.
 */
package com.lornevo.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.util.Utils;

public class FloatingPopupWindow extends PopupWindow {

	private Context context;
	private RelativeLayout popopView,layout;
	private TextView filterTv,editTv,deleteTv;
	private int popupViewHeight;

	/**
	 * The constructor does not use anchorView; placement happens in showPopupWindow.
	 */
	public FloatingPopupWindow(Context context, boolean isFilter, boolean isNotePublisher,boolean isNote, View anchorView) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		popopView = (RelativeLayout) inflater.inflate(R.layout.notelist_popup, null, false);
		layout = (RelativeLayout) popopView.findViewById(R.id.notelist_popup_layout);
		filterTv = (TextView) popopView.findViewById(R.id.notelist_popup_filterTv);
		editTv  = (TextView) popopView.findViewById(R.id.notelist_popup_editTv);
		deleteTv = (TextView) popopView.findViewById(R.id.notelist_popup_deleteTv);
		// isFilter picks the label: the show-all text when it is true, and the show-only text
		// otherwise.
		if(isFilter){
			filterTv.setText(context.getString(R.string.show_all));
		}else{
			filterTv.setText(context.getString(R.string.show_only));
		}
		if(isNotePublisher){
			layout.setBackgroundResource(R.drawable.ditu);
			deleteTv.setVisibility(View.VISIBLE);
			if(isNote){
				editTv.setVisibility(View.VISIBLE);
			    // Height estimate for three rows: 106 dp of spacing (51 + 15 + 40) plus 51 sp for
			    // three 17 sp text lines, each part converted by Utils.
			    int height = Utils.dip2px(context,51+15+40)+Utils.sp2px(context,17+17+17);
				popupViewHeight = height;
			}else{
				editTv.setVisibility(View.GONE);
				// Height estimate for two rows: 78 dp plus 34 sp.
				int height = Utils.dip2px(context,40+38)+Utils.sp2px(context,17+17);
				popupViewHeight = height;
			}
		}else{
			layout.setBackgroundResource(R.drawable.ditu_showall);
			editTv.setVisibility(View.GONE);
			deleteTv.setVisibility(View.GONE);
			filterTv.setPadding(Utils.dip2px(context,17),Utils.dip2px(context,19),0,Utils.dip2px(context,19));
			// Height estimate for one row: 38 dp plus 17 sp. The 38 dp matches the 19 dp top and
			// bottom padding set just above.
			int height = Utils.dip2px(context,38)+Utils.sp2px(context,17);
			popupViewHeight = height;
		}
		this.setContentView(popopView);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		///设置点击屏幕的时候点击事件是否有效
		this.setOutsideTouchable(true);
		///更新
		this.update();
		this.setAnimationStyle(android.R.style.Animation);
	}

	public void setOnFilterClickListener(View.OnClickListener listener) {
		filterTv.setOnClickListener(listener);
	}

	public void setOnEditClickListener(View.OnClickListener listener) {
		editTv.setOnClickListener(listener);
	}

	public void setOnDeleteClickListener(View.OnClickListener listener) {
		deleteTv.setOnClickListener(listener);
	}

	public void showPopupWindow(View anchorView) {
		int[] location = new int[2];
		//获取当前菜单所在view的位置信息
		anchorView.getLocationOnScreen(location);
		//获取当前手机屏幕的高度
		int height = Utils.getDeviceHeight(context);
		//判断当前屏幕高度剩下多少
		int remainHeight = height - location[1]-anchorView.getHeight();
		//减去底部50dp
		int result = remainHeight - Utils.dip2px(context,50);
		//再加上15dp
		result = result+ Utils.dip2px(context,15);
		// By default the popup's top sits 15 dp above the anchor's bottom edge, so it overlaps the
		// anchor slightly.
		int y = location[1]+anchorView.getHeight()- Utils.dip2px(context,15);
		//下方空间不够时显示在view上方
		if (result<popupViewHeight) {
			y = location[1]- popupViewHeight;
		}
		// With NO_GRAVITY, x and y are used as offsets from the window's top-left. The popup's
		// left edge lines up with the anchor's left edge.
		this.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], y);
	}


	/**
	 * 设置activity背景透明度
	 *
	 * @param bgAlpha 透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = bgAlpha;
		// Only exactly 1 clears the dim flag; any other value, including values above 1, adds it.
		if (bgAlpha == 1) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		window.setAttributes(lp);
	}
}
