/*
 * Grid adapter for one page of stickers that draws each cell from a sticker file on external
 * storage when one exists, otherwise from the chat server through AcuImageLoader. getView builds
 * the local path from the sticker's suit id, rid and suffix, checks storage and the file, and
 * picks the loader from that result. getItemId turns a position on this page into an id across all
 * pages, using the page index and page size given at construction.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;

import org.util.SortedMap;

public class Sticker_GridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int mPargerSize;
    private int mIndex;
    /**
     * Stickers for this page, looked up by row position; the row count is its size.
     */
    SortedMap<String,StickerSortInfo> list;
    /**
     * Root folder for stored sticker files, computed once in the constructor; each sticker sits
     * under its suit id below it.
     */
    private String emojiStorePath;
    public Sticker_GridViewAdapter(Context context,SortedMap<String,StickerSortInfo> list,Handler handler,int mIndex,int mPargerSize){
        this.context = context;
        this.list = list;
        this.mIndex = mIndex;
        this.mPargerSize= mPargerSize;
        inflater = LayoutInflater.from(context);
        emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        
    }
    @Override
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        // Offsets by earlier pages: with mIndex 2, mPargerSize 21 and position 3, the id is 3 + 2
        // * 21 = 45.
        return position + mIndex * mPargerSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled cell already carries its ViewHolder as a tag, so the image view is looked up
        // only when a cell is first inflated.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sticker_item,parent,false);
            viewHolder.imageView = (ImageView)convertView.findViewById(R.id.sticker);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StickerSortInfo ei = list.get(position);
        // For suit id "s1", rid "r7" and suffix ".png", this is the store path followed by
        // "s1/r7.png".
        String localPath = emojiStorePath+ei.getSuitId()+"/"+ei.getRid()+ei.getSuffix();
        // Glide reads the local file only if storage is present and the file exists; any other
        // case falls through to the server request.
        if(Utils.isSDCardExist()&&Utils.isFileIsExist(localPath)){
            Glide.with(context)
                    .load(localPath)
                    .placeholder(R.drawable.ic_loading_rotate)
                    .into(viewHolder.imageView);
        }else {
            // The server URL uses suit id and rid but not the suffix, unlike the local path.
            String url = Conf.getAcuChatServer() + "/rest/apis/sticker/" + ei.getSuitId() + "/image/" + ei.getRid();
            ImageOptions options = new ImageOptions.Builder().targetView(viewHolder.imageView).url(url)
                    .placeHodler(R.drawable.ic_loading_rotate).withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        // Both callbacks do nothing except return false.
                        @Override
                        public boolean onLoadFailed(String msg) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            return false;
                        }
                    }).build();

            AcuImageLoader.getInstance().loadImage(context, options);
        }
        return convertView;
    }

    public class ViewHolder{
        ImageView imageView;
    }

}
