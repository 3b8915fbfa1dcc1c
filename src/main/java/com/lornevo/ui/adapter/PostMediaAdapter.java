/*
 * Backs the grid used while composing a post: one cell for each picked image or video, each with a
 * delete button, plus an add cell at the end while fewer than nine are picked. Thumbnails load
 * from a local file when it exists, and otherwise from the image's Uri. Tapping delete sends the
 * caller's Handler a Message with what 154 and a Bundle holding the node and its type; removing
 * the node and refreshing are left to the caller. getVideoThumbnail is a separate helper that
 * builds a scaled bitmap from a video file.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;

public class PostMediaAdapter extends BaseAdapter {

	private static final String TAG = "PostMediaAdapter";
	private List<Node> list;
	private Handler handler;
	private Context context;

	private LayoutInflater mInflater;

	public PostMediaAdapter(Context context, List<Node> nodes, Handler handler) {
		super();
		this.list = nodes;
		this.handler = handler;
		this.context = context;
		mInflater = LayoutInflater.from(context);

	}


	@Override
	public int getCount() {
		// Nine cells at most. Three nodes give four cells, the last being the add cell; eight give
		// nine with the add cell; nine or more give nine and no add cell.
		if (list.size() >= 9) {
			return 9;
		}
		return list.size() + 1;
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
		ViewHolder holder;
		View v;
		if (convertView == null) {
			holder = new ViewHolder();
			v = mInflater.inflate(R.layout.post_media_item, null);
			holder.thumbIv = (ImageView) v.findViewById(R.id.thumbnail_iv);
			holder.deleteIv = (ImageView) v.findViewById(R.id.post_delete);
			holder.videoOverlayIv = (ImageView) v.findViewById(R.id.video_overlay);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
		}
		// Positions past the end of the list are the add cell.
		if (position < list.size()) {
			Node node = list.get(position);
			// Clears the add-cell background this recycled view may still carry.
			holder.thumbIv.setBackgroundResource(0);
			if (node instanceof ImageNode) {
				ImageNode imgNode = (ImageNode) node;
				picShowLogic(imgNode.getType(), imgNode.getThumbLocalPath(), imgNode.getUri(), holder.thumbIv);
			} else if (node instanceof VideoNode) {
				VideoNode videoNode = (VideoNode) node;
				// Videos are given no Uri, so a video shows a thumbnail only when its local
				// thumbnail file exists.
				picShowLogic(videoNode.getType(), videoNode.getThumbLocalPath(), null, holder.thumbIv);
			}
			if ("image".equals(node.getType())) {
				holder.videoOverlayIv.setVisibility(View.GONE);
			} else {
				holder.videoOverlayIv.setVisibility(View.VISIBLE);
			}

			holder.deleteIv.setVisibility(View.VISIBLE);
			// The lambda captures this bind's node, so a recycled view's delete button reports the
			// node now shown.
			holder.deleteIv.setOnClickListener(v1 -> {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("postType", node.getType());
				bundle.putSerializable("postMsg", node);
				msg.setData(bundle);
				msg.what = 154;
				handler.sendMessage(msg);
			});
		} else {
			// Cancels any pending Glide load on this view, so a late thumbnail cannot land on the
			// add cell.
			Glide.with(context).clear(holder.thumbIv);
			holder.thumbIv.setImageBitmap(null);
			holder.thumbIv.setBackgroundResource(R.drawable.new_time_line_icon_add);
			holder.deleteIv.setVisibility(View.GONE);
			holder.videoOverlayIv.setVisibility(View.GONE);
		}
		return v;
	}

	private void picShowLogic(String type, String thumbLocalPath, Uri uri, final ImageView thumbIv) {
		// Prefers the local thumbnail file; when it is missing, Glide loads from the Uri, which is
		// null for videos.
		if (Utils.isFileIsExist(thumbLocalPath)){
			Glide.with(context)
            .load(new File(thumbLocalPath))
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Logger.t(TAG).e(e, "onLoadFailed");
                    // Logs the failure and returns false, so Glide still handles the failure in
                    // its usual way.
                    return false;
                }

            	@Override
            	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            		return false;
            	}
			})
			.into(thumbIv);
		} else {
			Glide.with(context)
				.load(uri)
				.transition(DrawableTransitionOptions.withCrossFade())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						Logger.t(TAG).e(e, "onLoadFailed");
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}
				})
				.into(thumbIv);

		}
	}

	static class ViewHolder {
		ImageView thumbIv;
		ImageView deleteIv;
		ImageView videoOverlayIv;
	}


	/**
	 * 获取视频缩略图
	 */
	public static Bitmap getVideoThumbnail(String filePath, int width_, int height_,
	                                       int kind) {
		// Grabs a frame of the given kind with createVideoThumbnail, then scales and center-crops
		// it to width_ by height_; OPTIONS_RECYCLE_INPUT frees the full-size frame. Any exception
		// is printed and swallowed, so the caller gets null whenever no thumbnail was made.
		Bitmap bitmap = null;
		try {
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width_, height_,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}
		return bitmap;
	}
}
