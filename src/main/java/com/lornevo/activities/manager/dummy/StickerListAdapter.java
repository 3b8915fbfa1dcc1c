/*
 * Binds a paged list of sticker suits to rows showing title, description, thumbnail and one state
 * control: a progress bar, a download button, a delete icon or an installed icon, chosen from the
 * download and unzip state and the installed-suit map. The constructor subscribes to bus events
 * for download success, progress and failure. Each event's suit id is mapped to a row index
 * through the last submitted list, and that row is refreshed; progress is sent as a payload so the
 * partial bind updates only the bar. Tapping download fetches the full suit record from the server
 * and queues it with the download worker manager. downloadSticker, run on the sticker download
 * pool, fetches the zip through the command center, unzips it, records the suit as installed, then
 * stores it and sends a local broadcast on the main thread; failures show a toast and refresh
 * every row.
 */
package com.lornevo.activities.manager.dummy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.download.DownloadFailed;
import com.lornevo.http.download.DownloadProgress;
import com.lornevo.http.download.DownloadSuccess;
import com.lornevo.http.download.DownloadWorkerManager;
import com.lornevo.http.sticker.StickerServcie;
import com.lornevo.modules.net.impl.DownloadModuleImpl;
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
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipException;

import org.command.Command;
import org.command.CommandCenter;
import org.exception.MException;

public class StickerListAdapter extends PagedListAdapter<StickerSuit, StickerListAdapter.StickerViewHolder> {

