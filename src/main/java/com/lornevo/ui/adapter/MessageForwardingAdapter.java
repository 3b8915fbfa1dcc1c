/*
 * Renders forwarding targets from an array that can mix Contact.Node and Session objects, each row
 * showing a bold name, a second line and a checkbox. The checkbox reflects whether the item's key
 * is in the caller's selection map: contacts are keyed by their value, sessions by their id. The
 * adapter holds that map by reference, so changes the caller makes to it show the next time rows
 * are drawn.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.Contact;
import com.lornevo.data.Session;

import java.util.Map;

public class MessageForwardingAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    Context cotext;
    Object[]  objList;
    /**
     * Shared selection map owned by the caller; only its keys are read here.
     */
    Map<String,Object> selecedMap = null;

    public MessageForwardingAdapter(Context context, Object[] objs, Map<String,Object> selectedMap) {
        this.cotext = context;
        this.objList = objs;
        this.selecedMap = selectedMap;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the array; rows reflect it once the list asks for views again.
     */
    public void setDataList(Object[] objs){
        this.objList = objs;
    }

    @Override
    public int getCount() {
        return objList != null?objList.length:0;
    }

    @Override
    public Object getItem(int position) {
        if(objList !=null && objList.length>0){
            return objList[position];
        }else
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
            convertView = mInflater.inflate(R.layout.message_forwarding_select_item, null);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.cheb_mf);
            holder.nameTv = (TextView)convertView.findViewById(R.id.tv_mf_name);
            holder.valueTv = (TextView)convertView.findViewById(R.id.tv_mf_phone);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        Object obj = objList[position];

        String name;
        String value;

        if(obj instanceof Contact.Node){

            Contact.Node node = (Contact.Node)obj;

            name = node.getName();
            value = node.getValue();

            holder.nameTv.setText(name);
            holder.nameTv.getPaint().setFakeBoldText(true);
            holder.valueTv.setText(value);

            // Contacts count as selected when their value string, the same text shown on the
            // second line, is a key in the map.
            if(selecedMap.containsKey(value)){
                // Both the checked state and the button drawable are set in each branch, because a
                // recycled row would otherwise keep the previous item's selection look.
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
            }else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_default);
            }
        }else if(obj instanceof com.lornevo.data.Session){

            Session s = (Session)obj;
            name= s.getTitle();
            value = s.getDesp();
            holder.nameTv.setText(name);
            holder.nameTv.getPaint().setFakeBoldText(true);
            holder.valueTv.setText(value);
            // Sessions are matched by id rather than by the title or description shown, so two
            // sessions with the same text stay distinct.
            if(selecedMap.containsKey(s.getId())){
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_checked);
            }else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_default);
            }
        }

        return convertView;
    }


    class ViewHolder {
        CheckBox checkBox;
        TextView nameTv;
        TextView valueTv;
    }
}
