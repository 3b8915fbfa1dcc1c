/*
 * Renders mixed search results in one row layout: users, groups, topics, note messages and
 * documents. getView reuses a tagged ViewHolder, hides the optional views, then branches on the
 * item's runtime class to work out the title, subtitle, time, avatar string and default icon, and
 * applies them in shared code at the end. Titles of topics, notes and documents carry #em# and
 * $em$ markers, which are replaced with red font tags and rendered as HTML. The handler given to
 * setHandler receives a CREATE_SESSION message with a user's id when the message icon on another
 * user's row is tapped. Avatars go through AcuImageLoader with a placeholder picked per result
 * class.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.SearchFunctionResultActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.util.List;

public class SearchFunctionResultAdapter extends BaseAdapter {
    /**
     * Log tag used with Logger.t for the item and icon traces below.
     */
    private static final String TAG = "SearchFunctionResultAda";
    /**
     * Holds results of several classes; an item of any other class skips every branch in getView
     * and gets a null title and the default_header placeholder.
     */
    private List<Object> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Current user, read once at construction and compared with user results so the message icon
     * is hidden on the user's own row.
     */
    private SimpleUser loginer;

    public SearchFunctionResultAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }

    /**
     * Must be set before a message icon on a user row is tapped, since the click listener calls
     * handler.obtainMessage directly.
     */
    private Handler handler;

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<Object> list) {
        this.list = list;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        if (list == null || list.size() <= 0)
            return 0;
        return list.size();
    }

    @Override
    //返回的对象
    public Object getItem(int arg0) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.searchfuntion_result_item,null);
            holder.sessionIcon = (RoundedImageView) convertView.findViewById(R.id.session_icon_iv);
            ImageUtil.initIv2RoundCorner(holder.sessionIcon);
            holder.shockIv = (ImageView) convertView.findViewById(R.id.shock_iv);
            //"已删除"按钮
            holder.deletedTv = (TextView) convertView.findViewById(R.id.shock_deleteTv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
            holder.fileNameTv = (TextView) convertView.findViewById(R.id.session_filename_tv);
            holder.subTitleTv = (TextView) convertView.findViewById(R.id.session_detail_tv);
            //展示时间
            holder.timeTv= (TextView)convertView.findViewById(R.id.search_resutl_itme_time_tv);
            // Applied once per inflated row; reused rows keep the limit because the holder and
            // title view are shared.
            Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object obj = list.get(position);
        //listView item 显示的名称
        String shownAdapterText = null;
        // 头像处理，文件类型处理
        String iconStr = null;
        //展示第二行日子
        String showAdapterText2 = null;
        int imgIds = R.drawable.default_header;
        //添加时间
        Long timeText = null;
        // These views are reset on every bind because a recycled row may still show them from a
        // previous result of another class.
        holder.fileNameTv.setVisibility(View.GONE);
        // 默认隐藏条目中的震动按钮
        holder.shockIv.setVisibility(View.GONE);
        holder.deletedTv.setVisibility(View.GONE);
        Logger.t(TAG).d("obj:"+obj);
        //好友搜索
        if (obj instanceof SimpleUser) {
            holder.nameTv.setVisibility(View.GONE);
            holder.subTitleTv.setVisibility(View.GONE);
            SimpleUser userInfo = (SimpleUser) obj;
            shownAdapterText = userInfo.getName();
            iconStr = userInfo.getIcon();
            // The icon is shown only for other users; on the current user's row it stays hidden
            // from the reset above.
            if(!userInfo.getId().equals(loginer.getId())){
                holder.shockIv.setVisibility(View.VISIBLE);
                holder.shockIv.setBackgroundResource(R.drawable.userprofile_message);
            }
            // The listener is set again on every bind, so a recycled row sends the id of the user
            // it now shows, not the one it was built for.
            holder.shockIv.setOnClickListener(v -> {
                Message msg = handler.obtainMessage();
                msg.what =SearchFunctionResultActivity.CREATE_SESSION;
                msg.obj=userInfo.getId();
                handler.sendMessage(msg);
            });
            imgIds = R.drawable.icon_singlechat;
        } else if (obj instanceof SimpleUserGroup) {
            holder.nameTv.setVisibility(View.GONE);
            holder.subTitleTv.setVisibility(View.GONE);
            SimpleUserGroup sugInfo = (SimpleUserGroup) obj;
            shownAdapterText = sugInfo.getName();
            iconStr = sugInfo.getIcon();
            imgIds = R.drawable.icon_groupchat;
        } else if (obj instanceof Topic) {
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.subTitleTv.setVisibility(View.VISIBLE);
            Topic topic = (Topic) obj;
            // Each Topic result is cast to TextTopic; its text is preferred, and the highlighted
            // file name is used when the text is null.
            TextTopic textTopic=(TextTopic) topic;
            if(textTopic.getText() !=null){
                shownAdapterText = textTopic.getText();
            }else{
                shownAdapterText =textTopic.getSearchedHighLightFileName();
            }
            //已删除按钮的显示
            if(((Topic)obj).isSearchDeleted()){
                holder.deletedTv.setVisibility(View.VISIBLE);
            }else{
                holder.deletedTv.setVisibility(View.GONE);
            }
            //获取展示的人名称
            holder.nameTv.setText(topic.getUser() != null ? topic.getUser().getName() : null);
            // Subtitle is "From: " plus the topic's search title, with a space after the colon.
            showAdapterText2 = "From: " + topic.getSearchTeTitle();
            timeText = topic.getCreateTime();
            // The file name line appears only when the topic has a file; otherwise it stays hidden
            // from the reset.
            if (topic.getFileName() != null) {
            holder.fileNameTv.setVisibility(View.VISIBLE);
            holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),topic.getFileName()));
            }
            if (topic.getUser() != null) {
                iconStr = topic.getUser().getIcon();
            }

            imgIds = R.drawable.icon_groupchat2;
        } else if (obj instanceof NoteMessage) {
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.subTitleTv.setVisibility(View.VISIBLE);
            NoteMessage noteMessage = (NoteMessage) obj;
            String title = noteMessage.getTeTitle();
            if (noteMessage.getSearchedHighLightContent() != null) {
                shownAdapterText = noteMessage.getSearchedHighLightContent();
            } else {
                shownAdapterText = noteMessage.getSearchedHighLightRName();
            }
          // With no title the subtitle becomes "From:" directly followed by the creator's name, or
          // just "From:" when there is no creator.
          if(title == null){
              showAdapterText2 = "From:"+(noteMessage.getCreator() != null ? noteMessage.getCreator().getName() : "");
          }else{
              showAdapterText2 = "From: "+title;
          }
            timeText = noteMessage.getCreateTime();
            SimpleUser creator = noteMessage.getCreator();
            if (creator != null) {
                iconStr = creator.getIcon();
            }
            holder.nameTv.setText(creator != null ? creator.getName() : null);
            if (noteMessage.getFileName() != null) {
                holder.fileNameTv.setVisibility(View.VISIBLE);
                holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),noteMessage.getFileName()));
            }
            imgIds = R.drawable.icon_singlechat;
        } else if (obj instanceof DocumentDao) {
            DocumentDao documentDao = (DocumentDao) obj;
            holder.nameTv.setVisibility(View.VISIBLE);
            holder.nameTv.setText(documentDao.getUser() != null ? documentDao.getUser().getName() : null);
            // Made visible, then hidden again below when the file name is null or empty.
            holder.fileNameTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(documentDao.getFileName())) {
                holder.fileNameTv.setVisibility(View.GONE);
            } else {
                holder.fileNameTv.setVisibility(View.VISIBLE);
                holder.fileNameTv.setText(String.format("%s%s",context.getString(R.string.fileNmae),documentDao.getFileName()));
            }
            if (documentDao.getSearchedHighLightContent() != null) {
                shownAdapterText = documentDao.getSearchedHighLightContent();
            } else {
                shownAdapterText = documentDao.getName();
            }
            holder.subTitleTv.setVisibility(View.VISIBLE);
            showAdapterText2 = "From:"+ documentDao.getTitle();
            timeText = documentDao.getCreateTime();
            SimpleUser sendUser = documentDao.getUser();
            if (sendUser != null)
                iconStr = sendUser.getIcon();
            imgIds = R.drawable.icon_singlechat;
        }
       // Users and groups never set a time, so their rows hide the time view.
       if(timeText == null ){
            holder.timeTv.setVisibility(View.GONE);
       }else{
           holder.timeTv.setVisibility(View.VISIBLE);
           holder.timeTv.setText(TimeUtil.formatTime(timeText));
       }
        // Markers become HTML before rendering: "a #em#b$em$" becomes "a <font
        // color="#ff0000">b</font>", showing b in red. The $ signs are escaped because replaceAll
        // takes a regular expression, where $ is an anchor.
        if (obj instanceof Topic || obj instanceof NoteMessage) {
            // textSearch高亮处理
            if (shownAdapterText != null) {
                shownAdapterText = shownAdapterText.replaceAll("\\$em\\$", "</font>");
                shownAdapterText = shownAdapterText.replaceAll("#em#", "<font color=\"#ff0000\">");
                holder.titleTv.setText(Html.fromHtml(shownAdapterText));
            }
        } else if (obj instanceof DocumentDao) {
            if (shownAdapterText != null) {
                shownAdapterText = shownAdapterText.replaceAll("\\$em\\$", "</font>");
                shownAdapterText = shownAdapterText.replaceAll("#em#", "<font color=\"#ff0000\">");
                holder.titleTv.setText(Html.fromHtml(shownAdapterText));
            }
        } else {
            // User and group names are shown as plain text, so no markers are processed.
            holder.titleTv.setText(shownAdapterText);
        }

        // Left untouched when null; user and group rows hide the subtitle view anyway.
        if (showAdapterText2 != null) {
            holder.subTitleTv.setText(showAdapterText2);
        }

        // The avatar string may be null, for example for a topic without a user, in which case
        // only the placeholder is guaranteed to come from this row's class.
        thePicShowLogic(holder.sessionIcon, imgIds, iconStr);

        return convertView;
    }

    /**
     * Turns the avatar string into a URL with DataUtil.formatImageUrl, then passes the target
     * view, the placeholder and that URL to AcuImageLoader, with the custom header flag on.
     */
    private void thePicShowLogic(ImageView imageView, int defaultIconRes, String portrait) {
        Logger.t(TAG).d("iconStr:"+portrait);
        //获取访问URL
        String iconUrl = DataUtil.formatImageUrl(portrait);
            //构建ImageOptions对象
            ImageOptions options = new ImageOptions.Builder()
                    .targetView(imageView)
                    .placeHodler(defaultIconRes)
                    .url(iconUrl)
                    .withCustomHeader(true)
                    .build();
        //显示头像
            AcuImageLoader.getInstance().loadImage(context, options);
    }

    /**
     * listview单项ViewCache
     */
    class ViewHolder {
        RoundedImageView sessionIcon;
        ImageView shockIv;
        TextView titleTv;
        TextView deletedTv;
        TextView nameTv;
        TextView fileNameTv; //若有文件，文件名称显示
        TextView subTitleTv;
        TextView timeTv;
    }


}
