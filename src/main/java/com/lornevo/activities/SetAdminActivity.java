/*
 * Lets the user choose the admins of a topic entity (type 0) or URL entity (type 1), or pick who
 * receives an admin transfer. The screen loads the entity's detail through a CommandCenter
 * command, fills the shared participant list and preselects the current admins. The selection is
 * then sent back as a set-admins or transfer command when the menu's done item is tapped. Every
 * command result is turned into a Message for the handler, which dismisses the progress dialog and
 * then shows a toast, broadcasts and finishes, or opens the no-permission dialog. The intent
 * extras must be read before initData runs, because the load callbacks read action and loginerUid.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.SetAdminAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ContactUserGroupComparator;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * The base class calls onActivityCreate and onActivityDestroy in place of the usual lifecycle
 * methods; this class uses only those hooks plus the menu and dialog callbacks.
 */
public class SetAdminActivity extends BaseNewActivity {
    private static final String TAG = SetAdminActivity.class.getName();
    /**
     * These are codes that command callbacks post to the handler, which switches on msg.what, so
     * each value must stay distinct.
     */
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;
    private static final int SETADMINS_SUCCESS = 2;
    private static final int SETADMINS_FAILED = 3;
    private static final int SETADMINS_FAILED_PERM_CHANGED = 4;

    /**
     * This dialog id is passed to showDialog by the handler and matched again in onCreateDialog.
     */
    private static final int NOPERM_COFIRM_DIALOG = 0;

    // values of the "action" extra
    public static final int ACTION_SETADMIN = 0;
    /**
     * In transfer mode the logged-in user is removed from both the list and the selection, and at
     * least one user must be picked before the command is sent.
     */
    public static final int ACTION_TRANSEFER_ADMIN = 1;

    /**
     * This value selects between the topic and URL entity paths when loading, saving and
     * broadcasting.
     */
    private int modelType;
    private String entityId;
    /**
     * This holds the current user's id, or null when the runtime has no current user; it is
     * compared against row ids to protect the user's own entry.
     */
    private String loginerUid;
    private int action = ACTION_SETADMIN;

    private ListView listView;

    private SetAdminAdapter adapter;
    /**
     * Both maps are handed to the adapter as the same instances, so changes made here show up on
     * notifyDataSetChanged. list holds the shown rows and is read by position; selectedMap is
     * keyed by user id.
     */
    private SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
    private SortedMap<String, ContactUserGroup> selectedMap = new SortedMap<String, ContactUserGroup>();

    private ActionBar actionBar;

