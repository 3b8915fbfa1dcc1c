/*
 * Lists file nodes with the name, a size text and an icon chosen from the file extension. Each row
 * also has a delete area. Tapping the delete area posts message 18 with the row's position to the
 * handler given at construction. The list and the handler are used without null checks, so both
 * must be set before the adapter is attached.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.FileNode;
import com.lornevo.util.Utils;

import java.util.List;

public class FileAdapter extends BaseAdapter {
    private List<FileNode> list;
    private Context context;
    private LayoutInflater mInflater;

    private Handler handler;

    public FileAdapter(Context context, List<FileNode> list, Handler handler) {
        super();
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        newViewHolder holder;
        if (convertView == null) {
            holder = new newViewHolder();
            convertView = mInflater.inflate(R.layout.note_file_item,
                    null, false);
            holder.fileImg = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size_tv);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.file_delete_img);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.file_delete_layout);
            convertView.setTag(holder);
        } else {
            holder = (newViewHolder) convertView.getTag();
        }

        FileNode fn = list.get(position);

        String fileName = fn.getName();
        // Takes the text after the last dot. For example, "report.pdf" gives "pdf", "a.tar.gz"
        // gives "gz", "README" gives "" and "file." gives "" because the substring starts at the
        // string's length.
        String extension = fileName.lastIndexOf(".") == -1 ? "" : fileName.substring(fileName.lastIndexOf(".") + 1);

        holder.fileName.setText(fileName);
        holder.fileSize.setText(Utils.getResourceKBLength(fn.getSize()));

        // Only the returned drawable id is used; it is applied to the icon on the next line.
        int pic = Utils.setImageViewByFileExtension(null, extension);
        holder.fileImg.setImageResource(pic);

        // Set on every bind so the delete area is always shown, including on recycled rows.
        holder.deleteLayout.setVisibility(View.VISIBLE);

        // The position is captured at bind time. The handler receives the index as it was when the
        // row was last bound, so it must resolve it against that same list.
        holder.deleteLayout.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.what = 18;
            msg.obj = position;
            handler.sendMessage(msg);
        });
        return convertView;

    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    static class newViewHolder {
        ImageView fileImg;
        ImageView deleteImg;
        TextView fileName;
        TextView fileSize;
        RelativeLayout deleteLayout;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
