package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ScreenUtils;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;
import java.lang.ref.WeakReference;
import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class ChatAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private LayoutInflater mInflater; // 视图容器
    private final String mTeId;

    private boolean isSingleChat;

    /**
     * -1 means no item is selected.
     */
    private int mSelectItem = -1;// 选中的item
    private boolean isClick;

    private MyHandler myHandler;

    private int mProgress;

    // 数据集合
    private SortedTopicMap<String, Topic> list;
    private SortedMap<String, ContactUserGroup> userGroupSortedMap;

    private final static String TAG = "ChatAdapter";

    private SimpleUser loginer; // 当前登录用户

    private Long singleOtherReadSeq; // 单聊的当前会话对放读取的seq

    private Long hadReadSeq; // 已读的消息号

    private Long readSpliteSeq; // 阅读id标记处

    private Long readSpliteLimitMaxSeq;

    private List<String> hightlisthKeyList;

    private Long hightListhSeq;// 历史记录指向的消息号

    // 回调监听
    private OnMessageListener mOnMessageClickListener;
    private OnAudioPlayinglistener mOnAudioPlayingListener;
    private OnSeekToChangeListener mOnSeekToChangeListener;
    private OnUserIconClickListener mOnUserIconLongClickListener;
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
     * Computed once when the class loads, so the Runtime context must already exist before the
     * adapter is first used.
     */
    private static final int IV_MAX_WIDTH = ScreenUtils.dp2px(
            com.lornevo.runtime.Runtime.getInstance().getContext(), 225.0F);
    private static final int IV_MAX_HEIGHT = AppBuffer.MAX_CHAT_IMAGE_HEIGHT;
    private static final int IV_MIN_WIDTH = AppBuffer.MIN_CHAT_IMAGE_WIDTH;
    private static final int IV_MIN_HEIGHT = AppBuffer.MIN_CHAT_IMAGE_HEIGHT;
    private String imageStorePath;
    private String thumbnailStorePath;
    private String audoStorePath;
    private String fileStorePath;
    private String emojiStorePath;
    private int curItemState = 0;

    /**
     * Text sizes matching the small, medium and large chat font settings.
     */
    private final int FONTSIZE_SMALL = 11;
    private final int FONTSIZE_MEDIUM = 17;
    private final int FONTSIZE_LARGE = 25;
    private int viewFontSize = FONTSIZE_MEDIUM; // 字体大小，默认中

    private String googleMapKayV1 = "";

    private int ivDefWidth;
    private int ivDefHeight;
    private Handler handler;

    private String teType;

    private SortedMap<Long, TopicReadCount> readCountMap;// 多人会话阅读未读取信息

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
     * Static nested class holding only a weak reference, so messages still queued cannot keep the
     * adapter, and through it the context, alive. Only the success codes and REFRES_UI refresh the
     * list; the two failure codes fall through the switch and are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatAdapter> weakReference;

        MyHandler(ChatAdapter adapter) {
            weakReference = new WeakReference<ChatAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatAdapter adapter = weakReference.get();
            // The adapter has already been collected, so the message is dropped.
            if (adapter == null) {
                return;
            }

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

    public ChatAdapter(Context context, String teId, boolean isSingleChat, SimpleUser loginer,
                       Long singleOtherReadSeq, Handler handler, String teType) {
        super();
        this.context = context;
        mTeId = teId;
        this.isSingleChat = isSingleChat;
        mInflater = LayoutInflater.from(context);
        // Handler() binds to the Looper of the calling thread, so the adapter must be built on a
        // thread that has one, normally the UI thread.
        myHandler = new MyHandler(this);
        this.loginer = loginer;
        this.singleOtherReadSeq = singleOtherReadSeq;
        this.handler = handler;
        this.teType = teType;
        // The read count map is only set when Runtime already holds an entry for this teId.
        // Otherwise it stays null.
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
        // If the command fails or returns a value matching none of the three settings, the font
        // size keeps its medium default of 17.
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

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        ivDefWidth = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_width);
        ivDefHeight = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_height);
    }

    /**
     * Holds the caller's map by reference and does not refresh the list itself. The caller has to
     * call notifyDataSetChanged afterwards.
     */
    public void setMessageDataList(SortedTopicMap<String, Topic> list) {
        this.list = list;
    }


    /**
     * Stored by reference with no refresh, like the message list.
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
        // Only moves forward: a value equal to or lower than the current one is ignored, so a late
        // update cannot move the other side's read marker back.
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
        // Unlike setSingleOtherTopicReadSeq, this overwrites the value with no ordering check.
        this.hadReadSeq = hadReadSeq;
        LogEx.d(TAG, "hadReadSeq = " + hadReadSeq);
    }

    public void setReadSpliteSeq(Long readSpliteSeq) {
        this.readSpliteSeq = readSpliteSeq;
        LogEx.d(TAG, "setReadSpliteSeq = " + readSpliteSeq);
    }

    public void setReadSpliteLimitMaxSeq(Long readSpliteLimitMaxSeq) {
        this.readSpliteLimitMaxSeq = readSpliteLimitMaxSeq;
        LogEx.d(TAG, "setReadSpliteLimitMaxSeq = " + readSpliteLimitMaxSeq);
    }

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
        curItemState = state;
    }

    @Override
    public int getCount() {
        // A null or empty list both give a count of 0.
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(final int position) {
        // Returns null when no list has been set or it is empty.
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }


    /**
     * Returns a value from 0 to 27, so the adapter's view type count has to cover all 28 types.
     * Unknown content types fall back to TYPE_1, the system layout. "tccall" and "call" are mapped
     * only for other senders, so your own messages of those types also get TYPE_1.
     */
    @Override
    public int getItemViewType(int position) {
        Topic topic = this.list.get(position);
        // A missing topic gets type 0 instead of throwing, and the list size is logged to help
        // trace the mismatch.
        if (topic == null) {
            // 避免空指针
            LogEx.w(TAG, "getItemViewType() NullPointerException will happen msg is null !!!  list size == "
                    + (list != null ? list.size() : null) + "  position == " + position);
            return 0;
        }

        String loginId = this.loginer.getId();
        String userId = topic.getUserId();
        String contentType = topic.getContentType();
        // System messages are checked before recall and sender, so they always use TYPE_1 whoever
        // sent them.
        if ("system".equals(contentType)) {
            return TYPE_1;
        }

        // A recalled message uses TYPE_26 whatever its content type or sender.
        if (topic.isRecalled()) {
            // 撤回类型
            return TYPE_26;
        }

        // Requires loginer and its id to be non-null. A topic with a null userId counts as sent by
        // someone else.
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
                // All call-like types from your own side (voicecall, videocall, videochat,
                // audiocall, pttcall) share the TYPE_20 layout.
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
                // All call-like types from other senders share the TYPE_21 layout, except "tccall"
                // and "call", which have their own.
                return TYPE_21;
            } else if ("videocall".equals(contentType)) {
                return TYPE_21;
            } else if ("videochat".equals(contentType)) {
                return TYPE_21;
            } else if ("sortrich".equals(contentType)) {
                return TYPE_19;
            } else if ("link".equals(contentType)) {
                return TYPE_25;
            } else if ("sharelocation".equals(contentType)) {
                return TYPE_23;
            } else if ("audiocall".equals(contentType)) {
                return TYPE_21;
            } else if ("pttcall".equals(contentType)) {
                return TYPE_21;
            } else if ("tccall".equals(contentType)) {
                return TYPE_27;
            } else if ("sticker".equals(contentType)) {
                return TYPE_17;
            } else if ("call".equals(contentType)) {
                return TYPE_28;
            }
        }
        return TYPE_1;
    }

    /**
     * Only stores the position; the list is not redrawn here.
     */
    public void setSelectItem(int selectItem) {
        this.mSelectItem = selectItem;
    }

}
