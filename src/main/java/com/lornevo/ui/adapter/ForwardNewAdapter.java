/*
 * Shows topics for forwarding. Each row has a check mark, a title, the latest time, a last-message
 * preview, status icons and an avatar. setSesseionData must be called before rows are shown. It
 * sets both the full backup map and the displayed map. The filter later replaces only the
 * displayed map with matches taken from the backup. Selection lives in teList, which the caller
 * owns. The adapter only reads teList, to draw the marks and enforce a limit of 10. Tapping a mark
 * posts CHECKTOPIC with the topic id so the handler can update that list.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.TimeUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.util.SortedMap;

/**
 * Lists topics for forwarding. A topic can be marked by tapping its check mark, and titles can
 * be filtered by a text query.
 */
public class ForwardNewAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "SessionAdapter";


    private Handler handler;
    private boolean isShowUnreadNum = true;

    private Context context;
    private LayoutInflater mInflater;
    private SortedMap<String, TopicEntity> backupList;
    private SortedMap<String, TopicEntity> list;
    private SimpleUser loginer;
    /**
     * Ids of the topics currently checked. The adapter never modifies this list.
     */
    private ArrayList<String> teList;
    private ContactFilter mFilter;

    public ForwardNewAdapter(Context context, Handler handler, ArrayList<String> teList) {
        super();
        this.context = context;
        this.handler = handler;
        this.teList = teList;
        this.mInflater = LayoutInflater.from(context);
        loginer = Runtime.getInstance().getCurrentUser();
    }

    /**
     * Both fields point at the same map. An empty filter query hands back backupList, and
     * non-empty queries build a new map, so the full data is never altered by filtering.
     */
    public void setSesseionData(SortedMap<String, TopicEntity> list) {
        this.backupList = list;
        this.list = list;
    }

    @Override
    public int getCount() {

        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public TopicEntity getItem(int position) {

        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Fetched before the holder is set up so the click listener below can capture this row's
        // entity.
        TopicEntity entity = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.forwardnew_item, null);

            holder.checkIv = (ImageView) convertView.findViewById(R.id.forwardnew_checkIv);
            holder.roundImg = (RoundedImageView) convertView.findViewById(R.id.forwardnew_iconIv);
            ImageUtil.initIv2RoundCorner(holder.roundImg);
            holder.nameTv = (TextView) convertView.findViewById(R.id.forwardnew_teamNameTv);
            holder.teamNoTv = (TextView) convertView.findViewById(R.id.forwardnew_teamNoTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.forwardnew_timeTv);
            holder.lastMsgTv = (TextView) convertView.findViewById(R.id.forwardnew_lastmsgstr);
            holder.locationIv = (ImageView) convertView.findViewById(R.id.forwardnew_locationIv);
            holder.destructIv = (ImageView) convertView.findViewById(R.id.forwardnew_destructIv);
            holder.disturbIv = (ImageView) convertView.findViewById(R.id.forwardnew_disturbIv);
            holder.topIv = (ImageView) convertView.findViewById(R.id.forwardnew_item_top);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reinstalled on every bind so a recycled row's check mark acts on the topic now shown.
        holder.checkIv.setOnClickListener(v -> {
            // Unchecking is always allowed. With 10 ids selected, tapping a checked topic passes,
            // but tapping an unchecked one shows the limit toast. With 9 selected, an unchecked
            // tap passes. The drawable flips immediately, based on teList before the handler runs.
            if (teList.size() < 10 || teList.contains(entity.getId())) {
                if (teList.contains(entity.getId())) {
                    v.setBackgroundResource(R.drawable.unchecked_mark);
                } else {
                    v.setBackgroundResource(R.drawable.checked_mark);
                }
                Message msg = handler.obtainMessage();
                msg.what = TopicForwardNewActivity.CHECKTOPIC;
                msg.obj = entity.getId();
                handler.sendMessage(msg);
            } else {
                Toast.makeText(context, context.getString(R.string.share_te_no_notice), Toast.LENGTH_SHORT).show();
            }
        });
        // Redrawn from teList on each bind so recycled rows do not keep another topic's mark.
        if (teList.contains(entity.getId())) {
            holder.checkIv.setBackgroundResource(R.drawable.checked_mark);
        } else {
            holder.checkIv.setBackgroundResource(R.drawable.unchecked_mark);
        }
        // An explicit title wins. Otherwise a title is derived from the topic and the logged-in
        // user.
        String title = entity.getTitle() != null ? entity.getTitle() : DataUtil.getTeTileLogical(entity, loginer);
        holder.nameTv.setText(title);
        Long latestTime;
        // A null or zero latest-message time falls back to the topic's update time.
        if (entity.getLatestMessageTime() != null && entity.getLatestMessageTime() != 0) {
            latestTime = entity.getLatestMessageTime();
        } else {
            latestTime = entity.getUpdateTime();
        }
        holder.timeTv.setText(TimeUtil.formatTime(latestTime));
        // Topics whose type starts with "robot" get no preview line.
        if (entity.getType().startsWith("robot")) {
            holder.lastMsgTv.setVisibility(View.GONE);
        } else {
            String lastword;
            // Self-destructing topics show a fixed placeholder instead of message content. The
            // placeholder appears only when both sequence values are known; otherwise the preview
            // is empty.
            if (entity.getPerm().getDestructMessage() == 1) {
                if (entity.getCurrentSequence() != null && entity.getLastestSequence() != null) {
                    lastword = context.getString(R.string.destrct_te_lastword_show);
                } else {
                    lastword = null;
                }
            } else {
                lastword = DataUtil.getLastShowWord(context, entity);
            }
            if (lastword != null) {
                holder.lastMsgTv.setText(EmojiUtil.handlerEmojiText(lastword, context, (int) holder.lastMsgTv.getTextSize()));
            } else {
                // Cleared explicitly so a recycled row does not show the previous topic's preview.
                holder.lastMsgTv.setText("");
            }
        }

        int reportLoc = entity.getPerm().getReportLocation() == 1 ? View.VISIBLE : View.GONE;
        holder.locationIv.setVisibility(reportLoc);

        int destrct = entity.getPerm().getDestructMessage() == 1 ? View.VISIBLE : View.GONE;

        holder.destructIv.setVisibility(destrct);


        // Do-not-disturb and pinned states come from the shared runtime, looked up by topic id.
        int disturb = Runtime.getInstance().getDoNotDisturbSet().contains(entity.getId()) ? View.VISIBLE : View.GONE;
        holder.disturbIv.setVisibility(disturb);
        int teTop = Runtime.getInstance().getTopDataMap().containsKey(entity.getId()) ? View.VISIBLE : View.GONE;
        holder.topIv.setVisibility(teTop);

        if (holder.locationIv.getVisibility() == View.VISIBLE) {

        } else if (holder.destructIv.getVisibility() == View.VISIBLE) {

        } else if (holder.disturbIv.getVisibility() == View.VISIBLE) {

        }
        // The default icon is computed first. It is used directly for some topics, or as the
        // placeholder while a remote icon loads.
        int pic = DataUtil.getTeDefaultIcon(entity);
        thePicShowLogic(entity, holder.roundImg, pic);

        return convertView;
    }

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new ContactFilter();
        }
        return mFilter;
    }

    private void setClickEventOnView(View v, final TopicEntity te) {
        v.setOnClickListener(v1 -> {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = te;
                msg.what = 169;
                handler.sendMessage(msg);
            }

        });
    }


    private void setLongClickEventOnView(View v) {

        v.setOnLongClickListener(v12 -> {
            if (handler != null) {
                handler.sendEmptyMessage(170);
            }
            return false;
        });
    }

    private void thePicShowLogic(TopicEntity session, ImageView iv, int pic) {
        if ("locationalert".equals(session.getType())) {
            iv.setImageResource(pic);
        } else {
            String href = DataUtil.getTeIconLogical(session, loginer);
            if (href != null && !"".equals(href)) {
                if (!href.startsWith("http")) {
                    href = DataUtil.formatImageUrl(href);
                }

                AcuImageLoader.getInstance().loadImage(context, new ImageOptions.Builder()
                        .targetView(iv)
                        .placeHodler(pic)
                        .url(href)
                        .withCustomHeader(true)
                        .build());
            } else {
                iv.setImageResource(pic);
            }
        }
    }


    static class ViewHolder {
        TextView nameTv;
        TextView teamNoTv;
        TextView timeTv;
        TextView lastMsgTv;
        ImageView locationIv;
        ImageView destructIv;
        ImageView disturbIv;
        ImageView checkIv;
        ImageView topIv;
        RoundedImageView roundImg;
    }

    /**
     * Per the Android Filter contract, performFiltering runs off the UI thread and publishResults
     * runs on it.
     */
    class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            SortedMap<String, TopicEntity> tes;
            // An empty or null query restores the full backup map itself, not a copy.
            if (TextUtils.isEmpty(charSequence)) {
                tes = backupList;
            } else {
                tes = new SortedMap<>();
                for (int i = 0; i < backupList.size(); i++) {
                    TopicEntity te = backupList.get(i);
                    String title;
                    if (te.getTitle() != null) {
                        title = te.getTitle();
                    } else {
                        title = DataUtil.getTeTileLogical(te, loginer);
                    }
                    // Matching lowercases or uppercases only the title, never the query. For the
                    // title "Team Alpha", the query "alpha" matches via the lowercase form and
                    // "ALPHA" via the uppercase form. The mixed-case query "Alpha" matches neither
                    // "team alpha" nor "TEAM ALPHA".
                    if (title != null && (title.toLowerCase().contains(charSequence) || title.toUpperCase().contains(charSequence))) {
                        tes.insert(0, te.getId(), te);
                    }
                }
            }
            results.values = tes;
            results.count = tes.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Only the displayed map is replaced. With zero matches the view is invalidated rather
            // than refreshed.
            list = (SortedMap<String, TopicEntity>) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
