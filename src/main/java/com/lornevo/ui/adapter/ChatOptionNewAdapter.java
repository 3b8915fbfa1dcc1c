/*
 * Shows one page of a paged grid of chat options drawn from a list shared by all pages. Page
 * mIndex covers absolute indices mIndex*mPargerSize up to that plus mPargerSize-1. getCount
 * returns the full page size whatever the list length, so the last page is padded with blank
 * cells. Tapping a filled cell sends the Handler a message with what 0 and the ChatMsgType itself
 * as obj, so the receiver needs no index lookup.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ChatMsgType;

import java.util.List;

public class ChatOptionNewAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMsgType> list;
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * mIndex is the zero-based page number and mPargerSize the number of cells on each page.
     */
    private int mIndex, mPargerSize;

    public ChatOptionNewAdapter(Context context, List<ChatMsgType> mDatas,
                                Handler handler, int mIndex, int mPargerSize) {
        this.context = context;
        this.list = mDatas;
        this.handler = handler;
        this.mIndex = mIndex;
        this.mPargerSize = mPargerSize;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count never shrinks, so a partly filled last page still lays out a full grid.
        return mPargerSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the in-page position, boxed, not the ChatMsgType.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute list index: page 2 with 8 cells per page gives position 3 the id
        // 19.
        return mIndex * mPargerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.custom_production_mode_griditem_item, null, false);
            holder.icon = convertView.findViewById(R.id.custom_production_mode_gridview_imageview);
            holder.name = convertView.findViewById(R.id.custom_production_mode_gridview_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same absolute index as getItemId; with pages of 8, a list of 10 leaves positions 2 to 7
        // of page 1 past the end.
        final int pos = position + mIndex * mPargerSize;
        if (pos < list.size()) {
            final ChatMsgType cmt = list.get(pos);
            holder.name.setText(cmt.getContent());
            holder.icon.setImageResource(cmt.getRid());
            convertView.setOnClickListener(v -> {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = cmt;
                handler.sendMessage(msg);
            });
        } else {
            holder.name.setText("");
            holder.icon.setImageDrawable(null);
            convertView.setOnClickListener(null);
        }


        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView icon;
    }


}
