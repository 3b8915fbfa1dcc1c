/*
 * Lets the user pick one of the existing sessions as the target of an action chosen by the "type"
 * extra: forwarding topics, sharing content or files, starting an audio or video call, or
 * returning a session id for a note. onActivityCreate reads the extras for that type, filters and
 * sorts the sessions, registers a local broadcast receiver and fills the list. A pick arrives
 * either as handler message 0xA9 or as broadcast type 103; both set clickedTe and open a
 * confirmation dialog. Confirming either launches SessionActivity, returns a result, or sends a
 * server command whose result comes back through the handler. For a WebRTC call, a connect popup
 * with a looping sound and a timeout timer stays up until an accept, a reject, a cancel or the
 * timeout closes it and finishes the activity.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.ui.ConnectPopWindow;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;
import com.lornevo.util.WebRtcUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Only the header's "create new" text view is registered with this click listener, so onClick only
 * checks for that view.
 */
public class TopicForwardActivity extends BaseNewActivity implements View.OnClickListener {

    private static final String TAG = "TopicForwardActivity";

    /**
     * filterAllForwadTes drops every session whose type starts with this prefix.
     */
    public static final String FORWARD_EXCLUDE_PREFIX = "robot";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; which one is shown
     * depends only on fromType.
     */
    private static final int SHOWCON_TOPICFORWARD_CONFIRM_DIALOG = 0;
    private static final int SHOWCON_SHAREFILE_CONFIRM_DIALOG = 1;
    private static final int SHOWCON_VOIPCALL_CONFIRM_DIALOG = 2;
    private static final int SHOWCON_NODE_CONFIRM_DIALOG = 3;

    /**
     * Message codes for the handler. Server results and timer ticks are posted as messages so that
     * dialogs, toasts and the popup are handled on the handler's thread rather than on the thread
     * that called back.
     */
    private static final int WEBRTC_CONNECT_DLG_TIMEOUT = 0x002A;
    private static final int CALLVIDEO_FROMSERVER_SUCCESS = 0x0025;
    private static final int CALLVIDEO_FROMSERVER_FAILED = 0x0026;
    private static final int STARTWEBRTC_FROMSERVER_SUCCESS = 0x0028;
    private static final int STARTWEBRTC_FROMSERVER_FAILED = 0x0029;
    private static final int PLAY_CALLING_SOUND = 0X002B;


    /**
     * Values compared against the "type" intent extra, which is stored in fromType.
     */
    public static final String TYPE_FORWARDTOPIC = "forwardTopic";
    public static final String TYPE_SHAREFILE = "shareFile";
    public static final String TYPE_VOIPCALL = "voipCall";
    public static final String TYPE_FORWARDNODE = "forwardNode";

    /**
     * sType, sContent, fileList and isAllImage are only filled for shareFile; share2Session passes
     * the first three on to SessionActivity unchanged.
     */
    private String  sType            ;
    private String  sContent         ;
    private List<ShareDao> fileList = new ArrayList<ShareDao>();
    private boolean isAllImage = false;

    private View headerView;
    private SessionAdapter sessionAdapter;
    private String fromType;
    private SimpleUser loginer;
    /**
     * Sessions left after filtering, keyed by session id and inserted in TeComparator order; this
     * map is what the adapter shows.
     */
    private SortedMap<String, TopicEntity> list;
    private ListView listView;
    private ActionReciver receiver;
    private TextView createNewChatTv;

    // forward topics
    private List<Topic> forwardTopics;

    /**
     * Set by every selection path before a dialog is shown. The dialogs, the connect popup title
     * and the accept/reject matching in the receiver all read it later.
     */
    private TopicEntity clickedTe;

    // voip or video call type(audio or video);
    private int voipType;

    private View rootView;

    /**
     * Created the first time it is needed and reused for later calls.
     */
    private ConnectPopWindow conectPop;

    /**
     * Filled when the WebRTC start succeeds; the accept broadcast (81) hands this value on.
     */
    private WebRTCConfig webRTCConfig;

    /**
     * The pool and sourceid stay null until a call starts. stopVoipSound releases the pool and
     * clears both, so initVoipPool builds a fresh pool for the next call.
     */
    private SoundPool pool;
    private Integer sourceid;

