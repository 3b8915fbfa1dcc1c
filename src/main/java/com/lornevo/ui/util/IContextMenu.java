/*
 * Shows a list dialog of string resource ids and routes a picked id to one of two callback
 * interfaces. Each constructor stores only one interface, so the type passed with it must match: 0
 * for the text interface and 1 for the photo interface. The dispatcher calls whichever field the
 * type selects, and the other field is null. showContextMenu builds the dialog from MenuAdapter,
 * and clicks flow through OnItemClickCallback to the per-type chain of id comparisons.
 */
package com.lornevo.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornevo.R;

public class IContextMenu {

	private Context mctx  = null;
    private IPhotoMentuItemClickInterface mPhoClickMethod;
    private ITextMenuItemClickInterface   mTextClickMethod;
    private Integer[]    mitems  = null;
    private int          mtype   = 0;
    
    public IContextMenu(Context ctx, IPhotoMentuItemClickInterface method, int type) {
       mctx            = ctx;
       mPhoClickMethod = method;
       mtype           = type;
    }
    
    public IContextMenu(Context ctx, ITextMenuItemClickInterface method, int type) {
        mctx           = ctx;
        mTextClickMethod = method;
        mtype          = type;
     }
	
	/**
	 * Returns the dialog without showing it, so the caller must call show; iconId is handed to the
	 * adapter, and the title is set only when it is non-empty.
	 */
	public Dialog  showContextMenu(int iconId, final Integer[] items, String title) {
		    
			MenuAdapter adapter = new MenuAdapter(iconId,items);
			AlertDialog.Builder builder = new AlertDialog.Builder(mctx);
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			builder.setAdapter(adapter, (dialog, index) -> {
				// A null entry is skipped here because the dispatch chains unbox the id and would
				// throw on null.
				if (items[index] != null) {
					OnItemClickCallback(items[index]);
				}
			});

			return builder.create();
		
		}  

	
	/**
	 * Any type other than 0 or 1 ignores the click. Screens that offer the same items in a panel
	 * of their own route a picked one through here as well.
	 */
	public void OnItemClickCallback(Integer itemStr) {
		
		//call backs
		switch (mtype) {
		case 0:
			/* Context menu type came from text input*/
			OnMultiTextMenuItemClick(itemStr);
			break;
		case 1:
			/* Context menu type came from photo input*/
			onMultiPhotoMenuItemClick(itemStr);
			break;
		}
	}
	
	/*
	 *Call back for photo context menu 
	 * */

	private void onMultiPhotoMenuItemClick(Integer itemStr) {
	   
		// The Integer is unboxed against the int resource ids, so == compares values; an id
		// matching none of the four branches does nothing.
		if (itemStr == R.string.session_camera) {
			mPhoClickMethod.onMenuItemMultiCamera();
		} else if (itemStr == R.string.session_localphoto) {
			mPhoClickMethod.onMenuItemMultiLocalPhoto();
		} else if (itemStr == R.string.contexmenu_delete_usericon) {
			mPhoClickMethod.onMenuItemMultiDeletePhoto();
		} else if (itemStr == R.string.contexmenu_preview_usericon) {
			mPhoClickMethod.onMenuItemMultiPreview();
		}
	}
	
	/*
	 *Call back for text context menu 
	 * */
	private void OnMultiTextMenuItemClick(Integer itemStr) {
		// Checked in order, and the first matching id wins; an id outside these twenty does
		// nothing, and the camera and local photo ids are also handled by the photo chain.
		if (R.string.session_message_copy == itemStr) {
			mTextClickMethod.onMenuItemMultiCopy();
		}else if (R.string.session_message_download == itemStr) {
			mTextClickMethod.onMenuItemMultiDowonload();
		}else if (R.string.session_message_forwarding == itemStr) {
			mTextClickMethod.onMenuItemMultiForward();
		}else if (R.string.session_whisper == itemStr) {
			mTextClickMethod.onMenuItemMultiWhisper();
		}else if (R.string.universal_del == itemStr) {
			mTextClickMethod.onMenuItemMultiDelete();
		}else if (R.string.session_camera == itemStr) {
			mTextClickMethod.onMenuItemMultiCamera();
		}else if (R.string.session_localphoto == itemStr) {
			mTextClickMethod.onMenuItemMultiLocalPhoto();
		}else if (R.string.session_vadio == itemStr) {
			mTextClickMethod.onMenuItemMultiVedio();
		}else if (R.string.session_contact == itemStr) {
			mTextClickMethod.onMenuItemMultiConotact();
		}else if (R.string.session_location == itemStr) {
			mTextClickMethod.onMenuItemMultiLocation();
		}else if (R.string.session_share_photo == itemStr) {
			mTextClickMethod.onMenuItemMultiSharePhoto();
		}else if (R.string.session_share_audio == itemStr) {
			mTextClickMethod.onMenuItemMultiShareAudio();
		}else if (R.string.session_share_video == itemStr) {
			mTextClickMethod.onMenuItemMultiShareVideo();
		}else if (R.string.session_share_video_take == itemStr) {
			mTextClickMethod.onMenuItemMultiVideoTake();
		}else if (R.string.session_share_video_local == itemStr) {
			mTextClickMethod.onMenuItemMultiVideoLocal();
		}else if (R.string.session_message_whoread == itemStr) {
			mTextClickMethod.onMenuItemMultiWhoRead();
		}else if (R.string.session_message_location == itemStr) {
			mTextClickMethod.onMenuItemMultiTopicLocation();
		}else if (R.string.session_share_wallboard == itemStr) {
			mTextClickMethod.onMenuItemMultiWallBoardPost();
		} else if (R.string.recall == itemStr) {
			mTextClickMethod.onMenuItemMultiRecall();
		} else if (R.string.reply == itemStr) {
			mTextClickMethod.onMenuItemReply();
		}

	}


	/**
	 * Adapter backing the dialog list: one row per id, each showing that id's string.
	 */
	private class MenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private final Integer[] mMenuItems;

		MenuAdapter(int iconId, Integer[] items) {
			mInflater = LayoutInflater.from(mctx);
			// Writes the outer field; getCount and getView read this adapter's own items.
			mitems = items;
			mMenuItems = items;
		}

		public int getCount() {
			return mMenuItems.length;
		}

		public Object getItem(int position) {
			// Item and item id are both the position; the click handler reads the id from the
			// items array instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are recycled: a new view gets a ViewHolder tag, and a reused view reads its
			// holder back instead of looking up the TextView again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menu_item, parent,
						false);
				holder = new ViewHolder();
				holder.text = ((TextView) convertView.findViewById(R.id.text));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// mctx.getString resolves each entry as a string resource, so every id in the array
			// must be one.
			holder.text.setText(mctx.getString(mMenuItems[position]));

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}

	}
}
