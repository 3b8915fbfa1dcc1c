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
import com.lornevo.activities.ShareActivity;
import com.lornevo.data.ShareDao;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.List;

/**
 * The files shared in from another app: a thumbnail for an image, a type icon for other files,
 * with name and size. The delete button sends ShareActivity.DELETE_FILE with the row position.
 */
public class ShareAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater mInflater;
    private final List<ShareDao> list;
    private final Handler handler;

    public ShareAdapter(Context context, List<ShareDao> list, Handler handler) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.note_file_item, parent, false);
            holder = new ViewHolder();
            holder.fileImg = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name_tv);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size_tv);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.file_delete_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShareDao dao = list.get(position);
        File file = new File(dao.getPath());
        String name = file.getName();
        holder.fileName.setText(name);
        holder.fileSize.setText(Utils.getResourceKBLength(file.length()));
        if ("image".equals(dao.getType())) {
            ImageOptions options = new ImageOptions.Builder().targetView(holder.fileImg).file(file).build();
            AcuImageLoader.getInstance().loadImage(context, options);
        } else {
            String extension = name.lastIndexOf(".") == -1 ? "" : name.substring(name.lastIndexOf(".") + 1);
            holder.fileImg.setImageResource(Utils.setImageViewByFileExtension(null, extension));
        }

        holder.deleteLayout.setVisibility(View.VISIBLE);
        holder.deleteLayout.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.what = ShareActivity.DELETE_FILE;
            msg.obj = position;
            handler.sendMessage(msg);
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView fileImg;
        TextView fileName;
        TextView fileSize;
        RelativeLayout deleteLayout;
    }
}
