/*
 * Routes incoming call and conference events by type. VoIP, WebRTC and TC invitations are acted on
 * only when the Runtime singleton reports no call in progress; otherwise they are queued, rejected
 * to the server or entered with the server. Cancel and reject events take effect only when their
 * session id matches the current call. Conference start, end, answer and enter events update the
 * current conference held in TCRuntime and are reposted on RxBus for subscribers.
 */
package com.lornevo.storage.eventhandler;

import android.util.Log;

import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.conference.ConferenceInterface;
import com.lornevo.conference.evnet.CancelOrRejectEvent;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.http.EnterResponse;
import com.lornevo.http.NetClient;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.messagecenter.event.AnswerWebRTCEvent;
import com.lornevo.messagecenter.event.CancelTCEvent;
import com.lornevo.messagecenter.event.CancelVoipByCallerEvent;
import com.lornevo.messagecenter.event.CancelWebRTCEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.InvitedTCEvent;
import com.lornevo.messagecenter.event.InvitedVoipCallEvent;
import com.lornevo.messagecenter.event.InvitedWebRTCEvent;
import com.lornevo.messagecenter.event.RejectTCEvent;
import com.lornevo.messagecenter.event.RejectWebRTCEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.VoipEventDBHelper;
import com.lornevo.util.LogEx;
import com.lornevo.util.TCUtil;
import com.lornevo.util.VoipUtil;
import com.lornevo.util.WebRtcUtil;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.exception.MException;

/**
 *
 1.收到新的视频通话邀请  handle Event {InvitedWebRTCEvent}
 2. 对方自行取消 handle Event {CancelWebRTCEvent}
 3.主被叫拒绝接听 handle Event {RejectWebRTCEvent}
 4.被叫接听该视频通话 handle Event {AnswerWebRTCEvent}

 */

public class VoipEventStorageHandler extends VoipEventDBHelper{


	private static final String TAG = "VoipEventStorageHandler";

