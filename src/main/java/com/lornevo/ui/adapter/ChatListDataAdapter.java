package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.lornevo.view.manager.VibratorManage;
import com.jakewharton.rxbinding2.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.SortedMap;

/**
 * Binds a sorted map of sessions to a RecyclerView. TopicEntity rows use ViewHolder and UrlEntity
 * rows use ViewHolderEx; both inflate the same mix_data_item layout. A tap sends message 167 to
 * the handler, and a long press goes to the registered listener.
 */
public class ChatListDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values for setViewBgSelector. typeBackground starts at 0, so topic rows get white handling
     * until this is changed.
     */
    public static final int TYPE_BACKGROUND_GRAY = 1;
    private static final int TYPE_BACKGROUND_WHITE = 0;

    private int typeBackground;
    private SimpleUser loginer;

    private SortedMap<String, DataObject> list;

    private LayoutInflater mInflater;

    private Handler handler;
    private Context context;

    private String hilightKey;

    private OnItemLongClickListener mOnItemLongClickListener;
    /**
     * View-type codes returned by getItemViewType. Any value other than TYPE_2 creates a
     * ViewHolder.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private String oemName;

    public ChatListDataAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.mInflater = LayoutInflater.from(context);
        this.loginer = Runtime.getInstance().getCurrentUser();
        this.oemName = context.getString(R.string.oem_name);
    }

    /**
     * The map is kept by reference, and nothing here calls a notify method, so the caller must do
     * that after changing it.
     */
    public void setMixData(SortedMap<String, DataObject> teSorteSet) {
        this.list = teSorteSet;
    }

    /**
     * A null key turns highlighting off. Otherwise the key is compiled as a case-insensitive
     * regular expression, so regex metacharacters in it take effect.
     */
    public void setHilightKey(String key) {
        this.hilightKey = key;
    }

    public void setViewBgSelector(int type) {
        this.typeBackground = type;
    }

    @Override
    public int getItemCount() {
        // A null map and an empty map both give zero rows.
        return (this.list != null && this.list.size() > 0) ? this.list.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches inflate the same layout; only the holder class decides how the row is
        // filled.
        if (viewType != TYPE_2) {
            View view = mInflater.inflate(R.layout.mix_data_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        } else {
            View view = mInflater.inflate(R.layout.mix_data_item, parent, false);
            ViewHolderEx viewHolderEx = new ViewHolderEx(view);
            return viewHolderEx;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This uses the same list.get(position) lookup as getItemViewType, so each holder's
        // bindData cast matches the entry it receives.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(list.get(position));
        } else if (holder instanceof ViewHolderEx) {
            ((ViewHolderEx) holder).bindData(list.get(position));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row for a TopicEntity. bindData resets visibilities first because recycled holders still
     * carry the previous session's state.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        RoundedImageView sessionIcon;
        ImageView newNoteIv, locationIv, detrustIv, disturbIv, topIv;
        TextView titleTv, lastMsgTv, timeTv, urlTypeTv, unreadNum;
        private final ImageView unredIv;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.mixitem_root_layout);
            unreadNum = (TextView) itemView.findViewById(R.id.session_unread_tv);
            sessionIcon = (RoundedImageView) itemView.findViewById(R.id.session_icon_iv);
            newNoteIv = (ImageView) itemView.findViewById(R.id.newnote_iv);
            locationIv = (ImageView) itemView.findViewById(R.id.telist_locaton_iv);
            detrustIv = (ImageView) itemView.findViewById(R.id.telist_destruct_iv);
            disturbIv = (ImageView) itemView.findViewById(R.id.telist_disturb_iv);
            topIv = (ImageView) itemView.findViewById(R.id.telist_top_iv);
            titleTv = (TextView) itemView.findViewById(R.id.session_title_tv);
            lastMsgTv = (TextView) itemView.findViewById(R.id.session_lastmsgstr);
            timeTv = (TextView) itemView.findViewById(R.id.session_time);
            urlTypeTv = (TextView) itemView.findViewById(R.id.session_urltype_tv);
            unredIv = (ImageView) itemView.findViewById(R.id.session_unread_iv);
            ImageUtil.initIv2RoundCorner(sessionIcon);
        }

        void bindData(DataObject dataObject) {

            // getItemViewType sends unknown DataObject types here too, so this cast throws
            // ClassCastException for anything that is not a TopicEntity.
            TopicEntity te = (TopicEntity) dataObject;
            locationIv.setVisibility(View.VISIBLE);
            disturbIv.setVisibility(View.VISIBLE);
            unreadNum.setVisibility(View.VISIBLE);
            urlTypeTv.setVisibility(View.GONE);
            unredIv.setVisibility(View.GONE);
            // 未读消息的数目
            int unread = te.getUnread() + te.getTempUnread();

            String teTitle;
            if (te.getTitle() != null) {
                teTitle = te.getTitle();
            } else {
                teTitle = DataUtil.getTeTileLogical(te, loginer);
            }

            // A null or zero latest-message time falls back to the update time, so a session
            // without messages still shows a time.
            Long teSeq;
            if (te.getLatestMessageTime() == null || te.getLatestMessageTime() == 0) {
                teSeq = te.getUpdateTime();
            } else {
                teSeq = te.getLatestMessageTime();
            }
            // This must run before the width measurement below, which reads the time back from
            // timeTv.
            timeTv.setText(TimeUtil.formatTime(teSeq));

            // Each icon shows only when its permission flag is exactly 1.
            int locationIvVisible = 1 == te.getPerm().getReportLocation() ? View.VISIBLE : View.GONE; // 会话是否允许Location
            locationIv.setVisibility(locationIvVisible);
            int detructIvVisible = 1 == te.getPerm().getDestructMessage() ? View.VISIBLE : View.GONE; //会话是否是burn型会话
            detrustIv.setVisibility(detructIvVisible);
            int disturbIvVisible = Runtime.getInstance().getDoNotDisturbSet().contains(te.getId()) ? View.VISIBLE : View.GONE; //是否是免会话
            disturbIv.setVisibility(disturbIvVisible);
            // Width budget for the title: 27 per visible icon, plus 60 when the time text is wider
            // than 100, plus 20 for the margin. With location and disturb icons and a narrow time,
            // 27+27+20 = 74 is taken from MAX_ME_CHATTEXT_LENGTH.
            int widthCostToSubstract = 0;
            if (View.VISIBLE == locationIv.getVisibility()) {
                widthCostToSubstract += 27;
            }
            if (View.VISIBLE == detrustIv.getVisibility()) {
                widthCostToSubstract += 27;
            }
            if (View.VISIBLE == disturbIv.getVisibility()) {
                widthCostToSubstract += 27;
            }
            //时间显示过宽时多减掉 60
            float timeWidth = Utils.getTextDrawnSize(timeTv, timeTv.getText().toString());
            if (timeWidth > 100) {
                widthCostToSubstract += 50 + 10;
            }
            // 右侧留20像素边距
            widthCostToSubstract += 20;
            Utils.setMaxTvLength(titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH - widthCostToSubstract);
            // formatHightlightText returns null when there is no key or no title, and then the
            // plain title is shown.
            SpannableStringBuilder ssb = formatHightlightText(teTitle);
            if (ssb != null) {
                titleTv.setText(ssb);
            } else {
                titleTv.setText(teTitle);
            }

            // Robot sessions never show a count. For other sessions, a total of zero or less hides
            // it.
            if (te.getType().startsWith("robot")) {
                unreadNum.setVisibility(View.GONE);
            } else if (unread > 0) {

                // Assistant sessions never show the number, only the dot, and the dot appears only
                // when isShowAsisstantUnread is true.
                if (te.getType().equals("assistant")) {
                    unreadNum.setVisibility(View.GONE);
                    boolean showUnread = te.isShowAsisstantUnread();
                    if (showUnread) {
                        unreadNum.setVisibility(View.GONE);
                        unredIv.setVisibility(View.VISIBLE);
                    } else {
                        unredIv.setVisibility(View.INVISIBLE);
                    }

                } else {

                    String unreadStr;
                    // The count is capped: 150 shows "99+", and 42 shows "42".
                    if (unread > 99) {
                        unreadStr = "99+";
                    } else {
                        unreadStr = unread + "";
                    }

                    unreadNum.setVisibility(View.VISIBLE);
                    unreadNum.setText(unreadStr);
                }
            } else {

                unreadNum.setVisibility(View.GONE);
            }

            if (te.getType().startsWith("robot")) {
                lastMsgTv.setVisibility(View.GONE);
            } else {

                lastMsgTv.setVisibility(View.VISIBLE);

                // The recall text replaces the preview only when the recalled sequence equals the
                // latest one, meaning the last message itself was recalled. Both values are
                // null-checked before unboxing.
                if (te.isLastMsgRecalled() && te.getRecalledSequence() != null
                        && te.getLastestSequence() != null && te.getRecalledSequence().longValue() == te.getLastestSequence().longValue()) {
                    String name;
                    // A recall by the current user shows recall_you instead of a user name.
                    if (TextUtils.equals(te.getLatestMessageUserId(), loginer.getId())) {
                        name = context.getString(R.string.recall_you);
                    } else {
                        name = UserCacheManager.getInstance().getUserIfExist(te.getLatestMessageUserId()).getName();
                    }

                    String lowerCaseLanguage = context.getResources().getConfiguration().locale.getLanguage();
                    if (!lowerCaseLanguage.endsWith("zh")) { //用空格分割name和"撤回了一条消息"
                        name += " ";
                    }

                    lastMsgTv.setText(String.format("%s%s", name, context.getString(R.string.recall_msssage)));

                } else {
                    String lastMsgShow = null;
                    Long currentSequence = te.getCurrentSequence();
                    // Self-destruct sessions never show message content. The fixed text appears
                    // only when the current and latest sequences both exist; otherwise the preview
                    // is blanked.
                    if (te.getPerm().getDestructMessage() == 1) {
                        if (currentSequence != null && te.getLastestSequence() != null)
                            lastMsgShow = context.getString(R.string.destrct_te_lastword_show);
                    } else {
                        lastMsgShow = DataUtil.getLastShowWord(context, te);
                    }

                    // A null result from either branch clears the text, so a recycled row does not
                    // keep another session's preview.
                    if (lastMsgShow != null) {

                        String atMsg = te.getAtContent();
                        if (atMsg != null) {
                            // The red span length comes from the same prefix string, so exactly
                            // the @ prompt is colored.
                            SpannableStringBuilder ssb2 = new SpannableStringBuilder(context.getString(R.string.someone_at_you) + atMsg);
                            ssb2.setSpan(new ForegroundColorSpan(Color.RED), 0, context.getString(R.string.someone_at_you).length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// @提示部分标红
                            lastMsgTv.setText(ssb2);

                        } else {

                            lastMsgTv.setTextColor(context.getResources().getColor(R.color.login_hint_color));
                            lastMsgTv.setText(EmojiUtil.handlerEmojiText(lastMsgShow, context, (int) lastMsgTv.getTextSize()));
                        }

                    } else {
                        // 不显示空消息
                        lastMsgTv.setText("");
                    }
                }
            }
            // Only white mode sets the background and the top marker. In gray mode both stay as
            // the layout or a previous bind left them.
            if (typeBackground == TYPE_BACKGROUND_WHITE) {
                if (Runtime.getInstance().getTopDataMap().containsKey(te.getId())) {
                    rootLayout.setBackgroundResource(R.drawable.session_item_top_selector);
                    topIv.setVisibility(View.VISIBLE);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.session_item_selector);
                    topIv.setVisibility(View.GONE);
                }
            }
            // Listeners are attached on every bind so a recycled row reports the object it
            // currently shows.
            setClickEventOnView(rootLayout, dataObject);
            setLongClickEventOnView(rootLayout, dataObject);

            int iconDefault = DataUtil.getMixDefaultIcon(dataObject);
            // Location-alert sessions use a local drawable, and thePicShowLogic also returns early
            // for type "locationalert".
            if (R.drawable.location_alert == iconDefault) {
                sessionIcon.setImageResource(R.drawable.location_alert);
            } else {
                thePicShowLogic(dataObject, sessionIcon, iconDefault);
            }
        }

    }


    /**
     * Row for a UrlEntity. It has no unread count, location or disturb icons; it shows the URL
     * type label and the creator instead of a message preview.
     */
    class ViewHolderEx extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        RoundedImageView sessionIcon;
        ImageView newNoteIv, locationIv, disturbIv, topIv;
        TextView titleTv, lastMsgTv, timeTv, urlTypeTv, unreadNum;

        ViewHolderEx(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.mixitem_root_layout);
            unreadNum = (TextView) itemView.findViewById(R.id.session_unread_tv);
            sessionIcon = (RoundedImageView) itemView.findViewById(R.id.session_icon_iv);
            newNoteIv = (ImageView) itemView.findViewById(R.id.newnote_iv);
            locationIv = (ImageView) itemView.findViewById(R.id.telist_locaton_iv);
            disturbIv = (ImageView) itemView.findViewById(R.id.telist_disturb_iv);
            topIv = (ImageView) itemView.findViewById(R.id.telist_top_iv);
            titleTv = (TextView) itemView.findViewById(R.id.session_title_tv);
            lastMsgTv = (TextView) itemView.findViewById(R.id.session_lastmsgstr);
            timeTv = (TextView) itemView.findViewById(R.id.session_time);
            urlTypeTv = (TextView) itemView.findViewById(R.id.session_urltype_tv);
            ImageUtil.initIv2RoundCorner(sessionIcon);
        }

        void bindData(DataObject dataObject) {

            UrlEntity ue = (UrlEntity) dataObject;

            locationIv.setVisibility(View.GONE);
            disturbIv.setVisibility(View.GONE);
            unreadNum.setVisibility(View.GONE);
            urlTypeTv.setVisibility(View.VISIBLE);

            String teTitle = ue.getTitle();
            // Same budget as topic rows but without icon costs: 20, or 80 when the time is wider
            // than 100.
            int widthCostToSubstract = 0;
            //时间显示过宽时多减掉 60
            float timeWidth = Utils.getTextDrawnSize(timeTv, timeTv.getText().toString());
            if (timeWidth > 100) {
                widthCostToSubstract += 50 + 10;
            }
            // 右侧留20像素边距
            widthCostToSubstract += 20;

            Utils.setMaxTvLength(titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH - widthCostToSubstract);
            SpannableStringBuilder ssb = formatHightlightText(teTitle);
            if (ssb != null) {
                titleTv.setText(ssb);
            } else {
                titleTv.setText(teTitle);
            }

            if (ue.getCreator() != null)
                lastMsgTv.setText(String.format("%s %s", context.getString(R.string.mix_lastword_createby), ue.getCreator().getName()));

            Long startTime = ue.getUpdateTime();
            timeTv.setText(TimeUtil.formatTime(startTime));

            urlTypeTv.setText(DataUtil.getUeTypeShow(context, ue.getType()));

            // The top marker follows the top map in every background mode, and the row background
            // is not changed here.
            if (Runtime.getInstance().getTopDataMap().containsKey(ue.getId())) {
                topIv.setVisibility(View.VISIBLE);
            } else {
                topIv.setVisibility(View.GONE);
            }

            setClickEventOnView(rootLayout, dataObject);
            setLongClickEventOnView(rootLayout, dataObject);

            int iconDefault = DataUtil.getMixDefaultIcon(dataObject);
            thePicShowLogic(dataObject, sessionIcon, iconDefault);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Types other than TopicEntity and UrlEntity fall back to TYPE_1 and are bound as topics.
        DataObject obj = list.get(position);

        if (obj instanceof TopicEntity) {
            return TYPE_1;
        } else if (obj instanceof UrlEntity) {
            return TYPE_2;
        } else
            return TYPE_1;

    }

    private SpannableStringBuilder formatHightlightText(String chattext) {

        if (hilightKey == null || chattext == null) {
            return null;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(chattext);
        // Every match gets its own red span. A title with no matches still returns a builder, with
        // no spans.
        Pattern reg = Pattern.compile(hilightKey, Pattern.CASE_INSENSITIVE);
        Matcher mat = reg.matcher(chattext);

        while (mat.find()) {

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            ssb.setSpan(colorSpan, mat.start(), mat.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    private void setClickEventOnView(View view, DataObject obj) {
        // throttleFirst keeps the first tap and drops further taps for one second. The empty error
        // consumer keeps errors from reaching RxJava's global handler.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)//防止重复点击
                .subscribe(aVoid -> {
                    if (null != handler) {
                        Message msg = handler.obtainMessage();
                        msg.obj = obj;
                        // The owning handler must check for code 167; msg.obj carries the tapped
                        // DataObject.
                        msg.what = 167;
                        handler.sendMessage(msg);
                    }
                }, throwable -> {
                });
    }


    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onLongClick(DataObject obj);
    }

    private void setLongClickEventOnView(View view, DataObject obj) {
        // Returning true consumes the long press even with no listener set, so no tap follows it.
        // Vibration happens only when a listener exists.
        view.setOnLongClickListener(v -> {
            if (null != mOnItemLongClickListener) {
                VibratorManage.vibrator(context);
                mOnItemLongClickListener.onLongClick(obj);
            }

            return true;
        });
    }

    /**
     * Loads a session icon with defaultRid as the placeholder. An empty icon string skips loading
     * entirely.
     */
    private void thePicShowLogic(DataObject obj, final ImageView imv, int defaultRid) {

        if (obj instanceof TopicEntity) {
            if ("locationalert".equals(((TopicEntity) obj).getType())) {

                return;
            }
        }

        String icon;
        if (obj instanceof TopicEntity) {

            TopicEntity te = (TopicEntity) obj;
            icon = DataUtil.getTeIconLogical(te, loginer);

        } else {

            icon = ((UrlEntity) obj).getIcon();
        }

        if (!"".equals(icon)) {
            String iconImgUrl = icon;
            // Relative paths go through DataUtil.formatImageUrl. Anything starting with "http",
            // including https, is used as given, and null passes through unchanged.
            if (iconImgUrl != null && !iconImgUrl.startsWith("http")) {

                iconImgUrl = DataUtil.formatImageUrl(iconImgUrl);
            }

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(imv)
                    .placeHodler(defaultRid)
                    .url(iconImgUrl)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, imageOptions);
        }
    }
}
