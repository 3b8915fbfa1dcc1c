/*
 * Lets the user name a new chat group, pick its kind (normal, self-destruct or broadcast) and set
 * options for that kind, then sends one createChatByType command with the chosen members and a set
 * of permission flags. onActivityCreate reads the launch extras, and initData loads the localized
 * kind labels that later decide the flags by string equality. initView wires every view to onClick
 * and gives the save button its own listener. Option switches keep their on/off state as a Boolean
 * tag on the ImageView, and the chosen kind is kept in chatSpecial. The command's result is posted
 * to the handler, which closes the loading dialog and either returns the created TopicEntity or
 * opens its session.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

/**
 * 创建新的聊天组的详情界面
 *
 */
public class CreateChatGroupDetailActivity extends BaseNewActivity implements View.OnClickListener{
    /**
     * Kind picked in the selection dialog, holding one of the GROUP_ constants. It stays null
     * until initView sets it, and onCreateDialog calls equals on it, so the dialog can only be
     * built after initView.
     */
    private Integer groupIndex =null;

    private static final int DIALOG_SELECT_GROUP = 100;
    public static final int TYPE_FROM_CREATECHAT=0;
    public static final int TYPE_FROM_OTHER=1;
    /**
     * Launch mode from the "typeFrom" extra. TYPE_FROM_CREATECHAT takes members from
     * AppBuffer.selectedMap and returns the result to the caller; TYPE_FROM_OTHER uses
     * otherUserGroupId and opens the new session.
     */
    private int typeFrom;
    /**
     * Group id from the "groupId" extra. It is only read in TYPE_FROM_OTHER mode, where a null
     * value means the command is sent with no group ids.
     */
    private String otherUserGroupId;
    private EditText chatNameEdit;
    private RelativeLayout normalLayout;
    private RelativeLayout destructLayout;
    private RelativeLayout broadcastLayout;
    private ImageView normalImg;
    private ImageView destructImg;
    private ImageView broadcastImg;

    private String group_normal;
    private String group_destruct;
    private String group_broadcast;
    private String child_not;
    private String child_locatin;
    private TextView singleValueTv;

    /**
     * Localized label of the chosen kind, set only by the three kind rows in onClick.
     * createChatByType compares it with group_normal, group_destruct and group_broadcast, and the
     * save button falls back to group_normal when it is empty.
     */
    private String chatSpecial;

    //子条目
    private RelativeLayout childNotLayout;
    private RelativeLayout childLocationLayout;
    private RelativeLayout childBroadcastLayout;
    /**
     * These three icons carry their switch state as a Boolean tag. A null tag counts as off, both
     * when toggling and when flags are built.
     */
    private ImageView childNotIv;
    private ImageView childLocationIv;
    private ImageView childBroadcastIv;

    private Button saveLayout;

    private List<String> groupList;
    private List<List<String>> childList;


