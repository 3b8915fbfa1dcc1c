/*
 * Binds each NoteMessage in a position-indexed SortedMap to a recycled group_note_item row,
 * showing the creator, time, team tag, photo and video grids, text, attached files, location, link
 * preview and comment count. Most taps are not handled here: they become Message objects sent to
 * the supplied Handler, with `what` codes from NoteListFragment, while location, link, detail and
 * team taps start activities or the browser directly. A FloatingPopupWindow built on each arrow
 * tap offers filter, edit and delete, which also go back through the Handler. The nested
 * newListAdapter renders a note's file attachments. setData only swaps the map, so the caller must
 * call notifyDataSetChanged afterwards.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.fragment.GroupNoteTabActivity;
import com.lornevo.fragment.NoteListFragment;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.FloatingPopupWindow;
import com.lornevo.ui.MyGridView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class GroupNoteAdapter extends BaseAdapter {
	private static final String TAG = "GroupNoteAdapter";

	/**
	 * Set up in the constructor to format whole numbers only, with no fraction digits.
	 */
	private NumberFormat numberFormat;
	private Context cx;
	/**
	 * Receives every event a row forwards. It must be non-null, because the click listeners call
	 * obtainMessage on it.
	 */
	private Handler handler;
	/**
	 * Entries are read by int position. A null map is allowed: getCount then reports 0.
	 */
	private SortedMap< String, NoteMessage >  list;
	private CustomDialog dialog;
	/**
	 * Fixed at construction. It picks update time over create time, shows the team tag and "from"
	 * label, hides the comment count for comment-type rows, and is passed on to
	 * NoteDetailActivity.
	 */
	private boolean isFromTimeLine = false;
	/**
	 * Read on each arrow tap. It is given to the popup and decides whether the filter action sends
	 * SHOW_ALL or the creator's id.
	 */
	private boolean isShowOnly = false;
	private LayoutInflater mInflater;

	private String seeMoreText ;

	/**
	 * The inflater and the "see more" string are resolved once here, so getView does not repeat
	 * the lookup for each row.
	 */
	public GroupNoteAdapter(Context cx, Handler handler, SortedMap< String, NoteMessage > list, boolean isFromTimeLine) {
		super();
		this.cx = cx;
		this.handler = handler;
		this.list = list;
		this.isFromTimeLine = isFromTimeLine;
		mInflater = LayoutInflater.from(cx);
		seeMoreText = cx.getString(R.string.note_text_seemore);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
	}

	public void setIsShowOnly(boolean isShowOnly){//判断是否显示“只显示，只显示全部”
		this.isShowOnly = isShowOnly;
	}

	/**
	 * Only replaces the reference. Nothing is refreshed until the caller notifies the adapter.
	 */
	public void setData(SortedMap< String, NoteMessage > list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ?  list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty map instead of indexing into it.
		if(list != null && list.size() > 0) { 
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a note when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView: ");
		final NoteMessage noteMsg =  list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root element's layout parameters are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.group_note_item, null);

			holder.itemRootLayout = (LinearLayout) convertView.findViewById(R.id.group_note_item_root_layout);
			holder.creatorIcon = (RoundedImageView) convertView.findViewById(R.id.creator_icon_iv);
			ImageUtil.initIv2RoundCorner(holder.creatorIcon);
			holder.creatorNameTv = (TextView) convertView.findViewById(R.id.creator_name);
			holder.fromTv = (TextView) convertView.findViewById(R.id.note_tefromTv);

			holder.arrawLayout = (LinearLayout) convertView.findViewById(R.id.note_arrow_layout);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.group_note_share_layout);

			holder.shareIcon = (ImageView) convertView.findViewById(R.id.group_note_share_img);
			holder.notetimeTv = (TextView) convertView.findViewById(R.id.note_time);
			holder.noteTeNameTv = (TextView) convertView.findViewById(R.id.note_tename);

			holder.noteMediaLayout = (RelativeLayout) convertView.findViewById(R.id.note_media_layout);

			holder.photoGrid = (MyGridView) convertView.findViewById(R.id.group_note_item_photoGrid);
			holder.vedioGrid = (MyGridView) convertView.findViewById(R.id.group_note_item_vedioGrid);

			holder.noteContentTv = (TextView) convertView.findViewById(R.id.note_text);

			holder.noteLocationLayout = (RelativeLayout) convertView.findViewById(R.id.note_location_layout);
			holder.noteLocationTv = (TextView) convertView.findViewById(R.id.note_location);

			holder.spliteLine = convertView.findViewById(R.id.splite_line);

			holder.noteLinkLayout = (RelativeLayout) convertView.findViewById(R.id.note_link_layout);
			holder.noteLinkIcon = (ImageView) convertView.findViewById(R.id.note_link_icon);
			holder.noteLinkTitleTv = (TextView) convertView.findViewById(R.id.note_link_title);
			holder.noteLinkDetailTv = (TextView) convertView.findViewById(R.id.note_link_detail);
			holder.noteLinkDesc = (TextView) convertView.findViewById(R.id.note_link_desc);

			holder.noteCommentMarkTv = (TextView) convertView.findViewById(R.id.note_comment_mark_tv);
			holder.noteCommentNumImg = (ImageView) convertView.findViewById(R.id.group_note_comment_img);
			holder.noteComentNumTv = (TextView) convertView.findViewById(R.id.note_comment_num_tv);

			holder.filesLayout = (LinearLayout) convertView.findViewById(R.id.files_layout);
			holder.listview = (ChildLiistView) convertView.findViewById(R.id.filelistView);

			// Colours and the team-tag border are applied only when a row is inflated. This works
			// because oem_name is a resource and stays the same across recycled rows.
			if (TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
				holder.noteLocationTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));
				holder.noteLinkTitleTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));

				holder.noteTeNameTv.setBackgroundResource(R.drawable.bg_border_ored);
				holder.noteTeNameTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));
			} else {
				holder.noteLocationTv.setTextColor(cx.getResources().getColor(R.color.note_link_title_color));
				holder.noteLinkTitleTv.setTextColor(cx.getResources().getColor(R.color.note_link_title_color));

				holder.noteTeNameTv.setBackgroundResource(R.drawable.bg_border_blue);
				holder.noteTeNameTv.setTextColor(cx.getResources().getColor(R.color.note_team_color));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Comment-type entries hide the comment icon and the share controls. Other types restore
		// them on reuse.
		if (noteMsg.getType() == NoteMessage.TYPE_COMMENT) {
			holder.noteCommentNumImg.setVisibility(View.GONE);
			holder.shareIcon.setVisibility(View.GONE);
			holder.shareLayout.setVisibility(View.GONE);
		} else {
			holder.noteCommentNumImg.setVisibility(View.VISIBLE);
			holder.shareIcon.setVisibility(View.VISIBLE);
			holder.shareLayout.setVisibility(View.VISIBLE);
		}
		// Listeners are reattached on every bind so that a recycled row captures the current
		// noteMsg, not the one it was first inflated for.
		holder.itemRootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message msg = handler.obtainMessage();
				msg.what = NoteListFragment.CLICKED_ITEM_ROOT_EVENT;
				msg.obj = noteMsg;
				handler.sendMessage(msg);
			}
		});

		// All eight views share one installer, which decides what to do by comparing the tapped
		// view with the holder's fields.
		setOnclickListener(holder.noteTeNameTv, holder, noteMsg);
		setOnclickListener(holder.noteLocationLayout, holder, noteMsg);
		setOnclickListener(holder.noteLinkLayout, holder, noteMsg);
		setOnclickListener(holder.noteCommentMarkTv, holder, noteMsg);
		setOnclickListener(holder.noteContentTv, holder, noteMsg);
		setOnclickListener(holder.shareIcon, holder, noteMsg);
		setOnclickListener(holder.shareLayout, holder, noteMsg);
		setOnclickListener(holder.noteMediaLayout, holder, noteMsg);

		// The creator must be non-null. It feeds the popup's ownership check, the name and the
		// avatar.
		final SimpleUser creator = noteMsg.getCreator();
		// isMy compares the current user's id with the creator's id, and isNote is false for
		// comment-type entries. A new popup is built on each tap.
		holder.arrawLayout.setOnClickListener(v -> {
		    boolean isMy = Runtime.getInstance().getCurrentUser().getId().equals(creator.getId());
            boolean isNote = noteMsg.getType() != NoteMessage.TYPE_COMMENT;
            final FloatingPopupWindow window = new FloatingPopupWindow(cx, isShowOnly, isMy, isNote, v);

            // With isShowOnly set, the filter action asks for everything to be shown again.
            // Otherwise it sends the creator's id so the list can be narrowed to that author.
            window.setOnFilterClickListener(v15 -> {
                Message msg15 = handler.obtainMessage();
                if (isShowOnly) {
                    msg15.what = NoteListFragment.SHOW_ALL;
                } else {
                    msg15.what = 55;
                    msg15.obj = noteMsg.getCreator().getId();
                }
                handler.sendMessage(msg15);
                window.dismiss();
            });
            window.setOnEditClickListener(v16 -> {
                Message msg16 = handler.obtainMessage();
                msg16.what = NoteListFragment.OPERATION_EDIT_CODE;
                msg16.obj = noteMsg;
                handler.sendMessage(msg16);
                window.dismiss();
            });
            window.setOnDeleteClickListener(v14 -> {
                Message msg14 = handler.obtainMessage();
                msg14.what = NoteListFragment.OPERATION_DELETE_CODE;
                msg14.obj = noteMsg;
                handler.sendMessage(msg14);
                window.dismiss();
            });
            // A touch outside the content view's visible rect dismisses the popup. Returning false
            // lets the touch carry on to other handlers.
            window.getContentView().setOnTouchListener((v13, event) -> {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                window.getContentView().getGlobalVisibleRect(rect);
                if(!rect.contains(x,y))
                    window.dismiss();
                else {
                    Log.e(TAG,"x =" + x + ",y = " + y + ",rect = " + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
                }
                return false;
            });
            //注册监听器
            window.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v12, int keyCode, KeyEvent event) {
                    if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)){
                        if(window.isShowing()){
                            window.dismiss();
                            return true;
                        }
                    }
                    return false;
                }

            });
            window.showPopupWindow(v);
        });

		holder.creatorNameTv.setText(creator.getName());
		// Timeline mode shows the update time and looks the team up in Runtime's topic map. An
		// unknown teId hides the tag, a null title falls back to DataUtil's derived name, and a
		// null result becomes "".
		if (isFromTimeLine) {
			holder.fromTv.setVisibility(View.VISIBLE);
			holder.notetimeTv.setText(TimeUtil.formatNoteTime(noteMsg.getUpdateTime()));

			holder.noteTeNameTv.setVisibility(View.VISIBLE);
			TopicEntity teData = null;
			String teId = noteMsg.getTeId();
			if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
				teData = Runtime.getInstance().getAllTopicEntity().get(teId);
			}
			if (teData == null) {
				holder.noteTeNameTv.setVisibility(View.GONE);
			} else {
				holder.noteTeNameTv.setVisibility(View.VISIBLE);
				String title = teData.getTitle()!= null ?teData.getTitle() : DataUtil.getTeTileLogical(teData,Runtime.getInstance().getCurrentUser());
				holder.noteTeNameTv.setText(title == null?"":title);
			}
		} else {
			holder.notetimeTv.setText(TimeUtil.formatNoteTime(noteMsg.getCreateTime()));
			holder.noteTeNameTv.setVisibility(View.GONE);
			holder.fromTv.setVisibility(View.GONE);
		}

		// The media layout is hidden only when both lists are empty, which is why each branch
		// checks the other list. With 0 images and 2 videos, the first block hides just the photo
		// grid, and the second block shows the video grid.
		List<ImageNode> imageList = noteMsg.getImageList();
		List<VideoNode> videoList = noteMsg.getVideoList();
		final List<MediaNode> photoGrdList = new ArrayList<MediaNode>();
		final List<MediaNode> vedioGrdList = new ArrayList<MediaNode>();
		if (imageList != null && imageList.size() > 0) {
			holder.noteMediaLayout.setVisibility(View.VISIBLE);

			if (imageList.size() > 0)
				photoGrdList.addAll(imageList);
			holder.photoGrid.setVisibility(View.VISIBLE);
			// A fresh NoteMediaAdapter is built on each bind over a copy of the image list, so
			// grid positions line up with imageList.
			NoteMediaAdapter photoAdapter = new NoteMediaAdapter(cx, photoGrdList, noteMsg.getId());
			holder.photoGrid.setAdapter(photoAdapter);
			photoAdapter.notifyDataSetChanged();

		} else {
			holder.photoGrid.setVisibility(View.GONE);
			if (videoList == null || videoList.size() == 0) {
				holder.noteMediaLayout.setVisibility(View.GONE);
			}
		}

		if (videoList != null && videoList.size() > 0) {
			holder.noteMediaLayout.setVisibility(View.VISIBLE);

			if (videoList.size() > 0)
				vedioGrdList.addAll(videoList);
			holder.vedioGrid.setVisibility(View.VISIBLE);
			NoteMediaAdapter vedioAdapter = new NoteMediaAdapter(cx, vedioGrdList, noteMsg.getId());
			holder.vedioGrid.setAdapter(vedioAdapter);
			vedioAdapter.notifyDataSetChanged();

		} else {
			holder.vedioGrid.setVisibility(View.GONE);
			if (imageList == null || imageList.size() == 0) {
				holder.noteMediaLayout.setVisibility(View.GONE);
			}
		}

		// Only ImageNode items open the image browser. It receives every image URL of the note and
		// starts at the tapped position.
		holder.photoGrid.setOnItemClickListener((parent1, view, position1, id) -> {
            MediaNode mediaNode = photoGrdList.get(position1);
            if (mediaNode instanceof ImageNode) {
                if (imageList != null && imageList.size() > 0) {
                    ArrayList<String> showList = NoteUtil.filterImageUrlFromImageNode(noteMsg.getId(), imageList);
                    Utils.call4ImageBrower(cx, position1, showList);
                }
            }
        });
		// Touches on grid space outside any item return false, so they are not consumed.
		holder.photoGrid.setOnTouchInvalidPositionListener(event -> false);
		// The cast is sound because vedioGrdList is filled only from the video list.
		holder.vedioGrid.setOnItemClickListener((parent2, view, position12, id) -> {
            MediaNode mediaNode = vedioGrdList.get(position12);
            VideoNode videoNode = (VideoNode) mediaNode;
            NoteUtil.turn2NoteVideoPlaer(cx, noteMsg.getId(), videoNode, vedioGrdList);
        });
		holder.vedioGrid.setOnTouchInvalidPositionListener(event -> false);

		// getTextNode must be non-null. The trimmed copy is used only for the length check, and
		// the untrimmed text is what gets displayed.
		String contentStr = noteMsg.getTextNode().getText();
		if (contentStr != null) {
			contentStr = contentStr.trim();
			holder.noteContentTv.setText(noteMsg.getTextNode().getText());
			if (contentStr.length() > 0) {
				holder.noteContentTv.getWidth();
			}
		} else {
			holder.noteContentTv.setText("");
		}

        // Files get a new newListAdapter on each bind. A file tap sends CLICKED_ITEM_FILE_EVENT
        // with the FileNode as obj and a Bundle carrying the note's teId and noteMsgId.
        List<FileNode> files = noteMsg.getFileList();
        if (files != null && files.size() > 0) {
            holder.filesLayout.setVisibility(View.VISIBLE);
            holder.listview.setVisibility(View.VISIBLE);
            newListAdapter adapter = new newListAdapter(files);
            holder.listview.setAdapter(adapter);
            holder.listview.setOnItemClickListener((parent3,view,position12,id) -> {
                FileNode fileNode = files.get(position12);
                Message msg12 = handler.obtainMessage();
                msg12.what = NoteListFragment.CLICKED_ITEM_FILE_EVENT;
                msg12.obj = fileNode;
                Bundle data = new Bundle();
                data.putString("teId", noteMsg.getTeId());
                data.putString("noteMsgId", noteMsg.getId());
                msg12.setData(data);
                handler.sendMessage(msg12);

            });
        } else {
            holder.filesLayout.setVisibility(View.GONE);
            holder.listview.setVisibility(View.GONE);
        }

		// A named place shows "name address". When the address is empty the text still ends with a
		// space, e.g. "Cafe ". Without a name, coordinates are shown longitude first, then
		// latitude.
		LocationNode locationNode = noteMsg.getLocationNode();
		if (locationNode != null) {
			holder.noteLocationLayout.setVisibility(View.VISIBLE);
			if (locationNode.getName() != null) {
				String addr = "";
				if (!TextUtils.isEmpty(locationNode.getAddress())) {
					addr = locationNode.getAddress();
				}

				holder.noteLocationTv.setText(String.format("%s %s", locationNode.getName(), addr));
			} else {
				holder.noteLocationTv.setText(String.format("%s, %s", locationNode.getLongitude(), locationNode.getLatitude()));
			}
		} else {
			holder.noteLocationLayout.setVisibility(View.GONE);
		}
 
		// The split line is shown only when a link preview is shown. The link icon shows a
		// placeholder until the remote icon loads, and the description is hidden when it is null.
		LinkNode linkNode = noteMsg.getLinkNode();
		if (linkNode != null) {
			holder.spliteLine.setVisibility(View.VISIBLE);
			holder.noteLinkLayout.setVisibility(View.VISIBLE);
			holder.noteLinkIcon.setVisibility(View.VISIBLE);
			thePicShowLogic(holder.noteLinkIcon, R.drawable.launcher_loading_bg, linkNode.getLinkIcon());
			holder.noteLinkTitleTv.setText(linkNode.getLinkTitle());
			holder.noteLinkDetailTv.setText(linkNode.getLinkDetail());
			if (linkNode.getLinkDesc() != null) {
				holder.noteLinkDesc.setVisibility(View.VISIBLE);
				holder.noteLinkDesc.setText(linkNode.getLinkDesc());
			} else {
				holder.noteLinkDesc.setVisibility(View.GONE);
			}
		} else {
			holder.spliteLine.setVisibility(View.GONE);
			holder.noteLinkLayout.setVisibility(View.GONE);
		}

		// The count is refreshed in every case except a type 10 note shown on the timeline, where
		// it is hidden.
		if (!isFromTimeLine || noteMsg.getType() != NoteMessage.TYPE_COMMENT) {
			// The count is capped for display: 150 shows "99+", 7 shows "7 " with a trailing
			// space, and 0 or less hides the label.
			int commentNum = noteMsg.getCommentNum();
			if (commentNum > 0) {
				holder.noteComentNumTv.setVisibility(View.VISIBLE); 
				holder.noteComentNumTv.setText(commentNum > 99 ?  "99+" : commentNum + " ");
			} else {
				holder.noteComentNumTv.setVisibility(View.GONE);
			}
		} else {
			holder.noteComentNumTv.setVisibility(View.GONE);
		}
			
		String iconStr = creator.getIcon();
		// The avatar uses the same loader path, with the single-chat drawable as its placeholder.
		thePicShowLogic(holder.creatorIcon, R.drawable.icon_singlechat, iconStr);

			
		return convertView;
	}
	

	
	/**
	 * The placeholder is set synchronously first, so a recycled view never shows the previous
	 * row's image. A null or empty string stops there. A value not starting with "http" is
	 * expanded by DataUtil.formatImageUrl, and the loader then fetches it with the custom header
	 * enabled and the same placeholder.
	 */
	private void thePicShowLogic(ImageView iv, int imgId, String iconStr) {
		iv.setImageResource(imgId);
		if (iconStr == null || "".equals(iconStr)) 
			return;
		
		if (!iconStr.startsWith("http")) {
			iconStr = DataUtil.formatImageUrl(iconStr);
		}

		ImageOptions opts = new ImageOptions.Builder()
		.targetView(iv)
		.placeHodler(imgId)
		.url(iconStr)
		.withCustomHeader(true)
		.build();
		AcuImageLoader.getInstance().loadImage(cx, opts);
	}


	/**
	 * Views that match none of the branches do nothing when tapped. The location branch reads the
	 * node without a null check; it relies on the layout being hidden when the note has no
	 * location.
	 */
	public void setOnclickListener(final View v, final ViewHolder holder, final NoteMessage noteMsg) {
		v.setOnClickListener(arg0 -> {
          if (v == holder.noteLocationLayout) {
                LocationNode locationNode = noteMsg.getLocationNode();
                Utils.call4SysLocation(cx, locationNode.getLatitude(), locationNode.getLongitude(), locationNode.getName());
            } else if (v == holder.noteLinkLayout) {
                LinkNode linkNode = noteMsg.getLinkNode();
                if (linkNode != null)
                    Utils.callForBrowser(cx, linkNode.getLinkDetail());
            } else if (v == holder.noteCommentMarkTv || v == holder.noteMediaLayout) {
                // Comment-type entries pass only their id to NoteDetailActivity, other types pass
                // the whole message. Both ask for the keyboard and tag the source as the note
                // list.
                Intent intent = new Intent();
                intent.setClass(cx, NoteDetailActivity.class);
                if (noteMsg.getType() == NoteMessage.TYPE_COMMENT) {
                    intent.putExtra("noteMsgId", noteMsg.getId());
                } else {
                    intent.putExtra("noteMsg", noteMsg);
                }
                intent.putExtra("teId", noteMsg.getTeId());
                intent.putExtra("isFromTimeLine", isFromTimeLine);
                intent.putExtra("isNeedShowKeyBorad", true);
                intent.putExtra("type_from", "from_notelist");
                cx.startActivity(intent);
            } else if (v == holder.noteTeNameTv) {
                // A team that is missing from Runtime's topic map produces a toast quoting the
                // tag's displayed text instead of opening the team tab.
                String teId = noteMsg.getTeId();
                if (teId == null || !Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
                    String tName = holder.noteTeNameTv.getText().toString();
                    String toastMsg = I18nUtils.formatString(cx, R.string.group_hasbeen_deleted, new String[]{"\"" + tName + "\""});
                    Toast.makeText(cx, toastMsg, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(cx, GroupNoteTabActivity.class);
                    intent.putExtra("isFromTeam", true);
                    intent.putExtra("teId", noteMsg.getTeId());
                    intent.putExtra("teName", holder.noteTeNameTv.getText().toString());
                    cx.startActivity(intent);
                }
            } else if (v == holder.noteContentTv) {
                // A tap on the text behaves like a tap on the row itself.
                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.CLICKED_ITEM_ROOT_EVENT;
                msg.obj = noteMsg;
                handler.sendMessage(msg);
            } else if (v == holder.shareIcon || v == holder.shareLayout) {
                // Sharing sends only the note id, not the message.
                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.SHARE_NOTE;
                msg.obj = noteMsg.getId();
                handler.sendMessage(msg);
            }

        });
	}
	
	
	
	
	/**
	 * 
	 * @param tx
	 * @param maxStr
	 * @param textLength 宽度
	 * @param maxLine
	 * @return  返回值为 -1 ，说明没有超过maxLine行,无需展开控制。否则超过maxLine行，需要展开， 值为最后一个字的index.
	 */
	public int getLastCharIndexForLimitTextView(TextView tx, String maxStr, int textLength, int maxLine) {
		Log.i("Alex", "宽度是" + textLength);
		TextPaint paint = tx.getPaint();
		StaticLayout layout = new StaticLayout(maxStr , paint, textLength, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, false); 	
		if (layout.getLineCount() > maxLine) {
			return layout.getLineStart(maxLine) - 1;
		} else {
			return -1 ;
		}
	}
	
	/**
	 * Caches the row's child views in the view tag, so each inflated row does its findViewById
	 * lookups only once.
	 */
	class ViewHolder {
		LinearLayout itemRootLayout;
		RoundedImageView creatorIcon;
		TextView creatorNameTv;
		TextView fromTv;
		LinearLayout arrawLayout;
		LinearLayout shareLayout;
		ImageView shareIcon;
		TextView notetimeTv;
		TextView noteTeNameTv;
		RelativeLayout noteMediaLayout;
		MyGridView photoGrid;
		MyGridView vedioGrid;
		TextView noteContentTv;
		RelativeLayout noteLocationLayout;
		TextView noteLocationTv;
		RelativeLayout noteLinkLayout;
		ImageView noteLinkIcon;
		TextView noteLinkTitleTv;
		TextView noteLinkDetailTv;
		TextView noteLinkDesc;
		TextView noteCommentMarkTv;
		ImageView noteCommentNumImg;
		TextView noteComentNumTv;
		LinearLayout filesLayout;
		ChildLiistView listview;
        View spliteLine;
	}

	/**
	 * Renders one row per file attachment. getCount does not check for null; getView only creates
	 * this adapter for a non-empty list.
	 */
	class newListAdapter extends BaseAdapter {

		private List<FileNode> list;
		public newListAdapter(List<FileNode> fileNodes) {
			super();
			this.list = fileNodes;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			newViewHolder holder;
			if (convertView == null) {
				holder = new newViewHolder();
				convertView = mInflater.inflate(R.layout.note_file_item, null, false);
				holder.fileImg = (ImageView) convertView.findViewById(R.id.file_icon);
				holder.fileName = (TextView) convertView.findViewById(R.id.file_name_tv);
				holder.fileSize = (TextView) convertView.findViewById(R.id.file_size_tv);
				convertView.setTag(holder);
			} else {
				holder = (newViewHolder) convertView.getTag();
			}
			FileNode fileInfo = list.get(position);
			String fileName = fileInfo.getName();
			holder.fileName.setText(fileName);
			// The size text comes from Utils.getResourceKBLength applied to the raw size.
			holder.fileSize.setText(Utils.getResourceKBLength(fileInfo.getSize()));

			// The icon defaults to the generic drawable and is replaced only when a non-empty
			// extension follows the last dot. "report.pdf" gives "pdf", while "archive." or a name
			// with no dot keeps the default. Only the resource id returned by
			// setImageViewByFileExtension is used; it is called with a null view.
			int resInt = R.drawable.timeline_icon_others;
			if (!TextUtils.isEmpty(fileName)) {
				if (fileName.contains(".")) {
					String ex = fileName.substring(fileName.lastIndexOf(".") + 1);
					if (!TextUtils.isEmpty(ex))
						resInt = Utils.setImageViewByFileExtension(null, ex);
				}
			}
			holder.fileImg.setImageResource(resInt);

			return convertView;
		}

		class newViewHolder {
			ImageView fileImg;
			TextView fileName;
			TextView fileSize;
		}
	}
}
