/*
 * Backs a list view with a mixed list of nodes, giving each row one of four layouts chosen from
 * the node's type string: text, location, image or video. getView asks getItemViewType for the row
 * kind, then either inflates that kind's layout and stores a matching holder as the view tag, or
 * takes the holder back from a recycled view. It then casts the node to the subclass for that kind
 * and fills the holder's single view. Image rows try the full image file first and fall back to
 * the thumbnail or a loading drawable, while video rows only ever show a thumbnail. Both file
 * directories are resolved once in the constructor.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

/**
 * 富文本列表适配器
 */
public class RichNodeAdapter extends BaseAdapter {

    /**
     * Row kind constants 0 to 3; ListView uses them as indexes into its recycle pools, so they
     * must stay below the count returned by getViewTypeCount.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;

    private Context context;
    private LayoutInflater mInflater;
    private Handler handler;
    //显示数据
    private List<Node> list;

    /**
     * Directory prefixes that getView joins directly with a resource id and ".jpg", so for
     * resource id r the full image path is imageStorePath + r + ".jpg".
     */
    private String imageStorePath;
    private String thumbnailStorePath;

    public RichNodeAdapter(Context ctx, Handler handler, List<Node> dataList) {
        this.context = ctx;
        mInflater = LayoutInflater.from(context);
        this.handler = handler;
        this.list = dataList;

        imageStorePath = DataUtil.getImagePath(Utils.getSDAbsPath());
        thumbnailStorePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());

    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never reached in that case.
        if (list == null || list.size() <= 0)
            return 0;
        return list.size();
    }

    @Override
    //返回的对象
    public Object getItem(int arg0) {
        // Returns null on an empty list; otherwise the position goes straight to list.get.
        if (list != null && list.size() > 0) {
            return list.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four distinct values getItemViewType can return, or recycled views could
        // be handed to the wrong row kind.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type string other than the four known ones falls through to 0, the same kind as
        // "description".
        Node node = list.get(position);
        // 显示哪一个列表样式
        if ("description".equals(node.getType())) {
            return TYPE_1;
        } else if ("location".equals(node.getType())) {
            return TYPE_2;
        } else if ("image".equals(node.getType())) {
            return TYPE_3;
        } else if ("video".equals(node.getType())) {
            return TYPE_4;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        // A fresh row is inflated for its kind and keeps its holder as the tag; later rows of the
        // same kind may get this view back as convertView.
        if (convertView == null) {
            if (type == TYPE_1) {
                holder1 = new ViewHolder1();

                convertView = mInflater.inflate(R.layout.rich_text_item, null);
                holder1.descTv = (TextView) convertView.findViewById(R.id.rich_tv);
                convertView.setTag(holder1);
            } else if (type == TYPE_2) {
                holder2 = new ViewHolder2();

                convertView = mInflater.inflate(R.layout.rich_location_item, null);
                holder2.locationTv = (TextView) convertView.findViewById(R.id.rich_location_tv);
                convertView.setTag(holder2);
            } else if (type == TYPE_3) {
                holder3 = new ViewHolder3();

                convertView = mInflater.inflate(R.layout.rich_image_item, null);
                holder3.imageIv = (ImageView) convertView.findViewById(R.id.rich_image_iv);

                convertView.setTag(holder3);
            } else if (type == TYPE_4) {
                holder4 = new ViewHolder4();

                convertView = mInflater.inflate(R.layout.rich_video_item, null);
                holder4.videoIv = (ImageView) convertView.findViewById(R.id.rich_video_iv);

                convertView.setTag(holder4);
            }

        } else {
            // tag是任意类型的对象，是个对象就强制转换，所以需要根据类别判断要转化成什么类型
            if (type == TYPE_1) {
                // ListView only passes back a convertView that was built for the same view type,
                // so the tag cast matches the kind computed above.
                holder1 = (ViewHolder1) convertView.getTag();
            } else if (type == TYPE_2) {
                holder2 = (ViewHolder2) convertView.getTag();
            } else if (type == TYPE_3) {
                holder3 = (ViewHolder3) convertView.getTag();
            } else if (type == TYPE_4) {
                holder4 = (ViewHolder4) convertView.getTag();

            }

        }

        Node node = list.get(position);

        if (type == TYPE_1) {
            TextNode textNode = (TextNode) node;
            holder1.descTv.setText(textNode.getText());
        } else if (type == TYPE_2) {
            LocationNode locationNode = (LocationNode) node;
            String locationTxt;
            // The place name is preferred; without one the text is "longitude, latitude", for
            // example longitude 116.4 and latitude 39.9 give "116.4, 39.9".
            if (locationNode.getName() != null) {
                locationTxt = locationNode.getName();
            } else {
                locationTxt = locationNode.getLongitude() + ", " + locationNode.getLatitude();
            }


            holder2.locationTv.setText(locationTxt);
        } else if (type == TYPE_3) {
            ImageNode imageNode = (ImageNode) node;

            // The full image and the thumbnail use different ids: getResourceId for the first,
            // getThumbRid for the second.
            String imgPath = imageStorePath + imageNode.getResourceId() + ".jpg";
            String thumbPath = thumbnailStorePath + imageNode.getThumbRid() + ".jpg";

            LocalPicLogic(holder3.imageIv, imgPath, thumbPath);

        } else if (type == TYPE_4) {
            VideoNode videoNode = (VideoNode) node;

            String thumbPath = thumbnailStorePath + videoNode.getThumbRid() + ".jpg";

            LocalVideoPicLogic(holder4.videoIv, thumbPath);
        }

        return convertView;
    }

    /**
     * 加载本地图片
     *
     * @param chatPictureIv      iv容器
     * @param sourceFilePath     原本文件路径
     * @param thumbnailFilePath  缩略图文件路径
     */
    private void LocalPicLogic(ImageView chatPictureIv,
                               String sourceFilePath, String thumbnailFilePath) {
        // Always false here, and the same value is passed to both getBitmap calls.
        Boolean forceRef = false;
        Bitmap bitmap = null;
        // The full image is only requested when its file exists on disk.
        if (sourceFilePath != null && Utils.isFileIsExist(sourceFilePath)) {
            // 加载原图
            bitmap = BitmapCache.getInstance().getBitmap(sourceFilePath, sourceFilePath,
                            forceRef, 5f, null, 10);
        }

        // Fallback order: the full image, then the thumbnail if its file exists, then the loading
        // drawable.
        if (bitmap == null) {
            // 显示缩略图
            if (Utils.isFileIsExist(thumbnailFilePath)) {
                // Called with the thumbnail path and the loading drawable before the thumbnail
                // bitmap is requested.
                DataUtil.judgeLocalImageFile(thumbnailFilePath, chatPictureIv, R.drawable.launcher_loading_bg);

                bitmap = BitmapCache.getInstance().getBitmap(thumbnailFilePath, thumbnailFilePath,
                                forceRef, 5f, R.drawable.launcher_loading_bg, 9);
            } else {
                chatPictureIv.setImageResource(R.drawable.launcher_loading_bg);
            }
        }

        // A bitmap found by either step replaces whatever the fallback step put into the view.
        if (bitmap != null)
            chatPictureIv.setImageBitmap(bitmap);

    }

    /**
     * 加载本地视频缩略图
     *
     * @param chatPictureIv      iv容器
     * @param thumbnailFilePath  缩略图文件路径
     */
    private void LocalVideoPicLogic(ImageView chatPictureIv,
                               String thumbnailFilePath) {
        // Unlike image rows, there is no file existence check before asking the cache for the
        // thumbnail.
        Bitmap thumbnail = BitmapCache.getInstance().getBitmap(thumbnailFilePath, thumbnailFilePath, false,
                5f, R.drawable.launcher_loading_bg, null);
        // Called with the same path and drawable after the bitmap is requested, so a non-null
        // bitmap set below is applied last.
        DataUtil.judgeLocalImageFile(thumbnailFilePath, chatPictureIv, R.drawable.launcher_loading_bg);

        if (thumbnail != null)
            chatPictureIv.setImageBitmap(thumbnail);

    }

    /**
     * Each holder keeps the one view that its layout's row fills, so getView does not call
     * findViewById again on recycled rows.
     */
    class ViewHolder1 {
        TextView descTv; //描述文字
    }

    class ViewHolder2 {
        TextView locationTv; //位置文字
    }

    class ViewHolder3 {
        ImageView imageIv; //照片容器，照片
    }

    class ViewHolder4 {
        ImageView videoIv; //视频缩略图容器
    }
}
