/*
 * A full-window popup that slides up from the bottom with two choices, identified by their view
 * ids as take-photo and gallery, plus a cancel entry. The constructor inflates the layout and
 * wires up dismissal. Callers attach the two actions through the two-argument setOnClickListener
 * and show or hide the popup with showPopupWindow.
 */
package com.lornevo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;

public class BottomPopupWindow extends PopupWindow {
    TextView poptoTv,galleryTv;
    RelativeLayout view;

    public BottomPopupWindow(Context context) {
        // Null labels leave in place whatever text the layout defines.
        this(context, null, null);
    }

    public BottomPopupWindow(Context context, String phototext,String gallerytext) {
        LayoutInflater inflater = LayoutInflater.from(context);
        view = (RelativeLayout) inflater.inflate(R.layout.bottom_popup, null, false);
        poptoTv = (TextView) view.findViewById(R.id.bottom_popup_takephotoTv);
        galleryTv = (TextView) view.findViewById(R.id.bottom_popup_galleryTv);
        if(!TextUtils.isEmpty(phototext)){
            poptoTv.setText(phototext);
        }
        if(!TextUtils.isEmpty(gallerytext)){
            galleryTv.setText(gallerytext);
        }
        // Tapping the area above the sheet or the cancel entry closes the popup.
        view.findViewById(R.id.bottom_popup_abovelayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.bottom_popup_cancleTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        // Width and height are MATCH_PARENT, so the content, including the tappable area above the
        // sheet, covers the whole window.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.popuStyle);
    }

    /**
     * The first listener goes to the photo entry and the second to the gallery entry. Neither
     * listener dismisses the popup by itself.
     */
    public void setOnClickListener(View.OnClickListener listener1, View.OnClickListener listener2) {
        poptoTv.setOnClickListener(listener1);
        galleryTv.setOnClickListener(listener2);
    }

    /**
     * Works as a toggle: if the popup is hidden it is shown at the bottom of parent's window, and
     * otherwise it is dismissed.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
        } else {
            this.dismiss();
        }
    }
}
