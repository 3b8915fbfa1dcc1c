/*
 * Turns a sorted map of contact nodes into list rows. Each row shows the node's name, its value
 * and an icon for its type. When the list comes from the system book, a check box marks nodes
 * whose value is a key in the shared selection map. The caller owns both maps and reads the
 * selection state back from the same map. setDataList only swaps the row source, so the caller
 * must trigger the refresh. Rows are recycled through a ViewHolder stored as the view's tag on
 * first inflation.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.Contact.Node;
import com.lornevo.util.ContactUtil;

import java.util.HashMap;

import org.util.SortedMap;

/**
 * 联系人浏览
 *
 */
public class ContactShowAdapter extends BaseAdapter {
    Context cotext;
    SortedMap<String, Node> list;
    /**
     * Keyed by node value, not by name. It is read only in getView and only when isFromSysBook is
     * true.
     */
    HashMap<String, Node> selecedMap = null;
    LayoutInflater mInflater;
    boolean isFromSysBook;

    public ContactShowAdapter(Context context, SortedMap<String, Node> list, HashMap<String, Node> selectedMap,
                              boolean isFromSysBook) {
        super();
        this.cotext = context;
        this.list = list;
        this.selecedMap = selectedMap;
        this.isFromSysBook = isFromSysBook;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDataList(SortedMap<String, Node> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view can exist before data arrives.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty map instead of indexing into it.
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.contact_show_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_cb);
            holder.nameTv = (TextView) convertView.findViewById(R.id.node_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.node_phone);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The node is looked up by position in the sorted map, so row order follows the map's
        // order.
        final Node node = list.get(position);
        final String name = node.getName();
        final String value = node.getValue();
        holder.nameTv.setText(name);
        holder.nameTv.getPaint().setFakeBoldText(true);
        holder.phoneTv.setText(value);
        if (isFromSysBook) {
            // Selection is matched on the node's value. Two nodes with the same phone or address
            // therefore always show the same check state.
            if (selecedMap.containsKey(value)) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_default);
            }
        } else {
            // isFromSysBook is set only in the constructor, so every row of one adapter takes the
            // same branch.
            holder.checkBox.setVisibility(View.GONE);
        }
        if (node.getType() == ContactUtil.PHONE_TYPE) {
            holder.typeIcon.setBackgroundResource(R.drawable.call);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (node.getType() == ContactUtil.EMAIL_TYPE) {
            holder.typeIcon.setBackgroundResource(R.drawable.contact_by_email);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else if (node.getType() == ContactUtil.ADDRESS_TYPE) {
            holder.typeIcon.setBackgroundResource(R.drawable.contact_lookup_map);
            holder.typeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView nameTv;
        TextView phoneTv;
        ImageView typeIcon;
    }
}
