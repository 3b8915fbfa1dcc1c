package com.lornevo.ui;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Grid with header views, on the served GridViewWithHeaderAndFooter. Each header takes a whole
 * row of cells, and item clicks report the raw grid position, header cells included: with three
 * columns and one header the first item is position 3.
 */
public class HeaderGridView extends GridViewWithHeaderAndFooter {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        // The base class hands on positions counted from the first item; the header row's cells
        // are added back here.
        super.setOnItemClickListener(l == null ? null : (parent, view, position, id) ->
                l.onItemClick(parent, view, position + getHeaderViewCount() * getNumColumns(), id));
    }
}