    /**
     * Single dispatch point for list picks, server command results, the connect timeout and the
     * load-complete signal of the calling sound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message object is the picked TopicEntity; a null object is ignored by
                // dealWithListViewItemOnClickedLogical.
                case 0xA9:
                    TopicEntity te = (TopicEntity) msg.obj;
                    dealWithListViewItemOnClickedLogical(te);

                    break;
                case CALLVIDEO_FROMSERVER_SUCCESS:
                    LogEx.d(TAG, "CALLVIDEO_FROMSERVER_SUCCESS");

                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);

                    VoipConfig voipConfig = (VoipConfig) msg.obj;

                    // The loading dialog is already gone at this point. If no service context
                    // exists, the call is not started and nothing is shown.
                    HailStormService service = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();

                    if (service != null) {
                        service.dealWithNewVideoCall(TopicForwardActivity.this, voipConfig);
                    }
                    break;
                case CALLVIDEO_FROMSERVER_FAILED:
                    LogEx.d(TAG, "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(TopicForwardActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case STARTWEBRTC_FROMSERVER_SUCCESS:
                    LogEx.d(TAG, "STARTWEBRTC_FROMSERVER_SUCCESS");

                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);

                    // The config is kept both here and in the Runtime. Its expire time becomes the
                    // popup timeout, for example 30000 makes the timer fire after 30 seconds.
                    webRTCConfig = (WebRTCConfig) msg.obj;
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(webRTCConfig);

                    showConnetDialogLogical(webRTCConfig, webRTCConfig.getExpireTime());
                    break;
                case STARTWEBRTC_FROMSERVER_FAILED:
                    LogEx.d(TAG, "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(TopicForwardActivity.this);
                    String error = (String) msg.obj;
                    Toast.makeText(TopicForwardActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                case WEBRTC_CONNECT_DLG_TIMEOUT:
                    Log.d(TAG, "handleMessage: WEBRTC_CONNECT_DLG_TIMEOUT");
                    // The Runtime config is cleared before the popup closes. dismissConnetDialog
                    // also finishes the activity.
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                    dismissConnetDialog();
                    break;
                case PLAY_CALLING_SOUND:
                    // Sent by the SoundPool load-complete listener set in initVoipPool.
                    playVoipSound();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.forward_list);

        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();

        // Every later branch in this screen depends on this value; an unknown or missing type
        // still shows the list, but a pick then opens no dialog.
        fromType = getIntent().getStringExtra("type");
        LogEx.e(TAG, "In TopicFarwardActivity onCreate type ==== " + fromType);

        if (TYPE_FORWARDTOPIC.equals(fromType)) {
            // The topics travel inside a nested bundle. If the bundle or key is missing,
            // forwardTopics stays null and confirming a forward does nothing.
            if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("forwardTopicsBundle")) {

                Bundle forwardBundle = getIntent().getExtras().getBundle("forwardTopicsBundle");

                if (forwardBundle != null) {
                    if (forwardBundle.containsKey("forwardTopics")) {

                        forwardTopics = (List<Topic>) forwardBundle.get("forwardTopics");
                        LogEx.d(TAG, "forwardTopics size == " + (forwardTopics != null? forwardTopics.size() : 0 ));

                    }
                }
            }
        }else if (TYPE_SHAREFILE.equals(fromType)){
            sType = getIntent().getStringExtra("share_type");
            sContent = getIntent().getStringExtra("share_content");
            fileList = (ArrayList<ShareDao>)getIntent().getSerializableExtra("fileList");
            isAllImage = getIntent().getBooleanExtra("isAllImage",false);
        }else if (TYPE_VOIPCALL.equals(fromType)){
            // Defaults to -1 when absent, and the call dialog then has an empty title. In
            // onCreateDialog, 0 means video and 1 means audio.
            voipType = getIntent().getIntExtra("voipType", -1);
        }

        // The list must be built before initView, because the adapter is given this map there.
        list = filterAllForwadTes(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity());

        registerBroadcastReceiver();

        initActionBar();

        initHeaderView();

        initView();
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        // Without an action bar, the title and up button are skipped and the rest of the setup
        // still runs.
        if (actionbar == null) return;

        actionbar.setDisplayShowHomeEnabled(false);
        AppBarNewUtil.setBackgroundDrawable(actionbar, TopicForwardActivity.this);

        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getString(R.string.forward_title));
    }

    private void initHeaderView(){
        headerView = getLayoutInflater().inflate(R.layout.forward_header, null);

        createNewChatTv = (TextView) headerView.findViewById(R.id.create_new_tv);
        createNewChatTv.setOnClickListener(this);

    }

    private void initView() {
        rootView = findViewById(R.id.root_layout);

        listView = (ListView) findViewById(R.id.chatgroup_list);
        // The header is added before setAdapter, which older Android versions require. It is
        // passed as not selectable, so only the create-new text view inside it reacts.
        listView.addHeaderView(headerView, null, false);

        // The adapter gets the handler, and picks come back as message 0xA9 or broadcast 103
        // instead of through the item click listener below.
        sessionAdapter = new SessionAdapter(this, handler);
        sessionAdapter.setSesseionData(list);
        sessionAdapter.isShowUnreadNum(false);

        listView.setAdapter(sessionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Keeps the sessions that allow replies and are not robots, sorted by TeComparator.
     */
    private SortedMap<String, TopicEntity> filterAllForwadTes(SortedMap<String, TopicEntity> allTes) {
        // Temporary list, used only for sorting; it is cleared before returning.
        List<TopicEntity> list = new ArrayList<TopicEntity>();
        // Index-based access over the SortedMap visits each stored session once.
        for (int i = 0; i < allTes.size(); i++) {
            TopicEntity te = allTes.get(i);
            // A session is kept only if its reply permission is not REPLY_DENNY and its type does
            // not start with the excluded prefix.
            if (TopicEntity.Permission.REPLY_DENNY != te.getPerm().getReply() && !te.getType().startsWith(FORWARD_EXCLUDE_PREFIX)) {
                list.add(te);
            }
        }
        // This sets a process-wide system property before sorting, and it stays set for the rest
        // of the process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");// 低版本Jdk
        Collections.sort(list, new TeComparator());
        // A fresh map is filled in the comparator's order, keyed by session id.
        SortedMap<String, TopicEntity> sorted = new SortedMap<String, TopicEntity>();
        for (TopicEntity te : list) {
            sorted.put(te.getId(), te);
        }
        list.clear();
        return sorted;
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Each case builds its dialog and shows it directly, so the title and message reflect
        // clickedTe at the time of that showDialog call.
        switch (id) {
            case SHOWCON_TOPICFORWARD_CONFIRM_DIALOG:
                new AlertDialog.Builder(this).setTitle(getString(R.string.forward_confirmtitle)).setMessage(getTeTitleLogical(clickedTe)).setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        farward2Session();
                    }
                }).create().show();
                break;
            case SHOWCON_SHAREFILE_CONFIRM_DIALOG:
                // share_to is formatted with an empty argument, so the title is the prompt alone
                // and the session title appears as the message.
                new AlertDialog.Builder(this).setTitle(I18nUtils.formatString(this, R.string.share_to, new String[]{ ""})).setMessage(getTeTitleLogical(clickedTe)).setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is the session picked before the dialog opened.
                        share2Session(clickedTe.getId());
                    }
                }).create().show();
                break;
            case SHOWCON_VOIPCALL_CONFIRM_DIALOG:
                String dialogTitle = "";
                // voipType 0 gives the video title, 1 the audio title, and any other value an
                // empty title.
                if (0 == voipType) {
                    dialogTitle = getString(R.string.video_call_to);
                } else if (1 == voipType) {
                    dialogTitle = getString(R.string.audio_call_to);
                }

                new AlertDialog.Builder(this).setTitle(dialogTitle).setMessage(getTeTitleLogical(clickedTe)).setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field values are passed, so the call type is the one read from the
                        // intent at creation.
                        startVoipOrWebRTCLogical(clickedTe, voipType);
                    }
                }).create().show();
                break;
            case SHOWCON_NODE_CONFIRM_DIALOG:
                // A custom dialog replaces the AlertDialog here. The link edit field of the shared
                // layout is hidden, leaving the question plus cancel and OK.
                final Dialog noteDialog = new Dialog(this, R.style.dialog);
                View noteView = LayoutInflater.from(this).inflate(R.layout.wallboardpost_linkdialog, null, false);
                TextView titleTv = (TextView) noteView.findViewById(R.id.wallboardpost_titleTv);
                titleTv.setText(I18nUtils.formatString(this, R.string.share_to, new String[]{ ""}) + getTeTitleLogical(clickedTe) + "?");

                final View noteLinkEditTv = noteView.findViewById(R.id.wallboardpost_linkEditTv);

                noteLinkEditTv.setVisibility(View.GONE);

                View noteCancleTv = noteView.findViewById(R.id.wallboardpost_cancleTv);
                noteCancleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteDialog.dismiss();
                    }
                });

                View noteOKTv = noteView.findViewById(R.id.wallboardpost_okTv);
                noteOKTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noteDialog.dismiss();

                        Intent intent = new Intent();
                        // Result code 12 carries the chosen session id back to the caller under
                        // "topicId", and the screen closes right after.
                        intent.putExtra("topicId", clickedTe.getId());
                        setResult(12, intent);
                        finish();

                    }
                });

                noteDialog.setContentView(noteView);

                noteDialog.show();

                break;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Each forwarded topic gets a new random id and the current time, so the copies do not reuse
     * the originals' ids. A broadcast of type 102 goes out on the session action before
     * SessionActivity opens. With a null or empty list, nothing happens and the screen stays open.
     */
    private void farward2Session() {

        if ((forwardTopics != null) && (forwardTopics.size() > 0)) {
            for (Topic topic : forwardTopics) {
                topic.setId(UUID.randomUUID().toString());
                topic.setCreateTime(System.currentTimeMillis());
            }



            Intent intentService = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);

            intentService.putExtra("type", 102);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intentService);

            Bundle forwardBundle = new Bundle();

            // The topics are repacked under the same keys onActivityCreate read, so
            // SessionActivity receives them in the same shape.
            forwardBundle.putSerializable("forwardTopics", (Serializable) forwardTopics);

            Intent intent = new Intent(this, SessionActivity.class);
            intent.putExtra("sessionId", clickedTe.getId());
            intent.putExtra("fromForward", true);
            intent.putExtra("forwardTopicsBundle", forwardBundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the target session with the share extras and closes this screen; the fileList value
     * read in onActivityCreate is passed as it is.
     */
    private void share2Session(String sessionId) {
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("from_share", true);
        intent.putExtra("share_type", sType);
        intent.putExtra("share_content", sContent);
        intent.putExtra("fileList", (Serializable) fileList);
        startActivity(intent);
        finish();
    }

    /**
     * Registered locally, for the forward action only; onActivityDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.FORWARDRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * A session of type "singlechat" gets a WebRTC call, and every other session type goes through
     * startVoip.
     */
    private void startVoipOrWebRTCLogical(TopicEntity clickedTe, int voipType) {

        if ("singlechat".equals(clickedTe.getType())) {
            startWebRTC(clickedTe.getId(), voipType);
        } else {
            startVoip(clickedTe, voipType);
        }
    }

    /**
     * Shows the loading dialog, then sends the startWebRTC2Server command with the session id and
     * call type. Success posts the WebRTCConfig, and a failure result or a send exception posts
     * the error text; both outcomes dismiss the loading dialog in the handler.
     */
    private void startWebRTC(String teId, int callType) {

        Log.d(TAG, "startWebRTC() called with: teId = [" + teId + "], callType = [" + callType + "]");
        showLoadingDialog();
        LogEx.d(TAG, "callVoip() 2 server!");

        Command startVoip2ServerCommand = Command.create("/acucom/IMessageModule/startWebRTC2Server", teId, callType);
        startVoip2ServerCommand.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType ret = result.getResultType();

                switch (ret) {
                    case Success:

                        // The result is cast without a null check; the handler then reads its
                        // expire time.
                        WebRTCConfig webRTCConfig = (WebRTCConfig) result.getResult();
                        Message message = new Message();
                        message.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                        message.obj = webRTCConfig;

                        handler.sendMessage(message);
                        break;
                    case Failed:

                        Message msg = new Message();
                        msg.obj = result.getError().getMessage();
                        msg.what = STARTWEBRTC_FROMSERVER_FAILED;
                        handler.sendMessage(msg);

                        break;
                    default:
                        break;
                }
            }
        });

        // A send exception takes the same failure message path as a failed result, so the loading
        // dialog is closed in both cases.
        try {
            CommandCenter.getInstance().sendCommand(startVoip2ServerCommand);
        } catch (MException e) {
            e.printStackTrace();

            Message message = new Message();
            message.obj = e.getMessage().toString();
            message.what = STARTWEBRTC_FROMSERVER_FAILED;
            handler.sendMessage(message);
        }
    }

    /**
     * Same flow as startWebRTC, but with the startVoip2Server command. On success the returned
     * config is given the session's display title and local icon path before it goes to the
     * handler; a null config is passed along unchanged.
     */
    private void startVoip(final TopicEntity te, int voipType) {
        LogEx.d(TAG, "callVoip() teId == " + te.getId() + " voipType == " + voipType);
        showLoadingDialog();
        LogEx.d(TAG, "callVoip() 2 server!");

        Command startVoip2ServerCommand = Command.create("/acucom/IMessageModule/startVoip2Server", te.getId(), voipType);
        startVoip2ServerCommand.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType ret = result.getResultType();

                switch (ret) {
                    case Success:
                        VoipConfig config = (VoipConfig) result.getResult();
                        if (config != null) {
                            config.setRemoteTitle(getTeTitleLogical(te));
                            config.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(te));
                        }

                        Message message = new Message();
                        message.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        message.obj = config;

                        handler.sendMessage(message);
                        break;
                    case Failed:

                        Message msg = new Message();
                        msg.obj = result.getError().getMessage();
                        msg.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(msg);

                        break;
                    default:
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(startVoip2ServerCommand);
        } catch (MException e) {
            e.printStackTrace();

            Message message = new Message();
            message.obj = e.getMessage().toString();
            message.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(message);
        }
    }

    /**
     * A cancellable loading dialog shared by both call starts; the handler closes it when a
     * success or failure message arrives.
     */
    protected void showLoadingDialog() {

        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling goes by the path pattern "/lornevo/.*", not by the command object just
                // sent.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens the connect popup, marks the Runtime as connecting, loads and plays the calling sound,
     * and starts the timeout with the server's expire time. The cancel button clears the config,
     * tells the server the peer never connected, and closes the popup.
     */
    private void showConnetDialogLogical(final WebRTCConfig webRTCConfig, long expireTime) {

        LogEx.d(TAG, "showConnetDialogLogical() called with: expireTime = [" + expireTime + "]");

        if(conectPop == null) {
            conectPop = new ConnectPopWindow(this);
        }

        // The raw title is used here, not getTeTitleLogical, so a session without a title gets no
        // fallback name.
        conectPop.setTitle(this.clickedTe.getTitle());

        conectPop.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                WebRtcUtil.cancelWebRTC2Server(webRTCConfig, WebRtcUtil.VOIP_CANCELTYPE_P2P_NOTCONNECTTED);
                dismissConnetDialog();
            }
        });

        conectPop.showPopWindow(rootView, null);

        // This flag is reset in dismissConnetDialog, but only when the popup was still showing.
        com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(true);

        initVoipPool();

        startWebRtcConectTimer(expireTime);
    }

    /**
     * The sound is stopped on every call. The popup, the connecting flag and the timer are reset
     * only when the popup is showing. Every path that ends the connect phase also finishes this
     * activity.
     */
    private void dismissConnetDialog() {

        stopVoipSound();

        if (conectPop != null && conectPop.isShowing()) {
            conectPop.dismiss();
            com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(false);

            stopWebRtcConectTimer();
        }

        finish();
    }

    private void initVoipPool() {
        LogEx.d("BaseNewActivity", "initPool: ");

        if (pool == null) {
            // A single-stream pool. The sound loads asynchronously, so playback starts only when
            // the load-complete listener posts PLAY_CALLING_SOUND.
            pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }



        if (sourceid == null) {
            // The id from load is kept so a second call while the pool lives does not load the
            // sound again.
            sourceid = pool.load(this, R.raw.voip_calling, 0);
        }




        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int id, int status) {
                //声音资源加载完毕

                TopicForwardActivity.this.handler.sendEmptyMessage(PLAY_CALLING_SOUND);
            }
        });
    }

    private void playVoipSound() {
        LogEx.d("BaseNewActivity", "playSound: ");

        // A zero or null id means no sound is loaded, so playback is skipped.
        if (pool != null && sourceid != null && sourceid != 0) {
            // Low volume on both channels; loop -1 repeats until stopped, and rate 1 is normal
            // speed.
            pool.play(sourceid, 0.1f, 0.1f, 0, -1, 1f);
        }
    }

    private void stopVoipSound() {
        LogEx.d("BaseNewActivity", "stopSound: ");

        if (pool != null && sourceid != null) {
            pool.stop(sourceid);

            // After release the pool can't be reused, which is why both references are cleared.
            pool.release();

            pool = null;
            sourceid = null;

            LogEx.d("BaseNewActivity", "stopSound: called");
        }
    }

    /**
     * Schedules one WEBRTC_CONNECT_DLG_TIMEOUT message after expireTime milliseconds, or after 60
     * * 1000 = 60000 ms when it is null. The scheduled flag stops a second schedule of the same
     * TimerTask, which Timer rejects with IllegalStateException.
     */
    private void startWebRtcConectTimer(Long expireTime) {

        LogEx.d(TAG, "startWebRtcConectTimer() isWebRtcConectTimerScheduled == " + isWebRtcConectTimerScheduled);

        if (webRtcConectTimer == null) {
            webRtcConectTimer = new Timer();
        }

        if (webRtcConectTimerTask == null) {

            webRtcConectTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, so it only posts to the handler.
                    LogEx.d(TAG, "startWebRtcConectTimer() webRtcConectTimerTask task Do will send WEBRTC_CONNECT_DLG_TIMEOUT");

                    handler.sendEmptyMessage(WEBRTC_CONNECT_DLG_TIMEOUT);
                }
            };
        }

        if (webRtcConectTimer != null && webRtcConectTimerTask != null) {

            if (!isWebRtcConectTimerScheduled) {
                long delay = (expireTime != null) ? expireTime : 60 * 1000;

                webRtcConectTimer.schedule(webRtcConectTimerTask, delay);
                isWebRtcConectTimerScheduled = true;
            }
        }
    }

    /**
     * A cancelled Timer or TimerTask can't be scheduled again, so both are dropped and the next
     * start builds new ones.
     */
    private void stopWebRtcConectTimer() {
        LogEx.d(TAG, "stopWebRtcConectTimer()");

        if (webRtcConectTimer != null) {
            webRtcConectTimer.cancel();
            webRtcConectTimer = null;
        }

        if (webRtcConectTimerTask != null) {
            webRtcConectTimerTask.cancel();
            webRtcConectTimerTask = null;
        }

        isWebRtcConectTimerScheduled = false;
    }

    /**
     * Timeout state shared by the start and stop methods; the flag is true only between a
     * successful schedule and the next stop.
     */
    private Timer webRtcConectTimer = null;
    private TimerTask webRtcConectTimerTask = null;
    private boolean isWebRtcConectTimerScheduled = false;

    /**
     * Stores the pick and opens the dialog matching fromType. A null pick or an unknown type shows
     * nothing.
     */
    private void dealWithListViewItemOnClickedLogical(TopicEntity te) {
        if (te == null) {
            return;
        } else {

            clickedTe = te;

            if (TYPE_FORWARDTOPIC.equals(fromType)) {
                showDialog(SHOWCON_TOPICFORWARD_CONFIRM_DIALOG);
            } else if (TYPE_SHAREFILE.equals(fromType)) {
                showDialog(SHOWCON_SHAREFILE_CONFIRM_DIALOG);
            } else if (TYPE_VOIPCALL.equals(fromType)) {
                showDialog(SHOWCON_VOIPCALL_CONFIRM_DIALOG);
            } else if(TYPE_FORWARDNODE.equals(fromType)) {
                showDialog(SHOWCON_NODE_CONFIRM_DIALOG);
            }
        }

    }

    /**
     * Handles local broadcasts: 103 selects a session as a list pick does (without the note case),
     * 105 closes the screen, 80 is a rejected WebRTC call, and 81 an accepted one.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppBuffer.FORWARDRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 103:
                        TopicEntity te = (TopicEntity) intent.getSerializableExtra("te");

                        clickedTe = te;
                        if (TYPE_FORWARDTOPIC.equals(fromType)) {
                            showDialog(SHOWCON_TOPICFORWARD_CONFIRM_DIALOG);
                        } else if (TYPE_SHAREFILE.equals(fromType)) {
                            showDialog(SHOWCON_SHAREFILE_CONFIRM_DIALOG);
                        } else if (TYPE_VOIPCALL.equals(fromType)) {
                            showDialog(SHOWCON_VOIPCALL_CONFIRM_DIALOG);
                        }
                        break;
                    case 105:
                        TopicForwardActivity.this.finish();
                        break;

                    case 80: {
                        // WebRTC call rejected while the connect window is showing
                        if (conectPop != null && conectPop.isShowing()) {
                            String teId = intent.getStringExtra("teId");
                            String csId = intent.getStringExtra("csId");

                            // Events for other sessions are ignored by comparing the broadcast
                            // teId with the picked session's id.
                            if (clickedTe != null && clickedTe.getId().equals(teId)) {

                                // The reject reason is optional and is only toasted when it is
                                // present.
                                if ((intent.getExtras() != null) && intent.getExtras().containsKey("rejectReason")) {
                                    String tip = intent.getExtras().getString("rejectReason");
                                    Toast.makeText(TopicForwardActivity.this, tip, Toast.LENGTH_LONG).show();
                                }

                                com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);

                                dismissConnetDialog();
                            }
                        }
                        break;
                    }
                    case 81: {
                        // WebRTC call accepted
                        String teId = intent.getStringExtra("teId");
                        String csId = intent.getStringExtra("csId");

                        // No popup check here, unlike the reject case; a matching accept always
                        // runs the dismiss and hand-off.
                        if (clickedTe != null && clickedTe.getId().equals(teId)) {

                            // finish() inside dismissConnetDialog does not stop this method, so
                            // the hand-off below still runs.
                            dismissConnetDialog();

                            turn2WebRTCActivityLogical(webRTCConfig);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void turn2WebRTCActivityLogical(WebRTCConfig webRTCConfig ) {
    }

    @Override
    public void onClick(View v) {
        // The create-new screen learns its origin through "wherefrom": the call variant for
        // voipCall and the forward variant with modleType 0 for all other types.
        if (v == createNewChatTv) {
            Intent intent = new Intent(TopicForwardActivity.this, CreateChatGroupActivity.class);
            if (TYPE_VOIPCALL.equals(fromType)) {
                intent.putExtra("wherefrom", AcuConstant.FROM_VOIPCALL);
            } else {
                intent.putExtra("modleType", 0);
                intent.putExtra("wherefrom", AcuConstant.FROM_TOPICFORWARD);
            }
            intent.putExtra("curIsRoot", true);

            startActivityForResult(intent, 0);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, runs goBackLogic; super still handles
        // the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogEx.d(TAG, "onKeyDown()");
            goBackLogic();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            LogEx.d(TAG, "onOptionsItemSelected() itemId == android.R.id.home");

            goBackLogic();
        }

        return super.onOptionsItemSelected(item);
    }

    private void goBackLogic() {

        LogEx.d(TAG, "goBackLogic() fromType == " + fromType);

        // Only the "picture_multy" type clears the shared picked-image list; no other type does
        // anything here.
        if ("picture_multy".equals(fromType)) {
            com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
        }

    }

    @Override
    protected void onActivityDestroy() {
        // Tear-down stops the looping sound and cancels the timer, so no timeout message reaches
        // the handler after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        stopVoipSound();

        stopWebRtcConectTimer();

        super.onActivityDestroy();
    }

    /**
     * Returns null for a null session, otherwise its own title, and if that is null, a title built
     * by DataUtil for the current user.
     */
    private String getTeTitleLogical(TopicEntity te) {
        if (te == null) {
            return null;
        } else {
            return (te.getTitle() != null) ? te.getTitle() : DataUtil.getTeTileLogical(te, loginer);
        }
    }
}
