/*
 * Shows one video reply as a thumbnail with a play overlay and its duration. showContent reads the
 * reply's content and, when present, sets the overlay icon, shows the info row with the formatted
 * duration, hides the chat progress bar and hands the ids to picShowLogic. picShowLogic builds the
 * thumbnail request, preferring a local file over the server URL, and passes it to the shared
 * image loader, which draws into the video image view with a placeholder.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.Utils;

import java.io.File;

public class ReplyVideoItem extends FrameLayout {
    /**
     * Log tag for thumbnail load failures.
     */
    private static final String TAG = "ReplyVideoItem";
    private FrameLayout mChatShowLayoutchatShowLayout;

    private RelativeLayout mChatContentLayout;
    private FrameLayout mFl;
    private ImageView mChatMsgVideo;
    private ImageView mChatOverlay;

    private RelativeLayout mChatShowLoadinfoLayout;
    private ImageView mChatImageIcon;
    private TextView mChatLoadLength;
    private ProgressBar mChatBar;
    private ProgressBar mLoadBar;
    private TextView mLoadNum;
    private Context mContext;

    public ReplyVideoItem(Context context) {
        this(context,null);
    }

    public ReplyVideoItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ReplyVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.reply_video_item, this);
        mChatShowLayoutchatShowLayout = (FrameLayout) view.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatContentLayout = (RelativeLayout) view.findViewById(R.id.chat_content_layout);
        mFl = (FrameLayout) view.findViewById(R.id.fl);
        mChatMsgVideo = (ImageView) view.findViewById(R.id.chat_msg_video);
        mChatOverlay =(ImageView) view.findViewById(R.id.chat_overlay);

        mChatShowLoadinfoLayout = (RelativeLayout) view.findViewById(R.id.chat_show_loadinfo_layout);
        mChatImageIcon = (ImageView) view.findViewById(R.id.chat_image_icon);
        mChatLoadLength =(TextView) view.findViewById(R.id.chat_load_length);
        mChatBar = (ProgressBar) view.findViewById(R.id.chat_bar);
        mLoadBar = (ProgressBar) view.findViewById(R.id.load_bar);
        mLoadNum = (TextView) view.findViewById(R.id.load_num);
        FontUtil fontUtil = new FontUtil();
        fontUtil.setFontSize(mChatLoadLength);
    }

    public void showContent(VideoReplyMsg replyMsg) {
        VideoReplyContent content = replyMsg.getContent();
        // With no content the call changes nothing, so a reused view keeps what it showed before.
        if(content!=null){
            String rid=content.getRid();
            mChatOverlay.setImageResource(R.drawable.icon_play);
            mChatShowLoadinfoLayout.setVisibility(VISIBLE);
            // The duration goes through a string resource, so that resource's format must accept
            // the type getDuration returns.
            mChatLoadLength.setText(String.format(mContext.getString(R.string.media_duration_sec_show),content.getDuration()));
            mChatBar.setVisibility(GONE);
            // The reply's teid and id name the chat and topic in the thumbnail URL, and trid names
            // the uploaded file.
            picShowLogic(replyMsg.getTeid(),replyMsg.getId(),null,null,rid,content.getTrid(),mChatMsgVideo,content.getSmall());
        }
    }

    private void picShowLogic(String teid, String tid, String path, String proccessingPath, String rid, String trid,ImageView imageView,Integer[] small) {
        String url;
        // Without small the full-size thumbnail is requested; with small {120, 90} the same URL
        // gets the query ?w=120&h=90. A non-null small needs at least two entries.
        if(small==null){
            url = Conf.getAcuChatServer() + "/rest/apis/chat/" + teid + "/topic/" + tid + "/upload/" + trid + ".jpg";
        }else{
            url = Conf.getAcuChatServer() + "/rest/apis/chat/" + teid + "/topic/" + tid + "/upload/" + trid + ".jpg"+"?w="+small[0]+"&h="+small[1];
        }

        // Source priority: a file at path, then a file at proccessingPath, then the server URL.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        if (Utils.isFileIsExist(path)) {
            File file = new File(path);
            builder.file(file);
        } else {
            if (Utils.isFileIsExist(proccessingPath)) {
                File file = new File(proccessingPath);
                builder.file(file);
            } else {
                builder.url(url);
            }
        }

        // url is assigned once in each branch above, so it is effectively final and the listener
        // can capture it for the error log.
        ImageOptions imageOptions = builder
                .targetView(imageView)
                .placeHodler(R.drawable.chat_iv_placeholder)
                .withCustomHeader(true)
                .requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String msg) {
                        // A failure is logged with the requested URL, even when a local file was
                        // the source.
                        Log.e(TAG, "onLoadFailed:url:"+url+ msg);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                }).build();
        // The load runs through the shared loader singleton with this view's context.
        AcuImageLoader.getInstance().loadImage(mContext, imageOptions);
    }
}
