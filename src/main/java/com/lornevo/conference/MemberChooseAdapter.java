/*
 * Binds a list of contacts and groups to a RecyclerView for choosing conference members. User rows
 * show a checkbox, checked when the user is in the runtime's selection list or has a key in
 * TCRuntime's room video-track map. The checkbox is disabled for the logged-in user, and group
 * rows hide it. Row clicks go to the one listener set through addOnSelectionListener. select()
 * updates an item and sends its new state as a payload, so only the checkbox is redrawn.
 */
package com.lornevo.conference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.calviren.views.webrtc.TCRuntime;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MemberChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContactUserGroup> list;
    private final Context mContext;
    /**
     * The logged-in user, read once at construction. bindData compares ids with it to lock that
     * user's checkbox.
     */
    private final SimpleUser loginer;

    /**
     * Replaces the backing list without notifying the RecyclerView, so the caller has to trigger a
     * refresh.
     */
    public void setList(List<ContactUserGroup> list) {
        this.list = list;
    }

    public MemberChooseAdapter(List<ContactUserGroup> list, Context context) {
        this.list = list;
        mContext = context;
        loginer = Runtime.getInstance().getCurrentUser();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a full bind. Otherwise the first payload is the Boolean
        // passed by select(), and only the checkbox changes.
        if (payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            MemberViewHolder mHolder = (MemberViewHolder) holder;
            mHolder.mCheckBox.setChecked((boolean) payloads.get(0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.memeber_select_item, viewGroup, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((MemberViewHolder)viewHolder).bindData(list.get(position), position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mGroupNumberChooseItemRoundImg;
        private TextView mGroupNumberChooseItemNameTv;
        private TextView mTvTitle;
        private CheckBox mCheckBox;

        MemberViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(com.lornevo.acuchat.R.id.tv_title);
            mGroupNumberChooseItemRoundImg = (RoundedImageView) itemView.findViewById(R.id.group_number_choose_item_roundImg);
            mGroupNumberChooseItemNameTv = (TextView) itemView.findViewById(R.id.group_number_choose_item_nameTv);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            ImageUtil.initIv2RoundCorner(mGroupNumberChooseItemRoundImg);

            // getLayoutPosition is read at click time, so the listener gets the item currently
            // shown in that row. A listener must be set before any row is clicked.
            itemView.setOnClickListener(v -> {
                int pos = getLayoutPosition();
                    onSelectionListener.onClick(list.get(pos), v, pos);
            });
        }

        void bindData(ContactUserGroup mData, int position) {
                mTvTitle.setVisibility(View.GONE);

                int placeHolder;
                String iconStr;
                if (mData.getType() == ContactUserGroup.VIEWTYPE_USER) {
                    mGroupNumberChooseItemNameTv.setText(mData.getName());
                    iconStr = mData.getIcon();
                    placeHolder = R.drawable.icon_singlechat;
                    mCheckBox.setVisibility(View.VISIBLE);
                    // List membership uses the item's equals. The video-track map is checked by
                    // user id, so either source alone checks the box.
                    if (Runtime.getInstance().getSelectionList().contains(mData) || TCRuntime.roomVideoTrack.containsKey(mData.getId())){
                        mCheckBox.setChecked(true);
                    }else {
                        mCheckBox.setChecked(false);
                    }
                    if (mData.getId().equals(loginer.getId())){
                        mCheckBox.setEnabled(false);
                    }else {
                        mCheckBox.setEnabled(true);
                    }
                } else {
                    // Group rows with ugType 10 have their name overwritten on the data item
                    // itself, so the fixed label stays in the list.
                    if (mData.getUgType() == 10){
                        mData.setName("Joined Users");
                    }
                    mGroupNumberChooseItemNameTv.setText(mData.getName());
                    iconStr = mData.getIcon();
                    placeHolder = R.drawable.icon_groupchat;
                    mCheckBox.setVisibility(View.INVISIBLE);
                }

                thePicShowLogic(mGroupNumberChooseItemRoundImg, placeHolder, iconStr);
            }

    }

    /**
     * The placeholder is set first, so a reused view drops the previous row's image before loading
     * begins. A null or empty icon leaves only the placeholder.
     */
    private void thePicShowLogic(ImageView iv, int placeHolder, String iconStr) {
        iv.setImageResource(placeHolder);
        if (iconStr != null && !"".equals(iconStr)) {
            String imgUrl = DataUtil.formatImageUrl(iconStr);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(placeHolder)
                    .url(imgUrl).withCustomHeader(true).build();
            AcuImageLoader.getInstance().loadImage(mContext, imageOptions);
        }
    }

    public interface OnSelectionListener {
        void onClick(ContactUserGroup user, View view, int pos);

        void onLongClick(ContactUserGroup user, View view, int pos);
    }

    private OnSelectionListener onSelectionListener;

    /**
     * Updates the model, then passes the flag as a payload, so the three-argument onBindViewHolder
     * sets only the checkbox.
     */
    public void select(boolean select, int pos) {
        list.get(pos).setSelect(select);
        notifyItemChanged(pos, select);
    }

    public void addOnSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    private int getSectionForPosition(int position) {
        String pinyin = PinyinUtils.getPingYin(list.get(position).getName());
        return pinyin.toUpperCase().charAt(0);
    }

    private int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String pinyin = PinyinUtils.getPingYin(list.get(i).getName());
            int firstChar = pinyin.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }

        }
        return -1;
    }
}