    /**
     * Command results arrive in listener callbacks and are routed through this handler, so the
     * dialog, toast and finish calls run on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GETDATA_SUCCESS:
                    // The same progress dialog is opened by showLoadingDialog before each command,
                    // so every branch closes it first.
                    ProgressDialogUtil.dismiss(SetAdminActivity.this);
                    adapter.notifyDataSetChanged();
                    break;
                case GETDATA_FAILED:
                    ProgressDialogUtil.dismiss(SetAdminActivity.this);
                    String msgtip = (String) msg.obj;
                    Toast.makeText(SetAdminActivity.this, msgtip, Toast.LENGTH_LONG).show();
                    break;
                case SETADMINS_SUCCESS:
                    ProgressDialogUtil.dismiss(SetAdminActivity.this);
                    // The broadcast is sent before finish so that listening screens learn of the
                    // change while this activity is closing.
                    sendBroadCastAfterSetAdmins();
                    finish();
                    break;
                case SETADMINS_FAILED:
                    ProgressDialogUtil.dismiss(SetAdminActivity.this);
                    msgtip = (String) msg.obj;
                    Toast.makeText(SetAdminActivity.this, msgtip, Toast.LENGTH_LONG).show();
                    break;
                case SETADMINS_FAILED_PERM_CHANGED:
                    ProgressDialogUtil.dismiss(SetAdminActivity.this);
                    // showDialog leads to onCreateDialog, which builds the non-cancelable dialog
                    // whose button calls dealWithNoPermLogical.
                    showDialog(NOPERM_COFIRM_DIALOG);
                    break;
            }
        }

    };


    protected void onActivityCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call comes
        // before super and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.setadmin_list);

        // type 0: topic entity, type 1: url entity
        modelType = getIntent().getIntExtra("type", 0);
        entityId = getIntent().getStringExtra("entityId");
        action = getIntent().getIntExtra("action", ACTION_SETADMIN);
        // The current user is fetched twice; the second call runs only when the first returned
        // non-null.
        loginerUid = com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null
                ? com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId() : null;

        // The adapter must exist before initData starts, because the load callback ends by
        // notifying it through the handler.
        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.setadmin_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.setadmin_list);
        adapter = new SetAdminAdapter(this, list, selectedMap, handler, true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position indexes straight into list, which holds the same rows the
                // adapter shows; a missing entry is ignored.
                ContactUserGroup item = list.get(position);
                if (item == null) {
                    return;
                }

                // The logged-in user's row can never be toggled, so a user cannot drop their own
                // admin role from this screen.
                if (item.getId().equals(loginerUid)) {
                    Toast.makeText(
                            SetAdminActivity.this,
                            getString(R.string.cannot_cancel_selfadmin_notice),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // A tap toggles the row: selected ids are removed and unselected ones are added.
                if (selectedMap.containsKey(item.getId())) {
                    selectedMap.remove(item.getId());
                } else {
                    selectedMap.put(item.getId(), item);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        // The dialog is shown before the command is sent; the handler closes it on both GETDATA
        // outcomes.
        showLoadingDialog();
        if (modelType == 0) {
            getTeData(entityId);
        } else if (modelType == 1) {
            getUeData(entityId);
        }
    }

    /**
     * The broadcast goes to the receiver for the entity kind being edited, with a type code that
     * differs between topic and URL entities.
     */
    protected void sendBroadCastAfterSetAdmins() {
        if (modelType == 0) {
            Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
            intent.putExtra("type", 108);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (modelType == 1) {
            Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
            intent.putExtra("type", 131);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * This runs only from the no-permission dialog's button. It sends a separate type code to the
     * same receivers and then closes the screen.
     */
    protected void dealWithNoPermLogical() {
        if (modelType == 0) {
            Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
            intent.putExtra("type", 109);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (modelType == 1) {
            Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
            intent.putExtra("type", 132);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The pattern matches every command path under /lornevo/, so cancelling the dialog
                // cancels all such pending commands, not only this screen's.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * The dialog is built and shown right here, and the base class result is returned. Because it
     * is non-cancelable, the user can leave only through the positive button.
     */
    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
            case NOPERM_COFIRM_DIALOG:
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.no_perm_dialog_notice))
                        .setPositiveButton(getString(R.string.dialog_positive),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dealWithNoPermLogical();
                                    }
                                }).create().show();
                break;
        }

        return super.onCreateDialog(id, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the done item checked in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.updateuser_actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_updateuser_done) {
            // With no participants loaded, tapping done is consumed and no command is sent.
            if (list.size() == 0) {
                return true;
            } else {
                showLoadingDialog();
                if (action == ACTION_SETADMIN) {
                    // In set mode the full selection is sent even if it is empty; only transfer
                    // mode enforces a minimum.
                    setNewAdmin(entityId, selectedMap);
                } else if (action == ACTION_TRANSEFER_ADMIN) {
                    // A transfer needs at least one selected user; the check shows a toast when
                    // none is picked, and the loading dialog closes again.
                    if (checkSelectMap()) {
                        transferAdmin(entityId, selectedMap);
                    } else {
                        ProgressDialogUtil.dismiss(this);
                    }
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The method returns true when at least one user is selected; otherwise it shows the notice
     * and returns false.
     */
    private boolean checkSelectMap() {
        if (selectedMap.size() > 0) {
            return true;
        }
        Toast.makeText(this, getString(R.string.transfer_admins_select_none_notice), Toast.LENGTH_LONG).show();
        return false;
    }

    private void getTeData(String teId) {
        LogEx.d(TAG, "getTeData()");

        // The topic id is the only command argument; the result is expected to be a TopicEntity.
        Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        List<ContactUserGroup> temp = new ArrayList<ContactUserGroup>();
                        TopicEntity te = (TopicEntity) result.getResult();
                        if (te != null && te.getAdmins() != null) {
                            for (SimpleUser c : te.getAdmins()) {
                                // The existing admins are preselected before the list is filled,
                                // so they appear checked on first draw.
                                selectedMap.put(c.getId(), c.toContactUserGroup());
                            }

                        }
                        // A null entity yields an empty map. Null participant or admin arrays are
                        // handled inside sortParticipants.
                        SortedMap<String, ContactUserGroup> parActions = te != null ? sortParticipants(te.getParticipants(), te.getAdmins(), loginerUid) : new SortedMap<String, ContactUserGroup>();
                        list.putAll(parActions);
                        // In transfer mode the user cannot transfer to themselves, so their id is
                        // removed from both the shown rows and the selection.
                        if (action == ACTION_TRANSEFER_ADMIN) {
                            if (list.containsKey(loginerUid)) {
                                list.remove(loginerUid);
                            }
                            if (selectedMap.containsKey(loginerUid)) {
                                selectedMap.remove(loginerUid);
                            }
                        }
                        LogEx.d(TAG, "getParticipants resutl temp size = " + temp.size());
                        // Only the signal is sent; the maps were already changed inside this
                        // callback.
                        handler.sendEmptyMessage(GETDATA_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        // The error text becomes the toast shown by the GETDATA_FAILED branch.
                        msg.obj = result.getError().getMessage();
                        msg.what = GETDATA_FAILED;
                        handler.sendMessage(msg);
                        break;
                }

            }
        });

        // sendCommand can fail synchronously with MException; that case reuses the GETDATA_FAILED
        // path, so the dialog still closes.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = GETDATA_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void getUeData(String ueId) {
        LogEx.d(TAG, "getParticipants");

        // This mirrors getTeData, but for a URL entity, with a UrlEntity result.
        Command command = Command.create("/lornevo/ILauncherModule/getDetailUeById", ueId);

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        List<ContactUserGroup> temp = new ArrayList<ContactUserGroup>();
                        UrlEntity ue = (UrlEntity) result.getResult();
                        if (ue != null && ue.getAdmins() != null) {
                            for (SimpleUser c : ue.getAdmins()) {
                                // The existing admins are preselected here just as for topics.
                                selectedMap.put(c.getId(), c.toContactUserGroup());
                            }
                        }
                        SortedMap<String, ContactUserGroup> parActions = ue != null ? sortParticipants(ue.getParticipants(), ue.getAdmins(), loginerUid) : new SortedMap<String, ContactUserGroup>();
                        list.putAll(parActions);
                        if (action == ACTION_TRANSEFER_ADMIN) {
                            // In transfer mode the logged-in user is stripped here as well.
                            if (list.containsKey(loginerUid)) {
                                list.remove(loginerUid);
                            }
                            if (selectedMap.containsKey(loginerUid)) {
                                selectedMap.remove(loginerUid);
                            }
                        }
                        LogEx.d(TAG, "getParticipants resutl temp size = " + temp.size());

                        handler.sendEmptyMessage(GETDATA_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        msg.obj = result.getError().getMessage();
                        msg.what = GETDATA_FAILED;
                        handler.sendMessage(msg);
                        break;
                }

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = GETDATA_FAILED;
            handler.sendMessage(msg);
        }

    }

