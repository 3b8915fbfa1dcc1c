/*
 * Base activity that adds each instance to AppBuffer.appStackList in onCreate and removes it in
 * onDestroy. While the Runtime natural flag is off, onCreate runs data setup, and it calls the
 * onActivityCreate and onActivityDestroy hooks with their exceptions caught. It also starts or
 * joins calls from a tapped voip message. callVoipFromTopicLogical checks permissions and topic
 * fields, then picks WebRTC, start-voip or join-voip; each of these shows a waiting dialog and
 * sends a CommandCenter command. Each outcome reaches the caller's Handler as a message with a
 * CALLVIDEO_ or STARTWEBRTC_ code. dealWithNewVideoCallLogical takes a voip config from a success
 * message and hands it to the HailStormService.
 */
package com.lornevo.activities.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.R;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

import io.reactivex.disposables.Disposable;

public class BaseNewActivity extends AppCompatActivity {
    public static final String tag = "BaseNewActivity";

    /** What callVoipFromTopicLogical hands the caller's handler: the config, or the error text. */
    protected static final int CALLVIDEO_FROMSERVER_SUCCESS = 37;
    protected static final int CALLVIDEO_FROMSERVER_FAILED = 38;

    /**
     * Codes that startOrJoinWebRTC puts in Message.what: success carries a WebRTCConfig in obj,
     * and failure carries the error text.
     */
    protected static final int STARTWEBRTC_FROMSERVER_SUCCESS = 40;
    protected static final int STARTWEBRTC_FROMSERVER_FAILED = 41;

    private int pressState;
    private InputMethodManager mIm;

    private Disposable mSubscribe;

