/*
 * A card view that shows a preview of the message being replied to. It shows the replied user's
 * name and a time, and under them a type-specific child view in an inner frame. showContent stores
 * the given ReplyShowContent and rebuilds the frame. The click handlers set up in initView later
 * pass that same stored object to the go-to-top and item listeners. Listeners can be set at any
 * time, because the click lambdas read the fields only when a click happens.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.orhanobut.logger.Logger;

public class ReplyBgContentView extends FrameLayout
{

    private static final String TAG = "ReplyBgContentView";
    private Context mContext;
    private CardView mReplied;
    private FrameLayout contentFrame;
    private ImageView mIvGuide;
    private TextView mTheNameOfReply;
    private TextView mMessageTime;
    /**
     * Background colour for the card. It must be resolved before initView runs, because initView
     * applies it to the card right away.
     */
    private int mColor;

    private OnClickGoToTopListener mOnClickGoToTopListener;
    private OnClickItemListener mOnClickItemListener;
    private ReplyTextItem.ClickUserNameListener mClickUserNameListener;
    /**
     * The content from the last showContent call. Both click handlers pass it on, and it is null
     * until showContent has been called.
     */
    private ReplyShowContent mReplyShowContent;

    public void setClickUserNameListener(ReplyTextItem.ClickUserNameListener clickUserNameListener)
    {
        mClickUserNameListener = clickUserNameListener;
    }

    public ReplyBgContentView(Context context)
    {
        this(context, null);
    }

    public ReplyBgContentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReplyBgContentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyBgContentView);
        // If replyBgColor is not set, the bg_reply_color resource is used.
        mColor = typedArray.getColor(R.styleable.ReplyBgContentView_replyBgColor, getResources().getColor(R.color.bg_reply_color));
        // The TypedArray is recycled only after the colour has been read out, so it can go back to
        // the framework's pool.
        typedArray.recycle();
        // This call comes last because initView reads mColor, which is set just above.
        initView(context);
    }

    public void showReplyContentView(boolean visible)
    {
        mReplied.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Clears the frame and adds at most one child. The child is chosen first by recall state and
     * then by the concrete type of the replied message.
     */
    public void showContent(ReplyShowContent replyShowContent)
    {
        mReplyShowContent = replyShowContent;
        // The view may be reused for different replies, so old children are removed first.
        // Otherwise previews would pile up in the frame.
        contentFrame.removeAllViews();
        RepliedMsg.User user = replyShowContent.getUser();
        // When the user is null the name TextView keeps whatever text it had before, which can be
        // the name from an earlier reply.
        if (user != null)
        {
            mTheNameOfReply.setText(user.getName());
        }
        mMessageTime.setText(replyShowContent.getMessageTime());
        RepliedMsg repliedMsg = replyShowContent.getRepliedMsg();
        if (repliedMsg != null)
        {
            // A recalled message always gets a text item, whatever its type. Unlike the
            // TextReplyMsg branch below, no user-name click listener is passed to it.
            if (repliedMsg.isRecall())
            {
                ReplyTextItem replyTextItem = new ReplyTextItem(mContext);
                replyTextItem.setContent(replyShowContent);
                contentFrame.addView(replyTextItem);
            }
            else
            {
                // Types are tried in order: image, text, video, link, location, file. A type that
                // matches none of them leaves the frame empty after the clear above.
                if (repliedMsg instanceof ImageRepliedMsg)
                {
                    ReplyPicItem replyPicItem = new ReplyPicItem(mContext);
                    replyPicItem.showContent((ImageRepliedMsg) repliedMsg);
                    contentFrame.addView(replyPicItem);
                }
                else
                if (repliedMsg instanceof TextReplyMsg)
                {
                    ReplyTextItem replyTextItem = new ReplyTextItem(mContext);
                    replyTextItem.setContent(replyShowContent);
                    replyTextItem.setClickUserNameListener(mClickUserNameListener);
                    contentFrame.addView(replyTextItem);
                }
                else
                    if (repliedMsg instanceof VideoReplyMsg)
                    {
                        ReplyVideoItem replyVideoItem = new ReplyVideoItem(mContext);
                        replyVideoItem.showContent((VideoReplyMsg) repliedMsg);
                        contentFrame.addView(replyVideoItem);
                    }
                    else
                        if (repliedMsg instanceof LinkReplyMsg)
                        {
                            ReplyLinkItem replyLinkItem = new ReplyLinkItem(mContext);
                            replyLinkItem.showContent((LinkReplyMsg) repliedMsg);
                            contentFrame.addView(replyLinkItem);
                        }
                        else
                            if (repliedMsg instanceof LocationReplyMsg)
                            {
                                ReplyLocationItem replyLocationItem = new ReplyLocationItem(mContext);
                                replyLocationItem.showContent((LocationReplyMsg) repliedMsg);
                                contentFrame.addView(replyLocationItem);
                            }
                            else
                                if (repliedMsg instanceof FileReplyMsg)
                                {
                                    ReplyFileItem replyFileItem = new ReplyFileItem(mContext);
                                    replyFileItem.showContent((FileReplyMsg) repliedMsg);
                                    contentFrame.addView(replyFileItem);
                                }
            }
        }
    }

    public void setIvGuideVisible(boolean visible)
    {
        if (visible)
            mIvGuide.setVisibility(VISIBLE);
        else
            mIvGuide.setVisibility(GONE);
    }

    private void initView(Context context)
    {
        // Passing this as the root attaches the bg_reply layout directly under this FrameLayout.
        // The views are then looked up from that layout.
        View inflate = LayoutInflater.from(context).inflate(R.layout.bg_reply, this);
        mReplied = inflate.findViewById(R.id.replied);
        contentFrame = inflate.findViewById(R.id.content_frame);

        mReplied.setCardBackgroundColor(mColor);

        mIvGuide = inflate.findViewById(R.id.iv_guide);
        mTheNameOfReply = inflate.findViewById(R.id.the_name_of_reply);
        mMessageTime = inflate.findViewById(R.id.message_time);
        // A click on the guide icon with no listener set is only logged as an error. Nothing else
        // happens.
        mIvGuide.setOnClickListener(v -> {
            if (mOnClickGoToTopListener != null)
            {
                mOnClickGoToTopListener.onClickGoTop(mReplyShowContent);
            }
            else
            {
                Logger.t(TAG).e("mOnClickGoToTopListener is null");
            }
        });
        // Returning false leaves the long click unconsumed, so an ancestor view can still handle
        // the long press.
        mReplied.setOnLongClickListener(v -> false);
        mReplied.setOnClickListener(v -> {
            if (mOnClickItemListener != null)
            {
                mOnClickItemListener.onClickItem(mReplyShowContent);
            }
            else
            {
                Logger.t(TAG).e("mOnClickItemListener is null");
            }
        });

        // Applies FontUtil's sizing to the time and name labels, so they follow the same font
        // setting as the rest of the reply views.
        final FontUtil fontUtil = new FontUtil();
        fontUtil.setFontSize(mMessageTime);
        fontUtil.setFontSize(mTheNameOfReply);
    }

    public void setOnClickGoToTopListener(OnClickGoToTopListener onClickGoToTopListener)
    {
        mOnClickGoToTopListener = onClickGoToTopListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener)
    {
        mOnClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener
    {
        void onClickItem(ReplyShowContent message);
    }

    public interface OnClickGoToTopListener
    {
        void onClickGoTop(ReplyShowContent message);
    }
}
