/*
 * Lays out chat option entries as pages of grids in a ViewPager, with a row of dots marking the
 * current page. The constructors inflate the pager and the dot row once. setData then builds one
 * grid page per page index, sizes the grid spacing from a saved keyboard height, and installs a
 * page listener that moves the highlighted dot. setData can be called again, because it first
 * clears the pager and the dot row.
 */
package com.lornevo.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.data.ChatMsgType;
import com.lornevo.ui.adapter.ChatOptionNewAdapter;
import com.lornevo.ui.adapter.MyViewPagerAdapter;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatOptionLayout extends LinearLayout {
    private static final String TAG = "ChatMsgTypesLayout";
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
    private static final String EMOJI_KEYBOARD = "softkeyboradHeight";

    private Context cx;
    private LayoutInflater inflater;
    private List<View> viewPagerList;// GridView作为一个View对象添加到ViewPager集合中
    private int totalPage; //总的页数
    private ViewPager viewPager;
    private LinearLayout linearLayout;//游标显示布局
    private ImageView[] ivPoints;//游标数组

    private SharedPreferences sharedPreferences;


    public ChatOptionLayout(Context context) {
        super(context);
        this.cx = context;
        inflater = LayoutInflater.from(cx);
        // The keyboard height is read from this preferences file.
        sharedPreferences = cx.getSharedPreferences(EMOJI_KEYBOARD, Context.MODE_PRIVATE);
        // Must run before setData, which uses the pager and dot row found here.
        inflate();
    }

    public ChatOptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cx = context;
        inflater = LayoutInflater.from(cx);
        sharedPreferences = cx.getSharedPreferences(EMOJI_KEYBOARD, Context.MODE_PRIVATE);
        inflate();
    }

    private void inflate() {
        LogEx.d(TAG, " call inflate()");
        // Inflated with attachToRoot false so the root only supplies the layout parameter type;
        // addView below attaches it with full width and wrapped height.
        View emojiView = inflater.inflate(R.layout.chat_option_layout, this,
                false);
        viewPager = (ViewPager) emojiView.findViewById(R.id.chatoption_viewPager);
        linearLayout = (LinearLayout) emojiView.findViewById(R.id.chatoption_linearLayout);
        LayoutParams localLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(emojiView, localLayoutParams);
    }

    public void setData(List<ChatMsgType> list, int mPageSize, final Handler handler) {
        // Clearing both containers lets a second call replace the old pages and dots instead of
        // adding to them.
        viewPager.removeAllViews();
        linearLayout.removeAllViews();
        // 获取页数
        totalPage = (int) Math.ceil(list.size() * 1.0 / mPageSize);

        // totalPage rounds up: 9 items with a page size of 8 give ceil(1.125) = 2 pages, and an
        // empty list gives 0 pages, so no grids or dots are built.
        LinearLayout ll;
        GridView gView1;

        // Falls back to dip2px(cx, 250) when no height has been saved under the key.
        int mSoftKeyboardHeight = sharedPreferences.getInt(KEY_SOFT_KEYBOARD_HEIGHT, Utils.dip2px(cx, 250));

        int verticalSpacing = getVerticalSpacing(mSoftKeyboardHeight);
        // 每个页面都是inflater出一个新实例
        viewPagerList = new ArrayList<View>();
        for (int i = 0; i < totalPage; i++) {
            ll = (LinearLayout) View.inflate(cx,
                    R.layout.custom_production_mode_griditem, null);

            gView1 = (GridView) ll.findViewById(R.id.custom_production_mode_gridview);
            gView1.setVerticalSpacing(verticalSpacing);
            gView1.setHorizontalSpacing(Utils.dip2px(cx, 18));
            gView1.setPadding(Utils.dip2px(cx, 29), 0, Utils.dip2px(cx, 29), 0);


            // Each page adapter gets the whole list plus its own page index, the page size and the
            // shared Handler.
            gView1.setAdapter(new ChatOptionNewAdapter(cx, list, handler, i, mPageSize));

            viewPagerList.add(ll);

        }

        MyViewPagerAdapter mpageAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(mpageAdapter);

        // The array is sized for every page, but its views are created only when there is more
        // than one page, so a single page shows no dots.
        ivPoints = new ImageView[totalPage];
        if (totalPage > 1) {
            for (int i = 0; i < totalPage; i++) {
                ivPoints[i] = new ImageView(cx);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (totalPage > 0) {
                    layoutParams.setMargins(Utils.dip2px(cx, 6), 0, 0, 0);
                }
                ivPoints[i].setLayoutParams(layoutParams);
                // The first dot starts highlighted to match the pager's initial page.
                if (i == 0) {
                    ivPoints[i].setImageResource(R.drawable.chat_icon_point_choosed);
                } else {
                    ivPoints[i].setImageResource(R.drawable.chat_icon_point_unchoosed);
                }
                linearLayout.addView(ivPoints[i]);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {//position 操作哪一页的索引
                // Dots exist only when there are several pages, so this guard keeps the loop off
                // the unfilled array and hides the dot row otherwise.
                if (totalPage > 1) {
                    linearLayout.setVisibility(VISIBLE);
                    for (int i = 0; i < totalPage; i++) {
                        if (i == position) {
                            ivPoints[i].setImageResource(R.drawable.chat_icon_point_choosed);
                        } else {
                            ivPoints[i].setImageResource(R.drawable.chat_icon_point_unchoosed);
                        }
                    }
                } else {
                    linearLayout.setVisibility(GONE);
                }
            }
        });
    }


    /**
     * Subtracts dip2px(30) and twice dip2px(76) from the keyboard height and splits the rest into
     * three; with dip2px values of 250, 30 and 76 this is (250 - 30 - 152) / 3 = 22 after integer
     * division, and a height below that total gives negative spacing.
     */
    public int getVerticalSpacing(int softKeyboardHeight) {

        return ((softKeyboardHeight - Utils.dip2px(cx, 30) - Utils.dip2px(cx, 76) * 2) / 3);
    }

}