	/**
	 * TC invitations are processed only while this flag is true; otherwise the TC start branch
	 * returns at once and the invitation is dropped.
	 */
	private boolean isUseTc = false;
	@Override
	public void handleEvent(Event event) throws MException {
		// The event type chooses the branch, and each branch casts the event to the class that
		// matches that type, so a type and class that disagree throw ClassCastException.
		int eventType = event.getType();
		switch (eventType) {
			case Event.TYPE_TC_START_EVENT: { // TC invitation
				if (!isUseTc) {
					return;
				}
                InvitedTCEvent invitedTCEvent = (InvitedTCEvent) event;
                VoipConfig runtimeVoipConfig = Runtime.getInstance().getVoipConfig();
                // Any one of these counts as busy: an active VoIP config, a WebRTC connection in
                // progress, the floating call window, a TC connection, or being inside a TC. When
                // busy, the invitation goes to the server through enterConference instead of
                // ringing locally.
                if (runtimeVoipConfig != null || Runtime.getInstance().isWebRtcConnetting()
						|| Runtime.getInstance().isVoipFloatShowning() || Runtime.getInstance().isConnTc()
						|| Runtime.getInstance().isInTC()) {
                    LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
					// The request runs on the io scheduler and its result is logged on the main
					// thread; a failure is only logged, and the event is not retried.
					NetClient.create(ConferenceInterface.class)
							.enterConference(
									invitedTCEvent.getTeId() , invitedTCEvent.getSid(), 4
							)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Consumer<EnterResponse>() {
								@Override
								public void accept(EnterResponse enterResponse) throws Exception {
									Log.d(TAG, "doAnswerLogical: " + enterResponse);
								}
							}, throwable -> Log.e(TAG, "handleEvent: ", throwable));
                	// This return keeps a busy device from also reaching the local ring path
                	// below.
                	return;
				}
                TCUtil.dealWithNewVoipWhenCurNotWork(invitedTCEvent);
			}
			break;
			case Event.TYPE_INVITED_VOIPCALL_EVENT: { // voip invitation: rings unless a call is going, else waits on the stack
				VoipConfig invited = ((InvitedVoipCallEvent) event).getVoipConfig();
				// This busy test has no TC checks. A busy device queues the new invitation on the
				// waiting stack instead of rejecting it.
				if (Runtime.getInstance().getVoipConfig() == null && !Runtime.getInstance().isWebRtcConnetting()
						&& !Runtime.getInstance().isVoipFloatShowning()) {
					VoipUtil.dealWithNewVoipWhenCurNotWork(invited);
				} else {
					VoipUtil.addNewWaitVoip2Stack(invited);
				}
			}
			break;
			case Event.TYPE_INVITE_WEBRTC_EVENT: // WebRTC invitation
				Log.d(TAG, "handleEvent: Event.TYPE_INVITE_WEBRTC_EVENT");
				InvitedWebRTCEvent invitedWebRTCEvent = (InvitedWebRTCEvent) event;
				invitedWebRTCEvent.getTeId();
				WebRTCConfig webRTCConfig = invitedWebRTCEvent.getWebrtcConfig();
				VoipConfig runtimeVoipConfig = Runtime.getInstance().getVoipConfig();
				Runtime.getInstance().getWebRTCConfig();
				Log.d(TAG, "handleEvent: Event.TYPE_INVITE_WEBRTC_EVEN  " +
						"runtimeVoipConfig != null was [  " + (runtimeVoipConfig != null) + " ] "
						+ " Runtime.getInstance().isWebRtcConnetting() == "
						+ Runtime.getInstance().isWebRtcConnetting() + "  " +
						"isWebRtcActivityInstanceExist == ");
				//当前是没有通话的
				if (runtimeVoipConfig == null && !Runtime.getInstance().isWebRtcConnetting()
						&& !Runtime.getInstance().isVoipFloatShowning()) {
					if (runtimeVoipConfig == null && !Runtime.getInstance().isWebRtcConnetting()
							&& !Runtime.getInstance().isVoipFloatShowning()) {
						Log.d(TAG, "handleEvent: new webrtc invite will deal with it title == " +
								webRTCConfig.getTitle());
						WebRtcUtil.dealWithNewVoipWhenCurNotWork(webRTCConfig);
					}
				}else {
					// When busy, the WebRTC invitation is rejected to the server rather than
					// queued as VoIP invitations are.
					LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
					WebRtcUtil.rejectWebRTCInvite2Server(webRTCConfig, 1);
				}
				break;

			case Event.TYPE_TC_CANCELLED_EVENT: { // TC cancelled
				// The current conference is cleared before the bus event is posted. TC cancel and
				// TC reject both post the same CancelOrRejectEvent, so subscribers cannot tell
				// them apart.
				TCRuntime.setCurTcConference(null);
				CancelTCEvent cancelTcEvent = (CancelTCEvent) event;
					RxBus.create().postE(new CancelOrRejectEvent());
			}break;

			case Event.TYPE_TC_REJECTED_EVENT: { // TC rejected
				TCRuntime.setCurTcConference(null);
				RejectTCEvent rejectTCEvent = (RejectTCEvent) event;
					RxBus.create().postE(new CancelOrRejectEvent());
			}break;


			case Event.TYPE_START_CONFERENCE:
			// The conference busy test includes an existing current conference but not the VoIP
			// config. When busy, the server is sent a cancel built from the caller id and the
			// conference idX. When the conference is null, nothing is sent, but the branch still
			// returns.
			if (Runtime.getInstance().isWebRtcConnetting()
					|| Runtime.getInstance().isVoipFloatShowning() || Runtime.getInstance().isConnTc()
					|| Runtime.getInstance().isInTC() || TCRuntime.getCurTcConference() != null) {
				LogEx.d(TAG, "handleEvent: current have voip or is voip waitting state");
				StartConferenceEvent.ConferenceBean conference = ((StartConferenceEvent) event).getConference();
				if (conference != null) {
					CancelRequest cancelRequest = new CancelRequest(
							conference.getCallerId(), 1, conference.getIdX()
					);

					NetClient.create(WebRTCConferenceService.class)
							.cancel(cancelRequest)
							.subscribe(cancelResp -> Logger.t("Conference").d("conference cancel:" + cancelResp), throwable -> Logger.t("Conference").e("conference cancel:", throwable));
				}
            	return;
			}

            StartConferenceEvent.ConferenceBean conference = ((StartConferenceEvent) event).getConference();
			Logger.t("Conference").d("startConference" + conference);
            // The conference is stored before the event is reposted. The end branch below uses the
            // opposite order: it posts first and clears afterwards.
            TCRuntime.setCurTcConference(conference);
			RxBus.create().postE(event);
			break;

		case Event.TYPE_END_CONFERENCE:
            RxBus.create().postE(event);
			TCRuntime.setCurTcConference(null);
			break;

		case Event.TYPE_ANSWER_CONFERENCE:
			// The current conference, if any, is marked with action 113 before the event is
			// reposted. The event is posted even when there is no current conference.
			if (TCRuntime.getCurTcConference() != null) {
				TCRuntime.getCurTcConference().setAction(113);
			}
			RxBus.create().postE(event);
			break;

		case Event.TYPE_ENTER_CONFERENCE:
			RxBus.create().postE(event);
			break;


			case Event.TYPE_CANCEL_WEBRTC_EVENT: // WebRTC cancelled by the other side
				Logger.t(TAG).d("对方关闭webrtc");
				CancelWebRTCEvent cancelWebRTCEvent = (CancelWebRTCEvent) event;
				WebRTCConfig webRTCConfig1 = Runtime.getInstance().getWebRTCConfig();
				// The cancel is acted on only when the current WebRTC session id is non-null and
				// equal to the event's csid. For example, a current session "a" with a cancel for
				// "b" is ignored.
				if (webRTCConfig1 != null && webRTCConfig1.getSessionId() != null
						&& webRTCConfig1.getSessionId().equals(cancelWebRTCEvent.getCsid())) {
					WebRtcUtil.dealWithCallingCancelWebRTCLogical(cancelWebRTCEvent);
				}
				break;
			case Event.TYPE_REJECTE_WEBRTC_EVENT: // WebRTC rejected
				RejectWebRTCEvent rejectWebRTCEvent = (RejectWebRTCEvent) event;
				WebRTCConfig webRTCConfig2 = Runtime.getInstance().getWebRTCConfig();
				if (webRTCConfig2 != null) {
					String csid = rejectWebRTCEvent.getCsid();
					// Unlike the cancel branch, a reject is also accepted when the current config
					// has no session id yet. A reject is still ignored when there is no current
					// WebRTC config at all.
					if (webRTCConfig2.getSessionId() == null || webRTCConfig2.getSessionId().equals(csid)) {
						WebRtcUtil.sendBroadCast4CalledRejcetVideoCall(rejectWebRTCEvent);
					}
				}
				break;
			case Event.TYPE_ANSWERE_WEBRTC_EVENT: // WebRTC answered
				AnswerWebRTCEvent answerWebRTCEvent = (AnswerWebRTCEvent) event;
				// An answer is passed on without any session id check.
				WebRtcUtil.dealWithCalledAnsweredLogical(answerWebRTCEvent);
				break;
			case Event.TYPE_TC_ANSWERED_EVENT:
				AnswerWebRTCEvent answerWebRTCEvent1 = (AnswerWebRTCEvent) event;
				break;
			case Event.TYPE_ANSWERVOIPCALL_EVENT: // voip answered on another device
				VoipUtil.sendBroadCast2CloseVideoCallActivity4AnswerOnOtherDevice();
				break;
			case Event.TYPE_CANCELVOIPBYCALLER_EVENT: { // voip cancelled by the caller
				CancelVoipByCallerEvent cancelVoipByCallerEvent = (CancelVoipByCallerEvent) event;
				VoipConfig voipConfig = Runtime.getInstance().getVoipConfig();
				// Only a cancel whose csid matches the current VoIP session ends the call. This
				// block has no break and continues into default, which does nothing else.
				if (voipConfig != null && voipConfig.getSessionId().equals(cancelVoipByCallerEvent.getCsid())) {
					VoipUtil.dealWithCancelVoipByCaller(cancelVoipByCallerEvent);
				}
			}
			default:
				break;

		}
	}

}
