/*
 * List adapter over week-day labels, looked up by position in a SortedMap. A label that is a key
 * in selectedMap is drawn white on a blue background, and any other is black on the normal item
 * selector. selectedMap belongs to the caller, so changes to it show up only when rows are drawn
 * again, for example after notifyDataSetChanged.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.HashMap;

import org.util.SortedMap;

public class WeekAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private SortedMap<String,String> list;
    /**
     * Only the keys are read; the Integer values are never used here.
     */
    private HashMap<String,Integer> selectedMap;
    private Handler handler;
    public WeekAdapter(Context context,Handler handler,SortedMap<String,String> list,
                       HashMap<String,Integer> selectedMap){

        this.handler = handler;
        this.list = list;
        this.selectedMap = selectedMap;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        if(list != null && list.size()>0){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the label at that position.
        if(list != null && list.size()>0){
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The TextView is looked up once per inflated row and kept in the tag for recycled rows.
        if(view == null){
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.week_item,null);
            viewHolder.titleTv = (TextView) view.findViewById(R.id.week_tv);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String week = list.get(position);
        viewHolder.titleTv.setText(week);
        // Both branches set color and background, because a recycled row may still show the other
        // state.
        if(selectedMap != null &&selectedMap.containsKey(week)){
            viewHolder.titleTv.setTextColor(Color.WHITE);
            viewHolder.titleTv.setBackgroundResource(R.drawable.drawable_blue_bg);
        }else {
            viewHolder.titleTv.setTextColor(Color.BLACK);
            viewHolder.titleTv.setBackgroundResource(R.drawable.week_item_selector);
        }

        return view;
    }
    class ViewHolder{
        TextView titleTv;
    }
}
