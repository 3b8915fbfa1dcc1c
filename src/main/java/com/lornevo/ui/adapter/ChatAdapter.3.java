package com.lornevo.ui.adapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.ScreenUtils;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;

public class ChatAdapter extends BaseAdapter {
    private ReplyBgContentView.OnClickGoToTopListener mOnClickGoToTopListener;
    private ReplyBgContentView.OnClickItemListener mOnClickItemListener;

    public void setOnClickGoToTopListener(ReplyBgContentView.OnClickGoToTopListener l) {
        this.mOnClickGoToTopListener = l;
    }

    public void setOnClickItemListener(ReplyBgContentView.OnClickItemListener l) {
        this.mOnClickItemListener = l;
    }

    /**
     * Highest sequence reported as read. While it is null, read tracking is off.
     */
    private Long hadReadSeq;

    private SortedTopicMap<String, Topic> list;

    private int curItemState;
    private boolean isSingleChat;
    private Long singleOtherReadSeq;
    private int ivDefWidth;
    private int ivDefHeight;



    private final String mTeId;

    private Long readSpliteSeq;
    private Long readSpliteLimitMaxSeq;
    private SimpleUser loginer;

    /**
     * Computed once when the class loads, so the Runtime context must already be set by then.
     */
    private static final int IV_MAX_WIDTH = ScreenUtils.dp2px(com.lornevo.runtime.Runtime.getInstance().getContext(), 225);
    private static final int IV_MAX_HEIGHT = AppBuffer.MAX_CHAT_IMAGE_HEIGHT;
    private static final int IV_MIN_WIDTH = AppBuffer.MIN_CHAT_IMAGE_WIDTH;
    private static final int IV_MIN_HEIGHT = AppBuffer.MIN_CHAT_IMAGE_HEIGHT;

    private Handler handler;
    private Context context;

    /**
     * Binds the quoted-message block. Listeners are set again on every bind because the row view
     * may be reused for another topic.
     */
    private void showReplyView(ReplyBgContentView repliedContent, final Topic textMsg) {
        repliedContent.setOnClickGoToTopListener(mOnClickGoToTopListener);
        repliedContent.setOnClickItemListener(mOnClickItemListener);
        repliedContent.setClickUserNameListener(name -> {
            Message message = handler.obtainMessage();
            message.obj = name;
            // Message 205 carries the tapped user name in obj.
            message.what = 205;
            handler.sendMessage(message);
        });
        RepliedMsg repliedMsg = textMsg.getRepliedMsg();
        if(repliedMsg == null) {
            repliedContent.setVisibility(View.GONE);
            repliedContent.showReplyContentView(false);
        } else {
            repliedContent.setVisibility(View.VISIBLE);
            repliedContent.showReplyContentView(true);
            ReplyShowContent content = new ReplyShowContent();
            content.setMsgId(textMsg.getRepliedMsg().getId());
            content.setSeq(textMsg.getRepliedMsg().getSeq());
            // Reads the last topic, so the list must not be empty when a reply is shown.
            Long latestSequence = list.get(list.size() - 1).getSequence();
            if(latestSequence != null) {
                long deltaS = latestSequence - textMsg.getRepliedMsg().getSeq();
            }
            // The guide icon appears only when the quoted message is in this same conversation and
            // has not been recalled.
            if(TextUtils.equals(mTeId, repliedMsg.getTeid()) && !repliedMsg.isRecall()){
                repliedContent.setIvGuideVisible(true);
            }else {
                repliedContent.setIvGuideVisible(false);
            }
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
                    // Without a small size the URL asks for the full upload; with one it adds w
                    // and h from small[0] and small[1].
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
            // Runs after the type branches so the recall notice replaces any text set there.
            if(repliedMsg.isRecall()) {
                content.setContent(context.getString(R.string.message_recall));
            }
            content.setMessageTime(TimeUtil.formatSimpleTime(repliedMsg.getCreateTime()));
            content.setUser(repliedMsg.getUser());

            content.setRepliedMsg(repliedMsg);
            repliedContent.showContent(content);
        }
    }

