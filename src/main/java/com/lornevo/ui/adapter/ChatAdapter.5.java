package com.lornevo.ui.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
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
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.AcuTextView;
import com.lornevo.util.UserCacheManager;
import com.makeramen.roundedimageview.RoundedImageView;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.util.SortedMap;

public class ChatAdapter extends BaseAdapter {
    private OnMessageListener mOnMessageClickListener;

    private OnSeekToChangeListener mOnSeekToChangeListener;
    private OnUserIconClickListener mOnUserIconLongClickListener;
    private OnAudioPlayinglistener mOnAudioPlayingListener;
    /**
     * Sequence of the one topic whose text gets keyword highlighting; null turns highlighting off.
     */
    private Long hightListhSeq;
    /**
     * Patterns highlighted in red within that topic; null or empty turns highlighting off.
     */
    private List<String> hightlisthKeyList;
    private SortedMap<String, ContactUserGroup> userGroupSortedMap;

    /**
     * Receives mention clicks as message code 205.
     */
    private Handler handler;

    private SpannableStringBuilder formatAtHightlightText(String content,
                                                          final Long topicSeq, final String topicId,
                                                          List<String> atList) {
        // At-mentions are layered on top of keyword highlighting, so one range can carry both the
        // red span and the blue one.
        SpannableStringBuilder builder = formatHightlightText(content, topicSeq);
        if (null == atList || atList.size() <= 0) {
            return builder;
        }
        for (int i = 0; i < atList.size(); i++) {
            final String id = atList.get(i);
            String atText = "@" + UserCacheManager.getInstance().getUserIfExist(id).getName();//内容中包含有该被@用户
            if (content.contains(atText)) {
                // The name is quoted so that characters in a display name are matched literally;
                // only a name that actually occurs in the text gets a span.
                Pattern pattern = Pattern.compile(Pattern.quote(atText));
                Matcher matcher = pattern.matcher(content);
                // Every occurrence of the same mention gets its own colour span and its own click
                // span, all posting the same user id.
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
                            // The click posts message code 205 with the mentioned user's id to the
                            // adapter's handler, so handling runs through the handler's queue
                            // instead of inside the span callback.
                            Message message = handler.obtainMessage();
                            message.obj = id;
                            message.what = 205;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // The text is drawn in the paint's link colour with no underline, so
                            // the mention reads as a link without the default underline.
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
        if (null == userGroupSortedMap || userGroupSortedMap.size() <= 0) {
            return builder;
        }
        // Mentions are matched against every entry in userGroupSortedMap by position, not against
        // a list carried by the message.
        for (int i = 0; i < userGroupSortedMap.size(); i++) {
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
                            // The id is read from the map by index when the span is clicked, not
                            // when it is built, so the map must still hold the same entry at that
                            // index by then.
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

    /**
     * Returns a fresh builder over the content in every case, so callers can add further spans
     * without touching the source text.
     */
    private SpannableStringBuilder formatHightlightText(CharSequence content, Long topicSeq) {
        //高亮显示
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Keyword highlighting applies only to the one topic whose sequence equals hightListhSeq;
        // values are compared by longValue() because two equal Long objects need not be the same
        // instance. A null on either side leaves the text unstyled.
        if (null == topicSeq || null == hightListhSeq || hightListhSeq.longValue() != topicSeq.longValue()) {
            return builder;
        }
        if (null == hightlisthKeyList || hightlisthKeyList.size() == 0)
            return builder;
        for (String key : hightlisthKeyList) {
            // Each key is compiled as a regular expression, not quoted, so it matches as a pattern
            // rather than literal text. Every match is coloured red, and overlapping matches from
            // different keys each add their own span.
            Pattern pattern = Pattern.compile(key);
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

    public void setOnMessageClickListener(OnMessageListener onMessageClickListener) {
        mOnMessageClickListener = onMessageClickListener;
    }

    public void setOnUserIconLongClickListener(OnUserIconClickListener onUserIconLongClickListener) {
        mOnUserIconLongClickListener = onUserIconLongClickListener;
    }

    private void setOnMessageClick(View chatLayout, final int position, final Topic msg) {
        // The listener field is read when the view is clicked, not when it is bound, so a listener
        // must be set before the first tap. Position and topic are fixed at bind time.
        chatLayout.setOnClickListener(v -> mOnMessageClickListener.onMessageClick(msg, position, null));

        // The long click reports the listener's return value, so returning true consumes the
        // event.
        chatLayout.setOnLongClickListener(v ->
                mOnMessageClickListener.onMessageLongClick(msg,
                        position));
    }

    /**
     * 全角转半角的
     */
    public static String ToDBC(String input) {
        // A null input throws here; an empty string comes back empty.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space (12288, U+3000) becomes an ordinary space (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Full-width forms 65281 to 65374 (U+FF01 to U+FF5E) shift down by 65248 to ASCII 33
            // to 126. For example, full-width 'Ａ' (65313) becomes 'A' (65); characters outside
            // this range are kept as they are.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    public void setOnAudioPlayingListener(OnAudioPlayinglistener onAudioPlayingListener) {
        mOnAudioPlayingListener = onAudioPlayingListener;
    }


    public void setOnSeekToChangeListener(OnSeekToChangeListener onSeekToChangeListener) {
        mOnSeekToChangeListener = onSeekToChangeListener;
    }


    /**
     * Reports seek bar progress while scrubbing, and when the tracking stops.
     */
    public interface OnSeekToChangeListener {
        void onSeekChange(int progress);

        void onStopGetProgress();
    }

    /**
     * isHead tells which side's audio row started playing.
     */
    public interface OnAudioPlayinglistener {
        void onPlaying(boolean isHead, MediaTopic topic, int position);
    }

    public interface OnUserIconClickListener {
        /**
         * The return value decides whether the long click is consumed.
         */
        boolean onUserIconLongClickListener(ContactUserGroup user);
    }

    public interface OnMessageListener {
        void onMessageClick(Topic topic, int pos, View view);

        boolean onMessageLongClick(Topic topic, int pos);

    }



    /**
     * Holds the adapter only weakly, so a message still queued does not keep the adapter alive;
     * once the adapter is collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatAdapter> weakReference;

        MyHandler(ChatAdapter adapter) {
            weakReference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ChatAdapter adapter = weakReference.get();
            if (null == adapter)
                return;
            // Only codes 0, 2, 4 and 6 refresh the list; every other code, including 205, is
            // ignored by this handler.
            switch (msg.what) {
                case 0:
                case 2:
                case 4:
                case 6:
                    adapter.notifyDataSetChanged();
                    break;
                default:
            }
        }
    }


    class ViewHolder19 {

    }

    static class ViewHolder18 {
        LinearLayout chatLayout;
        TextView chatTime;
        ImageView mediaIv;
        ImageView mediaPlayIv;
        LinearLayout locatonLayout;//位置消息
        TextView locationTv;
        TextView buttomTv;
        TextView sortTv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        LinearLayout mediaInfoLayout;
        ImageView mediaInfoIv;//箭头
        TextView mediaInfoTv;//中间文字
        RelativeLayout mediaRootLayout;
    }

    static class ViewHolder17 {
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatName;
        public ReplyBgContentView repliedContent;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        ImageView checkBoxIv;
    }

    static class ViewHolder16 {
        FrameLayout chatLayout;
        public ReplyBgContentView repliedContent;
        RelativeLayout stickerBg;
        TextView chatTime;
        ProgressBar chatBar;
        ImageView chatMsgPicIv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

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

    static class ViewHolder14 {
        LinearLayout chatLayout;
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

    static class ViewHolder10 {
        LinearLayout chatLayout;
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

    static class ViewHolder4 {
        LinearLayout chatLayout;
        TextView chatTime;
        TextView chat_contact_name;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;

    }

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


    static class ViewHolder1 {
        TextView chatTime;
        TextView systemTv;
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
    }

    private class ViewHolder27 {
        private RoundedImageView mIvAvatar;
        private TextView mTvTitle;
        private TextView mdetailTime;
        private TextView mTvContent;
        private TextView mChatTime;
        private RoundedImageView mIvConferenceIcon;
        private RelativeLayout mSubSplitelayout;
        private ConstraintLayout mRoot;
    }

    static class ViewHolder28 {
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatName;
        RelativeLayout readSpliteLayout;
        TextView chatTime;
        TextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        ImageView checkBoxIv;
        ImageView chatVoipIv;
    }

    static class ViewHolder26 {
        TextView reEditTv;
        TextView textView;
    }

    static class ViewHolder25 {
        RoundedImageView chatIcon;
        LinearLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView detailTime;//详情时间
        TextView readpointTv;
        RelativeLayout readSpliteLayout;
        TextView chatName;
        TextView chatTime;
        TextView chatLinkTitle;
        TextView chatLinkUrl;
        ImageView chatLinkIcon;
        ImageView checkBoxIv;
    }

    static class ViewHolder24 {
        LinearLayout chatLayout;
        public ReplyBgContentView repliedContent;
        TextView chatTime;
        TextView chatLinkTitle;
        TextView chatLinkUrl;
        ImageView chatLinkIcon;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
    }

    static class ViewHolder23 {
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatName;
        RelativeLayout readSpliteLayout;
        TextView chatTime;
        TextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        ImageView checkBoxIv;
        ImageView chatVoipIv;
    }

    static class ViewHolder22 {
        RelativeLayout chatLayout;
        TextView chatTime;
        TextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView checkBoxIv;
        ImageView chatVoipIv;
    }

    static class ViewHolder21 {
        RoundedImageView chatIcon;
        RelativeLayout chatLayout;
        TextView chatName;
        RelativeLayout readSpliteLayout;
        TextView chatTime;
        AcuTextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readpointTv;
        ImageView checkBoxIv;
        ImageView chatVoipIv;
    }

    static class ViewHolder20 {
        RelativeLayout chatLayout;
        TextView chatTime;
        AcuTextView chatMsgTv;
        TextView detailTime;//详情时间
        TextView readCountTv;
        ImageView stateIv;
        ImageView chatVoipIv;
        ImageView checkBoxIv;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires every view type to lie in 0 to 27, and recycled views are only
        // reused within one type; returning a type outside this range breaks view recycling.
        return 28;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when rows are inserted or removed above
        // it.
        return position;
    }
}