    // Orders participants: the logged-in admin first, then other admins, then the rest; user group entries are skipped
    private SortedMap<String, ContactUserGroup> sortParticipants(ContactUserGroup[] actions, SimpleUser[] admins,
                                                                 String loginerUid) {
        SortedMap<String, ContactUserGroup> result = new SortedMap<String, ContactUserGroup>();

        // Admin ids are put in a map so each participant's admin status is a single lookup.
        Map<String, SimpleUser> adminsMap = new HashMap<>();
        List<ContactUserGroup> temp = new ArrayList<ContactUserGroup>();
        List<ContactUserGroup> tempBot = new ArrayList<ContactUserGroup>();
        ContactUserGroup loginer = null;

        if (admins != null) {
            for (SimpleUser admin : admins) {
                adminsMap.put(admin.getId(), admin);
            }
        }

        if (actions != null) {
            for (ContactUserGroup item : actions) {
                // Group rows are never put in the result, so they can't be selected as admins.
                if (item.getType() == ContactUserGroup.VIEWTYPE_USERGROUP) {
                    continue;
                }

                if (adminsMap.containsKey(item.getId())) {
                    // The logged-in user is split out only when they are also an admin; a
                    // logged-in non-admin is sorted with the normal users.
                    if (item.getId().equals(loginerUid)) {
                        loginer = item;
                    } else {
                        temp.add(item);
                    }
                } else {
                    tempBot.add(item);
                }

            }
        }

        // The lists are copied into arrays so each group can be sorted with Arrays.sort and the
        // comparator.
        ContactUserGroup[] finalAdmins = new ContactUserGroup[temp.size()];
        ContactUserGroup[] finalNormals = new ContactUserGroup[tempBot.size()];
        temp.toArray(finalAdmins);
        tempBot.toArray(finalNormals);

        ContactUserGroupComparator comparator = new ContactUserGroupComparator();
        Arrays.sort(finalAdmins, comparator);
        Arrays.sort(finalNormals, comparator);

        // The puts go in this order: the logged-in admin, then sorted admins, then sorted others.
        // For example, participants [A admin, me admin, B, group G] with admins [A, me] give me,
        // A, B, and G is dropped.
        if (loginer != null) {
            result.put(loginer.getId(), loginer);
        }

        for (int i = 0; i < finalAdmins.length; i++) {
            ContactUserGroup item = finalAdmins[i];
            result.put(item.getId(), item);
        }

        for (int i = 0; i < finalNormals.length; i++) {
            ContactUserGroup item = finalNormals[i];
            result.put(item.getId(), item);
        }

        return result;
    }

