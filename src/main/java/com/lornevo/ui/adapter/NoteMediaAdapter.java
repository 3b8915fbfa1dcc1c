/*
 * Shows the images and videos attached to one note as a grid of thumbnails, each fetched from the
 * server by its thumbnail resource id. The constructor fixes a square thumbnail size from the
 * device width, and picShowLogic puts that size into every request URL. getView chooses the
 * thumbnail id by node type and shows a play overlay on any node that is not an image. When a load
 * fails, a fallback drawable replaces the placeholder.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class NoteMediaAdapter extends BaseAdapter {
    private Context cx;
    private List<MediaNode> list;

    /**
     * Side of the square thumbnail in pixels. It stays 0 when the device width is not positive, so
     * requests then ask for w=0&h=0.
     */
    private int mediaThumbWidth;
    private String noteMsgId;
    private LayoutInflater mInflater;

    public NoteMediaAdapter(Context context, List<MediaNode> nodes, String noteMsgId) {
        super();
        this.cx = context;
        this.list = nodes;
        this.noteMsgId = noteMsgId;
        mInflater = LayoutInflater.from(cx);

        // Three thumbnails per row after 60 pixels of total gap: a width of 1080 gives (1080 - 60)
        // / 3 = 340.
        int deviceWidth = Utils.getDeviceWidth(context);
        if (deviceWidth>0) {
            int minGap = 60;
            mediaThumbWidth = (deviceWidth - minGap)/3;
        }
    }

    @Override
    public int getCount() {
        if (list != null && list.size()>0) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size()>0) {
            return list.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        View v;
        Log.d("GroupNoteAdapter", "sub meida getView: ");
        if (convertView == null) {
            Log.d("GroupNoteAdapter", "sub meida getView: findViewById");

            holder = new ViewHolder();

            v = mInflater.inflate(R.layout.note_media_item, parent, false);
            holder.thumbIv = (ImageView) v.findViewById(R.id.thumbnail_iv);
            holder.videoOverlayIv = (ImageView) v.findViewById(R.id.video_overlay);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // Only ImageNode and VideoNode get a thumbnail request; each supplies its own thumbnail
        // resource id.
        Node node = list.get(position);
        if (node instanceof ImageNode) {
            ImageNode imgNode = (ImageNode) node;

            picShowLogic(imgNode.getThumbRid(), holder.thumbIv);
        } else if (node instanceof VideoNode) {
            VideoNode videoNode = (VideoNode) node;
            picShowLogic(videoNode.getThumbRid(), holder.thumbIv);
        }
        // The overlay is hidden only when the type is exactly "image", so a video or any other
        // type shows it.
        if ("image".equals(node.getType())) {
            holder.videoOverlayIv.setVisibility(View.GONE);
        } else {
            holder.videoOverlayIv.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private void picShowLogic(String imgUrl, final ImageView thumbIv) {
        // Resets to the loading background first, so a recycled cell does not show the previous
        // thumbnail while the request runs.
        thumbIv.setImageResource(R.drawable.launcher_loading_bg);

        // The URL is the server base, the note id and the thumbnail id, with the thumbnail size as
        // both width and height.
        String url = Conf.getAcuChatServer() + "/rest/apis/note/" + noteMsgId
                + "/upload/" + imgUrl
                + "?w=" + mediaThumbWidth + "&h=" + mediaThumbWidth;
        ImageOptions imageOption = new ImageOptions.Builder()
                .targetView(thumbIv)
                .placeHodler(R.drawable.launcher_loading_bg)
                .url(url)
                .requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String e) {
                        // The fallback is posted to the view's own thread, because the failure
                        // callback gives no guarantee of which thread it runs on.
                        thumbIv.post(() -> Glide.with(cx).load(R.drawable.res_clear).into(thumbIv));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                })
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(cx, imageOption);
    }

    static class ViewHolder {
        ImageView thumbIv;
        ImageView videoOverlayIv;
    }
}
