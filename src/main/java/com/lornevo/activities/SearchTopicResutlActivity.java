/*
 * Displays a chat session's message history around one search hit, lets the user page to older and
 * newer messages, and acts on taps and long presses: opening media, files, links, locations and
 * full text, starting VoIP or WebRTC calls, whispering to a sender, copying text and forwarding a
 * multi-selection. Each module request is sent as a Command through CommandCenter, and its result
 * listener turns the outcome into a Message for the handler, which updates dataList, the header
 * and footer rows and the ChatAdapter on the main thread. dataList and hightlisthKeyList are
 * handed to the adapter in initListView, so later merges only need notifyDataSetChanged. Forward
 * selections live in the Runtime forward map, which is shared beyond this screen, and are cleared
 * when edit state ends and on destroy. onActivityCreate builds the header and footer before
 * initListView attaches them, and creates the adapter before initData starts the first load, whose
 * result the handler pushes into it.
 */
package com.lornevo.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.dummy.DownloadMedia;
import com.lornevo.activities.view.data.ReplyShowContent;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.ui.ConnectPopWindow;
import com.lornevo.activities.view.ReplyBgContentView;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.ITextMenuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.lornevo.util.WebRtcUtil;
import com.lornevo.view.media.PlayManager;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Implements ITextMenuItemClickInterface so choices from the long-press IContextMenu come back as
 * onMenuItemMulti calls, DownLoadUICallBack so DownLoadUIManager reports download progress for
 * this session, and View.OnClickListener for the forward button of the edit bar.
 */