    private void setNewAdmin(String entityId, SortedMap<String, ContactUserGroup> selected) {
        LogEx.d(TAG, "setNewAdmin()");

        // The ids are read by position from the selection map to build the id array sent with the
        // command.
        String[] selectIds = new String[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectIds[i] = selected.get(i).getId();
        }

        Command command = null;

        if (modelType == 0) {
            // The topic command takes just the entity id and the ids.
            command = Command.create("/lornevo/ISessionModule/setAdmins", entityId, selectIds);
        } else if (modelType == 1) {
            // The URL command needs the entity's type, so the entity must be in the runtime cache;
            // otherwise command stays null.
            if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(entityId)) {
                UrlEntity ue = runtime.getAllUrlEntity().get(entityId);
                if (ue != null) {
                    command = Command.create("/lornevo/ILauncherModule/setAdmins", ue.getType(), entityId, selectIds);
                }
            }
        }

        if (command == null) {
            // This is reached when no command could be built; the failure message carries no text.
            handler.sendEmptyMessage(SETADMINS_FAILED);
            return;
        }

        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(SETADMINS_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        // 1248: the user's permission has changed
                        if (result.getError().getCode() == 1248) {
                            // A permission-changed error leads to the confirm dialog, which
                            // broadcasts and closes the screen instead of showing a toast.
                            msg.what = SETADMINS_FAILED_PERM_CHANGED;
                        } else {
                            msg.obj = result.getError().getMessage();
                            msg.what = SETADMINS_FAILED;
                        }

                        handler.sendMessage(msg);
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = SETADMINS_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void transferAdmin(String entityId, SortedMap<String, ContactUserGroup> selected) {
        LogEx.d(TAG, "transferAdmin()");

        // The ids are collected the same way as in setNewAdmin.
        String[] selectIds = new String[selected.size()];
        for (int i = 0; i < selected.size(); i++) {
            selectIds[i] = selected.get(i).getId();
        }

        Command command = null;

        if (modelType == 0) {
            TopicEntity te = null;
            // The entity object comes from the runtime cache; when it is not cached, null is
            // passed as the command argument.
            if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(entityId)) {
                te = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(entityId);
            }

            command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", te, selectIds);
        } else if (modelType == 1) {
            UrlEntity ue = null;
            if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(entityId)) {
                ue = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(entityId);
            }

            command = Command.create("/lornevo/ILauncherModule/deleteLauncher", ue, selectIds);
        }

        // This listener has no permission-changed branch, so every error shows a toast and the
        // screen stays open.
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(SETADMINS_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        msg.obj = result.getError().getMessage();
                        msg.what = SETADMINS_FAILED;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });

        // A synchronous send failure posts SETADMINS_FAILED, so the progress dialog still closes.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = SETADMINS_FAILED;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
