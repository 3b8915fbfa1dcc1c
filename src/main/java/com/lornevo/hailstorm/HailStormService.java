/*
 * Runs the app's long-lived background service. It owns the push channel thread, turns conference
 * events from RxBus and local broadcasts into server calls and conference screens, acts on
 * call-state messages posted to its handler, and uploads shared locations. onCreate registers the
 * receivers and RxBus subscriptions. onStartCommand then either starts the push thread or starts a
 * location upload. Most shared state lives outside the class: the Runtime singleton, the current
 * conference kept in the conference TCRuntime, and stored login values. Every Rx subscription goes
 * into one CompositeDisposable, which onDestroy clears.
 */
package com.lornevo.hailstorm;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.MemberChooseActivity;
import com.lornevo.activities.VideoCallAlertActivity;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.module.webrtcconferecne.WebRTCConferenceModule;
import com.lornevo.conference.ConferenceAlertActivity;
import com.lornevo.conference.ConferenceWebViewActivity;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.location.LocationService;
import com.lornevo.http.location.UpdateLocationRequestBody;
import com.lornevo.http.login.AutoLoginRequest;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginService;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.conference.EnterConferenceEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.ui.util.VoipConstant;
import com.lornevo.util.AccountUtils;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.SyncActionManager;
import com.lornevo.util.VoipUtil;
import com.lornevo.view.location.ShareLocationManager;
import com.calviren.config.WebRTCConferenceConfig;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.event.data.WebRTCAddMemData;
import com.calviren.event.data.WebRTCAnswerSuccessData;
import com.calviren.event.data.WebRTCConferenceAnswerData;
import com.calviren.event.data.WebRTCConferenceRejectData;
import com.calviren.modules.util.TCContexRuntime;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.webrtc.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Other code reaches this service either through the static instance from getInstance or by
 * binding, which yields a ReceiveEventBinder. Calls into the push thread do nothing, or report
 * failure, while pushThread is null.
 */
public class HailStormService extends Service {

  public static final String TAG = "HailStormService";

  /**
   * Holds the conference, login and location subscriptions so that clearing it in onDestroy stops
   * all of them together.
   */
  private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  /**
   * The client callback. It is set through the binder or setListener and dropped in onUnbind.
   */
  private EventListener     listener;
  private final IBinder binder          = new ReceiveEventBinder();
  /**
   * Built in the constructor, so toast posts and call-state messages have a handler before
   * onCreate runs.
   */
  private MyHandler     serviceHandler;
  /**
   * The location cut-off countdown. Null means no countdown is running, which is how startLocation
   * decides whether to start one.
   */
  private Disposable    mTimer;
  /**
   * The current location upload subscription. Each location request replaces it, and the cut-off
   * disposes it.
   */
  private Disposable mSubscribe;
  private long currentStartLocationTime = 0;
  private ConnectChangeReceiver netChangeRecevier;
  public static final String tag = "HailStormService";
  /**
   * Set in onCreate, so getInstance returns null until the system has created the service.
   */
  private static HailStormService  mHailStormService  = null;
  private Timer timer;
  private TimerTask timerTask;
  private PushThread pushThread;
  private ActionReciver receiver;
  private BroadcastReceiver mBroadcastReceiver;

  /**
   * Heartbeat period in milliseconds. It is used both as the timer period and, plus a 5000 ms
   * margin, as the silence limit before the push channel restarts.
   */
  private int hertbTime = 30000;

  public static HailStormService getInstance() {
    return mHailStormService;
  }

  /**
   * The Handler is created here, on the thread the system uses to construct services (the main
   * thread), so anything posted to it runs there.
   */
  public HailStormService() {
    serviceHandler = new MyHandler(this);
  }

  public IBinder onBind(Intent intent) {
    LoggerEx.network(this, intent);
    return binder;
  }

