/*
 * Shows search results of mixed types in one RecyclerView row layout: users, user groups, topics,
 * note messages and documents each fill the same icon, title, name, file name, detail and time
 * views in their own way. The data is a List<Object>, and bindData picks a branch by instanceof.
 * In topic, note and document titles, matched text is wrapped in #em# and $em$ markers, which
 * become red HTML. Taps and long presses go to the OnClickItemListener with the item at the row's
 * current position. The message button on a user row posts CREATE_SESSION to the Handler given by
 * setHandler.
 */
package com.lornevo.activities.searchfunc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.NewSearchFunctionResultActivity;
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

/**
 * 搜索结果
 */
public class NewSearchFunctionResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "NewSearchFunctionResult";
    /**
     * Items may be SimpleUser, SimpleUserGroup, Topic, NoteMessage or DocumentDao. Any other type
     * gets the default placeholder icon and an empty title.
     */
    private List<Object> list;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor. User rows compare against it to hide the message button on the
     * current user's own entry, so it must be non-null by the time rows bind.
     */
    private SimpleUser loginer;
    private Context context;

    private Handler handler;

    /**
     * Replaces only the list reference. The caller must notify the adapter for rows to redraw,
     * while the click handlers read the new list immediately.
     */
    public void setData(List<Object> data) {
        list = data;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public NewSearchFunctionResultAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every item type uses this one layout. getItemViewType is not overridden, so every holder
        // is this ViewHolder.
        View view = mInflater.inflate(R.layout.searchfuntion_result_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Object obj = list.get(position);
        if (viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).bindData(obj);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (null != list && list.size() > 0) {
            return list.size();
        }
        return 0;
    }


    /**
     * Each holder looks its views up once; bindData then reuses them for whatever item type lands
     * on the row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView sessionIcon;
        ImageView shockIv;
        TextView deletedTv;//删除
        TextView nameTv;
        TextView titleTv;
        TextView fileNameTv;
        TextView subTitleTv;
        TextView timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            sessionIcon = itemView.findViewById(R.id.session_icon_iv);
            ImageUtil.initIv2RoundCorner(sessionIcon);
            shockIv = itemView.findViewById(R.id.shock_iv);
            deletedTv = itemView.findViewById(R.id.shock_deleteTv);
            nameTv = itemView.findViewById(R.id.name_tv);
            titleTv = itemView.findViewById(R.id.session_title_tv);
            fileNameTv = itemView.findViewById(R.id.session_filename_tv);
            subTitleTv = itemView.findViewById(R.id.session_detail_tv);
            timeTv = itemView.findViewById(R.id.search_resutl_itme_time_tv);
            Utils.setMaxTvLength(titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);


            // The listener is set once per holder, so it reads the item through getAdapterPosition
            // at click time instead of capturing the bound item. NO_POSITION, which occurs while a
            // row is being removed or before layout, is ignored.
            itemView.setOnClickListener((v)->{
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Object obj = list.get(position);
                if (mOnClickItemListener != null) {
                    mOnClickItemListener.clickItem(obj);
                }
            });

            // The listener's result becomes the long-click consumed flag. With no listener, or no
            // valid position, the event is not consumed.
            itemView.setOnLongClickListener((v)->{
                if (mOnClickItemListener != null) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    Object obj = list.get(position);
                    return mOnClickItemListener.longClickItem(obj);
                }
                return false;
            });
        }

        void bindData(Object obj) {
            // Rows are recycled, so these views are reset before every bind and each branch
            // shows only what it needs.
            fileNameTv.setVisibility(View.GONE);
            deletedTv.setVisibility(View.GONE);
            shockIv.setVisibility(View.GONE);
            int resourceId = R.drawable.default_header;
            String iconUrlStr = null;
            String nameStr = null;
            String detailStr = null;
            Long time = null;
            Logger.t(TAG).d("obj:"+obj);

            // Users and groups show a plain title with no name or detail line. The message button
            // appears only for users other than loginer.
            if (obj instanceof SimpleUser) {
                nameTv.setVisibility(View.GONE);
                subTitleTv.setVisibility(View.GONE);
                resourceId = R.drawable.icon_singlechat;
                SimpleUser singleUser = (SimpleUser) obj;
                nameStr = singleUser.getName();
                iconUrlStr = singleUser.getIcon();
                if (!singleUser.getId().equals(loginer.getId())) {
                    shockIv.setVisibility(View.VISIBLE);
                    shockIv.setBackgroundResource(R.drawable.userprofile_message);
                }
                // The listener is attached even on the current user's row, where the button stays
                // hidden.
                shockIv.setOnClickListener((v)->{
                    // Posts CREATE_SESSION carrying the user id to the handler from setHandler.
                    // That handler must be set before a row can be clicked.
                    Message msg = handler.obtainMessage();
					msg.what = NewSearchFunctionResultActivity.CREATE_SESSION;
                    msg.obj=singleUser.getId();
                    handler.sendMessage(msg);
                });
            } else if (obj instanceof SimpleUserGroup) {
                nameTv.setVisibility(View.GONE);
                subTitleTv.setVisibility(View.GONE);
                resourceId = R.drawable.icon_groupchat;
                SimpleUserGroup group = (SimpleUserGroup) obj;
                nameStr = group.getName();
                iconUrlStr = group.getIcon();
            } else if (obj instanceof Topic) {
                nameTv.setVisibility(View.VISIBLE);
                subTitleTv.setVisibility(View.VISIBLE);
                resourceId = R.drawable.icon_groupchat2;
                Topic topic = (Topic) obj;
                // The same object is cast to both Topic and TextTopic, so any Topic in the list
                // must be a TextTopic. The title is the topic text, or else the highlighted file
                // name.
                TextTopic textTopic = (TextTopic) obj;
                nameStr = textTopic.getText() != null ? textTopic.getText() : textTopic.getSearchedHighLightFileName();
                if (topic.isSearchDeleted()) {
                    deletedTv.setVisibility(View.VISIBLE);
                } else {
                    deletedTv.setVisibility(View.GONE);
                }
                nameTv.setText(topic.getUser() != null ? topic.getUser().getName() : null);
                if (topic.getUser() != null) {
                    iconUrlStr = topic.getUser().getIcon();
                }
                detailStr = "From: " + topic.getSearchTeTitle();
                time = topic.getCreateTime();
                if (topic.getFileName() != null) {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), topic.getFileName()));
                }

            } else if (obj instanceof NoteMessage) {
                nameTv.setVisibility(View.VISIBLE);
                subTitleTv.setVisibility(View.VISIBLE);
                resourceId = R.drawable.icon_singlechat;
                NoteMessage note = (NoteMessage) obj;
                String teTitle = note.getTeTitle();
                nameStr = note.getSearchedHighLightContent() != null ? note.getSearchedHighLightContent() : note.getSearchedHighLightRName();
                // Without teTitle, the detail falls back to the creator's name, or to "From:"
                // alone when there is no creator.
                if (teTitle == null) {
                    detailStr = "From:" + (note.getCreator() != null ? note.getCreator().getName() : "");
                } else {
                    detailStr = "From: " + teTitle;
                }

                time = note.getCreateTime();
                SimpleUser user = note.getCreator();
                if (user != null) {
                    iconUrlStr = user.getIcon();
                }
                nameTv.setText(user != null ? user.getName() : null);
                if (note.getFileName() != null) {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), note.getFileName()));
                }
            } else if (obj instanceof DocumentDao) {
                DocumentDao mFileTopic = (DocumentDao) obj;
                resourceId = R.drawable.icon_singlechat;
                nameTv.setVisibility(View.VISIBLE);

                nameTv.setText(mFileTopic.getUser() != null ? mFileTopic.getUser().getName() : null);
                // The view is shown first and then hidden again when the file name is null or
                // empty, so only a non-empty name produces the label.
                fileNameTv.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mFileTopic.getFileName())) {
                    fileNameTv.setVisibility(View.GONE);
                } else {
                    fileNameTv.setVisibility(View.VISIBLE);
                    fileNameTv.setText(String.format("%s%s", context.getString(R.string.fileNmae), mFileTopic.getFileName()));
                }

                // Prefers the highlighted content so the match markers reach the title, and
                // otherwise falls back to the plain document name.
                if (mFileTopic.getSearchedHighLightContent() != null) {
                    nameStr = mFileTopic.getSearchedHighLightContent();
                } else {
                    nameStr = mFileTopic.getName();
                }
                subTitleTv.setVisibility(View.VISIBLE);
                detailStr = "From:" + mFileTopic.getTitle();
                time = mFileTopic.getCreateTime();
                SimpleUser user = mFileTopic.getUser();
                if (user != null) {
                    iconUrlStr = user.getIcon();
                }
            }

            // Only topics, notes and documents set a time, so user and group rows hide the time
            // view.
            if (time != null) {
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(TimeUtil.formatTime(time));
            } else {
                timeTv.setVisibility(View.GONE);
            }

            if (obj instanceof Topic || obj instanceof NoteMessage || obj instanceof DocumentDao) {
                if (nameStr != null) {
                    // Example: a#em#foo$em$b becomes a<font color="#ff0000">foo</font>b, so
                    // Html.fromHtml draws foo in red. The dollar signs are escaped because
                    // replaceAll takes a regex, in which $ is an end anchor.
                    String newString = nameStr.replaceAll("\\$em\\$", "</font>").replaceAll("#em#", "<font color=\"#ff0000\">");
                    titleTv.setText(Html.fromHtml(newString));
                } else {
                    titleTv.setText(null);
                }
            }else {
                // Users and groups get plain text, so their names are not parsed as HTML.
                titleTv.setText(nameStr);
            }

            // When detailStr is null, the recycled view keeps its previous text. User and group
            // rows, which leave it null, hide subTitleTv.
            if (detailStr != null) {
                subTitleTv.setText(detailStr);
            }
            thePicShowLogic(sessionIcon, resourceId, iconUrlStr);
        }
    }

    /**
     * Passes the icon URL through DataUtil.formatImageUrl, then loads it into iv through
     * AcuImageLoader, with resourceId as the placeholder and withCustomHeader set. A null URL is
     * handed to formatImageUrl as is.
     */
    private void thePicShowLogic(ImageView iv, int resourceId, String iconUrlStr) {
        Logger.t(TAG).d("iconStr:"+iconUrlStr);
        String iconStr = DataUtil.formatImageUrl(iconUrlStr);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .targetView(iv)
                .placeHodler(resourceId)
                .url(iconStr)
                .withCustomHeader(true)
                .build();
        AcuImageLoader.getInstance().loadImage(context, imageOptions);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items move.
        return position;
    }

    /**
     * Can be set after rows exist, since the click handlers read mOnClickItemListener at click
     * time.
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    //点击接口
    public interface OnClickItemListener {
        /**
         * Receives the raw list item, so the receiver must check its type the way bindData does.
         */
        void clickItem(Object data);

        /**
         * Returning true consumes the long press.
         */
        boolean longClickItem(Object data);
    }

    /**
     * Stays null until setOnClickItemListener is called; both click handlers check for null.
     */
    private OnClickItemListener mOnClickItemListener;

}
