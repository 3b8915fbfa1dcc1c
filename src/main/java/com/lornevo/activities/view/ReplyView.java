/*
 * Holds the state of a pending reply above an input: the replied user, the topic, a draft and the
 * ids mentioned so far, plus a bar that previews the replied text. The bar's visibility doubles as
 * the reply state that isReplyState reports. Tapping the bar's delete area clears the preview,
 * hides the bar and notifies the dismiss listener; clear instead resets the mention ids, topic and
 * draft and hides the bar without notifying anyone.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.DraftData;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyView extends FrameLayout {
    private TextView mNotedetailProduceReplyTv;
    private RelativeLayout mNotedetailProduceReplylayout;
    private RepliedMsg.User mUser;
    /**
     * Mention ids in insertion order; duplicates are kept.
     */
    private List<String> atList = new ArrayList<>();
    private Topic mReplyTopic;
    private Context mContext;
    private ReplyViewDismissListener mOnReplyViewDismissListener;
    private DraftData.ReplyInfoDraft mReplyInfoDraft;

    public DraftData.ReplyInfoDraft getReplyInfoDraft() {
        return mReplyInfoDraft;
    }

    public void setReplyInfoDraft(DraftData.ReplyInfoDraft replyInfoDraft) {
        mReplyInfoDraft = replyInfoDraft;
    }

    public Topic getReplyTopic() {
        return mReplyTopic;
    }

    public void setReplyTopic(Topic replyTopic) {
        mReplyTopic = replyTopic;
    }

    public ReplyView(Context context) {
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public boolean isReplyState() {
        return mNotedetailProduceReplylayout.getVisibility() == VISIBLE;
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_layout, this);
        mNotedetailProduceReplylayout = (RelativeLayout) view.findViewById(R.id.notedetail_produce_replylayout);
        mNotedetailProduceReplyTv = (TextView) view.findViewById(R.id.notedetail_produce_replyTv);
        RelativeLayout notedetailProduceReplyDeletedLayout =  (RelativeLayout) view.findViewById(R.id.notedetail_produce_replyDeletedLayout);
        // The text is cleared and the listener is called whether or not the bar was visible; only
        // the hide is guarded.
        notedetailProduceReplyDeletedLayout.setOnClickListener(v -> {
            mNotedetailProduceReplyTv.setText("");
            if (mNotedetailProduceReplylayout.getVisibility() == VISIBLE) {
                mNotedetailProduceReplylayout.setVisibility(GONE);
            }
            if(mOnReplyViewDismissListener!=null){
                mOnReplyViewDismissListener.onDismiss();
            }
        });
    }

    public List<String> getAtList() {
        // Returns the live list, so a caller's changes to it alter this view's mention ids.
        return atList;
    }

    public void addAtId(String id) {
        atList.add(id);
    }

    public void removeId(String id) {
        // List.remove(Object) drops only the first equal id, so an id added twice remains once.
        atList.remove(id);
    }

    /**
     * Leaves the replied user and the preview text as they are; only mention ids, topic, draft and
     * visibility are reset.
     */
    public void clear() {
        atList.clear();
        mReplyTopic = null;
        mNotedetailProduceReplylayout.setVisibility(GONE);
        mReplyInfoDraft = null;
    }

    public void showDismissView() {
        mNotedetailProduceReplylayout.setVisibility(VISIBLE);
    }

    public void hideReplyView() {
        mNotedetailProduceReplylayout.setVisibility(GONE);
    }

    public void setReplyContent(String content) {
        CharSequence charSequence = EmojiUtil.handlerEmojiText(content, mContext, (int) mNotedetailProduceReplyTv.getTextSize());
        mNotedetailProduceReplyTv.setText(charSequence);
    }

    public void setReplyKind(TextUtils.TruncateAt end) {
        // Sets how the preview truncates when it does not fit, for example TruncateAt.END for a
        // trailing ellipsis.
        mNotedetailProduceReplyTv.setEllipsize(end);
    }

    public void setOnReplyViewDismissListener(ReplyViewDismissListener onReplyViewDismissListener) {
        mOnReplyViewDismissListener = onReplyViewDismissListener;
    }

    public void setReplyToUser(RepliedMsg.User user) {
        mUser = user;
    }

    public RepliedMsg.User getUser() {
        return mUser;
    }

    public void setTopic(Topic topic) {
        // Writes the same field as setReplyTopic.
        mReplyTopic = topic;
    }

    public interface ReplyViewDismissListener {
        void onDismiss();
    }
}
