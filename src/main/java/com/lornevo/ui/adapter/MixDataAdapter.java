package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.SortedMap;

/**
 * Mixed list of conversation topics (TopicEntity) and link items (UrlEntity), read by position
 * from a sorted map. Each kind has its own view type and holder, but both inflate the same row
 * layout. Taps and long presses are passed to the handler as messages.
 */
public class MixDataAdapter extends BaseAdapter {



    private Context context;
    private Handler handler;
    private LayoutInflater mInflater;
    private SortedMap<String, DataObject> list;
    private int typeBackground;
    private String hilightKey;

    private SimpleUser loginer;
    private String oemName;

    /**
     * These values index the list's view recycler, so they must stay within 0 ..
     * getViewTypeCount() - 1.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    private static final int TYPE_BACKGROUND_WHITE = 0;
    public  static final int TYPE_BACKGROUND_GRAY = 1;

    public MixDataAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        mInflater = LayoutInflater.from(context);
        this.loginer = Runtime.getInstance().getCurrentUser();
        this.oemName = context.getString(R.string.oem_name);

    }

    /**
     * Keeps the given map and does not notify; call notifyDataSetChanged afterwards.
     */
    public void setMixData(SortedMap<String, DataObject> data){
        this.list = data;
    }

    public void setHilightKey(String key){
        this.hilightKey = key;
    }

    /**
     * Only TYPE_BACKGROUND_WHITE, which is also the default, sets topic row backgrounds and the
     * pin icon. Any other value leaves both unchanged.
     */
    public void setViewBgSelector(int type){
        this.typeBackground = type;
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size():0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        } else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Entries of neither kind fall back to TYPE_1 and are then cast to TopicEntity in getView. The
     * map must therefore hold only these two kinds.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_1;
        DataObject obj = list.get(position);
        if (obj instanceof TopicEntity) {
            type = TYPE_1;
        } else if (obj instanceof UrlEntity) {
            type = TYPE_2;
        }
        return type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TopicEntity te = null;
        UrlEntity ue = null;

        DataObject obj = list.get(position);
        ViewHolder holder = null;
        ViewHolderEx holderEx = null;

        int type = getItemViewType(position);