    /**
     * Rows are matched by suit id, but contents count as equal when only the description matches,
     * so a changed title or thumbnail with the same description is not rebound by the differ.
     */
    private static final DiffUtil.ItemCallback<StickerSuit> DIFF_CALLBACK = new DiffUtil.ItemCallback<StickerSuit>() {
        @Override
        public boolean areItemsTheSame(@NonNull StickerSuit oldSuit, @NonNull StickerSuit newSuit) {
            return oldSuit.getId().equals(newSuit.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull StickerSuit oldSuit, @NonNull StickerSuit newSuit) {
            return oldSuit.getDesc().equals(newSuit.getDesc());
        }
    };

    private static final String TAG = "StickerListAdapter";
    /**
     * Root folder, computed once here; each suit gets a subfolder named by its id that holds both
     * its zip and the unzipped files.
     */
    private final String stickerStoreFolderPath;

    private ClickSuitListener mClickSuitListener;
    private Context mContext;
    /**
     * Mirrors the list last passed to submitList so getIndex can look up positions by suit id.
     */
    private PagedList<StickerSuit> mPagedList;
    private DownloadModuleImpl mDownloadModule = new DownloadModuleImpl();
    /**
     * These two values select the "type" extra of the broadcast: 106 for an add, 107 for a
     * removal.
     */
    private static final int ADD_STICKER = 0;
    private static final int REMOVE_STICKER = 1;
    /**
     * The value "my" selects the delete icon for installed suits and the plain download endpoint;
     * any other value, including null, selects the obtain-and-download endpoint.
     */
    private final String mCategory;

    @Override
    public void submitList(@Nullable PagedList<StickerSuit> pagedList) {
        super.submitList(pagedList);
        this.mPagedList = pagedList;
    }

    public StickerListAdapter(String category) {
        super(DIFF_CALLBACK);
        mCategory = category;
        stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        // Results are observed on the main thread because notifyItemChanged must run on the UI
        // thread. A success triggers a full rebind so bindData re-reads the download and installed
        // state.
        RxBus.create().toObservableE(DownloadSuccess.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((downloadSuccess -> {
            int index = getIndex(downloadSuccess.getId());
            if (index != -1) {
                notifyItemChanged(index);
            }
        }));
        // The progress is stored on the item and also sent as the payload. A non-empty payload
        // routes the bind to the partial branch, which reads item.getProgress().
        RxBus.create().toObservableE(DownloadProgress.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((downloadProgress -> {
            int index = getIndex(downloadProgress.getId());
            if (index != -1) {
                StickerSuit item = getItem(index);
                if (item != null) {

                    item.setProgress(downloadProgress.getProgress());

                    notifyItemChanged(index, downloadProgress.getProgress());

                }
            }
        }));
        // The second consumer means an error in this stream is ignored instead of reaching
        // RxJava's default error handler.
        RxBus.create().toObservableE(DownloadFailed.class).compose(RxHelper.applySchedulers()).subscribe((downloadFailed -> {
            int index = getIndex(downloadFailed.getId());
            if (index != -1)
                notifyItemChanged(index);

        }), throwable -> {});
    }

    /**
     * Linear scan with no early exit, so the last match wins: for ids [a, b, a] and id a it
     * returns 2. Null entries are skipped, and the result is -1 when the list is null or the id is
     * absent.
     */
    private int getIndex(String id) {
        int index = -1;
        for (int i = 0; mPagedList != null && i < mPagedList.size(); i++) {
            StickerSuit suit = mPagedList.get(i);
            if (suit != null && suit.getId().equals(id)) {
                index = i;
            }
        }
        return index;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The context is captured from the parent on each holder creation. Toasts, the SD-card
        // check and LocalBroadcastManager use it later, so they need at least one holder to have
        // been created.
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stickersuit_item, viewGroup, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder stickerViewHolder, int i) {
        //加载数据的方法
        Objects.requireNonNull(getItem(i));
        // The check above throws NullPointerException if no item is loaded at this position;
        // otherwise the same item is fetched again and bound.
        stickerViewHolder.bindData(i, getItem(i));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView's base implementation calls the two-argument bind here, so the full
        // bindData runs before either branch below.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Log.d(TAG, "onBindViewHolder: pos" + position);
            StickerSuit item = getItem(position);
            if (item != null) {
                holder.mStickerPar.setProgress(item.getProgress());
                Log.d(TAG, "onBindViewHolder:progrss " + item.getProgress());
                // At 97 or above the row switches to the installed look: with 98, the bar is
                // hidden, the installed icon is shown and the download button is hidden. With 96,
                // only the bar value changes.
                if (item.getProgress() >= 97) {
                    holder.mStickerParLayout.setVisibility(View.GONE);
                    holder.mStickerExistBtn.setVisibility(View.VISIBLE);
                    holder.mStickerDownloadBtn.setVisibility(View.GONE);
                }
                // A Long payload is only logged; it does not change the row.
                if (payloads.get(0) instanceof Long)
                    Log.d(TAG, "onBindViewHolder: " + payloads.get(0));

            }

        }
    }

    /**
     * Keeps only the views that bindData and the partial bind change; the other lookups stay local
     * to the constructor.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        
        private ImageView mStickerIconIv;
        private TextView mStickerTitle;
        private TextView mStickerDesc;
        private FrameLayout mStickerParLayout;
        private ProgressBar mStickerPar;
        private ImageButton mStickerDownloadBtn;
        private ImageView mStickerDeleteBtn;
        private ImageView mStickerExistBtn;

        StickerViewHolder(View itemView) {
            super(itemView);
            FrameLayout frameLayout = itemView
                    .findViewById(R.id.flayout);
            mStickerIconIv = (ImageView) itemView.findViewById(R.id.sticker_icon_iv);
            ImageView roundFrameIv = (ImageView) itemView
                    .findViewById(R.id.round_frame_iv);
            RelativeLayout itemLayout = itemView
                    .findViewById(R.id.mobile_dating_item_layout1);
            mStickerTitle = (TextView) itemView.findViewById(R.id.sticker_title);
            mStickerDesc = (TextView) itemView.findViewById(R.id.sticker_desc);
            RelativeLayout rightLayout = itemView
                    .findViewById(R.id.right_layout);
            mStickerParLayout = (FrameLayout) itemView.findViewById(R.id.sticker_par_layout);
            mStickerPar = (ProgressBar) itemView.findViewById(R.id.sticker_par);
            mStickerDownloadBtn = (ImageButton) itemView.findViewById(R.id.sticker_download_btn);
            mStickerDeleteBtn = (ImageView) itemView.findViewById(R.id.sticker_delete_btn);
            mStickerExistBtn = (ImageView) itemView.findViewById(R.id.sticker_exist_btn);
        }

        /**
         * Picks one of four looks. Downloading or unzipping shows the bar with the worker
         * manager's progress. Installed with category "my" shows the delete icon, installed in any
         * other category shows the installed icon, and anything else shows the download button.
         * Listeners are reassigned on each bind so they capture this item and position.
         */
        void bindData(final int posi, StickerSuit item) {

            mStickerTitle.setText(item.getTitle());
            mStickerDesc.setText(item.getDesc());

            boolean isDownloading = DownloadWorkerManager.getInstance().isDownloading(item.getId());
            boolean isUnzipping = com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().containsKey(item.getId());
            if (isDownloading || isUnzipping) {
                mStickerParLayout.setVisibility(View.VISIBLE);
                mStickerDownloadBtn.setVisibility(View.GONE);
                mStickerDeleteBtn.setVisibility(View.GONE);
                mStickerExistBtn.setVisibility(View.GONE);
                int progress = DownloadWorkerManager.getInstance().progress(item.getId());
                mStickerPar.setProgress(progress);
            } else {
                mStickerParLayout.setVisibility(View.GONE);
                boolean existSticker = com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().containsKey(item.getId());
                if (existSticker) {
                    mStickerDownloadBtn.setVisibility(View.GONE);
                    if ("my".equals(mCategory)) {
                        mStickerDeleteBtn.setVisibility(View.VISIBLE);
                        mStickerExistBtn.setVisibility(View.GONE);
                    } else {
                        mStickerExistBtn.setVisibility(View.VISIBLE);
                        mStickerDeleteBtn.setVisibility(View.GONE);
                    }
                } else {
                    mStickerDownloadBtn.setVisibility(View.VISIBLE);
                    mStickerExistBtn.setVisibility(View.GONE);
                    mStickerDeleteBtn.setVisibility(View.GONE);
                }
            }

            /**
             点击下载按钮，首先去阿库服务器获取贴纸详情  包含关键字列表
             然后下载贴纸包
             **/
            mStickerDownloadBtn.setOnClickListener(v -> {
                // The button is swapped for a bar at 0 before the network call. If that fetch
                // fails, the full refresh in getSuitLogic rebinds the row from its real state.
                mStickerDownloadBtn.setVisibility(View.GONE);
                mStickerParLayout.setVisibility(View.VISIBLE);
                mStickerPar.setVisibility(View.VISIBLE);
                mStickerPar.setProgress(0);
                beforDownloadStickerLogica(item, posi);

            });

            mStickerDeleteBtn.setOnClickListener(view -> {
            });

            // The thumbnail address is built from the suit id and its thumbnail field, then loaded
            // or replaced by the placeholder.
            String stickerThumByRid = DataUtil.getStickerThumByRid(item.getId(), item.getThumbnail());
            simplePicShowLogic(mStickerIconIv, stickerThumByRid);

        }
    }

    /**
     * Runs on the pool thread submitted by downloadStickerLogica, not on the main thread. If no
     * file exists at storagePath after the download command, the method returns without any
     * further action.
     */
    private void downloadSticker(String resUrl, String storagePath, String unZipPath, String callBackKey, String callBackId, final StickerSuit wholeSs, int posi) {

        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/downloadFile", resUrl, storagePath, callBackKey, callBackId);

            if (Utils.isFileIsExist(storagePath)) {
                try {

                    File stickerPackage = new File(storagePath);
                    LogEx.d(TAG, " success");
                    // This entry makes bindData keep showing the bar while extraction runs. It is
                    // removed after success and in both catch blocks so the row can leave that
                    // state.
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().put(wholeSs.getId(),wholeSs.getTitle());
                    ZipUtils.upZipFile(stickerPackage, unZipPath, wholeSs.getSortList());
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
                    // After extraction the list is notified at 100, the per-suit counters and the
                    // buffer entry are cleared, and the suit is added to the installed map that
                    // bindData checks.
                    AcuServerUtils.notifyStickerSuitListChanged(callBackKey, callBackId, 100);
                    StickerDownloadUIManager.getInstance().clearProNumBySuitId(callBackId);
                    AppBuffer.stickerDownloadMap.remove(wholeSs.getId());
                    com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().put(wholeSs.getId(), wholeSs);
                    // Storing and broadcasting move to the main thread because
                    // sendBroadCast4StickerSuitChanged calls notifyDataSetChanged.
                    Observable.just(wholeSs).observeOn(AndroidSchedulers.mainThread()).subscribe(stickerSuit -> {
                        storeStickerSuit2DB(stickerSuit);
                        sendBroadCast4StickerSuitChanged(ADD_STICKER, stickerSuit.getId());

                    });
                } catch (ZipException e) {
                    // ZipException is a subclass of IOException, so it must be caught first; both
                    // handlers do the same cleanup and report the failure.
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
                    changeThread(wholeSs.getId());
                    e.printStackTrace();
                } catch (IOException e) {
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(wholeSs.getId());
                    changeThread(wholeSs.getId());
                    e.printStackTrace();
                }
            }
        } catch (MException e) {
            // A failed download command surfaces as MException; changeThread clears the buffer
            // entry and reports the failure on the main thread.
            e.printStackTrace();
            //接收到下载失败的通知，属于哪张贴纸的失败，需要将贴纸传回来
            changeThread(wholeSs.getId());
        }
    }


