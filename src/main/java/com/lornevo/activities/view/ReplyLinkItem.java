/*
 * Renders a link being replied to as a title, a URL and an icon. The title and URL are set
 * straight from the content. The icon string is normalised into a loadable URL and handed to the
 * shared image loader. A default link drawable serves as both placeholder and error image.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.DataUtil;

public class ReplyLinkItem extends FrameLayout
{
    private ImageView mChatLinkIcon;
    private TextView mChatMsgLinkTitle;
    private TextView mChatMsgLinkUrl;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private Context mContext;
    private FontUtil mFontUtil;

    public ReplyLinkItem(Context context)
    {
        this(context, null);
    }

    public ReplyLinkItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReplyLinkItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        mFontUtil = new FontUtil();
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_link_item, this);
        mChatShowLayoutchatShowLayout = inflate.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatLinkIcon = inflate.findViewById(R.id.chat_link_icon);
        mChatMsgLinkTitle = inflate.findViewById(R.id.chat_msg_link_title);
        mChatMsgLinkUrl = inflate.findViewById(R.id.chat_msg_link_url);
        mFontUtil.setFontSize(mChatMsgLinkTitle);
        mFontUtil.setFontSize(mChatMsgLinkUrl);
    }

    /**
     * When the content is null nothing is bound, and the views keep whatever they showed before.
     */
    public void showContent(LinkReplyMsg linkMsg)
    {
        LinkReplyMsg.LinkReplyContent content = linkMsg.getContent();
        if (content != null)
        {
            String linkTitle = content.getTitle();
            String linkUrl = content.getUrl();
            String linkIcon = content.getIcon();

            mChatMsgLinkTitle.setText(linkTitle);
            mChatMsgLinkUrl.setText(linkUrl);

            simplePicShowLogic(mChatLinkIcon, R.drawable.chat_msg_link_default, linkIcon);
        }
    }

    /**
     * Turns the icon value into a URL and starts an asynchronous load into imgView. resId is used
     * as both the placeholder and the error image, so a failed load leaves the default icon
     * visible.
     */
    private void simplePicShowLogic(ImageView imgView, int resId, String pic)
    {
        // An empty or null icon is replaced by a fixed path. The load then still goes through the
        // loader and ends on the error drawable, rather than skipping the request.
        if (TextUtils.isEmpty(pic))
            pic = "/iconisnull";

        // Any value starting with "http", including "https", is used as is. Other values, such as
        // a relative path, are passed through DataUtil.formatImageUrl first.
        if (!pic.startsWith("http"))
            pic = DataUtil.formatImageUrl(pic);

        ImageOptions options = new ImageOptions.Builder().targetView(imgView).url(pic).placeHodler(resId).error(resId).withCustomHeader(true).requestListener(new MyRequestListener()
        {
            // Both callbacks return false and do nothing else.
            @Override
            public boolean onLoadFailed(String cause)
            {
                return false;
            }

            @Override
            public boolean onResourceReady()
            {
                return false;
            }
        }).build();
        AcuImageLoader.getInstance().loadImage(mContext, options);
    }
}
