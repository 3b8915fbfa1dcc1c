/*
 * Shows the members that can be removed from either a group (modelType 0) or a UrlEntity
 * (modelType 1), and removes one member at a time through CommandCenter commands. Members come
 * from AppBuffer or from the passed UrlEntity, minus the current user and the admins, and are
 * stored in a SortedMap that the adapter reads directly. A confirmation dialog sends the delete
 * command, and its result listener posts messages to the handler, which updates the map, the count
 * and the removed-id list on the thread that created the activity. On back or home, any successful
 * removals are handed to the caller as a result intent; a permission-changed error instead sends a
 * local broadcast and closes the screen.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.HandleMemberAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.I18nUtils;

import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class HandleMembersActivity extends BaseNewActivity {

    /**
     * Values for msg.what handled by the handler below; delete results are turned into these codes
     * before they reach the UI.
     */
    private static final int REFRESH_UI = 0x00;
    private static final int DELETE_PARTIES_SUCCESS = 0x01;
    private static final int DELETE_PARTIES_FAILED = 0x02;
    private static final int DELETE_PARTIES_FAILED_PERM_CHANGED = 0X03;

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog.
     */
    private static final int REMOVE_USER_COFIRM_DIALOG = 0;
    private static final int NOPERM_COFIRM_DIALOG = 1;

    private static final String TAG = "com.lornevo.activities.HandleMembersActivity";

    private ActionBar actionBar;
    private View headerView;
    private TextView memberNumTv;
    private ListView listView;
    private HandleMemberAdapter adapter;

    /**
     * Keyed by member id and shared by reference with the adapter, so removing a key and then
     * calling notifyDataSetChanged is enough to update the list.
     */
    private SortedMap<String, ContactUserGroup> list = new SortedMap<>();
    //删除标记
    private boolean removeDone = false;
    //用于记录被删除的成员ID
    private List<String> removeIdList = new ArrayList<String>();
    //标识是哪边的实体对象
    private int modelType;
    /**
     * These fields are read from intent extras in onActivityCreate; a delete is only sent when
     * entityId is non-null.
     */
    private String entityCreatorId;
    private String entityId;
    private UrlEntity ue;
    private String ueType;

    /**
     * This handler is created with the no-argument constructor while the activity is being
     * constructed, so it is bound to that thread's looper. Command listeners post here instead of
     * touching views directly.
     */
    private Handler handler = new Handler () {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    adapter.notifyDataSetChanged();
                    break;
                // The message obj holds the ContactUserGroup to remove. It is put into a Bundle
                // under "c", which onCreateDialog reads back.
                case 162:
                    //请求确认删除成员
                    ContactUserGroup c = (ContactUserGroup) msg.obj;
                    Bundle bundle = new Bundle ();
                    bundle.putParcelable("c", c);
                    showDialog(REMOVE_USER_COFIRM_DIALOG, bundle);
                    break;
                case DELETE_PARTIES_SUCCESS:
                    ProgressDialogUtil.dismiss(HandleMembersActivity.this);
                    ContactUserGroup c1 = (ContactUserGroup) msg.obj;
                    // The containsKey check makes a repeated success for the same id a no-op. This
                    // keeps removeIdList free of duplicates and the count correct; for example,
                    // three members minus one gives "(2)".
                    if (c1 != null && list.containsKey(c1.getId())) {
                        list.remove(c1.getId());
                        removeIdList.add(c1.getId());
                        memberNumTv.setText(getString(R.string.note_groupmember_membernum) + "(" + list.size() + ")");
                        removeDone = true;//标记删除成功
                        handler.sendEmptyMessage(REFRESH_UI);
                    }
                    break;
                case DELETE_PARTIES_FAILED:
                    ProgressDialogUtil.dismiss(HandleMembersActivity.this);
                    // obj is the error message from the command result or from the MException, and
                    // it may be null.
                    String errorInfo = (String) msg.obj;
                    Toast.makeText(HandleMembersActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_PARTIES_FAILED_PERM_CHANGED:
                    ProgressDialogUtil.dismiss(HandleMembersActivity.this);
                    showDialog(NOPERM_COFIRM_DIALOG);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // A window feature must be requested before super sets up the window and before
        // setContentView is called.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.handler_members_list);

        modelType = getIntent().getIntExtra("modelType", -1);
        entityCreatorId = getIntent().getStringExtra("entityCreatorId");
        entityId = getIntent().getStringExtra("entityId");
        ue = (UrlEntity) getIntent().getSerializableExtra("ue");
        ueType = getIntent().getStringExtra("ueType");

        // The header must exist before initListView attaches it, and memberNumTv must exist before
        // initData writes the count, so these calls must stay in this order.
        initActionBar();
        initHeaderView();
        initListView();
        initData();

    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(getString(R.string.note_editmember_title));
        }
    }

    private void initHeaderView() {
        // The header is inflated without a parent because ListView.addHeaderView attaches it
        // later.
        this.headerView = LayoutInflater.from(this).inflate(R.layout.grmember_edit_header, null);
        this.memberNumTv = (TextView) headerView.findViewById(R.id.member_num_tv);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.member_list);
        listView.addHeaderView(headerView);
        // The adapter gets the same map instance and the handler.
        this.adapter = new HandleMemberAdapter(this, this.list, this.handler);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerViewCount = listView.getHeaderViewsCount();
                if (position >= headerViewCount && position > list.size() + headerViewCount) {
                }
            }
        });

    }

    private void initData() {
        // If there is no current user, userId stays null, nothing is filtered as self, and in mode
        // 1 the equals call simply never matches.
        SimpleUser currentUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        String userId = currentUser != null ? currentUser.getId() : null;

        // Example for mode 0: groupMembers {a, b, c, me} with groupAdmins [b] leaves {a, c}, so
        // the header shows "(2)".
        if (modelType == 0) {
            if (AppBuffer.groupMembers != null) {
                list.putAll(AppBuffer.groupMembers);
                //移除当前用户
                if (userId != null && list.containsKey(userId)) {
                    list.remove(userId);
                }
                //移除管理员
                for (int i = 0; i < AppBuffer.groupAdmins.size(); i++) {
                    SimpleUser su = AppBuffer.groupAdmins.get(i);
                    if (su != null && list.containsKey(su.getId())) {
                        list.remove(su.getId());
                    }
                }
            }
        } else if (modelType == 1) {
            if (ue != null && ue.getParticipants() != null) {
                // In mode 1, the participants are copied one by one, skipping the current user.
                // The admins are then removed by id, so an admin never appears as removable.
                for (ContactUserGroup c : ue.getParticipants()) {
                    if (!c.getId().equals(userId)) {
                        list.put(c.getId(), c);
                    }
                }
                for (SimpleUser su : ue.getAdmins()) {
                    if (su != null && list.containsKey(su.getId())) {
                        list.remove(su.getId());
                    }
                }
            }
        }
        // The count reflects the filtered map, not the raw member source.
        memberNumTv.setText(getString(R.string.note_groupmember_membernum) + "(" + list.size() + ")");
        handler.sendEmptyMessage(REFRESH_UI);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, final Bundle bundle) {
        switch (id) {
            case REMOVE_USER_COFIRM_DIALOG:
                // The member was put into the bundle by the handler's 162 case; a missing or
                // id-less member shows no dialog.
                ContactUserGroup c = bundle.getParcelable("c");
                if (c != null && c.getId() != null) {
                    String message = I18nUtils.formatString(this, R.string.note_editmember_remove_confrim, new String[] {c.getName()});
                    // The dialog is built and shown here directly rather than returned.
                    new android.app.AlertDialog.Builder(this)
                            .setCancelable(true)
                            .setMessage(message)
                            .setNegativeButton(getString(R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    })
                            .setPositiveButton(getString(R.string.dialog_positive),
                                    (dialog, which) -> {
                                        // The loading dialog is shown before the command is sent.
                                        // The success or failure handler dismisses it.
                                        showLoadingDialog();
                                        // modelType picks the backend: mode 0 calls the session
                                        // module, and mode 1 calls the launcher module with
                                        // ueType.
                                        if (entityId != null && modelType == 0) {
                                            deleteParticipantsFromTe(entityId, c);
                                        } else if (entityId != null && modelType == 1) {
                                            deleteParticipantsFromUe(entityId, ueType, c);
                                        }
                                    }).create().show();
                }
                break;
            case NOPERM_COFIRM_DIALOG:
                // This dialog cannot be cancelled, so the only way out is the positive button,
                // which calls dealWithNoPermLogical.
                new android.app.AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.no_perm_dialog_notice))
                        .setPositiveButton(getString(R.string.dialog_positive),
                                (dialog, which) -> dealWithNoPermLogical())
                        .create().show();
                break;

        }
        return super.onCreateDialog(id, bundle);
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(HandleMembersActivity.this,
                dialog -> {
                    // Cancelling the loading dialog cancels every command whose path matches
                    // "/lornevo/.*", not only the pending delete.
                    CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                    dialog.dismiss();
                });
    }


    /**
     * 从交流分组中删除成员的方法
     *
     * @param entityId
     */
    private void deleteParticipantsFromTe(String entityId, final ContactUserGroup contact) {
        String participantId = null;
        String participantType = null;
        // Type 10 is sent as "user" and type 20 as "usergroup". Any other type leaves both id and
        // type null in the command.
        if (10 == contact.getType()) {
            participantId = contact.getId();
            participantType = "user";
        } else if (20 == contact.getType()) {
            participantId = contact.getId();
            participantType = "usergroup";
        }

        Command c = Command.create("/lornevo/ISessionModule/deleteOneParticipant", entityId, participantId, participantType);

        // The listener only posts messages and never touches views. Error code 1248 goes to the
        // permission-changed dialog, and any other failure is shown as a toast.
        c.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    Message msg = handler.obtainMessage();
                    msg.obj = contact;
                    msg.what = DELETE_PARTIES_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message failedMsg = handler.obtainMessage();
                    if (result.getError().getCode() == 1248) {
                        failedMsg.what = DELETE_PARTIES_FAILED_PERM_CHANGED;
                    } else {
                        failedMsg.obj = result.getError().getMessage();
                        failedMsg.what = DELETE_PARTIES_FAILED;
                    }
                    handler.sendMessage(failedMsg);
                    break;
            }
        });
        // If sendCommand throws, the same failure message is posted, so the loading dialog is
        // still dismissed.
        try {
            CommandCenter.getInstance().sendCommand(c);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_PARTIES_FAILED;
            handler.sendMessage(msg);
        }
    }


    /**
     * 从轻应用删除参与者的方法
     *
     * @param ueId
     * @param uetype
     */
    private void deleteParticipantsFromUe(String ueId, String uetype, final ContactUserGroup contact) {
        // Exactly one of the two arrays gets the contact's id, depending on its type. For example,
        // type 10 with id "u1" gives groupIds [] and userIds ["u1"].
        ArrayList<String> groupList = new ArrayList<String>();
        ArrayList<String> userList = new ArrayList<String>();
        if (contact.getType() == 10) {
            userList.add(contact.getId());
        } else if (contact.getType() == 20) {
            groupList.add(contact.getId());
        }

        String[] groupIds = new String[groupList.size()];
        String[] userIds = new String[userList.size()];

        if (groupList.size() > 0) {
            groupList.toArray(groupIds);
        }
        if (userList.size() > 0) {
            userList.toArray(userIds);
        }

        // Argument order is the boolean flag, ueType, ueId, then groups, then users.
        Command c = Command.create("/lornevo/ILauncherModule/deleteOrAddUeParticipants", false, uetype, ueId, groupIds, userIds);

        c.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    // The success message carries the original contact, not the returned entity,
                    // so the handler removes the member by the id that was sent.
                    UrlEntity updateUe = (UrlEntity) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = contact;
                    msg.what = DELETE_PARTIES_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message failedMsg = handler.obtainMessage();
                    if (result.getError().getCode() == 1248) {
                        failedMsg.what = DELETE_PARTIES_FAILED_PERM_CHANGED;
                    } else {
                        failedMsg.what = DELETE_PARTIES_FAILED;
                        failedMsg.obj = result.getError().getMessage();
                    }
                    handler.sendMessage(failedMsg);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(c);
        } catch (MException e) {
            Message failedMsg = handler.obtainMessage();
            failedMsg.what = DELETE_PARTIES_FAILED;
            failedMsg.obj = e.getMessage();
            handler.sendMessage(failedMsg);
        }
    }

    private void goBackLogic() {
        // A result is set only after at least one successful removal. Otherwise the activity
        // returns the default canceled result.
        if (removeDone) {
            Intent it = new Intent();
            it.putExtra("dataChanged", removeDone);
            // removedIds lists every successfully removed id, in the order the removals succeeded.
            String[] remoerIds = new String[removeIdList.size()];
            removeIdList.toArray(remoerIds);
            it.putExtra("removedIds", remoerIds);
            setResult(RESULT_OK, it);
        }
    }

    protected void dealWithNoPermLogical() {
        // Mode 0 sends type 109 on the session-info action, and mode 1 sends type 132 on the
        // UrlEntity action. The activity then finishes without setting a result.
        if (modelType == 0) {
            Intent it = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
            it.putExtra("type", 109);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        } else if (modelType == 1) {
            Intent it = new Intent(AppBuffer.UERECIVER_ACTION);
            it.putExtra("type", 132);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // goBackLogic runs before super handles home, so the result is set before the screen
        // closes.
        if (item.getItemId() == android.R.id.home) {
            goBackLogic();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check limits this to the first press of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackLogic();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityDestroy() {
        // Both delete commands are cancelled and all queued messages are dropped, so a late result
        // cannot reach views after the activity is gone.
        CommandCenter.getInstance().cancelCommand("/lornevo/ISessionModule/deleteOneParticipant");
        CommandCenter.getInstance().cancelCommand("/lornevo/ILauncherModule/deleteOrAddUeParticipants");
        handler.removeCallbacksAndMessages(null);
        super.onActivityDestroy();

    }
}
