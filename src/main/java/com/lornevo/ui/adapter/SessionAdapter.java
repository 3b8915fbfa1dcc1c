package com.lornevo.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

/**
 * Session list adapter. Rows are bound by position from TopicEntity values in a SortedMap, and row
 * clicks are reported to the Handler given at construction.
 */
public class SessionAdapter extends BaseAdapter {
	// Declare Variables
	private final static String TAG="SessionAdapter";
	private SortedMap<String,TopicEntity> list;
	private Context context;
	private LayoutInflater mInflater;
	private SimpleUser loginer;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private Handler handler;
	private boolean isShowUnreadNum=true;

	public SessionAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mInflater = LayoutInflater.from(context);
		loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
	}

	/**
	 * Replaces the backing map only; the list shows the new data after notifyDataSetChanged().
	 */
	public void setSesseionData(SortedMap<String, TopicEntity> list) {
		this.list = list;
	}

	/**
	 * When false, no row shows an unread badge.
	 */
	public void isShowUnreadNum(boolean show){
		this.isShowUnreadNum=show;
	}

	@Override
	public int getCount() {
		// A null or empty map yields zero rows, so getView is never asked for a position.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * Values from getItemViewType must lie in 0..1 so each recycled row comes back as a view of
	 * the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		TopicEntity tm = list.get(position);
		if (tm != null) {
		}
		return TYPE_2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		TopicEntity te = list.get(position);
		int type = getItemViewType(position);
		// Rows are inflated only once and then reuse their ViewHolder, so every field below must
		// be set on each bind or values from another session stay on screen.
		if (rowView == null) {
			switch (type) {
			case TYPE_1:
				rowView = new View(context);
				break;
			case TYPE_2:
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.session_item, null);
				holder.rootLayout = (RelativeLayout) rowView
						.findViewById(R.id.teitem_root_layout);
				holder.unreadNum = (TextView) rowView
						.findViewById(R.id.session_unread_tv);
				holder.sessionIcon = (ImageView) rowView
						.findViewById(R.id.session_icon_iv);
				holder.roundFrameIv = (ImageView) rowView
						.findViewById(R.id.round_frame_iv);
				holder.newNoteIv = (ImageView) rowView
						.findViewById(R.id.newnote_iv);
				holder.locationIv = (ImageView) rowView
						.findViewById(R.id.telist_locaton_iv);
				holder.detrustIv = (ImageView) rowView
						.findViewById(R.id.telist_destruct_iv);
				holder.disturbIv = (ImageView) rowView
						.findViewById(R.id.telist_disturb_iv);
				holder.titleTv = (TextView) rowView
						.findViewById(R.id.session_title_tv);
				holder.lastMsgTv = (TextView) rowView
						.findViewById(R.id.session_lastmsgstr);
				holder.timeTv = (TextView) rowView
						.findViewById(R.id.session_time);
				rowView.setTag(holder);
				break;
			}
		} else {
			Object obj = rowView.getTag();
			switch (type) {
			case TYPE_2:
				holder = (ViewHolder) obj;
				break;
			}
		}

		if (type == TYPE_2) {
			// The badge counts both stored and temporary unread messages.
			int unReadNumber = te.getUnread() + te.getTempUnread();
			String teName = null;
			if (te.getTitle() != null) {
				teName = te.getTitle();
			} else {
				teName = DataUtil.getTeTileLogical(te, loginer);
			}

			Long timeStemp = null;
			// A zero latest-message time counts as missing and falls back to the update time.
			if (te.getLatestMessageTime() != null && te.getLatestMessageTime().longValue() != 0) {
				timeStemp = te.getLatestMessageTime();
			} else {
				timeStemp = te.getUpdateTime();
			}
			holder.timeTv.setText(TimeUtil.formatTime(timeStemp));

			int showLocationVisiable = te.getPerm().getReportLocation() == 1 ? View.VISIBLE
					: View.GONE;
			holder.locationIv.setVisibility(showLocationVisiable);
			int showDestructVisiable = te.getPerm().getDestructMessage() == 1 ? View.VISIBLE
					: View.GONE;
			holder.detrustIv.setVisibility(showDestructVisiable);
			int showDisturbVisiable = com.lornevo.runtime.Runtime.getInstance()
					.getDoNotDisturbSet().contains(te.getId()) ? View.VISIBLE : View.GONE;
			holder.disturbIv.setVisibility(showDisturbVisiable);
			// Reads back the visibilities set above, so it must come after them. Each shown icon
			// takes 27 from the title width.
			int teIconSize = holder.locationIv.getVisibility() == View.VISIBLE ? 27 : 0;
			teIconSize += holder.detrustIv.getVisibility() == View.VISIBLE ? 27 : 0;
			teIconSize += holder.disturbIv.getVisibility() == View.VISIBLE ? 27 : 0;
			float showSize = Utils.getTextDrawnSize(holder.timeTv, holder.timeTv
					.getText().toString());
			// Example: two icons shown and a time text measured over 100 give 54 + 20 + 60 = 134
			// taken off AppBuffer.MAX_ME_CHATTEXT_LENGTH.
			int exSize = showSize > 100 ? 60 : 0;

			Utils.setMaxTvLength(holder.titleTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH
					- teIconSize - 20 - exSize);
			LogEx.d(TAG, teName + "show= "
					+ (AppBuffer.MAX_ME_CHATTEXT_LENGTH - teIconSize - 20 - exSize)
					+ "teIcSize= " + teIconSize + " exSize= " + exSize);
			holder.titleTv.setText(teName);
			// Robot sessions never show an unread badge.
			if (te.getType().startsWith("robot")) {
				holder.unreadNum.setVisibility(View.GONE);
			} else {
				if (unReadNumber > 0 && isShowUnreadNum) {
					// For example, 42 shows "42" and 150 shows "99+".
					String newStr = unReadNumber > 99 ? "99+" : ""
							+ unReadNumber;
					holder.unreadNum.setVisibility(View.VISIBLE);
					holder.unreadNum.setText(newStr);
				} else {
					holder.unreadNum.setVisibility(View.GONE);
				}
			}

			// 会话的最后一句话的显示
			if (te.getType().startsWith("robot")) {
				holder.lastMsgTv.setVisibility(View.GONE);
			} else {
				String lastMsgStr = null;
				// Self-destructing sessions show a fixed string instead of content, and only when
				// both sequences are known. Otherwise the line is cleared.
				if (te.getPerm().getDestructMessage() == 1) {
					if (te.getCurrentSequence() != null && te.getLastestSequence() != null) {
						lastMsgStr = context
								.getString(R.string.destrct_te_lastword_show);
					}
				}else {
					lastMsgStr = DataUtil.getLastShowWord(context, te);
				}

				if (lastMsgStr != null) {
					holder.lastMsgTv.setText(lastMsgStr);
				} else {
					// Clears text left from a recycled row.
					holder.lastMsgTv.setText("");
				}
			}

			// Pinned sessions get the top selectors. Both branches set both backgrounds so a
			// recycled row never keeps the other style.
			if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(te.getId())) {
				holder.rootLayout
						.setBackgroundResource(R.drawable.session_item_top_selector);
				holder.roundFrameIv
						.setBackgroundResource(R.drawable.round_frame_top_selector);

			} else {
				holder.rootLayout
						.setBackgroundResource(R.drawable.session_item_selector);
				holder.roundFrameIv
						.setBackgroundResource(R.drawable.round_frame_selector);
			}
			// 设置背景点击效果
			setClickEventOnView(holder.rootLayout, te);
			setLongClickEventOnView(holder.rootLayout);

			int defaultIcon = DataUtil.getTeDefaultIcon(te);
			// Location alerts show a fixed local icon and skip the image loader.
			if (R.drawable.location_alert == defaultIcon) {
				holder.sessionIcon.setImageResource(R.drawable.location_alert);
			} else {
				thePicShowLogic(te, holder.sessionIcon, defaultIcon);
			}
		}
		return rowView;
	}

	/**
	 * Sends what 169 with the bound TopicEntity as obj. Set again on every bind so a recycled row
	 * reports its current entity, not the one it was built for.
	 */
	private void setClickEventOnView(View v, final TopicEntity te) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = te;
					msg.what = 169;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Sends an empty what 170. Returning false leaves the long press unconsumed, so the click
	 * listener also runs on release.
	 */
	private void setLongClickEventOnView(View v) {
		v.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (handler != null) {
					handler.sendEmptyMessage(170);
				}
				return false;
			}
		});
	}

	/**
	 * The default icon goes in first so a recycled row never shows the previous session's picture
	 * while the remote one loads. A null or empty icon loads nothing more.
	 */
	private void thePicShowLogic(TopicEntity te, ImageView iv,
								 int defaultResId) {
		iv.setImageResource(defaultResId);

		// "locationalert" sessions keep only the default icon.
		if ("locationalert".equals(te.getType())) { // 专门对位置跳警做逻辑
			return;
		}

		String icon = DataUtil.getTeIconLogical(te, loginer);
		if (icon != null && !"".equals(icon)) {
			String url;
			// Relative icon paths go through formatImageUrl; values starting with "http" are used
			// as they are.
			if (!icon.startsWith("http")) {
				url = DataUtil.formatImageUrl(icon);
			} else {
				url = icon;
			}
			ImageOptions options = new ImageOptions.Builder().targetView(iv)
					.placeHodler(defaultResId).url(url).withCustomHeader(true).build();
			AcuImageLoader.getInstance().loadImage(context, options);
		}
	}


	class ViewHolder{
		TextView unreadNum;
		ImageView sessionIcon;
		ImageView newNoteIv;
		TextView titleTv;
		TextView lastMsgTv;
		TextView timeTv;
		ImageView locationIv;
		ImageView detrustIv;
		ImageView disturbIv;
		RelativeLayout rootLayout;
		ImageView roundFrameIv;
	}

}
