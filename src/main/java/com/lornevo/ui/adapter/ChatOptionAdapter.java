/*
 * Backs a list of chat options, each a ChatMsgType drawn as an icon and label from the
 * chat_option_item layout. Rows are recycled through a ViewHolder kept in the row's tag. Tapping a
 * row sends the Handler an empty message whose what is the row's position, so the receiver maps
 * that index back to its own copy of the list. setData only swaps the reference; the view
 * refreshes once notifyDataSetChanged is called.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ChatMsgType;

import java.util.List;

public class ChatOptionAdapter extends BaseAdapter {

    private List<ChatMsgType> list;
    private LayoutInflater mInflater;

    private Handler handler;

    public ChatOptionAdapter(Context context, List<ChatMsgType> list, Handler handler) {

        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    public void setData(List<ChatMsgType> data) {
        list = data;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked to read it.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (list != null && list.size() > 0) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chat_option_item, null);
            holder.optionIv = (ImageView) convertView.findViewById(R.id.chat_option_iv);
            holder.optionTv = (TextView) convertView.findViewById(R.id.chat_option_tv);
            convertView.setTag(holder);
        } else {

            // A recycled row already holds its views in the tag, so no findViewById lookups are
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMsgType cmt = list.get(position);
        holder.optionIv.setImageResource(cmt.getRid());
        holder.optionTv.setText(cmt.getContent());

        // The listener is replaced on every bind, so a recycled row reports its current position,
        // not the one it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the third row, for example, sends a message with what equal to 2.
                handler.sendEmptyMessage(position);
            }
        });

        return convertView;
    }

    class ViewHolder {

        ImageView optionIv;
        TextView optionTv;
    }
}
