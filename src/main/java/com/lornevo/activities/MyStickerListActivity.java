/*
 * Lists the user's sticker suits by merging suits fetched from the server with suits already
 * downloaded on the device. onActivityCreate builds the list, shows a loading dialog and sends the
 * fetch command. The command's result listener only wraps the outcome in a Message; the handler
 * then merges it into dataList, rescans local downloads and refreshes the adapter. The adapter is
 * given the same dataList and the same handler, so the map's contents drive what is shown.
 * Sticker-suit change events trigger a redraw through the handler, and the listener registered at
 * creation is unregistered in onActivityDestroy.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.StickerSuit;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.ui.adapter.StickerSuitAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;

import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class MyStickerListActivity extends BaseNewActivity implements
        EventListener<StickerSuitChangedEvent> {

    private static final String TAG = "MyStickerListActivity";
    private static final int GETMYSTICKERS_SUCESS = 0;
    private static final int GETMYSTICKERS_FAILED = 1;
    private static final int UPDATE_DOWNLOAD_PROGRESS = 2;
    private static final int REFRESH_PRONUM = 3;

    private RecyclerView listView;

    private StickerSuitAdapter adapter;
    private String categoryId;

    /**
     * Keyed by suit id. The adapter receives this very instance through setSuitData, so every
     * putAll here must be followed by notifyDataSetChanged before the list shows it.
     */
    private SortedMap<String, StickerSuit> dataList = new SortedMap<String, StickerSuit>();

    /**
     * Created with no explicit Looper, so it binds to the Looper of the thread that builds the
     * activity. The result listener and onEvent only post messages here, and the changes to
     * dataList and the adapter refreshes that follow them run in this method.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the server map, if any, is merged first. Local downloads are then
                // scanned synchronously and merged too. The "no stickers" toast appears only when
                // both sources left dataList empty.
                case GETMYSTICKERS_SUCESS:
                    ProgressDialogUtil.dismiss(MyStickerListActivity.this);
                    SortedMap<String, StickerSuit> tempList = null;
                    if (msg.obj != null) {
                        tempList = (SortedMap<String, StickerSuit>) msg.obj;
                    }
                    if (null != tempList) {
                        dataList.putAll(tempList);
                    }
                    LogEx.d(TAG, "getMySticker success dataList size = " + dataList.size());
                    SortedMap<String, StickerSuit> tempMap = MyStickerListActivity.this
                            .scanLocalSticker();
                    if (tempMap != null) {
                        dataList.putAll(tempMap);
                    }
                    adapter.notifyDataSetChanged();
                    if (dataList.size() == 0) {
                        // Tips to user there is no sticker need added
                        Toast.makeText(MyStickerListActivity.this,
                                getString(R.string.sticker_own_none), Toast.LENGTH_LONG).show();
                    }
                    break;
                // A failed fetch still shows local downloads, so the screen is not left empty just
                // because the server call failed. This path never shows the "none" toast.
                case GETMYSTICKERS_FAILED:
                    ProgressDialogUtil.dismiss(MyStickerListActivity.this);
                    String error = (String) msg.obj;
                    Toast.makeText(MyStickerListActivity.this, error,
                            Toast.LENGTH_LONG).show();
                    tempMap = MyStickerListActivity.this.scanLocalSticker();
                    if (tempMap != null) {
                        dataList.putAll(tempMap);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Expects a Bundle with the keys "suitId" and "progressNum". Progress for a suit
                // that is not a key of dataList is dropped without a redraw.
                case UPDATE_DOWNLOAD_PROGRESS:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String suitId = bundle.getString("suitId");
                        int progressNum = bundle.getInt("progressNum");
                        if (dataList.containsKey(suitId)) {
                            dataList.get(suitId)
                                    .setProgress(progressNum);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Posted from onEvent, so the redraw itself happens here on the handler's thread.
                case REFRESH_PRONUM:
                    adapter.notifyDataSetChanged();
                    break;
                // show loading dialog request
                case 158:
                    showLoadingDialog();
                    break;
                // dismiss loading dialog request
                case 159:
                    ProgressDialogUtil.dismiss(MyStickerListActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.mystickers_list);
        // Passed to the adapter in initView, so it must be set before initView runs.
        categoryId = "my";
        initActionBar();
        // initView has to run before initData, because the handler's result cases call
        // adapter.notifyDataSetChanged and need the adapter to exist.
        initView();
        initData();
        initListener();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,
                    R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.actionbar_title_mysticker));
        }
    }

    private void initView() {
        listView = (RecyclerView) findViewById(R.id.mystickers_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StickerSuitAdapter(this, handler, categoryId);
        adapter.setSuitData(dataList);
        listView.setAdapter(adapter);
    }

    private void initData() {
        showLoadingDialog();
        getMyStickers();
    }

    private void initListener() {
        // Registers this activity for StickerSuitChangedEvent. A failure is only printed, which
        // leaves the list working but without event-driven redraws.
        try {
            CommandCenter.getInstance()
                    .executeCommand("/lornevo/IEventModule/registerEventListener", this, StickerSuitChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the dialog cancels every command whose path matches "/lornevo/.*", not only this
     * screen's request.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    // get my stickers from server.
    private void getMyStickers() {
        Command command = Command.create("/lornevo/ISessionModule/getMyStickers");
        // The listener does no UI work itself; it copies the result into a Message for the handler
        // to apply. A null success result is allowed and only skips the merge.
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    SortedMap<String, StickerSuit> tempList = (SortedMap<String, StickerSuit>) result
                            .getResult();
                    LogEx.d(TAG, "getMySticker success tempList size = "
                            + (tempList == null ? 0 : tempList.size()));
                    Message msg = handler.obtainMessage();
                    msg.what = GETMYSTICKERS_SUCESS;
                    msg.obj = tempList;
                    handler.sendMessage(msg);

                    break;
                case Failed:
                    msg = new Message();
                    msg.obj = result.getError()
                            .getMessage();
                    msg.what = GETMYSTICKERS_FAILED;
                    handler.sendMessage(msg);
                    break;
            }
        });
        // If sending throws, the error message goes through the same GETMYSTICKERS_FAILED case, so
        // the loading dialog is still dismissed and local stickers still load.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();

            Message msg = new Message();
            msg.obj = e.getMessage();
            msg.what = GETMYSTICKERS_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs the downloaded-stickers command synchronously on the caller's thread, which in this
     * class is the handler. On MException it returns an empty map. The command's own result may
     * still be null, which is why both callers check for null before merging.
     */
    public SortedMap<String, StickerSuit> scanLocalSticker() {
        LogEx.d(TAG, "befor call scanLocalSticker");
        SortedMap<String, StickerSuit> tList = new SortedMap<String, StickerSuit>();
        try {
            return (SortedMap<String, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
        } catch (MException e) {
            e.printStackTrace();
            LogEx.d(TAG, "after call scanLocalSticker");
            return tList;
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Unregisters asynchronously, pairing with the registration made in initListener.
        CommandCenter.callCommandAsync("/lornevo/IEventModule/unRegisterEventListener", this);
    }

    @Override
    public void onEvent(List<StickerSuitChangedEvent> eventList) {
        for (StickerSuitChangedEvent event : eventList) {
            LogEx.d(TAG, "In MyStickerListActivity CallBack categoryId= "
                    + event.getCategoryId() + " suitId= "
                    + event.getSuitId() + " proNum= " + event.getProNum());
            String suitId = event.getSuitId();
            if (dataList != null) {
                if (dataList.containsKey(suitId)) {
                    handler.sendEmptyMessage(REFRESH_PRONUM);
                }
            }
        }
    }
}