public class SearchTopicResutlActivity extends BaseNewActivity implements ITextMenuItemClickInterface, DownLoadUICallBack,
        View.OnClickListener {

    public static final String TAG = "SearchTopicResutlActivity";

    /**
     * Values for Message.what; command results are routed to the UI by sending one of these codes,
     * or one of the literal codes 150 to 205, to handler.
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    private static final int LOAD_NETDATA_FAILED = 1;
    /**
     * The three LOADTYPE values also travel in the "loadType" bundle entry of a
     * LOAD_NETDATA_SUCCESS message, where they decide the scroll step after a merge, and decide in
     * getTopicsByOffsetAndLimit which done flag a short page sets.
     */
    private static final int LOADTYPE_MIDDLE = 2;
    private static final int LOADTYPE_OLDER = 3;
    private static final int LOADTYPE_NEWER = 4;
    private static final int LOADRESOURCE_SUCCESS = 5;
    private static final int LOADRESOURCE_FAILED = 6;
    private static final int LOADFILE_FAILED = 7;
    private static final int GOTO_TARGET_WHISPER = 8;
    private static final int CREATE_SINGLESESSION_FAILED = 9;
    private static final int GET_HIGHTLIGHTKEY_SUCCESS = 10;
    private static final int REFRES_UI = 11;

    /**
     * 定时器超时后dismiss已经呼出的连接弹窗
     */
    private static final int WEBRTC_CONNECT_DLG_TIMEOUT = 42;

    /**
     * Sent from the SoundPool load-complete listener in initVoipPool, so playVoipSound runs only
     * after the ringtone sample has finished loading.
     */
    private static final int PLAY_CALLING_SOUND = 43;


    /**
     * In STATE_EDITITME a tap toggles the message in the Runtime forward map instead of opening
     * it, and a long press is consumed without showing a menu.
     */
    public static final int STATE_NORMAL = 0;// 正常状态
    public static final int STATE_EDITITME = 1;// 编辑态

    /**
     * Holds the audio download subscriptions from startPlayingAudio; onActivityDestroy disposes
     * it, so a download that finishes later no longer calls playAudio or touches the adapter.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * whether the chat is a singlechat
     */
    private boolean isSingleChat;

    /**
     * Session id from the "sessionId" extra; it keys the lookup in the Runtime entity map and the
     * DownLoadUIManager registration.
     */
    private String curSessionId;
    private String teTitle;
    /**
     * From the "sessionIsDeleted" extra, false when absent; it hides the info menu and is passed
     * to every page query.
     */
    private boolean isDeleted;

    /**
     * Either the Runtime's entity for curSessionId or, when the Runtime does not know that id, a
     * locally built freechat entity; most permission checks read its Permission.
     */
    private TopicEntity curSession;
    private CustomDialog dialog;
    /**
     * The signed-in user read at creation; used for the title, the adapter and VoIP call requests.
     */
    private SimpleUser loginer;
    private ListView listView;
    private ChatAdapter adapter;
    /**
     * Set up in onActivityCreate to format download percentages without a fraction, so
     * Integer.parseInt in downloadProgress receives a whole number.
     */
    private NumberFormat numberFormat;
    private PlayManager mPlayManager;
    /**
     * Base directory from which the audio, video and file cache paths are built through DataUtil.
     */
    private String sdcardPath;


    /**
     * footer中显示的加载Progress
     */
    private ProgressBar progressBar;

    /**
     * Created on the first call request and reused; whether it is showing decides if answer
     * broadcasts and dismissConnetDialog do anything.
     */
    private ConnectPopWindow conectPop;

    /**
     * URL of the download started last by downloadFile; progress for any other URL is ignored, and
     * a finished download is opened only when its URL still matches this one.
     */
    private String curDownloadUrl;

    /**
     * Header row shown while an older page loads; once the first loaded message has sequence 1 it
     * is removed, and with no header left the scroll listener stops asking for older pages.
     */
    private View headView;

    /**
     * +加载更多 ~~~~~~
     */
    private TextView loadmoreTv;

    /**
     * +加载更多
     */
    private View footerView;

    /**
     * Search text from the intent, sent to the session module in getHightlightKeys.
     */
    private String searchKey;


    /**
     * 搜索出的消息的sequence
     */
    private Long searchResulSeq;

    /**
     * 搜索出的消息的ID
     */
    private String searchResulTopicId;

    /**
     * 当前聊天记录，key为topic id，以方便在分页加载的时候定位到相应位置
     */
    private SortedTopicMap<String, Topic> dataList = new SortedTopicMap<String, Topic>();

    /**
     * 每次查询的聊天记录条数
     */
    private int limit = 50;

    /**
     * Set when a scroll at the top requests a page and cleared by both the success and the failure
     * message, so the scroll listener starts no second older request while one is pending.
     */
    private boolean isLoadingOlder = false;

    /**
     * Same guard for newer pages requested at the bottom of the list.
     */
    private boolean isLoadingNewer = false;

    /**
     * 到最老聊天记录
     */
    private boolean allOlderDone = false;

    /**
     * Set when a newer page returns fewer rows than requested; the scroll listener then removes
     * the footer instead of loading again.
     */
    private boolean allNewerDone = false;

    /**
     * Set when the first page around the search hit returns fewer rows than requested; the success
     * handler then removes the footer.
     */
    private boolean allMiddleDone = false;

    /**
     * 长按之后的菜单项维护
     */
    private ArrayList<Integer> tempList = new ArrayList<Integer>();

    /**
     * Id of the message last long-pressed; each menu callback looks it up again in dataList before
     * acting.
     */
    private String longClickMsgId = null;

    /**
     * The timer fires once after the call's expiry and posts WEBRTC_CONNECT_DLG_TIMEOUT to
     * handler, which tears the popup down.
     */
    private Timer webRtcConectTimer = null;
    private TimerTask webRtcConectTimerTask = null;
    /**
     * Keeps a second start from scheduling the same TimerTask again, which java.util.Timer rejects
     * with IllegalStateException; stopWebRtcConectTimer resets it.
     */
    private boolean isWebRtcConectTimerScheduled = false;
    private WebRTCConfig webRTCConfig;//本地发起的webrtc获取
    //标记点击图片查看器查看大图后，返回时刷新界面
    private boolean hasClickedRuntimeGallery = false;
    /**
     * Sample id returned by SoundPool.load; null until the ringtone is loaded and again after
     * stopVoipSound releases the pool.
     */
    private Integer sourceid;
    private SoundPool pool;

    private int curItemState = STATE_NORMAL;// 当前是编辑态还是正常态

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper;
     * command listeners, the timer task and the SoundPool callback post here before touching
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The server accepted a WebRTC start: the config is stored in the Runtime for
                // other screens, then the ringing popup is shown with the config's expiry as its
                // timeout.
                case STARTWEBRTC_FROMSERVER_SUCCESS://mainly from call
                    LogEx.d(TAG, "STARTWEBRTC_FROMSERVER_SUCCESS");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    webRTCConfig = (WebRTCConfig) msg.obj;
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(webRTCConfig);
                    showConnetDialogLogical(webRTCConfig, webRTCConfig.getExpireTime());
                    break;
                case STARTWEBRTC_FROMSERVER_FAILED://mainly from call
                    LogEx.d(TAG, "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String leftMsgTV = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, leftMsgTV, Toast.LENGTH_LONG).show();
                    break;
                // No answer came before the expiry: the Runtime config is cleared first, then the
                // popup, ringtone and timer are torn down.
                case WEBRTC_CONNECT_DLG_TIMEOUT:
                    LogEx.d(TAG, "handleMessage: WEBRTC_CONNECT_DLG_TIMEOUT");
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                    dismissConnetDialog();
                    break;
                case CALLVIDEO_FROMSERVER_SUCCESS://mainly from call
                    LogEx.d("BaseNewActivity", "CALLVIDEO_FROMSERVER_SUCCESS");
                    dealWithNewVideoCallLogical((VoipConfig) msg.obj, curSession);
                    break;
                case CALLVIDEO_FROMSERVER_FAILED://mainly from call
                    LogEx.d("BaseNewActivity", "CALLVIDEO_FROMSERVER_FAILED");
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String leftMsg = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, leftMsg, Toast.LENGTH_LONG).show();
                    break;
                // Both loading flags are cleared whichever direction finished, and the loading
                // dialog shown by initData is dismissed.
                case LOAD_NETDATA_SUCCESS:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    isLoadingOlder = false;
                    isLoadingNewer = false;

                    SortedMap<String, Topic> topicIds = (SortedMap<String, Topic>) msg.obj;
                    LogEx.d(TAG, "LOAD_NETDATA_SUCCESS before put New topic dataList= " + dataList.getClass());
                    // The page is merged into the same map the adapter displays, so a single
                    // notifyDataSetChanged shows it.
                    dataList.putAll(topicIds);
                    LogEx.d(TAG, "LOAD_NETDATA_SUCCESS after put New topic dataList= " + dataList.getClass());

                    adapter.notifyDataSetChanged();

                    // The int get reads the first message by position; when that message has
                    // sequence 1 the header is removed for good, which also ends older loading in
                    // the scroll listener.
                    Topic topic0 = dataList.get(0);
                    long aSeq = 0l;
                    if (topic0 != null && topic0.getSequence() != null) {
                        aSeq = topic0.getSequence();
                    }

                    headView.setVisibility(View.GONE);
                    if (aSeq == 1) {
                        listView.removeHeaderView(headView);
                    }

                    // Either a short first page or a short newer page means nothing newer is left,
                    // so the footer row is dropped; otherwise the footer is reset to the "more"
                    // text.
                    if (allMiddleDone) {
                        listView.removeFooterView(footerView);
                    }

                    if (allNewerDone) {
                        listView.removeFooterView(footerView);
                    } else {
                        showFooterMoreState();
                    }
                    // Repositions only when the topic to keep in view is loaded. For
                    // LOADTYPE_MIDDLE that is the search hit. For LOADTYPE_OLDER it is the message
                    // that was first before the merge, or the quoted message from onClickGoTop,
                    // and the header count is added because list positions include the header: 50
                    // older messages put it at index 50, which with one header is list position
                    // 51. A newer page is appended below, so no jump is needed.
                    int loadType = msg.getData().getInt("loadType");
                    String splitTopicId = msg.getData().getString("splitTopicId");
                    if (splitTopicId != null && dataList.containsKey(splitTopicId)) {
                        int targetPostion = dataList.indexOf(splitTopicId);

                        LogEx.d(TAG, "headViewCount= " + listView.getHeaderViewsCount() + " dataSize= " + dataList.size()
                                + " targetPostion= " + targetPostion);

                        switch (loadType) {
                            case LOADTYPE_MIDDLE:// 进入界面时加载搜索结果附近的聊天记录
                                skip2PointPostion(targetPostion);
                                break;
                            case LOADTYPE_OLDER:
                                skip2PointPostion(targetPostion + listView.getHeaderViewsCount());
                                break;
                            case LOADTYPE_NEWER:
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                case LOAD_NETDATA_FAILED:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    isLoadingOlder = false;
                    isLoadingNewer = false;
                    // The header is hidden and the footer reset to "more" with both loading flags
                    // cleared, so scrolling to an edge again retries the request.
                    headView.setVisibility(View.GONE);
                    showFooterMoreState();

                    String msg1 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, msg1, Toast.LENGTH_LONG).show();
                    break;
                case GOTO_TARGET_WHISPER:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    TopicEntity targetWhisperSession = (TopicEntity) msg.obj;
                    Intent intentWhisper = new Intent(SearchTopicResutlActivity.this, SessionActivity.class);
                    intentWhisper.putExtra("sessionId", targetWhisperSession.getId());
                    SearchTopicResutlActivity.this.startActivity(intentWhisper);
                    break;
                case CREATE_SINGLESESSION_FAILED:
                    ProgressDialogUtil.dismiss(SearchTopicResutlActivity.this);
                    String mMsg = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, mMsg, Toast.LENGTH_LONG).show();
                    break;
                case LOADRESOURCE_SUCCESS:
                    // The file is opened only if the download dialog is still up, meaning the user
                    // did not cancel it, and the finished URL is the latest one requested. Images
                    // go to the app's image viewer, videos only when the path ends in ".acl",
                    // topics whose content type is "file" through Utils.openFileMsg, and anything
                    // else, such as a downloaded audio message, through the system opener. The
                    // adapter is refreshed in every case.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Bundle data = msg.getData();
                        String storePath = data.getString("storePath");
                        String curUrl = data.getString("curUrl");
                        String msgType = data.getString("msgType");
                        MediaTopic dtopic = (MediaTopic) data.getSerializable("dtopic");
                        if (storePath != null && curUrl.equals(curDownloadUrl)) {
                            if ("image".equals(msgType)) {
                                DataUtil.call4MyImageViewer(SearchTopicResutlActivity.this, storePath);
                            } else if ("video".equals(msgType)) {
                                if (storePath.endsWith(".acl")) {
                                    Utils.call4SysOpenVideo(SearchTopicResutlActivity.this, storePath);
                                }
                            } else if (dtopic != null && "file".equals(dtopic.getContentType())) {
                                Utils.openFileMsg(SearchTopicResutlActivity.this, storePath, dtopic.getResourceId());
                            } else {
                                Utils.call4SysOpenFile(SearchTopicResutlActivity.this, storePath);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // The text comes from downloadFile, where a 404 error has already been replaced by
                // the res_not_exist string.
                case LOADFILE_FAILED:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    String msg2 = (String) msg.obj;
                    Toast.makeText(SearchTopicResutlActivity.this, msg2, Toast.LENGTH_LONG).show();
                    break;
                case GET_HIGHTLIGHTKEY_SUCCESS:
                case REFRES_UI:
                    adapter.notifyDataSetChanged();
                    break;
                // downloadProgress picks the mode: MODEL_PROGRESS carries a whole percent for the
                // bar, MODEL_DLENGTH a raw byte count for when the total length is unknown.
                case 150: {// 下载进度更新
                    Bundle progressData = msg.getData();
                    int dialogType = progressData.getInt("type");
                    dialog.showSubViewByType(dialogType);
                    if (dialogType == CustomDialog.MODEL_PROGRESS) {
                        int progressNum = progressData.getInt("progressNum");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.updateProgressBar(progressNum);
                        }
                    } else if (dialogType == CustomDialog.MODEL_DLENGTH) {
                        long downloadedSize = progressData.getLong("downloadedSize");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.updateLength(downloadedSize);
                        }
                    }
                    break;
                }
                // A profile opens only for a topic that is still held in dataList.
                case 151: {// 打开发送者资料
                    String profileTopicId = (String) msg.obj;
                    if (profileTopicId != null && dataList.containsKey(profileTopicId)) {
                        turn2UserProfileLogical(dataList.get(profileTopicId));
                    }
                    break;
                }
                // Text topics pass their text and image topics their caption to FullTextActivity;
                // VoIP topics place a call with this session, the signed-in user and the
                // single-chat flag instead.
                case 155: {// 查看全文，voip消息则发起通话
                    Topic clickedTopic = (Topic) msg.obj;
                    String contentType = clickedTopic.getContentType();
                    if (clickedTopic instanceof VoipTopic) {
                        callVoipFromTopicLogical(clickedTopic, curSession.getId(), loginer.getId(), isSingleChat, handler);
                        break;
                    }
                    String fullText = null;
                    if ("text".equals(contentType)) {
                        fullText = ((TextTopic) clickedTopic).getText();
                    } else if ("image".equals(contentType)) {
                        fullText = ((ThumbnailMediaTopic) clickedTopic).getCaption();
                    }
                    Intent fullTextIntent = new Intent(SearchTopicResutlActivity.this, FullTextActivity.class);
                    fullTextIntent.putExtra("content", fullText);
                    startActivity(fullTextIntent);
                    break;
                }
                case 165: {// 查看大图
                    ThumbnailMediaTopic thumbMsg = (ThumbnailMediaTopic) msg.obj;
                    dealWithImageViewClick(thumbMsg);
                    break;
                }
                // Opening a profile by user id needs the session permission participantProfile to
                // be 1; the chatInChat permission is passed along as a boolean extra.
                case 205: {// 按用户id打开用户资料
                    String profileUserId = (String) msg.obj;
                    if (curSession.getPerm() != null && curSession.getPerm().getParticipantProfile() == 1) {
                        Intent profileIntent = new Intent(SearchTopicResutlActivity.this, UserProfileActivity.class);
                        profileIntent.putExtra("fromTeId", curSession.getId());
                        profileIntent.putExtra("userId", profileUserId);
                        profileIntent.putExtra("chatInChat", curSession.getPerm().getChatInChat() == 1);
                        startActivity(profileIntent);
                    }
                    break;
                }
                // Runs once the ringtone sample has loaded; see initVoipPool.
                case PLAY_CALLING_SOUND:
                    playVoipSound();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Plays or stops a voice message. With fromUser true any current playback is stopped first,
     * then PlayManager reports progress and stop for the adapter position. Each callback maps that
     * position to a visible child: child index = position + header count − first visible position,
     * so position 10 with one header and first visible 8 is child 3. A negative index or missing
     * child means the row is off screen and nothing is drawn. With fromUser false, playback stops
     * only while mIsPlaying is set.
     */
    private void playAudio(boolean fromUser, MediaTopic mediaTopic, int position) {
        if (fromUser) {
            if (mPlayManager.isPlaying()) mPlayManager.stopByAnother();
            mIsPlaying = true;
            mPlayManager.playRecording(mediaTopic, true, () -> {
                //finish call back
                adapter.notifyDataSetChanged();
            }, (currentPostion, progress, curDu) -> {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if ((currentPostion + listView.getHeaderViewsCount()) - firstVisiblePosition >= 0) {
                    View view = listView.getChildAt((currentPostion + listView.getHeaderViewsCount()) - firstVisiblePosition);
                    if (view == null) return;
                    if (view.getTag() instanceof ChatAdapter.ViewHolder5) {
                        ChatAdapter.ViewHolder5 holder = (ChatAdapter.ViewHolder5) view.getTag();
                        holder.mSbAudio.setProgress(progress);
                        // The length label is changed through post so the text update runs on the
                        // view's UI thread.
                        holder.chatVoiceLength.post(() -> holder.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(this, progress)));
                    }
                    if (view.getTag() instanceof ChatAdapter.ViewHolder9) {
                        ChatAdapter.ViewHolder9 holder9 = (ChatAdapter.ViewHolder9) view.getTag();
                        holder9.mSbAudio.setProgress(progress);
                        holder9.chatVoiceLength.post(() -> holder9.chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(this, progress)));
                    }

                }
            }, (currentPostion) -> {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                if ((currentPostion + listView.getHeaderViewsCount()) - firstVisiblePosition >= 0) {
                    View view = listView.getChildAt((currentPostion + listView.getHeaderViewsCount()) - firstVisiblePosition);
                    if (view == null) return;
                    if (view.getTag() instanceof ChatAdapter.ViewHolder5) {
                        ChatAdapter.ViewHolder5 holder = (ChatAdapter.ViewHolder5) view.getTag();
                        holder.chatVoiceIv.setChecked(false);
                    }
                    if (view.getTag() instanceof ChatAdapter.ViewHolder9) {
                        ChatAdapter.ViewHolder9 holder9 = (ChatAdapter.ViewHolder9) view.getTag();
                        holder9.chatVoiceIv.setChecked(false);
                    }

                    mIsPlaying = false;
                }
            }, position);
        } else {
            if (!mIsPlaying) return;
            mPlayManager.stopPlayback();
        }
    }

    /**
     * Starts true and is set again when playback starts; a stop request from the adapter stops
     * playback only while it is true.
     */
    private boolean mIsPlaying = true;
    /**
     * The same list is given to the adapter as its highlight keys; getHightlightKeys appends to it
     * on the handler.
     */
    private List<String> hightlisthKeyList = new ArrayList<String>();

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the session, the search hit and the search key from the intent and resolves
     * curSession. A session unknown to the Runtime gets a locally built freechat entity whose
     * Permission allows profiles but neither adding participants nor chat in chat, so the whisper
     * menu item never appears for it. The download progress callback is registered under
     * curSessionId last.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.searchtopic_result_list);
        mPlayManager = PlayManager.getInstance();
        // PlayManager is shared through getInstance and is bound to this activity here.
        mPlayManager.initA(this);
        curSessionId = getIntent().getStringExtra("sessionId");
        teTitle = getIntent().getStringExtra("sessionTitle");
        isDeleted = getIntent().getBooleanExtra("sessionIsDeleted", false);
        // getLongExtra returns -1 when the extra is missing; initData would then ask for offset
        // 24, that is -1 plus half of limit.
        searchResulSeq = getIntent().getLongExtra("searchResultSeq", -1);
        searchResulTopicId = getIntent().getStringExtra("searchResulTopicId");
        LogEx.d(TAG, "onActivityCreate searchResulTopicId= " + searchResulTopicId + " searchResulSeq= " + searchResulSeq);

        searchKey = getIntent().getStringExtra("searchKey");
        if (getRuntime().getAllTopicEntity().containsKey(curSessionId)) {
            curSession = getRuntime().getAllTopicEntity().get(curSessionId);
        } else {
            curSession = new TopicEntity();
            curSession.setId(curSessionId);
            curSession.setTitle(teTitle);
            curSession.setType("freechat");
            TopicEntity.Permission perm = new TopicEntity.Permission();
            perm.setAddParticipants(0);
            perm.setChatInChat(0);
            perm.setParticipantProfile(1);
            curSession.setPerm(perm);
        }

        // Reached only when the Runtime map holds the key with a null value, because the other
        // branch always builds an entity.
        if (curSession == null) {
            LogEx.e("BaseNewActivity", "curSession is null in onActivityCreate!");
            finish();
            return;
        }

        loginer = getRuntime().getCurrentUser();

        sdcardPath = Utils.getSDAbsPath();
        // With zero fraction digits the format rounds to a whole number, so 42.857 becomes "43".
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);

        // The stored title is replaced with the one DataUtil derives from the session and the
        // signed-in user before initActionBar reads it.
        curSession.setTitle(DataUtil.getTeTileLogical(curSession, loginer));
        // Only "singlechat" sessions count as single chats; the locally built entity is always
        // freechat.
        if ("singlechat".equals(curSession.getType())) {
            isSingleChat = true;
        }

        initActionBar();
        registerBroadcastReceiver();
        initHeaderView();
        initFooterView();
        initListView();
        initData();

        // 注册回调函数用于下载资源的时候刷小圈圈
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(curSessionId, this);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);// 显示返回键
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);//回退键
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(curSession.getTitle());
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside the app through that
     * manager arrive; onActivityDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter4Receiver = new IntentFilter(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter4Receiver);
    }

    // 通知广播接受者 现在只有呼出voip webrtc时接受
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent1) {
            // The "type" extra selects the event. For 80 the popup must be showing and "teId" must
            // match this session; a "rejectReason" extra is shown as a toast, then the Runtime
            // config is cleared and the popup dismissed. For 81 a matching "teId" dismisses the
            // popup while the Runtime config is kept.
            String action1 = intent1.getAction();
            if (action1 != null && action1.equals(AppBuffer.SEARCHTOPICRESULT_RECEIVER_ACTION)) {
                int dbopType = intent1.getIntExtra("type", -1);
                switch (dbopType) {
                    case 80:// 对方应答了本地发起的呼叫
                        if (conectPop != null && conectPop.isShowing()) {
                            String teId = intent1.getStringExtra("teId");
                            String csId = intent1.getStringExtra("csId");

                            if (curSession != null && curSession.getId().equals(teId)) {
                                if (intent1.getExtras() != null && intent1.getExtras().containsKey("rejectReason")) {
                                    String rejectReason = intent1.getExtras().getString("rejectReason");
                                    Toast.makeText(SearchTopicResutlActivity.this, rejectReason, Toast.LENGTH_LONG).show();
                                }
                                com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
                                dismissConnetDialog();
                            }
                        }
                        break;
                    case 81:// 本地应答了呼叫
                        String teId = intent1.getStringExtra("teId");
                        String csId = intent1.getStringExtra("csId");

                        if (curSession != null && curSession.getId().equals(teId)) {
                            dismissConnetDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private ActionReciver receiver = null;

    /**
     * The info item appears only for sessions that are not deleted and are known to the Runtime,
     * the same lookup that decided whether curSession is the Runtime's entity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isDeleted && com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(curSessionId)) {
            getMenuInflater().inflate(R.menu.searchtopic_result_actionbar_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itenId = item.getItemId();
        if (itenId == R.id.actionbar_searchtopicresult_info) {
            // 打开session信息界面
            Intent intetn = new Intent(SearchTopicResutlActivity.this, SessionActivity.class);
            intetn.putExtra("sessionId", curSessionId);
            startActivity(intetn);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initHeaderView() {
        // Inflated without a parent; initListView adds it as a non-selectable header.
        headView = LayoutInflater.from(this).inflate(R.layout.chat_list_header, null);
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
        footerView.setBackgroundResource(R.drawable.transparent);
        loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
        progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
    }

    /**
     * Does nothing while dataList is empty, so the footer keeps its earlier state, which is hidden
     * after initListView.
     */
    private void showFooterMoreState() {
        LogEx.d(TAG, "showFooterMoreState()");
        if (dataList != null && dataList.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used when a newer page is requested from the bottom of the list.
     */
    private void showFooterLoadingState() {
        LogEx.d(TAG, "showFooterLoadingState()");
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the server download URL and the cache path of the form audio directory plus
     * resourceId plus ".mp3", then downloads through DownloadMedia on an io thread and observes on
     * the main thread. On success the clip is played. An MException with code 404 shows
     * res_not_exist, other MException codes show nothing, and any other error shows a generic
     * toast. After any failure the topic's playing flag is cleared and the list redrawn.
     */
    private void startPlayingAudio(boolean currentState, MediaTopic msg, int position) {
        //chat 音频路径
        String storePathChat = DataUtil.getDownloadUrl(msg.getTopicEntityId(), msg.getId(), msg.getResourceId());
        String curUrlChat = DataUtil.formatAcuDownloadUrl(storePathChat, msg.getLength());
        //file 路径
        String localPathChat = DataUtil.getAudioPath(sdcardPath) + msg.getResourceId() + ".mp3";

        Disposable disposable = DownloadMedia.downloadFile(this, msg, curUrlChat, localPathChat, "normalfile",
                msg.getContentType(), curSession)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mediaDownloadInfo -> {
                    playAudio(currentState, msg, position);
                }, throwable -> {
                    if (throwable instanceof MException) {
                        if (((MException) throwable).getCode() == 404) {
                            Toast.makeText(this, R.string.res_not_exist, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Play Audio Error", Toast.LENGTH_SHORT).show();
                    }
                    msg.setPlaying(false);
                    adapter.notifyDataSetChanged();
                });
        mCompositeDisposable.add(disposable);
    }

    private void initListView() {
        // rootView is the anchor for the WebRTC connect popup.
        rootView = findViewById(R.id.root_layout);
        listView = (ListView) findViewById(R.id.topic_listView);
        headView.setVisibility(View.GONE);
        // Both rows start hidden; because the header is always first while attached, the position
        // calculations in this class add or subtract getHeaderViewsCount.
        listView.addHeaderView(headView, null, false);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        editMoreLayout = (LinearLayout) findViewById(R.id.chat_edit_more_layout);
        editMoreLayout.setVisibility(View.GONE);

        editForwadIv = (ImageView) findViewById(R.id.chat_forward_iv);
        editForwadIv.setOnClickListener(this);
        adapter = new ChatAdapter(this, curSessionId, isSingleChat, loginer,
                null, handler, curSession.getType());
        adapter.setMessageDataList(dataList);
        adapter.setHighlightKeys(hightlisthKeyList);
        adapter.setHightListhSeq(searchResulSeq);
        adapter.setOnClickGoToTopListener(new ReplyBgContentView.OnClickGoToTopListener() {
            @Override
            public void onClickGoTop(ReplyShowContent replyShowContent) {
                // Jumping to a quoted message. If it is loaded, its row is highlighted with
                // setSelectItem, selected 500 ms later and unhighlighted after another 500 ms.
                // Otherwise a page is requested from the first loaded message back to the quoted
                // one: a first sequence of 120 and a quoted sequence of 100 give a limit of 21 at
                // offset 120, and the quoted id goes as splitTopicId so the success handler
                // scrolls to it.
                String msgId = replyShowContent.getMsgId();
                if (dataList.isEmpty()) return;
                // 被引用回复可见 直接定位
                if (dataList.containsKey(msgId)) {
                    int index = dataList.indexOf(msgId);
                    adapter.setSelectItem(index);
                    adapter.notifyDataSetChanged();
                    listView.postDelayed(() -> {
                        listView.setSelection(index);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setSelectItem(-1);
                                adapter.notifyDataSetChanged();
                            }
                        }, 500);
                    }, 500);
                }
                // 被引用回复不可见 从第一条可见消息向前加载到被引用消息
                else {
                    Topic topic1 = dataList.get(0);
                    long firstSeq = topic1.getSequence();
                    long tempSeq = firstSeq - replyShowContent.getSeq() + 1;
                    //  重新加载
                    int gapLimit = (int) tempSeq;
                    getTopicsByOffsetAndLimit(LOADTYPE_OLDER, firstSeq, gapLimit, false, msgId);
                }
            }
        });

        // Audio row taps go through startPlayingAudio, which downloads the clip before playing.
        adapter.setOnAudioPlayingListener((currentState, msg, position) -> {
            startPlayingAudio(currentState, msg, position);
        });
        // Reply preview taps open the quoted content; a recalled quote does nothing. Video and
        // image quotes are rebuilt into a ThumbnailMediaTopic from the reply content. A video is
        // put in the Runtime gallery map under its id, since FragmentVideoPlayer receives only
        // that id. File quotes use the cached copy, then the sender's local path, and download
        // only when neither exists. Image quotes open the browser only with a positive sequence.
        // Text quotes stamp AppBuffer.textContentClickedTime before opening the full text.
        adapter.setOnClickItemListener(replyShowContent -> {
            RepliedMsg repliedMsg = replyShowContent.getRepliedMsg();
            if (repliedMsg.isRecall()) return;
            if (repliedMsg instanceof LocationReplyMsg) {
                //定位
                LocationReplyMsg.LocationReplyContent content = ((LocationReplyMsg) repliedMsg).getContent();
                Utils.call4SysLocation(this, content.getLatitude(), content.getLongitude(), content.getName());
            } else if (repliedMsg instanceof LinkReplyMsg) {
                //link topic 超链接
                LinkReplyMsg lRepliedMsg = ((LinkReplyMsg) repliedMsg);
                Utils.callForBrowser(this, lRepliedMsg.getContent().getUrl());
            } else if (repliedMsg instanceof VideoReplyMsg) {
                //视频
                VideoReplyContent content = ((VideoReplyMsg) repliedMsg).getContent();
                ThumbnailMediaTopic thumbnailMediaTopic = new ThumbnailMediaTopic();
                thumbnailMediaTopic.setId(repliedMsg.getId());
                thumbnailMediaTopic.setLength(content.getLength());
                thumbnailMediaTopic.setContentType("video");
                thumbnailMediaTopic.setTopicEntityId(repliedMsg.getTeid());
                thumbnailMediaTopic.setDuration(content.getDuration());
                thumbnailMediaTopic.setResourceId(content.getRid());
                thumbnailMediaTopic.settResourceId(content.getTrid());
                thumbnailMediaTopic.setBig(content.getBig());

                com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(repliedMsg.getId(), thumbnailMediaTopic);
                Intent intent1 = new Intent(this, FragmentVideoPlayer.class);
                intent1.putExtra("isNeedShowGalleryIcon", true);
                intent1.putExtra("clickedTopicId", repliedMsg.getId());
                startActivity(intent1);
            } else if (repliedMsg instanceof FileReplyMsg) {
                //文件
                FileReplyMsg.FileReplyContent content = ((FileReplyMsg) repliedMsg).getContent();
                //缓存过了就直接用
                String sFileName = Utils.getFileNameByParame(content.getName(), content.getResourceId());
                String localFilePathSFile = DataUtil.getFilePath(sdcardPath) + sFileName;
                String sourceFilePaht = content.getLocalPath();
                LogEx.d("BaseNewActivity", "Clicked file type localFilePath isExist= " + Utils.isFileIsExist(localFilePathSFile)
                        + " sourceFilePaht isExist == " + Utils.isFileIsExist(sourceFilePaht));
                if (Utils.isFileIsExist(localFilePathSFile)) {
                    Utils.openFileMsg(this, localFilePathSFile, content.getResourceId());
                } else if (Utils.isFileIsExist(sourceFilePaht)) {
                    Utils.openFileMsg(this, sourceFilePaht, content.getResourceId());
                } else {
                    String storePathFile = DataUtil.getDownloadUrl(repliedMsg.getTeid(), repliedMsg.getId(), content.getResourceId());
                    String curUrlFile = DataUtil.formatAcuDownloadUrl(storePathFile, content.getLength());
                    MediaTopic mediaTopic = new MediaTopic();
                    mediaTopic.setResourceId(content.getResourceId());
                    downloadFile(mediaTopic, curUrlFile, localFilePathSFile, "normalfile", "file");
                }
            } else if (repliedMsg instanceof ImageRepliedMsg) {
                ThumbnailMediaTopic thumbnailMediaTopic1 = new ThumbnailMediaTopic();
                thumbnailMediaTopic1.setContentType("image");
                ImageRepliedMsg.ImageReplyContent content = ((ImageRepliedMsg) repliedMsg).getContent();
                thumbnailMediaTopic1.setResourceId(content.getRid());
                thumbnailMediaTopic1.setSequence(repliedMsg.getSeq());
                thumbnailMediaTopic1.setCaption(content.getCaption());
                thumbnailMediaTopic1.setTopicEntityId(repliedMsg.getTeid());
                thumbnailMediaTopic1.setId(repliedMsg.getId());
                thumbnailMediaTopic1.setBig(content.getBig());
                thumbnailMediaTopic1.setSmall(content.getSmall());
                if (thumbnailMediaTopic1 != null && thumbnailMediaTopic1.getSequence() != null && thumbnailMediaTopic1.getSequence() > 0) {
                    Utils.call4ImageBrower(this, thumbnailMediaTopic1, false,
                            curSession.getCurrentSequence() != null ? curSession.getCurrentSequence() : 0, true);
                }
            } else if (repliedMsg instanceof TextReplyMsg) {
                //文本回复
                AppBuffer.textContentClickedTime = System.currentTimeMillis();
                Intent intent = new Intent(this, FullTextActivity.class);
                intent.putExtra("content", ((TextReplyMsg) repliedMsg).getContent());
                startActivity(intent);
            }
        });
        // Seek bar drags go straight to PlayManager; ending a drag stops its progress timer.
        adapter.setOnSeekToChangeListener(new ChatAdapter.OnSeekToChangeListener() {
            @Override
            public void onSeekChange(int msec) {
                mPlayManager.seekTo(msec);
            }

            @Override
            public void onStopGetProgress() {
                mPlayManager.stopTimer();
            }
        });
        // Returning false leaves a long press on a sender icon unhandled here.
        adapter.setOnUserIconLongClickListener(new ChatAdapter.OnUserIconClickListener() {
            public boolean onUserIconLongClickListener(ContactUserGroup contactUserGroup) {
                return false;
            }
        });
        adapter.setOnMessageClickListener(new ChatAdapter.OnMessageListener() {
            @Override
            public void onMessageClick(Topic msg, int position, View viewById) {
                // 编辑态
                if (curItemState == STATE_EDITITME) {
                    // In edit state a tap toggles the message in the forward map, VoIP messages
                    // excepted, and REFRES_UI redraws the rows.
                    if (msg instanceof VoipTopic) return;
                    if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(msg.getId())) {
                        com.lornevo.runtime.Runtime.getInstance().getForwarMap().remove(msg.getId());
                    } else {
                        com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(msg.getId(), msg);
                    }

                    handler.sendEmptyMessage(REFRES_UI);
                    return;
                }

                // System messages ignore taps.
                if (msg.getContentType().equals("system")) {
                    return;
                }
                int topicType = adapter.getItemViewType(position);
                if (msg instanceof VoipTopic) {
                    callVoipFromTopicLogical(msg, curSession.getId(), loginer.getId(), isSingleChat, handler);
                } else if ("audio".equals(msg.getContentType())) {
                    MediaTopic audioMsg = (MediaTopic) msg;
                    String localPath = null;
                    // 4和8是adapter中的两种audio条目类型
                    if (topicType == 4) {
                        //audio路径，为空时取默认路径
                        localPath = audioMsg.getLocalPath();
                        if (localPath == null || "".equals(localPath)) {
                            localPath = DataUtil.getAudioPath(sdcardPath) + audioMsg.getResourceId() + ".mp3";
                        }
                    } else if (topicType == 8) {
                        localPath = DataUtil.getAudioPath(sdcardPath) + audioMsg.getResourceId() + ".mp3";
                    }
                    // An audio file already on disk opens with the system opener unless
                    // DataUtil.checkFloatViewLogical returns true; otherwise it is downloaded to
                    // that path and LOADRESOURCE_SUCCESS opens it when done.
                    if (Utils.isFileIsExist(localPath)) {
                        if (!DataUtil.checkFloatViewLogical(SearchTopicResutlActivity.this)) {
                            Utils.call4SysOpenFile(SearchTopicResutlActivity.this, localPath);
                        }
                    } else {
                        String storePath = DataUtil.getDownloadUrl(msg.getTopicEntityId(), msg.getId(), audioMsg.getResourceId());
                        String curUrl = DataUtil.formatAcuDownloadUrl(storePath, audioMsg.getLength());
                        downloadFile(audioMsg, curUrl, localPath, "normalfile",
                                msg.getContentType());
                    }
                } else if ("image".equals(msg.getContentType())
                        || "sticker".equals(msg.getContentType())) {
                    // nothing to do here
                } else if ("contact".equals(msg.getContentType())) {
                    ContactTopic ct = (ContactTopic) msg;
                    ct.getSimpleContact();
                    return;
                } else if ("location".equals(msg.getContentType())) {
                    LocationTopic lt = (LocationTopic) msg;
                    //定位
                    Utils.call4SysLocation(SearchTopicResutlActivity.this, lt.getLatitude(), lt.getLongitude(), lt.getName());
                    return;
                } else if ("link".equals(msg.getContentType())) {
                    LinkTopic lt = (LinkTopic) msg;

                    //link topic 超链接 页面跳转
                    Utils.callForBrowser(SearchTopicResutlActivity.this, lt.getUrl());
                } else if ("video".equals(msg.getContentType())) {
                    //视频
                    if (msg.isLocalID()) return;

                    // Topics with a local id are not opened; others are registered in the Runtime
                    // gallery map by id so FragmentVideoPlayer can find them from the
                    // clickedTopicId extra.
                    com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(msg.getId(), msg);
                    Intent intent1 = new Intent(SearchTopicResutlActivity.this, FragmentVideoPlayer.class);
                    intent1.putExtra("isNeedShowGalleryIcon", true);
                    intent1.putExtra("clickedTopicId", msg.getId());
                    startActivity(intent1);
                } else if ("file".equals(msg.getContentType())) {
                    //缓存过了就直接用
                    MediaTopic mediaTopic = (MediaTopic) msg;
                    // A file opens from the cache path built from its name and resource id, then
                    // from its local path, and is downloaded to the cache path only when neither
                    // exists.
                    String sFileName = Utils.getFileNameByParame(mediaTopic.getName(), mediaTopic.getResourceId());
                    String localFilePathSFile = DataUtil.getFilePath(sdcardPath) + sFileName;
                    String sourceFilePaht = mediaTopic.getLocalPath();
                    if (Utils.isFileIsExist(localFilePathSFile)) {
                        Utils.openFileMsg(SearchTopicResutlActivity.this, localFilePathSFile, mediaTopic.getResourceId());
                    } else if (Utils.isFileIsExist(sourceFilePaht)) {
                        Utils.openFileMsg(SearchTopicResutlActivity.this, sourceFilePaht, mediaTopic.getResourceId());
                    } else {
                        String storePath = DataUtil.getDownloadUrl(msg.getTopicEntityId(), msg.getId(), mediaTopic.getResourceId());
                        String curUrl = DataUtil.formatAcuDownloadUrl(storePath, mediaTopic.getLength());
                        downloadFile(mediaTopic, curUrl, localFilePathSFile, "normalfile",
                                msg.getContentType());
                    }
                }
            }

            @Override
            public boolean onMessageLongClick(Topic v, int position) {
                return false;
            }

        });
        listView.setAdapter(adapter);
        // Builds the long-press menu. Header, footer and out-of-range positions are rejected: with
        // one header and 50 messages only positions 1 to 50 pass, and the footer at 51 does not.
        // In edit state the press is consumed with no menu. Messages without a positive sequence
        // and system messages get none. Whisper needs another user's message outside single chats
        // with chatInChat 1; forward needs a server id and neither VoIP nor shared location; copy
        // needs text; download needs a video whose mp4 is not cached.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            int headerViewsCount = listView.getHeaderViewsCount();
            if (view == headView || position < headerViewsCount || position >= (dataList.size() + headerViewsCount)) {
                return false;
            }
            if (curItemState == STATE_EDITITME) return true;
            tempList.clear();
            Topic msg = dataList.get(position - headerViewsCount);
            if (msg.getSequence() == null || msg.getSequence() <= 0) return false;
            if (msg.getContentType().equals("system")) {
                return false;
            }
            longClickMsgId = msg.getId();
            String userId = msg.getUserId();
            TopicEntity.Permission perm = curSession.getPerm();
            //是自己发的消息则不显示whisper
            if (userId != null && !userId.equals(getRuntime().getCurrentUser().getId()) && !isSingleChat) {
                //判断权限之后再选择显示
                if (perm.getChatInChat() == 1) {
                    tempList.add(R.string.session_whisper);
                }
            }
            if (!msg.isLocalID() && !(msg instanceof VoipTopic) && !"sharelocation".equals(msg.getContentType())) {
                tempList.add(R.string.session_message_forwarding);
            }
            if ("text".equals(msg.getContentType())) {
                tempList.add(R.string.session_message_copy);
            }
            if ("video".equals(msg.getContentType())) {
                ThumbnailMediaTopic thMsg = (ThumbnailMediaTopic) msg;
                String mediaVideo = DataUtil.getVedioPath(sdcardPath) + thMsg.getResourceId() + ".mp4";
                if (!Utils.isFileIsExist(mediaVideo)) {
                    tempList.add(R.string.session_message_download);
			    }
		    }
			if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(msg.getId())) {
				perm.getDelete();
		    }
		    // Location is offered when the session reports location and the message carries
		    // coordinates that differ from the server defaults.
		    if (perm != null && perm.getReportLocation() == 1) {
			    if (msg.getLa() != null && msg.getLo() != null) {
				    if (msg.getLa().doubleValue() != AcuServerConstant.DEFAULT_LA
						    && msg.getLo().doubleValue() != AcuServerConstant.DEFAULT_LO) {
					    tempList.add(R.string.session_message_location);
				    }
			    }
		    }
		    // With no applicable item the press is left unconsumed.
		    if (tempList.size() == 0) {
				return false;
			}

            //弹窗的形式进行
            Integer[] arrayInt = new Integer[tempList.size()];
            // IContextMenu gets this activity as its callback, so a chosen item calls back into
            // the menu methods below, which act on longClickMsgId.
            IContextMenu menu = new IContextMenu(this, this, 0);
			arrayInt = tempList.toArray(arrayInt);
			menu.showContextMenu(0, arrayInt, null).show();
			return true;
		});

		// Pages load only when scrolling stops. At the top, while the header is attached, the page
		// before the first message is requested at an offset equal to its sequence. At the bottom
		// the next page uses the last sequence plus limit, so a last sequence of 300 asks for
		// offset 350 with limit 50; once nothing newer is left the footer is removed. The top is
		// checked first, so a list showing both ends loads older messages.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 判断滚动到顶部
					if ((listView.getFirstVisiblePosition() == 0) && (listView.getHeaderViewsCount() > 0)) {
						if (!allOlderDone && !isLoadingOlder) {
							isLoadingOlder = true;
							headView.setVisibility(View.VISIBLE);
							Topic topic = dataList.get(0);
							if (topic != null && topic.getSequence() != null) {
								getTopicsByOffsetAndLimit(LOADTYPE_OLDER,
										topic.getSequence(),
										limit, isDeleted, topic.getId());
							}
						}
					} else if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						LogEx.d(TAG, "ListView Scroll on buttom !! " + "allNewerDone==" + allNewerDone + "  isLoadingNewer==" + isLoadingNewer);
						if (!allNewerDone && !isLoadingNewer) {
							isLoadingNewer = true;

							showFooterLoadingState();
							Topic topic = dataList.get(dataList.size()-1);
							getTopicsByOffsetAndLimit(LOADTYPE_NEWER,
									topic.getSequence() + limit, limit, isDeleted, topic.getId());
						} else {
							LogEx.d(TAG, "ListView Scroll on buttom and will remove footerView if listView.getFooterViewsCount() is == " + (listView.getFooterViewsCount() > 0 ? true : false));
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footerView);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Centers the first load on the hit by adding half of limit with integer division, so sequence
	 * 200 gives offset 225 with limit 50. The highlight keys are requested first, independently of
	 * the page, and redraw the list when they arrive.
	 */
	private void initData() {
		this.showLoadingDialog();
		//搜索结果定位
		long targetSeq = searchResulSeq + limit/2;
		getHightlightKeys(searchKey, curSession.getId());
		getTopicsByOffsetAndLimit(LOADTYPE_MIDDLE, targetSeq, limit, isDeleted, searchResulTopicId);
	}

	private void back2Bottom() {
		listView.setSelection(dataList.size());
	}

	/**
	 * 跳到指定点，显示时保持当前第一条可见条目的顶部偏移
	 *
	 * @param position 要跳转的位置
	 */
	private void skip2PointPostion(final int position) {
		// y is the top of the first data row, child 1 when the header is the first visible child
		// and child 0 otherwise, plus the header height: a row top of -20 and a header height of
		// 60 give 40. Nothing moves when that child does not exist, and exceptions are only
		// printed.
		try {
			// 得到要跳转的行的坐标
			View child;
			if (listView.getFirstVisiblePosition() == 0) {
				child = listView.getChildAt(1);
			} else {
				child = listView.getChildAt(0);
			}
			if (child != null) {
				int y = child.getTop();
				if (listView.getHeaderViewsCount() > 0) {// 有header
					y += headView.getHeight();
					LogEx.d(TAG, "headView height= " + headView.getHeight());
				}
				LogEx.d(TAG, "skip2PointPostion position= " + position + " y=" + y);
				listView.setSelectionFromTop(position, y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showDownloadDialog(String title) {
		// Each call replaces the dialog field. Cancel only dismisses it; a result arriving
		// afterwards is not opened, because LOADRESOURCE_SUCCESS acts only while the dialog is
		// showing.
		dialog = null;
		dialog = new CustomDialog(this);
		dialog.setMessage(title);
		dialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    protected void showLoadingDialog() {
        // Cancelling the loading dialog cancels every command whose path matches the pattern
        // "/lornevo/.*", which covers every command this class sends, not only the one being
        // waited on.
        ProgressDialogUtil.showLoading(SearchTopicResutlActivity.this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

	/**
	 * 呼起showConnetDialogLogical 连接网络弹窗
	 *
	 * @param webRtcConfig
	 * @param expireTime
	 */
	private void showConnetDialogLogical(final WebRTCConfig webRtcConfig, long expireTime) {
		LogEx.d(TAG, "showConnetDialogLogical() called with: expireTime = [" + expireTime + "]");
		// The popup is built once and reused, but its title and cancel listener are set on every
		// call so they follow the current session and config.
		if (conectPop == null) {
			conectPop = new ConnectPopWindow(this);
		}
		conectPop.setTitle(curSession.getTitle());
		// Cancel clears the Runtime config, tells the server through WebRtcUtil, and tears down
		// the popup, ringtone and timer.
		conectPop.setCancelOnClickListener((View v) -> {
			com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
			WebRtcUtil.cancelWebRTC2Server(webRtcConfig, 0);
			dismissConnetDialog();
		});
		conectPop.showPopWindow(rootView, null);
		// The Runtime connecting flag stays true until dismissConnetDialog finds the popup
		// showing.
		com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(true);

		//播放响铃声音
		initVoipPool();
		startWebRtcConectTimer(expireTime);
	}

	/**
	 * The ringtone is stopped unconditionally; the popup, the connecting flag and the timer are
	 * reset only when the popup is showing.
	 */
	private void dismissConnetDialog() {
		stopVoipSound();
		if (conectPop != null && conectPop.isShowing()) {
			conectPop.dismiss();
			com.lornevo.runtime.Runtime.getInstance().setWebRtcConnetting(false);
			stopWebRtcConectTimer();
		}
	}

	private void initVoipPool() {
		LogEx.d("BaseNewActivity","initPool: ");
		// One stream on the system audio stream; the pool and the sample are created only when
		// absent, so a repeat call reuses them. The listener posts PLAY_CALLING_SOUND because
		// SoundPool cannot play a sample before it has loaded.
		if (pool == null) {
			pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		}

		if (sourceid == null) {
			sourceid = pool.load(this, R.raw.voip_calling, 0);
		}

		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				handler.sendEmptyMessage(PLAY_CALLING_SOUND);
			}
		});
	}

	private void playVoipSound() {
		LogEx.d("BaseNewActivity","playSound: ");
		// Plays at volume 0.1 on both channels with loop -1, which SoundPool repeats until
		// stopped, at normal rate.
		if(sourceid != 0) {
			pool.play(sourceid, 0.1f, 0.1f, 0, -1, 1);
		}
	}

	private void stopVoipSound(){
		LogEx.d("BaseNewActivity","stopSound: ");
		// Releases the pool and nulls both fields, so the next initVoipPool builds a new pool and
		// reloads the ringtone; runs on every popup dismissal and on destroy.
		if (pool != null && sourceid != null) {
			pool.stop(sourceid);
			pool.release();
			pool = null;
			sourceid = null;
			LogEx.d("BaseNewActivity","stopSound: called");
		}
	}

	private void startWebRtcConectTimer(Long expireTime) {
		LogEx.d(TAG, "startWebRtcConectTimer() isWebRtcConectTimerScheduled == " + isWebRtcConectTimerScheduled);
		if (webRtcConectTimer == null) {
			webRtcConectTimer = new Timer();
		}
		if (webRtcConectTimerTask == null) {
			webRtcConectTimerTask = new TimerTask() {
				@Override
				public void run() {
					LogEx.d(TAG, "startWebRtcConectTimer() webRtcConectTimerTask task Do will send WEBRTC_CONNECT_DLG_TIMEOUT");
					handler.sendEmptyMessage(WEBRTC_CONNECT_DLG_TIMEOUT);
				}
			};
		}
		if (webRtcConectTimer != null && webRtcConectTimerTask != null && !isWebRtcConectTimerScheduled) {
			// A null expiry falls back to 60000 ms; Timer.schedule takes the delay in
			// milliseconds.
			long expTime = (expireTime != null) ? expireTime : 60000;
			webRtcConectTimer.schedule(webRtcConectTimerTask, expTime);
			isWebRtcConectTimerScheduled = true;
		}
	}

	private void stopWebRtcConectTimer() {
		LogEx.d(TAG, "stopWebRtcConectTimer()");
		// Both the Timer and the task are cancelled and dropped, because a cancelled Timer or
		// TimerTask cannot be scheduled again; the next start builds new ones.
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

	//按offset和limit查询msgs
	public void getTopicsByOffsetAndLimit(final int loadType, long offset, final int limit, boolean isDeleted, final String splitTopicId) {
		// Sends the page query with session id, offset, limit and the deleted flag. The limit
		// parameter, not the field, is compared with the page size: a gap load of 21 from
		// onClickGoTop that returns 21 rows leaves allOlderDone false, while 20 rows sets it. The
		// done flag is set before the success message is posted, so the handler already sees it
		// when deciding on the footer. A failed result and a send exception both post
		// LOAD_NETDATA_FAILED with the error text.
		LogEx.d(TAG, "getTopicsByOffsetAndLimit() loadType=" + loadType + " offset=" + offset + " limit=" + limit
				+ " isDeleted=" + isDeleted + " splitTopicId=" + splitTopicId);
		Command command = Command.create("/lornevo/IMessageModule/getTopicsByOffsetAndLimit",
				curSession.getId(), offset, limit, isDeleted);
		// 接受返回结果
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult terminal) {
				CommandResult.ResultType state = terminal.getResultType();
				switch (state) {
					case Success:
						SortedMap<String, Topic> topicIds = (SortedMap<String, Topic>) terminal.getResult();
						if (loadType == LOADTYPE_MIDDLE && topicIds.size() < limit) {// middle
							// 读取到头了，没有newer
							allMiddleDone = true;
						}
						if (loadType == LOADTYPE_NEWER && topicIds.size() < limit) {// newer
							// 读取到头了，没有newer
							allNewerDone = true;
						}
						if (loadType == LOADTYPE_OLDER && topicIds.size() < limit) {// older
							// 读取到头了，没有older
							allOlderDone = true;
						}

						Message msg = new Message();
						msg.what = LOAD_NETDATA_SUCCESS;
						msg.obj = topicIds;
						Bundle bundle = new Bundle();
						bundle.putInt("loadType", loadType);
						bundle.putString("splitTopicId", splitTopicId);
						msg.setData(bundle);

						handler.sendMessage(msg);
						break;

					case Failed:// 如果获取失败
						Message msg1 = new Message();
						msg1.obj = terminal.getError().getMessage();
						msg1.what = LOAD_NETDATA_FAILED;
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
			msg1.what = LOAD_NETDATA_FAILED;
			handler.sendMessage(msg1);
		}
	}

	/**
	 * 获取搜索的高亮字段
	 *
	 * @param searchKey
	 * @param teId
	 */
	public void getHightlightKeys(String searchKey, String teId) {
		// A failed lookup is dropped without a message, and the list is then shown without
		// highlights.
		Command command = Command.create("/lornevo/ISessionModule/SearchHightLightKey",
				searchKey, teId);
		// 接受返回结果
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult terminal) {
				CommandResult.ResultType state = terminal.getResultType();
				switch (state) {
					case Success:
						List<String> tags = (List<String>) terminal.getResult();
						// Keys are appended on the main thread to the list the adapter already
						// holds, then a refresh is posted.
						handler.post(() -> {
							for (String tag : tags) {
								hightlisthKeyList.add(tag);
							}
						});
						handler.sendEmptyMessage(GET_HIGHTLIGHTKEY_SUCCESS);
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
		}
	}

	// 下载资源文件，完成后打开
	private void downloadFile(final MediaTopic t, final String resUrl, final String storagePath, final String dType,
							  final String msgType) {
		// Without an SD card the download does nothing. curDownloadUrl is set before the dialog
		// appears, so the first progress callback already matches. Only "normalfile" downloads
		// post a completion message, and every call in this class passes "normalfile". After an
		// image, or a video whose path does not end in ".acl", finishes, the file is added to the
		// gallery. A 404 error becomes the res_not_exist text.
		if (!Utils.isSDCardExist(this)) {
			return;
		}
		curDownloadUrl = resUrl;
		showDownloadDialog(getString(R.string.download_dialog_title));
		Command command = Command.create("/lornevo/IDownloadModule/downloadFile", resUrl, storagePath,
				curSession.getId(), null);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult terminal) {
				CommandResult.ResultType state = terminal.getResultType();
				switch (state) {
					case Success:
						if ("amimenoji".equals(dType) || !"normalfile".equals(dType)) {
							break;
						}
						if ("image".equals(msgType)) {
							Utils.refreshOnefileInGallery(SearchTopicResutlActivity.this, storagePath);
						} else if ("video".equals(msgType) && !storagePath.endsWith(".acl")) {
							Utils.refreshOnefileInGallery(SearchTopicResutlActivity.this, storagePath);
						}
						Message doneMsg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("storePath", storagePath);
						bundle.putString("curUrl", resUrl);
						bundle.putString("msgType", msgType);
						bundle.putSerializable("dtopic", t);
						doneMsg.setData(bundle);
						doneMsg.what = LOADRESOURCE_SUCCESS;
						handler.sendMessage(doneMsg);
						break;
					case Failed:
						Message failedMsg = handler.obtainMessage();
						MException error = terminal.getError();
						if (error.getCode() == 404) {
							failedMsg.obj = getString(R.string.res_not_exist);
						} else {
							failedMsg.obj = error.getMessage();
						}
						failedMsg.what = LOADFILE_FAILED;
						handler.sendMessage(failedMsg);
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
			Message failedMsg = handler.obtainMessage();
			failedMsg.obj = e.getMessage();
			failedMsg.what = LOADFILE_FAILED;
			handler.sendMessage(failedMsg);
		}
	}

	/*
	  添加一密私聊
	 *
	 */
	private void addWhisperLogic(Topic msg) {
		// Repeats the long-press checks: the sender must be another user and the session must
		// allow chat in chat; only then is a one-to-one session created with the loading dialog
		// up.
		if (msg == null) return;
		String userId = msg.getUserId();
		//是自己发的消息则不显示whisper
		if (userId == null || userId.equals(getRuntime().getCurrentUser().getId())) return;

		//判断权限之后再选择开始新的会话跳转
		if (curSession.getPerm().getChatInChat() != 1) return;
		showLoadingDialog();
		//点击whisper一对一聊天
		createSingleSession(userId);
	}

	/*
		点击whisper菜单逻辑
	 */
	protected void createSingleSession(String targetUid) {
		// Asks the session module for a new "singlechat" with the one target user; success posts
		// GOTO_TARGET_WHISPER, which opens SessionActivity on the returned id, while failure or a
		// send exception posts CREATE_SINGLESESSION_FAILED.
		String type = "singlechat";// TE的类型
		Command command = Command.create("/lornevo/ISessionModule/createChatByType",
				type, null, null, new String[] { targetUid }, null);

		// 接受返回结果
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult terminal) {
				CommandResult.ResultType state = terminal.getResultType();
				switch (state) {
					case Success:
						TopicEntity t = (TopicEntity) terminal.getResult();

						// 收消息
						Message deliverMsg = handler.obtainMessage();
						deliverMsg.obj = t;
						deliverMsg.what = GOTO_TARGET_WHISPER;// 设定what是必须的，用来表示消息的类型
						handler.sendMessage(deliverMsg);// 将该消息加入消息队列
						break;
					case Failed:
						Message deliverMsgFailed = handler.obtainMessage();
						deliverMsgFailed.obj = terminal.getError().getMessage();
						deliverMsgFailed.what = CREATE_SINGLESESSION_FAILED;
						handler.sendMessage(deliverMsgFailed);
						break;
					default:
						break;
				}

			}
		});

		// 发送命令到服务器
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message deliverMsg = handler.obtainMessage();
			deliverMsg.obj = e.getMessage();
			deliverMsg.what = CREATE_SINGLESESSION_FAILED;
			handler.sendMessage(deliverMsg);// 将该消息加入消息队列
		}
	}

    /**
     * 打开消息发送者的用户资料
     *
     * @param t 消息
     */
    protected void turn2UserProfileLogical(Topic t) {
        // Needs both a topic and session permissions, and participantProfile must be 1; the
        // sender's user object and the chatInChat flag go to UserProfileActivity, started for a
        // result with request code 152.
        TopicEntity.Permission perm = curSession.getPerm();
        if (t == null || perm == null) return;

        if (perm.getParticipantProfile() == 1) {
            Intent intent1 = new Intent();
            intent1.putExtra("fromTeId", curSession.getId());
            intent1.putExtra("userId", t.getUserId());
            intent1.putExtra("user", t.getUser());
            intent1.putExtra("chatInChat", perm.getChatInChat() == 1);
            intent1.setClass(this, UserProfileActivity.class);
            startActivityForResult(intent1, 152);
        }
    }

    /**
     * Bottom bar holding the forward button, visible only in edit state.
     */
    private LinearLayout editMoreLayout;

    /**
     * 转发键
     */
    private ImageView editForwadIv;

    // 布局
    private View rootView;

    /**
     * 改变当前编辑态
     *
     * @param state 新状态
     */
    private void changeCurItemState(int state) {
        // Keeps the field and the adapter's state in step, redraws the rows and shows or hides the
        // bottom bar.
        curItemState = state;
        adapter.setItemState(state);
        adapter.notifyDataSetChanged();

        showOrHideEditMoreViewByState();
    }

    /**
     * 显示隐藏底部多选转发的视图
     */
    private void showOrHideEditMoreViewByState() {
        // Visibility is changed only when the current one differs from the target.
        if (curItemState == STATE_NORMAL) {// 变成正常态将其隐藏
            if (editMoreLayout.getVisibility() == View.VISIBLE) {
                editMoreLayout.setVisibility(View.GONE);
            }
        } else if (curItemState == STATE_EDITITME) {
            if (editMoreLayout.getVisibility() == View.GONE) {
                editMoreLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 转发选中的topic
     */
    private void forwardTopicsLogical() {
        // 要保证至少有一个要转发的对象
        if (com.lornevo.runtime.Runtime.getInstance().getForwarMap() != null
                && com.lornevo.runtime.Runtime.getInstance().getForwarMap().size() >= 1) {
            // The selected topics are copied into a Serializable list, the shared selection is
            // cleared, and TopicForwardNewActivity receives them with this session id; this screen
            // then finishes. An empty selection only shows a notice.
            List<Topic> topicList = new ArrayList<Topic>();
            for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getForwarMap().size(); i++) {
                topicList.add(com.lornevo.runtime.Runtime.getInstance().getForwarMap().get(i));
            }
            // 将已经选中的列表清空
            com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
            // 通过bundle把列表传过去
            Bundle bundle = new Bundle();
            bundle.putSerializable("forwardTopics", (Serializable) topicList);
            Intent intent = new Intent(this, TopicForwardNewActivity.class);// 队列转发界面
            intent.putExtra("type", "forwardTopic");
            intent.putExtra("teId", curSession.getId());
            intent.putExtra("forwardTopicsBundle", bundle);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.forward_topic_none_notice), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMenuItemMultiRecall() {

    }

    /**
     * 复制长按的文本topic
     */
    @Override
    public void onMenuItemMultiCopy() {
        // Copy is refused when the Runtime has no active entity collection. The long-pressed topic
        // is cast to TextTopic, matching the menu, which offers copy only for text. Null or empty
        // text copies nothing; otherwise it goes to the clipboard under the label "simple_text".
        if (com.lornevo.runtime.Runtime.getInstance().getActiveTopicEntitiess() == null) {
            Toast.makeText(this, getString(R.string.topic_content_cannot_copy_error), Toast.LENGTH_LONG).show();
            return;
        }

        TextTopic tTopic = (TextTopic) dataList.get(longClickMsgId);
        if (tTopic != null && tTopic.getText() != null && tTopic.getText().length() > 0) {
            // 将剪切板服务与ClipboardManager关联
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建一个新的文本clip对象
            ClipData clip = ClipData.newPlainText("simple_text", tTopic.getText());
            // 把clip对象放在剪切板中
            cm.setPrimaryClip(clip);
        }
    }


    @Override
    public void onMenuItemMultiTopicLocation() {

    }

    @Override
    public void onMenuItemMultiConotact() {

    }

    @Override
    public void onMenuItemMultiLocation() {

    }

    @Override
    public void onMenuItemReply() {

    }

    /**
     * 多选菜单 转发
     */
    @Override
    public void onMenuItemMultiForward() {
        // 把长按选中的消息加入转发列表，然后进入编辑态
        if (longClickMsgId != null && dataList.containsKey(longClickMsgId)) {
            Topic topic = dataList.get(longClickMsgId);
            com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(longClickMsgId, topic);
        }
        // Edit state starts even when the long-pressed topic is no longer in dataList, with
        // nothing selected.
        changeCurItemState(STATE_EDITITME);
    }

    /**
     * 多选菜单 whisper
     */
    @Override
    public void onMenuItemMultiWhisper() {
        // Whisper needs the long-pressed topic to still be in dataList.
        if (longClickMsgId == null) return;
        if (!dataList.containsKey(longClickMsgId)) return;
        Topic topic = dataList.get(longClickMsgId);
        addWhisperLogic(topic);
    }


    // 多选menu下载操作
    @Override
    public void onMenuItemMultiDowonload() {
        // downloadTopicLogical acts only on video topics, which it opens in the player.
        if (longClickMsgId != null && dataList.containsKey(longClickMsgId)) {
            downloadTopicLogical(dataList.get(longClickMsgId));
        }
    }

    /**
     * 点击展示大图
     *
     * @param thumbMsg
     */
    protected void dealWithImageViewClick(ThumbnailMediaTopic thumbMsg) {
        // Sets hasClickedRuntimeGallery so onResume redraws after the image browser returns;
        // topics without a positive sequence are not opened.
        if (thumbMsg == null) return;
        hasClickedRuntimeGallery = true;
        if (thumbMsg.getSequence() != null && thumbMsg.getSequence() > 0) {
            Utils.call4ImageBrower(this, thumbMsg,
                    false, null, true);
        }
    }

    // 监听下载进度时的回调函数
    @Override
    public void downloadProgress(final String url, final long conentLength,
                                 final long downloadedSize, String storePath, String callBackKey, String id) {
        // Only progress for curDownloadUrl is forwarded. With a known length the percent is
        // downloaded divided by length times 100, formatted without fraction: 3,000,000 of
        // 7,000,000 bytes is 42.857, formatted "43" and parsed to 43. A length of zero or less
        // switches the dialog to the byte count. The data goes to handler as code 150.
        if (curDownloadUrl != null && curDownloadUrl.equals(url)) {
            Bundle data = new Bundle();
            data.putLong("contentLength", conentLength);
            if (conentLength > 0) {
                float percentF =  (float) downloadedSize / conentLength  * 100;
                String percentS = numberFormat.format(percentF);
                int percent = Integer.parseInt(percentS);
                data.putInt("type", CustomDialog.MODEL_PROGRESS);
                data.putInt("progressNum", percent);
                LogEx.d(TAG ,"download url= "+url+" percent= "+percent);
			} else {
				data.putInt("type", CustomDialog.MODEL_DLENGTH);
				data.putLong("downloadedSize", downloadedSize);
			}
			Message msg = handler.obtainMessage();
			msg.setData(data);
			msg.what = 150;
			handler.sendMessage(msg);
		}
	}

	// 长按菜单下载：视频进入全屏播放
	private void downloadTopicLogical(Topic t) {
		// A video with a local id is not opened; others go to FragmentVideoPlayer through the
		// Runtime gallery map keyed by id.
		if (t == null) {
			return;
		}

		if ("video".equals(t.getContentType())) {
			// 下载长按视频消息， 进入全屏视频
			if (t.isLocalID()) return;

			com.lornevo.runtime.Runtime.getInstance().getMediaGalleryVideoTopics().put(t.getId(), t);
			Intent intent1 = new Intent(SearchTopicResutlActivity.this, FragmentVideoPlayer.class);
			intent1.putExtra("isNeedShowGalleryIcon",true);
			intent1.putExtra("clickedTopicId",t.getId());
			startActivity(intent1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any open download dialog is dismissed when the screen stops.
		Utils.dimissCustomDialog(dialog);
	}

	@Override
	protected void onResume() {
		// The flag is consumed once, so only the first resume after the image browser redraws the
		// list.
		super.onResume();
		//查看大图后返回时刷新界面
		if (hasClickedRuntimeGallery) {
			hasClickedRuntimeGallery = false;
			handler.sendEmptyMessage(REFRES_UI);
		}
	}

	@Override
	protected void onActivityDestroy() {
		// Disposes audio downloads, unregisters the receiver and download callback, clears the
		// shared forward selection, stops the ringtone and timer, and clears the Runtime WebRTC
		// config only when it belongs to this session, so another session's pending call is kept.
		super.onActivityDestroy();
		mCompositeDisposable.dispose();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(curSession.getId(), this);
		com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();

		//退出时或者页面结束时清除显示
		stopVoipSound();
		stopWebRtcConectTimer();
		WebRTCConfig rtcConfig = com.lornevo.runtime.Runtime.getInstance().getWebRTCConfig();
		if (rtcConfig != null && curSession != null && curSession.getId().equals(rtcConfig.getTeId())) {
			com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is checked; in edit state it returns to normal state,
		// drops the selection and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (curItemState == STATE_EDITITME) {
				// 将当前态再改为正常态，还应把list清空
				changeCurItemState(STATE_NORMAL);
				com.lornevo.runtime.Runtime.getInstance().getForwarMap().clear();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Only the forward button of the edit bar is handled here.
		if (view == editForwadIv) {// 编辑态转发
			forwardTopicsLogical();
		}
	}

	/**
	 * This and the following menu callbacks have empty bodies, so choosing them does nothing on
	 * this screen.
	 */
	@Override
	public void onMenuItemMultiWallBoardPost() {
	}

	@Override
	public void onMenuItemMultiShareAudio() {
	}

	@Override
	public void onMenuItemMultiShareVideo() {
	}

	@Override
	public void onMenuItemMultiVideoTake() {
	}

	@Override
	public void onMenuItemMultiVideoLocal() {
	}

	@Override
	public void onMenuItemMultiSharePhoto() {
	}

	@Override
	public void onMenuItemMultiDelete() {
	}

	@Override
	public void onMenuItemMultiVedio() {
	}

	@Override
	public void onMenuItemMultiLocalPhoto() {
	}

	@Override
	public void onMenuItemMultiWhoRead() {
	}

	@Override
	public void onMenuItemMultiCamera() {
	}

}
