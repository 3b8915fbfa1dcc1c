/*
 * Renders a file being replied to: the name, a type icon picked from the extension, an optional
 * caption, and either the size or nothing. The text size is read once at construction from a
 * preference command. The local storage directory is also read once here. showContent then checks
 * whether the file already sits under that directory. If it does, the size and progress bar are
 * hidden. If not, it shows the size and asks the download module whether a download is running, to
 * decide whether the progress bar appears.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.command.CommandCenter;
import org.exception.MException;

public class ReplyFileItem extends FrameLayout
{
    private ImageView mChatFileIcon;
    private FrameLayout mChatShowFramLayout;
    private TextView mChatMsgFileName;
    private TextView mChatMsgFileSize;
    private ProgressBar mChatBar;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private Context mContext;
    private String fileStorePath;
    private ProgressBar mLoadBar;
    private TextView mLoadNum;
    private TextView mTvContent;

    private final int FONTSIZE_SMALL = 11;
    private final int FONTSIZE_MEDIUM = 17;
    private final int FONTSIZE_LARGE = 25;
    /**
     * Stays at FONTSIZE_MEDIUM when the preference command fails or returns a value that matches
     * none of the three settings.
     */
    private int viewFontSize = FONTSIZE_MEDIUM;

    public ReplyFileItem(Context context)
    {
        this(context, null);
    }

    public ReplyFileItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReplyFileItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context)
    {
        Integer chatFontSize = 0;
        try
        {
            // The size must be settled here, before the setFontSize calls at the end of initView,
            // because those calls read viewFontSize.
            chatFontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)) {
                viewFontSize = FONTSIZE_MEDIUM;
            } else if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)){
                viewFontSize = FONTSIZE_LARGE;
            } else if (chatFontSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)) {
                viewFontSize = FONTSIZE_SMALL;
            }
        }
        catch (MException e)
        {
            e.printStackTrace();
        }
        mContext = context;
        // The base directory for downloaded files. showContent appends a per-file name to it to
        // test whether the file is on disk.
        fileStorePath = DataUtil.getFilePath(Utils.getSDAbsPath());
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_file_item, this);
        mChatShowFramLayout = inflate.findViewById(R.id.chat_show_fram_layout);
        mChatShowLayoutchatShowLayout = inflate.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatFileIcon = inflate.findViewById(R.id.chat_file_icon);
        mChatMsgFileName = inflate.findViewById(R.id.chat_msg_file_name);
        mChatMsgFileSize = inflate.findViewById(R.id.chat_msg_file_size);
        mChatBar = inflate.findViewById(R.id.chat_bar);
        mLoadBar = inflate.findViewById(R.id.load_bar);
        mLoadNum = inflate.findViewById(R.id.load_num);
        mTvContent = inflate.findViewById(R.id.tv_content);

        setFontSize(mChatMsgFileName);
        setFontSize(mChatMsgFileSize);
        setFontSize(mTvContent);
    }

    public void showContent(FileReplyMsg fileMsg)
    {
        FileReplyMsg.FileReplyContent content = fileMsg.getContent();
        if (content != null)
        {
            // A null name becomes the empty string, so the lastIndexOf and the local-path lookup
            // below always get a non-null value.
            String displayName = "";
            if (content.getName() != null)
            {
                displayName = content.getName();
            }
            else
            {
                displayName = "";
            }
            // The local file name depends on both the display name and the resource id. Two
            // replies with the same name but different ids map to different paths.
            String filePath = Utils.getFileNameByParame(displayName, content.getResourceId());
            String fullFilePath = fileStorePath + filePath;

            String fileExt = "";
            int index;
            // The extension is the text after the last dot. For "archive.tar.gz" it is "gz". A
            // name without a dot gives "", and the icon helper receives that.
            if ((index = displayName.lastIndexOf(".")) != -1) {
                fileExt = displayName.substring(index+1);
            }

            mChatMsgFileName.setText(displayName);
            // Only a null caption hides the caption view. An empty caption still shows it, with
            // empty text.
            if (content.getCaption() == null) {
                mTvContent.setVisibility(GONE);
            } else {
                mTvContent.setVisibility(VISIBLE);
            }
            mTvContent.setText(content.getCaption());
            //set the file icon for the file_type
            Utils.setImageViewByFileExtension(mChatFileIcon, fileExt);
            // A file already on disk needs no size or progress, so both are hidden.
            if (Utils.isFileIsExist(fullFilePath))
            {

                mChatBar.setVisibility(GONE);
                mChatMsgFileSize.setVisibility(GONE);
            }
            else
            {
                String resourceKBLength = Utils.getResourceKBLength(content.getLength());
                mChatMsgFileSize.setText(resourceKBLength);
                mChatMsgFileSize.setVisibility(View.VISIBLE);
                // The progress bar's visibility follows the download module's answer for this
                // resource id, and that answer is taken once, at bind time.
                if(isDownLoading(content.getResourceId())){
                    mChatBar.setVisibility(View.VISIBLE);
                }else{
                    mChatBar.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Returns false when the command throws MException, so a failed lookup hides the progress bar.
     */
    private boolean isDownLoading(String rid) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", rid);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setFontSize(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
    }
}
