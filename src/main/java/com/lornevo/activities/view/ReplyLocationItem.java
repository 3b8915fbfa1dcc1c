/*
 * Renders a location being replied to as a map picture with an optional caption. initView reads a
 * map API key from the application's manifest metadata into googleMapKayV1. getStaticMapUrl then
 * builds a static-map URL from the coordinates, choosing one of two URL formats by the oem_name
 * string resource. showContent passes that URL to locationPicShowLogic, sets or hides the caption,
 * and hides the progress bar.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.reply.LocationReplyMsg;
import com.bumptech.glide.Glide;

public class ReplyLocationItem extends FrameLayout
{

    private LinearLayout mImageLayout;
    private ImageView mChatMsgPic;
    private TextView caption;
    private FrameLayout mChatShowFramLayout;
    private ProgressBar mChatBar;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private Context mContext;
    /**
     * Filled from manifest metadata in initView. It stays null when the package lookup fails, and
     * then the second URL format contains "key=null".
     */
    private String googleMapKayV1;

    public ReplyLocationItem(Context context)
    {
        this(context, null);
    }

    public ReplyLocationItem(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReplyLocationItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        mContext = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.reply_location_item, this);
        try
        {
            // GET_META_DATA is needed here, or metaData would not be filled in for the key lookup
            // on the next line.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            googleMapKayV1 = applicationInfo.metaData.getString("com.google.android.maps.v2.API_KEY");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        mChatShowFramLayout = inflate.findViewById(R.id.chat_show_fram_layout);
        mChatShowLayoutchatShowLayout = inflate.findViewById(R.id.chat_show_layoutchat_show_layout);
        mImageLayout = inflate.findViewById(R.id.image_layout);
        mChatMsgPic = inflate.findViewById(R.id.chat_msg_pic);
        mChatBar = inflate.findViewById(R.id.chat_bar);
        caption = inflate.findViewById(R.id.caption);
    }

    /**
     * The progress bar is hidden for every non-null content. Nothing is bound when the content is
     * null.
     */
    public void showContent(LocationReplyMsg locationReplyMsg)
    {
        LocationReplyMsg.LocationReplyContent content = locationReplyMsg.getContent();
        if (content != null)
        {
            locationPicShowLogic(getStaticMapUrl(content.getLatitude(), content.getLongitude()), mChatMsgPic);
            // Empty and null captions both hide the caption view. Once hidden, it is not shown
            // again by a later non-empty caption.
            if (!TextUtils.isEmpty(content.getCaption()))
            {
                caption.setText(content.getCaption());
            }
            else
            {
                caption.setVisibility(GONE);
            }
            mChatBar.setVisibility(GONE);
        }
    }

    /**
     * Loads the bundled map drawable into imgView through Glide, which is tied to mContext's
     * lifecycle.
     */
    private void locationPicShowLogic(String pic, ImageView imgView)
    {
        Glide.with(mContext)
                .load(R.drawable.map)
                .into(imgView);
    }

    /**
     * Chooses the URL format by comparing the oem_name resource with a fixed string. The formats
     * order the coordinates differently. For lat 1.5 and lng 2.5, the first branch gives
     * "location=2.5,1.5" (longitude first) and "size=200*200". The second gives "center=1.5,2.5"
     * (latitude first) and "size=200x200", plus a marker whose "%7C" is a URL-encoded "|".
     */
    private String getStaticMapUrl(double lat, double lng)
    {
        if (TextUtils.equals(mContext.getString(R.string.oem_name), "mixin")) {
            return "https://restapi.amap.com/v3/staticmap?location="+lng+","+lat+"&zoom=13&size=200*200&markers=mid,,A:"+lng+","+lat+"&key=YOUR_AMAP_API_KEY";
        } else {
            return "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=16&size=200x200&markers=color:red%7Clabel:S%7C" + lat + "," + lng + "&key=" + googleMapKayV1;
        }
    }
}
