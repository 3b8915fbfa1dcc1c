package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Lists the chat font size labels and checks the row whose label equals the current size.
 */
public class FontsizeAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<String> list;
    private String fontsize;

    public FontsizeAdapter(Context context, List<String> list, String fontsize) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.fontsize = fontsize;
    }

    public void setFontzize(String fontsize) {
        this.fontsize = fontsize;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        String label = list.get(position);
        row.setText(label);
        row.setChecked(label.equals(fontsize));
        return row;
    }
}
