package com.lornevo.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.conference.CheckAppInstalledUtil;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.Reserve;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.AcuTextViewUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class ChatAdapter extends BaseAdapter {

    private int curItemState;


    private boolean isSingleChat;  //判断是单聊还是群聊
    private Long singleOtherReadSeq;
    private String singchatReadStr;
    private String singleChatUnreadStr;


    private Context context;
    private SortedTopicMap<String, Topic> list;


    private SortedMap<Long, TopicReadCount> readCountMap;
    private String readBy;

    private OnUserIconClickListener mOnUserIconLongClickListener;

    private int viewFontSize; //文字大小

    private String googleMapKayV1;


    private MyHandler myHandler;
    private Handler handler;


    private void setContentClickListener(final AcuTextView chatMsgTv, final String tId, final Topic t) {

        if (null != chatMsgTv) {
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
                    // When the touch check reports an error, the double tap is ignored and not
                    // consumed.
                    if (AcuTextViewUtil.checkIfTouchEventError(chatMsgTv)) {
                        return false;
                    }
                    //如果在多选状态，双击到达多选转发
                    if (curItemState == 1) {
                        // Call, video chat and location-sharing topics can't be picked for
                        // forwarding. A double tap on them in multi-select does nothing.
                        if (!"videocall".equals(t.getContentType())
                                && !"audiocall".equals(t.getContentType())
                                && !"videochat".equals(t.getContentType())
                                && !"sharelocation".equals(t.getContentType())) {
                            // The forward map is keyed by tId, so a second double tap on the same
                            // topic removes it again.
                            if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(tId)) {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().remove(tId);
                            } else {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(tId, t);
                            }
                            // Code 6 is sent after every toggle, whether the topic was added or
                            // removed.
                            handler.sendEmptyMessage(6);
                        }
                        // In multi-select the double tap is never consumed.
                        return false;
                    } else {
                        // The click time is stored before code 155 is sent, so it is already set
                        // when the handler sees the message.
                        AppBuffer.textContentClickedTime = System.currentTimeMillis();
                        Message msg = handler.obtainMessage();
                        msg.obj = t;
                        msg.what = 155;
                        handler.sendMessage(msg);
                        return true;
                    }
                }
            });

            // Only a double tap outside multi-select consumes the event. All other touches fall
            // through to the view's own handling, such as link clicks.
            chatMsgTv.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
    }


    /**
     * Branch order matters. Sending comes first, then single-chat read, single-chat unread, single
     * chat with no read seq, group count, failed local topic, and otherwise both views are hidden.
     * Only the first matching branch applies.
     */
    private void judgeUIStateLogic(final TextView readCountTv, final ImageView stateIv, final String tId,
                                   final Long seq, boolean islocalId) {
        // Views are recycled, so the failed flag is reset on every bind. Only the failed branch
        // sets it to true, and the state icon's click handler checks it, so a row that once showed
        // a failure won't offer a resend after it is reused.
        stateIv.setTag(false);
        // The read count is looked up when the click happens, not at bind time. Code 125 with the
        // count is sent only when the count is above 0.
        readCountTv.setOnClickListener(v -> {
            String topicId = tId;
            LogEx.d("ChatAdapter", "int readCountTv.OnClickListener seq == " + seq);
            TopicReadCount topicReadCount = readCountMap.get(seq);
            if (topicReadCount != null && topicReadCount.getCount() > 0) {
                Message msg = handler.obtainMessage();
                msg.obj = topicId;
                Bundle data = new Bundle();
                //viewReadCounts
                data.putInt("viewReadCounts", topicReadCount.getCount());
                msg.setData(data);
                msg.what = 125;
                handler.sendMessage(msg);
            }
        });
        // Only group chats get the pill background. Padding is in pixels.
        if (!isSingleChat) {
            readCountTv.setBackgroundResource(R.drawable.readby_selector);
            readCountTv.setPadding(10, 1, 10, 1);
        }

        //如果消息还正在发送
        if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(tId)) {
            // A topic still in the sending map shows the sending icon whatever its seq is.
            stateIv.setVisibility(View.VISIBLE);
            readCountTv.setVisibility(View.GONE);
            stateIv.setBackgroundResource(R.drawable.status_sending);
        } else {  //如果消息已经发送成功
            //判断消息的seq值
            if (singleOtherReadSeq != null && seq != null && singleOtherReadSeq >= seq && seq > 0) {//单聊已读 对方阅读指标大于我们thispage 单聊已读
                // Read when the other side's read seq has reached this topic's seq, e.g. other 42
                // and topic 40. This test does not check isSingleChat; it relies on
                // singleOtherReadSeq being non-null.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singchatReadStr);
            } else if (isSingleChat && seq != null && seq > 0 && singleOtherReadSeq != null && singleOtherReadSeq < seq) {//单聊未读 对方阅读指标小于我们this page 单聊未读
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singleChatUnreadStr);
                return;
            } else if (isSingleChat && singleOtherReadSeq == null) {//客户端返回对方的seq是null  不对.所以不显示未读已读的下标
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            } else if (singleOtherReadSeq == null && seq != null && seq > 0 && readCountMap != null && readCountMap.containsKey(seq)) {//群组
                // Both views are hidden first, so a group topic with zero readers shows nothing.
                // With 3 readers the text reads as readBy followed by " 3".
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
                TopicReadCount topicReadCount = readCountMap.get(seq);
                if (topicReadCount != null && topicReadCount.getCount() > 0) {
                    readCountTv.setVisibility(View.VISIBLE);
                    readCountTv.setText(String.format("%s %d", readBy, topicReadCount.getCount()));
                }
            } else if (islocalId && (seq == null || seq <= 0)) {//如果消息的seq值为null或者小于等于0，则显示消息发送失败的图标
                stateIv.setVisibility(View.VISIBLE);
                readCountTv.setVisibility(View.GONE);
                stateIv.setBackgroundResource(R.drawable.status_failed);
                stateIv.setTag(true);
                stateIv.setOnClickListener(v -> {
                    Boolean isFail = (Boolean) v.getTag();
                    if (isFail != null && isFail) {
                        // Resend sends code 123 and delete sends code 149, both with tId. Cancel
                        // only dismisses the dialog.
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
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            }
        }
    }

    private void userIconShowLogicalEx(final String topicId, ImageView iv, String iconStr) {

        // A tap sends code 151 with the topic id.
        iv.setOnClickListener(v -> {
            Message msg = handler.obtainMessage();
            msg.obj = topicId;
            msg.what = 151;
            handler.sendMessage(msg);
        });

        iv.setOnLongClickListener(v -> {
            // The topic is looked up at press time. A topic no longer in the list returns false,
            // so the long press is not consumed.
            Topic topic = list.get(topicId);
            if (topic != null) {
                ContactUserGroup contactUserGroup = UserCacheManager.getInstance().getUserIfExist(topic.getUserId())
                        .toContactUserGroup();
                return mOnUserIconLongClickListener.onUserIconLongClickListener(contactUserGroup);
            }
            return false;
        });
        simplePicShowLogic(iv, R.drawable.icon_singlechat, iconStr);
    }

    /**
     * A local thumbnail wins, then the local source file, then the server URL. The URL is built in
     * every case but used only as the last resort.
     */
    private void picShowLogic(final String contentType, final String topicEntityId, final String topicId,
                              final String thumbnailFilePath, final String sourceFilePath, final String resourceId,
                              final String thumbRid, final ImageView imageView, Integer[] small) {

        Logger.t("ChatAdapter").d("small:" + Arrays.toString(small));

        //如果本地缓存文件存在，直接读取外部缓存
        String url = "";
        switch (contentType) {
            case "image":
            case "video":
                //如果small不为空长宽，则取small大小的图,1次get到最好，没get长取大图压缩
                if (small == null) {
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" + thumbRid + ".jpg";

                } else {
                    // With small as {200, 150} this ends in ".jpg?w=200&h=150". Without small,
                    // image and video still request thumbRid.
                    url = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topic/" + topicId + "/upload/" +
                            thumbRid + ".jpg" + "?w=" + small[0] + "&h=" + small[1];
                }
                break;
            case "sticker":
                // Sticker resource ids are used directly as the URL.
                url = resourceId;
                break;
            default:
                //如果small不为空长宽，则取small大小的图,1次get到最好，没get长取大图压缩
                if (small == null) {
                    // Without small, other types request resourceId rather than thumbRid.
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
                // Stickers pass -1 instead of a drawable id as the placeholder.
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
     * Nothing is loaded while the sticker URL is downloading, so the view keeps whatever it showed
     * before.
     */
    private void stickerShowLogic(final String topicId, final String stickerUrl, final String stickerLocalPath, ImageView iv,
                                  final ProgressBar loadBar) {
        if (!isFileDownloading(stickerUrl)) {
            if (Utils.isFileIsExist(stickerLocalPath)) {
                File file = new File(stickerLocalPath);
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.file(file);
                builder.diskCacheType(1);
                builder.dontAnimate(false);
                ImageOptions options = builder.targetView(iv).withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String e) {
                        // The progress bar is hidden on both success and failure, but only for the
                        // local file. The remote load leaves it as it is.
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
        DataUtil.judgeLocalImageFile(thumbLocalPath, iv, R.drawable.launcher_loading_bg);
        Bitmap defaultBitmap = BitmapCache.getInstance().getBitmap(thumbLocalPath, thumbLocalPath, false,
                5.0F, R.drawable.launcher_loading_bg, 9, true);
        // A cached bitmap, when present, overrides whatever judgeLocalImageFile set.
        if (defaultBitmap != null) {
            iv.setImageBitmap(defaultBitmap);
        }
    }

    private boolean isDownLoading(String resourceId) {
        try {
            // An MException is logged and treated as not downloading.
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", resourceId);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isFileDownloading(String url) {
        try {
            // An MException is logged and treated as not downloading.
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", url);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }


    private void setFontSize(TextView tv) {
        // viewFontSize is in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
    }

    private void setBarStyle(ProgressBar progressBar) {
        if (isSingleChat) {
            // 40 is in pixels and applies only in single chat. Group chat keeps the size from the
            // layout.
            progressBar.getLayoutParams().height = 40;
            progressBar.getLayoutParams().width = 40;
        }
    }

    private String getStaticMapUrl(double latitude, double Longitude) {
        // The provider is chosen by the oem_name resource. One URL puts longitude first and the
        // other latitude first, so for latitude 31.2 and longitude 121.5 they give
        // "location=121.5,31.2" and "center=31.2,121.5". %7C is an encoded '|'.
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

        // Spans are added only when both lists are non-empty. Each info's userno indexes atList,
        // and an info whose range or index is out of bounds is skipped silently.
        SpannableStringBuilder builder = formatHightlightText(content, topicSeq);
        if (atList != null && atList.size() > 0 && textAtInfos != null && textAtInfos.size() > 0) {
            for (int i = 0; i < textAtInfos.size(); i++) {
                Reserve.TextAtInfo info = textAtInfos.get(i);
                int start = info.getStart();
                // end is exclusive, so start 3 with len 5 covers characters 3 to 7.
                int end = info.getStart() + info.getLen();
                int userno = info.getUserno();
                Log.d("ChatAdapter", "formatAtHightlightText1: content:" + content + "length:" + content.length() + "start:" + start + "end:" + end);
                // Bounds are checked against content, so they hold for the builder only while it
                // has the same length as content.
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
                            // Clicking a mention sends code 205 with that user's id from atList.
                            msg.what = 205;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(ds.linkColor);
                            // Mentions are drawn in the link color with no underline.
                            ds.setUnderlineText(false);
                        }
                    };
                    builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }
}