    private void setUserNameVisible(TextView chatName) {
        if(isSingleChat) {
            chatName.setVisibility(View.GONE);
        } else {
            chatName.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The divider goes on the row right after a split sequence. The limit-max check comes first
     * and wins when both splits match; otherwise the layout is hidden and the text is left as it
     * was.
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
    private void judgeCheckBoxStateLogical(ImageView checkboxTypeIv, String msgId) {
        // The icon is only updated in state 1; in any other state it is left as it was.
        if(curItemState == 1) {
            if(com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(msgId)) {
                checkboxTypeIv.setImageResource(R.drawable.imagepick_chekicon_pressed);
            } else {
                checkboxTypeIv.setImageResource(R.drawable.imagepick_chekicon_normal);
            }
        }
    }
    /**
     * hadReadSeq only moves forward. Each newer bound topic posts 160 with its sequence, its id
     * and whether the logged-in user sent it.
     */
    private void dealWithViewUnreadLogial(Topic textMsg) {
        Long sequence = textMsg.getSequence();
        if(hadReadSeq !=null && sequence !=null && sequence > 0) {
            if (sequence > hadReadSeq) {
                hadReadSeq = sequence;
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
        // 164 is sent for each split the row follows, so it goes out twice when both splits hold
        // the same value.
        if(readSpliteSeq != null && sequence !=null && sequence - 1 == readSpliteSeq) {
            handler.sendEmptyMessage(164);
        }
        if(readSpliteLimitMaxSeq != null && sequence !=null && sequence - 1 == readSpliteLimitMaxSeq) {
            handler.sendEmptyMessage(164);
        }

    }

    /**
     * Only messages from the other user advance singleOtherReadSeq, and only forward.
     */
    private void dealWithSingleChatOtherReadLogical(final Topic msg) {
        if(isSingleChat) {
            if (msg != null && singleOtherReadSeq != null
                    && msg.getSequence() != null && msg.getSequence() > singleOtherReadSeq) {
                boolean isNotLoginer = false;
                // loginer.getId() must not be null here, unlike in the unread check.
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
        // A topic that is still sending hides its time with INVISIBLE, which keeps its space in
        // the layout.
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
        // A date header shows on the first row and wherever the day differs from the previous row;
        // a negative position leaves the header as it was.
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
            // Width defaults to the maximum and height to the source height; each branch below
            // overrides one or both.
            int targetWidth = maxWidth;
            int targetHeight = sHeight;
            Log.d("ChatAdapter", "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);
            // Square image: below minHeight it becomes a minWidth square, above maxHeight it
            // becomes a maxWidth square, otherwise it keeps its own size.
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
                return;
            } else if (sWidth/sHeight >= maxWidth/minHeight) {
                isUnNormal = true;
                targetHeight = minWidth;
            } else if (sHeight/sWidth >= maxHeight/minWidth) {
                isUnNormal = true;
                targetHeight = maxHeight;
                targetWidth = minWidth;
            } else{
                // Ordinary ratio: scale down to maxWidth when wider than it, e.g. 900x400 with
                // maxWidth 600 gives 600x266, or scale up until the short side reaches its
                // minimum.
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
     * Sizes the thumbnail from its width and height; sizes that are null, not exactly two long, or
     * not positive leave the view as it is. Any case no branch handles keeps ivDefWidth by
     * ivDefHeight.
     */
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
            // Both sides at or below the minimums: width is raised to minWidth and height scaled
            // by the same factor, e.g. 50x40 with minWidth 100 gives 100x80.
            if(sWidth <= minWidth && sHeight <= minHeight) {
                targetWidth = minWidth;
                targetHeight = sHeight * minWidth / sWidth;
                // Integer division makes 7:2 come out as 3, so only a ratio of 4:1 or more counts
                // as extreme and gets CENTER_CROP.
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
            // CENTER_CROP fills the box without distortion for extreme ratios; FIT_XY stretches
            // the image to the computed box.
            if(isUnNormal) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    private void setImageViewClickListener(ImageView iv, final ThumbnailMediaTopic thumbMsg) {
        if(iv != null) {
            iv.setOnClickListener(v -> {
                Message msg = handler.obtainMessage();
                // Message 165 carries the tapped thumbnail topic in obj.
                msg.what = 165;
                msg.obj = thumbMsg;
                handler.sendMessage(msg);
            });
        }
    }
}
