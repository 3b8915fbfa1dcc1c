/*
 * Shows a list of file messages, one row per MediaTopic, with the sender's icon and name, the send
 * time, a file-type icon and a suffix-plus-size caption. Rows are recycled through a ViewHolder
 * stored in each view's tag. getView looks up the topic for the position, reads the sender from
 * UserCacheManager by the topic's user id, and picks the file icon from the text after the last
 * dot in the file name. The sender icon is loaded through AcuImageLoader, or the placeholder is
 * set directly when the topic has no icon value.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.util.SortedMap;

public class MediaGalleryFileAdapterEx extends BaseAdapter {
    private static final String TAG = "MediaGalleryFileAdapter";

    private Context cx;
    private LayoutInflater inflater;
    /**
     * Topics in display order; when it is null the list reports zero rows.
     */
    private SortedMap<String, Topic> topicList;

    public MediaGalleryFileAdapterEx(Context cx, SortedMap<String, Topic> topicList){
        this.cx = cx;
        this.topicList = topicList;
        this.inflater = LayoutInflater.from(cx);
    }

    @Override
    public int getCount() {
        return topicList != null?topicList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty map yields null, so callers must handle a missing item.
        if(topicList !=null && topicList.size()>0){
            return topicList.get(position);
        }else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The value topicList.get returns for this position is cast to MediaTopic, so every stored
        // Topic shown here must be a MediaTopic.
        MediaTopic topic = (MediaTopic) topicList.get(position);

        ViewHolder holder = null;
        if(convertView == null){

            // Passing parent with false takes the layout parameters from the list without
            // attaching the row, since the AdapterView adds it itself.
            convertView  = inflater.inflate(R.layout.media_gallery_file_item,parent,false);
            holder = new ViewHolder();
            holder.userIv = (RoundedImageView)convertView.findViewById(R.id.creator_icon_iv);
            holder.userNameTv = (TextView)convertView.findViewById(R.id.creator_name);
            holder.msgTimeTv = (TextView)convertView.findViewById(R.id.msg_time_tv);
            holder.fileIv = (ImageView)convertView.findViewById(R.id.file_icon);
            holder.fileNameTv = (TextView)convertView.findViewById(R.id.file_name_tv);
            holder.fileSizeTv = (TextView)convertView.findViewById(R.id.file_size_tv);
            // Rounding is applied once at inflation; a recycled row keeps it, so it is not
            // repeated in the else branch.
            ImageUtil.initIv2RoundCorner(holder.userIv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sender icon and name come from the user cache, keyed by the topic's user id.
        userIconShowLogical(holder.userIv, UserCacheManager.getInstance().getUserIfExist(topic.getUserId()).getIcon());
        holder.userNameTv.setText(UserCacheManager.getInstance().getUserIfExist(topic.getUserId()).getName());
        holder.msgTimeTv.setText(TimeUtil.formatYMDTime2(topic.getCreateTime()));
        String fileName = topic.getName();
        holder.fileNameTv.setText(fileName);

        // The generic file icon is the fallback when the name has no dot or nothing follows the
        // last dot.
        int fileImageId = R.drawable.timeline_icon_others;
        String suffixStr = null;
        if(!TextUtils.isEmpty(fileName) && fileName.contains(".")){
            // Only the text after the last dot counts: "report.final.pdf" gives "pdf". "notes."
            // gives an empty suffix, which keeps the fallback icon, but suffixStr is then non-null
            // and still goes into the caption.
            suffixStr = fileName.substring(fileName.lastIndexOf(".")+1);
            if(!TextUtils.isEmpty(suffixStr))
                fileImageId = Utils.setImageViewByFileExtension(null,suffixStr);
        }


        holder.fileIv.setImageResource(fileImageId);
        // With a suffix the caption is the suffix, a space, then the size text from
        // Utils.getResourceKBLength, for example "pdf " followed by the size; without a dot in the
        // name it is the size text alone.
        String fileShowInfo = suffixStr !=null ? suffixStr + " " + Utils.getResourceKBLength(topic.getLength()) : Utils.getResourceKBLength(topic.getLength());
        holder.fileSizeTv.setText(fileShowInfo);


        return convertView;
    }

    /**
     * A value starting with "http" is loaded as given; any other value goes through
     * DataUtil.formatImageUrl first. A null or empty value clears the image and sets the
     * placeholder as the background.
     */
    private void userIconShowLogical(ImageView userIconIv,String userIconUrl){

        if(userIconUrl != null && !"".equals(userIconUrl)){

            String url = userIconUrl.startsWith("http") ? userIconUrl : DataUtil.formatImageUrl(userIconUrl);
            // The placeholder drawable is the same one used for the no-icon case below.
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(userIconIv)
                    .url(url)
                    .placeHodler(R.drawable.icon_singlechat)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        @Override
                        public boolean onLoadFailed(String url) {
                            return false;
                        }
                        @Override
                        public boolean onResourceReady() {
                            return false;
                        }
                    })
                    .build();
            AcuImageLoader.getInstance().loadImage(cx,options);
        }else {
            // Clearing the drawable first stops a recycled row from still showing the icon loaded
            // for an earlier topic.
            userIconIv.setImageDrawable(null);
            userIconIv.setBackgroundResource(R.drawable.icon_singlechat);
        }

    }

    class ViewHolder {
        ImageView fileIv;
        TextView fileNameTv;
        RoundedImageView  userIv;
        TextView userNameTv;
        TextView msgTimeTv;
        TextView fileSizeTv;
    }
}
