/*
 * Renders one chat conversation in a RecyclerView. getItemViewType picks a row layout for each
 * Topic from its content type, its recalled flag and whether the logged-in user sent it, and the
 * matching ViewHolder's bindData fills that row. Binding also advances the read marks (hadReadSeq,
 * singleOtherReadSeq) and reports them to the Handler given to the constructor as numbered
 * messages; taps, resend requests and mention clicks go to the same Handler. Row clicks and long
 * presses go to the registered listener interfaces. Shared helpers size image frames, prefer local
 * files to server URLs, and choose the day header, the unread divider and the sending, read or
 * failed marker for each row.
 */
package com.lornevo.activities.manager.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.SimpleContact;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ShareLocationTopic;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.TCTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.runtime.Runtime;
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
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * State the owner sets through setters (the list, curItemState, the read sequences, the highlight
 * keys, the mention members) is read only at bind time, and no setter notifies the adapter. After
 * changing any of it, the owner must notify the adapter before rows already on screen change.
 */
public class NewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChatAdapter";
    //系统消息
    private final int TYPE_1 = 0;
    //我的文本消息
    private final int TYPE_2 = 1;
    //我的图片消息
    private final int TYPE_3 = 2;
    //我的名片消息
    private final int TYPE_4 = 3;
    //我的语音消息
    private final int TYPE_5 = 4;
    //对方文本消息
    private final int TYPE_6 = 5;
    //对方图片消息
    private final int TYPE_7 = 6;
    //对方名片消息
    private final int TYPE_8 = 7;
    //对方语音消息
    private final int TYPE_9 = 8;
    //我的视频消息
    private final int TYPE_10 = 9;
    //对方视频消息
    private final int TYPE_11 = 10;
    //我的文件消息
    private final int TYPE_12 = 11;
    //对方文件消息
    private final int TYPE_13 = 12;

    /**
     * TYPE_14 and TYPE_15 are the own and other location rows. The remaining constants follow the
     * same own/other pairing in getItemViewType: TYPE_16/TYPE_17 sticker, TYPE_18/TYPE_19
     * sortrich, TYPE_20/TYPE_21 calls, TYPE_22/TYPE_23 shared location and TYPE_24/TYPE_25 link.
     * TYPE_26 is any recalled message and TYPE_27 another user's tccall.
     */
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


    private Context context;

    /**
     * A value of 1 puts every row into selection mode: checkboxes show, text links stop reacting,
     * and content taps add or remove the topic in Runtime's forward map. Any other value is normal
     * mode. It changes only through setItemState, and rows change only when they are rebound.
     */
    private int curItemState = 0;
    private LayoutInflater mInflater;
    private boolean isSingleChat;



    /**
     * What codes for MyHandler. downloadFile sends LOADFILE_SUCCESS and LOADFILE_FAILED; MyHandler
     * refreshes the list on the three success codes and on REFRES_UI. setContentClickListener also
     * sends REFRES_UI, but to the owner's handler rather than to myHandler.
     */
    private final static int LOADRESOURCE_SUCCESS = 0;
    private final static int LOADRESOURCE_FAILED = 1;
    private final static int LOADFILE_SUCCESS = 2;
    private final static int LOADFILE_FAILED = 3;
    private final static int LOADICON_SUCCESS = 4;
    private final static int REFRES_UI = 6;

    /**
     * Topics in display order. Positions index it, and topic ids also key it
     * (userIconShowLogicalEx looks a topic up by id). It is null until setMessageDataList is
     * called, and getItemCount then reports 0.
     */
    private SortedTopicMap<String, Topic> list;
    /**
     * Private handler created on the constructing thread's looper. It runs the tap-gate reset and
     * the refresh after a download.
     */
    private MyHandler myHandler;
    private SimpleUser loginer;
    /**
     * Read counts for this conversation, keyed by topic sequence, taken once in the constructor
     * from Runtime for tId. It stays null when Runtime has no entry, and group read counts then
     * stay hidden.
     */
    private SortedMap<Long, TopicReadCount> readCountMap;
    /**
     * Highest sequence the other party is taken to have read in a single chat; own messages at or
     * below it show the read label. It only moves upward, through setSingleOtherTopicReadSeq and
     * through binding newer messages from the other party.
     */
    private Long singleOtherReadSeq;
    /**
     * Owner's Handler. It receives numbered what codes (50, 123, 125, 151, 155, 160, 164, 165, 205
     * and REFRES_UI) for actions the adapter hands off. dealWithViewUnreadLogial may post to it
     * during any bind, so it must be non-null.
     */
    Handler handler;
    /**
     * Passed with the sender id to DataUtil.getUserNameByUIDAndOtherOption whenever a row names
     * its sender.
     */
    private String teType;
    /**
     * Storage folders derived once from the SD card path; holders append resource ids and file
     * names to them by plain concatenation. googleMapKayV1 is read from manifest meta-data in the
     * constructor and appended to static map URLs.
     */
    private String imageStorePath, thumbnailStorePath, audoStorePath, fileStorePath, emojiStorePath, googleMapKayV1 = "";
    /**
     * Localized labels loaded once. readBy prefixes group read counts; the other two mark
     * single-chat messages as read or unread.
     */
    private String readBy, singchatReadStr, singleChatUnreadStr;
    /**
     * Highest sequence bound so far while read reporting is on. Null turns the report in
     * dealWithViewUnreadLogial off.
     */
    private Long hadReadSeq;
    /**
     * Search keys painted red, only inside the message whose sequence equals hightListhSeq.
     */
    private List<String> hightlisthKeyList;
    private Long hightListhSeq;
    private SortedMap<String, ContactUserGroup> userGroupSortedMap;
    /**
     * The row whose sequence is readSpliteSeq + 1 shows the unread divider.
     */
    private Long readSpliteSeq;
    /**
     * Works like readSpliteSeq but shows the limit-max notice. It is checked first, so it wins
     * when both point at the same row.
     */
    private Long readSpliteLimitMaxSeq;

    /**
     * Bounds used to clamp image frames. They are assigned straight into layout params, so they
     * act as pixel sizes.
     */
    private static final int IV_MAX_WIDTH = AppBuffer.MAX_CHAT_IMAGE_WIDTH;
    private static final int IV_MAX_HEIGHT = AppBuffer.MAX_CHAT_IMAGE_HEIGHT;
    private static final int IV_MIN_WIDTH = AppBuffer.MIN_CHAT_IMAGE_WIDTH;
    private static final int IV_MIN_HEIGHT = AppBuffer.MIN_CHAT_IMAGE_HEIGHT;

    /**
     * Fallback frame size from dimens, in pixels, used when neither side of an image dominates.
     */
    private int ivDefWidth,ivDefHeight;

    /**
     * Chat text sizes in sp. The constructor picks one from the font-size preference; medium stays
     * when the preference matches none or cannot be read.
     */
    private final Integer FONTSIZE_SMALL = 11;
    private final Integer FONTSIZE_MEDIUM = 17;
    private final Integer FONTSIZE_LARGE = 25;
    private Integer viewFontSize = FONTSIZE_MEDIUM;
    private int mProgress;

    /**
     * Loads everything that stays fixed for the adapter's life: labels, storage paths, the map
     * key, the chat font size and the default thumbnail size. tId only selects this conversation's
     * read counts and is not stored.
     */
    public NewChatAdapter(Context context, String tId, boolean isSingleChat,
                          SimpleUser loginer, Long singleOtherReadSeq, Handler handler, String type) {
        this.context = context;
        this.isSingleChat = isSingleChat;
        mInflater = LayoutInflater.from(context);
        myHandler = new MyHandler(this);
        this.loginer = loginer;
        this.singleOtherReadSeq = singleOtherReadSeq;
        this.handler = handler;
        this.teType = type;
        // Runtime keeps one read-count table per conversation. If it has none for tId, the field
        // stays null and group read labels stay hidden.
        SortedMap<String, SortedMap<Long, TopicReadCount>> readCountMap = Runtime.getInstance().getActiveTesReadCount();
        if (null != readCountMap && readCountMap.containsKey(tId))
            this.readCountMap = readCountMap.get(tId);
        readBy = context.getString(R.string.session_message_readby);
        singchatReadStr = context.getString(R.string.session_message_singlechat_readed);
        singleChatUnreadStr = context.getString(R.string.session_message_singlechat_unread);
        String sdAbsPath = Utils.getSDAbsPath();
        imageStorePath = DataUtil.getImagePath(sdAbsPath);
        thumbnailStorePath = DataUtil.getThumbnailPath(sdAbsPath);
        audoStorePath = DataUtil.getAudioPath(sdAbsPath);
        fileStorePath = DataUtil.getFilePath(sdAbsPath);
        emojiStorePath = DataUtil.getAmimenojiPath(sdAbsPath);
        // The map key comes from the app manifest's meta-data. If the package lookup throws, the
        // key keeps its initial value.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            googleMapKayV1 = ai.metaData.getString("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The preference comes back as one of ChatSettingActivity's size constants. A value
            // matching none leaves the medium default; an MException is printed and the default is
            // kept.
            Integer curFontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            if(curFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM))
                viewFontSize = FONTSIZE_MEDIUM;
            else if(curFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE))
                viewFontSize = FONTSIZE_LARGE;
            else if(curFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL))
                viewFontSize = FONTSIZE_SMALL;
        } catch (MException e) {
            e.printStackTrace();
        }
        // getDimensionPixelOffset truncates, so fractional pixel dimens lose their fraction.
        ivDefWidth = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_width);
        ivDefHeight = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_height);
    }

    /**
     * 设置数据
     */
    public void setMessageDataList(SortedTopicMap<String, Topic> dataList) {
        // Only stores the reference. The owner must notify the adapter, and later changes to the
        // same map show up on the next bind.
        this.list = dataList;
    }

    public void setUserGroupSortedMap(SortedMap<String, ContactUserGroup> userGroupSortedMap) {
        this.userGroupSortedMap = userGroupSortedMap;
    }

    /**
     * Moves the read mark forward only. With the field at 15, passing 12 keeps 15 and passing 20
     * sets 20. A null field always takes the argument.
     */
    public void setSingleOtherTopicReadSeq(Long singleOtherReadSeq) {
        if (null == this.singleOtherReadSeq || singleOtherReadSeq > this.singleOtherReadSeq)
            this.singleOtherReadSeq = singleOtherReadSeq;
    }

    /**
     * Turns read reporting on. From then on, each bind of a row with a larger positive sequence
     * raises this value and posts code 160.
     */
    public void setHadReadSeq(Long hadReadSeq) {
        this.hadReadSeq = hadReadSeq;
        LogEx.d(TAG, "hadReadSeq = " + hadReadSeq);
    }

    /**
     * Sets where the unread divider goes. It also makes code 164 post when that row binds.
     */
    public void setReadSpliteSeq(Long readSpliteSeq) {
        this.readSpliteSeq = readSpliteSeq;
        LogEx.d(TAG, "setReadSpliteSeq = " + readSpliteSeq);
    }

    public void setReadSpliteLimitMaxSeq(Long readSpliteLimitMaxSeq) {
        this.readSpliteLimitMaxSeq = readSpliteLimitMaxSeq;
        LogEx.d(TAG, "setReadSpliteLimitMaxSeq = " + readSpliteLimitMaxSeq);
    }

    /**
     * Keys and hightListhSeq take effect the next time the matching row binds.
     */
    public void setHighlightKeys(List<String> hightlisthKeyList) {
        this.hightlisthKeyList = hightlisthKeyList;
    }

    public void setHightListhSeq(Long hightListhSeq) {
        this.hightListhSeq = hightListhSeq;
    }

    /**
     * Does not notify. The owner must rebind rows before checkboxes show or hide.
     */
    public void setItemState(int state) {
        this.curItemState = state;
    }

    @Override
    public int getItemCount() {
        // A null or empty map counts as no rows, so the adapter can be attached before
        // setMessageDataList.
        if (null != list && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Inflates the layout for the view type, then attaches a row-level click that works out the
     * position when the row is tapped.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case TYPE_1:
                view = mInflater.inflate(R.layout.chat_system_item, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
            case TYPE_2:
                view = mInflater.inflate(R.layout.chat_me_text_item_ex, parent, false);
                viewHolder = new ViewHolder2(view);
                break;
            case TYPE_3:
                view = mInflater.inflate(R.layout.chat_me_pic_item_ex, parent, false);
                viewHolder = new ViewHolder3(view);
                break;
            case TYPE_4:
                view = mInflater.inflate(R.layout.chat_me_contact_item_ex, parent, false);
                viewHolder = new ViewHolder4(view);
                break;
            case TYPE_5:
                view = mInflater.inflate(R.layout.chat_me_voice_item_ex, parent, false);
                viewHolder = new ViewHolder5(view);
                break;
            case TYPE_6:
                view = mInflater.inflate(R.layout.chat_he_text_item_ex, parent, false);
                viewHolder = new ViewHolder6(view);
                break;
            case TYPE_7:
                view = mInflater.inflate(R.layout.chat_he_pic_item_ex, parent, false);
                viewHolder = new ViewHolder7(view);
                break;
            case TYPE_8:
                view = mInflater.inflate(R.layout.chat_he_contact_item_ex, parent, false);
                viewHolder = new ViewHolder8(view);
                break;
            case TYPE_9:
                view = mInflater.inflate(R.layout.chat_he_voice_item_ex, parent, false);
                viewHolder = new ViewHolder9(view);
                break;
            case TYPE_10:
                view = mInflater.inflate(R.layout.chat_me_video_item_ex, parent, false);
                viewHolder = new ViewHolder10(view);
                break;
            case TYPE_11:
                view = mInflater.inflate(R.layout.chat_he_video_item_ex, parent, false);
                viewHolder = new ViewHolder11(view);
                break;
            case TYPE_12:
                view = mInflater.inflate(R.layout.chat_me_file_item_ex, parent, false);
                viewHolder = new ViewHolder12(view);
                break;
            case TYPE_13:
                view = mInflater.inflate(R.layout.chat_he_file_item_ex, parent, false);
                viewHolder = new ViewHolder13(view);
                break;
            case TYPE_14:
                view = mInflater.inflate(R.layout.chat_me_location_item_ex, parent, false);
                viewHolder = new ViewHolder14(view);
                break;
            case TYPE_15:
                view = mInflater.inflate(R.layout.chat_he_location_item_ex, parent, false);
                viewHolder = new ViewHolder15(view);
                break;
            case TYPE_16:
                view = mInflater.inflate(R.layout.chat_me_sticker_item, parent, false);
                viewHolder = new ViewHolder16(view);
                break;
            case TYPE_17:
                view = mInflater.inflate(R.layout.chat_he_sticker_item, parent, false);
                viewHolder = new ViewHolder17(view);
                break;
            case TYPE_18:
                view = mInflater.inflate(R.layout.chat_me_sortrich_item, parent, false);
                viewHolder = new ViewHolder18(view);
                break;
            case TYPE_20:
                view = mInflater.inflate(R.layout.chat_me_voip_item, parent, false);
                viewHolder = new ViewHolder20(view);
                break;
            case TYPE_21:
                view = mInflater.inflate(R.layout.chat_he_voip_item, parent, false);
                viewHolder = new ViewHolder21(view);
                break;
            case TYPE_22:
                view = mInflater.inflate(R.layout.chat_me_sharelocation_item, parent, false);
                viewHolder = new ViewHolder22(view);
                break;
            case TYPE_23:
                view = mInflater.inflate(R.layout.chat_he_sharelocation_item, parent, false);
                viewHolder = new ViewHolder23(view);
                break;
            case TYPE_24:
                view = mInflater.inflate(R.layout.chat_me_link_item, parent, false);
                viewHolder = new ViewHolder24(view);
                break;
            case TYPE_25:
                view = mInflater.inflate(R.layout.chat_he_link_item, parent, false);
                viewHolder = new ViewHolder25(view);
                break;
            case TYPE_26:
                view = mInflater.inflate(R.layout.chat_recalled_layout, parent, false);
                viewHolder = new ViewHolder26(view);
                break;
            case TYPE_27:
                view = mInflater.inflate(R.layout.chat_assistant, parent, false);
                viewHolder = new ViewHolder27(view);
                break;
            // Any view type without its own case here gets the system row layout.
            default:
                view = mInflater.inflate(R.layout.chat_system_item, parent, false);
                viewHolder = new ViewHolder1(view);
                break;
        }
        RecyclerView.ViewHolder holder = viewHolder;
        // getAdapterPosition reads the position at tap time rather than at creation, so it stays
        // correct after inserts and removals. NO_POSITION means the row is being removed or awaits
        // layout, and the tap is dropped. ViewHolder2 and ViewHolder3 replace this listener during
        // bind with one that carries the bound position.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // mOnMessageClickListener must be set before any row is tapped; it is called without a
            // null check.
            mOnMessageClickListener.onMessageClick(list.get(position), (position), null);
        });
        // Code holding only the row View can get its holder back from the R.id.tag_recycler_holder
        // tag.
        view.setTag(R.id.tag_recycler_holder, viewHolder);
        return viewHolder;
    }


    /**
     * Partial bind. Any non-empty payload is taken to mean that audio progress changed: only an
     * audio row's seek bar moves, and its listeners, images and labels stay as bound. So
     * notifyItemChanged(pos, anything) avoids reloading the row. The payload contents are never
     * read, and an empty payload list runs the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Rows other than the two voice holders ignore a payload bind entirely.
            if (holder instanceof ViewHolder5) {
                ((ViewHolder5) holder).mSbAudio.setProgress(((MediaTopic) list.get(position)).getProgress());
            } else if (holder instanceof ViewHolder9) {
                ((ViewHolder9) holder).mSbAudio.setProgress(((MediaTopic) list.get(position)).getProgress());
            }
        }
    }

    /**
     * Read bookkeeping runs before the holder binds, so the holder sees updated marks. A newer
     * message from the other side first raises singleOtherReadSeq, and judgeUIStateLogic on own
     * rows then labels older messages read. The view type is recomputed from the topic rather than
     * taken from the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Topic msg = list.get(position);
        dealWithViewUnreadLogial(msg);
        dealWithSingleChatOtherReadLogical(msg);
        // Each case casts to the holder class that onCreateViewHolder made for the same type, so
        // the two switches must stay in step.
        switch (getItemViewType(position)) {
            case TYPE_1:
                ((ViewHolder1) holder).bindData(list.get(position), position);
                break;
            case TYPE_2:
                ((ViewHolder2) holder).bindData(list.get(position), position);
                break;
            case TYPE_3:
                ((ViewHolder3) holder).bindData(list.get(position), position);
                break;
            case TYPE_4:
                ((ViewHolder4) holder).bindData(list.get(position), position);
                break;
            case TYPE_5:
                ((ViewHolder5) holder).bindData(list.get(position), position);
                break;
            case TYPE_6:
                ((ViewHolder6) holder).bindData(list.get(position), position);
                break;
            case TYPE_7:
                ((ViewHolder7) holder).bindData(list.get(position), position);
                break;
            case TYPE_8:
                ((ViewHolder8) holder).bindData(list.get(position), position);
                break;
            case TYPE_9:
                ((ViewHolder9) holder).bindData(list.get(position), position);
                break;
            case TYPE_10:
                ((ViewHolder10) holder).bindData(list.get(position), position);
                break;
            case TYPE_11:
                ((ViewHolder11) holder).bindData(list.get(position), position);
                break;
            case TYPE_12:
                ((ViewHolder12) holder).bindData(list.get(position), position);
                break;
            case TYPE_13:
                ((ViewHolder13) holder).bindData(list.get(position), position);
                break;
            case TYPE_14:
                ((ViewHolder14) holder).bindData(list.get(position), position);
                break;
            case TYPE_15:
                ((ViewHolder15) holder).bindData(list.get(position), position);
                break;
            case TYPE_16:
                ((ViewHolder16) holder).bindData(list.get(position), position);
                break;
            case TYPE_17:
                ((ViewHolder17) holder).bindData(list.get(position), position);
                break;
            case TYPE_18:
                ((ViewHolder18) holder).bindData(list.get(position), position);
                break;
            case TYPE_20:
                ((ViewHolder20) holder).bindData(list.get(position), position);
                break;
            case TYPE_21:
                ((ViewHolder21) holder).bindData(list.get(position), position);
                break;
            case TYPE_22:
                ((ViewHolder22) holder).bindData(list.get(position), position);
                break;
            case TYPE_23:
                ((ViewHolder23) holder).bindData(list.get(position), position);
                break;
            case TYPE_24:
                ((ViewHolder24) holder).bindData(list.get(position), position);
                break;
            case TYPE_25:
                ((ViewHolder25) holder).bindData(list.get(position), position);
                break;
            case TYPE_26:
                ((ViewHolder26) holder).bindData(list.get(position), position);
                break;
            case TYPE_27:
                ((ViewHolder27) holder).bindData(list.get(position), position);
                break;
        }
    }

    /**
     * The order of checks decides the layout. A null topic and "system" content both give TYPE_1,
     * and a recalled message gets TYPE_26 whatever its type or sender. Only after that does the
     * sender choose between own and other layouts. A content type missing from its branch falls
     * through to TYPE_1.
     */
    @Override
    public int getItemViewType(int position) {
        Topic msg = list.get(position);
        // Logs the list size and position to trace the null, then returns the system layout so
        // inflation does not fail.
        if (null == msg) {
            LogEx.w(TAG, "getItemViewType() NullPointerException will happen msg is null !!!  list size == " + ((null != list) ? list.size() : null) + "  position == " + position);
            return TYPE_1;
        }
        // loginer and its id must be non-null here, because equals is called on the login id.
        String loginUID = loginer.getId();
        String senderUID = msg.getUserId();
        String contentType = msg.getContentType();
        if ("system".equals(contentType))
            return TYPE_1;

        // Checked before the sender split, so recalled messages from both sides share one layout.
        if (msg.isRecalled())
            return TYPE_26;

        if (loginUID.equals(senderUID)) {
            if ("text".equals(contentType)) {
                return TYPE_2;
            } else if ("image".equals(contentType)) {
                return TYPE_3;
            } else if ("contact".equals(contentType)) {
                return TYPE_4;
            } else if ("audio".equals(contentType)) {
                return TYPE_5;
            } else if ("video".equals(contentType)) {
                return TYPE_10;
            } else if ("file".equals(contentType)) {
                return TYPE_12;
            } else if ("location".equals(contentType)) {
                return TYPE_14;
            } else if ("sticker".equals(contentType)) {
                return TYPE_16;
            } else if ("sortrich".equals(contentType)) {
                return TYPE_18;
            } else if ("videocall".equals(contentType) || "audiocall".equals(contentType) || "voicecall".equals(contentType) ||
                    "pttcall".equals(contentType) || "videochat".equals(contentType)) {
                return TYPE_20;
            } else if ("sharelocation".equals(contentType)) {
                return TYPE_22;
            } else if ("link".equals(contentType)) {
                return TYPE_24;
            }
        } else {
            if ("text".equals(contentType)) {
                return TYPE_6;
            } else if ("image".equals(contentType)) {
                return TYPE_7;
            } else if ("contact".equals(contentType)) {
                return TYPE_8;
            } else if ("audio".equals(contentType)) {
                return TYPE_9;
            } else if ("video".equals(contentType)) {
                return TYPE_11;
            } else if ("file".equals(contentType)) {
                return TYPE_13;
            } else if ("location".equals(contentType)) {
                return TYPE_15;
            } else if ("sticker".equals(contentType)) {
                return TYPE_17;
            } else if ("sortrich".equals(contentType)) {
                return TYPE_19;
            } else if ("videocall".equals(contentType) || "audiocall".equals(contentType) || "voicecall".equals(contentType) ||
                    "pttcall".equals(contentType) || "videochat".equals(contentType)) {
                return TYPE_21;
            } else if ("sharelocation".equals(contentType)) {
                return TYPE_23;
            } else if ("link".equals(contentType)) {
                return TYPE_25;
            } else if ("tccall".equals(contentType)){
                // Reached only for messages from others; an own "tccall" falls to the system layout.
                return TYPE_27;
            }
        }
        return TYPE_1;
    }

    /**
     * System row: plain text plus the day header and the unread divider, with no sender, state or
     * checkbox.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView systemTv;
        TextView chatTime;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;

        ViewHolder1(View convertView) {
            super(convertView);
            systemTv = (TextView) convertView.findViewById(R.id.system_tv);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);

        }

        public void bindData(Topic t, int position) {
            // Only TextTopic content is written; for any other topic the recycled views keep their
            // previous content.
            if (t instanceof TextTopic) {
                TextTopic msg = (TextTopic) t;
                String textTxt = msg.getText();
                systemTv.setText(textTxt);
                TimeShowLogic(chatTime, null, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
            }
        }
    }

    /**
     * Sender names show only in group chats; single chats hide them.
     */
    private void setUserNameVisible(TextView chatName) {
        if (this.isSingleChat) {
            chatName.setVisibility(View.GONE);
        } else {
            chatName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The divider sits on the first row after the split. With readSpliteSeq 41, the row with
     * sequence 42 shows it with the unread notice. The limit-max sequence is tested first and uses
     * its own notice. Every other row hides the layout, which rows need because they are recycled.
     * Either view may be null; ViewHolder27 passes no text view.
     */
    private void judgeIsShowSpliteViewLogical(Long curTSeq, RelativeLayout readSpliteLayout, TextView readpointTv) {
        // The curTSeq - 1 form compares the row against the sequence just before it, so a gap in
        // sequences leaves no row showing the divider.
        if (null != readSpliteLimitMaxSeq && null != curTSeq && curTSeq - 1 == readSpliteLimitMaxSeq) {
            if (null != readSpliteLayout)
                readSpliteLayout.setVisibility(View.VISIBLE);
            if (null != readpointTv)
                readpointTv.setText(R.string.unread_msg_limitmax_notice);
        } else if (null != readSpliteSeq && null != curTSeq && curTSeq - 1 == readSpliteSeq) {
            if (null != readSpliteLayout)
                readSpliteLayout.setVisibility(View.VISIBLE);
            if (null != readpointTv)
                readpointTv.setText(R.string.unread_msg_notice);
        } else {
            if (null != readSpliteLayout)
                readSpliteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the icon, and only in selection mode; callers set the checkbox's visibility. The
     * icon is checked when the topic id is a key in Runtime's forward map.
     */
    private void judgeCheckBoxStateLogical(ImageView checkBoxIv, String tId) {
        if (curItemState == 1) {
            if (Runtime.getInstance().getForwarMap().containsKey(tId)) {
                checkBoxIv.setImageResource(R.drawable.imagepick_chekicon_pressed);
            } else {
                checkBoxIv.setImageResource(R.drawable.imagepick_chekicon_normal);
            }
        }
    }

    /**
     * Reports reading progress as rows bind. With hadReadSeq at 10, binding sequence 12 raises it
     * to 12 and posts code 160 with the sequence, the topic id and whether the login user sent it.
     * Binding 11 afterwards posts nothing, so each report moves only upward. Null and non-positive
     * sequences are skipped. Separately, binding the row just after either split sequence posts
     * code 164.
     */
    private void dealWithViewUnreadLogial(Topic t) {
        Long curTopicSeq = t.getSequence();
        // Reporting stays off until setHadReadSeq gives a starting value.
        if (null != hadReadSeq)
            if (null != curTopicSeq && curTopicSeq > 0 && curTopicSeq > hadReadSeq) {
                hadReadSeq = curTopicSeq;
                Bundle bundle = new Bundle();
                bundle.putLong("hadReadTopicSeq", hadReadSeq);
                bundle.putString("hadReadTopicId", t.getId());
                boolean hadReadTopicIsSendFromLoginer = false;
                if (null != t.getUserId() && null != loginer) {
                    String senderId = t.getUserId();
                    if (null != loginer.getId() && senderId.equals(loginer.getId()))
                        hadReadTopicIsSendFromLoginer = true;
                }
                bundle.putBoolean("hadReadTopicIsSendFromLoginer", hadReadTopicIsSendFromLoginer);
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                msg.what = 160;
                handler.sendMessage(msg);
            }
        // If both split sequences point at the same row, code 164 is posted twice.
        if (null != readSpliteSeq && null != curTopicSeq && curTopicSeq - 1 == readSpliteSeq) {
            handler.sendEmptyMessage(164);
        }
        if (null != readSpliteLimitMaxSeq && null != curTopicSeq && curTopicSeq - 1 == readSpliteLimitMaxSeq) {
            handler.sendEmptyMessage(164);
        }
    }

    /**
     * In a single chat, binding a message from the other party whose sequence is above
     * singleOtherReadSeq moves the mark up to that sequence. judgeUIStateLogic then labels every
     * own message at or below it as read. Own messages never move the mark.
     */
    private void dealWithSingleChatOtherReadLogical(Topic t) {
        if (isSingleChat && null != t && null != singleOtherReadSeq) {//处理单聊对方已读消实时更新
            if (null != t.getSequence() && t.getSequence() > singleOtherReadSeq) {
                // loginer must have an id here, because equals is called on it.
                if (null != loginer && !loginer.getId().equals(t.getUserId())) {
                    singleOtherReadSeq = t.getSequence();
                }
            }
        }
    }

    /**
     * Handles two time views. detailTimeTv shows the message's own time, hidden while the topic is
     * still in Runtime's sending map. chatTimeTv is a date header, shown on the first row and
     * wherever the day differs from the previous row. For rows created at 23:50 and at 00:10 the
     * next day, the second row shows the header. detailTimeTv may be null, as on system rows.
     */
    private void TimeShowLogic(TextView chatTimeTv, TextView detailTimeTv, Topic t, int position) {
        if (Runtime.getInstance().getSendingTopic().containsKey(t.getId())) {
            if (null != detailTimeTv) {
                // INVISIBLE keeps the space the time occupies, unlike GONE.
                detailTimeTv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != detailTimeTv) {
                detailTimeTv.setText(TimeUtil.formatSimpleTime(t.getCreateTime()));
                detailTimeTv.setVisibility(View.VISIBLE);
            }
        }
        Long curTimestamp = t.getCreateTime();
        // Every row sets the header's visibility, because recycled views may still carry the
        // previous row's header.
        if (position == 0) {
            chatTimeTv.setVisibility(View.VISIBLE);
            chatTimeTv.setText(TimeUtil.formatYMDTime(curTimestamp));
        } else if (position > 0) {
            // Compares with the previous item in the list, so the header depends on list order
            // rather than on which rows are visible.
            int preMsgPosition = position - 1;
            Long preTimestamp = list.get(preMsgPosition).getCreateTime();
            boolean isOneDay = TimeUtil.isInOneDay(curTimestamp, preTimestamp);
            if (!isOneDay) {
                chatTimeTv.setVisibility(View.VISIBLE);
                chatTimeTv.setText(TimeUtil.formatYMDTime(curTimestamp));
            } else {
                chatTimeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 設置圖片框大小，圖片如果尺寸或比例達不到要求則進行按比例縮放放大
     *
     * @param small [0]寬度，[1]高度
     */
    private void setImageViewLayoutParam(ImageView iv, Integer[] small) {
        // Needs exactly two sizes, width then height; anything else leaves the view untouched.
        // Unequal sides must both be non-zero, because the ratio tests divide one by the other as
        // ints.
        if (null != iv && null != small && small.length == 2) {
            int targetWidth;
            int targetHeight;
            boolean isUnNormal = false;
            int maxWidth = IV_MAX_WIDTH;
            int maxHeight = IV_MAX_HEIGHT;
            int minWidth = IV_MIN_WIDTH;
            int minHeight = IV_MIN_HEIGHT;
            Log.d(TAG, "setImageViewLayoutParam: maxWidth==" + maxWidth + "  maxHeight==" + maxHeight + " minWidth==" + minWidth + "  minHeight==" + minHeight);
            int sWidth = small[0];
            int sHeight = small[1];
            int defWidth = ivDefWidth;
            int defHeight = ivDefHeight;
            Log.d(TAG, "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);
            // Square images keep their side, clamped into the bounds. With bounds 100 and 400, a
            // 50x50 image becomes 100x100, a 500x500 image becomes 400x400, and a 300x300 image
            // stays 300x300.
            if (sWidth == sHeight) {
                if (sHeight < minHeight) {
                    targetWidth = minWidth;
                    targetHeight = targetWidth;
                } else if (sHeight > maxHeight) {
                    targetWidth = maxWidth;
                    targetHeight = targetWidth;
                } else {
                    targetWidth = sWidth;
                    targetHeight = targetWidth;
                }
            } else if (sWidth / sHeight >= maxWidth / minHeight) {
                isUnNormal = true;
                targetWidth = maxWidth;
                targetHeight = minWidth;
            } else if (sHeight / sWidth >= maxHeight / minWidth) {
                isUnNormal = true;
                targetWidth = minWidth;
                targetHeight = maxHeight;
            } else {
                // Moderate ratios keep the image's aspect. With max 400, 600x300 gives 400x200.
                // With min height 100, 300x80 gives 375x100. The derived side is computed in
                // integer arithmetic and rounds down.
                if (sWidth > sHeight) {
                    if (sWidth >= maxWidth) {
                        targetWidth = maxWidth;
                        targetHeight = (targetWidth * sHeight) / sWidth;
                    } else if (sHeight < minHeight) {
                        targetHeight = minHeight;
                        targetWidth = (sWidth * targetHeight) / sHeight;
                    } else {
                        targetHeight = sHeight;
                        targetWidth = (sWidth * targetHeight) / sHeight;
                    }
                } else if (sHeight > sWidth) {
                    if (sWidth >= maxWidth) {
                        targetWidth = maxWidth;
                        targetHeight = (targetWidth * sHeight) / sWidth;
                    } else if (sWidth < minWidth) {
                        targetWidth = minWidth;
                        targetHeight = (targetWidth * sHeight) / sWidth;
                    } else {
                        targetWidth = sWidth;
                        targetHeight = (targetWidth * sHeight) / sWidth;
                    }
                } else {
                    targetWidth = defWidth;
                    targetHeight = defHeight;
                }
            }
            Log.d(TAG, "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            iv.setLayoutParams(layoutParams);
            Log.d(TAG, "setImageViewLayoutParam: isUnNormal==" + isUnNormal);
            // CENTER_CROP is used only for the fixed extreme-ratio frames, whose aspect differs
            // from the image's. The other frames follow the image's aspect, so FIT_XY does not
            // distort them.
            if (isUnNormal) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        }
    }

    /**
     * 設置圖片框大小
     */
    private void setImageViewLayoutParamEx(ImageView iv, Integer[] small) {
        // Alternative sizing that pushes the long side of larger images to the maximum instead of
        // keeping moderate images at their own size. Same precondition as setImageViewLayoutParam:
        // two non-zero sides.
        if (null != iv && null != small && small.length == 2) {
            int maxWidth = IV_MAX_WIDTH;
            int maxHeight = IV_MAX_HEIGHT;
            int minWidth = IV_MIN_WIDTH;
            int minHeight = IV_MIN_HEIGHT;
            Log.d(TAG, "setImageViewLayoutParam: maxWidth==" + maxWidth + "  maxHeight==" + maxHeight + " minWidth==" + minWidth + "  minHeight==" + minHeight);
            int targetWidth, targetHeight;
            boolean isUnNormal = false;
            int sWidth = small[0];
            int sHeight = small[1];
            int defWidth = ivDefWidth;
            int defHeight = ivDefHeight;
            int calculateHeight;
            Log.d(TAG, "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);
            // Images within the minimum in both directions get the minimum width, with the height
            // following the aspect: with min 100, 50x40 becomes 100x80. An integer ratio above 3
            // switches to CENTER_CROP.
            if ((sWidth <= minWidth) && (sHeight <= minHeight)) {
                targetWidth = minWidth;
                targetHeight = sHeight * targetWidth / sWidth;
                if((sWidth > sHeight) ? (sWidth / sHeight > 3) : (sHeight / sWidth > 3)) {
                    isUnNormal = true;
                }
            } else if (sWidth == sHeight && sWidth > minWidth && sHeight > minHeight) {
                targetWidth = maxWidth;
                targetHeight = targetWidth;
            } else if (sWidth > sHeight) {
                targetWidth = maxWidth;
                calculateHeight = sHeight * targetWidth / sWidth;
                Log.d(TAG, "setImageViewLayoutParam: calculateHeight==" + calculateHeight);
                targetHeight = minHeight;
                if (calculateHeight > minHeight) {
                    if ((minHeight < calculateHeight && calculateHeight <= maxHeight) || calculateHeight > maxHeight)
                        targetHeight = calculateHeight;
                    else
                        targetHeight = defHeight;
                }
                if (sWidth / sHeight > 3)
                    isUnNormal = true;
            } else if (sWidth < sHeight) {
                targetHeight = maxHeight;
                targetWidth = sWidth * targetHeight / sHeight;
                Log.d(TAG, "setImageViewLayoutParam: calculateWidth==" + targetWidth);
                if (targetWidth <= minWidth)
                    targetWidth = minWidth;
                else if (minWidth < targetWidth && targetWidth <= maxWidth)
                    targetWidth = targetWidth;
                else if (targetWidth > maxWidth) {
                    targetWidth = maxWidth;
                    Log.d(TAG, "setImageViewLayoutParam: after calculateWidth > maxWidth we will base maxWidht reCalculate height");
                    targetHeight = sHeight * targetWidth / sWidth;
                }
                else
                    targetWidth = defWidth;
                if (sHeight / sWidth > 3)
                    isUnNormal = true;
            } else {
                targetWidth = defWidth;
                targetHeight = defHeight;
            }
            Log.d(TAG, "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            iv.setLayoutParams(layoutParams);
            Log.d(TAG, "setImageViewLayoutParam: isUnNormal==" + isUnNormal);
            if (isUnNormal) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }

        }
    }


    /**
     * An image tap opens nothing here; the ThumbnailMediaTopic goes to the owner's handler as code
     * 165.
     */
    private void setImageViewClickListener(ImageView chatMsgPicIv, ThumbnailMediaTopic thumbMsg) {
        if (null != chatMsgPicIv) {
            chatMsgPicIv.setOnClickListener(v -> {
                Message msg = handler.obtainMessage();
                msg.what = 165;
                msg.obj = thumbMsg;
                handler.sendMessage(msg);
            });
        }
    }

    /**
     * Tap gate for every content view in the adapter; setContentClickListener reads and sets it.
     */
    private boolean isClick = false;

    /**
     * The first tap on any content view only sets isClick and schedules its reset 1000 ms later;
     * taps arriving while it is set do the work. In selection mode a tap adds or removes the topic
     * in Runtime's forward map and posts REFRES_UI to the owner's handler. Otherwise the click
     * time is stored in AppBuffer and the topic is posted as code 155.
     */
    private void setContentClickListener(TextView chatMsgTv, String tId, Topic t, int position) {
        if (null != chatMsgTv) {
            chatMsgTv.setOnClickListener(v -> {
                if (isClick) {
                    if (AcuTextViewUtil.checkIfTouchEventError(chatMsgTv)) {
                        return;
                    }
                    // Videocall, audiocall, videochat and sharelocation topics cannot be added to
                    // the forward map; a tap on them in selection mode does nothing.
                    if (curItemState == 1) {
                        if ("videocall".equals(t.getContentType()) || "audiocall".equals(t.getContentType()) ||
                                "videochat".equals(t.getContentType()) || "sharelocation".equals(t.getContentType())) {
                            return;
                        }
                        if (Runtime.getInstance().getForwarMap().containsKey(tId)) {
                            Runtime.getInstance().getForwarMap().remove(tId);
                        } else {
                            Runtime.getInstance().getForwarMap().put(tId, t);
                        }
                        handler.sendEmptyMessage(REFRES_UI);
                    } else {
                        AppBuffer.textContentClickedTime = System.currentTimeMillis();
                        Message msg = handler.obtainMessage();
                        msg.obj = t;
                        msg.what = 155;
                        handler.sendMessage(msg);
                    }
                } else {
                    isClick = true;
                    // The reset runs on myHandler, on the thread that built the adapter, and
                    // clears the gate for every row at once.
                    myHandler.postDelayed(() -> isClick = false, 1000);
                }
            });
            // A long press sets the AppBuffer flag before the owner's listener runs. It returns
            // the listener's result, so a consumed press does not also deliver a click.
            chatMsgTv.setOnLongClickListener(v -> {
                AppBuffer.curIsLongClickeEvent = true;
                return mOnMessageClickListener.onMessageLongClick(t, position);
            });
        }
    }

    /**
     * Chooses one marker, in this order of priority: sending icon, read label, unread label, group
     * read count, failed icon with resend dialog, or nothing. With singleOtherReadSeq 20, sequence
     * 18 shows the read label and sequence 25 in a single chat shows the unread label. In a group
     * with no single-chat mark, a readCountMap count of 3 shows readBy followed by 3. A local
     * topic without a positive sequence counts as failed.
     */
    private void judgeUIStateLogic(TextView readCountTv, ImageView stateIv, String tId, Long curTopicSeq, boolean localID) {
        // The tag decides whether a tap on the failed icon opens the dialog. It is cleared first
        // because the listener set in the failed branch stays on the recycled view.
        stateIv.setTag(false);
        // Read details open only when the count table holds a positive count for this sequence.
        // The tap posts code 125 with the topic id and the count in the bundle.
        readCountTv.setOnClickListener(v -> {
            LogEx.d(TAG, "int readCountTv.OnClickListener seq == " + curTopicSeq);
            TopicReadCount trc = null != readCountMap ? readCountMap.get(curTopicSeq) : null;
            if (null != trc && trc.getCount() > 0) {
                Message msg = handler.obtainMessage();//阅读详情
                msg.obj = tId;
                Bundle bundle = new Bundle();
                bundle.putInt("viewReadCounts", trc.getCount());
                msg.setData(bundle);
                msg.what = 125;
                handler.sendMessage(msg);
            }
        });
        // Group chats give the read label a selector background and padding.
        if (!this.isSingleChat) {
            readCountTv.setBackgroundResource(R.drawable.readby_selector);
            readCountTv.setPadding(10, 1, 10, 1);
        }
        if (Runtime.getInstance().getSendingTopic().containsKey(tId)) {
            stateIv.setVisibility(View.VISIBLE);
            readCountTv.setVisibility(View.GONE);
            stateIv.setBackgroundResource(R.drawable.status_sending);
        } else {
            // This first test does not check isSingleChat, so any non-null singleOtherReadSeq at
            // or above the sequence labels the row read.
            if (this.singleOtherReadSeq != null && curTopicSeq != null && this.singleOtherReadSeq >= curTopicSeq && curTopicSeq > 0) {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singchatReadStr);
            } else if (isSingleChat && curTopicSeq != null && curTopicSeq > 0 && this.singleOtherReadSeq != null && this.singleOtherReadSeq < curTopicSeq) {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singleChatUnreadStr);
            } else if (isSingleChat && this.singleOtherReadSeq == null) {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            } else if (null == this.singleOtherReadSeq && null != curTopicSeq && curTopicSeq > 0 && readCountMap != null && readCountMap.containsKey(curTopicSeq)) {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
                TopicReadCount trc = readCountMap.get(curTopicSeq);
                if (null != trc && trc.getCount() > 0) {
                    readCountTv.setVisibility(View.VISIBLE);
                    readCountTv.setText(String.format("%s %d", readBy, trc.getCount()));
                }
            } else if (localID && (null == curTopicSeq || curTopicSeq <= 0)) {
                stateIv.setVisibility(View.VISIBLE);
                readCountTv.setVisibility(View.GONE);
                stateIv.setBackgroundResource(R.drawable.status_failed);
                stateIv.setTag(true);
                // The dialog offers resend, which posts code 123 with the topic id, plus cancel,
                // and the dialog_delete button handled by NewChatAdapterClickListener, which is
                // given this adapter and the id.
                stateIv.setOnClickListener(v -> {
                    Boolean bTag = (Boolean) v.getTag();
                    if (bTag != null && bTag) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setCancelable(true)
                                .setMessage(context.getString(R.string.dialog_resend_msg))
                                .setPositiveButton(context.getString(R.string.dialog_positive), (dialog1, which) -> {
                                    Message chatMsg = handler.obtainMessage();
                                    chatMsg.obj = tId;
                                    chatMsg.what = 123;
                                    handler.sendMessage(chatMsg);
                                })
                                .setNegativeButton(context.getString(R.string.dialog_cancel), (dialog12, which) -> dialog12.dismiss())
                                .setNeutralButton(context.getString(R.string.dialog_delete), new NewChatAdapterClickListener(this, tId)).create();
                        dialog.show();
                    }
                });
            } else {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires up an avatar. A tap posts code 151 with the topic id. A long press looks the topic up
     * again by id, turns the sender's cached user into a ContactUserGroup and passes it to
     * mOnUserIconLongClickListener, which must be set. A topic no longer in the list returns
     * false, leaving the press unconsumed.
     */
    private void userIconShowLogicalEx(final String tId, ImageView iv, String iconStr) {
        iv.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.obj = tId;
            msg.what = 151;
            handler.sendMessage(msg);
        });
        iv.setOnLongClickListener(v -> {
            // Looking the topic up by id at press time uses the list's current content rather than
            // the topic captured at bind.
            Topic t = list.get(tId);
            if (t != null) {
                ContactUserGroup group = UserCacheManager.getInstance().getUserIfExist(t.getUserId()).toContactUserGroup();
                return mOnUserIconLongClickListener.onUserIconLongClickListener(group);
            }
            return false;
        });
        // With no icon string the single-chat default is set as the background.
        simplePicShowLogic(iv, R.drawable.icon_singlechat, iconStr);
    }

    /**
     * Loads a message image, preferring the local thumbnail, then the local full file, then the
     * server. Image and video URLs use the thumbnail resource id, other types use the small
     * resource id, and stickers take broSmallRid as a ready-made URL. For an image in subject S
     * with message M and thumbnail id T, the path is the chat server followed by
     * /rest/apis/chat/S/topic/M/upload/T.jpg.
     */
    private void picShowLogic(String contentType, String subjectId, String messageId, String localThumbUrl, String localSmallUrl, String broSmallRid, String broThumbUrl, ImageView iv) {
        String remoteUrl;
        switch (contentType) {
            case "image":
            case "video":
                remoteUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + subjectId + "/topic/" + messageId + "/upload/" + broThumbUrl + ".jpg";
                break;
            case "sticker":
                remoteUrl = broSmallRid;
                break;
            default:
                remoteUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + subjectId + "/topic/" + messageId + "/upload/" + broSmallRid + ".jpg";
                break;
        }
        // Stickers get no placeholder (-1), location rows get the location default, and all others
        // get the chat placeholder.
        int defaultRes;
        switch (contentType) {
            case "location":
                defaultRes = R.drawable.icon_location_default;
                break;
            case "sticker":
                defaultRes = -1;
                break;
            default:
                defaultRes = R.drawable.chat_iv_placeholder;
                break;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // A null path is passed on as is; Utils.isFileIsExist decides, and a missing file moves on
        // to the next source.
        if (Utils.isFileIsExist(localThumbUrl)) {
            builder.file(new File(localThumbUrl));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else if (Utils.isFileIsExist(localSmallUrl)){
            builder.file(new File(localSmallUrl));
            Log.d(TAG, "picShowLogic: load from sourceFile");
        } else {
            builder.url(remoteUrl);
        }
        // Chat images are requested with withCustomHeader(true), while locationPicShowLogic passes
        // false for map images.
        ImageOptions imageOptions = builder.targetView(iv).placeHodler(defaultRes).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(context, imageOptions);
    }

    /**
     * Shows animated stickers. Nothing is done while the download module reports this URL as
     * downloading. An existing local file is loaded with diskCacheType 1, and the bar is hidden
     * when loading succeeds or fails. With no file, downloadFile fetches it; on success MyHandler
     * refreshes the whole list, so this row rebinds and finds the file.
     */
    private void stickerShowLogic(String topicId, String stickerUrl, String stickerLocalPath, ImageView imageView, final ProgressBar loadBar) {
        ImageOptions options;
        // During a download the bar stays as bindData left it, visible, until a later bind finds
        // the file.
        if (!isFileDownloading(stickerUrl)) {
            if (Utils.isFileIsExist(stickerLocalPath)) {
                File stickerFile = new File(stickerLocalPath);
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.file(stickerFile);
                builder.diskCacheType(1);
                builder.dontAnimate(false);
                // The listener closes over this bind's bar, so the bar of the row that started the
                // load is the one hidden.
                options = builder.targetView(imageView).withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String msg) {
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
                LogEx.d(TAG, "sticker not exist begian download sticker topicId= " + topicId + " stickerUrl= " + stickerUrl + " stickerLocalPath= " + stickerLocalPath);
                // The local path is the download target, so the next bind's file check succeeds
                // once the download finishes.
                downloadFile(topicId, stickerUrl, stickerLocalPath, "location");
            }
        }
    }

    /**
     * Map snapshots load straight from the URL, with the location placeholder.
     */
    private void locationPicShowLogic(String url, ImageView iv) {
        int defaultRes = R.drawable.icon_location_default;
        ImageOptions options = new ImageOptions.Builder().targetView(iv).url(url).placeHodler(defaultRes).withCustomHeader(false).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }

    /**
     * A null or empty icon sets the default as the background and loads nothing. Any value not
     * starting with "http" goes through DataUtil.formatImageUrl first; full URLs are used as
     * given.
     */
    private void simplePicShowLogic(ImageView iv, int defRes, String iconStr) {
        if (null == iconStr || "".equals(iconStr)) {
            iv.setBackgroundResource(defRes);
        } else {
            // The prefix test also matches "https", so secure URLs are used unchanged.
            if (!iconStr.startsWith("http")) {
                iconStr = DataUtil.formatImageUrl(iconStr);
            }
            ImageOptions options = new ImageOptions.Builder().targetView(iv).url(iconStr).placeHodler(defRes).withCustomHeader(true).requestListener(new MyRequestListener() {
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
    }

    /**
     * DataUtil first sets the file or a placeholder on the view. BitmapCache's processed bitmap
     * then replaces it whenever that bitmap is non-null.
     */
    private void sortRichThumbShowLogic(ImageView iv, String localImagePath) {
        DataUtil.judgeLocalImageFile(localImagePath, iv, R.drawable.launcher_loading_bg);
        Bitmap filterBitmap = BitmapCache.getInstance().getBitmap(localImagePath, localImagePath, false, 5.0F, R.drawable.launcher_loading_bg, 9, true);
        if (filterBitmap != null) {
            iv.setImageBitmap(filterBitmap);
        }
    }

    /**
     * Asks the download module by resource id. An MException is printed and counts as not
     * downloading.
     */
    private boolean isDownLoading(String resourceId) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", resourceId);
        } catch (MException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The same check, keyed by file URL; stickers use it.
     */
    private boolean isFileDownloading(String fileUrl) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", fileUrl);
        } catch (MException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The sizes are in sp, so they follow the system font scale.
     */
    private void setFontSize(TextView tv) {
        if(null != viewFontSize)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,viewFontSize);
    }

    /**
     * The raw 40 in layout params is in pixels. Holder constructors apply it before the first
     * layout, so no setLayoutParams call is needed.
     */
    private void setBarStyle(ProgressBar bar) {
        if (isSingleChat) {
            bar.getLayoutParams().height = 40;
            bar.getLayoutParams().width = 40;
        }
    }

    /**
     * Common type for the own and other voice rows (ViewHolder5 and ViewHolder9), declaring
     * playback callbacks.
     */
    public abstract class AudioHolder extends RecyclerView.ViewHolder {
        public AudioHolder(View itemView) {
            super(itemView);
        }

        public abstract void onPlayStart();

        public abstract void onProgressChange(long currentTime);

        public abstract void onPlayStop();
    }

    /**
     * 我的文本消息
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        private final View mConvertView;
        RelativeLayout chatLayout;
        AcuTextView chatMsgTv;
        TextView chatTime;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        /**
         * Font size and maximum text length are set once, when the holder is created.
         */
        public ViewHolder2(View convertView) {
            super(convertView);
            mConvertView = convertView;
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_ME_CHATTEXT_LENGTH);
        }

        /**
         * Own text row: formatted text, the sending or read marker, times, selection checkbox and
         * click wiring.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                TextTopic msg = (TextTopic) t;
                String textTxt = msg.getText();
                // Highlight keys and @mentions are applied first; emoji replacement follows, sized
                // to the view's current text size in pixels.
                SpannableStringBuilder sBuilder = formatHightlightText(textTxt, t.getSequence(), msg.getId());
                chatMsgTv.setText(EmojiUtil.handlerEmojiText(sBuilder, context,(int)chatMsgTv.getTextSize()));
                // Selection mode removes the link movement method, so taps on links or mentions do
                // nothing, and shows the checkbox.
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                setContentClickListener(chatMsgTv, msg.getId(), msg, position);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                // Both the bubble and the whole row report clicks with the bound position. The row
                // listener replaces the one set in onCreateViewHolder.
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                mConvertView.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
            }
        }
    }

    /**
     * 我的图片消息
     */
    class ViewHolder3 extends RecyclerView.ViewHolder {
        private final View mConvertView;
        FrameLayout chatLayout;
        ImageView chatMsgPicIv;
        AcuTextView chatImageCaption;
        TextView chatTime;
        ImageView stateIv;
        TextView readCountTv;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder3(View convertView) {
            super(convertView);
            mConvertView = convertView;
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatImageCaption = (AcuTextView) convertView.findViewById(R.id.chat_image_caption);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatImageCaption);
        }

        /**
         * Own image row. The frame is sized from getBig before loading, so the loader draws into
         * the final frame.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic msg = (ThumbnailMediaTopic) t;
                String broSmallRid = msg.getResourceId();
                String localSmallPath = msg.getLocalPath();
                String localThumbPath = msg.getThumbnailLocalPath();
                String caption = msg.getCaption();
                String imageSmallPath;
                String imageThumbPath;
                // Paths fall back to the storage folders. With no local thumbnail the file is
                // thumbnailStorePath plus the thumbnail resource id plus ".jpg"; with no local
                // file it is imageStorePath plus the resource id plus ".jpg".
                if (localThumbPath != null) {
                    imageThumbPath = localThumbPath;
                } else {
                    imageThumbPath = thumbnailStorePath + msg.gettResourceId() + ".jpg";
                }
                if (localSmallPath == null) {
                    imageSmallPath = imageStorePath + msg.getResourceId() + ".jpg";
                } else {
                    imageSmallPath = localSmallPath;
                }
                // A null or empty caption hides the view. Captions use the plain
                // LinkMovementMethod, switched off in selection mode.
                if (caption != null && caption.length() > 0) {
                    chatImageCaption.setVisibility(View.VISIBLE);
                    chatImageCaption.setText(caption);
                    if (1 == curItemState) {
                        chatImageCaption.setMovementMethod(null);
                    } else {
                        chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    chatImageCaption.setVisibility(View.GONE);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                setImageViewLayoutParam(chatMsgPicIv, msg.getBig());
                setImageViewClickListener(chatMsgPicIv, msg);
                setContentClickListener(chatImageCaption, msg.getId(), msg, position);
                picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), imageThumbPath, imageSmallPath, broSmallRid, msg.gettResourceId(), chatMsgPicIv);
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                mConvertView.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));


            }
        }
    }

    /**
     * 我的名片消息
     */
    class ViewHolder4 extends RecyclerView.ViewHolder {
        private final View mConvertView;
        LinearLayout chatLayout;
        TextView chatTime;
        TextView chat_contact_name;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder4(View convertView) {
            super(convertView);
            mConvertView = convertView;
            chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chat_contact_name = (TextView) convertView.findViewById(R.id.chat_msg_contat_name);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chat_contact_name);
            Utils.setMaxTvLength(chat_contact_name,AppBuffer.MAX_ME_CONTACTNAME_LENGTH);
        }

        /**
         * Own contact card; only the contact's name is shown.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ContactTopic msg = (ContactTopic) t;
                SimpleContact sc = msg.getSimpleContact();
                // A missing contact shows the literal text "default".
                String name = sc != null ? sc.getName() : "default";
                chat_contact_name.setText(name);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));

            }
        }
    }

    /**
     * Told which own voice row was toggled, after the playing listener runs. Only ViewHolder5
     * calls it.
     */
    public static interface AudioItemClickListener {
        void clickAudio(ViewHolder5 holder, MediaTopic msg);
    }

    /**
     * Optional: ViewHolder5 checks it for null before calling.
     */
    private AudioItemClickListener mAudioItemClickListener;

    /**
     * 我的语音消息
     */
    public class ViewHolder5 extends AudioHolder {
        private final View mConvertView;
        LinearLayout chatLayout;
        public SeekBar mSbAudio;
        RelativeLayout chatMeAudioLayout;
        public ToggleButton chatVoiceIv;
        public TextView chatTime;
        public TextView chatVoiceLength;
        ImageView stateIv;
        ProgressBar chatBar;
        public TextView detailTime;
        public TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder5(View convertView) {
            super(convertView);
            mConvertView = convertView;
            chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            mSbAudio = convertView.findViewById(R.id.sb_audio);
            chatMeAudioLayout = (RelativeLayout) convertView.findViewById(R.id.chat_me_audio_layout);
            chatVoiceIv = (ToggleButton) convertView.findViewById(R.id.chat_voice_iv);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatVoiceLength = (TextView) convertView.findViewById(R.id.chat_voice_length);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setBarStyle(chatBar);
        }

        /**
         * Own voice row. At bind the toggle mirrors msg.isPlaying and the length label shows the
         * full duration.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                MediaTopic msg = (MediaTopic) t;
                String localPath = msg.getLocalPath();
                chatVoiceIv.setChecked(msg.isPlaying());

                // With a local path the progress bar is hidden; both branches set the same length
                // label.
                if (localPath != null ) {
                    chatBar.setVisibility(View.GONE);
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, msg.getDuration()));
                } else {
                    String audioPath = audoStorePath;
                    msg.getResourceId();
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, msg.getDuration()));
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                // The bar is scaled by 1000: a duration of 7 gives a range of 0 to 7000, the same
                // scale as getProgress and getNewVoiceLengthDateMill.
                mSbAudio.setMax(msg.getDuration() * 1000);
                mSbAudio.setProgress(msg.getProgress());
                // Each bind sets a new listener, replacing the previous one, so it always refers
                // to this row's msg.
                mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // mProgress is one adapter-wide field shared by every audio row. The bar
                        // last moved sets it; onStopTrackingTouch reads the released bar's own.
                        mProgress = i;
                        if (mSbAudio.isPressed()) {
                            chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, i));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Logger.d("onStartTrackingTouch");
                        if (((MediaTopic) t).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (msg.isPlaying()) {
                            Log.d(TAG, "onStopTrackingTouch: ");
                            mOnSeekToChangeListener.onSeekChange(seekBar.getProgress());
                        } else {
                            msg.setProgress(seekBar.getProgress());
                        }
                    }
                });

                // Tapping the bubble flips the toggle.
                chatLayout.setOnClickListener(v -> {
                    chatVoiceIv.setChecked(!chatVoiceIv.isChecked());
                });
                // The toggle itself is not clickable, which makes the bubble the only tap target.
                chatVoiceIv.setClickable(false);

                chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Toggle changes made while the bubble is not pressed, such as the setChecked
                    // during bind, return here and start nothing.
                    if (!chatLayout.isPressed()) {
                        return;
                    }
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, msg.getProgress()));

                    // mOnAudioPlayingListener must be set. It receives the new state, the message
                    // and the bound position.
                    mOnAudioPlayingListener.onPlaying(isChecked, msg, position);
                    if (mAudioItemClickListener != null) {
                        mAudioItemClickListener.clickAudio(ViewHolder5.this, msg);
                    }
                });
            }
        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onProgressChange(long currentTime) {

        }

        @Override
        public void onPlayStop() {

        }
    }

    /**
     * 对方文本消息
     */
    class ViewHolder6 extends RecyclerView.ViewHolder {
        RelativeLayout chatLayout;
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        TextView chatName;
        AcuTextView chatMsgTv;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;
        private final View mConvertView;

        public ViewHolder6(View convertView) {
            super(convertView);
            this.mConvertView = convertView;
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgTv = (AcuTextView) convertView.findViewById(R.id.chat_msg_tv);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_HE_CHATTEXT_LENGTH);
        }

        /**
         * Other person's text row: sender name (hidden in single chat), avatar from the user
         * cache, highlights and mentions, day header and unread divider. It has no state icon or
         * read label.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                TextTopic msg = (TextTopic) t;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                String textTxt = msg.getText();
                SpannableStringBuilder stringBuilder = formatHightlightText(textTxt, msg.getSequence(), msg.getId());
                EmojiUtil.handlerEmojiText(stringBuilder, context);
                chatMsgTv.setText(EmojiUtil.handlerEmojiText(stringBuilder,context,(int)chatMsgTv.getTextSize()));
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                // getUserIfExist must return a user for the sender, because getIcon is called on
                // its result directly.
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                setContentClickListener(chatMsgTv, msg.getId(), msg, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方图片消息
     */
    class ViewHolder7 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        FrameLayout chatLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        AcuTextView chatImageCaption;
        TextView chatName;
        ImageView chatMsgPicIv;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;


        public ViewHolder7(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatImageCaption = (AcuTextView) convertView.findViewById(R.id.chat_image_caption);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatImageCaption);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        /**
         * Other person's image row. Unlike the own row, the full-size path is always built from
         * imageStorePath, whatever local path the topic holds.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic msg = (ThumbnailMediaTopic) t;
                String imageId = msg.getResourceId();
                String caption = msg.getCaption();
                String imageThumbPath;
                // A local thumbnail value is a full path, as in the own-image holder.
                if (msg.getThumbnailLocalPath() != null) {
                    imageThumbPath = msg.getThumbnailLocalPath();
                } else {
                    imageThumbPath = thumbnailStorePath + msg.gettResourceId() + ".jpg";
                }
                String imageSmallPath = imageStorePath + msg.getResourceId() + ".jpg";
                if (caption != null && caption.length() > 0) {
                    chatImageCaption.setVisibility(View.VISIBLE);
                    chatImageCaption.setText(caption);
                    if (1 == curItemState) {
                        chatImageCaption.setMovementMethod(null);
                    } else {
                        chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                } else {
                    chatImageCaption.setVisibility(View.GONE);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                setUserNameVisible(chatName);
                setImageViewLayoutParam(chatMsgPicIv, msg.getBig());
                picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), imageThumbPath, imageSmallPath, imageId, msg.gettResourceId(), chatMsgPicIv);
                setImageViewClickListener(chatMsgPicIv, msg);
                setContentClickListener(chatImageCaption, msg.getId(), msg, position);
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方名片消息
     */
    class ViewHolder8 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        RelativeLayout chatLayout;
        RoundedImageView chatIcon;
        TextView chatName;
        TextView chat_contact_name;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder8(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chat_contact_name = (TextView) convertView.findViewById(R.id.chat_msg_contat_name);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chat_contact_name);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chat_contact_name,AppBuffer.MAX_HE_CONTACTNAME_LENGTH);
        }

        /**
         * Other person's contact card, with the sender's name and avatar added.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ContactTopic msg = (ContactTopic) t;
                SimpleContact sc = msg.getSimpleContact();
                String name = sc != null ? sc.getName() : "default";
                chat_contact_name.setText(name);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                setUserNameVisible(chatName);
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }

                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方语音消息
     */
    public class ViewHolder9 extends AudioHolder {
        public SeekBar mSbAudio;
        RelativeLayout readSpliteLayout;
        public TextView readpointTv;
        LinearLayout chatLayout;
        RoundedImageView chatIcon;
        LinearLayout chatShowLayout;
        RelativeLayout chatHeAudioLayout;
        public TextView chatName;
        public TextView chatVoiceLength;
        public ToggleButton chatVoiceIv;
        public TextView chatTime;
        ProgressBar chatBar;
        public TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder9(View convertView) {
            super(convertView);
            mSbAudio = convertView.findViewById(R.id.sb_audio);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatShowLayout = (LinearLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatHeAudioLayout = (RelativeLayout) convertView.findViewById(R.id.chat_he_audio_layout);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatVoiceLength = (TextView) convertView.findViewById(R.id.chat_voice_length);
            chatVoiceIv = (ToggleButton) convertView.findViewById(R.id.chat_voice_iv);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setBarStyle(chatBar);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        /**
         * Other person's voice row. It has the same seek-bar scale and toggle guard as
         * ViewHolder5, swaps the thumb drawable during drags, and makes no AudioItemClickListener
         * call.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                MediaTopic msg = (MediaTopic) t;
                setUserNameVisible(chatName);
                chatVoiceIv.setChecked(msg.isPlaying());
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                String audioPath = audoStorePath;
                msg.getResourceId();
                chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, msg.getDuration()));
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                Log.d(TAG, "getView: " + msg.getDuration());
                mSbAudio.setMax(msg.getDuration() * 1000);
                mSbAudio.setProgress(msg.getProgress());
                mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        mProgress = i;
                        if (mSbAudio.isPressed()) {
                            chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, i));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        //当进度条开始拖动的时候
                        if (((MediaTopic) t).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                            // The thumb changes only when the message is playing at drag start.
                            seekBar.setThumb(context.getResources().getDrawable(R.drawable.circle));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        //当进度条停止拖动的时候
                        seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_o));
                        // The thumb was reset before this branch, so every release restores the
                        // normal thumb, whether or not the message was playing.
                        if (msg.isPlaying()) {
                            mOnSeekToChangeListener.onSeekChange(seekBar.getProgress());
                        } else {
                            msg.setProgress(seekBar.getProgress());
                        }
                    }
                });
                chatLayout.setOnClickListener(v -> chatVoiceIv.setChecked(!chatVoiceIv.isChecked()));
                chatVoiceIv.setClickable(false);
                // Same guard as the own voice row: only a change caused by pressing the bubble
                // starts or stops playback.
                chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    if (!chatLayout.isPressed()) {
                        return;
                    }
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, msg.getProgress()));
                    mOnAudioPlayingListener.onPlaying(isChecked, msg, position);
                });
            }
        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onProgressChange(long currentTime) {

        }

        @Override
        public void onPlayStop() {

        }
    }

    /**
     * 我的视频消息
     */
    class ViewHolder10 extends RecyclerView.ViewHolder {
        RelativeLayout chatLoadInfoLayout;
        ImageView chatMsgPicIv;
        ImageView chatOverlay;
        TextView chatTime;
        TextView chatLoadLength;
        ImageView stateIv;
        ProgressBar chatBar;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;
        FrameLayout chatLayout;

        public ViewHolder10(View convertView) {
            super(convertView);
            chatLoadInfoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_loadinfo_layout);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_video);
            chatOverlay = (ImageView) convertView.findViewById(R.id.chat_overlay);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatLoadLength = (TextView) convertView.findViewById(R.id.chat_load_length);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
        }

        /**
         * Own video row. The play overlay and the duration label are always shown.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ThumbnailMediaTopic msg = (ThumbnailMediaTopic) t;
                String imageId = msg.getResourceId();
                String luncherImagePath;
                String imageSmallPath = msg.getThumbnailLocalPath();
                if (imageSmallPath != null) {
                    luncherImagePath = imageSmallPath;
                } else {
                    luncherImagePath = thumbnailStorePath + msg.gettResourceId() + ".jpg";
                }
                // The frame is sized from getSmall, while image rows use getBig.
                setImageViewLayoutParam(chatMsgPicIv, msg.getSmall());
                chatOverlay.setImageResource(R.drawable.icon_play);
                chatLoadInfoLayout.setVisibility(View.VISIBLE);
                chatLoadLength.setText(String.format(context.getString(R.string.media_duration_sec_show), msg.getDuration()));
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                // No local full file is passed, so a missing thumbnail goes straight to the server
                // URL built from the thumbnail resource id.
                picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), luncherImagePath, null, imageId, msg.gettResourceId(), chatMsgPicIv);
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方视频消息
     */
    class ViewHolder11 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        RelativeLayout chatLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        RelativeLayout chatLoadInfoLayout;
        TextView chatName;
        ImageView chatMsgPicIv;
        ImageView chatOverlay;
        TextView chatTime;
        TextView chatLoadLength;
        ProgressBar chatBar;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder11(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatLoadInfoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_loadinfo_layout);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_video);
            chatOverlay = (ImageView) convertView.findViewById(R.id.chat_overlay);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatLoadLength = (TextView) convertView.findViewById(R.id.chat_load_length);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        /**
         * Other person's video row. The thumbnail path always comes from thumbnailStorePath, and
         * no frame sizing is done, so the layout's own size applies.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ThumbnailMediaTopic msg = (ThumbnailMediaTopic) t;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                String imageId = msg.getResourceId();
                String imageSmallPath = thumbnailStorePath + msg.gettResourceId() + ".jpg";
                chatOverlay.setImageResource(R.drawable.icon_play);
                chatLoadInfoLayout.setVisibility(View.VISIBLE);
                chatLoadLength.setText(String.format(context.getResources().getString(R.string.media_duration_sec_show), msg.getDuration()));
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), imageSmallPath, null, imageId, msg.gettResourceId(), chatMsgPicIv);
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 我的文件消息
     */
    class ViewHolder12 extends RecyclerView.ViewHolder {
        FrameLayout chatLayout;
        ImageView chat_file_icon;
        TextView chat_file_name;
        TextView chat_file_size;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder12(View convertView) {
            super(convertView);
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chat_file_icon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
            chat_file_name = (TextView) convertView.findViewById(R.id.chat_msg_file_name);
            chat_file_size = (TextView) convertView.findViewById(R.id.chat_msg_file_size);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chat_file_name);
            Utils.setMaxTvLength(chat_file_name,AppBuffer.MAX_ME_FILENAME_LENGTH);
        }

        /**
         * Own file row, showing an icon, name, size label and download bar.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                MediaTopic msg = (MediaTopic) t;
                String fileName;
                if (null != msg.getName()) {
                    fileName = msg.getName();
                } else {
                    fileName = "";
                }
                // The stored copy lives in fileStorePath under the name that
                // Utils.getFileNameByParame builds from the display name and the resource id.
                String modfiFileName = Utils.getFileNameByParame(fileName, msg.getResourceId());
                String fileSmallPath = fileStorePath + modfiFileName;
                String localPath = msg.getLocalPath();
                String fileSuffix = "";
                // The suffix is taken after the last dot: "report.final.pdf" gives "pdf", and a
                // name with no dot gives an empty suffix.
                if (fileName.lastIndexOf(".") != -1) {
                    fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                Utils.setImageViewByFileExtension(chat_file_icon, fileSuffix);
                // The two-argument form always returns a builder, so the text view always gets its
                // spans.
                SpannableStringBuilder stringBuilder = formatHightlightText(fileName, t.getSequence());
                if (null != stringBuilder) {
                    chat_file_name.setText(stringBuilder);
                } else
                    chat_file_name.setText(fileName);
                // The size label and bar appear only when neither the stored copy nor the topic's
                // local path exists.
                if (Utils.isFileIsExist(fileSmallPath) || Utils.isFileIsExist(localPath)) {
                    chatBar.setVisibility(View.GONE);
                    chat_file_size.setVisibility(View.GONE);
                } else {
                    String dataSize = Utils.getResourceKBLength(msg.getLength());
                    chat_file_size.setText(dataSize);
                    chat_file_size.setVisibility(View.VISIBLE);
                    // The bar shows while the download module reports this resource as
                    // downloading.
                    if (isDownLoading(msg.getResourceId())) {
                        chatBar.setVisibility(View.VISIBLE);
                    } else {
                        chatBar.setVisibility(View.GONE);
                    }
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方文件消息
     */
    class ViewHolder13 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        RelativeLayout chatLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        TextView chatName;
        ImageView chat_file_icon;
        TextView chat_file_name;
        TextView chat_file_size;
        TextView chatTime;
        ProgressBar chatBar;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder13(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chat_file_icon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
            chat_file_name = (TextView) convertView.findViewById(R.id.chat_msg_file_name);
            chat_file_size = (TextView) convertView.findViewById(R.id.chat_msg_file_size);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chat_file_name);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chat_file_name,AppBuffer.MAX_HE_FILENAME_LENGTH);
        }

        /**
         * Other person's file row, with sender name and avatar.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                MediaTopic msg = (MediaTopic) t;
                String fileName;
                if (null != msg.getName()) {
                    fileName = msg.getName();
                } else {
                    fileName = "";
                }
                String modfiFileName = Utils.getFileNameByParame(fileName, msg.getResourceId());
                String fileSmallPath = fileStorePath + modfiFileName;
                //判断Suffix
                String fileSuffix = "";
                if (fileName.lastIndexOf(".") != -1) {
                    fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
                LogEx.d(TAG, "fileHe Suffix == " + fileSuffix + "   fileName == " + fileName);
                SpannableStringBuilder stringBuilder = formatHightlightText(fileName, t.getSequence());
                if (null != stringBuilder) {
                    chat_file_name.setText(stringBuilder);
                } else
                    chat_file_name.setText(fileName);
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                Utils.setImageViewByFileExtension(chat_file_icon, fileSuffix);
                // Only the stored copy under fileStorePath counts as present; the topic's local
                // path is not checked.
                if (Utils.isFileIsExist(fileSmallPath)) {
                    chatBar.setVisibility(View.GONE);
                    chat_file_size.setVisibility(View.GONE);
                } else {
                    String dataSize = Utils.getResourceKBLength(msg.getLength());
                    chat_file_size.setText(dataSize);
                    chat_file_size.setVisibility(View.VISIBLE);
                    if (isDownLoading(msg.getResourceId())) {
                        chatBar.setVisibility(View.VISIBLE);
                    } else {
                        chatBar.setVisibility(View.GONE);
                    }
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 我的位置消息
     */
    class ViewHolder14 extends RecyclerView.ViewHolder {
        ImageView chatMsgPicIv;
        RelativeLayout chatLayout;
        TextView chatTime;
        ImageView stateIv;
        ProgressBar chatBar;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder14(View convertView) {
            super(convertView);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_body_layout);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
        }

        /**
         * Own location row. The coordinates become a static map image URL, and the progress bar is
         * always hidden.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                LocationTopic msg = (LocationTopic) t;
                double latitude = msg.getLatitude();
                double longitude = msg.getLongitude();
                // getStaticMapUrl picks the map service and coordinate order.
                String iconUrl = getStaticMapUrl(latitude, longitude);
                locationPicShowLogic(iconUrl, chatMsgPicIv);
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 对方位置消息
     */
    class ViewHolder15 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        FrameLayout chatLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        TextView chatName;
        ImageView chatMsgPicIv;
        TextView chatTime;
        ProgressBar chatBar;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder15(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        /**
         * Other person's location row: the same map image plus the sender's name and avatar.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                LocationTopic msg = (LocationTopic) t;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                double latitude = msg.getLatitude();
                double longitude = msg.getLongitude();
                String iconUrl = getStaticMapUrl(latitude, longitude);
                locationPicShowLogic(iconUrl, chatMsgPicIv);
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    class ViewHolder16 extends RecyclerView.ViewHolder {
        FrameLayout chatLayout;
        ImageView chatMsgPicIv;
        TextView chatTime;
        ImageView stateIv;
        ProgressBar chatBar;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder16(View convertView) {
            super(convertView);
            chatLayout = (FrameLayout) convertView.findViewById(R.id.chat_show_fram_layout);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
        }

        /**
         * Own sticker row, sized per device by DataUtil.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                StickerTopic msg = (StickerTopic) t;
                int[] imageSize = DataUtil.getStickerImageSizeByDevice(msg.getWidth(), msg.getHeight());
                if (null != imageSize && imageSize.length == 2) {
                    // New RelativeLayout params replace the image's params, dropping any margins
                    // or rules the layout gave it.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
                    chatMsgPicIv.setLayoutParams(layoutParams);
                }
                String suitId = msg.getSuitId();
                String rid = msg.getRid();
                String nameSuffix = msg.getSuffix();
                // Local path is emojiStorePath + suit id + "/" + rid + suffix; the server URL is
                // the chat server + /rest/apis/sticker/ + suit id + /image/ + rid.
                String stickerLocalPath = emojiStorePath + suitId + "/" + rid + nameSuffix;
                String stickerUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/" + suitId + "/image/" + rid;
                // Names ending in ".gif" go through stickerShowLogic, which downloads to the local
                // path and shows the bar. Other stickers go through picShowLogic, with the sticker
                // URL in the broSmallRid slot that the sticker case uses as its remote URL.
                if (null != msg.getName() && msg.getName().endsWith(".gif")) {
                    chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(msg.getId(), stickerUrl, stickerLocalPath, chatMsgPicIv, chatBar);
                } else {
                    chatBar.setVisibility(View.GONE);
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), stickerLocalPath, null, stickerUrl, null, chatMsgPicIv);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    class ViewHolder17 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        RelativeLayout chatLayout;
        RoundedImageView chatIcon;
        TextView chatName;
        ImageView chatMsgPicIv;
        TextView chatTime;
        ProgressBar chatBar;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder17(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgPicIv = (ImageView) convertView.findViewById(R.id.chat_msg_pic);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatBar = (ProgressBar) convertView.findViewById(R.id.chat_bar);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        /**
         * Other person's sticker row. Sizing, paths and the gif split are the same as
         * ViewHolder16, plus the sender's name and avatar.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                StickerTopic msg = (StickerTopic) t;
                int[] imageSize = DataUtil.getStickerImageSizeByDevice(msg.getWidth(), msg.getHeight());
                if (null != imageSize && imageSize.length == 2) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
                    chatMsgPicIv.setLayoutParams(layoutParams);
                }
                String nameSuffix = msg.getSuffix();
                String suitId = msg.getSuitId();
                String rid = msg.getRid();
                String stickerLocalPath = emojiStorePath + suitId + "/" + rid + nameSuffix;
                String stickerUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/" + suitId + "/image/" + rid;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                if (null != msg.getName() && msg.getName().endsWith(".gif")) {
                    chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(msg.getId(), stickerUrl, stickerLocalPath, chatMsgPicIv, chatBar);
                } else {
                    chatBar.setVisibility(View.GONE);
                    picShowLogic(msg.getContentType(), msg.getTopicEntityId(), msg.getId(), stickerLocalPath, null, stickerUrl, null, chatMsgPicIv);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    class ViewHolder18 extends RecyclerView.ViewHolder {
        TextView chatTime;
        LinearLayout chatLayout;
        TextView detailTime;
        TextView readCountTv;
        ImageView stateIv;
        TextView sortTv;
        RelativeLayout mediaRootLayout;
        LinearLayout mediaInfoLayout;
        ImageView mediaIv;
        ImageView mediaPlayIv;
        ImageView mediaInfoIv;
        TextView mediaInfoTv;
        LinearLayout locatonLayout;
        TextView locationTv;
        TextView buttomTv;

        public ViewHolder18(View convertView) {
            super(convertView);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatLayout = (LinearLayout) convertView.findViewById(R.id.chat_body_layout);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            sortTv = (TextView) convertView.findViewById(R.id.sortRich_tv);
            mediaRootLayout = (RelativeLayout) convertView.findViewById(R.id.sortrich_media_layout);
            mediaInfoLayout = (LinearLayout) convertView.findViewById(R.id.sort_media_exinfo_layout);
            mediaIv = (ImageView) convertView.findViewById(R.id.sort_media_iv);
            mediaPlayIv = (ImageView) convertView.findViewById(R.id.sort_media_play);
            mediaInfoIv = (ImageView) convertView.findViewById(R.id.sort_media_exinfo_iv);
            mediaInfoTv = (TextView) convertView.findViewById(R.id.sort_media_exinfo_tv);
            locatonLayout = (LinearLayout) convertView.findViewById(R.id.sort_location_layout);
            locationTv = (TextView) convertView.findViewById(R.id.location_tv);
            buttomTv = (TextView) convertView.findViewById(R.id.bottom_tv);
        }

        /**
         * Own sortrich post: text, a media block led by the first image or else the first video,
         * an optional location line and a category line.
         */
        void bindData(Topic t, int position) {
            if (null != t) {
                SortRichTopic msg = (SortRichTopic) t;
                String textStr = "";
                if (null != msg.getTextNode()) {
                    textStr = msg.getTextNode().getText();
                }
                sortTv.setText(textStr);
                List<ImageNode> imgList = msg.getImageList();
                List<VideoNode> videoList = msg.getVideoList();
                // With 2 images and 1 video, mediaNum is 3, the count strip shows the picture icon
                // and 3, the play overlay stays hidden because an image exists, and the thumbnail
                // is the first image's.
                if ((null != imgList && imgList.size() > 0) ||
                        (null != videoList && videoList.size() > 0)) {
                    mediaRootLayout.setVisibility(View.VISIBLE);
                    ImageNode imgNode = (null != imgList && imgList.size() > 0) ? imgList.get(0) : null;
                    VideoNode videoNode = (null != videoList && videoList.size() > 0) ? videoList.get(0) : null;
                    int mediaNum = 0;
                    if (null != imgList) {
                        mediaNum = imgList.size();
                    }
                    if (null != videoList) {
                        mediaNum += videoList.size();
                    }
                    // A single media item needs no count strip.
                    if (mediaNum == 1 || mediaNum == 0) {
                        mediaInfoLayout.setVisibility(View.GONE);
                    } else if (mediaNum > 1) {
                        mediaInfoLayout.setVisibility(View.VISIBLE);
                        if (null != imgNode) {
                            mediaInfoIv.setImageResource(R.drawable.write_01_pic_icon_normal);
                        } else if (null != videoNode) {
                            mediaInfoIv.setImageResource(R.drawable.write_01_vod_icon_normal);
                        }
                        mediaInfoTv.setText(String.format(context.getResources().getString(R.string.sort_rich_medianum_text), mediaNum));
                    }
                    // The play overlay marks a post whose only media are videos.
                    if (null != videoNode && null == imgNode) {
                        mediaPlayIv.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayIv.setVisibility(View.GONE);
                    }
                    String sortImagePath = null;
                    // The thumbnail file is thumbnailStorePath plus the node's thumbnail rid plus
                    // ".jpg".
                    if (null != imgNode) {
                        sortImagePath = thumbnailStorePath + imgNode.getThumbRid() + ".jpg";
                    } else if (null != videoNode) {
                        sortImagePath = thumbnailStorePath + videoNode.getThumbRid() + ".jpg";
                    }
                    if (null != sortImagePath) {
                        sortRichThumbShowLogic(mediaIv, sortImagePath);
                    }
                } else {
                    mediaRootLayout.setVisibility(View.GONE);
                }
                LocationNode loNode = msg.getLocaitonNode();
                if (null != loNode) {
                    locatonLayout.setVisibility(View.VISIBLE);
                    if (loNode.getName() != null) {
                        locationTv.setText(loNode.getName());
                    } else {
                        // Without a name, the coordinates are shown longitude first, then
                        // latitude.
                        locationTv.setText(String.format("%s, %s", loNode.getLongitude(), loNode.getLatitude()));
                    }
                } else {
                    locatonLayout.setVisibility(View.GONE);
                }
                Category category = msg.getCategory();
                // Without a category name, the uncategorized text is shown.
                if (null != category && null != category.getName()) {
                    buttomTv.setText(I18nUtils.formatString(context,
                            R.string.sort_rich_buttom_show_text, new String[]{category.getName()}));
                } else {
                    buttomTv.setText(context.getString(R.string.sort_rich_buttom_show_uncategorized));
                }
                // Read count and state icon are always hidden for this type; judgeUIStateLogic is
                // not called.
                readCountTv.setVisibility(View.GONE);
                stateIv.setVisibility(View.GONE);
                TimeShowLogic(chatTime, detailTime, t, position);
                setOnMessageClick(chatLayout, position, t);
            }
        }
    }

    class ViewHolder19 extends RecyclerView.ViewHolder {

        public ViewHolder19(View itemView) {
            super(itemView);
        }
    }

    class ViewHolder20 extends RecyclerView.ViewHolder {
        TextView chatMsgTv;
        RelativeLayout chatLayout;
        ImageView chatVoipIv;
        TextView chatTime;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        ViewHolder20(View convertView) {
            super(convertView);
            chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_ME_VOIP_LENGTH);
        }

        /**
         * Own call record: the call text plus an icon for each call type.
         */
        void bindData(Topic t, int position) {
            if (null != t) {
                VoipTopic msg = (VoipTopic) t;
                String tType = msg.getContentType();
                String textStr = msg.getText();
                chatMsgTv.setText(textStr);
                // The checkbox stays hidden in both modes; only the movement method follows
                // selection mode.
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                // Videochat reuses the voice icon; a type matching none keeps the recycled icon.
                if ("videocall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_me_voip_vedio_icon);
                } else if ("audiocall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_ptt_icon);
                } else if ("videochat".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }
                setOnMessageClick(chatLayout, position, t);
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                setContentClickListener(chatMsgTv, msg.getId(), msg, position);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
            }
        }
    }

    class ViewHolder21 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        TextView chatName;
        RelativeLayout chatLayout;
        TextView chatMsgTv;
        ImageView chatVoipIv;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;

        ViewHolder21(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
            chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_HE_VOIP_LENGTH);
        }

        /**
         * Other person's call record. Its icons differ from ViewHolder20 in two places: videocall
         * uses the "he" video icon and pttcall uses the voice icon.
         */
        void bindData(Topic t, int position) {
            if (null != t) {
                VoipTopic msg = (VoipTopic) t;
                String tType = msg.getContentType();
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                String textStr = msg.getText();
                chatMsgTv.setText(textStr);
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                // Voicecall, pttcall and videochat share the voice icon here.
                if ("videocall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_he_voip_vedio_icon);
                } else if ("audiocall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("videochat".equals(tType)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                setContentClickListener(chatMsgTv, msg.getId(), msg, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                setOnMessageClick(chatLayout, position, t);
            }
        }
    }

    class ViewHolder22 extends RecyclerView.ViewHolder {
        RelativeLayout chatLayout;
        TextView chatMsgTv;
        ImageView chatVoipIv;
        TextView chatTime;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder22(View convertView) {
            super(convertView);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
            chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_ME_VOIP_LENGTH);
        }

        /**
         * Own shared-location notice: text only, with the checkbox hidden in both modes.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ShareLocationTopic msg = (ShareLocationTopic) t;
                String textStr = msg.getText();
                chatMsgTv.setText(textStr);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                setOnMessageClick(chatLayout, position, t);
            }
        }
    }

    class ViewHolder23 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        RelativeLayout chatLayout;
        TextView readpointTv;
        RoundedImageView chatIcon;
        TextView chatName;
        TextView chatMsgTv;
        ImageView chatVoipIv;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder23(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatMsgTv = (TextView) convertView.findViewById(R.id.chat_msg_tv);
            chatVoipIv = (ImageView) convertView.findViewById(R.id.chat_voip_icon);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv,AppBuffer.MAX_HE_VOIP_LENGTH);
        }

        /**
         * Other person's shared-location notice, with the sender's name and avatar and the
         * checkbox hidden in both modes.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                ShareLocationTopic msg = (ShareLocationTopic) t;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                String textStr = msg.getText();
                chatMsgTv.setText(textStr);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                setOnMessageClick(chatLayout, position, t);
            }
        }
    }

    class ViewHolder24 extends RecyclerView.ViewHolder {
        TextView chatTime;
        RelativeLayout chatLayout;
        TextView chatLinkTitle;
        TextView chatLinkUrl;
        ImageView chatLinkIcon;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        public ViewHolder24(View convertView) {
            super(convertView);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatLinkTitle = (TextView) convertView.findViewById(R.id.chat_msg_link_title);
            chatLinkUrl = (TextView) convertView.findViewById(R.id.chat_msg_link_url);
            chatLinkIcon = (ImageView) convertView.findViewById(R.id.chat_link_icon);
            stateIv = (ImageView) convertView.findViewById(R.id.chat_msg_state);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            readCountTv = (TextView) convertView.findViewById(R.id.readcount_tv);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_me_item_checkbox);
        }

        /**
         * Own link preview: title, URL and icon.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                LinkTopic msg = (LinkTopic) t;
                String linkTitle = msg.getTitle();
                String linkUrl = msg.getUrl();
                String ivIcon = msg.getIcon();
                chatLinkTitle.setText(linkTitle);
                chatLinkUrl.setText(linkUrl);
                // An empty icon gets the link default as its background.
                simplePicShowLogic(chatLinkIcon, R.drawable.chat_msg_link_default, ivIcon);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeUIStateLogic(readCountTv, stateIv, msg.getId(), msg.getSequence(), msg.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    class ViewHolder25 extends RecyclerView.ViewHolder {
        RelativeLayout readSpliteLayout;
        TextView readpointTv;
        RelativeLayout chatLayout;
        RoundedImageView chatIcon;
        TextView chatName;
        TextView chatLinkTitle;
        TextView chatLinkUrl;
        ImageView chatLinkIcon;
        TextView chatTime;
        TextView detailTime;
        ImageView checkBoxIv;

        public ViewHolder25(View convertView) {
            super(convertView);
            readSpliteLayout = (RelativeLayout) convertView.findViewById(R.id.read_splite_layout);
            readpointTv = (TextView) convertView.findViewById(R.id.readpoint_tv);
            chatLayout = (RelativeLayout) convertView.findViewById(R.id.chat_sub_layout);
            chatIcon = (RoundedImageView) convertView.findViewById(R.id.chat_user_icon);
            chatName = (TextView) convertView.findViewById(R.id.chat_user_name);
            chatLinkTitle = (TextView) convertView.findViewById(R.id.chat_msg_link_title);
            chatLinkUrl = (TextView) convertView.findViewById(R.id.chat_msg_link_url);
            chatLinkIcon = (ImageView) convertView.findViewById(R.id.chat_link_icon);
            chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            detailTime = (TextView) convertView.findViewById(R.id.detail_time);
            checkBoxIv = (ImageView) convertView.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
            // Title and URL are both capped at MAX_HE_LINKTITLE_LENGTH.
            Utils.setMaxTvLength(chatLinkTitle,AppBuffer.MAX_HE_LINKTITLE_LENGTH);
            Utils.setMaxTvLength(chatLinkUrl,AppBuffer.MAX_HE_LINKTITLE_LENGTH);
        }

        /**
         * Other person's link preview, with the sender's name and avatar.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                LinkTopic msg = (LinkTopic) t;
                String linkTitle = msg.getTitle();
                String linkUrl = msg.getUrl();
                String ivIcon = msg.getIcon();
                chatLinkTitle.setText(linkTitle);
                chatLinkUrl.setText(linkUrl);
                simplePicShowLogic(chatLinkIcon, R.drawable.chat_msg_link_default, ivIcon);
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(),teType));
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                String senderUID = msg.getUserId();
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(chatTime, detailTime, t, position);
                judgeIsShowSpliteViewLogical(t.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                chatLayout.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    class ViewHolder26 extends RecyclerView.ViewHolder {
        TextView textView;
        TextView reEditTv;

        public ViewHolder26(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.chat_recalled_tv);
            reEditTv = (TextView) itemView.findViewById(R.id.chat_recalled_reEditTv);
        }

        /**
         * Recalled-message notice. Nothing is updated while the topic id is still in Runtime's
         * sending map.
         */
        public void bindData(Topic t, int position) {
            if (!Runtime.getInstance().getSendingTopic().containsKey(t.getId())) {
                String username;
                // Own recalls use the recall_you string; own text recalls also show a re-edit
                // button that posts code 50 with the original text. Others' recalls use the
                // sender's cached name.
                if (TextUtils.equals(loginer.getId(), t.getUserId())) {
                    username = context.getString(R.string.recall_you);
                    if (TextUtils.equals(t.getContentType(), "text")) {
                        TextTopic textTopic_ = (TextTopic) t;
                        reEditTv.setVisibility(View.VISIBLE);
                        reEditTv.setOnClickListener(v -> {
                            Message msg = handler.obtainMessage();
                            msg.obj = textTopic_.getText();
                            msg.what = 50;
                            handler.sendMessage(msg);
                        });
                    } else {
                        // Hidden explicitly, because a recycled row may have shown it for an own
                        // text recall.
                        reEditTv.setVisibility(View.GONE);
                    }
                } else {
                    username = UserCacheManager.getInstance().getUserIfExist(t.getUserId()).getName();
                    reEditTv.setVisibility(View.GONE);
                }
                String local = context.getResources().getConfiguration().locale.getLanguage();
                // Languages other than Chinese get a space between the name and the recall text;
                // for "zh" the two are joined directly.
                if (!local.endsWith("zh")) {
                    username += " ";
                }
                String txt = String.format("%s%s", username, context.getString(R.string.recall_msssage));
                textView.setText(txt);
            }
        }
    }

    class ViewHolder27 extends RecyclerView.ViewHolder {
        private RoundedImageView mIvAvatar;
        private ConstraintLayout mRoot;
        private RoundedImageView mIvConferenceIcon;
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mdetailTime;
        private TextView mChatTime;
        private RelativeLayout mSubSplitelayout;

        public ViewHolder27(View itemView) {
            super(itemView);
            mIvAvatar = itemView.findViewById(R.id.iv_avatar);
            mRoot = itemView.findViewById(R.id.root);
            mIvConferenceIcon = itemView.findViewById(R.id.iv_conference_icon);
            // The title id comes from com.lornevo.acuchat.R, not from this module's R.
            mTvTitle = itemView.findViewById(com.lornevo.acuchat.R.id.tv_title);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mdetailTime = itemView.findViewById(R.id.textView9);
            mChatTime = itemView.findViewById(R.id.chat_time);
            mSubSplitelayout = itemView.findViewById(R.id.read_splite_layout);
            ImageUtil.initIv2RoundCorner(mIvAvatar);
            Utils.setMaxTvLength(mTvTitle, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
        }

        /**
         * Assistant card for another user's tccall: title, description, conference icon, sender
         * avatar, times and the divider.
         */
        public void bindData(Topic t, int position) {
            if (null != t) {
                TCTopic msg = (TCTopic) t;
                String linkTitle = msg.getTitle();
                String linkUrl = msg.getUrl();
                String ivConferenceIcon = msg.getIcon();
                String content = msg.getDesp();
                mTvTitle.setText(linkTitle);
                mTvContent.setText(content);
                simplePicShowLogic(mIvConferenceIcon, R.drawable.chat_msg_link_default, ivConferenceIcon);
                String senderUID = t.getUserId();
                userIconShowLogicalEx(t.getId(), mIvAvatar, UserCacheManager.getInstance().getUserIfExist(senderUID).getIcon());
                TimeShowLogic(mChatTime, mdetailTime, t, position);
                // No notice text view is passed, so only the divider layout's visibility changes.
                judgeIsShowSpliteViewLogical(t.getSequence(), mSubSplitelayout, null);
                mRoot.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(t, position, null));
                mRoot.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(t, position));
            }
        }
    }

    /**
     * 点击事件回调接口
     */
    public interface OnMessageListener {
        /**
         * Implemented by the owner; every row tap and long press ends here with the topic and a
         * position.
         */
        public void onMessageClick(Topic t, int position, View v);

        public boolean onMessageLongClick(Topic t, int position);
    }

    /**
     * Receives the sender of a long-pressed avatar as a ContactUserGroup.
     */
    public interface OnUserIconClickListener {
        boolean onUserIconLongClickListener(ContactUserGroup group);
    }

    /**
     * Both listeners must be set before rows are used, because the click paths call them without
     * null checks.
     */
    private OnMessageListener mOnMessageClickListener;
    private OnUserIconClickListener mOnUserIconLongClickListener;

    public void setOnMessageClickListener(OnMessageListener onMessageClickListener) {
        this.mOnMessageClickListener = onMessageClickListener;
    }

    public void setOnUserIconLongClickListener(OnUserIconClickListener onUserIconLongClickListener) {
        this.mOnUserIconLongClickListener = onUserIconLongClickListener;
    }

    /**
     * Shorthand used by the sortrich, call and shared-location rows.
     */
    private void setOnMessageClick(View item, int position, Topic msg) {
        item.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));
        item.setOnLongClickListener(v -> mOnMessageClickListener.onMessageLongClick(msg, position));
    }

    /**
     * Downloads fileResId to fileSmallPath through the command center; nothing happens without an
     * SD card.
     */
    private void downloadFile(String msgId, String fileResId, final String fileSmallPath, final String tType) {
        Log.d(TAG, "downloadFile: ");
        if (!Utils.isSDCardExist()) {
            return;
        }
        Command command = Command.create("/lornevo/IDownloadModule/downloadFile", fileResId, fileSmallPath, null, null);
        // Results are posted to myHandler, which runs on the looper of the thread that built the
        // adapter. A success refreshes the whole list so the row rebinds with the file present.
        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    myHandler.sendEmptyMessage(LOADFILE_SUCCESS);
                    break;
                case Failed:
                    Message msg2 = myHandler.obtainMessage();
                    msg2.obj = commandResult.getError().getMessage();
                    msg2.what = LOADFILE_FAILED;
                    myHandler.sendMessage(msg2);
                    break;
            }
        });
        // A send error is posted as LOADFILE_FAILED, a code MyHandler does not act on.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = myHandler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = LOADFILE_FAILED;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Builds a 200-pixel square static map centred on the point, with one marker.
     */
    private String getStaticMapUrl(double latitude, double longitude) {

        // When the oem_name string equals "mixin", the AMap service is used, with longitude before
        // latitude and zoom 13. Otherwise Google Static Maps gets latitude first, zoom 16 and
        // googleMapKayV1. For latitude 22.3 and longitude 114.1, Google receives 22.3,114.1 and
        // AMap 114.1,22.3.
        boolean isMixin = TextUtils.equals(context.getString(R.string.oem_name), "mixin");
        if (!isMixin) {
            return "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude +
                    "&zoom=16&size=200x200&markers=color:red%7Clabel:S%7C" + latitude + "," + longitude + "&key=" + googleMapKayV1;
        } else {
            return "https://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude +
                    "&zoom=13&size=200*200&markers=mid,,A:" + longitude + "," + latitude + "&key=YOUR_AMAP_API_KEY";
        }
    }

    private SpannableStringBuilder formatHightlightText(String taxtContent, Long seq, final String tId) {
        SpannableStringBuilder stringBuilder = formatHightlightText(taxtContent, seq);
        if (null == stringBuilder) {
            stringBuilder = new SpannableStringBuilder(taxtContent);
        }
        // Members are read by index i from 0 to size - 1.
        if (null != userGroupSortedMap && userGroupSortedMap.size() > 0) {
            for (int i = 0; i < userGroupSortedMap.size(); i++) {
                String atName = "@" + userGroupSortedMap.get(i).getName();
                // The contains check skips the regex for names that do not occur.
                if (taxtContent.contains(atName)) {
                    Pattern pattern = Pattern.compile(Pattern.quote(atName));
                    Matcher matcher = pattern.matcher(taxtContent);
                    while (matcher.find()) {
                        int startLoc = matcher.start();
                        int endLoc = matcher.end();
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        final int index = i;
                        // A click posts code 205 with the id of the member at this index. It works
                        // only where the view has a link movement method, which text rows set
                        // outside selection mode.
                        stringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Message msg = handler.obtainMessage();
                                msg.obj = userGroupSortedMap.get(index).getId();
                                msg.what = 205;
                                handler.sendMessage(msg);
                            }
                        }, startLoc, endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return stringBuilder;
    }

    /**
     * Only the message whose sequence equals hightListhSeq gets red marks. Keys are matched
     * literally, as mention names are, so "." in a key matches only a dot. A builder
     * is returned even when nothing matches.
     */
    private SpannableStringBuilder formatHightlightText(CharSequence taxtContent, Long seq) {
        // Offsets come from matching taxtContent, and the builder holds the same text, so span
        // positions line up.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(taxtContent);
        // Comparing longValue avoids comparing Long objects by identity, which fails for values
        // outside the small range Java caches.
        if (null != seq && null != hightListhSeq && hightListhSeq.longValue() == seq.longValue()) {
            int startLoc;
            int endLoc;
            if (null != hightlisthKeyList && hightlisthKeyList.size() != 0) {
                for (String keyStr : hightlisthKeyList) {
                    // Overlapping matches of different keys each add their own red span.
                    Pattern pattern = Pattern.compile(Pattern.quote(keyStr));
                    Matcher matcher = pattern.matcher(taxtContent);
                    while (matcher.find()) {
                        startLoc = matcher.start();
                        endLoc = matcher.end();
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), startLoc,
                                endLoc, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return stringBuilder;
    }

    /**
     * 全角转半角
     */
    public static String ToDBC(String input) {
        // Rewrites characters in place and returns a new string. A null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 becomes 32 and skips the range test.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }

            // The range is open: for example 65281 becomes 65281 - 65248 = 33, while 65280 and
            // 65375 themselves are left unchanged.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);

        }
        return new String(c);
    }

    /**
     * Holds the adapter weakly, so queued messages do not keep it alive; a message for a collected
     * adapter is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<NewChatAdapter> weakReference;

        MyHandler(NewChatAdapter chatAdapter) {
            weakReference = new WeakReference<>(chatAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final NewChatAdapter adapter = weakReference.get();
            if (null == adapter)
                return;
            // Every handled code does a full notifyDataSetChanged; other codes, including
            // LOADFILE_FAILED, are ignored.
            switch (msg.what) {
                case LOADFILE_SUCCESS:
                case LOADICON_SUCCESS:
                case LOADRESOURCE_SUCCESS:
                    adapter.notifyDataSetChanged();
                    break;
                case REFRES_UI:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Receives a voice row's new toggle state, its message and the bound position. It must be set
     * before voice rows are tapped.
     */
    public static interface OnAudioPlayinglistener {
        void onPlaying(boolean isPlay, MediaTopic msg, int pos);
    }

    private NewChatAdapter.OnAudioPlayinglistener mOnAudioPlayingListener;

    public void setOnAudioPlayingListener(NewChatAdapter.OnAudioPlayinglistener onAudioPlayingListener) {
        this.mOnAudioPlayingListener = onAudioPlayingListener;
    }

    /**
     * onStopGetProgress is called when a drag starts on a playing message, and onSeekChange with
     * the bar value when the drag ends.
     */
    public interface OnSeekToChangeListener {
        void onSeekChange(int seekcode);

        void onStopGetProgress();
    }

    private OnSeekToChangeListener mOnSeekToChangeListener;

    public void setOnSeekToChangeListener(OnSeekToChangeListener onSeekToChangeListener) {
        this.mOnSeekToChangeListener = onSeekToChangeListener;
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Read only by ViewHolder5; null is allowed.
     */
    public void setAudioItemClickListener(AudioItemClickListener audioItemClickListener) {
        mAudioItemClickListener = audioItemClickListener;
    }

}
