/*
 * Fills a ListView of sub-comments under a note comment, with one reusable row per entry in a
 * caller-owned SortedMap. For each SubNoteComment it builds spanned text: an optional "reply
 * @name" prefix coloured and made clickable to open that user's profile, the comment body, and red
 * marks over every occurrence of each highlight key. Taps on the text or on the reply area are not
 * handled here but sent as Messages to the Handler passed in. Creator name, time, reply count and
 * avatar are filled per row, and the avatar opens the creator's profile.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.LinkMovementClickMethod;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.SortedMap;

public class NoteCommentChildAdapter extends BaseAdapter {
    private Context cx;
    /**
     * Caller-owned map that is neither copied nor observed; rows are looked up by position through
     * its get.
     */
    private SortedMap<String,NoteComment> list;
    private LayoutInflater inflater;
    /**
     * Receives what 25 and 26 messages carrying the tapped comment; it must be non-null whenever a
     * row is tapped.
     */
    private Handler handler;
    /**
     * Literal strings to mark in red in each row's text; null or empty turns highlighting off.
     */
    private List<String> hightlisthKeyList;

    public NoteCommentChildAdapter(Context context, SortedMap<String,NoteComment> list, Handler h, List<String> ks) {
        this.cx = context;
        this.list = list;
        this.handler = h;
        inflater = LayoutInflater.from(context);
        this.hightlisthKeyList = ks;
    }

    @Override
    public int getCount() {
        // A null map gives zero rows instead of failing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are looked up only when there is no view to
        // reuse; the holder in the tag saves the lookups on later binds.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.note_comment_child_item, null, false);

            holder.creatorIcon = (RoundedImageView) view.findViewById(R.id.creator_icon_iv);
            holder.creatorNameTv = (TextView) view.findViewById(R.id.creator_name_tv);
            holder.replyLayout = (RelativeLayout) view.findViewById(R.id.note_comment_chile_item_replyLayout);
            holder.replyImg = (ImageView) view.findViewById(R.id.note_comment_chile_item_replyImg);
            holder.replyNOTv = (TextView )view.findViewById(R.id.note_comment_child_item_replyTv);
            holder.createTimeTv = (TextView) view.findViewById(R.id.commont_time);
            holder.contentTv = (AcuTextView) view.findViewById(R.id.comment_tv);

            // Rounding is set up once per inflated view, not on every bind.
            ImageUtil.initIv2RoundCorner(holder.creatorIcon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        NoteComment comment = list.get(i);
        // Rows whose entry is null or not a SubNoteComment are returned without being rebound.
        if (comment != null && (comment instanceof SubNoteComment)) {
            final SubNoteComment subNoteComment = (SubNoteComment) comment;
            final SimpleUser creator = subNoteComment.getCreator();

            String rcun = subNoteComment.getRcun();
            String words = "";
            if (rcun != null) {
                // The prefix is the reply label, "@" and the name; with no name the words are
                // empty, so the text still starts with ":".
                words = cx.getString(R.string.note_comment_edit_reply) + "@" + subNoteComment.getRcun();
            }
            // Example: with label "Reply", name "u1" and body "hi", content is "Reply@u1:hi";
            // without a name it is ":hi".
            String content = words + ":" + subNoteComment.getContent();
            SpannableStringBuilder sb = new SpannableStringBuilder(content);

            if (subNoteComment.getRcun() != null) {
                // Grey covers just the label; with "Reply" that is 0 to 5.
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, cx.getString(R.string.note_comment_edit_reply).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Blue covers "@" plus the name: 5 to 5+1+2 = 8 for "@u1" in the example, stopping
                // before the colon.
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#72b4d2")), cx.getString(R.string.note_comment_edit_reply).length()
                        , cx.getString(R.string.note_comment_edit_reply).length() + 1 + subNoteComment.getRcun().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Makes the same "@name" range tappable; it opens the profile of the replied-to
                // user id, not of the creator.
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(cx, UserProfileActivity.class);
                        intent.putExtra("userId", subNoteComment.getRcuid());
                        intent.putExtra("chatInChat", true);
                        cx.startActivity(intent);
                    }
                }, cx.getString(R.string.note_comment_edit_reply).length(), cx.getString(R.string.note_comment_edit_reply).length() + 1 + subNoteComment.getRcun().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Each key is quoted, so it matches as literal text. Matching runs over the whole text,
            // reply prefix included.
            if (this.hightlisthKeyList != null && this.hightlisthKeyList.size() != 0) {
                for (String key : this.hightlisthKeyList) {
                    Pattern p = Pattern.compile(Pattern.quote(key));
                    Matcher m = p.matcher(content);
                    while (m.find()) {
                        sb.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }


            holder.contentTv.setMovementMethod(LinkMovementClickMethod.getInstance());
            holder.contentTv.setText(sb);
            holder.contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // obtainMessage targets this handler, so sendMessage delivers the message back
                    // to it.
                    Message msg = handler.obtainMessage();
                    // reply to this sub comment
                    msg.what = 26;
                    // Carries the row's own comment, captured at bind time; the listener is
                    // replaced on each bind, so recycled rows send their current comment.
                    msg.obj = comment;
                    handler.sendMessage(msg);
                }
            });

            // An empty name instead of a crash when the creator is missing.
            holder.creatorNameTv.setText(creator != null ? creator.getName() : "");
            holder.createTimeTv.setText(TimeUtil.formatNoteTime(subNoteComment.getCreateTime()));
            // The reply count is shown only when positive; 3 shows "3", and 0 or a negative count
            // shows nothing.
            holder.replyNOTv.setText(comment.getcNum() > 0 ? "" + comment.getcNum() : "");
            // With no creator, the avatar stays at the default icon.
            thePicShowLogic(holder.creatorIcon, R.drawable.icon_singlechat, creator != null ? creator.getIcon() : null);

            holder.creatorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no creator, a tap on the avatar does nothing.
                    if (creator == null) {
                        return;
                    }
                    Intent intent = new Intent(cx, UserProfileActivity.class);
                    intent.putExtra("userId", creator.getId());
                    intent.putExtra("chatInChat", true);
                    cx.startActivity(intent);
                }
            });

            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    // reply to the comment
                    msg.what = 25;
                    msg.obj = comment;
                    handler.sendMessage(msg);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        RoundedImageView creatorIcon;
        TextView creatorNameTv;
        TextView createTimeTv;
        AcuTextView contentTv;

        RelativeLayout replyLayout;
        ImageView replyImg;
        TextView replyNOTv;
    }

    private void thePicShowLogic(ImageView iv, int defaultIconId, String iconUrl) {
        // The default is set first so a reused row never keeps the previous row's avatar while
        // loading or when there is no URL.
        iv.setImageResource(defaultIconId);
        // A null or empty URL skips loading, leaving the default icon.
        if (iconUrl != null && !"".equals(iconUrl)) {
            String imageres = DataUtil.formatImageUrl(iconUrl);
            ImageOptions options = new ImageOptions.Builder().targetView(iv)
                    .placeHodler(defaultIconId).url(imageres).withCustomHeader(true).build();
            AcuImageLoader.getInstance().loadImage(cx, options);
        }
    }

    /**
     * Builds a separate spanned copy of text with each highlight key marked red, using the same
     * quoted-literal matching as getView.
     */
    private SpannableStringBuilder formatHightlightText(String text) {
        if (this.hightlisthKeyList != null && this.hightlisthKeyList.size() != 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            for (String key : this.hightlisthKeyList) {
                Pattern p = Pattern.compile(Pattern.quote(key));
                Matcher m = p.matcher(text);
                while (m.find()) {
                    sb.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return sb;
        }

        // Callers get null, not the plain text, when there are no keys, and must handle that.
        return null;
    }
}
