/*
 * Sends this app's WebRTC conference requests through WebRTCConferenceService, obtained from
 * NetClient, and reports the outcome as log lines, toasts or listener callbacks. getInstance hands
 * out one shared instance, which holds no state of its own. hangUp reads the current conference
 * kept in TCRuntime, and createAnswer clears it on failure. enterConference and createAnswer send
 * the same enter-room request and turn a successful reply's class URL into a class id and a base
 * URL. Only enterConference adds loading callbacks and returns a Disposable. A reply counts as a
 * success only when its code equals 1.
 */
package com.lornevo.activities.module.webrtcconferecne;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class WebRTCConferenceModule {
    /**
     * Created lazily on the first getInstance call and then kept in this static field for the life
     * of the process.
     */
    private static WebRTCConferenceModule mWebRTCConferenceModule;

    /**
     * The check is done twice. The outer null test skips the lock once the instance exists. The
     * inner test, inside the class lock, stops two threads that both saw null from each creating
     * an instance.
     */
    public static WebRTCConferenceModule getInstance(){
        if (mWebRTCConferenceModule==null){
            synchronized (WebRTCConferenceModule.class){
                if (mWebRTCConferenceModule==null){
                    mWebRTCConferenceModule =new WebRTCConferenceModule();
                }
            }
        }
        return mWebRTCConferenceModule;
    }

    private WebRTCConferenceModule() {
    }

    public void hangUp(){
        // Does nothing when TCRuntime has no current conference. Otherwise it sends a cancel built
        // from that conference's caller id and id with the code 3, on the io scheduler. The reply
        // is only logged, and the subscription is not returned, so the caller cannot stop it.
        StartConferenceEvent.ConferenceBean conference =TCRuntime.getCurTcConference();
        if (null!=conference){
            CancelRequest cancelRequest =new CancelRequest(conference.getCallerId(),3,conference.getIdX());
            NetClient.create(WebRTCConferenceService.class).cancel(cancelRequest)
                    .subscribeOn(Schedulers.io())
                    .subscribe((cancelResp)->{
                        Logger.t("Conference").d("conference cancel:"+cancelResp);
                    },(error)->{
                        Logger.t("Conference").e("conference cancel:",error);
                    });
        }
    }


    /**
     * Calls the users picked in MemberChooseActivity (Runtime's selection list, emptied here) into
     * the conference; a refusal or a failure is shown as a toast.
     */
    public Disposable addPickedUsers(Context context, String conferenceId) {
        // The ids are copied out before the clear below, so the request still carries them. An
        // empty selection sends an empty id list.
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < Runtime.getInstance().getSelectionList().size(); i++) {
            ContactUserGroup contactUserGroup = Runtime.getInstance().getSelectionList().get(i);
            arrayList.add(contactUserGroup.getId());
        }
        Runtime.getInstance().getSelectionList().clear();
        AddUserRequest request = new AddUserRequest();
        request.setConferenceId(conferenceId);
        request.setPIds(arrayList);
        return NetClient.create(WebRTCConferenceService.class)
                .addUser(request)
                .compose(RxHelper.applySchedulers())
                .subscribe(resp -> {
                    // Only a code other than 1 is shown to the user; the reply is logged in either
                    // case.
                    if (resp.getCode() != 1)
                        Toast.makeText(context, resp.getDescription(), Toast.LENGTH_SHORT).show();
                    Logger.t("Conference").d("add user resq:" + String.valueOf(resp));
                }, throwable -> {
                    Toast.makeText(context, context.getResources().getString(R.string.add_user_error), Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Builds the same cancel request as hangUp, but from the ids passed in and with the code 2
     * instead of 3. It does not consult TCRuntime.
     */
    public void reject(String callerId,String conferenceId){
        CancelRequest cancelRequest =new CancelRequest(callerId,2,conferenceId);
        NetClient.create(WebRTCConferenceService.class).cancel(cancelRequest)
                .compose(RxHelper.applySchedulers())
                .subscribe((cancelResp)->{
                    Logger.t("Conference").d("conference cancel:"+cancelResp);
                },(error)->{
                    Logger.t("Conference").e("conference cancel:",error);
                });
    }


    /**
     * Callers should keep the returned Disposable to stop the request. Disposing also triggers
     * doFinally, so hideLoading runs after success, error or disposal alike.
     */
    public Disposable enterConference(String id, boolean callerOnline, boolean calleeOnline,WebRTCRequestListener<EnterConferenceData> requestListener)
    {
        EnterRequest enterRequest =new EnterRequest(id,callerOnline,calleeOnline);
       return  NetClient.create(WebRTCConferenceService.class).enterRoom(enterRequest)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe((disposable)->{
                    requestListener.showLoading();
                })
                .doFinally(()->{
                    requestListener.hideLoading();
                })
                .subscribe((enterResp)->{
                    Logger.t("Conference").d("enter tc conference resq : " + enterResp);
                    if (enterResp.getCode() == 1) {
                        String classUrl = enterResp.getClassUrl();
                        String[] classUrls = classUrl.split("/");
                        String classId = classUrls[classUrls.length - 1];
                        String scheme = Uri.parse(classUrl).getScheme();
                        String authority = Uri.parse(classUrl).getEncodedAuthority();
                        String sdkAppUrl = new Uri.Builder().scheme(scheme).encodedAuthority(authority).build().toString();
                        requestListener.onSuccess(new EnterConferenceData(classUrl,classId,sdkAppUrl,enterResp.getConference()));
                    } else {
                        requestListener.error(enterResp.getDescription());
                    }
                },(error)->{
                    // The throwable is dropped and the listener gets a fixed text, whereas
                    // createAnswer forwards the exception message.
                    requestListener.error("enter error");
                });
    }

    /**
     * Sends the same enter request with both online flags false and derives classId and sdkAppUrl
     * the same way enterConference does. On a non-1 code or an error it clears TCRuntime's current
     * conference, so a later hangUp sends nothing. There are no loading callbacks and nothing is
     * returned to dispose.
     */
    public void createAnswer(String conferenceId,CreateAnswerListener createAnswerListener)
    {
        EnterRequest enterRequest =new EnterRequest(conferenceId,false,false);
        NetClient.create(WebRTCConferenceService.class).enterRoom(enterRequest)
                .compose(RxHelper.applySchedulers())
                .subscribe((enterResp)->{
                    Logger.t("Conference").d("enter tc conference resq : " + enterResp);
                    if (enterResp.getCode() == 1) {
                        String classUrl = enterResp.getClassUrl();
                        String[] classUrls = classUrl.split("/");
                        String classId = classUrls[classUrls.length - 1];
                        String scheme = Uri.parse(classUrl).getScheme();
                        String authority = Uri.parse(classUrl).getEncodedAuthority();
                        String sdkAppUrl = new Uri.Builder().scheme(scheme).encodedAuthority(authority).build().toString();
                       createAnswerListener.success(classId,sdkAppUrl);
                    } else {
                        createAnswerListener.error(enterResp.getDescription());
                        TCRuntime.setCurTcConference(null);
                    }
                },(error)->{
                    TCRuntime.setCurTcConference(null);
                    createAnswerListener.error(error.getMessage());
                    Logger.t("Conference").e(error,"enter tc conference error ");
                });
    }


    /**
     * Callback for enterConference. showLoading runs on subscribe and hideLoading once the request
     * ends; in between, the listener gets either onSuccess with EnterConferenceData or error with
     * a message.
     */
    public interface WebRTCRequestListener<T>{

        void showLoading();

        void hideLoading();

        void onSuccess(T data);

        void error(String error);
    }

    public interface CreateAnswerListener{
        /**
         * Receives the class id and base URL derived from a successful enter reply; error gets the
         * reply description or the exception message.
         */
        void success(String classId,String sdkAppUrl);
        void error(String error);
    }

}
