/*
 * Builds an AlertDialog that lists strings, with each row's text alignment taken from itemStyle.
 * The constructor stores the context, items and style. SetOnClickListener must be called before
 * showCustomListDialog, because the listener is handed to the builder when the dialog is created.
 * The returned dialog is not shown; the caller has to show it.
 */
package com.lornevo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

import java.util.List;

public class CustomListDialog {

    /**
     * These values are OR-ed with CENTER_VERTICAL into the row gravity.
     */
    public static int ITEMSTYLE_ALIGN_CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
    public static int ITEMSTYLE_ALIGN_LEFT = Gravity.LEFT;
    public int itemStyle = ITEMSTYLE_ALIGN_CENTER_HORIZONTAL;
    private List<String> list;
    private CustomListAdapter adapter;
    private DialogInterface.OnClickListener clickListener;
    private Context cx;

    public CustomListDialog(){
    }

    public CustomListDialog(Context cx, List<String> mList,int itemstype){
        this.cx = cx;
        this.list = mList;
        // A negative value keeps the centered default. Any non-negative int is accepted as is and
        // OR-ed into the row gravity.
        if (itemstype>=0){
            this.itemStyle = itemstype;
        }
    }

    public void SetOnClickListener(DialogInterface.OnClickListener listener){
        this.clickListener = listener;
    }

    public Dialog showCustomListDialog(){
        // A new adapter is built on each call, and it holds the same list reference as this
        // object.
        CustomListAdapter adapter = new CustomListAdapter(list);
        // The title is set to an empty string. The click listener receives the tapped row's
        // position as its which argument.
        Dialog dialog = new AlertDialog.Builder(this.cx).setTitle("").setAdapter(adapter,clickListener).create();

        return dialog;
    }

    class CustomListAdapter extends BaseAdapter{
        private List<String> list;
        private LayoutInflater mInflater;

        public CustomListAdapter(List<String> mList) {
            this.list = mList;
            mInflater = LayoutInflater.from(cx);
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the string.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHodler vh = null;
            // Gravity is applied only when a row is first inflated. Recycled rows reuse the holder
            // stored in the view's tag.
            if (view==null){
                vh = new ViewHodler();
                view = mInflater.inflate(R.layout.custom_listdialog_item,viewGroup,false);
                vh.tv = (TextView) view.findViewById(R.id.tv);
                vh.tv.setGravity(Gravity.CENTER_VERTICAL|itemStyle);
                view.setTag(vh);
            }else {
                vh = (ViewHodler) view.getTag();
            }
            String item = this.list.get(i);
            vh.tv.setText(item);
            return view;
        }

        class ViewHodler {
            TextView tv;
        }
    }
}