        if (convertView == null) {

            if (type == TYPE_1) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.mix_data_item, parent, false);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.mixitem_root_layout);
                holder.unreadNum = (TextView) convertView.findViewById(R.id.session_unread_tv);
                holder.sessionIcon = (RoundedImageView) convertView.findViewById(R.id.session_icon_iv);
                holder.newNoteIv = (ImageView) convertView.findViewById(R.id.newnote_iv);
                holder.locationIv = (ImageView) convertView.findViewById(R.id.telist_locaton_iv);
                holder.detrustIv = (ImageView) convertView.findViewById(R.id.telist_destruct_iv);
                holder.disturbIv = (ImageView) convertView.findViewById(R.id.telist_disturb_iv);
                holder.topIv = (ImageView) convertView.findViewById(R.id.telist_top_iv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
                holder.lastMsgTv = (TextView) convertView.findViewById(R.id.session_lastmsgstr);
                holder.timeTv = (TextView) convertView.findViewById(R.id.session_time);
                holder.urlTypeTv = (TextView) convertView.findViewById(R.id.session_urltype_tv);
                ImageUtil.initIv2RoundCorner(holder.sessionIcon);
                convertView.setTag(holder);
            } else if (type == TYPE_2) {

                holderEx = new ViewHolderEx();
                convertView = mInflater.inflate(R.layout.mix_data_item, parent, false);
                holderEx.rootLayout = (RelativeLayout) convertView.findViewById(R.id.mixitem_root_layout);
                holderEx.unreadNum = (TextView) convertView.findViewById(R.id.session_unread_tv);
                holderEx.sessionIcon = (RoundedImageView) convertView.findViewById(R.id.session_icon_iv);
                holderEx.newNoteIv = (ImageView) convertView.findViewById(R.id.newnote_iv);
                holderEx.locationIv = (ImageView) convertView.findViewById(R.id.telist_locaton_iv);
                holderEx.disturbIv = (ImageView) convertView.findViewById(R.id.telist_disturb_iv);
                holderEx.topIv = (ImageView) convertView.findViewById(R.id.telist_top_iv);
                holderEx.titleTv = (TextView) convertView.findViewById(R.id.session_title_tv);
                holderEx.lastMsgTv = (TextView) convertView.findViewById(R.id.session_lastmsgstr);
                holderEx.timeTv = (TextView) convertView.findViewById(R.id.session_time);
                holderEx.urlTypeTv = (TextView) convertView.findViewById(R.id.session_urltype_tv);
                ImageUtil.initIv2RoundCorner(holderEx.sessionIcon);
                convertView.setTag(holderEx);

            }

        } else {
            // The list only hands back a view of the same view type, so the tag matches this
            // type's holder class.
            Object holderObj = convertView.getTag();
            if (type == TYPE_1) {
                holder = (ViewHolder) holderObj;

            } else if (type == TYPE_2) {
                holderEx = (ViewHolderEx) holderObj;
            }
        }

        // Width reserved for the time text. It is kept only when the measured time is wider than
        // 100.
        int sOrg = 60;

        int defaultPic;
        String url;
        switch (type) {

            case TYPE_1:
                String titleStr;
                te = (TopicEntity) obj;

                holder.locationIv.setVisibility(View.VISIBLE);
                holder.disturbIv.setVisibility(View.VISIBLE);
                holder.unreadNum.setVisibility(View.VISIBLE);
                holder.urlTypeTv.setVisibility(View.GONE);

                // The badge adds both unread counters: 95 + 10 = 105 shows "99+", and 0 + 0 hides
                // the badge.
                int unreadNums = te.getUnread() + te.getTempUnread();


                //群聊名称优先使用实际名称，没有时按逻辑生成
                if (te.getTitle() != null) {
                    titleStr = te.getTitle();
                } else {
                    titleStr = DataUtil.getTeTileLogical(te, loginer);
                }


                Long time;
                // A null or zero latest-message time falls back to the topic's update time.
                if (te.getLatestMessageTime() != null && te.getLatestMessageTime() != 0) {
                    time = te.getLatestMessageTime();
                } else {
                    time = te.getUpdateTime();
                }
                holder.timeTv.setText(TimeUtil.formatTime(time));

                // Icon visibility must be set before the width sum below, which reads it back.
                int routLocaten = te.getPerm().getReportLocation() == 1 ? View.VISIBLE : View.GONE;
                holder.locationIv.setVisibility(routLocaten);
                int detrust = te.getPerm().getDestructMessage() == 1 ? View.VISIBLE : View.GONE;
                holder.detrustIv.setVisibility(detrust);
                boolean disturbCond = Runtime.getInstance().getDoNotDisturbSet().contains(te.getId());
                holder.disturbIv.setVisibility(disturbCond ? View.VISIBLE : View.GONE);

                // Each visible indicator takes 27 from the title width. With the location and
                // destruct icons shown and a wide time, the limit is MAX_ME_CHATTEXT_LENGTH - 54 -
                // 20 - 60.
                int detrustAndLocation = 0;

                if (holder.locationIv.getVisibility() == View.VISIBLE)
                    detrustAndLocation = detrustAndLocation + 27;

                if (holder.detrustIv.getVisibility() == View.VISIBLE)
                    detrustAndLocation = detrustAndLocation + 27;

                if (holder.disturbIv.getVisibility() == View.VISIBLE) {
                    detrustAndLocation = detrustAndLocation + 27;

                }

                // The time text was set above, so this measures the current row's time.
                float timeSize = Utils.getTextDrawnSize(holder.timeTv, holder.timeTv.getText().toString());

                sOrg = timeSize > 100 ? sOrg : 0;

                Utils.setMaxTvLength(holder.titleTv, (AppBuffer.MAX_ME_CHATTEXT_LENGTH - detrustAndLocation - 20 - sOrg));

                SpannableStringBuilder spannerTitle = formatHightlightText(titleStr);
                if (spannerTitle != null)
                    holder.titleTv.setText(spannerTitle);
                else
                    holder.titleTv.setText(titleStr);

                // The topic type must be non-null. Robot topics show neither the unread badge nor
                // the last-message line.
                if (te.getType().startsWith("robot")) {
                    holder.unreadNum.setVisibility(View.GONE);

                } else if (unreadNums > 0) {

                    String unReadStr = unreadNums > 99 ? "99+" : unreadNums + "";
                    holder.unreadNum.setVisibility(View.VISIBLE);
                    holder.unreadNum.setText(unReadStr);
                } else {
                    holder.unreadNum.setVisibility(View.GONE);
                }


                if (te.getType().startsWith("robot")) {
                    holder.lastMsgTv.setVisibility(View.GONE);
                } else {

                    holder.lastMsgTv.setVisibility(View.VISIBLE);

                    //最后一条消息已撤回时（按sequence判断），显示撤回提示语
                    if (te.isLastMsgRecalled() && te.getRecalledSequence() != null && te.getLastestSequence() != null && te.getRecalledSequence().longValue() == te.getLastestSequence().longValue()) {

                        // The recall check compares longValue() results because == on two Long
                        // objects compares references.
                        String recallShow;
                        String  sourceRecall;
                        if(TextUtils.equals(te.getLatestMessageUserId(), loginer.getId())){
                            sourceRecall = context.getString(R.string.recall_you);

                        } else {
                            sourceRecall = UserCacheManager.getInstance().getUserIfExist(te.getLatestMessageUserId()).getName();

                        }

                        // Chinese locales join the name and the recall text directly; other
                        // locales put a space between them.
                        if (context.getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
                            recallShow = String.format("%s%s", sourceRecall, context.getString(R.string.recall_msssage));
                        } else {
                            recallShow = String.format("%s %s", sourceRecall, context.getString(R.string.recall_msssage));
                        }

                        holder.lastMsgTv.setText(recallShow);
                    } else {
                        String showWord;
                        // Self-destructing topics never show message text. They show a fixed
                        // string when both sequences are known and an empty line otherwise.
                        if (te.getPerm().getDestructMessage() == 1) {
                            Long maxSequenceId = te.getCurrentSequence();
                            Long mineSequence = te.getLastestSequence();
                            showWord = (maxSequenceId == null || mineSequence == null) ? null : context.getString(R.string.destrct_te_lastword_show);
                        } else {
                            showWord = DataUtil.getLastShowWord(context, te);
                        }
                        if (showWord != null) {
                            // The mention prompt applies only to the two oem names listed. The
                            // text must contain "@" + the current user's name + a space ("@X " for
                            // a user named X), and someone else must have sent the last message.
                            boolean atCond = TextUtils.equals("aculearn",this.oemName) || TextUtils.equals("mixin",this.oemName);

                            boolean atShowCond = atCond
                                    && showWord.contains("@" + Runtime.getInstance().getCurrentUser().getName() + " ")
                                    && !TextUtils.equals(te.getLatestMessageUserId(),Runtime.getInstance().getCurrentUser().getId());

                            if(atShowCond)
                                holder.lastMsgTv.setText(context.getString(R.string.someone_at_you));
                            else
                                holder.lastMsgTv.setText(EmojiUtil.handlerEmojiText(showWord, context, (int) holder.lastMsgTv.getTextSize()));


                        } else
                            holder.lastMsgTv.setText("");
                    }


                }

                //背景按类型设置，白色背景时区分置顶
                if(this.typeBackground == TYPE_BACKGROUND_WHITE){
                    if (Runtime.getInstance().getTopDataMap().containsKey(te.getId())){
                        holder.rootLayout.setBackgroundResource(R.drawable.session_item_top_selector);
                        holder.topIv.setVisibility(View.VISIBLE);
                    } else{
                        holder.rootLayout.setBackgroundResource(R.drawable.session_item_selector);
                        holder.topIv.setVisibility(View.GONE);
                    }
                }

                // Listeners are set on every bind so a recycled row reports its current entry.
                setClickEventOnView(holder.rootLayout, obj);
                setLongClickEventOnView(holder.rootLayout);

                defaultPic = DataUtil.getMixDefaultIcon(obj);
                thePicShowLogic(obj, holder.sessionIcon, defaultPic);

                break;
            case TYPE_2:

                ue = (UrlEntity) obj;

                // Both kinds share one layout, so link rows hide the topic-only indicators and
                // show the type label.
                holderEx.locationIv.setVisibility(View.GONE);
                holderEx.disturbIv.setVisibility(View.GONE);
                holderEx.unreadNum.setVisibility(View.GONE);
                holderEx.urlTypeTv.setVisibility(View.VISIBLE);

                float timeSize2 = Utils.getTextDrawnSize(holderEx.timeTv, holderEx.timeTv.getText().toString());

                sOrg = timeSize2 > 100 ? sOrg : 0;


                Utils.setMaxTvLength(holderEx.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH - 20 - sOrg);

                String title = ue.getTitle();
                SpannableStringBuilder spannerTitle1 = formatHightlightText(title);
                if (spannerTitle1 != null)
                    holderEx.titleTv.setText(spannerTitle1);
                else
                    holderEx.titleTv.setText(title);


                if (ue.getCreator() != null) {
                    String createStr = context.getString(R.string.mix_lastword_createby);
                    String creatorName = ue.getCreator().getName();
                    holderEx.lastMsgTv.setText(String.format("%s %s", createStr, creatorName));
                }


                Long timeMills = ue.getUpdateTime();

                holderEx.timeTv.setText(TimeUtil.formatTime(timeMills));

                holderEx.urlTypeTv.setText(DataUtil.getUeTypeShow(this.context, ue.getType()));

                if (Runtime.getInstance().getTopDataMap().containsKey(ue.getId()))
                    holderEx.topIv.setVisibility(View.VISIBLE);
                else
                    holderEx.topIv.setVisibility(View.GONE);


                //设置点击事件
                setClickEventOnView(holderEx.rootLayout, obj);
                setLongClickEventOnView(holderEx.rootLayout);

                defaultPic = DataUtil.getMixDefaultIcon(obj);
                thePicShowLogic(obj, holderEx.sessionIcon, defaultPic);

                break;

        }


        return convertView;
    }

    /**
     * Returns null when there is no key or no title, and callers then set the plain text. The key
     * is quoted so regex characters match literally, and case is ignored: key "ab" in "Abcab"
     * colours 0-2 and 3-5 red.
     */
    private SpannableStringBuilder formatHightlightText(String title) {

        if(this.hilightKey != null && title != null){
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            Pattern pattern = Pattern.compile(Pattern.quote(this.hilightKey), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(title);


            while (matcher.find()) {

                builder.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            return  builder;
        }
        return null;
    }


    static class ViewHolder {
        TextView titleTv;
        TextView lastMsgTv;
        TextView timeTv;
        ImageView disturbIv;
        ImageView topIv;
        TextView unreadNum;
        RoundedImageView sessionIcon;
        ImageView locationIv;
        ImageView detrustIv;
        ImageView newNoteIv;
        RelativeLayout rootLayout;
        TextView urlTypeTv;

    }


    static class ViewHolderEx {
        TextView titleTv;
        TextView lastMsgTv;
        TextView timeTv;
        ImageView disturbIv;
        ImageView topIv;
        TextView unreadNum;
        RoundedImageView sessionIcon;
        ImageView locationIv;
        ImageView newNoteIv;
        RelativeLayout rootLayout;
        TextView urlTypeTv;

    }


    /**
     * A tap sends message 167 with the row's entry as obj. Nothing is sent without a handler.
     */
    private void setClickEventOnView(View view, final DataObject obj) {
        view.setOnClickListener((v) -> {

            if (handler != null) {

                Message msg = handler.obtainMessage();
                msg.obj = obj;
                // item press
                msg.what = 167;
                handler.sendMessage(msg);
            }

        });
    }

    /**
     * A long press sends the empty message 168, which carries no entry. Returning false leaves the
     * long press unconsumed, so lifting the finger afterwards also runs the click listener.
     */
    private void setLongClickEventOnView(View view) {

        view.setOnLongClickListener((v) -> {

            if (handler != null) {
                // item long press
                handler.sendEmptyMessage(168);
            }

            return false;
        });
    }

    /**
     * Sets the fallback image first, replacing the picture the recycled row held. Assistant topics
     * get a fixed image and location-alert topics only the fallback; neither loads a URL. Any
     * entry that is not a TopicEntity is read as a UrlEntity.
     */
    private void thePicShowLogic(final DataObject dataObj, ImageView uIcon, int defaultPic) {


        if (dataObj instanceof TopicEntity && "assistant".equals(((TopicEntity) dataObj).getType())) {
            uIcon.setImageResource(R.drawable.assisrant);
            return;
        } else {
            uIcon.setImageResource(defaultPic);
            if (dataObj instanceof TopicEntity && "locationalert".equals(((TopicEntity) dataObj).getType())) {
                return;
            }
        }

        String icon = null;

        if (dataObj instanceof TopicEntity) {
            icon = DataUtil.getTeIconLogical((TopicEntity) dataObj, loginer);

        } else {
            icon = ((UrlEntity) dataObj).getIcon();
        }


        if (icon != null && !"".equals(icon)) {


            // Values starting with "http" are used as given; anything else goes through
            // DataUtil.formatImageUrl.
            String url = icon.startsWith("http") ? icon : DataUtil.formatImageUrl(icon);

            ImageOptions options = new ImageOptions.Builder()
                    .targetView(uIcon)
                    .placeHodler(defaultPic)
                    .url(url)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }

    }
}
