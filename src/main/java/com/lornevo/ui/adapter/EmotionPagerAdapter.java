package com.lornevo.ui.adapter;

import android.widget.GridView;

import java.util.List;

/**
 * Pages the emoji grids, one GridView per page.
 */
public class EmotionPagerAdapter extends MyViewPagerAdapter {

    public EmotionPagerAdapter(List<GridView> gridViews) {
        super(gridViews);
    }
}
