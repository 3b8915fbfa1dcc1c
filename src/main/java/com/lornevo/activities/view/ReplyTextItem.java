/*
 * Renders one reply's text in a custom text view, with @-mentions colored and tappable and emoji
 * handled by EmojiUtil. setContent builds a spannable from the content, the mention ids and the
 * mention ranges, passes it through EmojiUtil, then installs a link movement method so the spans
 * take taps. A tap on a mention reads the listener at click time, so the listener may be set
 * before or after setContent.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.msgs.Reserve;
import com.lornevo.ui.LinkTouchMovementMethod;
import com.lornevo.ui.MySpannableTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

public class ReplyTextItem extends FrameLayout {
    private Context mContext;
    private MySpannableTextView mTvReplyContent;
    private ClickUserNameListener mClickUserNameListener;
    public ReplyTextItem(Context context) {
        this(context,null);
    }

    public ReplyTextItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ReplyTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_text_item, this);
        mTvReplyContent = (MySpannableTextView) view.findViewById(R.id.tv_reply_content);
         // Font size is applied once, at inflation; text set later through setContent keeps that
         // size.
         FontUtil fontUtil = new FontUtil();
        fontUtil.setFontSize(mTvReplyContent);
    }

    public void setContent(ReplyShowContent replyShowContent) {
        // Mention spans are added before emoji handling, so their offsets refer to positions in
        // the raw content string.
        SpannableStringBuilder builderConten = formatAtHightlightText1( replyShowContent.getContent(), replyShowContent.getAts(),replyShowContent.getTextAtInfos());
        // EmojiUtil receives the current text size in pixels, truncated to an int.
        CharSequence charSequence = EmojiUtil.handlerEmojiText(builderConten, mContext, (int) mTvReplyContent.getTextSize());
        mTvReplyContent.setText(charSequence);
        // Clickable spans respond to taps only when the view has a movement method; one instance
        // goes to both the view's own setter and setMovementMethod.
        LinkTouchMovementMethod linkTouchMovementMethod=new LinkTouchMovementMethod();
        mTvReplyContent.setLinkTouchMovementMethod(linkTouchMovementMethod);
        mTvReplyContent.setMovementMethod(linkTouchMovementMethod);
    }

    // Colors each @-mention range and makes it clickable, reporting the mentioned user's id
    private SpannableStringBuilder formatAtHightlightText1(String s, List<String> ats, List<Reserve.TextAtInfo> textAtInfos) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // Spans are added only when both lists are non-null and non-empty; otherwise the plain
        // text comes back without spans.
        if (ats != null && ats.size() > 0 && textAtInfos !=null && textAtInfos.size() > 0) {
            for (int i = 0; i < textAtInfos.size(); i++) {
                Reserve.TextAtInfo textAtInfo = textAtInfos.get(i);
                int start = textAtInfo.getStart();
                // end is exclusive: start 3 with len 5 gives end 8, covering indices 3 to 7.
                int end =textAtInfo.getStart()+textAtInfo.getLen();
                int userno = textAtInfo.getUserno();
                // A range outside the string, or a userno that is not an index into ats, is
                // skipped instead of throwing; with s of length 6, the range 3 to 8 is dropped.
                if(start >= 0 && start <= end && end <= s.length() && userno >= 0 && userno < ats.size()){
                    // The id string is fixed when the span is built, so later changes to the ats
                    // list do not alter an existing span.
                    String id = ats.get(userno);
                    builder.setSpan(new ForegroundColorSpan(0xFF0000FF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ClickableSpan() {
                        @Override public void onClick(View widget) {
                            if(mClickUserNameListener !=null){
                                mClickUserNameListener.onClickUserName(id);
                            }
                        } @Override public void updateDrawState(TextPaint ds) {
                            // Draws the mention in the paint's link color and without the usual
                            // link underline.
                            super.updateDrawState(ds); ds.setColor(ds.linkColor); ds.setUnderlineText(false);
                        } }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }

    public ClickUserNameListener getClickUserNameListener() {
        return mClickUserNameListener;
    }

    public void setClickUserNameListener(ClickUserNameListener clickUserNameListener) {
        mClickUserNameListener = clickUserNameListener;
    }

    /**
     * Callback for taps on a mention; it receives the entry of ats chosen by that mention's
     * userno.
     */
    public interface ClickUserNameListener{
        void onClickUserName(String userId);
    }
}
