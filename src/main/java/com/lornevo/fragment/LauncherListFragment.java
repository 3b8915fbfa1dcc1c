/*
 * Shows a list of url entities from the runtime, filtered by a type string and sorted with
 * MixComparator, and lets the user open, edit or delete them. A long press records the pressed
 * entity; a context menu on a hidden helper view then offers edit and delete. Delete first asks
 * the launcher module whether the user is the last admin, then shows one of two confirmation
 * dialogs. Command results come back through listeners and are posted to one Handler, which
 * dismisses the progress dialog, shows errors and pushes refreshed data to the adapter.
 * SpringboardChangedEvent and a local TABBADGE broadcast trigger reloads.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.UeMemberListActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.LauncherFragmentAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.ServicePerUtil;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class LauncherListFragment extends ListFragment implements EventListener<SpringboardChangedEvent> {
    private static final String TAG = LauncherListFragment.class.getName();
    /**
     * Handler message codes. LOAD_DATA_SUCCESS refilters runtimeList and refreshes the adapter.
     * Delete and terminate both report through the DELETE_LAUNCHER codes.
     */
    private static final int LOAD_DATA_SUCCESS = 0;

    /** message type : delete launcher */
    private static final int DELETE_LAUNCHER_FAILED = 1;
    private static final int DELETE_LAUNCHER_SUCCESS = 2;

    /** message type : check is last ue admin user */
    private static final int CHECK_ISLASTADMIN_SUCCESS = 3;
    private static final int CHECK_ISLASTADMIN_FAILED = 4;

    /**
     * Entities currently shown, in display order. Long clicks read it by list position, so it must
     * stay in step with what the adapter was last given.
     */
    private SortedMap<String, UrlEntity> dataList = new SortedMap<>();

    /**
     * Set in onAttach and cleared in onDetach. Dialogs, toasts, intents and the broadcast manager
     * all depend on it being non-null between those two calls.
     */
    private Activity activity;
    /**
     * Entity type this fragment shows. Null, as left by the no-argument constructor, makes
     * filterDataByType return every entity unfiltered.
     */
    private String type;
    /**
     * Last full entity map read from the runtime. LOAD_DATA_SUCCESS does nothing until initData
     * has set it.
     */
    private SortedMap<String, UrlEntity> runtimeList;
    private ActionReciverUrlEntry reciverUrlEntry;

    private LauncherFragmentAdapter adapter;

    /**
     * Hidden view registered for the context menu. Message 172 opens the menu through it, so the
     * menu does not depend on which list row was pressed.
     */
    private View cmTempView;
    /**
     * Entity from the most recent long press. The context menu, its edit and delete actions, and
     * the last-admin dialog all act on this value.
     */
    private UrlEntity longClickedUe;

    public LauncherListFragment() {
    }

    /**
     * A null type shows every entity; otherwise only entities whose getType() equals this string
     * are listed.
     */
    public LauncherListFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_session_list, null);

        cmTempView = view.findViewById(R.id.context_menu_temp_view);

        // Only this helper view, not the ListView, is registered, so the context menu opens only
        // when showContextMenu is called on it.
        registerForContextMenu(cmTempView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. initListView creates the adapter before initData posts LOAD_DATA_SUCCESS,
        // and both the handler and the receiver call methods on that adapter.
        initListener();
        initListView();
        initData();
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        // Skips registration when the fragment is not added or no activity is attached;
        // onDestroyView still unregisters through the same activity.
        if (isAdded() && activity != null) {
            IntentFilter intentFilter = new IntentFilter(AppBuffer.TABBADGE);
            reciverUrlEntry = new LauncherListFragment.ActionReciverUrlEntry();
            LocalBroadcastManager.getInstance(activity).registerReceiver(reciverUrlEntry, intentFilter);
        }
    }

    class ActionReciverUrlEntry extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(AppBuffer.TABBADGE)) {
                // Other badge types, and intents without the extra (default -1), are ignored.
                int type = intent.getIntExtra("type", -1);
                if (type == DataUtil.TABBADGE_TYPE_LAUNCHER) {
                    String ueAction = intent.getStringExtra("ueAction");
                    String ueId = intent.getStringExtra("ueId");
                    deelWithServiceNo(ueAction, ueId);
                }
            }
        }
    }

    /**
     * Handles only the "delete" action. If ServicePerUtil holds no entries, the whole list is
     * rebuilt from the runtime. Otherwise the id is removed from ServicePerUtil, and from dataList
     * only when it is shown there, so an unknown id causes no redraw.
     */
    private void deelWithServiceNo(String ueAction, String ueId) {
        if (ueAction.equals("delete")) {
            List<String> list = ServicePerUtil.getList(false);
            if(list ==null || list.size() ==0) {
                initData();
            }else {
                ServicePerUtil.removeEntryById(ueId);
                if (dataList.keySet().contains(ueId)) {
                    dataList.remove(ueId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * initial data , clear list then refill it
     */
    private void initData() {
        // dataList is set at once so long presses see current data; the posted message then
        // refilters runtimeList on the handler's thread and hands the result to the adapter.
        runtimeList = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
        dataList = filterDataByType(type, runtimeList);

        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the fragment. Command callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    if (runtimeList != null) {
                        // The filtered map goes through cloneMap into a fresh map, so dataList is
                        // a new instance even when a null type makes filterDataByType return
                        // runtimeList itself.
                        SortedMap<String, UrlEntity> data = new SortedMap<>();
                        filterDataByType(type, runtimeList).cloneMap(data);
                        dataList = data;
                        adapter.setLauncherData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DELETE_LAUNCHER_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    break;
                case DELETE_LAUNCHER_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String errorMessage = (String) msg.obj;
                    if (errorMessage == null) {
                        // A failed result whose error is null leaves msg.obj null; this fallback
                        // text is shown instead.
                        errorMessage = "unknow error";
                    }
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                case CHECK_ISLASTADMIN_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Boolean isLastAdmin = (Boolean) msg.obj;
                    // A null result only dismisses the progress dialog; no delete dialog appears.
                    if (isLastAdmin != null) {
                        if (isLastAdmin) {
                            showUeDeleteDialog(longClickedUe, true);
                        } else {
                            showUeDeleteDialog(longClickedUe, false);
                        }
                    }
                    break;
                case CHECK_ISLASTADMIN_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String errorMessage2 = (String) msg.obj;
                    Toast.makeText(activity, errorMessage2, Toast.LENGTH_LONG).show();
                    break;
                // Expects msg.obj to be a UrlEntity and opens it as an item click.
                case 171:
                    UrlEntity ue = (UrlEntity) msg.obj;
                    dealWithListViewItemOnClickedLogical(ue);
                    break;
                // Opens the context menu anchored on cmTempView.
                case 172:
                    cmTempView.showContextMenu();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * initListener
     */
    private void initListener() {
        try {
            // Registers this fragment for SpringboardChangedEvent through the command center;
            // onEvent then posts a reload. onDestroyView sends the matching unregister.
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SpringboardChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void initListView() {

        adapter = new LauncherFragmentAdapter(activity, handler);
        // dataList may still be the initial empty map here; initData supplies real data right
        // after.
        adapter.setLauncherData(dataList);
        setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int p, long id) {


            }
        });

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int p, long id) {
                // Position p indexes dataList directly. Returning false leaves the long press
                // unconsumed.
                longClickedUe = dataList.get(p);
                return false;
            }
        });
    }

    /**
     * display UrlEntity delete dialog
     */
    private void showUeDeleteDialog(final UrlEntity ue, boolean isLastAdmin) {

        // Default labels for the normal delete dialog; the last-admin branch replaces the positive
        // label and adds a neutral button.
        String positive = getString(R.string.dialog_positive);
        String negative = getString(R.string.dialog_cancel);
        String neutral = null;
        String message = null;

        // Reached with true only through CHECK_ISLASTADMIN_SUCCESS, which preShowUeDialog requests
        // only for entities with a non-null permission. That is why the button handlers below call
        // getPerm() without a null check.
        if (isLastAdmin) {
            positive = getString(R.string.dialog_confirm);
            neutral = getString(R.string.dialog_neutral);

            // Picks a label for eventurl, survey or web; any other type passes null into both
            // placeholders of the notice.
            String type = null;
            if ("eventurl".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_event);
            }

            if ("survey".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_survey);
            }

            if ("web".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_link);
            }
            message = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, type, type);
        } else if (ue.getPerm() != null && ue.getPerm().getDelete() == UrlEntity.Permission.DELETE_TERMINATE) {
            message = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice, "\"" + ue.getTitle() + "\"");
        } else if (ue.getPerm() != null && ue.getPerm().getDelete() == UrlEntity.Permission.DELETE_ALLOW) {
            message = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, "\"" + ue.getTitle() + "\"");
        }

        if (isLastAdmin) {
            new AlertDialog.Builder(activity).setCancelable(true).setMessage(message).setPositiveButton(positive, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive button in the last-admin dialog opens SetAdminActivity with type 1
                    // and action 1, presumably to choose another admin, unless deletion is denied.
                    if (ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {

                        Intent intent = new Intent(activity, SetAdminActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("entityId", ue.getId());
                        intent.putExtra("action", 1);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton(negative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton(neutral, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Neutral button leaves the entity through terminateUrlEntity rather than
                    // deleting it; its result uses the same DELETE_LAUNCHER codes.
                    if (ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                        showLoadingDialog();
                        terminateUrlEntity(ue);
                    } else {
                        Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                    }
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(activity).setCancelable(true).setMessage(message).setPositiveButton(positive, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A missing permission is treated as allowed here, so an entity without a
                    // permission can be deleted.
                    if (ue.getPerm() == null || ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                        showLoadingDialog();
                        // delete launcher
                        deleteLauncher(ue);
                    } else {
                        Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton(negative, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        }
    }

    /**
     * Filters the data that should be shown in this fragment by type.
     * Returns the list unchanged when no type is set.
     */
    private SortedMap<String, UrlEntity> filterDataByType(String tag, SortedMap<String, UrlEntity> list) {
        // For a non-null tag the result is a new sorted map. For a null tag the input map itself
        // is returned, unsorted.
        SortedMap<String, UrlEntity> data = new SortedMap<>();

        if (tag == null) {
            return list;
        }

        // Walks the map by position. Only exact, case-sensitive type matches are kept, keyed by
        // entity id.
        for (int i = 0; i < list.size(); i++) {
            UrlEntity urlEntity = list.get(i);
            if (tag.equals(urlEntity.getType())) {
                data.put(urlEntity.getId(), urlEntity);
            }
        }

        return sortData(data);
    }

    /**
     * sort data with MixComparator
     */
    private SortedMap<String, UrlEntity> sortData(SortedMap<String, UrlEntity> sourceList) {
        List<UrlEntity> list = new ArrayList<UrlEntity>();

        // Copies the entries into a plain list in positional order so Collections.sort can reorder
        // them.
        for (int i = 0; i < sourceList.size(); i++) {
            list.add(sourceList.get(i));
        }
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Collections.sort is stable, so entities MixComparator ranks equal keep their earlier
        // relative order.
        Collections.sort(list, new MixComparator());

        SortedMap<String, UrlEntity> result = new SortedMap<String, UrlEntity>();
        // Reinserts the entities in sorted order keyed by id and skips null entries, so the
        // returned map is the display order used by the adapter and long clicks.
        for (UrlEntity ue : list) {
            if (ue != null) {
                result.put(ue.getId(), ue);
            }
        }

        return result;
    }

    /**
     * delete launcher
     */
    public void deleteLauncher(UrlEntity urlEntity) {
        Command cmd = Command.create("/lornevo/ILauncherModule/deleteLauncher", urlEntity, null);
        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        // Success only dismisses the progress dialog; this method does not change
                        // dataList.
                        handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                        break;
                    case Failed:
                        // A result without an error object sends a null message text; the handler
                        // then shows its fallback text.
                        Message msg = handler.obtainMessage();
                        if (result.getError() != null) {
                            msg.obj = result.getError().getMessage();
                        }
                        msg.what = DELETE_LAUNCHER_FAILED;
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        });

        try {
            // If sending throws, the failure goes through the same handler path as a failed
            // result, so the progress dialog is still dismissed.
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage().toString();
            message.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(message);
        }
    }

    /**
     * call command for leave an urlentity
     */
    protected void terminateUrlEntity(UrlEntity ue) {
        // Same result handling as deleteLauncher, but sends the terminate command and takes no
        // second argument.
        Command command = Command.create("/lornevo/ILauncherModule/terminateUrlEntity", ue);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        if (result.getError() != null) {
                            msg.obj = result.getError().getMessage();
                        }
                        msg.what = DELETE_LAUNCHER_FAILED;
                        handler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage().toString();
            message.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(message);
        }
    }

    /**
     * check is last urlentity admin
     */
    private void checkIsLastUeAdmin(String ueId) {
        // The result is expected to be a Boolean. The handler shows the last-admin dialog for true
        // and the normal delete dialog for false.
        Command cmd = Command.create("/lornevo/ILauncherModule/isLastAdmin", ueId);

        cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        Boolean isLastAdmin = (Boolean) result.getResult();
                        Message msg = handler.obtainMessage();
                        msg.obj = isLastAdmin;
                        msg.what = CHECK_ISLASTADMIN_SUCCESS;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message message = handler.obtainMessage();
                        if (result.getError() != null) {
                            message.obj = result.getError().getMessage();
                        }
                        message.what = CHECK_ISLASTADMIN_FAILED;
                        handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            // A send failure is reported as CHECK_ISLASTADMIN_FAILED, so the loading dialog opened
            // by preShowUeDialog is dismissed.
            Message message = handler.obtainMessage();
            message.obj = e.getMessage().toString();
            message.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(message);
        }
    }

    public void showLoadingDialog() {
        // Every delete, terminate and admin check opens this first; the handler's result codes
        // each dismiss it.
        ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The pattern cancels every pending command under "/lornevo/", not only the one
                // this dialog waits for.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * display delete dialog before showing actual dialog
     */
    private void preShowUeDialog(UrlEntity ue) {
        // Only entities with a permission go through the asynchronous last-admin check; all others
        // get the normal delete dialog at once.
        if (ue != null && ue.getPerm() != null) {// show loading dialog
            showLoadingDialog();
            //call command for checking permission
            checkIsLastUeAdmin(ue.getId());
        } else {
            showUeDeleteDialog(longClickedUe, false);
        }

    }

    /**
     * handle a click on a list item: open the entity's url.
     */
    private void dealWithListViewItemOnClickedLogical(UrlEntity ue) {

        if (ue == null) {
            return;
        }
        // Web entities with a url open in an external browser. Every other entity, including web
        // ones without a url, opens in WebViewActivity with a url built by DataUtil.formatUeUrl.
        if ("web".equals(ue.getType()) && ue.getUrl() != null) {
            Utils.callForBrowser(activity, ue.getUrl());
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("modelType", "openweblink");
            intent.putExtra("url", DataUtil.formatUeUrl(activity, ue));
            intent.putExtra("ueId", ue.getId());
            startActivity(intent);
        }

        // Runs for every non-null entity, whichever branch opened it.
        NotificationManagerCtl.getInstance().cancelAllNotify();
    }

    @Override
    public void onEvent(List<SpringboardChangedEvent> events) {
        // The event list is not read; any batch of springboard changes triggers the same reload of
        // runtimeList through the handler.
        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        int id = item.getItemId();
        // Delete starts the permission check and dialog; edit opens the member list for the entity
        // recorded by the last long press.
        if (id == R.id.mainf_delete) {

            preShowUeDialog(longClickedUe);
        } else if (id == R.id.mainf_link_edit) {
            Intent intent = new Intent(activity, UeMemberListActivity.class);
            intent.putExtra("ueId", longClickedUe.getId());
            startActivity(intent);
        }
        return super.onContextItemSelected(item);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");

        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.ue_fragment_cotextmenu, menu);

        // Assumes the first item in the inflated menu is the edit entry. It is shown only for web
        // entities whose permission allows editing participants.
        MenuItem edit = menu.getItem(0);
        if (longClickedUe != null && "web".equals(longClickedUe.getType()) && longClickedUe.getPerm() != null
                && longClickedUe.getPerm().getEditParticipants() == UrlEntity.Permission.EDITPARTICIPANTS_ALLOW) {
            edit.setVisible(true);
        } else {
            edit.setVisible(false);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "call onAttach");
        // Stored before super.onAttach so the field is set for everything that runs later in the
        // lifecycle.
        this.activity = activity;
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        LogEx.d(TAG, "call onDetach");
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogEx.d(TAG, "onDestroyView: ");
        // The receiver is unregistered through activity, which is still set here because onDetach,
        // which clears it, runs after this.
        super.onDestroyView();
        unregisterForContextMenu(cmTempView);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(reciverUrlEntry);
        // onActivityCreated registers the listener again for the next view.
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
    }


}