    /**
     * Assigned the Runtime singleton in onCreate, so getRuntime returns null before that.
     */
    protected Runtime runtime = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected Runtime getRuntime() {
        return runtime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the removal at the end of onDestroy, so the list holds each created activity
        // until it is destroyed.
        AppBuffer.appStackList.add(this);//Activity of Stack operation adding

        runtime = Runtime.getInstance();

        // Needed by hideSoftInput and showSoftInput; calling either before onCreate would hit a
        // null manager.
        mIm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag is set before the setup calls, so later onCreate calls skip this block while it
        // stays true; the current-user check only logs.
        if (!Runtime.getInstance().isNatural()) {
            Runtime.getInstance().setNatural(true);
            if (Runtime.getInstance().getCurrentUser() != null) {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() != null");
            } else {
                LogEx.d(tag, "Runtime.getInstance().getCurrentUser() is null !!!!!!!!!!!!!!!!");
            }
            DataUtil.initIntercepter();
            DataUtil.storageLoad();
        }
        // A throw from a subclass's onActivityCreate is printed and swallowed, which also skips
        // the status bar colour below.
        try {
            onActivityCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Runs only on Lollipop and later, where setStatusBarColor exists, and only when
                // the oem_name resource equals dga.
                if (getString(R.string.oem_name).equals("dga")) {
                    getWindow().setStatusBarColor(Color.BLACK);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.d(tag, "Current activity (onDestroy) = " + this + ". isNatural = " + Runtime.getInstance().isNatural());
        // Catching here keeps the stack removal below running even when a subclass's
        // onActivityDestroy throws.
        try {
            onActivityDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppBuffer.appStackList.remove(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void hideSoftInput(IBinder token) {
        // A null token is ignored; 0 passes no extra hide flags.
        if (token != null) {
            mIm.hideSoftInputFromWindow(token, 0);
        }
    }

    public void hideSticker() {
    }

    protected void showSoftInput(View view) {
        // Focus comes first so the input method has a focused view to attach to.
        view.requestFocus();
        mIm.showSoftInput(view, 0);
    }

    /**
     * Returns false only when the touch lies strictly inside an EditText's bounds; any other view
     * gives true. For an EditText at left 100, top 200, 300 wide and 50 high, a touch at (150,
     * 220) gives false, while one at x = 100 gives true because the edges count as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] leftTop = {0, 0};
            //Get the input box position on the screen
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if ((event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                //Whether the click event is in the input box
                return false;
            } else {
                return true;
            }

        }
        return true;
    }

    /**
     * Lets the window extend into the display cutout (notch) area on Android P and later.
     */
    protected void applyAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button finishes the activity, and the item still goes to super, whose
        // return value decides whether the event counts as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityDestroy() {
    }

    /**
     * Hands the call's config from the server (CALLVIDEO_FROMSERVER_SUCCESS) on to the service,
     * with the chat's title and icon.
     */
    protected void dealWithNewVideoCallLogical(VoipConfig voipConfig, TopicEntity curSession) {
        // Closes the waiting dialog that the voip path showed before sending its command.
        ProgressDialogUtil.dismiss(this);
        // curSession is read only when voipConfig is non-null, so it must be non-null then; a null
        // config is still forwarded to the service.
        if (voipConfig != null) {
            voipConfig.setRemoteTitle(curSession.getTitle());
            voipConfig.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(curSession));
        }
        // The service context is cast directly, so it must be a HailStormService; when it is null
        // the call is dropped.
        HailStormService sg = (HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext();
        if (sg != null) {
            sg.dealWithNewVideoCall(this, voipConfig);
        }
    }

    /**
     * 点击voip消息时发起或加入通话
     *
     * @param t 被点击的消息
     */
    protected void callVoipFromTopicLogical(Topic t, String teId, String localUserId, boolean isSingleChat, Handler handler) {
        // The camera check gets no activity while the audio check gets this one; a failed check,
        // an active float view or a null topic each return without sending the handler anything.
        if (!Utils.checkPerssionLogic(Manifest.permission.CAMERA)) {
            return;
        }
        if (!Utils.checkPerssionLogic(Manifest.permission.RECORD_AUDIO, this)) {
            return;
        }
        if (DataUtil.checkFloatViewLogical(this)) {//正在进行视频电话
            return;
        }

        if (t == null) return;
        String senderUser = t.getUserId();
        String msgType = t.getContentType();
        // Only a VoipTopic with teId, local user and sender all non-null goes further; anything
        // else is ignored silently.
        if (t instanceof VoipTopic && teId != null && localUserId != null && senderUser != null) {
            //单聊非pttcall或voicecall走webrtc/voip判断，否则按发送者开始或加入voip
            if ((isSingleChat && !"pttcall".equals(msgType)) || "voicecall".equals(msgType)) {
                startOrJoinVoipOrWebRTCLogical(teId, null, msgType, false, isSingleChat, handler);
            } else if (localUserId.equals(senderUser)) {
                startVoip(teId, null, msgType, isSingleChat, handler);
            } else {
                joinVoip(teId, null, msgType, senderUser, isSingleChat, handler);
            }
        }
    }

    // 单聊走webrtc，其它走voip
    private void startOrJoinVoipOrWebRTCLogical(String teId, Integer voipType, String msgType, boolean isStartAction,
                                                boolean isSingleChat, Handler handler) {
        if (isSingleChat) {
            // An explicit voipType wins; otherwise the type is derived with the third flag true,
            // unlike the voip paths, which pass false.
            startOrJoinWebRTC(teId,
                    voipType == null ? DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, true) : voipType,
                    isStartAction, handler);
        } else {
            startVoip(teId, null, msgType, isSingleChat, handler);
        }
    }

    /**
     * Shows a waiting dialog, sends the start or join command and turns its outcome into one
     * handler message; nothing here dismisses the dialog.
     */
    private void startOrJoinWebRTC(String teId, final int callType, boolean isStartAction, Handler handler) {
        LogEx.d("BaseNewActivity", "startWebRTC() called with: teId = [" + teId + "], callType = [" + callType + "]");
        ProgressDialogUtil.showWaiting(this, null, true);
        LogEx.d("BaseNewActivity", "callVoip() 2 server!");
        Command command;
        // Starting sends the call type to the server, while joining sends only teId, so callType
        // is then used only in the log line.
        if (isStartAction) {
            command = Command.create("/acucom/IMessageModule/startWebRTC2Server", teId, callType);
        } else {
            command = Command.create("/acucom/IMessageModule/joinWebRTC2Server", teId);
        }
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult terminal) {
                CommandResult.ResultType state = terminal.getResultType();
                // Result types other than Success and Failed send no message, so the handler hears
                // nothing for them.
                switch (state) {
                    case Success:
                        WebRTCConfig config = (WebRTCConfig) terminal.getResult();
                        Message msg = new Message();
                        msg.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                        msg.obj = config;
                        // Sending through the Handler delivers the result on the handler's looper
                        // thread, whatever thread runs this listener.
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg1 = new Message();
                        msg1.obj = terminal.getError().getMessage();
                        msg1.what = STARTWEBRTC_FROMSERVER_FAILED;
                        handler.sendMessage(msg1);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            // If sending itself throws, the same failure code goes out with the exception's
            // message, so the handler sees one shape for both failure routes.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg1 = new Message();
            msg1.obj = e1.getMessage().toString();
            msg1.what = STARTWEBRTC_FROMSERVER_FAILED;
            handler.sendMessage(msg1);
        }
    }

    private void startVoip(String teId, Integer voipType, String msgType, boolean isSingleChat, Handler handler) {
        LogEx.d("BaseNewActivity", "callVoip() teId == " + teId + " voipType == " + voipType + " msgType == " + msgType);
        ProgressDialogUtil.showWaiting(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, true);
        // Both callers in this class pass null, so the type always comes from msgType with the
        // third flag false.
        Integer type = voipType == null
                ? Integer.valueOf(DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false)) : voipType;
        LogEx.d("BaseNewActivity", "callVoip() 2 server!");
        Command command = Command.create("/acucom/IMessageModule/startVoip2Server", teId, type);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult terminal) {
                CommandResult.ResultType state = terminal.getResultType();
                switch (state) {
                    case Success:
                        VoipConfig config = (VoipConfig) terminal.getResult();
                        Message msg = new Message();
                        msg.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        msg.obj = config;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg1 = new Message();
                        msg1.obj = terminal.getError().getMessage();
                        msg1.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(msg1);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg1 = new Message();
            msg1.obj = e1.getMessage().toString();
            msg1.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(msg1);
        }
    }

    /**
     * Works like startVoip but sends the join command with teId, the sender's id and the type;
     * results use the same CALLVIDEO_ codes.
     */
    private void joinVoip(String teId, Integer voipType, String msgType, String senderUID, boolean isSingleChat,
                          Handler handler) {
        LogEx.d("BaseNewActivity", "callVoip() teId == " + teId + " voipType == " + voipType + " msgType == " + msgType);
        ProgressDialogUtil.showWaiting(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, true);
        // The one caller passes null, so the type is always derived from msgType here.
        if (voipType == null) {
            voipType = DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false);
        }
        LogEx.d("BaseNewActivity", "callVoip() 2 server! voipType == " + voipType);
        Command command = Command.create("/acucom/IMessageModule/joinVoip2Server", teId, senderUID, voipType);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult terminal) {
                CommandResult.ResultType state = terminal.getResultType();
                switch (state) {
                    case Success:
                        VoipConfig config = (VoipConfig) terminal.getResult();
                        Message msg = new Message();
                        msg.what = CALLVIDEO_FROMSERVER_SUCCESS;
                        msg.obj = config;
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        Message msg1 = new Message();
                        msg1.obj = terminal.getError().getMessage();
                        msg1.what = CALLVIDEO_FROMSERVER_FAILED;
                        handler.sendMessage(msg1);
                        break;
                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg1 = new Message();
            msg1.obj = e1.getMessage().toString();
            msg1.what = CALLVIDEO_FROMSERVER_FAILED;
            handler.sendMessage(msg1);
        }
    }

}