    /**
     * Sends the suit to the session module through a command; the result listener takes no action
     * for any outcome, and a send failure is only logged.
     */
    private void storeStickerSuit2DB(StickerSuit ss) {
        //将贴纸包保存到数据库
        Command command = Command.create("/acucom/ISessionModule/storeStickerSuit2DB", ss);
        command.addOnCommandResultListener(commandResult -> {

            switch (commandResult.getResultType()) {
                case SUCCESS:

                    break;
                case FAILED:
                    break;
                default:
                    break;
            }

        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            LogEx.d("stickerDB", "store 2 db exception = " + e.getMessage());
        }

    }


    /**
     * Any type other than the two constants sends the intent without a "type" extra. Every row is
     * rebound before the broadcast, so this must run on the main thread with mContext already set.
     */
    private void sendBroadCast4StickerSuitChanged(int type, String suitId) {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        if (type == ADD_STICKER) {
            intent.putExtra("type", 106);
        }
        if (type == REMOVE_STICKER) {
            intent.putExtra("type", 107);
        }
        intent.putExtra("suitId", suitId);
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * For folder F, id 42 and zipRid z, files unzip to F/42/ and the zip is F/42/z.zip. A stale
     * zip is deleted first. If the URL is not already downloading, the row is refreshed and the
     * download is submitted to the pool; otherwise the call only logs. Without an SD card it
     * returns with nothing shown.
     */
    private void downloadStickerLogica(final StickerSuit ss, final int posi) {
        if (!Utils.isSDCardExist(mContext)) {
            return;
        }
        String unZipPath = stickerStoreFolderPath + "/" + ss.getId() + "/";
        String zipPath = stickerStoreFolderPath + "/" + ss.getId() + "/" + ss.getZipRid() + ".zip";
        String stickDownloadUrl = getStickDownloadUrl(ss.getId());
        File file = new File(zipPath);
        if (file.exists()) {
            LogEx.d(TAG, "title= " + ss.getTitle() + " zipFile had exist mybye not delete it befor suitId= "+ss.getId()+" downloadUrl= "+stickDownloadUrl);
            file.delete();
        }

        if (!DataUtil.isFileDownloading(stickDownloadUrl)) {
            LogEx.d(TAG, "title= " + ss.getTitle() + " begian call download suitId= "+ss.getId()+" downloadUrl= "+stickDownloadUrl);
            notifyItemChanged(posi);
            StickerDownloadSingleThreadPoolHandler.getPoolExecutor().execute(() -> {
                downloadSticker(stickDownloadUrl, zipPath, unZipPath, "sticker", ss.getId(), ss, posi);
            });
        }else {
            LogEx.d(TAG, "title= " + ss.getTitle() + "  isDownloading suitId= "+ss.getId()+" downloadUrl= "+stickDownloadUrl);
        }
    }

    /**
     * With category "hot" and id 7 this yields the server address plus
     * /rest/apis/sticker/suit/obtain-and-download/7; with category "my" the path is
     * /rest/apis/sticker/suit/download/7.
     */
    private String getStickDownloadUrl(String suitId) {
        return mCategory != null && mCategory.equals("my") ? Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId : Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
    }

    private void getSuitLogic(final String suitId, int posi) {
        // The request runs on io and its results on the main thread. If the response has no "suit"
        // member, getAsJsonObject is called on null, the exception goes to the error consumer, and
        // the user gets a toast and a full refresh.
        NetClient.create(StickerServcie.class).getSuitById(suitId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(jsonObject -> {
            JsonElement suit = jsonObject.get("suit");
            StickerSuit stickerSuit = new StickerSuit();
            stickerSuit.fromJsonObject(suit.getAsJsonObject());
            Logger.t("StickerListAdapter").d("sticker suit:" + jsonObject);
            return Observable.just(stickerSuit);
        }).subscribe(stickerSuit -> {
            String stickDownloadUrl = getStickDownloadUrl(stickerSuit.getId());
            DownloadWorkerManager.getInstance().AddTask(stickerSuit, stickDownloadUrl);
        }, throwable -> {
            Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
        });
    }

    /**
     * Moves failure handling to the main thread: the id's buffer entry is removed, a toast is
     * shown, and all rows are rebound so the download button returns.
     */
    private void changeThread(final String id) {
        Observable.just(id).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            if (s != null) {
                AppBuffer.stickerDownloadMap.remove(s);
            }
            Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();
            notifyDataSetChanged();
        });

    }

    // Fetches the full suit info first; the download is queued once it arrives
    private void beforDownloadStickerLogica(final StickerSuit ss, final int posi) {
        getSuitLogic(ss.getId(), posi);


    }

    /**
     * Checks both endpoint forms, so the result does not depend on the adapter's category.
     */
    private boolean isDownloading(String suitId) {
        String normalUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId;
        String obtainUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
        return mDownloadModule.isFileDownloading(normalUrl) || mDownloadModule.isFileDownloading(obtainUrl);

    }

    //展示小图标
    private void simplePicShowLogic(final ImageView iv, String iconStr) {
        // A null or empty value sets the placeholder as the background. A value not starting with
        // "http" is formatted first, and since "https" also starts with "http", those addresses
        // pass through unchanged.
        if (iconStr != null && !"".equals(iconStr)) {
            if (!iconStr.startsWith("http")) {
                iconStr = DataUtil.formatImageUrl(iconStr);
            }

            ImageOptions imageOpt = new ImageOptions.Builder().targetView(iv).url(iconStr)
                    .placeHodler(R.drawable.chat_msg_link_default)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        @Override
                        public boolean onLoadFailed(String errorMsg) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            return false;
                        }
                    }).build();

            AcuImageLoader.getInstance().loadImage(iv.getContext(), imageOpt);
        } else {
            iv.setBackgroundResource(R.drawable.chat_msg_link_default);
        }

    }

    public void setClickSuitListener(ClickSuitListener clickSuitListener) {
        this.mClickSuitListener = clickSuitListener;
    }

    /**
     * Callback with the suit and row position for a download tap.
     */
    public interface ClickSuitListener {
        void onClickDownload(StickerSuit stickerSuit, int posi);
    }


}
