/*
 * Binds each top-level note comment to a row with its author's name and avatar, its formatted
 * time, its content with highlight keys colored, and a nested list of replies built by
 * NoteCommentChildAdapter. Taps, long presses and the load-more tap are not handled here: each is
 * sent as a Message to the shared Handler, with the comment or reply as obj. Tapping the avatar is
 * the exception and starts UserProfileActivity directly. The caller owns the comment map and the
 * list of loading ids, changes them, and must refresh the adapter before rows change.
 * setHighlightKeys takes effect on rows bound after it is called.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.ChildLiistView;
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

public class NoteCommentParentAdapter extends BaseAdapter {
    private Context cx;
    private SortedMap<String,NoteComment> list;
    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Ids of parent comments whose next page of replies is being fetched; a row whose id is listed
     * shows the loading text and spinner. The list is held by reference, so the caller's changes
     * appear on the next bind.
     */
    private List<String> loadingMoreParentCList;
    /**
     * Search terms colored in both parent and reply text; null or empty turns highlighting off.
     */
    private List<String> hightlisthKeyList;

    public NoteCommentParentAdapter(Context cx, SortedMap<String,NoteComment> list, Handler handler
            ,List<String> loadingMoreParentCList) {
        this.cx = cx;
        this.handler = handler;
        this.list = list;
        this.loadingMoreParentCList = loadingMoreParentCList;
        inflater = LayoutInflater.from(cx);
    }

    public void setHighlightKeys(List<String> hightlisthKeyList) {
        this.hightlisthKeyList = hightlisthKeyList;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View cv;
        if (convertView == null) {
            holder = new ViewHolder();
            cv = inflater.inflate
                    (R.layout.note_comment_item, null);
            holder.rootView = cv.findViewById(R.id.note_comment_root_view);
            holder.creatorIcon = (RoundedImageView) cv
                    .findViewById(R.id.creator_icon_iv);
            holder.creatorNameTv = (TextView) cv
                    .findViewById(R.id.creator_name_tv);
            holder.createTimeTv= (TextView) cv
                    .findViewById(R.id.commont_time);
            holder.replyImgLayout = (RelativeLayout) cv.findViewById(R.id.note_comment_item_replyImgLayout);
            holder.contentTv = (AcuTextView) cv
                    .findViewById(R.id.comment_tv);
            holder.replyImg = (ImageView) cv.findViewById(R.id.note_comment_item_replyImg);
            holder.replyNoTv = (TextView) cv.findViewById(R.id.note_comment_item_replyNoTv);
            holder.loadMoreSubTv = (TextView) cv.findViewById(R.id.comment_child_loadmore);
            holder.loadMoreSubProBar = (ProgressBar) cv.findViewById(R.id.comment_child_loadmore_pro);
            holder.childLiistView = (ChildLiistView) cv
                    .findViewById(R.id.child_listview);
            ImageUtil.initIv2RoundCorner(holder.creatorIcon);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            cv = convertView;
        }
        // Every field is rebound on each call, because a recycled row still holds the previous
        // comment's values and listeners.
        final NoteComment comment = list.get(position);
        SimpleUser creator = comment.getCreator();
        // A missing creator blanks the name, so the name from a recycled row never stays.
        holder.creatorNameTv.setText(creator != null ? creator.getName() : "");
        holder.createTimeTv.setText(TimeUtil.formatNoteTime(comment.getCreateTime()));
        // A null result means there are no highlight keys, so the plain content is shown instead.
        SpannableStringBuilder builder = formatHightlightText(comment.getContent());
        if(builder != null) {
            holder.contentTv.setText(builder);
        } else holder.contentTv.setText(comment.getContent());
        // Shows the default chat icon when the creator or its icon is missing.
        thePicShowLogic(holder.creatorIcon, R.drawable.icon_singlechat, creator != null ? creator.getIcon() : null);
        final int getcNum = comment.getcNum();
        final SortedMap<String, NoteComment> childList = comment.getSubCommentsList();
        if (childList != null && childList.size() > 0) {
            holder.childLiistView.setVisibility(View.VISIBLE);
            // A new child adapter is made on each bind, with the same handler and keys, so replies
            // send their own messages and use the same coloring.
            NoteCommentChildAdapter childAdapter = new NoteCommentChildAdapter(cx, childList, handler, hightlisthKeyList);
            holder.childLiistView.setAdapter(childAdapter);

            // Load-more appears only when cNum is 2 or more and the reply data is not marked done.
            // For example, cNum 5 with data not done shows it, while cNum 1 hides it whatever the
            // flag says.
            if(getcNum < 2) {
                holder.loadMoreSubTv.setVisibility(View.GONE);
            } else {
                if(comment.isSubCommentDataDone()) holder.loadMoreSubTv.setVisibility(View.GONE);
                else holder.loadMoreSubTv.setVisibility(View.VISIBLE);
            }
            // The text and spinner are set even when the tap target is hidden, so they are already
            // right if it is shown on a later bind.
            if(loadingMoreParentCList.contains(comment.getId())) {
                holder.loadMoreSubTv.setText(R.string.note_comment_sublist_loadmore_loading);
                holder.loadMoreSubProBar.setVisibility(View.VISIBLE);
            } else {
                holder.loadMoreSubTv.setText(R.string.note_comment_sublist_loadmore);
                holder.loadMoreSubProBar.setVisibility(View.GONE);
            }
            // The header count is read at bind time so listener positions can be shifted to
            // childList indexes. With one header, position 3 maps to reply 2, and position 0, the
            // header, is ignored.
            final int headCounts = holder.childLiistView.getHeaderViewsCount();
            holder.childLiistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position >= 0 && position < childList.size() + headCounts) {
                        int index = position - headCounts;
                        if(index >= 0) {
                            if (childList!=null && childList.size()>0 && index < childList.size()) {
                                NoteComment  sub = childList.get(index);
                                Message msg = handler.obtainMessage();
                                msg.what = 28;
                                msg.obj = sub;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                    // Returns true even when no reply matched, so the child list always consumes
                    // the long press.
                    return true;
                }
            });
        } else {
            // All three are hidden when there are no replies, so a recycled row cannot keep
            // showing another comment's replies or spinner.
            holder.childLiistView.setVisibility(View.GONE);
            holder.loadMoreSubTv.setVisibility(View.GONE);
            holder.loadMoreSubProBar.setVisibility(View.GONE);
        }

        // One listener is shared by the reply area, the name and the content, so each sends the
        // same message with this row's comment.
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.obj = comment;
                msg.what = 25;// 点击
                handler.sendMessage(msg);
            }
        };

        holder.replyImgLayout.setOnClickListener(onClickListener);
        holder.creatorNameTv.setOnClickListener(onClickListener);

        // Takes focus on press and returns false, so the event still reaches the click listener
        // set below.
        holder.contentTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.comment_tv) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.requestFocus();
                    }
                }
                return false;
            }
        });
        holder.contentTv.setOnClickListener(onClickListener);

        holder.creatorIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The creator is read at tap time; without one the tap does nothing.
                SimpleUser creator = comment.getCreator();
                if (creator == null) return;
                Intent intent = new Intent(cx, UserProfileActivity.class);
                intent.putExtra("userId", creator.getId());
                intent.putExtra("chatInChat", true);
                cx.startActivity(intent);
            }
        });

        // The long-press listener sits on the whole row, so a long press anywhere outside the
        // reply list reports this comment.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Message msg = handler.obtainMessage();
                msg.obj = comment;
                msg.what = 27;// 长按
                handler.sendMessage(msg);
                return true;
            }
        };
        holder.rootView.setOnLongClickListener(onLongClickListener);
        holder.loadMoreSubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.obj = comment;
                msg.what = 29;// 更多回复
                handler.sendMessage(msg);
            }
        });
        return cv;
    }

    /**
     * Sets the default image first, so a recycled view never shows the previous user's avatar
     * while the new one loads. The loader is called only for a non-null, non-empty icon.
     */
    private void thePicShowLogic(ImageView creatorIcon, int defLogIcon, String icon) {
        creatorIcon.setImageResource(defLogIcon);
        if(icon!=null&&!"".equals(icon)){

            // The raw icon value goes through DataUtil.formatImageUrl before it is used as the
            // request URL.
            String formatImageUrl = DataUtil.formatImageUrl(icon);
            ImageOptions imageOption = new ImageOptions.Builder()
                    .targetView(creatorIcon)
                    .placeHodler(defLogIcon)
                    .url(formatImageUrl)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(cx, imageOption);
        }
    }

    /**
     * Colors every match of every key red. Each key is matched literally, so characters such as
     * '.' or '*' match only themselves. Returns null when there are no keys, and the caller then
     * sets the plain text.
     */
    private SpannableStringBuilder formatHightlightText(String content) {
        if(hightlisthKeyList != null && hightlisthKeyList.size()!=0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);

            // Later keys add spans over earlier ones, so overlapping matches are all red. Offsets
            // found in content are valid in builder because builder starts as a copy of the same
            // text.
            for(String hightlightKey : hightlisthKeyList) {
                Pattern pattern = Pattern.compile(Pattern.quote(hightlightKey));
                Matcher matcher = pattern.matcher(content);
                while (matcher.find()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return builder;
        }
        return null;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        View rootView;
        RoundedImageView creatorIcon;
        TextView creatorNameTv;
        TextView createTimeTv;
        RelativeLayout replyImgLayout;
        ImageView replyImg;
        TextView replyNoTv;
        AcuTextView contentTv;
        ChildLiistView childLiistView;
        TextView loadMoreSubTv;
        ProgressBar loadMoreSubProBar;
    }
}
