/*
 * Shows the list of chat sessions held by the runtime and keeps it in step with session-change
 * events. A main-thread Handler is the one place that swaps the adapter's data. initData,
 * onResume, onActivityResult, the delete flow and onEvent all post message codes to it, and each
 * refresh fills a fresh map from runtimeList before handing it to SessionAdapter. The activity
 * registers itself as a SessionListChangedEvent listener on create and unregisters on destroy.
 * While it is paused, events only set AppBuffer.sessionListChanged so that onResume refreshes
 * later. Tapping a row opens SessionActivity, and long-pressing one asks for confirmation and then
 * sends a delete command.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;

import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class SessionListActivity extends BaseActivity implements EventListener<SessionListChangedEvent>{

    /**
     * Message.what codes that the handler switches on; a code with no case in the switch does
     * nothing when posted.
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    private static final int LOAD_NETDATA_FAILED = 1;
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
    private static final int DELETE_SESSION_SUCCESS = 3;
    private static final int DELETE_SESSION_FAILED = 4;
    /**
     * Static, so it outlives a single instance: set when a tapped row had unread messages, then
     * read and cleared by onResume to force one refresh after returning from the session.
     */
    public static boolean clickedHadUnread = false;
    
    private static final String tag = "ChatGroupActivity";
    
    private ListView listView;
    private SessionAdapter sessionAdapter;
    
    /**
     * Live map taken from the runtime in initData; the handler never gives it to the adapter
     * directly, only a map filled from it.
     */
    private SortedMap<String,TopicEntity> runtimeList;
    
    /**
     * The map the adapter displays; the click listeners index it by row position, so it must be
     * replaced together with setSesseionData, as the handler does.
     */
    private SortedMap<String,TopicEntity> dataList = new SortedMap<String, TopicEntity>();
    
    private ImageView emptyView;
    
    /**
     * True from create or resume until pause or destroy; onEvent uses it to choose between
     * refreshing now and deferring to onResume.
     */
    private boolean sRunning = false;
    
    private boolean dataChanged = false;
    
    /**
     * Created on the main thread, so command and event callbacks post codes here instead of
     * touching views from their own threads.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_NETDATA_SUCCESS:
                // Copy-then-swap: a new SortedMap is filled through cloneMap and swapped in, so
                // dataList is a separate map object from runtimeList.
                if(runtimeList != null){
                    SortedMap<String,TopicEntity> newMap = new SortedMap<String,TopicEntity>();
                    runtimeList.cloneMap(newMap);
                    dataList = newMap;
                    sessionAdapter.setSesseionData(dataList);
                    sessionAdapter.notifyDataSetChanged();
                    
                    // Only the initial load recomputes the tab's unread badge here; for change
                    // events, onEvent does it.
                    DataUtil.updateTabSessionUnread(SessionListActivity.this);
                }
                // The placeholder is attached only when there are no sessions, or when the runtime
                // gave no map.
                if(runtimeList == null || runtimeList.size() == 0){
                    listView.setEmptyView(emptyView);
                }
                break;
            case REFRESH_LISTVIEW_FORCHANGE:
                if(runtimeList != null){
                    SortedMap<String,TopicEntity> newMap = new SortedMap<String,TopicEntity>();
                    
                    runtimeList.cloneMap(newMap);
                    
                    dataList = newMap;
                    
                    sessionAdapter.setSesseionData(dataList);
                    sessionAdapter.notifyDataSetChanged();
                }
                if(runtimeList == null || runtimeList.size() == 0){
                    listView.setEmptyView(emptyView);
                }
                break;
            case DELETE_SESSION_SUCCESS:
                // Success only reuses the refresh path, which re-reads runtimeList.
                handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
                break;
            case DELETE_SESSION_FAILED:
                // msg.obj carries the error text placed there by deleteTopicEntity.
                String error = (String) msg.obj;
                Toast.makeText(SessionListActivity.this, error, Toast.LENGTH_LONG).show();
                break;
            }
        };
    };
    

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.session_list);
        
        // Set before initListener, so that events arriving during startup refresh at once instead
        // of being deferred.
        sRunning = true;
        initHeaderPart();
        initListView();
        initListener();
        initData();
    }

    /**
     * Title is the current user's name, or empty when there is none; the left button has an empty
     * handler and the header type shows only the right button.
     */
    private void initHeaderPart() {
        SimpleUser user = getRuntime().getCurrentUser();
        MobileHeader head = (MobileHeader) findViewById(R.id.mobile_header);
        head.setTitleText(user!=null?user.getName():"");
        head.setLeftButtonImageBackgroundResource(R.drawable.title_button_selector);
        head.setLeftButtonText(getString(R.string.title_edit));
        head.setRightButtonText(getString(R.string.title_create));
        head.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        
        head.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Request code 0 is matched in onActivityResult, together with
                // AppBuffer.createdSessionSucess, to refresh after a session is created.
                Intent jumpIntent = new Intent(SessionListActivity.this, CreateChatGroupActivity.class);
                jumpIntent.putExtra("wherefrom", AcuConstant.FROM_SESSIONLIST);
                jumpIntent.putExtra("curIsRoot", true);
                jumpIntent.putExtra("modleType",0);
                startActivityForResult(jumpIntent, 0);
            }
        });
        head.setHeaderType(MobileHeader.ONLYSHOWRIGHT);
    }
    
    private void initListView(){
        listView = (ListView) findViewById(R.id.chatgroup_list);
        // The placeholder is added to the list's parent, so setEmptyView can show it in place of
        // the list; it starts GONE.
        emptyView = new ImageView(this);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        emptyView.setScaleType(ImageView.ScaleType.FIT_XY);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)listView.getParent()).addView(emptyView);
        
        // The adapter gets the same handler, so it can post the codes above.
        sessionAdapter = new SessionAdapter(SessionListActivity.this, handler);
        
        listView.setAdapter(sessionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent jumpIntent = new Intent(SessionListActivity.this, SessionActivity.class);
                // Row position indexes dataList directly, so tapping the third row reads
                // dataList.get(2).
                TopicEntity entity = dataList.get(position);
                if (entity != null) {
                    if (entity.getUnread() > 0) {
                        clickedHadUnread = true;
                    }
                }
                // The "sessionId" extra tells SessionActivity which topic to open.
                jumpIntent.putExtra("sessionId",entity.getId());
                startActivity(jumpIntent);
            }
        });
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    final int index, long id) {
                // Dialog text depends on type and delete permission. A terminate permission gives
                // the terminate notice for both kinds of chat; otherwise single chats and group
                // chats each get their own notice. A missing permission counts as 0, and the title
                // is wrapped in quotes.
                TopicEntity topicEntity = dataList.get(index);
                String quitMsg =  "";
                if("singlechat".equals(topicEntity.getType())){
                    int isTerminate = topicEntity.getPerm()!= null ? topicEntity.getPerm().getDelete() : 0;
                    if (isTerminate == TopicEntity.Permission.DELETE_TERMINATE) {
                        quitMsg = I18nUtils.formatString(SessionListActivity.this, R.string.dialog_chat_terminate_notice,
                                new String[]{"\"" + topicEntity.getTitle() + "\""});
                    } else {
                        quitMsg = I18nUtils.formatString(SessionListActivity.this, R.string.dialog_singlechat_notice,
                                new String[]{"\"" + topicEntity.getTitle() + "\""});
                    }
                }else{
                    int isTerminate = topicEntity.getPerm()!= null ? topicEntity.getPerm().getDelete() : 0;
                    if (isTerminate == TopicEntity.Permission.DELETE_TERMINATE) {
                        quitMsg = I18nUtils.formatString(SessionListActivity.this, R.string.dialog_chat_terminate_notice,
                                new String[]{"\"" + topicEntity.getTitle() + "\""});
                    } else {
                        quitMsg = I18nUtils.formatString(SessionListActivity.this, R.string.dialog_groupchat_notice,
                                new String[]{"\"" + topicEntity.getTitle() + "\""});
                    }
                }
                new AlertDialog.Builder(SessionListActivity.this).setCancelable(true).setMessage(quitMsg)
                .setNegativeButton(getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {}
                        })
                .setPositiveButton(getString(R.string.dialog_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                // topicEntity is the session shown when the dialog opened, not whatever
                                // dataList holds when the button is pressed.
                                // a delete permission of 0 means the session cannot be left
                                if(topicEntity.getPerm() != null && topicEntity.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY){
                                    deleteTopicEntity(topicEntity);
                                }else {
                                    Toast.makeText(SessionListActivity.this, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).create().show();
                
                return true;
            }
        });
        
    }
    
    private void initData(){
        // Fully qualified so that it does not resolve to java.lang.Runtime.
        runtimeList = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
        // The loading dialog appears only right after a UI login with nothing cached yet; onEvent
        // dismisses it when the first change event arrives.
        if(AppBuffer.isFromUILogin && runtimeList.size()==0){
            showLoadingDialog();
        }
        // Posted rather than run inline, so the first fill happens on the next turn of the main
        // loop, after creation completes.
        handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
    }
    
    public void deleteTopicEntity(TopicEntity te) {
        // The listener handles only Failed results; other result types do nothing here.
        Command command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", te, null);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                case Failed:
                    Message message = handler.obtainMessage();
                    if (result.getError() != null) {
                        message.obj = result.getError().getMessage();

                    }
                    message.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(message);
                    break;
                }
            }
        });
        try {
            // A synchronous MException is routed to the same DELETE_SESSION_FAILED toast as an
            // asynchronous failure.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage().toString();
            message.what = DELETE_SESSION_FAILED;
            handler.sendMessage(message);
        }
        
    }
    
    //progressDialog
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels every command whose path matches /lornevo/.*, not
                // just the initial load.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
        
    }
 

    @Override
    protected void onPause() {
        super.onPause();
        sRunning = false;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sRunning = true;
        // Showing the list clears all pending notifications.
        NotificationManagerCtl.getInstance().cancelAllNotify();
        // Two independent triggers can each post a refresh; each flag is cleared before posting,
        // so it fires once per set.
        if(AppBuffer.sessionListChanged){
            AppBuffer.sessionListChanged = false;
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
        if(clickedHadUnread){
            clickedHadUnread = false;
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }
    
    @Override
    protected void onActivityDestroy() {
        sRunning = false;
        // Sent asynchronously; it pairs with the registration in initListener.
        CommandCenter.callCommandAsync("/lornevo/IEventModule/unRegisterEventListener", this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs both request code 0 (the create screen) and the shared success flag; resultCode is
        // not checked.
        if (requestCode == 0 && AppBuffer.createdSessionSucess) {
            AppBuffer.createdSessionSucess = false;
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    private void initListener() {
        try {
            // A registration failure is only logged; the list then refreshes only through onResume
            // flags and activity results.
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SessionListChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(List<SessionListChangedEvent> events) {
        // Closes the loading dialog that initData may have shown after login.
        if (AppBuffer.isFromUILogin) {
            ProgressDialogUtil.dismiss(SessionListActivity.this);
        }
        DataUtil.updateTabSessionUnread(SessionListActivity.this);
        // While the activity is visible, refresh now; otherwise set the shared flag so onResume
        // refreshes once.
        if(sRunning){
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        } else {
            AppBuffer.sessionListChanged = true;
        }
    }
}
