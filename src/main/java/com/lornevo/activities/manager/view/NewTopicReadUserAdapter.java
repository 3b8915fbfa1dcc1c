/*
 * RecyclerView adapter for reader rows. Each row inflates topicread_item, shows the user's name in
 * fake bold with a length limit and loads the user's icon, and taps and long presses are forwarded
 * to a ReaderClickListener. It reads from the list reference it was given, so rows added to that
 * list by the caller appear after a notify call.
 */
package com.lornevo.activities.manager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.List;

public class NewTopicReadUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SimpleUser> list;
    private LayoutInflater mInflater;

    private Context context;
    private ReaderClickListener mReaderClickListener;

    /**
     * The list is kept as given rather than copied; the activity relies on this by appending to
     * it.
     */
    NewTopicReadUserAdapter(Context context, List<SimpleUser> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setDataList(List<SimpleUser> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = mInflater.inflate(R.layout.topicread_item, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bindData(list.get(i));
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so the same id can refer to different users after the
        // list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return list != null ? list.size() : 0;
    }


    private void thePicShowLogic(final ImageView iv, String iconStr) {
        // The placeholder is set first so a recycled view does not keep the previous user's
        // picture while the new image loads.
        iv.setImageResource(R.drawable.icon_singlechat);

        String newIcon;
        // A null or empty icon is replaced by a fixed path string instead of being formatted, so
        // the loader always gets a non-empty URL.
        if (iconStr == null || "".equals(iconStr)) {
            newIcon = "/iconisnull";
        } else {
            newIcon = DataUtil.formatImageUrl(iconStr);
        }

        AcuImageLoader.getInstance().loadImage(context, new ImageOptions.Builder()
                .targetView(iv)
                .placeHodler(R.drawable.icon_singlechat)
                .url(newIcon)
                .withCustomHeader(true)
                .build());
    }
    void setReaderClickListener(ReaderClickListener readerClickListener) {
        mReaderClickListener = readerClickListener;
    }

    public interface ReaderClickListener {
        void onClick(SimpleUser simpleUser);

        boolean onLongClick(SimpleUser simpleUser);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameTv;

        ViewHolder(View convertView) {
            super(convertView);
            icon = convertView.findViewById(R.id.icon_iv);
            nameTv = convertView.findViewById(R.id.name);
            // Caps the name shown in this view at AppBuffer.MAX_ME_CHATTEXT_LENGTH.
            Utils.setMaxTvLength(nameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);

            convertView.setOnClickListener(v -> {
                // The position is read at click time because the view may have been rebound;
                // NO_POSITION during layout changes is skipped so list.get is never called with
                // -1.
                int position = getAdapterPosition();
                if(mReaderClickListener != null && position != RecyclerView.NO_POSITION){
                    mReaderClickListener.onClick(list.get(position));
                }

            });
            convertView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if(mReaderClickListener != null && position != RecyclerView.NO_POSITION){
                   // The listener decides whether the long press is consumed; without a listener
                   // it is not.
                   return mReaderClickListener.onLongClick(list.get(position));
                }
                return false;
            });
        }

        void bindData(SimpleUser user){
            String name = user.getName();
            String iconUrl = user.getIcon();

            nameTv.setText(name);
            // Applied on every bind so each recycled row draws the name bold.
            nameTv.getPaint().setFakeBoldText(true);
            thePicShowLogic(icon, iconUrl);
        }
    }
}
