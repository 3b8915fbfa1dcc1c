/*
 * Renders an image being replied to, with an optional caption that has emoji handling. showContent
 * builds a server URL from the message's teid, id and resource id, and adds width and height when
 * a small size is given. If a file named after the resource id already exists in the local image
 * directory, the loader reads that file and the URL is not used. The caption is bound before the
 * asynchronous image load begins.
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

import com.lornevo.R;
import com.lornevo.activities.view.data.FontUtil;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.io.File;

public class ReplyPicItem extends FrameLayout
{
    private ImageView mChatMsgPic;
    private AcuTextView mChatImageCaption;
    private Context mContext;
    /**
     * The directory of locally stored images, read once at construction. A cached image is
     * expected at imageStorePath + rid + ".jpg".
     */
    private String imageStorePath;

    public ReplyPicItem(Context context)
    {
        this(context, null);
    }

    public ReplyPicItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReplyPicItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        String sdAbsPath = Utils.getSDAbsPath();
        FontUtil fontUtil = new FontUtil();
        imageStorePath = DataUtil.getImagePath(sdAbsPath);
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_pic_item, this);
        RelativeLayout chatContentLayout = inflate.findViewById(R.id.chat_content_layout);

        mChatMsgPic = inflate.findViewById(R.id.chat_msg_pic);
        mChatImageCaption = inflate.findViewById(R.id.chat_image_caption);
        fontUtil.setFontSize(mChatImageCaption);
    }

    /**
     * Does nothing when the content is null, leaving any earlier image and caption in place.
     */
    public void showContent(ImageRepliedMsg imageRepliedMsg)
    {
        ImageRepliedMsg.ImageReplyContent content = imageRepliedMsg.getContent();
        if (content != null)
        {
            // When given, rect[0] and rect[1] become the w and h query parameters. For {120, 80}
            // the URL ends with ".jpg?w=120&h=80". Without a rect the full-size URL is requested.
            Integer[] rect = content.getSmall();
            String imageUrl;
            if (rect == null)
            {
                imageUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + imageRepliedMsg.getTeid() + "/topic/" + imageRepliedMsg.getId() + "/upload/" + content.getRid() + ".jpg";
            }
            else
            {
                imageUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + imageRepliedMsg.getTeid() + "/topic/" + imageRepliedMsg.getId() + "/upload/" + content.getRid() + ".jpg" + "?w=" + rect[0] + "&h=" + rect[1];
            }
            ImageOptions.Builder builder = new ImageOptions.Builder();
            String imagePath = imageStorePath + content.getRid() + ".jpg";

            // A local copy takes priority, so the image is not downloaded again. Only one of file
            // or url is set on the builder.
            if (Utils.isFileIsExist(imagePath))
            {
                builder.file(new File(imagePath));
            }
            else
            {
                builder.url(imageUrl);
            }

            // No error drawable is set here, unlike in the link item, and the placeholder is
            // chat_iv_placeholder.
            ImageOptions options = builder.targetView(mChatMsgPic).placeHodler(R.drawable.chat_iv_placeholder).withCustomHeader(true).requestListener(new MyRequestListener()
            {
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

            // Empty and null captions hide the view. Otherwise emoji are rendered at the caption's
            // current text size in pixels, so the emoji match the size that FontUtil set in
            // initView.
            if (TextUtils.isEmpty(content.getCaption()))
            {
                mChatImageCaption.setVisibility(GONE);
            }
            else
            {
                CharSequence charSequence = EmojiUtil.handlerEmojiText(content.getCaption(), mContext, (int) mChatImageCaption.getTextSize());
                mChatImageCaption.setText(charSequence);
                mChatImageCaption.setVisibility(VISIBLE);
            }
            // Starts the load only after the caption is settled. The result arrives asynchronously
            // into mChatMsgPic.
            AcuImageLoader.getInstance().loadImage(mContext, options);
        }
    }

}
