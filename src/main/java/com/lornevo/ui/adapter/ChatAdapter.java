/*
 * Turns a conversation's topics into rows for an Android list. getItemViewType sorts each topic by
 * its content type and by whether the logged-in user sent it. getView then inflates or reuses the
 * matching layout, keeping a per-type ViewHolder in the row's tag, and binds text, images, voice
 * controls, read marks and click handling. Binding also moves the adapter's read markers forward
 * and posts numbered messages to the Handler given by the owning screen, which reacts to reads,
 * taps, mentions, resends and re-edits. Images come from files under the storage folders set in
 * the constructor, or else from server URLs; getCount reports 0 until setMessageDataList supplies
 * the topics.
 */
package com.lornevo.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.SearchTopicResutlActivity;
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.conference.CheckAppInstalledUtil;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleContact;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TCCallTopic;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Reserve;
import com.lornevo.data.msgs.ShareLocationTopic;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.CustomLinkMovementMethod;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.AcuTextViewUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ScreenUtils;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Row types are the TYPE_ constants, valued 0 to 27. getViewTypeCount returns 28, so every value
 * getItemViewType can return has its own recycling pool. As a result, a recycled convertView
 * always carries the holder class that its type expects, and the tag casts in getView rely on
 * that.
 */
public class ChatAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private LayoutInflater mInflater; // 视图容器
    /**
     * Conversation id shown by this adapter. showReplyView compares it with a replied message's
     * conversation id to decide whether the arrow that jumps to the original is shown.
     */
    private final String mTeId;

    /**
     * True for a one-to-one chat. Sender names are then hidden, read marks come from
     * singleOtherReadSeq instead of per-topic counts, the read-count view gets no badge
     * background, and progress bars are resized to 40 px.
     */
    private boolean isSingleChat;

    /**
     * -1 means no item is selected.
     * Position whose row gets a gray background; every other row is reset to transparent.
     */
    private int mSelectItem = -1;// 选中的item
    private boolean isClick;

    /**
     * Handler bound to the looper of the thread that built the adapter. It redraws the list on its
     * own codes and is also used to post the fallback image when a load fails, so that Glide call
     * runs on that thread.
     */
    private MyHandler myHandler;

    /**
     * Last seek bar position reported by any voice row.
     */
    private int mProgress;

    // 数据集合
    private SortedTopicMap<String, Topic> list;
    private SortedMap<String, ContactUserGroup> userGroupSortedMap;

    private final static String TAG = "ChatAdapter";

    /**
     * Its id separates own rows from others' in getItemViewType, so it must be non-null before the
     * list asks for view types.
     */
    private SimpleUser loginer; // 当前登录用户

    /**
     * Only ever moves forward. Both setSingleOtherTopicReadSeq and
     * dealWithSingleChatOtherReadLogical raise it, and neither lowers it. Null means the other
     * side's read position is not known, and in a single chat that hides read marks altogether.
     */
    private Long singleOtherReadSeq; // 单聊的当前会话对放读取的seq

    /**
     * Highest sequence bound so far, once a starting value is set. dealWithViewUnreadLogial raises
     * it and reports each raise. While it stays null, no read reports are sent.
     */
    private Long hadReadSeq; // 已读的消息号

    /**
     * The row whose sequence is this value plus one gets the unread divider with the normal
     * notice.
     */
    private Long readSpliteSeq; // 阅读id标记处

    /**
     * Works like readSpliteSeq but shows the limit notice instead. When both markers point at the
     * same row, this one wins.
     */
    private Long readSpliteLimitMaxSeq;

    /**
     * Search keys that are coloured red, but only inside the topic whose sequence equals
     * hightListhSeq.
     */
    private List<String> hightlisthKeyList;

    private Long hightListhSeq;// 历史记录指向的消息号

    // 回调监听
    private OnMessageListener mOnMessageClickListener;
    private OnAudioPlayinglistener mOnAudioPlayingListener;
    /**
     * Told to stop progress polling when a playing voice bar is grabbed. When the bar is released
     * during playback, it receives the new position in milliseconds.
     */
    private OnSeekToChangeListener mOnSeekToChangeListener;
    /**
     * Receives long presses on a sender's avatar. userIconShowLogicalEx returns its answer as the
     * long-click result, so returning true consumes the press.
     */
    private OnUserIconClickListener mOnUserIconLongClickListener;
    /**
     * This listener and the next are handed unchanged to every reply preview by showReplyView, on
     * each bind.
     */
    private ReplyBgContentView.OnClickItemListener mOnClickItemListener;
    private ReplyBgContentView.OnClickGoToTopListener mOnClickGoToTopListener;

    // 列表项视图类型
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;
    private final int TYPE_5 = 4;
    private final int TYPE_6 = 5;
    private final int TYPE_7 = 6;
    private final int TYPE_8 = 7;
    private final int TYPE_9 = 8;
    private final int TYPE_10 = 9;
    private final int TYPE_11 = 10;
    private final int TYPE_12 = 11;
    private final int TYPE_13 = 12;
    private final int TYPE_14 = 13;
    private final int TYPE_15 = 14;
    private final int TYPE_16 = 15;
    private final int TYPE_17 = 16;
    private final int TYPE_18 = 17;
    private final int TYPE_19 = 18;
    private final int TYPE_20 = 19;
    private final int TYPE_21 = 20;
    private final int TYPE_22 = 21;
    private final int TYPE_23 = 22;
    private final int TYPE_24 = 23;
    private final int TYPE_25 = 24;
    private final int TYPE_26 = 25;
    private final int TYPE_27 = 26;
    private final int TYPE_28 = 27;

    /** 资源加载成功 */
    private static final int LOADRESOURCE_SUCCESS = 0;
    /** 资源加载失败 */
    private static final int LOADRESOURCE_FAILED = 1;
    /** 文件加载成功 */
    private static final int LOADFILE_SUCCESS = 2;
    /** 文件加载失败 */
    private static final int LOADFILE_FAILED = 3;
    /** ICON加载成功 */
    private static final int LOADICON_SUCCESS = 4;
    /** 刷新UI */
    private static final int REFRES_UI = 6;

    /**
     * 225 dp converted to pixels, read once from the runtime's context when the class loads. It is
     * the upper width bound in setImageViewLayoutParam.
     */
    private static final int IV_MAX_WIDTH = ScreenUtils.dp2px(
            com.lornevo.runtime.Runtime.getInstance().getContext(), 225.0F);
    /**
     * Height and minimum bounds come from AppBuffer and are also read once, when the class loads.
     */
    private static final int IV_MAX_HEIGHT = AppBuffer.MAX_CHAT_IMAGE_HEIGHT;
    private static final int IV_MIN_WIDTH = AppBuffer.MIN_CHAT_IMAGE_WIDTH;
    private static final int IV_MIN_HEIGHT = AppBuffer.MIN_CHAT_IMAGE_HEIGHT;
    /**
     * Storage folders resolved in the constructor. Row binding joins them with resource ids, e.g.
     * thumbnailStorePath + "a1" + ".jpg".
     */
    private String imageStorePath;
    private String thumbnailStorePath;
    private String audoStorePath;
    private String fileStorePath;
    private String emojiStorePath;
    /**
     * STATE_EDITITME shows the selection check boxes, switches off link handling in text rows, and
     * makes a double tap toggle forwarding. Any other value gives normal display.
     */
    private int curItemState = SearchTopicResutlActivity.STATE_NORMAL;

    private final int FONTSIZE_SMALL = 11;
    private final int FONTSIZE_MEDIUM = 17;
    private final int FONTSIZE_LARGE = 25;
    /**
     * Text size in sp, chosen in the constructor from the stored preference. setFontSize applies
     * it only when a row is inflated, so rows that already exist keep their old size until they
     * are inflated again.
     */
    private int viewFontSize = FONTSIZE_MEDIUM; // 字体大小，默认中

    private String googleMapKayV1 = "";

    private int ivDefWidth;
    private int ivDefHeight;
    /**
     * Receives the re-edit request posted from recalled rows.
     * Receives mention clicks as message code 205.
     */
    private Handler handler;

    /**
     * Passed with a sender id to DataUtil.getUserNameByUIDAndOtherOption to get the sender name
     * that is displayed.
     */
    private String teType;

    /**
     * Keyed by topic sequence. It is taken from the runtime for this conversation in the
     * constructor and stays null when none is stored, which leaves group read counts hidden.
     */
    private SortedMap<Long, TopicReadCount> readCountMap;// 多人会话阅读未读取信息

    /**
     * Loaded once in the constructor. readBy prefixes group counts, e.g. readBy followed by " 3".
     * The other two strings are the single-chat read and unread labels.
     */
    private String readBy;// 多人会话阅读未读取信息
    private String singchatReadStr;// 单人会话阅读未读取信息
    private String singleChatUnreadStr;// 单人会话阅读未读取信息

    public interface OnUserIconClickListener {

        /**
         * 用户头像长按
         *
         * @param user  用户信息
         */
        boolean onUserIconLongClickListener(ContactUserGroup user);
    }

    /**
     * Implemented by the owning screen, which receives taps and long presses from most bubbles
     * here. Every call in this adapter passes null as the clicked view.
     */
    public interface OnMessageListener {

        /**
         * 消息点击
         *
         * @param msg 消息实例
         * @param position  当前位置
         * @param onclickView 被点击的视图
         */
        void onMessageClick(final Topic msg, final int position,
                            View onclickView);

        /**
         * 消息长按
         *
         * @param m
         *            消息实例
         */
        boolean onMessageLongClick(Topic m, int viewType);

    }

    /**
     * 语音消息播放监听
     *
     */
    public interface OnAudioPlayinglistener {
        /**
         * 播放监听
         *
         * @param onPlaying  是否播放状态
         * @param msg 语音消息
         * @param position 当前语音播放的pos
         */
        void onPlaying(boolean onPlaying, MediaTopic msg, int position);

    }

    /**
     * 语音消息进度监听
     *
     */
    public interface OnSeekToChangeListener {

        /**
         * 进度发生改变
         *
         * @param progress  当前播放进度
         */
        void onSeekChange(final int progress);

        /**
         * 停止当前语音
         */
        void onStopGetProgress();

    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the adapter, and
     * through it the Context, alive. A message that arrives after the adapter has been collected
     * is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatAdapter> weakReference;

        MyHandler(ChatAdapter adapter) {
            weakReference = new WeakReference<ChatAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatAdapter adapter = weakReference.get();
            if (adapter == null) {
                return;
            }

            // The three success codes and REFRES_UI all just redraw the list. The two failure
            // codes match no case and do nothing.
            switch (msg.what) {
                case LOADRESOURCE_SUCCESS:
                case LOADFILE_SUCCESS:
                case LOADICON_SUCCESS:
                case REFRES_UI:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Prepares what all rows share: the read-count map for teId, three read-label strings, the
     * storage folders, the chat font size and the default thumbnail size. singleOtherReadSeq may
     * be null; later calls can only raise it.
     */
    public ChatAdapter(Context context, String teId, boolean isSingleChat, SimpleUser loginer,
                       Long singleOtherReadSeq, Handler handler, String teType) {
        super();
        this.context = context;
        mTeId = teId;
        this.isSingleChat = isSingleChat;
        mInflater = LayoutInflater.from(context);
        myHandler = new MyHandler(this);
        this.loginer = loginer;
        this.singleOtherReadSeq = singleOtherReadSeq;
        this.handler = handler;
        this.teType = teType;
        // The reference to this conversation's read counts is looked up here, once. If nothing is
        // stored for teId, readCountMap stays null.
        SortedMap<String, SortedMap<Long, TopicReadCount>> allReadCount = com.lornevo.runtime.Runtime
                .getInstance().getActiveTesReadCount();
        if (allReadCount != null && allReadCount.containsKey(teId)) {
            this.readCountMap = allReadCount.get(teId);
        }

        readBy = context.getString(R.string.session_message_readby);
        singchatReadStr = context.getString(R.string.session_message_singlechat_readed);
        singleChatUnreadStr = context.getString(R.string.session_message_singlechat_unread);

        // 初始化资源文件位置
        final String sdPath = Utils.getSDAbsPath();
        imageStorePath = DataUtil.getImagePath(sdPath);
        thumbnailStorePath = DataUtil.getThumbnailPath(sdPath);
        audoStorePath = DataUtil.getAudioPath(sdPath);
        fileStorePath = DataUtil.getFilePath(sdPath);
        emojiStorePath = DataUtil.getAmimenojiPath(sdPath);

        try {
            context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A preference value that matches none of the three sizes keeps FONTSIZE_MEDIUM. A command
        // failure also keeps it and is only logged.
        try {
            Integer chatFontSize = (Integer) CommandCenter.getInstance().
                    executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)) {
                viewFontSize = FONTSIZE_MEDIUM;
            } else if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)) {
                viewFontSize = FONTSIZE_LARGE;
            } else if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)) {
                viewFontSize = FONTSIZE_SMALL;
            }
        } catch (MException e) {
            e.printStackTrace();
        }

        ivDefWidth = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_width);
        ivDefHeight = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_height);
    }

    /**
     * Keeps the caller's map reference itself. getView, getCount and the read logic all read it
     * live, so changes the owner makes show up once it calls notifyDataSetChanged.
     */
    public void setMessageDataList(SortedTopicMap<String, Topic> list) {
        this.list = list;
    }


    /**
     * Members used for mention matching by index. Like the topic list, the reference is stored as
     * is.
     */
    public void setUserGroupSortedMap(SortedMap<String, ContactUserGroup> userGroupSortedMap) {
        this.userGroupSortedMap = userGroupSortedMap;
    }


    /**
     * 更新本地数据的单聊会话对方的最新阅读消息id<br>
     *
     * @param singleOtherReadSeq
     *            当前会话对方的最新阅读消息id
     */
    public void setSingleOtherTopicReadSeq(Long singleOtherReadSeq) {
        // Moves the other side's read mark forward only. A null current value accepts any input,
        // and a lower or equal input is ignored. Once a value is set, the comparison unboxes the
        // argument, so callers must pass a real sequence rather than null.
        if (this.singleOtherReadSeq == null || singleOtherReadSeq > this.singleOtherReadSeq) {
            this.singleOtherReadSeq = singleOtherReadSeq;
        }
    }

    /**
     * 更新已读的消息号<br>
     *
     * @param hadReadSeq
     *            已读的消息号
     */
    public void setHadReadSeq(Long hadReadSeq) {
        // Sets the baseline without sending anything. Only rows bound later with a higher sequence
        // trigger the report in dealWithViewUnreadLogial.
        this.hadReadSeq = hadReadSeq;
        LogEx.d(TAG, "hadReadSeq = " + hadReadSeq);
    }

    public void setReadSpliteSeq(Long readSpliteSeq) {
        // Takes effect the next time the row just after this sequence is bound. Both
        // dealWithViewUnreadLogial and judgeIsShowSpliteViewLogical read it.
        this.readSpliteSeq = readSpliteSeq;
        LogEx.d(TAG, "setReadSpliteSeq = " + readSpliteSeq);
    }

    public void setReadSpliteLimitMaxSeq(Long readSpliteLimitMaxSeq) {
        this.readSpliteLimitMaxSeq = readSpliteLimitMaxSeq;
        LogEx.d(TAG, "setReadSpliteLimitMaxSeq = " + readSpliteLimitMaxSeq);
    }

    /**
     * Stored by reference. The colouring happens only when rows are bound again.
     */
    public void setHighlightKeys(List<String> hightlisthKeyList) {
        this.hightlisthKeyList = hightlisthKeyList;
    }

    public void setHightListhSeq(Long hightListhSeq) {
        this.hightListhSeq = hightListhSeq;
    }

    /**
     * 设置列表项状态
     *
     * @param state 状态
     */
    public void setItemState(int state) {
        // Only stores the state. The owner must refresh the list for check boxes and link handling
        // to change.
        curItemState = state;
    }

    @Override
    public int getCount() {
        // Returns 0 while no list is set, so the list never calls getView or getItemViewType
        // without data.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(final int position) {
        if (list != null && list.size() > 0) {
            // Reads the sorted map by position. userIconShowLogicalEx reads the same map by topic
            // id.
            return list.get(position);
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        // Requires list to be set. A null topic at this position is logged and treated as a system
        // row.
        Topic topic = this.list.get(position);
        if (topic == null) {
            // 避免空指针
            LogEx.w(TAG, "getItemViewType() NullPointerException will happen msg is null !!!  list size == "
                    + (list != null ? list.size() : null) + "  position == " + position);
            return 0;
        }

        // loginer must be set, because its id separates own rows from others'.
        String loginId = this.loginer.getId();
        String userId = topic.getUserId();
        String contentType = topic.getContentType();
        // System wins over recalled, and recalled wins over every other type, for either sender.
        // So a recalled own text still maps to TYPE_26.
        if ("system".equals(contentType)) {
            return TYPE_1;
        }

        if (topic.isRecalled()) {
            // 撤回类型
            return TYPE_26;
        }

        // Own topics. The call-like types voicecall, videocall, videochat, audiocall and pttcall
        // all share TYPE_20 and are told apart by their icon in getView.
        if (loginId.equals(userId)) {
            // 自己发送的
            if ("text".equals(contentType)) {
                return TYPE_2;
            } else if ("audio".equals(contentType)) {
                return TYPE_5;
            } else if ("image".equals(contentType)) {
                return TYPE_3;
            } else if ("contact".equals(contentType)) {
                return TYPE_4;
            } else if ("file".equals(contentType)) {
                return TYPE_12;
            } else if ("video".equals(contentType)) {
                return TYPE_10;
            } else if ("voicecall".equals(contentType)) {
                return TYPE_20;
            } else if ("videocall".equals(contentType)) {
                return TYPE_20;
            } else if ("videochat".equals(contentType)) {
                return TYPE_20;
            } else if ("location".equals(contentType)) {
                return TYPE_14;
            } else if ("sortrich".equals(contentType)) {
                return TYPE_18;
            } else if ("link".equals(contentType)) {
                return TYPE_24;
            } else if ("sharelocation".equals(contentType)) {
                return TYPE_22;
            } else if ("audiocall".equals(contentType)) {
                return TYPE_20;
            } else if ("pttcall".equals(contentType)) {
                return TYPE_20;
            } else if ("sticker".equals(contentType)) {
                return TYPE_16;
            }
        } else {
            // 其他人发送的
            if ("text".equals(contentType)) {
                return TYPE_6;
            } else if ("audio".equals(contentType)) {
                return TYPE_9;
            } else if ("image".equals(contentType)) {
                return TYPE_7;
            } else if ("contact".equals(contentType)) {
                return TYPE_8;
            } else if ("file".equals(contentType)) {
                return TYPE_13;
            } else if ("location".equals(contentType)) {
                return TYPE_15;
            } else if ("video".equals(contentType)) {
                return TYPE_11;
            } else if ("voicecall".equals(contentType)) {
                return TYPE_21;
            } else if ("videocall".equals(contentType)) {
                return TYPE_21;
            } else if ("videochat".equals(contentType)) {
                return TYPE_21;
            } else if ("sortrich".equals(contentType)) {
                // one sorted rich row serves both sides: getView has no row for TYPE_19
                return TYPE_18;
            } else if ("link".equals(contentType)) {
                return TYPE_25;
            } else if ("sharelocation".equals(contentType)) {
                return TYPE_23;
            } else if ("audiocall".equals(contentType)) {
                return TYPE_21;
            } else if ("pttcall".equals(contentType)) {
                return TYPE_21;
            } else if ("tccall".equals(contentType)) {
                // tccall and call are only mapped when another user sent them. When the logged-in
                // user sent them, they fall through to TYPE_1.
                return TYPE_27;
            } else if ("sticker".equals(contentType)) {
                return TYPE_17;
            } else if ("call".equals(contentType)) {
                return TYPE_28;
            }
        }
        // Any content type not listed, from either side, becomes a system row. getView fills that
        // row only when the topic is a TextTopic.
        return TYPE_1;
    }

    /**
     * Only stores the position. getView greys that row and resets every other row to transparent,
     * so the owner refreshes the list afterwards.
     */
    public void setSelectItem(int selectItem) {
        this.mSelectItem = selectItem;
    }


    /**
     * Recalled row: the notice text, plus a re-edit link that is shown only for the logged-in
     * user's own recalled text.
     */
    static class ViewHolder26 {
        TextView textView;
        TextView reEditTv;
    }

    private class ViewHolder27 {
        private RelativeLayout mSubSplitelayout;
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mdetailTime;
        private TextView mChatTime;
        private ConstraintLayout mRoot;
        private RoundedImageView mIvAvatar;
        private RoundedImageView mIvConferenceIcon;
    }

    /**
     * Row for a link sent by another user. readSpliteLayout and readpointTv form the unread
     * divider that received rows carry; own rows carry readCountTv and stateIv for send and read
     * state instead.
     */
    static class ViewHolder25 {

        TextView chatName;
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        ImageView chatLinkIcon;
        TextView chatLinkTitle;
        TextView chatLinkUrl;
        TextView chatTime;
        TextView detailTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        public ReplyBgContentView repliedContent;

        ImageView checkBoxIv;

    }

    /**
     * Row for a link the logged-in user sent: title, address, icon, reply preview, and the send
     * and read marks.
     */
    static class ViewHolder24 {
        RelativeLayout chatLayout;
        TextView chatLinkTitle;
        ImageView chatLinkIcon;
        TextView chatLinkUrl;
        TextView chatTime;
        TextView detailTime;
        TextView readCountTv;
        public ReplyBgContentView repliedContent;

        ImageView checkBoxIv;
        ImageView stateIv;
    }

    /**
     * Row for location sharing from another user, with avatar, name and divider. The check box
     * stays hidden in both states.
     */
    static class ViewHolder23 {

        TextView chatName;
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatMsgTv;
        TextView chatTime;
        ImageView chatVoipIv;
        TextView detailTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        ImageView checkBoxIv;
    }

    /**
     * Row for location sharing by the logged-in user. It holds text, icon, time and send and read
     * marks.
     */
    static class ViewHolder22 {
        RelativeLayout chatLayout;
        TextView chatMsgTv;
        TextView chatTime;
        ImageView chatVoipIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;
        ImageView stateIv;
    }

    /**
     * Row for content type call, bound from a TCCallTopic: caller name, title text coloured by
     * call type, and a direction icon.
     */
    static class ViewHolder28 {
        TextView chatName;
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatMsgTv;
        TextView chatTime;
        ImageView chatVoipIv;
        TextView detailTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        ImageView checkBoxIv;
    }

    /**
     * Row for a call from another user. It is shared by every call-like content type and differs
     * only in its icon.
     */
    static class ViewHolder21 {
        TextView chatName;
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        AcuTextView chatMsgTv;
        TextView chatTime;
        ImageView chatVoipIv;
        TextView detailTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        ImageView checkBoxIv;
    }

    /**
     * Row for a call made by the logged-in user. It uses AcuTextView so links in the call text can
     * be handled.
     */
    static class ViewHolder20 {
        RelativeLayout chatLayout;
        AcuTextView chatMsgTv;
        TextView chatTime;
        ImageView chatVoipIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

    /**
     * One layout for sorted rich topics from either sender. It shows text, one media thumbnail
     * with a count badge, an optional place, and a category line.
     */
    static class ViewHolder18 {
        LinearLayout chatLayout;
        TextView chatTime;
        TextView detailTime;
        TextView locationTv;
        TextView buttomTv;
        TextView sortTv;
        TextView mediaInfoTv;
        TextView readCountTv;

        ImageView stateIv;

        RelativeLayout mediaRootLayout;

        LinearLayout mediaInfoLayout;
        LinearLayout locatonLayout;

        ImageView mediaPlayIv;
        ImageView mediaIv;
        ImageView mediaInfoIv;
    }

    /**
     * Row for a sticker from another user. The progress bar shows while an animated sticker loads.
     */
    static class ViewHolder17 {
        ProgressBar chatBar;
        TextView chatName;
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        ImageView chatMsgPicIv;
        TextView chatTime;
        TextView detailTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        public ReplyBgContentView repliedContent;

        ImageView checkBoxIv;

    }

    /**
     * Own sticker row. stickerBg gets a bubble only when the sticker replies to another message.
     */
    static class ViewHolder16 {
        ProgressBar chatBar;
        FrameLayout chatLayout;

        RelativeLayout stickerBg;
        ImageView chatMsgPicIv;
        TextView chatTime;
        TextView detailTime;
        TextView readCountTv;
        public ReplyBgContentView repliedContent;
        ImageView stateIv;

        ImageView checkBoxIv;
    }

    /**
     * System row: centred text, date header and unread divider, with no sender or send state.
     */
    static class ViewHolder1 {
        TextView systemTv;
        TextView chatTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
    }

    /**
     * For each row: look up the topic, update the read markers, pick the type, inflate a new
     * layout or reuse the holder from a recycled view's tag, reset padding and the selection
     * colour, then bind the fields for that type. Binding cases set visibility, text and listeners
     * each time, because recycled views keep the previous row's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Topic msg = list.get(position);
        ViewHolder2 meTextHolder = null;
        ViewHolder3 mePicHolder = null;
        ViewHolder4 meContactHolder = null;
        ViewHolder5 meVoiceHolder = null;
        ViewHolder6 heTextHolder = null;
        ViewHolder7 hePicHolder = null;
        ViewHolder8 heContactHolder = null;
        ViewHolder9 heVoiceHolder = null;
        ViewHolder10 meVideoHolder = null;
        ViewHolder11 heVideoHolder = null;
        ViewHolder1 systemHolder = null;
        ViewHolder12 meFileHolder = null;
        ViewHolder13 heFileHolder = null;
        ViewHolder14 meLocationHolder = null;
        ViewHolder15 heLocationHolder = null;
        ViewHolder16 meStickerHolder = null;
        ViewHolder17 heStickerHolder = null;
        ViewHolder18 sortRichHolder = null;
        ViewHolder20 meVoipHolder = null;
        ViewHolder21 heVoipHolder = null;
        ViewHolder22 meShareLocationHolder = null;
        ViewHolder23 heShareLocationHolder = null;
        ViewHolder24 meLinkHolder = null;
        ViewHolder25 heLinkHolder = null;
        ViewHolder26 recalledHolder = null;
        ViewHolder27 assistantHolder = null;
        ViewHolder28 assistantVoipHolder = null;
        // A null topic is logged and replaced by a plain TextView that names the position and list
        // size. No read tracking or binding runs for it.
        if (msg == null) {
            LogEx.w("ChatAdapter", "getView() NullPointerException will happen msg is null !!!  list size == " + (list != null ? list.size() : null) + "  position == " + position);
            TextView textview = new TextView(context);
            textview.setText("cur Msg is null position == " + position + " listSize == " + (list != null ? list.size() : null));
            return textview;
        }

        // Read tracking runs first, for every topic of every type. Any raise of singleOtherReadSeq
        // is then already in place when this and later rows compute their read marks.
        dealWithViewUnreadLogial(msg);
        dealWithSingleChatOtherReadLogical(msg);

        // The type is computed after the null check. getItemViewType itself would have treated a
        // null topic as type 0.
        int type = getItemViewType(position);
        // Fresh inflation. Each branch finds its views once, applies fixed styling (font size,
        // text length limits, round avatar, bar size) and stores the holder as the view's tag, so
        // later passes skip the lookups.
        if (convertView == null) {
            switch (type) {
                case 0: { // system message
                    systemHolder = new ViewHolder1();
                    convertView = mInflater.inflate(R.layout.chat_system_item, parent, false);
                    systemHolder.systemTv = (TextView) convertView.findViewById(R.id.system_tv);
                    systemHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    systemHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    systemHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    convertView.setTag(systemHolder);
                    break;
                }
                case 1: { // own text message
                    meTextHolder = new ViewHolder2();
                    convertView = mInflater.inflate(R.layout.chat_me_text_item_ex, parent, false);
                    // For own text, the text size and maximum length are set once here and not on
                    // each bind, so later preference changes reach only newly inflated rows.
                    meTextHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meTextHolder.chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
                    meTextHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meTextHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meTextHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meTextHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meTextHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meTextHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    setFontSize(meTextHolder.chatMsgTv);
                    Utils.setMaxTvLength(meTextHolder.chatMsgTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
                    convertView.setTag(meTextHolder);
                    break;
                }
                case 2: { // own picture message

                    mePicHolder = new ViewHolder3();
                    convertView = mInflater.inflate(R.layout.chat_me_pic_item_ex, parent, false);
                    mePicHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    mePicHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    mePicHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    mePicHolder.chatImageCaption = (AcuTextView) convertView.findViewById(R.id.chat_image_caption);
                    mePicHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    mePicHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    mePicHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    mePicHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    mePicHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    setFontSize(mePicHolder.chatImageCaption);
                    convertView.setTag(mePicHolder);
                    break;
                }
                case 3: { // own contact card message
                    meContactHolder = new ViewHolder4();
                    convertView = mInflater.inflate(R.layout.chat_me_contact_item_ex, parent, false);
                    meContactHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meContactHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meContactHolder.chat_contact_name = (TextView) convertView.findViewById(R.id.chat_msg_contat_name);
                    meContactHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meContactHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meContactHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meContactHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    setFontSize(meContactHolder.chat_contact_name);
                    Utils.setMaxTvLength(meContactHolder.chat_contact_name, AppBuffer.MAX_ME_CONTACTNAME_LENGTH);
                    convertView.setTag(meContactHolder);
                    break;
                }
                case 4: { // own voice message
                    meVoiceHolder = new ViewHolder5();
                    convertView = mInflater.inflate(R.layout.chat_me_voice_item_ex, parent, false);
                    meVoiceHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meVoiceHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meVoiceHolder.mSbAudio = (SeekBar) convertView.findViewById(R.id.sb_audio);
                    meVoiceHolder.chatMeAudioLayout =  convertView.findViewById(R.id.chat_me_audio_layout);
                    meVoiceHolder.chatVoiceIv = (ToggleButton) convertView.findViewById(R.id.chat_voice_iv);
                    meVoiceHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meVoiceHolder.chatVoiceLength = (TextView) convertView.findViewById(R.id.chat_voice_length);
                    meVoiceHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meVoiceHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    meVoiceHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meVoiceHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meVoiceHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    // setBarStyle changes the bar's size only in single chats.
                    setBarStyle(meVoiceHolder.chatBar);
                    convertView.setTag(meVoiceHolder);
                    break;
                }
                case 5: { // received text message
                    heTextHolder = new ViewHolder6();
                    convertView = mInflater.inflate(R.layout.chat_he_text_item_ex, parent, false);
                    heTextHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heTextHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heTextHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heTextHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heTextHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heTextHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heTextHolder.chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
                    heTextHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heTextHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heTextHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(heTextHolder.chatMsgTv);
                    ImageUtil.initIv2RoundCorner(heTextHolder.chatIcon);
                    Utils.setMaxTvLength(heTextHolder.chatMsgTv, AppBuffer.MAX_HE_CHATTEXT_LENGTH);
                    convertView.setTag(heTextHolder);
                    break;
                }
                case 6: // received picture message
                    hePicHolder = new ViewHolder7();
                    convertView = mInflater.inflate(R.layout.chat_he_pic_item_ex, parent, false);
                    hePicHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    hePicHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    hePicHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);
                    hePicHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    hePicHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    hePicHolder.chatImageCaption = (AcuTextView) convertView.findViewById(R.id.chat_image_caption);
                    hePicHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    hePicHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    hePicHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    hePicHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    hePicHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(hePicHolder.chatImageCaption);
                    ImageUtil.initIv2RoundCorner(hePicHolder.chatIcon);
                    convertView.setTag(hePicHolder);
                    break;
                case 7: { // received contact card message
                    heContactHolder = new ViewHolder8();
                    convertView = mInflater.inflate(R.layout.chat_he_contact_item_ex, parent, false);
                    heContactHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heContactHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heContactHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heContactHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heContactHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heContactHolder.chat_contact_name = (TextView) convertView.findViewById(R.id.chat_msg_contat_name);
                    heContactHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heContactHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heContactHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(heContactHolder.chat_contact_name);
                    ImageUtil.initIv2RoundCorner(heContactHolder.chatIcon);
                    Utils.setMaxTvLength(heContactHolder.chat_contact_name, AppBuffer.MAX_HE_CONTACTNAME_LENGTH);
                    convertView.setTag(heContactHolder);
                    break;
                }
                case 8: { // received voice message
                    heVoiceHolder = new ViewHolder9();
                    convertView = mInflater.inflate(R.layout.chat_he_voice_item_ex, parent, false);
                    heVoiceHolder.mSbAudio = (SeekBar) convertView.findViewById(R.id.sb_audio);
                    heVoiceHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heVoiceHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heVoiceHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heVoiceHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heVoiceHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    // chatLayout and chatShowLayout are both looked up from the same view id, so
                    // they refer to one view.
                    heVoiceHolder.chatShowLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heVoiceHolder.chatHeAudioLayout = convertView.findViewById(R.id.chat_he_audio_layout);
                    heVoiceHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heVoiceHolder.chatVoiceLength = (TextView) convertView.findViewById(R.id.chat_voice_length);
                    heVoiceHolder.chatVoiceIv = (ToggleButton) convertView.findViewById(R.id.chat_voice_iv);
                    heVoiceHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heVoiceHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    heVoiceHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heVoiceHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setBarStyle(heVoiceHolder.chatBar);
                    ImageUtil.initIv2RoundCorner(heVoiceHolder.chatIcon);
                    convertView.setTag(heVoiceHolder);
                    break;
                }
                case 9: { // own video message
                    meVideoHolder = new ViewHolder10();
                    convertView = mInflater.inflate(R.layout.chat_me_video_item_ex, parent, false);
                    meVideoHolder.chatLoadInfoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_loadinfo_layout);
                    meVideoHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meVideoHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_video);
                    meVideoHolder.chatOverlay = (ImageView) convertView.findViewById(R.id.chat_overlay);
                    meVideoHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meVideoHolder.chatLoadLength = (TextView) convertView.findViewById(R.id.chat_load_length);
                    meVideoHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meVideoHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    meVideoHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meVideoHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meVideoHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    meVideoHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    convertView.setTag(meVideoHolder);
                    break;
                }
                case 10: // received video message
                    heVideoHolder = new ViewHolder11();
                    convertView = mInflater.inflate(R.layout.chat_he_video_item_ex, parent, false);
                    heVideoHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heVideoHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heVideoHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heVideoHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heVideoHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heVideoHolder.chatLoadInfoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_loadinfo_layout);
                    heVideoHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heVideoHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_video);
                    heVideoHolder.chatOverlay = (ImageView) convertView.findViewById(R.id.chat_overlay);
                    heVideoHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heVideoHolder.chatLoadLength = (TextView) convertView.findViewById(R.id.chat_load_length);
                    heVideoHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    heVideoHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heVideoHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    ImageUtil.initIv2RoundCorner(heVideoHolder.chatIcon);
                    convertView.setTag(heVideoHolder);
                    break;
                case 11: // own file message
                    meFileHolder = new ViewHolder12();
                    convertView = mInflater.inflate(R.layout.chat_me_file_item_ex, parent, false);
                    meFileHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meFileHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meFileHolder.chat_file_icon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
                    meFileHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    meFileHolder.chat_file_name = (TextView) convertView.findViewById(R.id.chat_msg_file_name);
                    meFileHolder.chat_file_size = (TextView) convertView.findViewById(R.id.chat_msg_file_size);
                    meFileHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meFileHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    meFileHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meFileHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meFileHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meFileHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    setFontSize(meFileHolder.chat_file_name);
                    Utils.setMaxTvLength(meFileHolder.chat_file_name, AppBuffer.MAX_ME_FILENAME_LENGTH);
                    convertView.setTag(meFileHolder);
                    break;
                case 12: // received file message
                    heFileHolder = new ViewHolder13();
                    convertView = mInflater.inflate(R.layout.chat_he_file_item_ex, parent, false);
                    heFileHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heFileHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.sub_layout);
                    heFileHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heFileHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
                    heFileHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heFileHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heFileHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heFileHolder.chat_file_icon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
                    heFileHolder.chat_file_name = (TextView) convertView.findViewById(R.id.chat_msg_file_name);
                    heFileHolder.chat_file_size = (TextView) convertView.findViewById(R.id.chat_msg_file_size);
                    heFileHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heFileHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    heFileHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heFileHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(heFileHolder.chat_file_name);
                    ImageUtil.initIv2RoundCorner(heFileHolder.chatIcon);
                    Utils.setMaxTvLength(heFileHolder.chat_file_name, AppBuffer.MAX_HE_FILENAME_LENGTH);
                    convertView.setTag(heFileHolder);
                    break;
                case 13: { // own location message
                    meLocationHolder = new ViewHolder14();
                    convertView = mInflater.inflate(R.layout.chat_me_location_item_ex, parent, false);
                    meLocationHolder.caption = (TextView) convertView.findViewById(R.id.caption);
                    meLocationHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    meLocationHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_body_layout);
                    meLocationHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meLocationHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meLocationHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meLocationHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    meLocationHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meLocationHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meLocationHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    convertView.setTag(meLocationHolder);
                    break;
                }
                case 14: // received location message
                    heLocationHolder = new ViewHolder15();
                    convertView = mInflater.inflate(R.layout.chat_he_location_item_ex, parent, false);
                    heLocationHolder.caption = (TextView) convertView.findViewById(R.id.caption);
                    heLocationHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heLocationHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heLocationHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);
                    heLocationHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heLocationHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heLocationHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heLocationHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    heLocationHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heLocationHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    heLocationHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heLocationHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    ImageUtil.initIv2RoundCorner(heLocationHolder.chatIcon);
                    convertView.setTag(heLocationHolder);
                    break;
                case 15: { // own sticker message
                    meStickerHolder = new ViewHolder16();
                    convertView = mInflater.inflate(R.layout.chat_me_sticker_item, parent, false);
                    meStickerHolder.chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);

                    meStickerHolder.stickerBg = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);

                    meStickerHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meStickerHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    meStickerHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meStickerHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meStickerHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    meStickerHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meStickerHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meStickerHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    // The sticker size is worked out when the row is inflated and again in the
                    // bind step. It is applied only when the helper returns exactly two values,
                    // width then height.
                    StickerTopic stickerTopic = (StickerTopic) msg;
                    int[] stickersize = DataUtil.getStickerImageSizeByDevice(stickerTopic.getWidth(), stickerTopic.getHeight());
                    if (stickersize != null && stickersize.length == 2) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stickersize[0], stickersize[1]);
                        meStickerHolder.chatMsgPicIv.setLayoutParams(params);
                    }
                    convertView.setTag(meStickerHolder);
                    break;
                }
                case 16: // received sticker message
                    heStickerHolder = new ViewHolder17();
                    convertView = mInflater.inflate(R.layout.chat_he_sticker_item, parent, false);
                    heStickerHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heStickerHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heStickerHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heStickerHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heStickerHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heStickerHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heStickerHolder.chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
                    heStickerHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heStickerHolder.chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
                    heStickerHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heStickerHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    ImageUtil.initIv2RoundCorner(heStickerHolder.chatIcon);
                    StickerTopic stickerTopic = (StickerTopic) msg;
                    int[] stickersize = DataUtil.getStickerImageSizeByDevice(stickerTopic.getWidth(), stickerTopic.getHeight());
                    if (stickersize != null && stickersize.length == 2) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stickersize[0], stickersize[1]);
                        heStickerHolder.chatMsgPicIv.setLayoutParams(params);
                    }
                    convertView.setTag(heStickerHolder);
                    break;
                case 17: { // sorted rich message
                    sortRichHolder = new ViewHolder18();
                    convertView = mInflater.inflate(R.layout.chat_me_sortrich_item, parent, false);
                    sortRichHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    sortRichHolder.chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_body_layout);
                    sortRichHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    sortRichHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    sortRichHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    sortRichHolder.sortTv = (TextView) convertView.findViewById(R.id.sortRich_tv);
                    sortRichHolder.mediaRootLayout = (RelativeLayout) convertView.findViewById(R.id.sortrich_media_layout);
                    sortRichHolder.mediaInfoLayout = (LinearLayout) convertView.findViewById(R.id.sort_media_exinfo_layout);
                    sortRichHolder.mediaIv = (ImageView) convertView.findViewById(R.id.sort_media_iv);
                    sortRichHolder.mediaPlayIv = (ImageView) convertView.findViewById(R.id.sort_media_play);
                    sortRichHolder.mediaInfoIv = (ImageView) convertView.findViewById(R.id.sort_media_exinfo_iv);
                    sortRichHolder.mediaInfoTv = (TextView) convertView.findViewById(R.id.sort_media_exinfo_tv);
                    sortRichHolder.locatonLayout = (LinearLayout) convertView.findViewById(R.id.sort_location_layout);
                    sortRichHolder.locationTv = (TextView) convertView.findViewById(R.id.location_tv);
                    sortRichHolder.buttomTv = (TextView) convertView.findViewById(R.id.bottom_tv);
                    convertView.setTag(sortRichHolder);
                    break;
                }
                case 19: { // own call message
                    meVoipHolder = new ViewHolder20();
                    convertView = mInflater.inflate(R.layout.chat_me_voip_item, parent, false);
                    meVoipHolder.chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
                    meVoipHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meVoipHolder.chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
                    meVoipHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meVoipHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meVoipHolder.detailTime = (TextView) convertView.findViewById(R.id.detail_time);
                    meVoipHolder.readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
                    meVoipHolder.checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);

                    setFontSize(meVoipHolder.chatMsgTv);
                    Utils.setMaxTvLength(meVoipHolder.chatMsgTv, AppBuffer.MAX_ME_VOIP_LENGTH);

                    convertView.setTag(meVoipHolder);
                    break;
                }
                case 20: { // received call message
                    heVoipHolder = new ViewHolder21();
                    convertView = mInflater.inflate(R.layout.chat_he_voip_item, parent, false);
                    heVoipHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heVoipHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heVoipHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heVoipHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heVoipHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heVoipHolder.chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
                    heVoipHolder.chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
                    heVoipHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heVoipHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heVoipHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(heVoipHolder.chatMsgTv);
                    ImageUtil.initIv2RoundCorner(heVoipHolder.chatIcon);
                    Utils.setMaxTvLength(heVoipHolder.chatMsgTv, AppBuffer.MAX_HE_VOIP_LENGTH);
                    convertView.setTag(heVoipHolder);
                    break;
                }
                case 21: { // own location share message
                    meShareLocationHolder = new ViewHolder22();
                    convertView = mInflater.inflate(R.layout.chat_me_sharelocation_item, parent, false);
                    meShareLocationHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meShareLocationHolder.chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
                    meShareLocationHolder.chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
                    meShareLocationHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meShareLocationHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meShareLocationHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meShareLocationHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meShareLocationHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    setFontSize(meShareLocationHolder.chatMsgTv);
                    Utils.setMaxTvLength(meShareLocationHolder.chatMsgTv, AppBuffer.MAX_ME_VOIP_LENGTH);
                    convertView.setTag(meShareLocationHolder);
                    break;
                }
                case 22: { // received location share message
                    heShareLocationHolder = new ViewHolder23();
                    convertView = mInflater.inflate(R.layout.chat_he_sharelocation_item, parent, false);
                    heShareLocationHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heShareLocationHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    heShareLocationHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heShareLocationHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heShareLocationHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heShareLocationHolder.chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
                    heShareLocationHolder.chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
                    heShareLocationHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heShareLocationHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heShareLocationHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    setFontSize(heShareLocationHolder.chatMsgTv);
                    ImageUtil.initIv2RoundCorner(heShareLocationHolder.chatIcon);
                    Utils.setMaxTvLength(heShareLocationHolder.chatMsgTv, AppBuffer.MAX_HE_VOIP_LENGTH);
                    convertView.setTag(heShareLocationHolder);
                    break;
                }
                case 23: { // own link message
                    meLinkHolder = new ViewHolder24();
                    convertView = mInflater.inflate(R.layout.chat_me_link_item, parent, false);
                    meLinkHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    meLinkHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    meLinkHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    meLinkHolder.chatLinkTitle = (TextView) convertView.findViewById(R.id.chat_msg_link_title);
                    meLinkHolder.chatLinkUrl = (TextView) convertView.findViewById(R.id.chat_msg_link_url);
                    meLinkHolder.chatLinkIcon = (ImageView) convertView.findViewById(R.id.chat_link_icon);
                    meLinkHolder.stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
                    meLinkHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    meLinkHolder.readCountTv = ((TextView) convertView.findViewById(R.id.readcount_tv));
                    meLinkHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_me_item_checkbox));
                    convertView.setTag(meLinkHolder);
                    break;
                }
                case 24: { // received link message
                    heLinkHolder = new ViewHolder25();
                    convertView = mInflater.inflate(R.layout.chat_he_link_item, parent, false);
                    heLinkHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    heLinkHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    heLinkHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_sub_layout);
                    heLinkHolder.repliedContent = (ReplyBgContentView) convertView.findViewById(R.id.repliedContent);
                    heLinkHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    heLinkHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    heLinkHolder.chatLinkTitle = (TextView) convertView.findViewById(R.id.chat_msg_link_title);
                    heLinkHolder.chatLinkUrl = (TextView) convertView.findViewById(R.id.chat_msg_link_url);
                    heLinkHolder.chatLinkIcon = (ImageView) convertView.findViewById(R.id.chat_link_icon);
                    heLinkHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    heLinkHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    heLinkHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));
                    ImageUtil.initIv2RoundCorner(heLinkHolder.chatIcon);
                    Utils.setMaxTvLength(heLinkHolder.chatLinkTitle, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
                    Utils.setMaxTvLength(heLinkHolder.chatLinkUrl, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
                    convertView.setTag(heLinkHolder);
                    break;
                }
                case 25: { // recalled message
                    recalledHolder = new ViewHolder26();
                    convertView = mInflater.inflate(R.layout.chat_recalled_layout, parent, false);
                    recalledHolder.textView = convertView.findViewById(R.id.chat_recalled_tv);
                    recalledHolder.reEditTv = convertView.findViewById(R.id.chat_recalled_reEditTv);
                    convertView.setTag(recalledHolder);
                    break;
                }

                case 26: { // assistant message
                    assistantHolder = new ViewHolder27();
                    convertView = mInflater.inflate(R.layout.chat_assistant, parent, false);
                    assistantHolder.mIvAvatar = convertView.findViewById(R.id.iv_avatar);
                    assistantHolder.mRoot = convertView.findViewById(R.id.root);
                    assistantHolder.mIvConferenceIcon = convertView.findViewById(R.id.iv_conference_icon);
                    // This id comes from com.lornevo.acuchat.R, not the com.lornevo.R used for the
                    // rest of this layout.
                    assistantHolder.mTvTitle = convertView.findViewById(com.lornevo.acuchat.R.id.tv_title);
                    assistantHolder.mTvContent = convertView.findViewById(R.id.tv_content);
                    assistantHolder.mdetailTime = convertView.findViewById(R.id.textView9);
                    assistantHolder.mChatTime = convertView.findViewById(R.id.chat_time);
                    assistantHolder.mSubSplitelayout = convertView.findViewById(R.id.read_splite_layout);
                    ImageUtil.initIv2RoundCorner(assistantHolder.mIvAvatar);
                    Utils.setMaxTvLength(assistantHolder.mTvTitle, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
                    convertView.setTag(assistantHolder);
                    break;
                }
                case 27: { // assistant call message
                    assistantVoipHolder = new ViewHolder28();
                    convertView = mInflater.inflate(R.layout.chat_asisstant_voip_item, parent, false);
                    assistantVoipHolder.readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
                    assistantVoipHolder.readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
                    assistantVoipHolder.chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
                    assistantVoipHolder.chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
                    assistantVoipHolder.chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
                    assistantVoipHolder.chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
                    assistantVoipHolder.chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
                    assistantVoipHolder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
                    assistantVoipHolder.detailTime = ((TextView) convertView.findViewById(R.id.detail_time));
                    assistantVoipHolder.checkBoxIv = ((ImageView) convertView.findViewById(R.id.chat_item_checkbox));

                    setFontSize(assistantVoipHolder.chatMsgTv);
                    ImageUtil.initIv2RoundCorner(assistantVoipHolder.chatIcon);
                    Utils.setMaxTvLength(assistantVoipHolder.chatMsgTv, AppBuffer.MAX_HE_VOIP_LENGTH);
                    convertView.setTag(assistantVoipHolder);
                    break;
                }
                default:
                    break;
            }

        } else {
            // Recycled view. The list only hands back a view of the same type, so the tag cast
            // matches. The holder's views still show the old row until the binding switch below
            // rewrites them.
            Object tag = convertView.getTag();
            switch (type) {
                case 0:
                    systemHolder = (ViewHolder1) tag;
                    break;
                case 1:
                    meTextHolder = (ViewHolder2) tag;
                    break;
                case 2:
                    mePicHolder = (ViewHolder3) tag;
                    break;
                case 3:
                    meContactHolder = (ViewHolder4) tag;
                    break;
                case 4:
                    meVoiceHolder = (ViewHolder5) tag;
                    break;
                case 5:
                    heTextHolder = (ViewHolder6) tag;
                    break;
                case 6:
                    hePicHolder = (ViewHolder7) tag;
                    break;
                case 7:
                    heContactHolder = (ViewHolder8) tag;
                    break;
                case 8:
                    heVoiceHolder = (ViewHolder9) tag;
                    break;
                case 9:
                    meVideoHolder = (ViewHolder10) tag;
                    break;
                case 10:
                    heVideoHolder = (ViewHolder11) tag;
                    break;
                case 11:
                    meFileHolder = (ViewHolder12) tag;
                    break;
                case 12:
                    heFileHolder = (ViewHolder13) tag;
                    break;
                case 13:
                    meLocationHolder = (ViewHolder14) tag;
                    break;
                case 14:
                    heLocationHolder = (ViewHolder15) tag;
                    break;
                case 15:
                    meStickerHolder = (ViewHolder16) tag;
                    break;
                case 16:
                    heStickerHolder = (ViewHolder17) tag;
                    break;
                case 17:
                    sortRichHolder = (ViewHolder18) tag;
                    break;
                case 19:
                    meVoipHolder = (ViewHolder20) tag;
                    break;
                case 20:
                    heVoipHolder = (ViewHolder21) tag;
                    break;
                case 21:
                    meShareLocationHolder = (ViewHolder22) tag;
                    break;
                case 22:
                    heShareLocationHolder = (ViewHolder23) tag;
                    break;
                case 23:
                    meLinkHolder = (ViewHolder24) tag;
                    break;
                case 24:
                    heLinkHolder = (ViewHolder25) tag;
                    break;
                case 25:
                    recalledHolder = (ViewHolder26) tag;
                    break;
                case 27:
                    assistantVoipHolder = (ViewHolder28) tag;
                    break;
                case 26:
                    assistantHolder = (ViewHolder27) tag;
                    break;
                default:
                    break;
            }
        }
        //上下文都设置完了，下边是填充值

        //如果convertView不为空，设置当前调用这个方法时，item的position和当前滚动到的position是否相同，如果相同的话，背景变色
        if (convertView != null) {
            // Padding is in raw pixels, not dp, and is applied again on every pass. The background
            // must also be set every time, because a recycled row may have been the grey selected
            // one.
            convertView.setPadding(0, 18, 0, 18);
            if (position == mSelectItem) {
                convertView.setBackgroundColor(Color.GRAY);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);      //还原item的颜色设置
            }
        }

        // Binding switch. Each case casts the topic to the class its content type implies, so a
        // topic whose class does not match its content type fails here with a ClassCastException.
        switch (type) {
            case 0:
                // Only TextTopic system rows get their text, date header and divider set.
                if (msg instanceof TextTopic) {
                    TextTopic msgTemp = (TextTopic) msg;
                    systemHolder.systemTv.setText(msgTemp.getText());

                    TimeShowLogic(systemHolder.chatTime, null, msg, position);
                    judgeIsShowSpliteViewLogical(msg.getSequence(), systemHolder.readSpliteLayout, systemHolder.readpointTv);
                }

                break;
            case 1: {
                TextTopic msgTemp = (TextTopic) msg;
                String content = msgTemp.getText();
                SpannableStringBuilder spannableString = null;

                // Mention choice. With both ats and a reserve, exact TextAtInfo positions are used
                // when present; otherwise member names are matched. With ats alone, the cached
                // names of those users are matched. With no ats, every member name in
                // userGroupSortedMap is matched.
                if (msgTemp.getAts() != null && msgTemp.getReserve() != null) {
                    Log.d("ChatAdapter", "getView: " + msgTemp);
                    List<Reserve.TextAtInfo> textAtInfo = msgTemp.getReserve().getTextAtInfo();
                    Log.d("ChatAdapter", "getView: textAtinfo :" + textAtInfo + "ats id" + msgTemp.getAts() + "conetnt:" + content + "content length:" + content.length());
                    spannableString = textAtInfo != null ? formatAtHightlightText1(content, msg.getSequence(), msgTemp.getId(), msgTemp.getAts(), textAtInfo)
                            : formatHightlightText(content, msg.getSequence(), msgTemp.getId());
                } else {
                    spannableString = msgTemp.getAts() != null ? formatAtHightlightText(content, msg.getSequence(), msgTemp.getId(), msgTemp.getAts())
                            : formatHightlightText(content, msg.getSequence(), msgTemp.getId());
                }

                showReplyView(meTextHolder.repliedContent, (TextTopic) msg);
                // Emoji replacement runs on the span builder after the mentions are added, sized
                // to the view's current text size in pixels, so mention spans survive in the text
                // that is set.
                meTextHolder.chatMsgTv.setText(EmojiUtil.handlerEmojiText(spannableString, context, (int) meTextHolder.chatMsgTv.getTextSize()));

                // Auto-link detection is off. Outside edit mode, CustomLinkMovementMethod
                // dispatches the clickable spans. In edit mode the movement method is cleared, so
                // taps neither follow links nor fire mention clicks.
                meTextHolder.chatMsgTv.setAutoLinkMask(0);
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meTextHolder.chatMsgTv.setMovementMethod(null);
                    meTextHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meTextHolder.chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    meTextHolder.checkBoxIv.setVisibility(View.GONE);
                }


                TimeShowLogic(meTextHolder.chatTime, meTextHolder.detailTime, msg, position);
                judgeUIStateLogic(meTextHolder.readCountTv, meTextHolder.stateIv, msgTemp.getId(), msgTemp.getSequence(), msgTemp.isLocalID());
                setContentClickListener(meTextHolder.chatMsgTv, msgTemp.getId(), msg);
                judgeCheckBoxStateLogical(meTextHolder.checkBoxIv, msgTemp.getId());
                // Listeners are replaced on every bind, so a recycled layout never keeps the
                // previous row's topic or position.
                meTextHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meTextHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 2: {
                mePicHolder.chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic mediaMsg = (ThumbnailMediaTopic) msg;
                // Own picture paths. A stored local path wins; otherwise the file name is built
                // from an id, e.g. imageStorePath + "r9" + ".jpg". The thumbnail uses
                // gettResourceId and the full image uses getResourceId.
                String resourceId = mediaMsg.getResourceId();
                String bigImageLocalPath = mediaMsg.getLocalPath();
                String thumbnailLocalPath = mediaMsg.getThumbnailLocalPath();
                String ext = mediaMsg.getCaption();

                String file = thumbnailLocalPath == null ? thumbnailStorePath + mediaMsg.gettResourceId() + ".jpg" : thumbnailLocalPath;
                String file2 = bigImageLocalPath == null ? imageStorePath + mediaMsg.getResourceId() + ".jpg" : bigImageLocalPath;

                showReplyView(mePicHolder.repliedContent, mediaMsg);
                // The caption is shown only when it is non-empty, and links in it respond only
                // outside edit mode.
                if (ext != null && ext.length() > 0) {
                    mePicHolder.chatImageCaption.setVisibility(View.VISIBLE);
                    mePicHolder.chatImageCaption.setText(ext);
                    if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                        mePicHolder.chatImageCaption.setMovementMethod(null);
                    } else {
                        mePicHolder.chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    mePicHolder.chatImageCaption.setVisibility(View.GONE);
                }


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    mePicHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    mePicHolder.checkBoxIv.setVisibility(View.GONE);
                }


                // The bubble size comes from getBig, while the download size handed to
                // picShowLogic comes from getSmall.
                setImageViewLayoutParam(mePicHolder.chatMsgPicIv, mediaMsg.getBig());
                setImageViewClickListener(mePicHolder.chatMsgPicIv, mediaMsg);
                setContentClickListener(mePicHolder.chatImageCaption, msg.getId(), msg);
                // picShowLogic tries the thumbnail file, then the full image file, and then the
                // server URL.
                picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), file, file2,
                        resourceId, mediaMsg.gettResourceId(), mePicHolder.chatMsgPicIv, mediaMsg.getSmall());
                TimeShowLogic(mePicHolder.chatTime, mePicHolder.detailTime, msg, position);
                judgeUIStateLogic(mePicHolder.readCountTv, mePicHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(mePicHolder.checkBoxIv, msg.getId());
                mePicHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                mePicHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 3: {
                ContactTopic contactMsg = (ContactTopic) msg;
                SimpleContact contact = contactMsg.getSimpleContact();
                // A missing contact card shows the literal text "default".
                meContactHolder.chat_contact_name.setText(contact != null ? contact.getName() : "default");
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meContactHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meContactHolder.checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(meContactHolder.chatTime, meContactHolder.detailTime, msg, position);

                judgeUIStateLogic(meContactHolder.readCountTv, meContactHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meContactHolder.checkBoxIv, msg.getId());
                meContactHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meContactHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 4: {
                MediaTopic audioMsg = (MediaTopic) msg;
                String localAudioPath = audioMsg.getLocalPath();
                // The toggle mirrors the topic's playing flag. This runs before the new listener
                // below is installed, so a listener left from an earlier bind may see the change;
                // that listener ignores it unless the bubble is pressed.
                meVoiceHolder.chatVoiceIv.setChecked(audioMsg.isPlaying());
                showReplyView(meVoiceHolder.repliedContent, audioMsg);
                // Both branches show the duration. Only the branch with a local file also hides
                // the progress bar.
                if (localAudioPath != null) {
                    meVoiceHolder.chatBar.setVisibility(View.GONE);
                    meVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, audioMsg.getDuration()));
                } else {
                    audioMsg.getResourceId();
                    meVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, audioMsg.getDuration()));
                }


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meVoiceHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meVoiceHolder.checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(meVoiceHolder.chatTime, meVoiceHolder.detailTime, msg, position);
                judgeUIStateLogic(meVoiceHolder.readCountTv, meVoiceHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meVoiceHolder.checkBoxIv, msg.getId());

                // The bar runs in milliseconds. A 12-second voice gives a maximum of 12000, and
                // the topic's stored progress uses the same unit.
                meVoiceHolder.mSbAudio.setMax(audioMsg.getDuration() * 1000);

                meVoiceHolder.mSbAudio.setProgress(audioMsg.getProgress());

                final ViewHolder5 finalMeVoiceHolder = meVoiceHolder;
                // A new seek listener is made on every bind. It captures this row's topic and
                // holder, so a recycled bar always drives the topic currently shown.
                meVoiceHolder.mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // mProgress is one adapter-wide field shared by every voice row. On
                        // release, onStopTrackingTouch reads the released bar's own position
                        // instead.
                        mProgress = progress;
                        if (finalMeVoiceHolder.mSbAudio.isPressed()) {
                            finalMeVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Grabbing a playing voice first stops progress polling, so playback
                        // updates do not move the thumb under the finger.
                        if (((MediaTopic) msg).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Released during playback, the player is told to seek. When not playing,
                        // the position is kept on the topic, and the next bind restores it with
                        // setProgress.
                        if (audioMsg.isPlaying()) {
                            Log.d("ChatAdapter", "onStopTrackingTouch: ");
                            mOnSeekToChangeListener.onSeekChange(seekBar.getProgress());
                        } else {
                            audioMsg.setProgress(seekBar.getProgress());
                        }
                    }
                });
                // Tapping the bubble flips the toggle. The toggle itself is made unclickable
                // below, so this tap is the only path for the user.
                meVoiceHolder.chatLayout.setOnClickListener(v -> {
                    boolean sign = finalMeVoiceHolder.chatVoiceIv.isChecked();
                    finalMeVoiceHolder.chatVoiceIv.setChecked(!sign);
                });

                meVoiceHolder.chatVoiceIv.setClickable(false);
                meVoiceHolder.chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Play requests go out only while the bubble is pressed. The setChecked call
                    // during binding therefore neither starts nor stops audio.
                    if (finalMeVoiceHolder.chatLayout.isPressed()) {
                        finalMeVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, audioMsg.getProgress()));
                        mOnAudioPlayingListener.onPlaying(isChecked, audioMsg, position);
                    }
                });
                break;
            }

            case 5: {
                TextTopic msgTemp1 = (TextTopic) msg;


                setUserNameVisible(heTextHolder.chatName);
                // The sender name is set in group and single chats alike. setUserNameVisible only
                // decides whether it is shown.
                heTextHolder.chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType));
                String content1 = msgTemp1.getText();

                SpannableStringBuilder spannableString1 = formatHightlightText(content1, msg.getSequence(), msgTemp1.getId());
                if (msgTemp1.getAts() != null && msgTemp1.getReserve() != null) {

                    List<Reserve.TextAtInfo> textAtInfo = msgTemp1.getReserve().getTextAtInfo();
                    spannableString1 = textAtInfo != null ? formatAtHightlightText1(content1, msg.getSequence(), msgTemp1.getId(), msgTemp1.getAts(), textAtInfo)
                            : formatHightlightText(content1, msg.getSequence(), msgTemp1.getId());
                } else if (msgTemp1.getAts() != null) {
                    spannableString1 = formatAtHightlightText(content1, msg.getSequence(), msgTemp1.getId(), msgTemp1.getAts());
                } else {
                    spannableString1 = formatHightlightText(content1, msg.getSequence(), msgTemp1.getId());
                }
                EmojiUtil.handlerEmojiText(spannableString1, context);
                heTextHolder.chatMsgTv.setText(EmojiUtil.handlerEmojiText(spannableString1, context, (int) heTextHolder.chatMsgTv.getTextSize()));

                showReplyView(heTextHolder.repliedContent, msgTemp1);
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heTextHolder.chatMsgTv.setMovementMethod(null);
                    heTextHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heTextHolder.chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    heTextHolder.checkBoxIv.setVisibility(View.GONE);
                }
                // The avatar's imageloader_uri tag records the row position at bind time.
                heTextHolder.chatIcon.setTag(R.id.imageloader_uri, position);

                // getUserIfExist is dereferenced directly, so the user cache must return an object
                // for every sender id shown here.
                userIconShowLogicalEx(msg.getId(), heTextHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());

                TimeShowLogic(heTextHolder.chatTime, heTextHolder.detailTime, msg, position);
                setContentClickListener(heTextHolder.chatMsgTv, msg.getId(), msg);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heTextHolder.readSpliteLayout, heTextHolder.readpointTv);

                judgeCheckBoxStateLogical(heTextHolder.checkBoxIv, msg.getId());

                heTextHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heTextHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 6: {
                hePicHolder.chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic mediaMsg1 = (ThumbnailMediaTopic) msg;
                String resourceId1 = mediaMsg1.getResourceId();
                String ext1 = mediaMsg1.getCaption();
                showReplyView(hePicHolder.repliedContent, mediaMsg1);
                String tmbnailLocalPath1 = mediaMsg1.getThumbnailLocalPath();
                // For received pictures, a non-null thumbnail local path is used as it is. A
                // null one falls back to gettResourceId, e.g. "/t/" + "a1" + ".jpg".
                String file1 = tmbnailLocalPath1 != null ? tmbnailLocalPath1 : thumbnailStorePath + mediaMsg1.gettResourceId() + ".jpg";
                // Received full images are always looked up under imageStorePath by resource id.
                // Unlike own pictures, no stored local path is used.
                String file22 = imageStorePath + mediaMsg1.getResourceId() + ".jpg";
                if (ext1 != null && ext1.length() > 0) {
                    hePicHolder.chatImageCaption.setVisibility(View.VISIBLE);
                    hePicHolder.chatImageCaption.setText(ext1);
                    if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                        hePicHolder.chatImageCaption.setMovementMethod(null);
                    } else {
                        hePicHolder.chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    hePicHolder.chatImageCaption.setVisibility(View.GONE);
                }


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    hePicHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    hePicHolder.checkBoxIv.setVisibility(View.GONE);
                }


                String userName = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                hePicHolder.chatName.setText(userName);

                setUserNameVisible(hePicHolder.chatName);
                setImageViewLayoutParam(hePicHolder.chatMsgPicIv, mediaMsg1.getBig());


                if (msg.getContentType() != null) {
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), file1, file22, resourceId1,
                            mediaMsg1.gettResourceId(), hePicHolder.chatMsgPicIv, mediaMsg1.getSmall());
                }
                setImageViewClickListener(hePicHolder.chatMsgPicIv, mediaMsg1);
                setContentClickListener(hePicHolder.chatImageCaption, msg.getId(), msg);
                hePicHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), hePicHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());


                TimeShowLogic(hePicHolder.chatTime, hePicHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), hePicHolder.readSpliteLayout, hePicHolder.readpointTv);
                judgeCheckBoxStateLogical(hePicHolder.checkBoxIv, msg.getId());
                hePicHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                hePicHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 7: {
                SimpleContact simpleContact = ((ContactTopic) msg).getSimpleContact();
                heContactHolder.chat_contact_name.setText((simpleContact != null ? simpleContact.getName() : "default"));
                setUserNameVisible(heContactHolder.chatName);
                String userName2 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heContactHolder.chatName.setText(userName2);
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heContactHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heContactHolder.checkBoxIv.setVisibility(View.GONE);
                }
                heContactHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heContactHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());

                TimeShowLogic(heContactHolder.chatTime, heContactHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heContactHolder.readSpliteLayout, heContactHolder.readpointTv);
                judgeCheckBoxStateLogical(heContactHolder.checkBoxIv, msg.getId());
                heContactHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heContactHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 8: {
                MediaTopic audioMsg1 = (MediaTopic) msg;
                setUserNameVisible(heVoiceHolder.chatName);
                heVoiceHolder.chatVoiceIv.setChecked(audioMsg1.isPlaying());
                String userName3 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heVoiceHolder.chatName.setText(userName3);
                audioMsg1.getResourceId();
                heVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, audioMsg1.getDuration()));
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heVoiceHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heVoiceHolder.checkBoxIv.setVisibility(View.GONE);
                }

                heVoiceHolder.chatIcon.setTag(R.id.imageloader_uri, position);

                showReplyView(heVoiceHolder.repliedContent, audioMsg1);

                userIconShowLogicalEx(msg.getId(), heVoiceHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());

                TimeShowLogic(heVoiceHolder.chatTime, heVoiceHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heVoiceHolder.readSpliteLayout, heVoiceHolder.readpointTv);
                judgeCheckBoxStateLogical(heVoiceHolder.checkBoxIv, msg.getId());

                Log.d("ChatAdapter", "getView: " + audioMsg1.getDuration());
                heVoiceHolder.mSbAudio.setMax(audioMsg1.getDuration() * 1000);
                heVoiceHolder.mSbAudio.setProgress(audioMsg1.getProgress());

                final ViewHolder9 finalHeVoiceHolder = heVoiceHolder;
                heVoiceHolder.mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mProgress = progress;
                        if (finalHeVoiceHolder.mSbAudio.isPressed()) {
                            finalHeVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Only the received voice row swaps the thumb drawable while dragging. On
                        // release it is restored whether or not audio was playing.
                        if (((MediaTopic) msg).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                            seekBar.setThumb(context.getResources().getDrawable(R.drawable.circle));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_o));
                        if (audioMsg1.isPlaying()) {
                            mOnSeekToChangeListener.onSeekChange(seekBar.getProgress());
                        } else {
                            audioMsg1.setProgress(seekBar.getProgress());
                        }
                    }
                });

                heVoiceHolder.chatLayout.setOnClickListener(v -> {
                    boolean sign = finalHeVoiceHolder.chatVoiceIv.isChecked();
                    finalHeVoiceHolder.chatVoiceIv.setChecked(!sign);
                });

                heVoiceHolder.chatVoiceIv.setClickable(false);
                heVoiceHolder.chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (finalHeVoiceHolder.chatLayout.isPressed()) {
                        finalHeVoiceHolder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, audioMsg1.getProgress()));
                        mOnAudioPlayingListener.onPlaying(isChecked, audioMsg1, position);
                    }
                });
                break;
            }
            case 9: {
                ThumbnailMediaTopic videoMsg = (ThumbnailMediaTopic) msg;
                String resourceId2 = videoMsg.getResourceId();
                String thumbpath2 = videoMsg.getThumbnailLocalPath();
                // Own video. A stored thumbnail path wins over the store folder. No full file is
                // passed, so picShowLogic falls back to the URL when the thumbnail file is
                // missing.
                String file2 = thumbpath2 == null ? thumbnailStorePath + videoMsg.gettResourceId() + ".jpg" : thumbpath2;
                showReplyView(meVideoHolder.repliedContent, videoMsg);
                meVideoHolder.chatOverlay.setImageResource(R.drawable.icon_play);
                meVideoHolder.chatLoadInfoLayout.setVisibility(View.VISIBLE);
                // The duration is passed unchanged into the media_duration_sec_show format.
                meVideoHolder.chatLoadLength.setText(String.format(context.getString(R.string.media_duration_sec_show), videoMsg.getDuration()));
                meVideoHolder.chatBar.setVisibility(View.GONE);



                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meVideoHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meVideoHolder.checkBoxIv.setVisibility(View.GONE);
                }

                if (msg.getContentType() != null) {
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), file2, null,
                            resourceId2, videoMsg.gettResourceId(), meVideoHolder.chatMsgPicIv, videoMsg.getSmall());
                }
                TimeShowLogic(meVideoHolder.chatTime, meVideoHolder.detailTime, msg, position);


                judgeUIStateLogic(meVideoHolder.readCountTv, meVideoHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meVideoHolder.checkBoxIv, msg.getId());
                meVideoHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meVideoHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 10: {
                ThumbnailMediaTopic mediaMsg2 = (ThumbnailMediaTopic) msg;
                setUserNameVisible(heVideoHolder.chatName);
                String userName4 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heVideoHolder.chatName.setText(userName4);
                String resourceId3 = mediaMsg2.getResourceId();
                // Received video thumbnails are looked up only in the store folder, by the
                // thumbnail resource id.
                String file3 = thumbnailStorePath + mediaMsg2.gettResourceId() + ".jpg";
                showReplyView(heVideoHolder.repliedContent, mediaMsg2);
                heVideoHolder.chatLoadInfoLayout.setVisibility(View.VISIBLE);
                heVideoHolder.chatLoadLength.setText(String.format(context.getResources().getString(R.string.media_duration_sec_show), mediaMsg2.getDuration()));
                heVideoHolder.chatOverlay.setImageResource(R.drawable.icon_play);
                heVideoHolder.chatBar.setVisibility(View.GONE);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heVideoHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heVideoHolder.checkBoxIv.setVisibility(View.GONE);
                }

                if (msg.getContentType() != null) {
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), file3, null,
                            resourceId3, mediaMsg2.gettResourceId(), heVideoHolder.chatMsgPicIv, mediaMsg2.getSmall());
                }
                heVideoHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heVideoHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).
                        getIcon());

                TimeShowLogic(heVideoHolder.chatTime, heVideoHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heVideoHolder.readSpliteLayout, heVideoHolder.readpointTv);
                judgeCheckBoxStateLogical(heVideoHolder.checkBoxIv, msg.getId());

                heVideoHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heVideoHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 11: {
                MediaTopic mediaMsg3 = (MediaTopic) msg;
                String fileName = "";
                if (mediaMsg3.getName() != null) {
                    fileName = mediaMsg3.getName();
                }
                showReplyView(meFileHolder.repliedContent, mediaMsg3);
                // The stored file name comes from Utils.getFileNameByParame, given the display
                // name and the resource id, and is joined to fileStorePath.
                String filneNametemp = Utils.getFileNameByParame(fileName, mediaMsg3.getResourceId());
                String file4 = fileStorePath + filneNametemp;
                String localFilePath = mediaMsg3.getLocalPath();
                String fileHeSuffix = "";
                // The extension is whatever follows the last dot. "report.final.pdf" gives "pdf",
                // and a name with no dot gives "", which sets the file-type icon.
                if (fileName.lastIndexOf(".") != -1) {
                    fileHeSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                Utils.setImageViewByFileExtension(meFileHolder.chat_file_icon, fileHeSuffix);

                SpannableStringBuilder spannable = formatHightlightText(fileName, msg.getSequence());
                meFileHolder.chat_file_name.setText(spannable);
                meFileHolder.mTvContent.setText(mediaMsg3.getCaption());

                boolean isExistFile = Utils.isFileIsExist(file4);
                boolean isDownLoading = false;
                // Size, and possibly the progress bar, show only when the file exists at neither
                // the store path nor the topic's local path. Otherwise both are hidden.
                if (!isExistFile && !Utils.isFileIsExist(localFilePath)) {
                    String fileLen = Utils.getResourceKBLength(mediaMsg3.getLength());
                    meFileHolder.chat_file_size.setText(fileLen);
                    meFileHolder.chat_file_size.setVisibility(View.VISIBLE);
                    isDownLoading = isDownLoading(mediaMsg3.getResourceId());
                    if (isDownLoading) {
                        meFileHolder.chatBar.setVisibility(View.VISIBLE);
                    } else {
                        meFileHolder.chatBar.setVisibility(View.GONE);
                    }
                } else {
                    meFileHolder.chatBar.setVisibility(View.GONE);
                    meFileHolder.chat_file_size.setVisibility(View.GONE);
                }


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meFileHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meFileHolder.checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(meFileHolder.chatTime, meFileHolder.detailTime, msg, position);
                judgeUIStateLogic(meFileHolder.readCountTv, meFileHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meFileHolder.checkBoxIv, msg.getId());
                meFileHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meFileHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));

                break;
            }
            case 12: {
                MediaTopic mediaMsg3 = (MediaTopic) msg;
                String fileName = "";
                if (mediaMsg3.getName() != null) {
                    fileName = mediaMsg3.getName();
                }
                showReplyView(heFileHolder.repliedContent, mediaMsg3);
                String filneNametemp = Utils.getFileNameByParame(fileName, mediaMsg3.getResourceId());
                String file4 = fileStorePath + filneNametemp;
                String fileHeSuffix = "";
                if (fileName.lastIndexOf(".") != -1) {
                    fileHeSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                LogEx.d("ChatAdapter", "fileHe Suffix == " + fileHeSuffix + "   fileName == " + fileName);
                // Search highlighting only; file names get no mention spans. The null check is a
                // guard, since the helper builds a new builder every time.
                SpannableStringBuilder spannable = formatHightlightText(fileName, msg.getSequence());
                if (spannable != null) {
                    heFileHolder.chat_file_name.setText(spannable);
                } else {
                    heFileHolder.chat_file_name.setText(fileName);
                }

                setUserNameVisible(heFileHolder.chatName);
                heFileHolder.mTvContent.setText(mediaMsg3.getCaption());
                String userName5 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);

                heFileHolder.chatName.setText(userName5);
                Utils.setImageViewByFileExtension(heFileHolder.chat_file_icon, fileHeSuffix);
                boolean isExistFile = Utils.isFileIsExist(file4);

                boolean isDownLoading = false;
                // Received files are checked only at the store path. The bar then shows only while
                // the download module reports this resource id.
                if (isExistFile) {
                    heFileHolder.chatBar.setVisibility(View.GONE);
                    heFileHolder.chat_file_size.setVisibility(View.GONE);
                } else {
                    String fileLen = Utils.getResourceKBLength(mediaMsg3.getLength());
                    heFileHolder.chat_file_size.setText(fileLen);
                    heFileHolder.chat_file_size.setVisibility(View.VISIBLE);
                    isDownLoading = isDownLoading(mediaMsg3.getResourceId());
                    if (isDownLoading) {
                        heFileHolder.chatBar.setVisibility(View.VISIBLE);
                    } else {
                        heFileHolder.chatBar.setVisibility(View.GONE);
                    }
                }

                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heFileHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heFileHolder.checkBoxIv.setVisibility(View.GONE);
                }

                heFileHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heFileHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());

                TimeShowLogic(heFileHolder.chatTime, heFileHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heFileHolder.readSpliteLayout, heFileHolder.readpointTv);
                judgeCheckBoxStateLogical(heFileHolder.checkBoxIv, msg.getId());
                heFileHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heFileHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }

            case 13: {
                LocationTopic locationMsg = (LocationTopic) msg;
                showReplyView(meLocationHolder.repliedContent, locationMsg);
                locationMsg.getLatitude().doubleValue();
                locationMsg.getLongitude().doubleValue();


                // The bubble shows a fixed map drawable, not a map of the topic's coordinates.
                locationPicShowLogic(meLocationHolder.chatMsgPicIv);
                if (!TextUtils.isEmpty(locationMsg.getCaption())) {
                    meLocationHolder.caption.setVisibility(View.VISIBLE);
                    meLocationHolder.caption.setText(locationMsg.getCaption());
                } else {
                    meLocationHolder.caption.setVisibility(View.GONE);
                }
                meLocationHolder.chatBar.setVisibility(View.GONE);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meLocationHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meLocationHolder.checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(meLocationHolder.chatTime, meLocationHolder.detailTime, msg, position);
                judgeUIStateLogic(meLocationHolder.readCountTv, meLocationHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meLocationHolder.checkBoxIv, msg.getId());
                meLocationHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meLocationHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 14: {
                LocationTopic locationMsg = (LocationTopic) msg;
                setUserNameVisible(heLocationHolder.chatName);
                if (!TextUtils.isEmpty(locationMsg.getCaption())) {
                    heLocationHolder.caption.setVisibility(View.VISIBLE);
                    heLocationHolder.caption.setText(locationMsg.getCaption());
                } else {
                    heLocationHolder.caption.setVisibility(View.GONE);
                }

                showReplyView(heLocationHolder.repliedContent, locationMsg);
                String userName6 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heLocationHolder.chatName.setText(userName6);
                locationMsg.getLatitude().doubleValue();
                locationMsg.getLongitude().doubleValue();

                locationPicShowLogic(heLocationHolder.chatMsgPicIv);


                heLocationHolder.chatBar.setVisibility(View.GONE);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heLocationHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heLocationHolder.checkBoxIv.setVisibility(View.GONE);
                }

                heLocationHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heLocationHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());

                TimeShowLogic(heLocationHolder.chatTime, heLocationHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heLocationHolder.readSpliteLayout, heLocationHolder.readpointTv);
                judgeCheckBoxStateLogical(heLocationHolder.checkBoxIv, msg.getId());
                heLocationHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heLocationHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 15: {
                StickerTopic stickerTopic = (StickerTopic) msg;
                showReplyView(meStickerHolder.repliedContent, stickerTopic);
                int[] stickersize = DataUtil.getStickerImageSizeByDevice(stickerTopic.getWidth(), stickerTopic.getHeight());
                if (stickersize != null && stickersize.length == 2) {
                    meStickerHolder.chatMsgPicIv.setLayoutParams(new LinearLayout.LayoutParams(stickersize[0], stickersize[1]));
                }
                // Local sticker path: emojiStorePath + suit id + "/" + rid + suffix, e.g. "7/" +
                // "s1" + ".gif". The suffix is appended as it is, so it carries its own dot.
                String filePath = emojiStorePath + stickerTopic.getSuitId() + "/" + stickerTopic.getRid() + stickerTopic.getSuffix();
                // stickerUrl holds a server address: the server root
                // plus "/rest/apis/sticker/7/image/s1" for the example above.
                String stickerUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/" + stickerTopic.getSuitId() + "/image/" + stickerTopic.getRid();

                // Names ending in .gif go through stickerShowLogic with the bar visible. Other
                // stickers go through picShowLogic with the address in the resourceId slot, which
                // the sticker case uses as the URL.
                if (stickerTopic.getName() != null && stickerTopic.getName().endsWith(".gif")) {
                    meStickerHolder.chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(msg.getId(), stickerUrl, filePath, meStickerHolder.chatMsgPicIv, meStickerHolder.chatBar);

                } else {
                    meStickerHolder.chatBar.setVisibility(View.GONE);
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), filePath, null, stickerUrl,
                            null, meStickerHolder.chatMsgPicIv, null);
                }
                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meStickerHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meStickerHolder.checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(meStickerHolder.chatTime, meStickerHolder.detailTime, msg, position);
                judgeUIStateLogic(meStickerHolder.readCountTv, meStickerHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meStickerHolder.checkBoxIv, msg.getId());
                // Plain stickers have no bubble. A sticker that replies to another message gets a
                // bubble, so the reply preview sits inside one.
                if (msg.getRepliedMsg() == null) {
                    meStickerHolder.stickerBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                } else {
                    meStickerHolder.stickerBg.setBackground(context.getResources().getDrawable(R.drawable.self_bubble_selector));
                }
                meStickerHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meStickerHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 16: {
                StickerTopic stickerTopic = (StickerTopic) msg;
                showReplyView(heStickerHolder.repliedContent, stickerTopic);
                int[] stickersize = DataUtil.getStickerImageSizeByDevice(stickerTopic.getWidth(), stickerTopic.getHeight());
                if (stickersize != null && stickersize.length == 2) {
                    heStickerHolder.chatMsgPicIv.setLayoutParams(new LinearLayout.LayoutParams(stickersize[0], stickersize[1]));
                }
                String filePath = emojiStorePath + stickerTopic.getSuitId() + "/" + stickerTopic.getRid() + stickerTopic.getSuffix();
                String stickerUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/" + stickerTopic.getSuitId() + "/image/" + stickerTopic.getRid();

                setUserNameVisible(heStickerHolder.chatName);
                String userName7 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heStickerHolder.chatName.setText(userName7);

                if (stickerTopic.getName() != null && stickerTopic.getName().endsWith(".gif")) {
                    heStickerHolder.chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(msg.getId(), stickerUrl, filePath, heStickerHolder.chatMsgPicIv, heStickerHolder.chatBar);

                } else {
                    heStickerHolder.chatBar.setVisibility(View.GONE);
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), filePath, null, stickerUrl,
                            null, heStickerHolder.chatMsgPicIv, null);
                }

                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heStickerHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heStickerHolder.checkBoxIv.setVisibility(View.GONE);
                }

                if (msg.getRepliedMsg() == null) {
                    heStickerHolder.chatLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                } else {
                    heStickerHolder.chatLayout.setBackground(context.getResources().getDrawable(R.drawable.other_bubble_selector));
                }

                heStickerHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heStickerHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());


                TimeShowLogic(heStickerHolder.chatTime, heStickerHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heStickerHolder.readSpliteLayout, heStickerHolder.readpointTv);
                judgeCheckBoxStateLogical(heStickerHolder.checkBoxIv, msg.getId());
                // Received stickers route taps and long presses through setOnMessageClick, which
                // has the same effect as the inline listeners elsewhere.
                setOnMessageClick(heStickerHolder.chatLayout, position, msg);
                break;
            }
            case 17: {
                SortRichTopic sortRichTopic = (SortRichTopic) msg;
                // A missing text node shows an empty string.
                String str = sortRichTopic.getTextNode() != null ? sortRichTopic.getTextNode().getText() : "";
                sortRichHolder.sortTv.setText(str);


                List<ImageNode> imageList = sortRichTopic.getImageList();
                List<VideoNode> videoList = sortRichTopic.getVideoList();
                if ((imageList != null && imageList.size() > 0) || (videoList != null && videoList.size() > 0)) {
                    sortRichHolder.mediaRootLayout.setVisibility(View.VISIBLE);


                    ImageNode imageNode = null;
                    VideoNode videoNode = null;

                    // Only the first image and the first video are used. When both exist, the
                    // image wins as the thumbnail and as the badge icon.
                    if (imageList != null && imageList.size() > 0) {
                        imageNode = imageList.get(0);
                    }
                    if (videoList != null && videoList.size() > 0) {
                        videoNode = videoList.get(0);
                    }

                    int mediaSize = imageList != null ? imageList.size() : 0;
                    mediaSize += videoList != null ? videoList.size() : 0;

                    // The badge appears only for more than one media item. For example, 2 images
                    // and 1 video give mediaSize 3: the badge shows the picture icon and 3, and
                    // the play icon stays hidden.
                    if (mediaSize == 1 || mediaSize == 0) {
                        sortRichHolder.mediaInfoLayout.setVisibility(View.GONE);
                    } else if (mediaSize > 1) {
                        sortRichHolder.mediaInfoLayout.setVisibility(View.VISIBLE);

                        if (imageNode != null) {
                            sortRichHolder.mediaInfoIv.setImageResource(R.drawable.write_01_pic_icon_normal);
                        } else if (videoNode != null) {
                            sortRichHolder.mediaInfoIv.setImageResource(R.drawable.write_01_vod_icon_normal);
                        }

                        sortRichHolder.mediaInfoTv.setText(String.format(context.getResources().getString(R.string.sort_rich_medianum_text), mediaSize));
                    }

                    // The play icon shows only when the media is video with no image.
                    if (videoNode != null && imageNode == null) {
                        sortRichHolder.mediaPlayIv.setVisibility(View.VISIBLE);
                    } else {
                        sortRichHolder.mediaPlayIv.setVisibility(View.GONE);
                    }


                    String file = null;
                    if (imageNode != null) {
                        // The thumbnail file is built from the node's thumb rid under
                        // thumbnailStorePath. Sorted rich media has no URL fallback here.
                        file = thumbnailStorePath + imageNode.getThumbRid() + ".jpg";
                    } else if (videoNode != null) {
                        file = thumbnailStorePath + videoNode.getThumbRid() + ".jpg";
                    }

                    if (file != null) {
                        sortRichThumbShowLogic(sortRichHolder.mediaIv, file);
                    }
                } else {
                    sortRichHolder.mediaRootLayout.setVisibility(View.GONE);
                }


                LocationNode locaitonNode = sortRichTopic.getLocaitonNode();
                if (locaitonNode != null) {
                    sortRichHolder.locatonLayout.setVisibility(View.VISIBLE);
                    if (locaitonNode.getName() != null) {
                        sortRichHolder.locationTv.setText(locaitonNode.getName());
                    } else {
                        // Without a place name, the coordinates show longitude first, e.g. "116.4,
                        // 39.9".
                        sortRichHolder.locationTv.setText(String.format("%s, %s", locaitonNode.getLongitude(), locaitonNode.getLatitude()));
                    }
                } else {
                    sortRichHolder.locatonLayout.setVisibility(View.GONE);
                }


                Category category = sortRichTopic.getCategory();
                if (category != null && category.getName() != null) {
                    // The category name fills the sort_rich_buttom_show_text template. A missing
                    // category, or a category without a name, shows the uncategorized text.
                    sortRichHolder.buttomTv.setText(I18nUtils.formatString(context, R.string.sort_rich_buttom_show_text, new String[]{category.getName()}));
                } else {
                    sortRichHolder.buttomTv.setText(context.getString(R.string.sort_rich_buttom_show_uncategorized));
                }

                // Sorted rich rows never show read counts or send state.
                sortRichHolder.readCountTv.setVisibility(View.GONE);
                sortRichHolder.stateIv.setVisibility(View.GONE);
                TimeShowLogic(sortRichHolder.chatTime, sortRichHolder.detailTime, msg, position);
                setOnMessageClick(sortRichHolder.chatLayout, position, msg);
                break;
            }
            case 19: /* me voip*/ {
                VoipTopic voipMsg = (VoipTopic) msg;

                String voiptype = msg.getContentType();
                String voip_content = voipMsg.getText();


                meVoipHolder.chatMsgTv.setText(voip_content);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meVoipHolder.chatMsgTv.setMovementMethod(null);
                    meVoipHolder.checkBoxIv.setVisibility(View.GONE);
                } else {
                    meVoipHolder.chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    meVoipHolder.checkBoxIv.setVisibility(View.GONE);
                }

                // Icon by call type. videocall has its own own-side icon, audiocall and pttcall
                // have theirs, and voicecall and videochat share the voice icon. Any other type
                // keeps the recycled icon.
                if ("videocall".equals(voiptype)) {
                    meVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_me_voip_vedio_icon);
                } else if ("audiocall".equals(voiptype)) {
                    meVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(voiptype)) {
                    meVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(voiptype)) {
                    meVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_ptt_icon);
                } else if ("videochat".equals(voiptype)) {
                    meVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }

                setOnMessageClick(meVoipHolder.chatLayout, position, msg);
                TimeShowLogic(meVoipHolder.chatTime, meVoipHolder.detailTime, msg, position);
                judgeUIStateLogic(meVoipHolder.readCountTv, meVoipHolder.stateIv, voipMsg.getId(), voipMsg.getSequence(), voipMsg.isLocalID());
                setContentClickListener(meVoipHolder.chatMsgTv, voipMsg.getId(), voipMsg);
                judgeCheckBoxStateLogical(meVoipHolder.checkBoxIv, voipMsg.getId());
                break;
            }
            case 20: {
                VoipTopic voipMsg = (VoipTopic) msg;
                String voiptype = msg.getContentType();

                heVoipHolder.chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType));
                String voip_content = voipMsg.getText();
                heVoipHolder.chatMsgTv.setText(voip_content);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heVoipHolder.chatMsgTv.setMovementMethod(null);
                    heVoipHolder.checkBoxIv.setVisibility(View.GONE);
                } else {
                    heVoipHolder.chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    heVoipHolder.checkBoxIv.setVisibility(View.GONE);
                }
                if ("videocall".equals(voiptype)) {
                    // On the received side, pttcall uses the voice icon rather than a separate
                    // one.
                    heVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_he_voip_vedio_icon);
                } else if ("audiocall".equals(voiptype)) {
                    heVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(voiptype)) {
                    heVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(voiptype)) {
                    heVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("videochat".equals(voiptype)) {
                    heVoipHolder.chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }

                heVoipHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heVoipHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());


                TimeShowLogic(heVoipHolder.chatTime, heVoipHolder.detailTime, msg, position);
                setContentClickListener(heVoipHolder.chatMsgTv, msg.getId(), msg);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heVoipHolder.readSpliteLayout, heVoipHolder.readpointTv);
                judgeCheckBoxStateLogical(heVoipHolder.checkBoxIv, msg.getId());
                setOnMessageClick(heVoipHolder.chatLayout, position, msg);
                break;
            }
            case 21: {
                ShareLocationTopic voipMsg = (ShareLocationTopic) msg;
                String voip_content = voipMsg.getText();

                meShareLocationHolder.chatMsgTv.setText(voip_content);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meShareLocationHolder.checkBoxIv.setVisibility(View.GONE);

                } else {
                    meShareLocationHolder.checkBoxIv.setVisibility(View.GONE);

                }


                TimeShowLogic(meShareLocationHolder.chatTime, meShareLocationHolder.detailTime, msg, position);
                judgeUIStateLogic(meShareLocationHolder.readCountTv, meShareLocationHolder.stateIv, voipMsg.getId(), voipMsg.getSequence(), voipMsg.isLocalID());
                judgeCheckBoxStateLogical(meShareLocationHolder.checkBoxIv, voipMsg.getId());
                setOnMessageClick(meShareLocationHolder.chatLayout, position, msg);
                break;

            }

            case 22: {
                ShareLocationTopic voipMsg = (ShareLocationTopic) msg;

                setUserNameVisible(heShareLocationHolder.chatName);
                heShareLocationHolder.chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType));
                String voip_content = voipMsg.getText();
                heShareLocationHolder.chatMsgTv.setText(voip_content);

                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heShareLocationHolder.checkBoxIv.setVisibility(View.GONE);
                } else {
                    heShareLocationHolder.checkBoxIv.setVisibility(View.GONE);
                }



                heShareLocationHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heShareLocationHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId())
                        .getIcon());


                TimeShowLogic(heShareLocationHolder.chatTime, heShareLocationHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heShareLocationHolder.readSpliteLayout, heShareLocationHolder.readpointTv);
                judgeCheckBoxStateLogical(heShareLocationHolder.checkBoxIv, msg.getId());
                setOnMessageClick(heShareLocationHolder.chatLayout, position, msg);
                break;
            }

            case 23: {
                LinkTopic linkTopic = (LinkTopic) msg;
                String linkTiltel = linkTopic.getTitle();
                String linkUrl = linkTopic.getUrl();
                String linkIcon = linkTopic.getIcon();

                showReplyView(meLinkHolder.repliedContent, linkTopic);
                meLinkHolder.chatLinkTitle.setText(linkTiltel);
                meLinkHolder.chatLinkUrl.setText(linkUrl);
                // The link icon loads through simplePicShowLogic, with the link placeholder used
                // both while loading and on error.
                simplePicShowLogic(meLinkHolder.chatLinkIcon, R.drawable.chat_msg_link_default, linkIcon);


                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    meLinkHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    meLinkHolder.checkBoxIv.setVisibility(View.GONE);
                }


                TimeShowLogic(meLinkHolder.chatTime, meLinkHolder.detailTime, msg, position);
                judgeUIStateLogic(meLinkHolder.readCountTv, meLinkHolder.stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(meLinkHolder.checkBoxIv, msg.getId());
                meLinkHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                meLinkHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 24: {
                LinkTopic linkTopic = (LinkTopic) msg;
                String linkTiltel = linkTopic.getTitle();
                String linkUrl = linkTopic.getUrl();
                String linkIcon = linkTopic.getIcon();

                showReplyView(heLinkHolder.repliedContent, linkTopic);

                heLinkHolder.chatLinkTitle.setText(linkTiltel);
                heLinkHolder.chatLinkUrl.setText(linkUrl);
                simplePicShowLogic(heLinkHolder.chatLinkIcon, R.drawable.chat_msg_link_default, linkIcon);
                setUserNameVisible(heLinkHolder.chatName);
                String userName8 = DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType);
                heLinkHolder.chatName.setText(userName8);

                if (SearchTopicResutlActivity.STATE_EDITITME == curItemState) {
                    heLinkHolder.checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    heLinkHolder.checkBoxIv.setVisibility(View.GONE);
                }

                heLinkHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), heLinkHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());


                TimeShowLogic(heLinkHolder.chatTime, heLinkHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), heLinkHolder.readSpliteLayout, heLinkHolder.readpointTv);
                judgeCheckBoxStateLogical(heLinkHolder.checkBoxIv, msg.getId());
                heLinkHolder.chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
                heLinkHolder.chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
                break;
            }
            case 25: {
                // Nothing is rebound while the recalled topic's id is still in the runtime's
                // sending map.
                if (!(com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(msg.getId()))) {
                    String name;
                    // Own recall: the name is the recall_you string, and a text topic offers
                    // re-edit, which posts code 50 carrying the original text. A recall by someone
                    // else uses the cached user name and hides re-edit.
                    if (TextUtils.equals(loginer.getId(), msg.getUserId())) {
                        name = context.getString(R.string.recall_you);
                        if (TextUtils.equals(msg.getContentType(), "text")) {
                            final TextTopic topic = (TextTopic) msg;
                            recalledHolder.reEditTv.setVisibility(View.VISIBLE);
                            recalledHolder.reEditTv.setOnClickListener(v -> {
                                Message m = handler.obtainMessage();
                                m.obj = topic.getText();
                                m.what = 50;
                                handler.sendMessage(m);
                            });
                        } else {
                            recalledHolder.reEditTv.setVisibility(View.GONE);
                        }

                    } else {
                        name = UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getName();
                        recalledHolder.reEditTv.setVisibility(View.GONE);
                    }
                    String lan = context.getResources().getConfiguration().locale.getLanguage();
                    // Languages whose code does not end in zh get a space between the name and the
                    // notice, e.g. name + " " + notice. Chinese joins the two directly.
                    if (!lan.endsWith("zh")) { // 其他语言添加一个空格
                        name = name + " ";
                    }
                    recalledHolder.textView.setText(String.format("%s%s", name, context.getString(R.string.recall_msssage)));
                }

                break;
            }
            case 27: {
                final TCCallTopic callTopic = (TCCallTopic) msg;
                assistantVoipHolder.chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType));
                // call type 1 is shown in red, types 2 to 6 in black
                switch (callTopic.getType()) {
                    case 1:
                        assistantVoipHolder.chatMsgTv.setTextColor(context.getResources().getColor(R.color.image_color_red));
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        assistantVoipHolder.chatMsgTv.setTextColor(context.getResources().getColor(R.color.black));
                        break;
                    default:
                        break;
                }
                assistantVoipHolder.chatMsgTv.setText(String.format("%s", callTopic.getTitle()));
                // Outgoing or incoming icon: the caller id is compared with the runtime's current
                // user, so getCallerId must be non-null.
                if (callTopic.getCallerId().equals(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId())) {
                    assistantVoipHolder.chatVoipIv.setImageResource(R.drawable.voice_call_out);
                } else {
                    assistantVoipHolder.chatVoipIv.setImageResource(R.drawable.voice_call_in);
                }
                assistantVoipHolder.chatIcon.setTag(R.id.imageloader_uri, position);
                userIconShowLogicalEx(msg.getId(), assistantVoipHolder.chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());
                TimeShowLogic(assistantVoipHolder.chatTime, assistantVoipHolder.detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), assistantVoipHolder.readSpliteLayout, assistantVoipHolder.readpointTv);
                judgeCheckBoxStateLogical(assistantVoipHolder.checkBoxIv, msg.getId());
                Logger.t("TCCALLTPOIC").d(callTopic);
                // Taps reach the listener only when getReEnter is 1; any other value leaves the
                // bubble inert. This row sets no long-press handler.
                assistantVoipHolder.chatLayout.setOnClickListener(v -> {
                    if (callTopic.getReEnter() == 1) {
                        mOnMessageClickListener.onMessageClick(msg, position, null);
                    }
                });
                break;
            }
            default:
                break;
        }


        return convertView;

    }



    /**
     * Stored and attached to each reply preview as it is bound. Setting it after rows are shown
     * affects only rows bound later.
     */
    public void setOnClickGoToTopListener(ReplyBgContentView.OnClickGoToTopListener l) {
        this.mOnClickGoToTopListener = l;
    }

    /**
     * Same as the go-to-top listener: read by showReplyView on each bind.
     */
    public void setOnClickItemListener(ReplyBgContentView.OnClickItemListener l) {
        this.mOnClickItemListener = l;
    }

    /**
     * Runs for every row that has a reply area, even when the topic replies to nothing, because
     * listeners and visibility must be reset on recycled views.
     */
    private void showReplyView(ReplyBgContentView repliedContent, final Topic textMsg) {
        repliedContent.setOnClickGoToTopListener(mOnClickGoToTopListener);
        repliedContent.setOnClickItemListener(mOnClickItemListener);
        // Tapping a user name inside the preview posts code 205 with that name. Mention spans post
        // the same code, but with a user id.
        repliedContent.setClickUserNameListener(name -> {
            Message message = handler.obtainMessage();
            message.obj = name;
            message.what = 205;
            handler.sendMessage(message);
        });
        RepliedMsg repliedMsg = textMsg.getRepliedMsg();
        // With no replied message, the area is hidden both as a view and inside the widget.
        if(repliedMsg == null) {
            repliedContent.setVisibility(View.GONE);
            repliedContent.showReplyContentView(false);
        } else {
            repliedContent.setVisibility(View.VISIBLE);
            repliedContent.showReplyContentView(true);
            ReplyShowContent content = new ReplyShowContent();
            content.setMsgId(textMsg.getRepliedMsg().getId());
            content.setSeq(textMsg.getRepliedMsg().getSeq());
            Long latestSequence = list.get(list.size() - 1).getSequence();
            if(latestSequence != null) {
                long deltaS = latestSequence - textMsg.getRepliedMsg().getSeq();
            }
            // The guide arrow appears only when the original message lives in this conversation
            // and was not recalled.
            if(TextUtils.equals(mTeId, repliedMsg.getTeid()) && !repliedMsg.isRecall()){
                repliedContent.setIvGuideVisible(true);
            }else {
                repliedContent.setIvGuideVisible(false);
            }
            // Text replies carry content and mention data, and image replies carry a server URL.
            // Other reply kinds add nothing here beyond the common fields set below.
            if(repliedMsg instanceof TextReplyMsg) {
                String c = ((TextReplyMsg) repliedMsg).getContent();
                content.setAts(repliedMsg.getAts());
                if(repliedMsg.getReserve() != null) {
                    content.setTextAtInfos(repliedMsg.getReserve().getTextAtInfo());
                }
                content.setContent(c);
            } else if(repliedMsg instanceof ImageRepliedMsg) {
                ImageRepliedMsg.ImageReplyContent irc = ((ImageRepliedMsg) repliedMsg).getContent();
                if (irc != null) {
                    final Integer[] small = irc.getSmall();
                    // Image URL example: conversation "c1", message "m1", rid "r1" and small [120,
                    // 90] give a path ending
                    // "/rest/apis/chat/c1/topic/m1/upload/r1.jpg?w=120&h=90". Without small, the
                    // query part is left off.
                    if (small == null) {
                        content.setUrl(Conf.getAcuChatServer() + "/rest/apis/chat/" + repliedMsg.getTeid() + "/topic/" +
                                        repliedMsg.getId() + "/upload/" + irc.getRid() + ".jpg");
                    } else {
                        content.setUrl(Conf.getAcuChatServer() + "/rest/apis/chat/" + repliedMsg.getTeid() + "/topic/" + repliedMsg.getId()
                                + "/upload/" + irc.getRid() + ".jpg?w=" + small[0] + "&h=" + small[1]);
                    }
                }
            } else if(repliedMsg instanceof LocationReplyMsg) {
            } else if (repliedMsg instanceof VideoReplyMsg) {
            } else if(repliedMsg instanceof FileReplyMsg) {
            } else if(repliedMsg instanceof LinkReplyMsg) {
            }
            // A recalled original replaces any content set above with the message_recall string.
            if(repliedMsg.isRecall()) {
                content.setContent(context.getString(R.string.message_recall));
            }
            // Time, sender and the whole replied message go to the widget last, after the content
            // has been settled.
            content.setMessageTime(TimeUtil.formatSimpleTime(repliedMsg.getCreateTime()));
            content.setUser(repliedMsg.getUser());

            content.setRepliedMsg(repliedMsg);
            repliedContent.showContent(content);
        }
    }

    /**
     * Sender names are shown only in group chats.
     */
    private void setUserNameVisible(TextView chatName) {
        if(isSingleChat) {
            chatName.setVisibility(View.GONE);
        } else {
            chatName.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The divider goes above the first row after a marker. With readSpliteSeq 99, the row with
     * sequence 100 shows unread_msg_notice. The limit marker is checked first and wins. When
     * neither matches, the layout is hidden and its text is left alone.
     */
    private void judgeIsShowSpliteViewLogical(Long sequence, RelativeLayout rl, TextView tv) {
        if(readSpliteLimitMaxSeq != null && sequence !=null && sequence -1 == readSpliteLimitMaxSeq) {
            if(rl != null) {
                rl.setVisibility(View.VISIBLE);
            }
            if(tv != null) {
                tv.setText(R.string.unread_msg_limitmax_notice);
            }
        } else if (readSpliteSeq != null && sequence !=null && sequence -1 == readSpliteSeq) {
            if(rl != null) {
                rl.setVisibility(View.VISIBLE);
            }
            if(tv != null) {
                tv.setText(R.string.unread_msg_notice);
            }
        } else {
            if(rl != null) {
                rl.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Does nothing outside edit mode. In edit mode, the icon follows membership of the runtime's
     * forward map, keyed by topic id.
     */
    private void judgeCheckBoxStateLogical(ImageView checkboxTypeIv, String msgId) {
        if(curItemState == SearchTopicResutlActivity.STATE_EDITITME) {
            if(com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(msgId)) {
                checkboxTypeIv.setImageResource(R.drawable.imagepick_chekicon_pressed);
            } else {
                checkboxTypeIv.setImageResource(R.drawable.imagepick_chekicon_normal);
            }
        }
    }
    /**
     * Runs on every bind, including rows bound again while scrolling. With hadReadSeq 40, binding
     * sequence 42 raises it to 42 and sends code 160; binding sequence 41 later sends nothing.
     */
    private void dealWithViewUnreadLogial(Topic textMsg) {
        Long sequence = textMsg.getSequence();
        if(hadReadSeq !=null && sequence !=null && sequence > 0) {
            if (sequence > hadReadSeq) {
                hadReadSeq = sequence;
                // The bundle carries the new sequence, the topic id, and whether the logged-in
                // user sent the topic.
                Bundle bundle = new Bundle();
                bundle.putLong("hadReadTopicSeq", hadReadSeq);
                bundle.putString("hadReadTopicId", textMsg.getId());
                boolean isSendFromLoginer = false;
                if(textMsg.getUserId() != null) {
                    if(loginer !=null) {
                        if(loginer.getId() != null &&
                                textMsg.getUserId().equals(loginer.getId()) ) {
                            isSendFromLoginer = true;
                        }
                    }
                }
                bundle.putBoolean("hadReadTopicIsSendFromLoginer", isSendFromLoginer);
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                msg.what = 160;
                handler.sendMessage(msg);
            }
        }
        // Code 164 is sent with no data whenever the bound row sits right after a divider marker.
        // A row right after both markers sends it twice, and it is sent again each time that row
        // is bound.
        if(readSpliteSeq != null && sequence !=null && sequence - 1 == readSpliteSeq) {
            handler.sendEmptyMessage(164);
        }
        if(readSpliteLimitMaxSeq != null && sequence !=null && sequence - 1 == readSpliteLimitMaxSeq) {
            handler.sendEmptyMessage(164);
        }

    }

    /**
     * In a single chat, a message from the other side with a higher sequence raises
     * singleOtherReadSeq to that sequence. For example, 10 becomes 15 when the other's topic 15 is
     * bound, and own topics up to 15 then show as read. Own topics never move it.
     */
    private void dealWithSingleChatOtherReadLogical(final Topic msg) {
        if(isSingleChat) {
            if (msg != null && singleOtherReadSeq != null
                    && msg.getSequence() != null && msg.getSequence() > singleOtherReadSeq) {
                boolean isNotLoginer = false;
                if (loginer != null && !loginer.getId().equals(msg.getUserId())) {
                    isNotLoginer = true;
                }
                if (isNotLoginer) {
                    singleOtherReadSeq = msg.getSequence();
                }
            }
        }
    }

    private void TimeShowLogic(TextView chatTimeTv, TextView msgSendingTv, final Topic msg, int position) {
        // While the topic is sending, the detail time is made INVISIBLE, keeping its space, and
        // gets no new text.
        if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(msg.getId())) {
            if(msgSendingTv != null) {
                msgSendingTv.setVisibility(View.INVISIBLE);
            }
        } else {
            if(msgSendingTv != null) {
                msgSendingTv.setText(TimeUtil.formatSimpleTime(msg.getCreateTime()));
                msgSendingTv.setVisibility(View.VISIBLE);
            }
        }

        Long timeStamp = msg.getCreateTime();
        // The date header shows on the first row and on any row that TimeUtil.isInOneDay places on
        // a different day from the row above. A row at 00:10 after one at 23:50 the day before
        // therefore shows its date.
        if(position == 0) {
            chatTimeTv.setVisibility(View.VISIBLE);
            chatTimeTv.setText(TimeUtil.formatYMDTime(timeStamp));
        } else if(position > 0)  {
            if(!TimeUtil.isInOneDay(timeStamp, list.get(position - 1).getCreateTime())) {
                chatTimeTv.setVisibility(View.VISIBLE);
                chatTimeTv.setText(TimeUtil.formatYMDTime(timeStamp));
            } else {
                chatTimeTv.setVisibility(View.GONE);
            }
        }
    }

    // Sizes the thumbnail view from the image's width and height, kept within the chat image bounds.
    private void setImageViewLayoutParam(ImageView iv, Integer[] small) {
        // Requires a two-element array with both values set. Otherwise the view keeps its current
        // size and scale type.
        if(iv != null && small !=null && small.length ==2 && small[0] != null && small[1] != null) {
            int maxWidth = IV_MAX_WIDTH;
            int maxHeight = IV_MAX_HEIGHT;
            int minWidth = IV_MIN_WIDTH;
            int minHeight = IV_MIN_HEIGHT;
            Log.d("ChatAdapter", "setImageViewLayoutParam: maxWidth==" + maxWidth + "  maxHeight==" + maxHeight +
                    " minWidth==" + minWidth + "  minHeight==" + minHeight);
            boolean isUnNormal = false;
            int sWidth = small[0];
            int sHeight = small[1];
            // The width starts at the maximum, so branches below that set only the height keep
            // maxWidth.
            int targetWidth = maxWidth;
            int targetHeight = sHeight;
            Log.d("ChatAdapter", "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);
            // Squares are checked first, so a 0 x 0 image counts as small. A square below
            // minHeight becomes minWidth x minWidth, one above maxHeight becomes maxWidth x
            // maxWidth, and one in between keeps its own size.
            if(sWidth == sHeight) {
                if(sHeight < minHeight) {
                    targetHeight = minWidth;
                    targetWidth = targetHeight;
                } else if(sHeight > maxHeight) {
                    targetHeight = maxWidth;
                } else {
                    targetWidth = sWidth;
                }
            } else if (sWidth <= 0 || sHeight <= 0) {
                // A non-square size with a zero or negative side leaves the view untouched.
                return;
            } else if (sWidth/sHeight >= maxWidth/minHeight) {
                isUnNormal = true;
                targetHeight = minWidth;
            } else if (sHeight/sWidth >= maxHeight/minWidth) {
                isUnNormal = true;
                targetHeight = maxHeight;
                targetWidth = minWidth;
            } else{
                // Otherwise the image is fitted, keeping its ratio. For example, 1000 x 500 with
                // maxWidth 600 becomes 600 x 300. A wide image shorter than minHeight is scaled up
                // to minHeight, and anything in range keeps its own size.
                if (sWidth > sHeight) {
                    if (sWidth >= maxWidth) {
                        targetHeight = maxWidth * sHeight / sWidth;
                        targetWidth = maxWidth;
                    } else if(sHeight < minHeight) {
                        targetWidth = minHeight * sWidth / sHeight;
                        targetHeight = minHeight;
                    } else {
                        targetWidth = sWidth;
                        targetHeight = sHeight;
                    }
                } else {
                    // Tall images wider than maxWidth scale down to that width, and those narrower
                    // than minWidth scale up to it. With minWidth 150, a 100 x 300 image becomes
                    // 150 x 450.
                    if (sWidth >= maxWidth) {
                        targetHeight = maxWidth * sHeight / sWidth;
                        targetWidth = maxWidth;
                    } else if(sWidth < minWidth) {
                        targetHeight = minWidth * sHeight / sWidth;
                        targetWidth = minWidth;
                    } else {
                        targetWidth = sWidth;
                        targetHeight = sHeight;
                    }
                }
            }
            Log.d("ChatAdapter", "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);
            // The params the view already has from inflation are changed in place and then set
            // again, so the layout pass picks up the new size.
            ViewGroup.LayoutParams ivlp = iv.getLayoutParams();
            ivlp.width = targetWidth;
            ivlp.height = targetHeight;
            iv.setLayoutParams(ivlp);
            Log.d("ChatAdapter", "setImageViewLayoutParam: isUnNormal==" +isUnNormal);
            // Extreme ratios are cropped to fill. All other sizes are stretched to the target with
            // FIT_XY.
            if(isUnNormal) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    private void setImageViewLayoutParamEx(ImageView iv, Integer[] small) {
        if(iv != null && small !=null && small.length ==2 && small[0] != null && small[1] != null
                && small[0] > 0 && small[1] > 0) {
            int maxWidth = IV_MAX_WIDTH;
            int maxHeight = IV_MAX_HEIGHT;
            int minWidth = IV_MIN_WIDTH;
            int minHeight = IV_MIN_HEIGHT;
            Log.d("ChatAdapter", "setImageViewLayoutParam: maxWidth==" + maxWidth + "  maxHeight==" + maxHeight +
                    " minWidth==" + minWidth + "  minHeight==" + minHeight);
            boolean isUnNormal = false;
            int sWidth = small[0];
            int sHeight = small[1];
            int targetWidth = ivDefWidth;
            int targetHeight = ivDefHeight;
            Log.d("ChatAdapter", "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);
            if(sWidth <= minWidth && sHeight <= minHeight) {
                targetWidth = minWidth;
                targetHeight = sHeight * minWidth / sWidth;
                isUnNormal = sWidth > sHeight ? sWidth/sHeight > 3 : sHeight/sWidth > 3;
            } else if(sWidth == sHeight && sWidth > minWidth && sHeight > minHeight) {
                targetWidth = maxWidth;
                targetHeight = targetWidth;
            }else if (sWidth > sHeight) {
                targetWidth = maxWidth;
                targetHeight = sHeight * maxWidth / sWidth;
                Log.d("ChatAdapter", "setImageViewLayoutParam: calculateHeight==" + targetHeight);
                if(targetHeight <= minHeight) {
                    targetHeight = minHeight;
                }
                isUnNormal = sWidth/sHeight > 3;
            } else if(sWidth < sHeight) {
                targetHeight = maxHeight;
                targetWidth = sWidth * maxHeight /sHeight;
                Log.d("ChatAdapter", "setImageViewLayoutParam: calculateWidth==" + targetWidth);
                if(targetWidth <= minWidth) {
                    targetWidth = minWidth;
                } else if (minWidth < targetWidth && targetWidth <= maxWidth) {
                    targetWidth = targetWidth;
                } else {
                    // too wide at full height: keep the maximum width and scale the height instead
                    Log.d("ChatAdapter",
                            "setImageViewLayoutParam: after calculateWidth > maxWidth we will base maxWidht reCalculate height");
                    targetWidth = maxWidth;
                    targetHeight = sHeight * maxWidth / sWidth;
                }
                isUnNormal = sHeight/sWidth > 3;
            } else {
                targetWidth = ivDefWidth;
                targetHeight = ivDefHeight;
            }
            Log.d("ChatAdapter", "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);
            ViewGroup.LayoutParams ivlp = iv.getLayoutParams();
            ivlp.width = targetWidth;
            ivlp.height = targetHeight;
            iv.setLayoutParams(ivlp);
            Log.d("ChatAdapter", "setImageViewLayoutParam: isUnNormal==" +isUnNormal);
            if(isUnNormal) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Image taps post code 165 with the media topic. This is separate from the bubble tap, which
     * goes to mOnMessageClickListener.
     */
    private void setImageViewClickListener(ImageView iv, final ThumbnailMediaTopic thumbMsg) {
        if(iv != null) {
            iv.setOnClickListener(v -> {
                Message msg = handler.obtainMessage();
                msg.what = 165;
                msg.obj = thumbMsg;
                handler.sendMessage(msg);
            });
        }
    }


    /**
     * Installs link handling and a double-tap detector on a message text view; a null view is
     * ignored. A new detector is created on each bind, so it always refers to the topic currently
     * shown.
     */
    private void setContentClickListener(final AcuTextView chatMsgTv, final String tId, final Topic t) {

        if (null != chatMsgTv) {
            // Phone, mail and web links found by the QMUI text view open through
            // CheckAppInstalledUtil.
            chatMsgTv.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
                @Override
                public void onTelLinkClick(String phoneNumber) {
                    CheckAppInstalledUtil.openPhoneNumber(context, phoneNumber);
                }

                @Override
                public void onMailLinkClick(String mailAddress) {
                    CheckAppInstalledUtil.openMailNumber(context, mailAddress);
                }

                @Override
                public void onWebUrlLinkClick(String url) {
                    CheckAppInstalledUtil.openUrl(context, url);
                }
            });

            final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Double taps on which the helper reports a touch error are ignored.
                    if (AcuTextViewUtil.checkIfTouchEventError(chatMsgTv)) {
                        return false;
                    }
                    //如果在多选状态，双击到达多选转发
                    if (curItemState == SearchTopicResutlActivity.STATE_EDITITME) {
                        // Edit mode: a double tap toggles the topic in the forward map, except for
                        // videocall, audiocall, videochat and sharelocation, and then sends code
                        // 6. It returns false either way.
                        if (!"videocall".equals(t.getContentType())
                                && !"audiocall".equals(t.getContentType())
                                && !"videochat".equals(t.getContentType())
                                && !"sharelocation".equals(t.getContentType())) {
                            if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(tId)) {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().remove(tId);
                            } else {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(tId, t);
                            }
                            handler.sendEmptyMessage(6);
                        }
                        return false;
                    } else {
                        // Normal mode: stamps AppBuffer.textContentClickedTime, sends code 155
                        // with the topic, and consumes the double tap.
                        AppBuffer.textContentClickedTime = System.currentTimeMillis();
                        Message msg = handler.obtainMessage();
                        msg.obj = t;
                        msg.what = 155;
                        handler.sendMessage(msg);
                        return true;
                    }
                }
            });

            // Every touch goes to the detector. The text view's own handling, such as link and
            // span taps, runs whenever the detector reports the event unhandled.
            chatMsgTv.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
    }


    /**
     * Sets the send and read mark for an own row. The tag is reset to false first, because a
     * recycled state view keeps its old click listener. Only the failed branch sets the tag back
     * to true, so a recycled view does not open a resend dialog.
     */
    private void judgeUIStateLogic(final TextView readCountTv, final ImageView stateIv, final String tId,
                                   final Long seq, boolean islocalId) {
        stateIv.setTag(false);
        // Tapping the read count sends code 125 with the topic id and a viewReadCounts bundle, but
        // only when the map holds a positive count for this sequence.
        readCountTv.setOnClickListener(v -> {
            LogEx.d("ChatAdapter", "int readCountTv.OnClickListener seq == " + seq);
            TopicReadCount topicReadCount = readCountMap != null ? readCountMap.get(seq) : null;
            if (topicReadCount != null && topicReadCount.getCount() > 0) {
                Message msg = handler.obtainMessage();
                msg.obj = tId;
                Bundle data = new Bundle();
                //viewReadCounts
                data.putInt("viewReadCounts", topicReadCount.getCount());
                msg.setData(data);
                msg.what = 125;
                handler.sendMessage(msg);
            }
        });
        // Group chats give the count a badge background and padding.
        if (!isSingleChat) {
            readCountTv.setBackgroundResource(R.drawable.readby_selector);
            readCountTv.setPadding(10, 1, 10, 1);
        }

        //如果消息还正在发送
        if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(tId)) {
            // Sending wins over every read state.
            stateIv.setVisibility(View.VISIBLE);
            readCountTv.setVisibility(View.GONE);
            stateIv.setBackgroundResource(R.drawable.status_sending);
        } else {  //如果消息已经发送成功
            //判断消息的seq值
            if (singleOtherReadSeq != null && seq != null && singleOtherReadSeq >= seq && seq > 0) {//单聊已读 对方阅读指标大于我们thispage 单聊已读
                // Read: the other side's mark is at or past this sequence, e.g. mark 20 with topic
                // 18.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singchatReadStr);
            } else if (isSingleChat && seq != null && seq > 0 && singleOtherReadSeq != null && singleOtherReadSeq < seq) {//单聊未读 对方阅读指标小于我们this page 单聊未读
                // Unread in a single chat: for example, mark 20 with topic 25.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singleChatUnreadStr);
                return;
            } else if (isSingleChat && singleOtherReadSeq == null) {//客户端返回对方的seq是null  不对.所以不显示未读已读的下标
                // A single chat with no known mark shows neither the icon nor the label.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            } else if (singleOtherReadSeq == null && seq != null && seq > 0 && readCountMap != null && readCountMap.containsKey(seq)) {//群组
                // Group: with no single-chat mark, a positive count for this sequence shows as
                // readBy followed by the number, e.g. " 3". A count of zero keeps the label
                // hidden.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
                TopicReadCount topicReadCount = readCountMap.get(seq);
                if (topicReadCount != null && topicReadCount.getCount() > 0) {
                    readCountTv.setVisibility(View.VISIBLE);
                    readCountTv.setText(String.format("%s %d", readBy, topicReadCount.getCount()));
                }
            } else if (islocalId && (seq == null || seq <= 0)) {//如果消息的seq值为null或者小于等于0，则显示消息发送失败的图标
                // A topic with a local id and no positive sequence counts as failed. Tapping the
                // icon asks whether to resend (code 123), delete (code 149) or cancel; the first
                // two carry the topic id.
                stateIv.setVisibility(View.VISIBLE);
                readCountTv.setVisibility(View.GONE);
                stateIv.setBackgroundResource(R.drawable.status_failed);
                stateIv.setTag(true);
                stateIv.setOnClickListener(v -> {
                    Boolean isFail = (Boolean) v.getTag();
                    if (isFail != null && isFail) {
                        new AlertDialog.Builder(context).setCancelable(true)
                                .setMessage(context.getString(R.string.dialog_resend_msg))
                                .setPositiveButton(context.getString(R.string.dialog_positive), (dialog, which) -> {
                                    Message msg1 = handler.obtainMessage();
                                    msg1.obj = tId;
                                    msg1.what = 123;
                                    handler.sendMessage(msg1);
                                }).setNegativeButton(context.getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss())
                                .setNeutralButton(context.getString(R.string.dialog_delete), (dialog, which) -> {
                                    Message msg12 = handler.obtainMessage();
                                    msg12.obj = tId;
                                    msg12.what = 149;
                                    handler.sendMessage(msg12);
                                }).create().show();
                    }
                });

            } else { //其它暂时未考虑到的情况暂时都不显示已读未读的下标
                // Any other combination hides both the icon and the label.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Avatar tap posts code 151 with the topic id. A long press looks the topic up by id in the
     * list at press time and hands its sender, converted to a ContactUserGroup, to the icon
     * listener. A topic no longer in the list gives false.
     */
    private void userIconShowLogicalEx(final String topicId, ImageView iv, String iconStr) {

        iv.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.obj = topicId;
            msg.what = 151;
            handler.sendMessage(msg);
        });

        iv.setOnLongClickListener(v -> {
            Topic topic = list.get(topicId);
            if (topic != null) {
                ContactUserGroup contactUserGroup = UserCacheManager.getInstance().getUserIfExist(topic.getUserId())
                        .toContactUserGroup();
                return mOnUserIconLongClickListener.onUserIconLongClickListener(contactUserGroup);
            }
            return false;
        });
        // Loads the avatar with the single-chat icon as both the placeholder and the error image.
        simplePicShowLogic(iv, R.drawable.icon_singlechat, iconStr);
    }

    /**
     * Picks a URL and a placeholder from the content type, then loads the first available of the
     * thumbnail file, the source file and the URL into imageView. contentType must be non-null,
     * because switching on a null String throws.
     */
    private void picShowLogic(final String contentType, final String topicEntityId, final String topicId,
                              final String thumbnailFilePath, final String sourceFilePath, final String resourceId,
                              final String thumbRid, final ImageView imageView, Integer[] small) {

        Logger.t("ChatAdapter").d("small:" + Arrays.toString(small));

        //如果本地缓存文件存在，直接读取外部缓存
        String url = "";
        switch (contentType) {
            // Images and videos request the thumbnail rid, sized by small when it is given. For
            // example, entity "e1", topic "t1", rid "r1" and small [200, 150] give the server
            // address + "/rest/apis/chat/e1/topic/t1/upload/r1.jpg?w=200&h=150".
            case "image":
            case "video":
                //如果small不为空长宽，则取small大小的图,1次get到最好，没get长取大图压缩
                if (small == null) {
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" + thumbRid + ".jpg";

                } else {
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" +
                            thumbRid + ".jpg" + "?w=" + small[0] + "&h=" + small[1];
                }
                break;
            case "sticker":
                // Callers pass the sticker's full address in resourceId.
                url = resourceId;
                break;
            default:
                //如果small不为空长宽，则取small大小的图,1次get到最好，没get长取大图压缩
                if (small == null) {
                    // Other types use resourceId when no size is given, but switch to thumbRid
                    // when a size is given.
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" + resourceId + ".jpg";
                } else {
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" +
                            thumbRid + ".jpg" + "?w=" + small[0] + "&h=" + small[1];
                }
                break;
        }

        int defaultRid = R.drawable.chat_iv_placeholder;
        switch (contentType) {
            case "sticker":
                defaultRid = -1;
                break;
            case "location":
                defaultRid = R.drawable.icon_location_default;
                break;
            default:
                defaultRid = R.drawable.chat_iv_placeholder;
                break;
        }

        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Videos and stickers pass null as sourceFilePath, so for them only the thumbnail file and
        // the URL are tried.
        if (Utils.isFileIsExist(thumbnailFilePath)) {
            File file = new File(thumbnailFilePath);
            builder.file(file);
            Log.d("ChatAdapter", "picShowLogic: load from thumbFile");
        } else if (Utils.isFileIsExist(sourceFilePath)) {
            File file = new File(sourceFilePath);
            builder.file(file);
            Log.d("ChatAdapter", "picShowLogic: load from sourceFile");
        } else {
            builder.url(url);
        }
        // On failure, a task is posted to myHandler that loads the res_clear drawable at 400 x 400
        // into the view. Both callbacks return false.
        ImageOptions options = builder.targetView(imageView).placeHodler(defaultRid).withCustomHeader(true).requestListener(new MyRequestListener() {
            @Override
            public boolean onLoadFailed(String e) {
                //如果加载失败，加载空view显示默认图片
                myHandler.post(() -> {
                    RequestOptions options = new RequestOptions().override(400, 400);
                    Glide.with(context).load(R.drawable.res_clear).apply(options).into(imageView);
                });
                return false;
            }

            @Override
            public boolean onResourceReady() {
                //不去做什么
                return false;
            }
        }).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }

    /**
     * Animated stickers. Nothing happens while the download module reports this URL in progress.
     * Otherwise the sticker loads from the local file when it exists, hiding the bar on success or
     * failure, or else from the URL with a rotating placeholder.
     */
    private void stickerShowLogic(final String topicId, final String stickerUrl, final String stickerLocalPath, ImageView iv,
                                  final ProgressBar loadBar) {
        if (!isFileDownloading(stickerUrl)) {
            if (Utils.isFileIsExist(stickerLocalPath)) {
                File file = new File(stickerLocalPath);
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.file(file);
                // diskCacheType 1 and dontAnimate(false) are passed through to the loader for
                // local sticker files.
                builder.diskCacheType(1);
                builder.dontAnimate(false);
                ImageOptions options = builder.targetView(iv).withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String e) {
                        loadBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        loadBar.setVisibility(View.GONE);
                        return false;
                    }
                }).build();
                AcuImageLoader.getInstance().loadImage(context, options);
            } else {
                // The URL branch does not touch loadBar in its callbacks.
                ImageOptions options = new ImageOptions.Builder().targetView(iv)
                        .url(stickerUrl).placeHodler(R.drawable.ic_loading_rotate).withCustomHeader(true).requestListener(new MyRequestListener() {
                            @Override
                            public boolean onLoadFailed(String e) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady() {
                                return false;
                            }
                        }).build();
                AcuImageLoader.getInstance().loadImage(context, options);
                LogEx.d("ChatAdapter", "sticker not exist begian download sticker" + " topicId= " + topicId + " stickerUrl= " + stickerUrl + " stickerLocalPath= " + stickerLocalPath);
            }
        }
    }

    //经纬度图片显示
    private void locationPicShowLogic(ImageView imageView) {
        Glide.with(context).load(R.drawable.map).into(imageView);
    }

    private void simplePicShowLogic(ImageView iv, int tempDrawableId, String iconStr) {

        Logger.t("ChatAdapter").d("icon str:" + iconStr);
        //icon null会导致formatImageUrl返回http目录，导致glide抛异常
        if (TextUtils.isEmpty(iconStr)) {
            iconStr = "/iconisnull";
        }
        // 全路径
        String iconUrl = iconStr.startsWith("http") ? iconStr : DataUtil.formatImageUrl(iconStr);

        // Values that start with http are used as they are. Anything else goes through
        // DataUtil.formatImageUrl, so an empty icon becomes the formatted form of "/iconisnull".
        ImageOptions options = new ImageOptions.Builder().targetView(iv).url(iconUrl).placeHodler(tempDrawableId)
                .error(tempDrawableId).withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String e) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                }).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }

    private void sortRichThumbShowLogic(ImageView iv, String thumbLocalPath) {
        // Sets an image through judgeLocalImageFile first, then replaces it with the BitmapCache
        // result when that is non-null.
        DataUtil.judgeLocalImageFile(thumbLocalPath, iv, R.drawable.launcher_loading_bg);
        Bitmap defaultBitmap = BitmapCache.getInstance().getBitmap(thumbLocalPath, thumbLocalPath, false,
                5.0F, R.drawable.launcher_loading_bg, 9, true);
        if (defaultBitmap != null) {
            iv.setImageBitmap(defaultBitmap);
        }
    }

    /**
     * Asks the download module by command whether this resource id is downloading. A command
     * failure is logged and read as not downloading.
     */
    private boolean isDownLoading(String resourceId) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", resourceId);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same query keyed by URL instead of resource id, used for animated stickers. A failure again
     * reads as not downloading.
     */
    private boolean isFileDownloading(String url) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", url);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Applies the preference size in sp, so the text follows the system font scale.
     */
    private void setFontSize(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
    }

    /**
     * Single chats shrink the bar to 40 x 40 px. Group chats keep the layout's own size.
     */
    private void setBarStyle(ProgressBar progressBar) {
        if (isSingleChat) {
            progressBar.getLayoutParams().height = 40;
            progressBar.getLayoutParams().width = 40;
        }
    }

    private String getStaticMapUrl(double latitude, double Longitude) {
        return TextUtils.equals(context.getString(R.string.oem_name), "mixin") ? "https://restapi.amap.com/v3/staticmap?location="
                + Longitude + "," + latitude + "&zoom=13&size=200*200&markers=mid,,A:"
                + Longitude + "," + latitude
                + "&key=YOUR_AMAP_KEY" :
                "https://maps.googleapis.com/maps/api/staticmap?center="
                        + latitude + "," + Longitude + "&zoom=16&size=200"
                        + "x200&markers=color:red%7Clabel:S%7C"
                        + latitude + "," + Longitude + "&key=" + googleMapKayV1;

    }

    //处理@到

    private SpannableStringBuilder formatAtHightlightText1(String content, Long topicSeq, final String topicId,
                                                           List<String> atList, List<Reserve.TextAtInfo> textAtInfos) {

        // Starts from search highlighting and adds a blue clickable span for each TextAtInfo,
        // covering start to start + len, with userno indexing atList. For example, "hi @Ann ok"
        // with start 3, len 4 and userno 0 covers "@Ann", and tapping it sends atList[0] with code
        // 205.
        SpannableStringBuilder builder = formatHightlightText(content, topicSeq);
        if (atList != null && atList.size() > 0 && textAtInfos != null && textAtInfos.size() > 0) {
            for (int i = 0; i < textAtInfos.size(); i++) {
                Reserve.TextAtInfo info = textAtInfos.get(i);
                int start = info.getStart();
                int end = info.getStart() + info.getLen();
                int userno = info.getUserno();
                Log.d("ChatAdapter", "formatAtHightlightText1: content:" + content + "length:" + content.length() + "start:" + start + "end:" + end);
                // Entries whose range goes past the text, or whose user number falls outside
                // atList, are skipped instead of throwing from setSpan or get.
                if (start >= 0 && end >= start && end <= content.length()
                        && userno >= 0 && userno < atList.size()) {
                    String id = atList.get(userno);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                    builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Message msg = handler.obtainMessage();
                            msg.obj = id;
                            msg.what = 205;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The span keeps the view's link colour and drops the underline.
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    private SpannableStringBuilder formatAtHightlightText(String content,
                                                          final Long topicSeq, final String topicId,
                                                          List<String> atList) {
        // Finds each occurrence of "@" plus the cached name for every id in atList, quoted so the
        // name matches as literal text. Each match becomes a blue clickable span that sends that
        // id with code 205.
        SpannableStringBuilder builder = formatHightlightText(content, topicSeq);
        if (null == atList || atList.size() <= 0) {
            return builder;
        }
        for (int i = 0; i < atList.size(); i++) {
            final String id = atList.get(i);
            String atText = "@" + UserCacheManager.getInstance().getUserIfExist(id).getName();//内容中包含有该被@用户
            if (content.contains(atText)) {
                Pattern pattern = Pattern.compile(Pattern.quote(atText));
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    builder.setSpan(new ForegroundColorSpan(
                                    Color.BLUE),
                            start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Message message = handler.obtainMessage();
                            message.obj = id;
                            message.what = 205;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    builder.setSpan(clickSpan,
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    private SpannableStringBuilder formatHightlightText(String content, final Long topicSeq, final String id) {
        SpannableStringBuilder builder = formatHightlightText(content, topicSeq);
        // With no members, only search highlighting is applied.
        if (null == userGroupSortedMap || userGroupSortedMap.size() <= 0) {
            return builder;
        }
        for (int i = 0; i < userGroupSortedMap.size(); i++) {
            // Members are read by index. The click handler looks the id up again by index when
            // tapped, so it follows the map as it is at that moment.
            String atText = "@" + userGroupSortedMap.get(i).getName();//内容中包含有该被@用户
            final int index = i;
            if (content.contains(atText)) {
                Pattern pattern = Pattern.compile(Pattern.quote(atText));
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    builder.setSpan(new ForegroundColorSpan(
                                    Color.BLUE),
                            start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Message message = handler.obtainMessage();
                            message.obj = userGroupSortedMap.get(index).getId();
                            message.what = 205;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    builder.setSpan(clickSpan,
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }


        }
        return builder;
    }

    private SpannableStringBuilder formatHightlightText(CharSequence content, Long topicSeq) {
        //高亮显示
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Search highlighting applies only to the topic whose sequence matches hightListhSeq.
        // Every other topic gets an unstyled copy of the text.
        if (null == topicSeq || null == hightListhSeq || hightListhSeq.longValue() != topicSeq.longValue()) {
            return builder;
        }
        // No keys also leaves the text unstyled.
        if (null == hightlisthKeyList || hightlisthKeyList.size() == 0)
            return builder;
        for (String key : hightlisthKeyList) {
            // Each key is quoted, so it matches as literal text. Every match is coloured red, and
            // overlapping matches from different keys each add their own span.
            Pattern pattern = Pattern.compile(Pattern.quote(key));
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                builder.setSpan(new ForegroundColorSpan(
                                Color.RED),
                        matcher.start(),
                        matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return builder;
    }

    /**
     * Must be set before any row is tapped. The click lambdas call it without checking for null.
     */
    public void setOnMessageClickListener(OnMessageListener onMessageClickListener) {
        mOnMessageClickListener = onMessageClickListener;
    }

    /**
     * Must be set before avatars are long-pressed, for the same reason.
     */
    public void setOnUserIconLongClickListener(OnUserIconClickListener onUserIconLongClickListener) {
        mOnUserIconLongClickListener = onUserIconLongClickListener;
    }

    /**
     * Shared helper. Tap and long press both go to mOnMessageClickListener with this topic and
     * position, replacing any earlier listeners on the view.
     */
    private void setOnMessageClick(View chatLayout, final int position, final Topic msg) {
        chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));

        chatLayout.setOnLongClickListener(v ->
                mOnMessageClickListener.onMessageLongClick(msg,
                        position));
    }

    /**
     * 全角转半角的
     */
    public static String ToDBC(String input) {
        // Converts full-width characters to half-width. 12288 becomes 32, a space, and code points
        // 65281 through 65374 drop by 65248, e.g. 65313 becomes 65. Every other character is kept,
        // and a null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Both bounds are exclusive, so 65280 and 65375 stay as they are.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    /**
     * Must be set before a voice bubble is tapped, because the toggle listener calls it directly.
     */
    public void setOnAudioPlayingListener(OnAudioPlayinglistener onAudioPlayingListener) {
        mOnAudioPlayingListener = onAudioPlayingListener;
    }


    /**
     * Must be set before a voice bar is dragged, because the seek listeners call it directly.
     */
    public void setOnSeekToChangeListener(OnSeekToChangeListener onSeekToChangeListener) {
        mOnSeekToChangeListener = onSeekToChangeListener;
    }


    class ViewHolder19 {

    }

    /**
     * Row for a location from another user. The caption is the topic's caption and is hidden when
     * empty.
     */
    static class ViewHolder15 {
        RoundedImageView chatIcon;
        FrameLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView chatName;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView caption;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView checkBoxIv;
    }

    /**
     * Row for a location the logged-in user sent, with a caption, the fixed map image and send and
     * read marks.
     */
    static class ViewHolder14 {
        RelativeLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView caption;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

    /**
     * Row for a file from another user: file name, size while the file is missing, a type icon
     * chosen by extension, and the caption in mTvContent.
     */
    static class ViewHolder13 {
        RoundedImageView chatIcon;
        public ReplyBgContentView repliedContent;
        RelativeLayout chatLayout;
        TextView chatName;
        TextView chatTime;
        ProgressBar chatBar;
        TextView mTvContent;
        TextView chat_file_name;
        TextView chat_file_size;
        ImageView chat_file_icon;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView checkBoxIv;
    }

    /**
     * Row for a file the logged-in user sent: the same fields without sender details, plus the
     * send and read marks.
     */
    static class ViewHolder12 {
        FrameLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView chatTime;
        ProgressBar chatBar;
        TextView mTvContent;
        TextView chat_file_name;
        TextView chat_file_size;
        ImageView chat_file_icon;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

    /**
     * Row for a video from another user. chatOverlay holds the play icon and chatLoadLength the
     * duration.
     */
    static class ViewHolder11 {
        RoundedImageView chatIcon;
        public ReplyBgContentView repliedContent;
        RelativeLayout chatLayout;
        TextView chatName;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView chatOverlay;
        TextView chatLoadLength;
        RelativeLayout chatLoadInfoLayout;
        ImageView checkBoxIv;
    }

    /**
     * Row for a video the logged-in user sent; it has the same overlay and duration fields, plus
     * send and read marks.
     */
    static class ViewHolder10 {
        FrameLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView chatOverlay;
        TextView chatLoadLength;
        RelativeLayout chatLoadInfoLayout;
        ImageView checkBoxIv;
    }

    /**
     * Row for a voice message from another user. The toggle shows play state and the seek bar
     * tracks playback in milliseconds.
     */
    public static class ViewHolder9 {
        RoundedImageView chatIcon;
        public ReplyBgContentView repliedContent;
        LinearLayout chatLayout;
        public TextView chatName;
        public TextView chatTime;
        public ToggleButton chatVoiceIv;
        public TextView chatVoiceLength;
        public SeekBar mSbAudio;
        public TextView detailTime;//详情时间
        public TextView readpointTv;
        RelativeLayout readSpliteLayout;
        RelativeLayout chatHeAudioLayout;
        LinearLayout chatShowLayout;
        ImageView checkBoxIv;
        ProgressBar chatBar;
    }

    /**
     * Row for a contact card from another user: the card's name plus sender details.
     */
    static class ViewHolder8 {
        RelativeLayout chatLayout;
        RoundedImageView chatIcon;
        TextView chatName;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView checkBoxIv;
        TextView chatTime;
        TextView chat_contact_name;
    }

    /**
     * Row for a picture from another user, with an optional caption below the image.
     */
    static class ViewHolder7 {
        FrameLayout chatLayout;
        RoundedImageView chatIcon;
        ReplyBgContentView repliedContent;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        TextView chatName;
        TextView chatTime;
        ImageView checkBoxIv;
        ImageView chatMsgPicIv;
        AcuTextView chatImageCaption;
    }

    /**
     * Row for text from another user, with avatar, name and unread divider.
     */
    static class ViewHolder6 {
        RelativeLayout chatLayout;
        ReplyBgContentView repliedContent;
        RoundedImageView chatIcon;
        TextView chatName;
        TextView chatTime;
        AcuTextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView checkBoxIv;
    }

    /**
     * Row for a voice message the logged-in user sent: the same controls as the received row, plus
     * send and read marks.
     */
    public static class ViewHolder5 {
        LinearLayout chatLayout;
        ReplyBgContentView repliedContent;
        RelativeLayout chatMeAudioLayout;
        public TextView chatTime;
        public ToggleButton chatVoiceIv;
        public TextView chatVoiceLength;
        public SeekBar mSbAudio;
        public TextView detailTime;//详情时间
        public TextView readCountTv;
        ImageView stateIv;
        ProgressBar chatBar;
        ImageView checkBoxIv;
    }

    /**
     * Row for a contact card the logged-in user sent.
     */
    static class ViewHolder4 {
        LinearLayout chatLayout;
        TextView chatTime;
        TextView chat_contact_name;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;

    }

    /**
     * Row for a picture the logged-in user sent, with caption and send and read marks.
     */
    static class ViewHolder3 {
        ReplyBgContentView repliedContent;
        FrameLayout chatLayout;
        TextView chatTime;
        AcuTextView chatImageCaption;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView chatMsgPicIv;
        ImageView checkBoxIv;
    }

    /**
     * Row for text the logged-in user sent, with a reply preview and send and read marks.
     */
    static class ViewHolder2 {
        RelativeLayout chatLayout;
        ReplyBgContentView repliedContent;
        TextView chatTime;
        AcuTextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay larger than every value getItemViewType returns, which currently tops out at
        // 27.
        return 28;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when topics are inserted above. The adapter keeps the
        // default report that ids are not stable.
        return position;
    }
}