    /**
     * Codes for the three kinds. Their numeric order differs from the dialog's item order (normal,
     * destruct, broadcast), which onCreateDialog maps explicitly. showSubViewByType compares them
     * with ==, which matches because callers pass these same boxed constants.
     */
    public static final Integer GROUP_NORMAL = 1;
    public static final Integer GROUP_BROADCAST = 2;
    //自毁
    public static final Integer GROUP_DESTRUCT = 3;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.createchat_detail);

        // The extras must be read before initView, because getHintTitle, called from there,
        // depends on typeFrom. A missing "typeFrom" extra means the create-chat flow.
        typeFrom = getIntent().getIntExtra("typeFrom",TYPE_FROM_CREATECHAT);
        otherUserGroupId = getIntent().getStringExtra("groupId");
        initActionBar();
        // initData must run before initView, which shows group_normal in the summary text.
        initData();
        initView();
    }

    private void initData() {
        // The labels are read once here. The same strings are later compared with equals to choose
        // the permission flags, so the three kind labels must differ from one another.
        group_normal = getString(R.string.chat_detail_group_normal);
        group_destruct = getString(R.string.chat_detail_group_destruct);
        group_broadcast = getString(R.string.chat_detail_group_broadcast);
        child_not = getString(R.string.chat_detail_sub1);
        child_locatin = getString(R.string.chat_detail_sub2);
        groupList = new ArrayList<String>();
        groupList.add(group_normal);
        groupList.add(group_destruct);
        groupList.add(group_broadcast);

        childList = new ArrayList<List<String>>();
        List<String> normalList = new ArrayList<String>();
        normalList.add(child_not);
        normalList.add(child_locatin);
        List<String> broadcastList = new ArrayList<String>();
        broadcastList.add(child_not);
        // The normal and destruct entries share one list instance, so a change to one shows in the
        // other.
        childList.add(normalList);
        childList.add(normalList);
        childList.add(broadcastList);
    }

    private  void initActionBar(){
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // The bar is only styled when the theme supplies a support action bar; the up arrow
            // uses the custom back drawable.
            AppBarNewUtil.setBackgroundDrawable(actionbar, this);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionbar, R.drawable.actionbar_back);
            actionbar.setTitle(getString(R.string.session_create_group_title));
        }
    }
    //初始化基本界面
    private void initView() {
    	//设置展示的光标
    	TextView pauseEdit = (TextView) findViewById(R.id.faused_tv);
    	// Gives initial focus to this view rather than to the name field.
    	pauseEdit.requestFocus();
        chatNameEdit = (EditText) findViewById(R.id.chatname_edit);
        normalLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_normal_layout);
        destructLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_destruct_layout);
        broadcastLayout = (RelativeLayout) findViewById(R.id.chat_detail_group_broadcast_layout);

        normalImg = (ImageView) findViewById(R.id.chat_detail_group_normal_img);
        destructImg = (ImageView) findViewById(R.id.chat_detail_group_destruct_img);
        broadcastImg = (ImageView) findViewById(R.id.chat_detail_group_broadcast_img);

        singleValueTv = (TextView) findViewById(R.id.single_value_tv);

        //子layout
        childNotLayout = (RelativeLayout) findViewById(R.id.child_not_layout);
        childLocationLayout = (RelativeLayout) findViewById(R.id.child_location_layout);
        childBroadcastLayout = (RelativeLayout) findViewById(R.id.child_broadcast_layout);

        childNotIv = (ImageView) findViewById(R.id.child_not_cb);
        childLocationIv = (ImageView) findViewById(R.id.child_location_cb);
        childBroadcastIv = (ImageView) findViewById(R.id.child_broadcast_cb);

        saveLayout = (Button) findViewById(R.id.save_layout);
        // Kind rows, option rows and option icons all route to onClick; the save button has its
        // own listener below.
        normalLayout.setOnClickListener(this);
        destructLayout.setOnClickListener(this);
        broadcastLayout.setOnClickListener(this);

        childNotLayout.setOnClickListener(this);
        childLocationLayout.setOnClickListener(this);
        childBroadcastLayout.setOnClickListener(this);

        childNotIv.setOnClickListener(this);
        childLocationIv.setOnClickListener(this);
        childBroadcastIv.setOnClickListener(this);

        saveLayout.setOnClickListener(v -> {
            // A typed name is used first. When the field is blank, the hint built by getHintTitle
            // is used, and only when both are empty is the toast shown and nothing sent. For
            // example, a blank field with hint "A, B" creates a group titled "A, B".
            String chatName = chatNameEdit.getText().toString().trim();
            if(chatName==null|| TextUtils.isEmpty(chatName)){
                chatName = chatNameEdit.getHint().toString();
            }
            if(chatName==null|| TextUtils.isEmpty(chatName)|| chatName.length()<=0){
                Toast.makeText(this,getString(R.string.session_create_noname_notice),
                        Toast.LENGTH_LONG).show();
            }else{
                // If no kind row was tapped, the group is created as the normal kind.
                if(chatSpecial==null||chatSpecial.length()==0){
                    chatSpecial = this.group_normal;
                }
                // "adminchat" is passed as the command's type argument; the kind label only
                // decides the flags.
                createChatByType("adminchat", chatSpecial, chatName);
            }
        });

        // Starting state: the normal kind is shown in the summary text and its option rows are
        // visible.
        singleValueTv.setText(group_normal);
        //显示子条目
        groupIndex = GROUP_NORMAL;
        showSubViewByType(groupIndex);

        String hintTitle = getHintTitle();
        // The hint is replaced only when getHintTitle produced text, so in TYPE_FROM_OTHER mode
        // the layout's own hint stays.
        if(hintTitle!=null&&!TextUtils.isEmpty(hintTitle)){
            chatNameEdit.setHint(hintTitle);
        }
    }

    /**
     * Builds a hint from the names of at most the first two selected entries and adds "..." when
     * there are more. With entries A and B, the loop gives "A, B, ", trim gives "A, B," and
     * dropping the last character gives "A, B". With three or more entries the loop breaks at
     * index 2, giving "A, B...". Entries that are neither ContactUserGroup nor ContactUser add
     * nothing, and outside TYPE_FROM_CREATECHAT the result is empty.
     */
    private String getHintTitle(){
        String hintTitle = "";
        if(typeFrom ==TYPE_FROM_CREATECHAT){
            boolean needAdd3Dot=false;
            for (int index=0;index<AppBuffer.selectedMap.size();index++){
                if(index==2){
                    needAdd3Dot=true;
                    break;
                }else{
                    Object selectObj = AppBuffer.selectedMap.get(index);
                    if(selectObj instanceof ContactUserGroup){
                        ContactUserGroup cug = (ContactUserGroup)selectObj;
                        hintTitle+=cug.getName()+", ";
                    }else if(selectObj instanceof ContactUser){
                        ContactUser contactUser = (ContactUser)selectObj;
                        hintTitle+=contactUser.getName()+", ";
                    }
                }
            }
            // Trimming removes the trailing space, so the substring below only has to drop the
            // final comma.
            hintTitle=hintTitle.trim();
            if(hintTitle.length()>0){
                hintTitle = hintTitle.substring(0,hintTitle.length()-1);
                if(needAdd3Dot){
                    hintTitle+="...";
                }
            }
        }
        return hintTitle;
    }

    /**
     * Shows the loading dialog, gathers group and user ids for the current mode, turns the kind
     * label and switch tags into seven permission flags, and sends the command. Success or failure
     * arrives later through the handler. In TYPE_FROM_CREATECHAT mode, each selectedMap entry is
     * sorted by its type into group ids or user ids.
     */
    private void createChatByType(String type,String label, String title) {
        showLoadingDialog();
        List<String> listGroupIds = new ArrayList<String>();
        List<String> listUserIds = new ArrayList<String>();

        if(typeFrom ==TYPE_FROM_CREATECHAT){
            Object selectObj = null;
            for (int index=0;index<AppBuffer.selectedMap.size();index++){
                selectObj = AppBuffer.selectedMap.get(index);
                if(selectObj instanceof ContactUserGroup){
                    ContactUserGroup cug = (ContactUserGroup)selectObj;
                    listGroupIds.add(cug.getId());
                }else if(selectObj instanceof ContactUser){
                    ContactUser contactUser = (ContactUser)selectObj;
                    listUserIds.add(contactUser.getId());
                }
            }
        }else if(typeFrom ==TYPE_FROM_OTHER){
            if(this.otherUserGroupId !=null){
                listGroupIds.add(this.otherUserGroupId);
            }
        }
        // The arrays are sized from the lists, so an empty list becomes a zero-length array rather
        // than null.
        String[] groupIds = new String[listGroupIds.size()];
        String[] userIds = new String[listUserIds.size()];
        if(listGroupIds.size()>0){
            listGroupIds.toArray(groupIds);
        }
        if(listUserIds.size()>0){
            listUserIds.toArray(userIds);
        }

        Map<String, Object> attributes = new HashMap<String, Object>();
        // "auids" holds only the current user's id.
        attributes.put("auids",new String[]{com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId()});
        boolean notSwitchValue = false;
        boolean locationSwitchValue = false;
        boolean broadcastSwitchValue = false;
        // A switch that was never tapped has no tag and is read as off.
        if(childNotIv.getTag()!=null){
            notSwitchValue = (Boolean)childNotIv.getTag();
        }
        if(childLocationIv.getTag()!=null){
            locationSwitchValue = (Boolean)childLocationIv.getTag();
        }
        if(childBroadcastIv.getTag()!=null){
            broadcastSwitchValue = (Boolean)childBroadcastIv.getTag();
        }
        boolean isAllowChat = false;
        boolean isAllowBroadcast = false;
        boolean isAllowLocation = false;
        boolean isAllowDestruct = false;
        boolean isAllowDelete = false;
        boolean isAllowParticipant = false;
        boolean isAllowDismiss = false;
        // For the normal kind, the (childNotIv, childLocationIv) switches give: off/off chat only,
        // off/on chat and location, on/on location only, on/off neither. Participant is always
        // allowed.
        if(label.equals(group_normal)){
            if(notSwitchValue&&locationSwitchValue){
                isAllowLocation = true;
            }else if(!notSwitchValue&&locationSwitchValue){
                isAllowChat = true;
                isAllowLocation = true;
            }else if(!notSwitchValue&&!locationSwitchValue){
                isAllowChat = true;
            }
            isAllowParticipant = true;
        }else if(label.equals(group_destruct)){
            // The destruct kind always sets allowDestruct and allowParticipant. An off childNotIv
            // switch adds allowChat, and an on location switch adds allowLocation; for example,
            // off/on yields destruct, location and chat.
            if(notSwitchValue&&locationSwitchValue){
                //阅后即焚，位置共享
                isAllowDestruct = true;
                isAllowLocation = true;
            }else if(notSwitchValue&&!locationSwitchValue){
                //阅后即焚
                isAllowDestruct = true;
            }else if(!notSwitchValue&&locationSwitchValue){
                //阅后即焚，位置共享
                isAllowDestruct = true;
                isAllowLocation = true;
                isAllowChat = true;
            }else if(!notSwitchValue&&!locationSwitchValue){
                isAllowDestruct = true;
                isAllowChat = true;
            }
            isAllowParticipant = true;
        }else if(label.equals(group_broadcast)){
            // The broadcast kind ignores the other two switches, and allowChat follows the
            // broadcast switch. A label that matches none of the three kinds leaves every flag
            // false.
            isAllowBroadcast = true;
            if(broadcastSwitchValue){
                isAllowChat = true;
            }
        }
        // allowDelete and allowDismiss stay false for every kind.
        attributes.put("allowBroadcast",isAllowBroadcast);
        attributes.put("allowDelete",isAllowDelete);
        attributes.put("allowDestruct",isAllowDestruct);
        attributes.put("allowDismiss",isAllowDismiss);
        attributes.put("allowLocation",isAllowLocation);
        attributes.put("allowChat",isAllowChat);
        attributes.put("allowParticipant",isAllowParticipant);

        // The result listener does no UI work itself; it forwards the outcome as a Message for the
        // handler. On Failed it sends the error's message text, and on Success it casts the result
        // to TopicEntity. Any other result type is ignored and leaves the loading dialog showing.
        Command cmd = Command.create("/lornevo/ISessionModule/createChatByType",
                type,title,groupIds,userIds,attributes);
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Failed:
                    Message message1 = handler.obtainMessage();
                    message1.what = CREATE_CHATGROUP_FAILED;
                    message1.obj = result.getError().getMessage();
                    handler.sendMessage(message1);
                    break;
                case Success:
                    TopicEntity te = (TopicEntity) result.getResult();
                    Message message2 = handler.obtainMessage();
                    message2.what = CREATE_CHATGROUP_SUCCESS;
                    message2.obj = te;
                    handler.sendMessage(message2);
                    break;
                default:
                    break;
            }
        });
        try {

            // A send that throws MException is reported through the same failure message as a
            // Failed result.
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            Message message1 = handler.obtainMessage();
            message1.what = CREATE_CHATGROUP_FAILED;
            message1.obj = e.getMessage();
            handler.sendMessage(message1);
        }
    }

    /**
     * Flips a switch: on goes to off, while off or untagged goes to on, so the first tap on a new
     * switch turns it on. The drawable and the tag change together, so the picture matches what
     * createChatByType reads.
     */
    private void changeSwicherState(ImageView switcher){
        Boolean isOpen = (Boolean)switcher.getTag();
        if(isOpen!=null&&isOpen){
            switcher.setBackgroundResource(R.drawable.btn_check_off_normal);
            switcher.setTag(false);
        }else{
            switcher.setBackgroundResource(R.drawable.btn_check_on_normal);
            switcher.setTag(true);
        }

    }

    /**
     * Cancelling the loading dialog cancels every command whose path matches "/lornevo/.*", not
     * only the group creation sent here.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancel command
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }

    /**
     * Message codes shared by the command result listener and the handler.
     */
    private static final int CREATE_CHATGROUP_SUCCESS = 0;
    private static final int CREATE_CHATGROUP_FAILED = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so messages posted from the command listener are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_CHATGROUP_SUCCESS:
                    ProgressDialogUtil.dismiss(CreateChatGroupDetailActivity.this);
                    final TopicEntity te = (TopicEntity)msg.obj;
                    // In the create-chat flow, the new TopicEntity goes back to the caller under
                    // "te" with RESULT_OK and this screen finishes. In the other flow, the session
                    // screen opens with the topic id as "sessionId" and this screen stays on the
                    // back stack.
                    if(typeFrom ==TYPE_FROM_CREATECHAT){
                        Intent intent = new Intent();
                        intent.putExtra("te", te);
                        CreateChatGroupDetailActivity.this.setResult(RESULT_OK, intent);
                        CreateChatGroupDetailActivity.this.finish();
                    }else if(typeFrom == TYPE_FROM_OTHER){
                        Intent intent = new Intent(CreateChatGroupDetailActivity.this, SessionActivity.class);
                        intent.putExtra("sessionId", te.getId());
                        CreateChatGroupDetailActivity.this.startActivity(intent);
                    }
                    break;
                case CREATE_CHATGROUP_FAILED:
                    ProgressDialogUtil.dismiss(CreateChatGroupDetailActivity.this);
                    // The failure text is shown as it is, in a long toast.
                    String message = (String) msg.obj;
                    Toast.makeText(CreateChatGroupDetailActivity.this,
                            message,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and shows the kind dialog itself, then returns whatever the base class returns for
     * this id. The preselected item comes from groupIndex; for example, GROUP_DESTRUCT (3) maps to
     * item 1. Picking an item updates groupIndex, the summary text and the visible option rows,
     * but not chatSpecial, which the save button reads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SELECT_GROUP) {
            CharSequence[] items = new CharSequence[3];
            items[0] = group_normal;
            items[1] = group_destruct;
            items[2] = group_broadcast;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.chat_create_dialog_title);

            int selectIndex =0;
            if(groupIndex.equals(GROUP_NORMAL)){
                selectIndex = 0;
            }else if(groupIndex.equals(GROUP_DESTRUCT)){
                selectIndex = 1;
            }else if(groupIndex.equals(GROUP_BROADCAST)){
                selectIndex = 2;
            }
            builder.setSingleChoiceItems(items,
                    selectIndex,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch(item){
                                case 0:
                                    groupIndex = GROUP_NORMAL;
                                    singleValueTv.setText(group_normal);
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    groupIndex = GROUP_DESTRUCT;
                                    singleValueTv.setText(group_destruct);
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    groupIndex = GROUP_BROADCAST;
                                    singleValueTv.setText(group_broadcast);
                                    dialog.dismiss();
                                    break;
                            }
                            showSubViewByType(groupIndex);
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            alert.dismiss();
                        }
                    });
            alert.show();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Normal and destruct show the first two option rows, broadcast shows only the broadcast row,
     * and any other value changes nothing. Hidden switches keep their tags, but createChatByType
     * reads only the switches that belong to the chosen kind.
     */
    private void showSubViewByType(Integer groupType){
        if(groupType == GROUP_NORMAL||groupType == GROUP_DESTRUCT){
            childNotLayout.setVisibility(View.VISIBLE);
            childLocationLayout.setVisibility(View.VISIBLE);
            childBroadcastLayout.setVisibility(View.GONE);
        }else if(groupType == GROUP_BROADCAST){
            childNotLayout.setVisibility(View.GONE);
            childLocationLayout.setVisibility(View.GONE);
            childBroadcastLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each kind row marks its own icon with the delivered drawable, sets the other two icons to
     * white, stores its label in chatSpecial and shows its option rows. An option switch flips
     * whether its row or its icon is tapped, since both are registered here.
     */
    @Override
    public void onClick(View v) {
        if(v==saveLayout){
        }else if(v == normalLayout){
            normalImg.setBackgroundResource(R.drawable.status_delivered);
            destructImg.setBackgroundColor(Color.WHITE);
            broadcastImg.setBackgroundColor(Color.WHITE);
            chatSpecial = group_normal;
            showSubViewByType(GROUP_NORMAL);
        }else if(v== destructLayout){
            destructImg.setBackgroundResource(R.drawable.status_delivered);
            normalImg.setBackgroundColor(Color.WHITE);
            broadcastImg.setBackgroundColor(Color.WHITE);
            chatSpecial = group_destruct;
            showSubViewByType(GROUP_DESTRUCT);
        }else if(v == broadcastLayout){
            broadcastImg.setBackgroundResource(R.drawable.status_delivered);
            normalImg.setBackgroundColor(Color.WHITE);
            destructImg.setBackgroundColor(Color.WHITE);
            chatSpecial = group_broadcast;
            showSubViewByType(GROUP_BROADCAST);
        }else if(v == childNotLayout||v==childNotIv){
            changeSwicherState(childNotIv);
        }else if(v == childLocationLayout||v==childLocationIv){
            changeSwicherState(childLocationIv);
        }else if(v == childBroadcastLayout||v==childBroadcastIv){
            changeSwicherState(childBroadcastIv);
        }

    }

}
