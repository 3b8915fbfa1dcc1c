/*
 * Shows a list of strings as tappable text rows. Tapping a row posts message 145, carrying that
 * row's string, to the adapter's handler. Each click listener reads the handler field at tap time.
 * A handler later set through setHandler, or a null one, therefore also applies to rows already on
 * screen. setDataList only replaces the list reference and does not refresh the view.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.ArrayList;

public class EmojiStrAdapter extends BaseAdapter {
    ArrayList<String> sList;
    Context cx;

    LayoutInflater mInflater;
    Handler handler;

    public EmojiStrAdapter(Context context, ArrayList<String> sList, Handler h) {
        super();
        this.cx = context;
        this.sList = sList;
        this.handler = h;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<String> sList) {
        this.sList = sList;
    }

    public ArrayList<String> getDataList() {
        return this.sList;
    }

    public void setHandler(Handler h) {
        this.handler = h;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return sList != null && sList.size() > 0 ? sList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (sList != null && sList.size() > 0) {
            return sList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.emojistr_item, null);
            holder.emojiStrBtn = (TextView) convertView.findViewById(R.id.emojistr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The string is captured per bind, and the listener is replaced each time. A recycled row
        // therefore sends its current string, not the one it showed before.
        final String name = sList.get(p);
        holder.emojiStrBtn.setText(name);
        holder.emojiStrBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no handler, taps are silently ignored instead of failing.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = name;
                    msg.what = 145;
                    handler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView emojiStrBtn;

    }
}
