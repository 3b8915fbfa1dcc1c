/*
 * Shows a list of text strings, each rendered with emoji handling in a link-aware text view.
 * Phone, mail and web links inside the text open through CheckAppInstalledUtil's helpers. A click
 * on the text view sends empty message 155 to the handler given at construction. The list is set
 * only in the constructor, and there is no setter to swap it later.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.conference.CheckAppInstalledUtil;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

import java.util.List;

public class FullTextAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private Handler handler;
    private List<String> list;

    public FullTextAdapter(Context context, Handler handler, List<String> list) {
        super();
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fulltext_item, null);
            holder.textTv = (AcuTextView) convertView.findViewById(R.id.text_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String text = list.get(position);
        // The text is converted on every bind, so emoji rendering always matches the current row's
        // string.
        holder.textTv.setText(EmojiUtil.handlerEmojiText(text, context));
        // Reinstalled on each bind. The listener uses only the adapter's context and the link text
        // passed in, not the row's position.
        holder.textTv.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
            @Override
            public void onTelLinkClick(String phoneNumber) {
                CheckAppInstalledUtil.openPhoneNumber(context, phoneNumber);
            }

            @Override
            public void onMailLinkClick(String mailAddress) {
                CheckAppInstalledUtil.openMailNumber(context, mailAddress);
            }

            @Override
            public void onWebUrlLinkClick(String url) {
                CheckAppInstalledUtil.openUrl(context, url);
            }
        });
        // The handler is called without a null check, so the adapter must be built with a non-null
        // handler.
        holder.textTv.setOnClickListener(v -> handler.sendEmptyMessage(155));
        return convertView;

    }

    class ViewHolder {
        AcuTextView textTv;
    }
}
