/*
 * Shows a list of ContactUserGroup entries as rows with a portrait, a name, a checkbox and a
 * title. onCreateViewHolder inflates each row, and MemberViewHolder attaches a click handler that
 * passes the tapped item and its position to the listener set through addOnSelectionListener. A
 * full bind goes through bindData, which picks a default icon by type and then asks the image
 * loader for the remote portrait. select stores the flag on the item and passes it as a payload,
 * so the payload bind only updates the checkbox. The click handler calls the listener directly, so
 * addOnSelectionListener must be called before rows can be tapped.
 */
package com.lornevo.activities.memchoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.conference.PinyinUtils;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MemberAtChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContactUserGroup> list;
    private final Context mContext;
    private final SimpleUser loginer;
    private OnSelectionListener onSelectionListener;


    /**
     * Only swaps the reference, with no notify call, so RecyclerView keeps showing the old rows
     * until a notify method runs.
     */
    public void setList(List<ContactUserGroup> list) {
        this.list = list;
    }

    public MemberAtChooseAdapter(List<ContactUserGroup> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        this.loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
    }


    /**
     * Payloads here come from select, so the first one is cast to Boolean. For example,
     * select(true, 3) leads to notifyItemChanged(3, true), payloads [true] and a checked box,
     * while the name and portrait are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() != 0) {
            MemberAtChooseAdapter.MemberViewHolder viewHolder = (MemberAtChooseAdapter.MemberViewHolder) holder;
            viewHolder.mCheckBox.setChecked((Boolean) payloads.get(0));
        } else {
            // An empty payload list means a normal change or first display, so the row gets a full
            // bind.
            onBindViewHolder(holder,position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.memeber_select_item, viewGroup, false);
        MemberViewHolder holder = new MemberViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MemberViewHolder holder = (MemberViewHolder) viewHolder;
        ContactUserGroup user = list.get(i);
        holder.bindData(user, i);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * The default drawable is set first so that a recycled row never keeps the previous user's
     * portrait while the remote image loads. A null or empty icon stops here and leaves the
     * default in place.
     */
    private void thePicShowLogic(ImageView memberMemberPortraitImg, int defPic, String icon) {
        memberMemberPortraitImg.setImageResource(defPic);
        if (icon != null && !"".equals(icon)) {
            icon = DataUtil.formatImageUrl(icon);

            //targetView 目标imageview，placeHodler 默认本地资源图片，url 头像的url地址，withCustomHeader 是否使用自定义请求头
            ImageOptions builder = new ImageOptions.Builder()
                    .targetView(memberMemberPortraitImg)
                    .placeHodler(defPic)
                    .url(icon)
                    .withCustomHeader(true).build();
            AcuImageLoader.getInstance().loadImage(mContext, builder);
        }
    }

    /**
     * The flag is written to the model before notifying, so a later full bind or click sees the
     * same selection.
     */
    public void select(boolean tag, int pos) {
        list.get(pos).setSelect(tag);
        notifyItemChanged(pos, tag);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private RoundedImageView mGroupNumberChooseItemRoundImg;
        private TextView mGroupNumberChooseItemNameTv;
        private CheckBox mCheckBox;

        MemberViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(com.lornevo.acuchat.R.id.tv_title);
            mGroupNumberChooseItemRoundImg = itemView.findViewById(R.id.group_number_choose_item_roundImg);
            mGroupNumberChooseItemNameTv = itemView.findViewById(R.id.group_number_choose_item_nameTv);
            mCheckBox = itemView.findViewById(R.id.checkBox);
            //圆角
            ImageUtil.initIv2RoundCorner(mGroupNumberChooseItemRoundImg);
            //每个小人
            itemView.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind time, so the
                // item looked up matches the row on screen after inserts or removals.
                int position = getLayoutPosition();
                ContactUserGroup user = list.get(position);
                onSelectionListener.onClick(user, v, position);
            });
        }

        /**
         * A full bind always hides the checkbox and title. A user gets the single-chat default
         * icon and everything else the group icon. When ugType is 10, the name is overwritten on
         * the list item itself, so the new name stays on that object after this bind.
         */
        void bindData(ContactUserGroup contactUserGroup, final int position) {
            mCheckBox.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            String icon;
            int defPic;
            if (contactUserGroup.getType() == ContactUserGroup.VIEWTYPE_USER) {
                mGroupNumberChooseItemNameTv.setText(contactUserGroup.getName());
                icon = contactUserGroup.getIcon();
                defPic = R.drawable.icon_singlechat;
            } else {
                if (contactUserGroup.getUgType() == 10) {
                    contactUserGroup.setName("Joined Users");
                }
                mGroupNumberChooseItemNameTv.setText(contactUserGroup.getName());
                icon = contactUserGroup.getIcon();
                defPic = R.drawable.icon_groupchat;
            }
            // Both branches leave icon and defPic set, so every bind goes through the same image
            // path.
            thePicShowLogic(mGroupNumberChooseItemRoundImg, defPic, icon);
        }
    }

    public void addOnSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    /**
     * Returns the first character of the upper-cased pinyin of the item's name as an int. The name
     * must produce non-empty pinyin, or charAt(0) throws.
     */
    private int getSectionForPosition(int position) {
        return PinyinUtils.getPingYin(list.get(position).getName()).toUpperCase().charAt(0);
    }

    /**
     * Linear scan that returns the first index whose upper-cased pinyin starts with the given
     * character code, or -1 when none matches. For example, section 66 ('B') returns the first
     * item whose pinyin begins with B.
     */
    private int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            char sortStr = PinyinUtils.getPingYin(list.get(i).getName()).toUpperCase().charAt(0);
            if (sortStr == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only onClick is called from this adapter, by the row click handler.
     */
    public interface OnSelectionListener {
        void onClick(ContactUserGroup user, View v, int pos);

        void onLongClick(ContactUserGroup user, View v, int pos);
    }
}
