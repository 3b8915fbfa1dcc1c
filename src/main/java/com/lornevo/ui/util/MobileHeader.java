package com.lornevo.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

/**
 * Title bar with a left button, a title and a right text button; setHeaderType picks which
 * buttons show. Hidden buttons keep their space.
 */
public class MobileHeader extends LinearLayout {

    public static final int ONLYSHOWLEFT = 1;
    public static final int ONLYSHOWRIGHT = 2;
    public static final int SHOWLEFTRIGHT = 3;
    public static final int SHOWNONE = 4;

    private Button btnLeft;
    private Button btnRight;
    private TextView title;

    public MobileHeader(Context context) {
        this(context, null);
    }

    public MobileHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        View viewHeader = LayoutInflater.from(context).inflate(R.layout.mobile_header, this, false);
        btnLeft = (Button) viewHeader.findViewById(R.id.btn_left);
        title = (TextView) viewHeader.findViewById(R.id.title);
        btnRight = (Button) viewHeader.findViewById(R.id.btn_right);
        addView(viewHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeaderType(SHOWLEFTRIGHT);
    }

    public void setHeaderType(int type) {
        btnLeft.setVisibility(type == ONLYSHOWLEFT || type == SHOWLEFTRIGHT ? VISIBLE : INVISIBLE);
        btnRight.setVisibility(type == ONLYSHOWRIGHT || type == SHOWLEFTRIGHT ? VISIBLE : INVISIBLE);
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setLeftButtonImageBackgroundResource(int resId) {
        btnLeft.setBackgroundResource(resId);
    }

    public void setLeftButtonText(CharSequence text) {
        TextViewUtils.setBoldText(btnLeft, text);
    }

    public void setRightButtonText(CharSequence text) {
        TextViewUtils.setBoldText(btnRight, text);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener l) {
        btnLeft.setOnClickListener(l);
    }

    public void setRightButtonOnClickListener(View.OnClickListener l) {
        btnRight.setOnClickListener(l);
    }
}
