/*
 * Lists plain strings in fulltext_item rows and colours every occurrence of each highlight key
 * red. getView asks formatHightlightText for a styled copy and falls back to the raw string when
 * it returns null, which happens only when no keys are set. Keys are matched literally and
 * case-sensitively through Pattern.quote, so characters such as "." or "(" in a key are not
 * treated as regex syntax. setHighlightKeys does not redraw anything; rows pick up new keys when
 * they are next bound.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentTextAdapter extends BaseAdapter {

    private static final String TAG = "CommentTextAdapter";

    private List<String> list;
    private LayoutInflater mInflater;
    private Handler handler;
    private Context context;
    /**
     * Null or empty means no highlighting; each row then shows its plain string.
     */
    private List<String> hightlisthKeyList;

    public CommentTextAdapter(Context context, Handler handler, List<String> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setHighlightKeys(List<String> highlightKeys) {
        hightlisthKeyList = highlightKeys;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView never reads from it.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (list != null && list.size() > 0) ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fulltext_item, null);

            holder.textTv = (TextView) convertView.findViewById(R.id.text_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String text = list.get(position);

        // A null result means there are no keys, not that nothing matched; with keys but no match
        // an unstyled builder comes back.
        SpannableStringBuilder ssb = formatHightlightText(text);
        if (ssb != null) {
            holder.textTv.setText(ssb);
        } else {
            holder.textTv.setText(text);
        }

        return convertView;
    }

    /**
     * Builds a copy of the text carrying one red span per match of each key; keys are applied one
     * after another, and spans from different keys may overlap.
     */
    private SpannableStringBuilder formatHightlightText(String chattext) {

        if (hightlisthKeyList != null && hightlisthKeyList.size() != 0) {

            SpannableStringBuilder ssb = new SpannableStringBuilder(chattext);

            for (String key : hightlisthKeyList) {
                // Quoting makes the key "a.b" match only "a.b", never "axb".
                Pattern reg = Pattern.compile(Pattern.quote(key));
                // Matching runs on the original string; the builder holds the same characters, so
                // match offsets are valid span positions.
                Matcher mat = reg.matcher(chattext);

                // find resumes after each match, so one key's matches never overlap: "aa" in "aaa"
                // colours only the first two characters.
                while (mat.find()) {

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                    // A new span object is needed per match, since setting the same span again
                    // would only move it.
                    ssb.setSpan(colorSpan, mat.start(), mat.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return ssb;
        }

        return null;
    }

    class ViewHolder {

        TextView textTv;
    }
}