  /**
   * Returning true asks the system to call onRebind rather than onBind for later binds. The
   * listener is cleared so events stop going to a client that has unbound.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    LoggerEx.network(this, intent);
    listener = null;
    return true;
  }

  @Override
  public void onCreate() {
    // The shared flag is reset first, so other code sees the service as alive while the rest of
    // onCreate runs.
    AcuServerConstant.isServiceDestroy = false;
    LoggerEx.network(this, "Created");
    super.onCreate();
    // The static instance is published before the receivers and subscriptions are set up, so
    // callbacks that use getInstance find this service.
    mHailStormService = this;
    Runtime.getInstance().setServiceContext(this);
    Logger.t(tag).i("onCreate service=" + this
            + "deviceId = " + ConfUtil.getLatestUpdatedAcuToken()
            + ", sid = " + Runtime.getInstance().getSid());
    // Connectivity changes are system broadcasts. This receiver is therefore registered on the
    // service context rather than through LocalBroadcastManager, and onDestroy unregisters it the
    // same way.
    netChangeRecevier = new ConnectChangeReceiver();
    IntentFilter netChangeFilter = new IntentFilter();
    netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(netChangeRecevier, netChangeFilter);
    registerBroadcastReceiver();
    // initEventListener and initEventProcessor both assume that Runtime already holds this service
    // context, which the earlier call above sets.
    initEventListener();
    initEventProcessor();
  }

  /**
   * Listens on the local conference action for events sent by the conference screens and maps
   * event types 8, 9, 5 and 4 to server calls or screens. Other types, including the 2 and 12 this
   * service sends itself on the same action, hit no case.
   */
  private void initEventListener() {
    IntentFilter intentFilter = new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE);
    mBroadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // An intent without the "event" extra gives null and is ignored.
        WebRTCConferenceEvent event = intent.getParcelableExtra("event");
        if (event != null) {
          switch (event.getEventType()) {
            // Type 8 carries reject data. A cancel request goes to the server with the caller id,
            // the value 2 and the conference id, and its result is only logged.
            case 8: {
              WebRTCConferenceRejectData data = (WebRTCConferenceRejectData)event.getData();
              if (data != null) {
                CancelRequest request = new CancelRequest(data.getCallerId(), 2, data.getConferenceId());
                NetClient.create(WebRTCConferenceService.class)
                        .cancel(request)
                        .compose(RxHelper.applySchedulers())
                        .subscribe(cancelResp -> {
                          Logger.t("Conference").d("conference cancel:" + String.valueOf(cancelResp));
                        }, throwable -> {
                          Logger.t("Conference").e("conference cancel:", throwable);
                        });
                // The current conference is cleared at once, without waiting for the cancel
                // response. A later enter event is therefore not blocked.
                com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
              }
              break;
            }
            // Type 9 carries answer data. The service asks to enter the room, then shows either
            // the web view screen or tells the native screen where to connect.
            case 9: {
              WebRTCConferenceAnswerData notEnterdata = (WebRTCConferenceAnswerData)event.getData();
              if (notEnterdata != null) {
                EnterRequest request = new EnterRequest(notEnterdata.getConferenceId(), false, false);
                NetClient.create(WebRTCConferenceService.class)
                        .enterRoom(request).compose(RxHelper.applySchedulers())
                        .doOnSubscribe(disposable -> {
                        })
                        .doFinally(() -> {
                        })
                        .subscribe(enterResponse -> {
                          Logger.t("Conference").d("enter tc conference resq : " + String.valueOf(enterResponse));
                          // Only code 1 counts as success. Any other code, and any error, clears
                          // the current conference so a new call can be taken.
                          if (enterResponse.getCode() == 1) {
                            String classUrl = enterResponse.getClassUrl();
                            // In web view mode the web screen receives the class URL and the
                            // conference as they are and does its own connecting.
                            if (Runtime.isUseWebViewTC) {
                              ConferenceWebViewActivity.show(HailStormService.this, classUrl, enterResponse.getConference());
                            } else {
                              // the last path segment is the class id, scheme and authority (with its port) form the websocket base url
                              String classId = classUrl.split("/")[classUrl.split("/").length - 1];
                              String scheme =  Uri.parse(classUrl).getScheme();
                              String host = Uri.parse(classUrl).getEncodedAuthority();
                              Uri.Builder builder = new Uri.Builder()
                                      .scheme(scheme)
                                      .encodedAuthority(host);
                              String teWsUrl = builder.build().toString();
                              // The caller name and member are worked out from the conference
                              // stored when the call started. When none is stored, no answer event
                              // goes out.
                              StartConferenceEvent.ConferenceBean bean = com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference();
                              String name = "";
                              ConferenceCaller caller = new ConferenceCaller();
                              MemberBean member = new MemberBean(Runtime.getInstance().getUserId());
                              if (bean != null) {
                                Map<String, StartConferenceEvent.ConferenceBean.User> userMap = bean.getUserMap();
                                if (userMap != null) {
                                  StartConferenceEvent.ConferenceBean.User callUser = userMap.get(bean.getCallerId());
                                  if (callUser != null) {
                                    name = callUser.getName();
                                  }
                                  StartConferenceEvent.ConferenceBean.User user = userMap.get(Runtime.getInstance().getUserId());
                                }
                                member.setName(Runtime.getInstance().getCurrentUser().getName());
                                caller.setConferenceId(bean.getIdX());
                                caller.setCallerId(bean.getCallerId());
                                caller.setNameTitle(name);
                                caller.setCurMemberBean(member);
                                // Event 12 sends the class id and websocket base URL back over the
                                // conference action. The broadcast uses the conference context's
                                // LocalBroadcastManager, which is the same process-wide instance
                                // this service listens on.
                                Intent intent1 = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
                                WebRTCConferenceEvent answerEvent = new WebRTCConferenceEvent();
                                answerEvent.setEventType(12);
                                answerEvent.setData(new WebRTCAnswerSuccessData(classId, teWsUrl));
                                intent1.putExtra("event", answerEvent);
                                LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent1);
                              }
                            }
                          } else {
                            // Entering failed on the server side, so the stored conference is
                            // dropped.
                            com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
                          }
                        }, throwable -> {
                          com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
                          Logger.t("Conference").e(throwable, "enter tc conference error ");
                        });
              }
              break;
            }
            // Type 5 ends the current call. A cancel request with the value 3 is sent only when a
            // conference is stored and the event asks for a cancel. The stored conference is
            // cleared in either case.
            case 5: {
              if (com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference() != null) {
                if (event.isSenNeedCancel()) {
                  // The caller id and conference id are read from the stored conference, not from
                  // the event.
                  CancelRequest request = new CancelRequest(com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference().getCallerId(), 3, com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference().getIdX());
                  NetClient.create(WebRTCConferenceService.class)
                          .cancel(request).subscribeOn(Schedulers.io())
                          .subscribe(cancelResp -> {
                            Logger.t("Conference").d("conference cancel:" + cancelResp);
                          }, throwable -> {
                            Logger.t("Conference").e("conference cancel:", throwable);
                          });
                }
                com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
              }
              break;
            }
            // Type 4 opens the member chooser so people can be added to the running call. The ids
            // already in the call are seeded into the runtime selection, and the size from the
            // event is passed on.
            case 4: {
              if (event.getData() != null) {
                WebRTCAddMemData addMemData = (WebRTCAddMemData) event.getData();
                List<String> idsBeans = addMemData.getIds();
                Runtime.getInstance().getSelectionList().clear();
                Runtime.getInstance().getSelectionIdList().addAll(idsBeans);
                MemberChooseActivity.show(HailStormService.this, TAG, "ALL", addMemData.getSize(), "", "add_user");
              }
              break;
            }
          }
        }
      }
    };
    // Registered locally, so only broadcasts from inside this app's process reach it. onDestroy
    // unregisters it first.
    LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
  }

  /**
   * Subscribes to Event objects on RxBus and handles four types: start, end, answered elsewhere
   * and enter conference. Each of the four is turned into a notification, a screen, a local
   * broadcast or a room-enter request.
   */
  private void initEventProcessor() {
    Disposable disposable = RxBus.create().toObservableE(Event.class)
        .compose(RxHelper.applySchedulers())
        .subscribe(event -> {
          // Types not listed fall through with no action. An exception thrown in a case ends up in
          // the error callback below, which also ends this subscription.
          switch (event.getType()) {
            case Event.TYPE_START_CONFERENCE:
              StartConferenceEvent startConferenceEvent = (StartConferenceEvent) event;
              StartConferenceEvent.ConferenceBean  bean = startConferenceEvent.getConference();
              if (bean != null) {
                // The invitation is shown only while its response window is still open. For
                // example, a timeout of 30000 with an invite at 1000 and an event time of 21000
                // gives 30000 - 20000 = 10000 > 0, so the call is shown. An event time of 31000 or
                // later is only logged.
                if (bean.getResponseTimeout() - (startConferenceEvent.getTime() - startConferenceEvent.getInviteTime()) > 0) {
                  MemberBean member = new MemberBean(Runtime.getInstance().getUserId());
                  Map<String, StartConferenceEvent.ConferenceBean.User> userMap = bean.getUserMap();
                  StringBuilder userText = new StringBuilder();
                  if (userMap != null) {
                    // The current user is removed from the conference's own map, so the title
                    // lists only the other people.
                    userMap.remove(Runtime.getInstance().getUserId());
                    int y = 0;
                    // The names are joined with " &" plus a non-breaking space, never after the
                    // last one. Users A, B and C give "A & B & C", and a single user gives just
                    // "A".
                    for (StartConferenceEvent.ConferenceBean.User user : userMap.values()) {
                      userText.append(user.getName());
                      if (y != userMap.size() - 1) {
                        userText.append(" &\u00A0");
                      }
                      y++;
                    }

                  }
                  // Unlike the enter path, the member's name comes from the current user, not from
                  // the conference map.
                  member.setName(Runtime.getInstance().getCurrentUser().getName());
                  ConferenceCaller caller = new ConferenceCaller();
                  caller.setConferenceId(bean.getIdX());
                  caller.setCallerId(bean.getCallerId());
                  caller.setNameTitle(userText.toString());
                  caller.setCurMemberBean(member);
                  Logger.t("Conference").d("ConferenceCaller"+caller.getConferenceId());
                  // The conference callbacks (add member, answer, reject, finish) are rebuilt for
                  // every incoming call, before the screen that uses them opens.
                  initWebRTCConference();
                  String callTypeTitle = "";
                  // Any call type other than 1 or 2 leaves the title empty, but the notification
                  // is still sent.
                  switch (bean.getCallType()) {
                    case 1:
                      callTypeTitle = getString(R.string.incoming_voice_call);
                      break;
                    case 2:
                      callTypeTitle = getString(R.string.incoming_video_call);
                      break;
                  }
                  // Records when this call arrived, in milliseconds, for the conference runtime.
                  com.lornevo.webrtc_conference.data.TCRuntime.setEventTime(System.currentTimeMillis());
                  ConferenceNotification.INSTANCE.sendNotify(this, callTypeTitle, userText.toString(), bean, caller);
                  // The screen opens in answer mode with no class id or URL. These only become
                  // known after the answer callback enters the room.
                  ConferenceActivity.openActivity(HailStormService.this, getResources().getString(R.string.answer), null, null, bean.getCallType(), bean.getWsConnectTimeout(), caller);
                } else {
                  Logger.t("Conference").e("conference receiver timeout");
                }
              } else {
                Logger.t("Conference").e("conference is null");
              }
              break;
            // The conference ended remotely. Event type 2 with a message tells the conference
            // screen to close.
            case Event.TYPE_END_CONFERENCE:
              Intent intent1 = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
              WebRTCConferenceEvent wrtcEndEvent = new WebRTCConferenceEvent();
              wrtcEndEvent.setEventType(2);
              wrtcEndEvent.setMsg(getResources().getString(R.string.conference_end));
              intent1.putExtra("event", wrtcEndEvent);
              LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent1);
              break;
            // Sent when the call was answered on another device. It uses the same event type 2 as
            // an ended conference and differs only in the message shown.
            case Event.TYPE_ANSWER_CONFERENCE:
              Intent intent2 = new Intent(TCRuntime.ACTION_FROM_CONFERENCE);
              WebRTCConferenceEvent ansOtherEvent = new WebRTCConferenceEvent();
              ansOtherEvent.setEventType(2);
              ansOtherEvent.setMsg(getResources().getString(R.string.voip_call_answered_onother_device));
              intent2.putExtra("event", ansOtherEvent);
              LocalBroadcastManager.getInstance(TCContexRuntime.getInstance().getContext()).sendBroadcast(intent2);
              break;
            // Joins a conference that is already running. The third EnterRequest flag is true
            // here, whereas it is false when answering an invitation.
            case Event.TYPE_ENTER_CONFERENCE:
              EnterConferenceEvent enterEvent = (EnterConferenceEvent)event;
              // While a conference is stored, an enter event is ignored. The return leaves only
              // this lambda call, so the subscription goes on receiving events.
              if (com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference() != null) {
                return;
              }
              EnterRequest request = new EnterRequest(enterEvent.getConferenceId(), false, true);
              Disposable disposable1 = NetClient.create(WebRTCConferenceService.class)
                      .enterRoom(request).compose(RxHelper.applySchedulers())
                      .subscribe(enterResponse -> {
                        Logger.t("Conference").d("enter tc conference resq : " + String.valueOf(enterResponse));
                        // On code 1 the conference comes from the response itself and is stored
                        // before the native screen opens, so later cancel or finish events can
                        // find it.
                        if (enterResponse.getCode() == 1) {
                          //enter success
                          String classUrl = enterResponse.getClassUrl();
                          // In web view mode the conference is passed to the screen but is not
                          // stored here.
                          StartConferenceEvent.ConferenceBean curTcConference = enterResponse.getConference();
                          if (Runtime.isUseWebViewTC) {
                            ConferenceWebViewActivity.show(this, classUrl, curTcConference);
                          } else {

                            String classId = classUrl.split("/")[classUrl.split("/").length - 1];
                            String scheme =  Uri.parse(classUrl).getScheme();
                            String host = Uri.parse(classUrl).getEncodedAuthority();
                            Uri.Builder builder = new Uri.Builder()
                                    .scheme(scheme)
                                    .encodedAuthority(host);
                            String teWsUrl = builder.build().toString();
                            ConferenceCaller caller = new ConferenceCaller();
                            caller.setConferenceId(curTcConference.getIdX());
                            caller.setCallerId(curTcConference.getCallerId());
                            String name = "";
                            Map<String, StartConferenceEvent.ConferenceBean.User> userMap = curTcConference.getUserMap();
                            MemberBean member = new MemberBean(Runtime.getInstance().getUserId());
                            // Both the caller's name and this user's name and avatar come from the
                            // response's user map. Missing entries leave an empty title or a
                            // member with only an id.
                            if (userMap != null) {
                              StartConferenceEvent.ConferenceBean.User callUser = userMap.get(curTcConference.getCallerId());
                              if (callUser != null) {
                                name = callUser.getName();
                              }
                              StartConferenceEvent.ConferenceBean.User user = userMap.get(Runtime.getInstance().getUserId());
                              if (user != null) {
                                member.setName(user.getName());
                                member.setAvatar(user.getIcon());
                              }
                            }
                            caller.setCurMemberBean(member);
                            caller.setNameTitle(name);
                            com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(curTcConference);
                            ConferenceActivity.openActivity(HailStormService.this, "enter", classId, teWsUrl,
                                    curTcConference.getCallType(), curTcConference.getWsConnectTimeout(), caller);
                          }
                        } else {
                          Logger.t(TAG).d(enterResponse.getDescription());
                        }
                      }, throwable -> {
                        Logger.t("Conference").e(throwable, "enter tc conference error ");
                      });
              // The request is kept in the composite so onDestroy can cancel it if it is still
              // pending.
              mCompositeDisposable.add(disposable1);
              break;
          }
        }, throwable -> {
          Logger.t("Conference").e(throwable, "tc conference process error");
        });
    mCompositeDisposable.add(disposable);
    // The users picked for the running call (event 4 opened the chooser) join it; the web view
    // screen does this itself.
    mCompositeDisposable.add(RxBus.create().toObservableE(FinishMemberActivityEvent.class).subscribe(picked -> {
      // Runs after the member chooser finishes. The picked users are added only for the native
      // screen with a conference stored; the returned disposable is kept for onDestroy.
      StartConferenceEvent.ConferenceBean conference = com.lornevo.webrtc_conference.data.TCRuntime.getCurTcConference();
      if (!Runtime.isUseWebViewTC && conference != null) {
        mCompositeDisposable.add(WebRTCConferenceModule.getInstance().addPickedUsers(this, conference.getIdX()));
      }
    }));
  }

  /**
   * Builds a WebRTCConferenceConfig whose callbacks route the conference screen's actions to
   * WebRTCConferenceModule. They also clear the stored conference whenever a call attempt ends.
   */
  private void initWebRTCConference() {
    WebRTCConferenceConfig.Builder config = WebRTCConferenceConfig.create();
    config.configConferenceActionAddMem(
            ids -> {
              Runtime.getInstance().getSelectionList().clear();
              Runtime.getInstance().getSelectionIdList().addAll(ids);
              MemberChooseActivity.show(this, TAG, "ALL", 3 - ids.size(), "", "add_user");
            })
            .configConferenceAnswer(((conferenceId, answerResult) -> {
              WebRTCConferenceModule.getInstance().createAnswer(conferenceId, new WebRTCConferenceModule.CreateAnswerListener() {
                @Override
                public void success(String enterCode, String teWsUrl) {
                  answerResult.answerResult(enterCode, teWsUrl, true);
                }

                @Override
                public void error(String msg) {
                  com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
                  answerResult.answerResult(msg, null, false);
                }
              });
            }))
            .configConferenceReject(((conferenceId, callerId) -> {
              WebRTCConferenceModule.getInstance().reject(callerId, conferenceId);
              com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
            }))
            .configConferenceActionCallFinish(isSenNeedCancel -> {
                if (isSenNeedCancel) {
                  WebRTCConferenceModule.getInstance().hangUp();
                }
                com.lornevo.webrtc_conference.data.TCRuntime.setCurTcConference(null);
            })
            .build();
  }

  /**
   * Starts the push channel only for a fully set-up user with a session id. Otherwise it returns
   * quietly, and a later network change or start command tries again.
   */
  private void startPush() {
    Logger.t(TAG).d("startPush()");
    if (!AccountUtils.isUserIntegrate() || !AccountUtils.isSidExist()) {
      return;
    }

    // The thread object is created once and reused, so repeated calls only ask it to start again;
    // the returned status is only logged.
    if (pushThread == null) {
      pushThread = new PushThread(HailStormService.this);
    }
    int status = pushThread.startPush();
    Logger.t(TAG).d("startPush: called pushThread.startPush() status == " + status);
  }

  /**
   * Tears down the current push thread and builds a new one, which then goes through the same
   * account checks as startPush.
   */
  public void reStartPush() {
    Logger.t(TAG).d("reStartPush()");
    if (null != pushThread) {
      pushThread.terminate();
    }
    pushThread = null;
    startPush();
  }

  /**
   * Toast must be shown on a looper thread, so the message is posted to the service handler rather
   * than shown on the caller's thread.
   */
  public void toast(String message) {
    serviceHandler.post(()-> Toast.makeText(HailStormService.this, message, Toast.LENGTH_SHORT).show());
  }

  /**
   * Without a push thread the message cannot be sent, so the topic is reported as failed straight
   * away instead of being queued.
   */
  public void sendDataByPushThread(String msg, Topic topic) {
    if(pushThread==null){
      MessageWorkerManager.getInstance().sendFailed(topic);
    }else {
      pushThread.sendDataByPushThread(msg, topic);
    }
  }

  /**
   * This overload has no topic to report, so the message is dropped when there is no push thread.
   */
  public void sendDataByPushThread(String msg) {
    if(pushThread != null) {
      pushThread.sendDataByPushThread(msg);
    }
  }

  public void doActionByPushChannel(int actionType) {
    Log.d(TAG, "doActionByPushChannel: ");
    if(pushThread != null) {
      pushThread.doActionByPushChannel(actionType);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.t(TAG).i(TAG, "HailStormSerivce onStartCommand by intent " + intent + ", pushThread " + pushThread);
    if (intent != null) {
      final String action = intent.getAction();
      if (action != null && action.equals("requestlocation")) {
        LocationEntity entity = (LocationEntity) intent.getSerializableExtra("data");
        startLocation(entity);
      } else {
        startPush();
      }
    } else {
      startPush();
    }
    // START_NOT_STICKY: if the process is killed, the system does not recreate the service on its
    // own.
    return Service.START_NOT_STICKY;
  }

  /**
   * Stops only the push thread. The service, its receivers and its subscriptions stay alive.
   */
  public void terminate() {
    Logger.t(TAG).d("terminate service=" + this);
    if(pushThread != null) {
      pushThread.terminate();
    }
  }

  @Override
  public void onDestroy() {
    // The conference receiver is removed and all subscriptions are cleared first, so no conference
    // or location callback runs while the rest is torn down.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    mCompositeDisposable.clear();
    LoggerEx.network(this, "Destroyed");
    super.onDestroy();
    if (null != pushThread) {
      pushThread.terminate();
    }
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    // The try keeps such a failure from skipping the handler cleanup below.
    try {
      if (receiver != null) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      }
      unregisterReceiver(netChangeRecevier);
    } catch (Exception e) {
      Logger.t(TAG).d("onDestroy: error == " + e.getMessage());
    }

    // Dropping pending messages and posted toasts keeps the handler from acting after the service
    // is gone.
    if (null != serviceHandler) {
      serviceHandler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Static, and holds the service only weakly, so queued messages do not keep a destroyed service
   * in memory. It acts on call state through VoipUtil and Runtime.
   */
  private static class MyHandler extends Handler {

    private WeakReference<HailStormService> weakReference;

    MyHandler(HailStormService hailStormService) {
      weakReference = new WeakReference<>(hailStormService);
    }

    @Override
    public void handleMessage(Message msg) {
      // If the service has been collected, the message is dropped.
      HailStormService service = weakReference.get();
      if (service == null) {
        return;
      }
      switch (msg.what) {
        // Message 202: cached events are processed once the call has been entered, then a
        // broadcast about entering the conference goes to the topic.
        case 202:
          Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.MSG_ENTER_CONFERENCE");
          VoipUtil.dealWithCacheEventWhenViopEntered();
          VoipUtil.sendBroadCast2TopicForwad4EnterConference();
          break;
        // Message 201: another invite arrived during a call. It is rejected with the in-call
        // reason, and then the cached events are processed.
        case 201:
          Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.MSG_INCOMING_RESPONSE");
          Bundle bundle = msg.getData();
          VoipConfig sCfg = null;
          if (bundle.containsKey(VoipConstant.KEY_SESSION_CFG)) {
            sCfg = (VoipConfig) bundle.getSerializable(VoipConstant.KEY_SESSION_CFG);
            if (sCfg != null) {
              VoipUtil.rejectVoipInvite(sCfg, VoipUtil.REJECTREASON_INCALL);
              VoipUtil.dealWithCacheEventWhenViopEntered();
            }
          }
          break;
        // Message 200: a call ended. The exit code in the bundle decides what follows; the session
        // config, if present, says which call it was.
        case 200:
          bundle = msg.getData();
          VoipConfig sCfg1 = null;
          if (bundle.containsKey(VoipConstant.KEY_SESSION_CFG)) {
            sCfg1 = (VoipConfig) bundle.getSerializable(VoipConstant.KEY_SESSION_CFG);
          }
          // A bundle without this key yields 0, which matches no case below, so nothing happens.
          int code = bundle.getInt("conf_key_exit_code");
          Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.MSG_CONFERENCE_EXIT existCode= " + code);
          switch (code) {
            // Exit code 201: the invite is rejected only when the tag is exactly "N" and a config
            // is present.
            case 201:
              String vTag = bundle.getString("key_new_incoming_response");
              if (vTag != null && vTag.equals("N") && sCfg1 != null) {
                VoipUtil.rejectVoipInvite(sCfg1, VoipUtil.REJECTREASON_INCALL);
                VoipUtil.dealWithCacheEventWhenViopEntered();
              }
              break;
            // Exit codes 1002 and 1001 both close the video call screen and reset the runtime's
            // current config and call stack. 1001 also sends the topic broadcast for the user's
            // own hang-up.
            case 1002:
              Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.CONF_EXIT_CODE_REMOTE_HANG_UP ");
              VoipUtil.sendBroadCast2CloseVideoCallActivity(sCfg1);
              Runtime.getInstance().setVoipConfig(null);
              Runtime.getInstance().getVoipStack().clear();
              break;
            case 1001:
              Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP ");
              VoipUtil.sendBroadCast2CloseVideoCallActivity(sCfg1);
              VoipUtil.sendBroadCast2TopicForwad4MyselfHangUp();
              Runtime.getInstance().setVoipConfig(null);
              Runtime.getInstance().getVoipStack().clear();
              break;
            // Exit code 1000 switches to a new call. The current config is cleared before the
            // broadcast that opens the new one, and nothing happens when no config was sent.
            case 1000:
              if (sCfg1 != null) {
                Runtime.getInstance().setVoipConfig(null);
                VoipUtil.sendBroadCast2OpenNewVideoCall(sCfg1);
                Runtime.getInstance().getVoipStack().clear();
              }
              break;
            // Exit code 1003 only cleans up for video calls, that is when getVideoCall is 1. Other
            // calls are left untouched.
            case 1003:
              Logger.t(TAG).d(VoipUtil.TAG, "handleMessage VoipConstant.CONF_EXIT_CODE_USER_REJECT_ANSWERING_CALL ");
              if (sCfg1 != null && sCfg1.getVideoCall() == 1) {
                VoipUtil.sendBroadCast2CloseVideoCallActivity(sCfg1);
                Runtime.getInstance().setVoipConfig(null);
                Runtime.getInstance().getVoipStack().clear();
              }
              break;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Restarts the push channel when the device reconnects or its network type changes. Since it is
   * an inner class, it calls the service's startPush directly.
   */
  class ConnectChangeReceiver extends BroadcastReceiver {
    private static final int NETTYPE_WIFI   = 0;
    private static final int NETTYPE_MOBILE = 1;
    /**
     * The last network type seen, or -1 when the last broadcast found none. It starts at 0, which
     * equals NETTYPE_WIFI, so a first broadcast that reports Wi-Fi does not restart the push
     * channel.
     */
    private int latestNet;

    @Override
    public void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager == null) {
        return;
      }
      // Mobile is checked first. When both mobile and Wi-Fi report connected, the type counts as
      // mobile.
      NetworkInfo mobNetInfo = connectivityManager
          .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetInfo = connectivityManager
          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      int cur = -1;
      if (mobNetInfo != null && mobNetInfo.isConnected()) {
        cur = NETTYPE_MOBILE;
      } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
        cur = NETTYPE_WIFI;
      }
      Logger.t(TAG).d("net is changed!!! cur is = " + cur + " latestNet = " + latestNet);
      LoggerEx.network(this, "Network changed current is", cur, "last is", latestNet);
      // restart the push channel only when a network is available and its type changed
      if (cur != -1&&cur != latestNet) {
        Logger.t(TAG).d("will call startPush()");
        // Example: Wi-Fi, then nothing (-1), then Wi-Fi again restarts the push channel, because
        // the -1 was stored in between. Going from mobile to mobile does not.
        latestNet = cur;
        startPush();
      } else {
        latestNet = cur;
      }
    }
  }

  /**
   * The same field the binder sets. Whichever was called last wins.
   */
  public EventListener getListener() {
    return listener;
  }

  public void setListener(EventListener listener) {
    this.listener = listener;
  }

  /**
   * Registered locally, so only senders inside this process can ask for a push restart or a forced
   * sync. onDestroy unregisters it.
   */
  private void registerBroadcastReceiver() {
    Logger.t(TAG).d("registerBroadcastReceiver: ");
    IntentFilter actionIntent = new IntentFilter(
        AppBuffer.HAILSTORMSERVICE_ACTION);
    receiver = new ActionReciver();
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, actionIntent);
  }

  class ActionReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Logger.t(TAG).d("ActionReciver action= " + action);
      // The filter already limits the action. The check also guards against a receiver reached
      // some other way.
      if (TextUtils.equals(action, AppBuffer.HAILSTORMSERVICE_ACTION)) {
        // A missing "type" gives -1 and matches no case. Type 250 restarts the push channel
        // through startPush, and 251 asks the push channel for a forced sync.
        int type = intent.getIntExtra("type", -1);
        LoggerEx.network(this, "action is", action, "type is", type);
        switch (type) {
          case 250:
            Logger.t(TAG).d("ActionReciver: PUSHTHREAD_INTERCEPTED");
            startPush();
            break;
          case 251:
            Logger.t(TAG).d("ActionReciver: PUSHTHREAD_FORCE_SYNCTES");
            doActionByPushChannel(AcuConstant.PUSHCHANNEL_FORCESYNCTES_ACTION);
            break;
        }
      }
    }
  }

  /**
   * Handed to clients from onBind. It reads and writes the service's single listener field, so a
   * second bound client replaces the first.
   */
  public class ReceiveEventBinder extends Binder {

    public void setEventListener(EventListener listener) {
      HailStormService.this.listener = listener;
    }

    public EventListener getEventListener() {
      return listener;
    }
  }

  /**
   * Callback for a bound client that receives a batch of events.
   */
  public interface EventListener {

    void eventReceived(List<Event> events);
  }

  /**
   * Timer-driven health check for the push channel. It waits 3 seconds, then runs every hertbTime
   * ms: it sends a heartbeat, or restarts the channel after too long a silence.
   */
  @Deprecated
  private void startHeartBeatTimer() {
    if (null == timer) {
      timer = new Timer();
    }
    if (null == timerTask) {
      timerTask = new TimerTask() {
        @Override
        public void run() {
          // Before an account is set up, ticks do nothing but the timer keeps running.
          if (!AccountUtils.isUserIntegrate() || !AccountUtils.isSidExist()) {
            return;
          }
          // restart the push channel when no socket data arrived within a heartbeat interval
          if (System.currentTimeMillis() - Runtime.getInstance().getLatestRecivedSocketDataTime()
              > hertbTime + 5000) { // add 5s buffer
            // With the default 30000, the limit is 35000 ms. If the last socket data came at t and
            // a tick runs at t + 36000, the channel is restarted instead of sent a heartbeat.
            reStartPush();
          } else if (pushThread != null) {
            pushThread.sendHeartBeat();
          }
        }
      };
    }
    if (null != timer) {
      // A period of 0 would make Timer.schedule throw, so 0 falls back to 30000 ms.
      int hertbTim = (hertbTime == 0) ? 30000 : hertbTime;
      // Timer.schedule throws IllegalStateException if the same TimerTask is scheduled twice. The
      // task is created once and kept in the field.
      timer.schedule(timerTask, 3 * 1000, hertbTim);
      // The last-data time is reset to now so the first tick, 3 seconds later, does not see old
      // silence and restart at once.
      Runtime.getInstance().setLatestRecivedSocketDataTime(System.currentTimeMillis());
    }
  }

  @Deprecated
  private void stopHeartBeatTimer() {
  }

  /**
   * Each call starts a fresh upload stream. The first call also starts a cut-off that stops
   * uploads and clears the tracked requests about five minutes after that first call; later calls
   * do not extend it.
   */
  private void startLocation(LocationEntity entity) {
    // interval emits 0, 1, 2, ... one per second, so the first value above 300 is 301, which
    // arrives about 302 seconds after the first request.
    if (null == mTimer) {
      // stop sharing the location after five minutes
      mTimer = Observable.interval(1000, TimeUnit.MILLISECONDS)
                         .filter(aLong -> aLong > 5 * 60)
                         .subscribe(aLong -> {

                           // Stops the upload stream and clears the tracked requests, so a later
                           // request starts from an empty map.
                           if (mSubscribe != null && !mSubscribe.isDisposed()) {
                             Runtime.getInstance().getLocationEntityHashMap().clear();
                             mSubscribe.dispose();
                             mSubscribe = null;
                           }
                           if (mTimer != null && !mTimer.isDisposed()) {
                             mTimer.dispose();
                             mTimer = null;
                           }

                         });
    }
    // CompositeDisposable.remove also disposes what it removes, so the previous upload stream
    // stops before the new one replaces it.
    if (mSubscribe != null) {
      mCompositeDisposable.remove(mSubscribe);
    }
    // Each location fix is debounced by one second, then checked against every tracked request and
    // posted in one request. HTTP errors with codes 4000 to 5000 trigger a fresh login and a
    // resubscribe.
    mSubscribe = ShareLocationManager.create(this)
                                     .debounce(1, TimeUnit.SECONDS)
                                     .doOnDispose(() -> {

                                     })
                                     .flatMap(location -> {

                                         // One LocationsBean goes out per tracked request, keyed
                                         // by the map key. Every bean carries the device's current
                                         // coordinates, not the coordinates stored with the
                                         // request.
                                         UpdateLocationRequestBody body =
                                             new UpdateLocationRequestBody();
                                         List<UpdateLocationRequestBody.LocationsBean> beanList = new ArrayList<>();
                                         for (Map.Entry<String, LocationEntity> entry : Runtime.getInstance()
                                                                                           .getLocationEntityHashMap()
                                                                                           .entrySet()) {
                                           UpdateLocationRequestBody.LocationsBean locationsBean = new UpdateLocationRequestBody.LocationsBean();
                                           LocationEntity target = entry.getValue();
                                           locationsBean.setLo(location.getLongitude());
                                           locationsBean.setLa(location.getLatitude());
                                           locationsBean.setId(entry.getKey());
                                           locationsBean.setObj(entry.getValue().getObj());
                                           locationsBean.setType("network");
                                           locationsBean.setUid(entry.getValue().getUserId());

                                           // Report type 1 limits the report to a circle around
                                           // the request's point. Type 0 and any other value
                                           // always report.
                                           switch (target.getReportType()) {
                                             case 1:
                                               // only report when inside the requested range
                                               Location loc = new Location("");
                                               loc.setLatitude(target.getLa());
                                               double range = target.getDistanceMeters();
                                               loc.setLongitude(target.getLo());
                                               // Example: a device 120 m from the point with a
                                               // range of 100 is skipped, and with a range of 150
                                               // it is reported.
                                               if (location.distanceTo(loc) <= range) {
                                                 beanList.add(locationsBean);
                                               }

                                               break;
                                             case 0:
                                             default:
                                               beanList.add(locationsBean);
                                               break;
                                           }
                                         }
                                         Logger.t(TAG).d(body);
                                         // Both an empty list and a day on which reporting is not
                                         // allowed end the stream with a plain Throwable.
                                         // retryWhen passes these on, so the error callback logs
                                         // them and uploads stop until the next request.
                                         if (DataUtil.isSpTimeAllowReport()) {
                                           if (beanList.size() > 0) {
                                             body.setLocations(beanList);
                                             return NetClient.create(LocationService.class)
                                                             .updateLocation(body);
                                           } else {
                                             return Observable.error(new Throwable("nothing to upload"));
                                           }
                                         } else {
                                           return Observable.error(new Throwable("can not report location this day"));
                                         }

                                     })
                                     .flatMap(jsonObject -> {
                                         // Codes from 4000 to 5000, both included, are turned into
                                         // HttpRuntimeException so retryWhen can log in again. Any
                                         // other code passes through as success.
                                         if (jsonObject.getCode() <= 5000 && jsonObject.getCode() >= 4000) {
                                           Logger.t(TAG).d(jsonObject);
                                           return Observable.error(new HttpRuntimeException(jsonObject.getCode(), jsonObject.getMessage()));
                                         } else {
                                           return Observable.just(jsonObject);
                                         }
                                     })
                                     .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                                       @Override
                                       public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                                         // Each error goes through this function. When the
                                         // returned observable emits, the whole upload chain is
                                         // resubscribed; when it errors, the stream ends.
                                         return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {

                                           @Override
                                           public ObservableSource<?> apply(Throwable throwable) throws Exception {
                                             Logger.t(TAG).e(throwable, "throwable");
                                             // Only HttpRuntimeException leads to a login attempt.
                                             // Every other error is passed on and ends the upload
                                             // stream.
                                             if (throwable instanceof HttpRuntimeException) {
                                               String  jwt        =
                                                   SharePreferenceStorage.getSharedPreferences()
                                                                         .getString("jwt", "");
                                               String  firmDomain =
                                                   SharePreferenceStorage.getSharedPreferences()
                                                                         .getString("firmdomain", "");
                                               String  account    =
                                                   SharePreferenceStorage.getSharedPreferences()
                                                                         .getString("account", "");
                                               String  pwd        =
                                                   SharePreferenceStorage.getSharedPreferences()
                                                                         .getString("password", "");
                                               boolean hasPwd     = !TextUtils.isEmpty(pwd);
                                               LoggerEx.network(this,
                                                   "hasJwt", !TextUtils.isEmpty(jwt),
                                                   "hasPwd", hasPwd,
                                                   "sid", Runtime.getInstance().getSid(),
                                                   "firmDomain", firmDomain,
                                                   "account", account);
                                               // Password login is used only when no jwt is stored,
                                               // a password is stored and a session id exists.
                                               // Otherwise the jwt auto-login is tried.
                                               if (TextUtils.isEmpty(jwt) && !TextUtils.isEmpty(pwd) && Runtime
                                                   .getInstance()
                                                   .getSid() != null) {
                                                 // log in again with the stored password
                                                 LoginRequestBody body = new LoginRequestBody();
                                                 body.setAccount(account);
                                                 body.setClientId("lornevo");
                                                 body.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
                                                 body.setDomain(firmDomain);
                                                 body.setLocale(Runtime.getInstance().getCurLanguage());
                                                 body.setPwd(pwd);
                                                 body.setTerminal("android");
                                                 Runtime.getInstance().setAcldomain(firmDomain);
                                                 // A successful login saves the new session through
                                                 // UserStorage and then emits, which makes retryWhen
                                                 // resubscribe the upload. A failed login ends the
                                                 // stream.
                                                 return NetClient.create(LoginService.class)
                                                                 .login(body)
                                                                 .compose(RxHelper.handleResult())
                                                                 .compose(UserStorage.handleLoginStorage())
                                                                 .doOnError(loginError -> {
                                                                     Logger.t(TAG).e(loginError, "login error");
                                                                 })
                                                                 .doOnNext(loginResponceResult -> {
                                                                     Logger.t(TAG).d("login :: " + String.valueOf(loginResponceResult));
                                                                 });
                                               } else {
                                                 // log in again with the stored jwt
                                                 AutoLoginRequest request = new AutoLoginRequest();
                                                 request.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
                                                 request.setLocale(Runtime.getInstance().getCurLanguage());
                                                 request.setTerminal("android");
                                                 return NetClient.create(LoginService.class)
                                                                 .autoLogin(request)
                                                                 .compose(RxHelper.handleResult())
                                                                 .compose(UserStorage.handleLoginStorage())
                                                                 .doOnError(loginError -> {
                                                                     Logger.t(TAG).e(loginError, "login error");
                                                                 })
                                                                 .doOnNext(loginResponceResult -> {
                                                                     Logger.t(TAG).d("login success :: " + String.valueOf(loginResponceResult));
                                                                 });
                                               }


                                             } else {
                                               return Observable.error(throwable);
                                             }
                                           }
                                         });
                                       }
                                     })
                                     .subscribeOn(Schedulers.io())
                                     .subscribe(aBoolean -> {
                                       Logger.t(TAG).d("upload location success ????" + String.valueOf(aBoolean));
                                     }, throwable -> {
                                       Logger.t(TAG).e(throwable, "UpdateLocationRequestBody");
                                     });
            // Added to the composite so onDestroy stops the stream. The next startLocation call
            // removes it from here.
            mCompositeDisposable.add(mSubscribe);

  }

  /**
   * Opens the incoming call alert from the service. FLAG_ACTIVITY_NEW_TASK is required when an
   * activity is started from a non-activity context.
   */
  public void showVoipAlertView(VoipConfig config) {
    Logger.t(TAG).d(VoipUtil.TAG, "showAlertView teId= " + config.getTopicEntityId());
    Intent intent = new Intent(this, VideoCallAlertActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("voipConfig", config);
    startActivity(intent);
  }

  /**
   * Same as showVoipAlertView, but for WebRTC sessions; the config travels as the "webRTCConfig"
   * extra.
   */
  public void showWebRTCAlertView(WebRTCConfig webRTCConfig) {
    Logger.t(TAG).d(VoipUtil.TAG, "showAlertView sessionId= " + webRTCConfig.getSessionId());
    Intent intent = new Intent(this, WebRTCAlertActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("webRTCConfig", webRTCConfig);
    startActivity(intent);
  }

  public void showConference(String sid, int timeout, String teid, SimpleUser user) {
    ConferenceAlertActivity.show(this, sid, timeout, teid, user);
  }

  public void dealWithNewVideoCall(Activity activity, VoipConfig voipConfig) {
    Logger.t(TAG).d(VoipUtil.TAG, "dealWithNewVideoCall voipConfig != null is : " + (voipConfig != null));
    // A config without its JSON object is ignored, and the runtime keeps whatever config it
    // already had.
    if (voipConfig == null || voipConfig.getConfigJosnObj() == null) {
      return;
    }
    Runtime.getInstance().setVoipConfig(voipConfig);
  }

  public void startCheckPushWorkTimer() {
    Logger.t(TAG).d("HailStormService", "startCheckPushWorkTimer: ");
  }

  /**
   * Logs in again in the background through SyncActionManager. It runs only when both the push
   * thread and the handler exist, and otherwise only logs why it was skipped.
   */
  public void startAutoLoginTask() throws Throwable{
    if (pushThread!=null&&serviceHandler!=null) {
      SyncActionManager.getInstance().execute(new SyncActionManager.SyncAction() {
        @Override
        public void action() {
          // The same stored values and the same password-or-jwt choice as the location retry
          // above.
          String  jwt        = SharePreferenceStorage.getSharedPreferences().getString("jwt", "");
          String  firmDomain = SharePreferenceStorage.getSharedPreferences().getString("firmdomain", "");
          String  account = SharePreferenceStorage.getSharedPreferences().getString("account", "");
          String  pwd = SharePreferenceStorage.getSharedPreferences().getString("password", "");
          boolean hasPwd = !TextUtils.isEmpty(pwd) ? true : false;
          LoggerEx.network(this,
                  "hasJwt", !TextUtils.isEmpty(jwt),
                  "hasPwd", hasPwd,
                  "sid", Runtime.getInstance().getSid(),
                  "firmDomain", firmDomain,
                  "account", account);
          if (TextUtils.isEmpty(jwt) && !TextUtils.isEmpty(pwd) && Runtime
                  .getInstance()
                  .getSid() != null) {
            LoginRequestBody body = new LoginRequestBody();
            body.setAccount(account);
            body.setClientId("lornevo");
            body.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
            body.setDomain(firmDomain);
            body.setLocale(Runtime.getInstance().getCurLanguage());
            body.setPwd(pwd);
            body.setTerminal("android");
            Runtime.getInstance().setAcldomain(firmDomain);
            // The password path runs the request on an io thread and delivers the result on the
            // main thread.
            Disposable disposable = NetClient.create(LoginService.class)
                    .login(body)
                    .compose(RxHelper.handleResult())
                    .compose(UserStorage.handleLoginStorage())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable1 -> {
                      Logger.t(TAG).d("doOnSubscribe");
                    })
                    .doFinally(() -> {
                      Logger.t(TAG).d("doFinally");
                    })
                    .subscribe(loginResponceResult -> {
                              // Only a successful login records last_login_time. The result is
                              // then handed to the sync action's success method, and failures go
                              // to its error method.
                              SharePreferenceStorage.getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();
                              success(loginResponceResult);
                      LoggerEx.network(this, "Login by pwd successfully", loginResponceResult);
                            }, throwable -> {
                              LoggerEx.network(this, "Login by pwd failed", throwable);
                              error(throwable);
                            });
                    mCompositeDisposable.add(disposable);
          } else {
            // The jwt path sends only the device token, locale and terminal. Its result is handled
            // the same way as the password path.
            AutoLoginRequest request = new AutoLoginRequest();
            request.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
            request.setLocale(Runtime.getInstance().getCurLanguage());
            request.setTerminal("android");
            Disposable disposable = NetClient.create(LoginService.class)
                    .autoLogin(request)
                    .compose(RxHelper.handleResult())
                    .compose(UserStorage.handleLoginStorage())
                    .subscribe(loginResponce -> {
                      SharePreferenceStorage.getSharedPreferences().edit().putLong("last_login_time", System.currentTimeMillis()).apply();
                      success(loginResponce);
                      LoggerEx.network(this, "Login by jwt successfully", loginResponce);
                    }, throwable -> {
                      LoggerEx.network(this, "Login by jwt failed", throwable);
                      error(throwable);
                    });
            mCompositeDisposable.add(disposable);
          }
        }
      });
    }else{
      LoggerEx.network(this, "Not executed pushThread", pushThread, "serviceHandler", serviceHandler);
    }
  }

  /**
   * Forwards heartbeat handling to the push thread and does nothing when there is none.
   */
  public void doUpdateAfterRecivedHB() {
    Logger.t(TAG).d("HailStormService", "doUpdateAfterRecivedHB: ");
    if(pushThread != null) {
      pushThread.doUpdateAfterRecivedHB();
    }
  }

  /**
   * Notification id for the foreground notification. The value only has to be non-zero, because
   * startForeground rejects 0.
   */
  private static final int FOREGROUND_NOTIFY_ID = 99;

  /**
   * Puts the service in the foreground with a notification that has only the launcher icon. It
   * then starts CancelForegroundNotifyIconService.
   */
  private void startForegroundLogic(Context context) {

    Log.d(TAG, "startForegroundLogic: ");
    Notification.Builder builder = new Notification.Builder(context);
    builder.setSmallIcon(R.drawable.ic_launcher);
    Notification notification = builder.build();
    startForeground(FOREGROUND_NOTIFY_ID, notification);
    context.startService(new Intent(context, CancelForegroundNotifyIconService.class));

  }

}
