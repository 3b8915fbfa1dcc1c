/*
 * Lists sticker suits in a RecyclerView and runs download and delete for each row. A click on a
 * row's download button fetches the suit from the server and queues it with DownloadWorkerManager.
 * DownloadSuccess, DownloadProgress and DownloadFailed events from RxBus are matched to rows by
 * suit id and refresh those rows; progress is sent as a payload so only the bar is redrawn.
 * Deleting runs a CommandCenter command, removes the suit folder and reports through myHandler,
 * which updates the shared Runtime suit map, refreshes the list and sends a local broadcast. Which
 * controls a row shows depends on that Runtime map, on whether the suit is downloading or
 * unzipping, and on categroyType.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.StickerDeleteEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.download.DownloadFailed;
import com.lornevo.http.download.DownloadProgress;
import com.lornevo.http.download.DownloadSuccess;
import com.lornevo.http.download.DownloadWorkerManager;
import com.lornevo.http.sticker.StickerServcie;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.StickerDownloadSingleThreadPoolHandler;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;
import com.obralia.ui.event.StickerDownloadUIManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class StickerSuitAdapter extends RecyclerView.Adapter<StickerSuitAdapter.ViewHolder> {
	private static final String TAG = "StickerSuitAdapter";
	/**
	 * Set in onCreateViewHolder from the parent, and read only by the toast in getSuitLogic. That
	 * path starts with a click on an already created row, so the field is set by then.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private SortedMap<String, StickerSuit> list;
	private String stickerStoreFolderPath;
	private Handler handler;
	/**
	 * Holds the three RxBus subscriptions. It is cleared on detach and refilled on attach when
	 * empty.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * "my" makes owned suits show the delete button and selects the plain download URL. Any other
	 * value, null included, shows the exist marker and uses the obtain-and-download URL.
	 */
	private String categroyType;
	private Context context;
	/**
	 * Message codes for myHandler; each what value selects one case in its handleMessage.
	 */
	private static final int UPDATE_DOWNLOAD_PROGRESS = 4;
	private static final int LOADEMOJI_SUCCESS = 2;
	private static final int LOADEMOJI_FAILED = 3;
	private static final int LOADICON_SUCCESS = 0;
	private static final int LOADICON_FAILED = 1;
	private static final int DELETESTICKER_SUCCESS = 6;
	private static final int GETSTICKERSUIT_FAILED = 8;
	private static final int DELETESTICKER_FAILED = 9;
	private static final int REFRESH_DATA = 5;
	/**
	 * Type values for sendBroadCast4StickerSuitChanged, which maps them to broadcast types 106 and
	 * 107.
	 */
	public static final int ADD_STICKER = 0;
	public static final int REMOVE_STICKER = 1;

	public StickerSuitAdapter(Context context, Handler handler, final String categroyType ) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
		this.handler = handler;
		this.categroyType = categroyType;
		// Subscribing here means events arrive even before the adapter is attached. The size check
		// in onAttachedToRecyclerView then stops a second set from being added.
		subscribeDownloadEvents();
	}

	/**
	 * Subscribes to the download events. The subscriptions are released when the adapter is
	 * detached from its RecyclerView.
	 */
	private void subscribeDownloadEvents() {
		//监听到下载成功后
		disposables.add(RxBus.create().toObservableE(DownloadSuccess.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(downloadSuccess -> {
			// getIndex returns -1 for a suit that is not in the current list, so events for other
			// suits are ignored.
			int i = getIndex(downloadSuccess.getId());
			if (i != -1) {
				notifyItemChanged(i);
			}
		}));

		//监听下载中  下载进度
		disposables.add(RxBus.create().toObservableE(DownloadProgress.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(downloadProgress -> {
			int i = getIndex(downloadProgress.getId());
			if (i != -1) {
				// Progress is stored on the suit itself so the payload bind can read it back.
				// Passing the progress as the payload sends onBindViewHolder down its partial
				// path.
				StickerSuit suit = list.get(i);
				if (suit != null) {
					suit.setProgress(downloadProgress.getProgress());
					notifyItemChanged(i, downloadProgress.getProgress());
				}
			}
		}));

		//监听下载失败
		disposables.add(RxBus.create().toObservableE(DownloadFailed.class).compose(RxHelper.applySchedulers()).subscribe(downloadFailed -> {
			// Unlike the other two subscriptions, this one goes through RxHelper.applySchedulers
			// and supplies an error consumer. An error on this stream therefore ends it without
			// RxJava's missing-handler error.
			int i = getIndex(downloadFailed.getId());
			if (i != -1) {
				notifyItemChanged(i);
			}
		}, throwable -> {
		}));
	}

	/**
	 * A linear scan over list.get(i) that keeps going after a match, so with duplicate ids the
	 * last index wins. For example, ids [a, b, a] searched for a give 2. Null entries are skipped.
	 */
	private int getIndex(String suitId) {
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			StickerSuit suit = list.get(i);
			if (suit != null && suit.getId().equals(suitId)) {
				index = i;
			}
		}
		return index;

	}

	/**
	 * Replaces the map reference without notifying; callers refresh afterwards.
	 */
	public void setSuitData(SortedMap<String, StickerSuit> list) {
		this.list = list;
	}

	@Override
	public int getItemCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	/**
	 * An empty payload list comes from plain notifyItemChanged or notifyDataSetChanged calls and
	 * needs a full bind. A non-empty list comes from a progress event and updates only the bar.
	 */
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		super.onBindViewHolder(holder, position, payloads);

		if (payloads.isEmpty()) {
			onBindViewHolder(holder, position);
		} else {
			//这里去更新进度来避免全部刷新
			Log.d(TAG, "onBindViewHolder: pos" + position);
			StickerSuit suit = list.get(position);
			if (suit != null) {
				holder.par.setProgress(suit.getProgress());

				Log.d(TAG, "onBindViewHolder:progrss " + suit.getProgress());
				// From 97 upward, for example at 98, the row already hides the bar and shows the
				// exist marker. DownloadSuccess later rebinds the whole row.
				if (suit.getProgress() >= 97) {
					holder.parLayout.setVisibility(View.GONE);
					holder.existBtn.setVisibility(View.VISIBLE);
					holder.downloadBtn.setVisibility(View.GONE);
				}

				if (payloads.get(0) instanceof Long) {
					Log.d(TAG, "onBindViewHolder: " + payloads.get(0));
				}
			}
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		// Inflating with the parent and attachToRoot false applies the parent's layout params,
		// while RecyclerView adds the view itself.
		View view = mInflater.inflate(R.layout.stickersuit_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		holder.bindData(list.get(position));
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// After detach, clear() leaves the composite at size 0, so the subscriptions are made
		// again. The set made in the constructor keeps the size non-zero on the first attach.
		if (disposables.size() == 0) {
			subscribeDownloadEvents();
		}
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Disposing here stops RxBus events from calling notify methods on this adapter after
		// detach.
		disposables.clear();
	}

	/**
	 * Holds one row's views. bindData sets every control's visibility each time because a recycled
	 * holder keeps the previous row's state.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView stickerIv;
		TextView titleTv;
		TextView descTv;

		FrameLayout parLayout;
		ProgressBar par;
		ImageButton downloadBtn;
		ImageView deleteBtn;
		ImageView existBtn;

		public ViewHolder(View itemView) {
			super(itemView);
			stickerIv = (ImageView) itemView.findViewById(R.id.sticker_icon_iv);
			titleTv = (TextView) itemView.findViewById(R.id.sticker_title);
			descTv = (TextView) itemView.findViewById(R.id.sticker_desc);

			parLayout = (FrameLayout) itemView.findViewById(R.id.sticker_par_layout);
			par = (ProgressBar) itemView.findViewById(R.id.sticker_par);

			downloadBtn = (ImageButton) itemView.findViewById(R.id.sticker_download_btn);
			deleteBtn = (ImageView) itemView.findViewById(R.id.sticker_delete_btn);
			existBtn = (ImageView) itemView.findViewById(R.id.sticker_exist_btn);
		}

		/**
		 * Fills title and description, then picks one of three states: in progress, owned, or not
		 * owned.
		 */
		void bindData(final StickerSuit ss) {


			titleTv.setText(ss.getTitle());
			descTv.setText(ss.getDesc());

			boolean isDownloading = DownloadWorkerManager.getInstance().isDownloading(ss.getId());
			boolean isUnzip = com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().containsKey(ss.getId());

			// A suit that is downloading or unzipping shows only the bar. The unzip state comes
			// from the Runtime map that downloadSticker fills during extraction.
			if (isDownloading || isUnzip) {
				parLayout.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.GONE);
				existBtn.setVisibility(View.GONE);
				int progress = DownloadWorkerManager.getInstance().progress(ss.getId());
				par.setProgress(progress);
			} else {
				parLayout.setVisibility(View.GONE);
				// Ownership is read from Runtime's MyStickerSuit map. myHandler adds to it after a
				// successful download and removes from it after a delete.
				if (com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().containsKey(ss.getId())) {
					downloadBtn.setVisibility(View.GONE);

					if ("my".equals(categroyType)) {
						deleteBtn.setVisibility(View.VISIBLE);
						existBtn.setVisibility(View.GONE);
					} else {
						existBtn.setVisibility(View.VISIBLE);
						deleteBtn.setVisibility(View.GONE);
					}
				} else {
					downloadBtn.setVisibility(View.VISIBLE);
					existBtn.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.GONE);
				}
			}

			// Listeners are set again on every bind so a recycled holder acts on the suit it now
			// shows. The click shows an empty bar at once, before the server replies.
			downloadBtn.setOnClickListener(v -> {
				downloadBtn.setVisibility(View.GONE);
				parLayout.setVisibility(View.VISIBLE);
				par.setVisibility(View.VISIBLE);
				par.setProgress(0);
				// 开始下载表情包
				beforDownloadStickerLogica(ss);
			});
			deleteBtn.setOnClickListener(v -> deleteExistLogic(ss));

			String thumbUrl = DataUtil.getStickerThumByRid(ss.getId(), ss.getThumbnail());
			simplePicShowLogic(stickerIv, thumbUrl);
		}

	}

	/**
	 * Does nothing without an SD card. It sends 158 to the caller's handler before the command and
	 * 159 only after a confirmed delete.
	 */
	private void deleteExistLogic(final StickerSuit ss) {
		if (!Utils.isSDCardExist(context)) {
			return;
		}
		handler.sendEmptyMessage(158);

		final String ssid = ss.getId();
		Command deleteCmd = Command.create("/lornevo/ISessionModule/removeStickerSuitFromDB", ssid);
		deleteCmd.addOnCommandResultListener(result -> {

			switch (result.getResultType()) {
				case Success: {
					Boolean rs = (Boolean) result.getResult();
					// A null or false result does nothing more, not even message 159.
					if (rs != null && rs.booleanValue()) {
						Utils.delFolder(stickerStoreFolderPath + "/" + ssid);
						AppBuffer.stickerDownloadMap.remove(ssid);
						Message msg = myHandler.obtainMessage();
						msg.what = DELETESTICKER_SUCCESS;
						msg.obj = ssid;

						// The delete event is one shared instance whose id and flag are
						// overwritten before each post.
						StickerDeleteEvent event = StickerDeleteEvent.getInstance();
						event.setDeleteId(ssid);
						event.setDeleteSuccess(true);
						RxBus.create().postE(event);

						// DELETESTICKER_SUCCESS makes myHandler drop the suit from Runtime,
						// refresh all rows and broadcast REMOVE_STICKER.
						myHandler.sendMessage(msg);
						handler.sendEmptyMessage(159);
					}
					break;
				}
				case Failed: {
					LogEx.d("delete", "deleteExistLogic resutl failed ");
					Message msg = new Message();
					msg.obj = result.getError().getMessage();
					StickerDeleteEvent event = StickerDeleteEvent.getInstance();
					event.setDeleteId(ssid);
					event.setDeleteSuccess(false);
					RxBus.create().postE(event);

					msg.what = DELETESTICKER_FAILED;
					myHandler.sendMessage(msg);
					break;
				}
				default:
					break;
			}

		});
		// An MException from sendCommand sends the same DELETESTICKER_FAILED message as a Failed
		// result, but posts no delete event.
		try {
			CommandCenter.getInstance().sendCommand(deleteCmd);
		} catch (MException e) {
			e.printStackTrace();
			LogEx.d("delete", "deleteExistLogic resutl MException ");
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = DELETESTICKER_FAILED;
			myHandler.sendMessage(msg);
		}
	}

	//开始下载表情包
	private void beforDownloadStickerLogica(StickerSuit ss) {
		// The button starts with a server lookup rather than with the suit already held by the
		// row.
		getSuitLogic(ss.getId());
	}

	/**
	 * Example paths: folder "/s", id "x1" and zipRid "z" give target "/s/x1/" and archive
	 * "/s/x1/z.zip". The old archive is deleted first because downloadSticker judges success by
	 * whether that file exists. When the URL is already downloading, this method only logs.
	 */
	private void downloadStickerLogica(final StickerSuit ss) {
		if (!Utils.isSDCardExist(context)) {
			return;
		}
		String targetPath = stickerStoreFolderPath + "/" + ss.getId() + "/";
		String downloadRid = ss.getZipRid();
		String storagePath = stickerStoreFolderPath + "/" + ss.getId() + "/" + downloadRid + ".zip";
		String downloadUrl = getStickDownloadUrl(ss.getId());
		File zipFile = new File(storagePath);
		if (zipFile.exists()) {
			LogEx.d(TAG, "title= " + ss.getTitle() + " zipFile had exist mybye not delete it befor suitId= " + ss.getId() + " downloadUrl= " + downloadUrl);
			zipFile.delete();
		}
		if (DataUtil.isFileDownloading(downloadUrl)) {
			LogEx.d(TAG, "title= " + ss.getTitle() + "  isDownloading suitId= " + ss.getId() + " downloadUrl= " + downloadUrl);
		} else {

			LogEx.d(TAG, "title= " + ss.getTitle() + " begian call download suitId= " + ss.getId() + " downloadUrl= " + downloadUrl);
			myHandler.sendEmptyMessage(REFRESH_DATA);
			StickerDownloadSingleThreadPoolHandler.getPoolExecutor().execute(() -> downloadSticker(downloadUrl, storagePath, targetPath, "sticker", ss.getId(), ss));
		}
	}

	/**
	 * Fetches the suit by id off the main thread, reads its "suit" member into a new StickerSuit
	 * and queues it with DownloadWorkerManager under the URL from getStickDownloadUrl. Any error,
	 * including a missing "suit" member, shows a toast and refreshes all rows. That refresh
	 * rebinds the clicked row from the current download state.
	 */
	private void getSuitLogic(final String ssid) {
		NetClient.create(StickerServcie.class).getSuitById(ssid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(jsonObject -> {
					JsonElement jsonElement = jsonObject.get("suit");
					StickerSuit stickerSuit = new StickerSuit();
					stickerSuit.fromJsonObject(jsonElement.getAsJsonObject());
					Logger.t("StickerSuitAdapter").d("sticker suit:" + jsonObject);


					return Observable.just(stickerSuit);
				}).subscribe(ss -> {
			String downloadUrl = getStickDownloadUrl(ss.getId());

			DownloadWorkerManager.getInstance().AddTask(ss, downloadUrl);
		}, throwable -> {
			Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();
			notifyDataSetChanged();
		});
	}

	//这里决定  下载的地址
	private String getStickDownloadUrl(String suitId) {
		// For example, suit "abc" in category "my" gives the server plus
		// "/rest/apis/sticker/suit/download/abc". Any other category gives the
		// ".../obtain-and-download/abc" form.
		String downloadUrl;
		if (categroyType != null && categroyType.equals("my")) {
			//我的表情包直接使用  suitId  下载
			downloadUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId;
		} else {
			//其他的表情包使用  get 然后再download的地址
			downloadUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
		}
		return downloadUrl;
	}

	/**
	 * A null or empty url sets the default drawable as background and loads nothing. A url not
	 * starting with "http" (which also covers "https") is passed through formatImageUrl first.
	 */
	private void simplePicShowLogic(ImageView iv, String url) {
		if (url == null || "".equals(url)) {
			iv.setBackgroundResource(R.drawable.chat_msg_link_default);
			return;
		} else {
			if (!url.startsWith("http")) {
				url = DataUtil.formatImageUrl(url);
			}
		}
		ImageOptions options = new ImageOptions.Builder().targetView(iv).url(url).placeHodler(R.drawable.chat_msg_link_default)
				.withCustomHeader(true).requestListener(new MyRequestListener() {
					@Override
					public boolean onLoadFailed(String stringException) {
						return false;
					}

					@Override
					public boolean onResourceReady() {
						return false;
					}
				}).
				build();
		AcuImageLoader.getInstance().loadImage(context, options);
	}

	/**
	 * 下载表情包压缩文件到 storagePath，成功后解压到 unZipPath
	 */
	private void downloadSticker(String resUrl, final String storagePath, final String unZipPath, final String callBackKey, final String callBackId, final StickerSuit wholeSs) {

		// Runs on the sticker pool thread, so results reach the UI only through myHandler
		// messages. Success is judged by the zip existing once executeCommand returns; if the zip
		// is absent, nothing is sent.
		try {

			CommandCenter.getInstance()
					.executeCommand("/lornevo/IDownloadModule/downloadFile", resUrl, storagePath, callBackKey, callBackId);
			// 下载成功 解压表情
			if (Utils.isFileIsExist(storagePath)) {
				boolean unzipFailed = false;
				try {
					File file = new File(storagePath);
					LogEx.d(TAG, " success");
					// Putting the id in the unzip map before extracting makes bindData show the
					// bar during extraction.
					com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().put(wholeSs.getId(), wholeSs.getTitle());
					ZipUtils.upZipFile(file, unZipPath, wholeSs.getSortList());
				} catch (ZipException e) {
					e.printStackTrace();
					unzipFailed = true;
				} catch (IOException e) {
					e.printStackTrace();
					unzipFailed = true;
				}
				// Removed whether or not extraction threw. LOADEMOJI_SUCCESS is sent only when
				// extraction succeeded.
				if (com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().containsKey(wholeSs.getId())) {
					com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
				}
				StickerDownloadUIManager.getInstance().clearProNumBySuitId(callBackId);
				if (unzipFailed) {
					Message failMessage = myHandler.obtainMessage();
					failMessage.obj = wholeSs.getId();
					failMessage.what = LOADEMOJI_FAILED;
					myHandler.sendMessage(failMessage);
					myHandler.sendEmptyMessage(REFRESH_DATA);
					return;
				}
				// Success messages carry the whole suit, while failure messages carry only the id
				// string. This matches the casts in handleMessage.
				AcuServerUtils.notifyStickerSuitListChanged(callBackKey, callBackId, 100);
				Message message = myHandler.obtainMessage();
				message.obj = wholeSs;
				message.what = LOADEMOJI_SUCCESS;
				myHandler.sendMessage(message);
			}
		} catch (MException e) {
			// MException from the download also sends LOADEMOJI_FAILED.
			e.printStackTrace();
			Message message = myHandler.obtainMessage();
			message.obj = wholeSs.getId();
			message.what = LOADEMOJI_FAILED;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * Saves the suit through a command. The result listener takes no action, and an MException is
	 * only logged.
	 */
	private void storeStickerSuit2DB(StickerSuit ss) {
		Command createSSCmd = Command.create("/acucom/ISessionModule/storeStickerSuit2DB", ss);
		createSSCmd.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:

					break;

				default:
					break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(createSSCmd);
		} catch (MException e) {
			e.printStackTrace();
			LogEx.d("stickerDB", "store 2 db exception = " + e.getMessage());
		}

	}

	/**
	 * Handler() with no Looper binds to the thread that constructs the adapter. Messages sent from
	 * the pool thread are therefore handled there, where the notify calls run.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADEMOJI_FAILED:
					String emojiId = (String) msg.obj;
					if (emojiId != null && AppBuffer.stickerDownloadMap.containsKey(emojiId)) {
						AppBuffer.stickerDownloadMap.remove(emojiId);

					}
					break;
				// Refreshes the list, saves the suit and marks it as owned in Runtime so that rows
				// show it as owned. It also drops the suit from the download map and broadcasts
				// ADD_STICKER.
				case LOADEMOJI_SUCCESS:
					myHandler.sendEmptyMessage(REFRESH_DATA);
					StickerSuit needssuit = (StickerSuit) msg.obj;
					storeStickerSuit2DB(needssuit);
					com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().put(needssuit.getId(), needssuit);
					if (AppBuffer.stickerDownloadMap.containsKey(needssuit.getId())) {
						AppBuffer.stickerDownloadMap.remove(needssuit.getId());
					}
					sendBroadCast4StickerSuitChanged(ADD_STICKER, needssuit.getId());
					break;
				case DELETESTICKER_SUCCESS:
					String suitId = (String) msg.obj;
					if (com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().containsKey(suitId)) {
						com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().remove(suitId);
					}

					notifyDataSetChanged();
					sendBroadCast4StickerSuitChanged(REMOVE_STICKER, suitId);
					break;

				case LOADICON_SUCCESS:
				case REFRESH_DATA:
					notifyDataSetChanged();
					break;

				// Drops the id from the download map and shows a toast using the constructor's
				// context.
				case GETSTICKERSUIT_FAILED:
					String suidId = (String) msg.obj;

					if (suidId != null && AppBuffer.stickerDownloadMap.containsKey(suidId)) {
						AppBuffer.stickerDownloadMap.remove(suidId);
					}
					Toast.makeText(context, "Download sticker failed", Toast.LENGTH_LONG).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * ADD_STICKER sends type 106 and REMOVE_STICKER sends type 107; any other value sends the
	 * intent with no type extra. LocalBroadcastManager delivers it only to receivers registered
	 * inside this app.
	 */
	protected void sendBroadCast4StickerSuitChanged(int type, String suitId) {
		Intent intent = new Intent();
		intent.setAction(AppBuffer.SESSIONRECEIVER_ACTION);
		if (type == ADD_STICKER) {
			intent.putExtra("type", 106);
		}
		if (type == REMOVE_STICKER) {

			intent.putExtra("type", 107);
		}
		intent.putExtra("suitId", suitId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
