/*
 * Conference signaling client for WebRTC. Outgoing join, SDP offer, SDP answer and ICE candidate
 * messages are wrapped as conference messages and handed to the NewIMHailStormService singleton,
 * while connect subscribes to TransmissionData events on RxBus and turns them into
 * ISignalingEvents callbacks. Peer-list events are compared with the previously stored member list
 * to report departures and to pick which peers this client should connect to, with the peer
 * holding the larger terminal value adding the other. Relayed messages carry a JSON body whose
 * action field selects offer, answer or candidate handling. setUserId must be called before events
 * are processed.
 */
package com.lornevo.webrtc_conference;

import com.lornevo.Json;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.NewIMHailStormService;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferenceMsgArrivedMessage;
import com.lornevo.new_im.event.ConferencePeersMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.ConferenceReplaceExtraMessage;
import com.lornevo.new_im.event.MSG;
import com.lornevo.new_im.event.TransmissionData;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.event.content.ConferenceMsgArrivedContent;
import com.lornevo.new_im.event.content.ConferencePeersContent;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.event.content.ConferenceReplaceExtraContent;
import com.lornevo.new_im.msg.IceCandidate;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebRTCWebSocket implements IWebSocket {


    /**
     * Own user id; until setUserId supplies it, every incoming TransmissionData event is dropped,
     * and it is also the key used to find this client's own PeerBean.
     */
    private String mUserId;

    private final String mEnterCode;

    /**
     * Member list from the previous peers event; while it is null or empty, the next peers event
     * is handled as the first one, otherwise it is diffed against the new list and then replaced.
     */
    List<String> roomMembers = new ArrayList<>();

    /**
     * Copy of the latest peers list; being a copy, it is not affected when the newcomer step calls
     * removeAll on the event's own list.
     */
    private List<String> mRemotePeers;
    private Channel mChannel;
    /**
     * close shuts this group down gracefully when it is non-null.
     */
    private EventLoopGroup mWorkerGroup;
    private Bootstrap mBootstrap;

    /**
     * Service singleton that every outgoing message goes through; each send method does nothing
     * when it is null.
     */
    private final NewIMHailStormService mInstance;
    private ISignalingEvents mISignalingEvents;
    /**
     * Holds the RxBus subscription made by connect, which close clears.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void handleMessage(String msg) {

    }

    /**
     * Peers this client should start connections to, rebuilt as a fresh list for each peers event
     * that gets past the own-PeerBean check.
     */
    private List<String> connectingMember = new ArrayList<>();
    /**
     * Latest PeerBean per user id, merged from each event's infos with putAll, so entries persist
     * across events until that member is seen leaving.
     */
    private Map<String, ConferencePeersContent.PeerBean> mStringPeerBeanMap = new HashMap<>();

    /**
     * Netty inbound handler that reports channel activation as onWebSocketOpen and deactivation as
     * onWebSocketOpenFailed; incoming text frames are only printed, and other frames are ignored.
     */
    private static class TextHandler
            extends SimpleChannelInboundHandler<WebSocketFrame> {

        private ISignalingEvents mISignalingEvents;

        public TextHandler(ISignalingEvents iSignalingEvents) {
            mISignalingEvents = iSignalingEvents;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            mISignalingEvents.onWebSocketOpen();
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // Any channel close, not only a failed open, is reported through
            // onWebSocketOpenFailed, always with an empty reason.
            mISignalingEvents.onWebSocketOpenFailed("");
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx,
                                    WebSocketFrame msg) throws Exception {
            if (msg instanceof TextWebSocketFrame) {
                System.out.println("receive msg: "
                        + ((TextWebSocketFrame) msg).text());

            }
        }
    }


    /**
     * Only stores the listener, the enter code and the service singleton; event handling begins
     * with connect.
     */
    public WebRTCWebSocket(ISignalingEvents ISignalingEvents, String enterCode) {
        mISignalingEvents = ISignalingEvents;
        this.mEnterCode = enterCode;
        mInstance = NewIMHailStormService.getInstance();

    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    @Override
    public void connect() {
        // Each call adds another subscription to the shared CompositeDisposable, so calling
        // connect twice without close handles every event twice. Returning inside the lambda only
        // skips the current event, and errors are logged under the Conference tag.
        Disposable subscribe = RxBus.create().toObservableE(TransmissionData.class)
                .subscribe(transmissionData -> {
                    Logger.t("Conference").d("receive eveng:" + transmissionData);
                    if (transmissionData == null) {
                        return;
                    }
                    if (mUserId == null) {
                        return;
                    }
                    String contentType = transmissionData.getContentType();
                    // The content type selects the handler and the cast target; types other than
                    // peers and msgArrived match no case and are ignored.
                    switch (contentType) {
                        case "peers":
                            ConferencePeersContent content = ((ConferencePeersMessage) transmissionData).getContent();
                            if (content == null) {
                                return;
                            }

                            // This event's infos reach peerStateChange before being merged into
                            // mStringPeerBeanMap, so listeners get only the entries carried by
                            // this event.
                            Map<String, ConferencePeersContent.PeerBean> infos = content.getInfos();
                            if (infos != null && infos.size() > 0) {
                                mISignalingEvents.peerStateChange(infos);
                                mStringPeerBeanMap.putAll(infos);
                            }

                            // Nothing below runs until the server has reported this client's own
                            // PeerBean, in this event or an earlier one.
                            ConferencePeersContent.PeerBean thisPeer = mStringPeerBeanMap.get(mUserId);
                            if (thisPeer == null) {
                                return;
                            }
                            connectingMember = new ArrayList<>();

                            List<String> peers = content.getPeers();
                            // First peers event: keep the list as the baseline and let the
                            // terminal comparison decide, for each member reported connected,
                            // whether this client adds it.
                            if (roomMembers == null || roomMembers.size() == 0) {
                                //首次获取成员列表
                                roomMembers = content.getPeers();
                                // With no infos in this event the baseline is still stored, but no
                                // connection is requested.
                                if (infos == null) {
                                    return;
                                }

                                // If this client's own id is in the list, the comparison skips it,
                                // since its terminal is not greater than itself.
                                for (String peer : roomMembers) {
                                    ConferencePeersContent.PeerBean peerBean = infos.get(peer);
                                    if (peerBean == null) {
                                        continue;
                                    }
                                    // Only members whose connectState is 1 are considered; any
                                    // other state, or a missing PeerBean, skips the member.
                                    if (peerBean.getConnectState() != 1) {
                                        continue;
                                    }

                                    //TODO code need to be test
                                    if (thisPeer.getTerminal() > peerBean.getTerminal()) {
                                        // Only the side with the larger terminal adds the other:
                                        // with an own terminal of 5, a peer at 3 is added and a
                                        // peer at 7 is not, and equal values add neither.
                                        connectingMember.add(peer);
                                    } else if (thisPeer.getTerminal() < peerBean.getTerminal()) {
                                        //询问对方能否连接
                                    }
                                }

                                // onJoinToRoom fires only when at least one member qualified.
                                if (connectingMember.size() > 0) {
                                    mISignalingEvents.onJoinToRoom(connectingMember, mUserId);
                                }
                            } else {
                                // Later events: the stored list (old) is compared with the new
                                // one. Example used below: old [a, b], new [b, c].
                                List<String> retainList = new ArrayList<>();
                                ArrayList<String> unionMembers = new ArrayList<>(roomMembers);
                                ArrayList<String> stillPresentMembers = new ArrayList<>(roomMembers);

                                List<String> peers1 = content.getPeers();
                                mRemotePeers = new ArrayList<>();
                                mRemotePeers.addAll(peers1);
                                Map<String, ConferencePeersContent.PeerBean> infos1 = content.getInfos();
                                List<String> connectedPeers = new ArrayList<>();

                                if (infos1 != null) {
                                    // The merge runs again before the newcomer loop, which reads
                                    // PeerBeans from mStringPeerBeanMap rather than from infos1.
                                    mStringPeerBeanMap.putAll(infos1);

                                    for (String remotePeerId : mRemotePeers) {
                                        ConferencePeersContent.PeerBean remotePeerBean = infos1.get(remotePeerId);
                                        if (remotePeerBean == null) {
                                            continue;
                                        }
                                        if (remotePeerBean.getConnectState() == 1) {
                                            connectedPeers.add(remotePeerId);
                                        }
                                    }
                                }

                                // removeAll followed by addAll forms the union of old and new
                                // without repeating shared ids: [a] plus [b, c] gives [a, b, c],
                                // size 3.
                                unionMembers.removeAll(mRemotePeers);
                                unionMembers.addAll(mRemotePeers);

                                // Intersection of old and new, meaning old members still present:
                                // [b] in the example.
                                stillPresentMembers.retainAll(mRemotePeers);

                                // Checked first; an update that both adds and removes members
                                // (union 3 > 2 in the example) also runs the leave check below. The
                                // newcomers are the new list minus the intersection, [c] in the
                                // example.
                                if (unionMembers.size() > roomMembers.size()) {
                                    //新增成员
                                    peers.removeAll(stillPresentMembers);

                                    //如果发现自身terminal大于新加入peer 则说明对方是伙伴来建立连接
                                    for (String remotePeer : peers) {
                                        // Newcomer info comes from the accumulated map, which
                                        // already holds this event's infos.
                                        ConferencePeersContent.PeerBean peerBean = mStringPeerBeanMap.get(remotePeer);

                                        if (peerBean == null) {
                                            continue;
                                        }

                                        if (peerBean.getConnectState() != 1) {
                                            continue;
                                        }

                                        if (thisPeer.getTerminal() > peerBean.getTerminal()) {
                                            connectingMember.add(remotePeer);
                                        } else if (thisPeer.getTerminal() < peerBean.getTerminal()) {
                                            //询问对方能否连接
                                        }

                                    }

                                    // Unlike the other two branches, this call has no size check,
                                    // so onJoinToRoom can receive an empty list when no newcomer
                                    // qualifies.
                                    mISignalingEvents.onJoinToRoom(connectingMember, mUserId);

                                }
                                // Old size above intersection size means at least one member left:
                                // 2 > 1 in the example.
                                if (roomMembers.size() > stillPresentMembers.size()) {
                                    //成员被踢
                                    //判断删除的是哪一个
                                    roomMembers.removeAll(stillPresentMembers);
                                    // After the survivors were removed in place, roomMembers holds
                                    // only the departed ids, [a] in the example; each is dropped
                                    // from the peer map and reported. roomMembers is reassigned at
                                    // the end, so this in-place change does not carry over.
                                    for (String remotePeer : roomMembers) {
                                        mStringPeerBeanMap.remove(remotePeer);
                                        mISignalingEvents.onRemoteOutRoom(remotePeer);
                                    }

                                } else if (unionMembers.size() == roomMembers.size()) {
                                    //成员数未变化 无新增无删除
                                    for (String remotePeer : roomMembers) {
                                        // Reached when nothing left and the union is no larger
                                        // than old, so both lists hold the same members, for
                                        // example [a, b] followed by [b, a]. The connect decision
                                        // is rerun for every connected member, which picks up
                                        // connectState changes.
                                        ConferencePeersContent.PeerBean peerBean = mStringPeerBeanMap.get(remotePeer);
                                        if (peerBean == null) {
                                            continue;
                                        }
                                        if (peerBean.getConnectState() != 1) {
                                            continue;
                                        }

                                        //TODO code need to be test
                                        if (thisPeer.getTerminal() > peerBean.getTerminal()) {
                                            connectingMember.add(remotePeer);
                                        } else if (thisPeer.getTerminal() < peerBean.getTerminal()) {
                                            //询问对方能否连接
                                        }
                                    }
                                    // As in the first-event branch, listeners are called only when
                                    // at least one member qualified.
                                    if (connectingMember.size() > 0) {
                                        mISignalingEvents.onJoinToRoom(connectingMember, mUserId);
                                    }
                                }

                                //最终结果在结尾重置memberList
                                roomMembers = mRemotePeers;
                            }
                            break;
                        case "msgArrived":
                            // msgArrived relays a peer message whose msg string is JSON with
                            // action and content fields, in the shape built by sendOffer,
                            // sendAnswer and sendIceCandidate.
                            ConferenceMsgArrivedContent content1 = ((ConferenceMsgArrivedMessage) transmissionData).getContent();
                            if (content1 == null) {
                                return;
                            }
                            JsonObject jsonObject = Json.getInstance().fromJson(content1.getMsg(), JsonObject.class);
                            String action = null;
                            if (jsonObject.has("action")) {
                                action = jsonObject.get("action").getAsString();
                            }
                            if (action == null) {
                                return;
                            }
                            // Actions other than the three handled here match no case and produce
                            // no callback.
                            switch (action) {
                                // An offer first triggers onRemoteJoinToRoom for the sender and
                                // only then onReceiveOffer, so the listener learns of the peer
                                // before its SDP arrives.
                                case "sdpOffer":
                                    //第一步
                                    mISignalingEvents.onRemoteJoinToRoom(content1.getFrom());
                                    // A missing content field yields an empty SDP string rather
                                    // than skipping the callback; the answer case handles it the
                                    // same way.
                                    String offerValue = "";
                                    if (jsonObject.has("content")) {
                                        offerValue = jsonObject.get("content").getAsString();
                                    }
                                    mISignalingEvents.onReceiveOffer(content1.getFrom(), offerValue);
                                    break;
                                case "sdpAnswer":
                                    String answerValue = "";
                                    if (jsonObject.has("content")) {
                                        answerValue = jsonObject.get("content").getAsString();
                                    }
                                    mISignalingEvents.onReceiverAnswer(content1.getFrom(), answerValue);
                                    break;
                                case "candidate":
                                    JsonObject contentJson = null;
                                    // Candidate content must be a JSON object; when the field is
                                    // absent, the candidate is dropped without a callback.
                                    if (jsonObject.has("content")) {
                                        contentJson = jsonObject.get("content").getAsJsonObject();
                                    }
                                    if (contentJson == null) {
                                        return;
                                    }

                                    IceCandidate iceCandidate = Json.getInstance().fromJson(contentJson, IceCandidate.class);
                                    // The fields are mapped back as sendIceCandidate wrote them:
                                    // sdpMid, sdpMLineIndex and the candidate string become the
                                    // org.webrtc.IceCandidate's sdpMid, sdpMLineIndex and sdp.
                                    org.webrtc.IceCandidate candidate = new org.webrtc.IceCandidate(iceCandidate.getSdpMid(), iceCandidate.getSdpMLineIndex(), iceCandidate.getCandidate());
                                    mISignalingEvents.onRemoteIceCandidate(content1.getFrom(), candidate);
                            }
                            break;
                    }
                }, throwable -> Logger.t("Conference").e(throwable, "conference siglin error"));

        mCompositeDisposable.add(subscribe);
    }


    /**
     * Delegates to the Netty channel; false while no channel has been set.
     */
    @Override
    public boolean isOpen() {
        final boolean open = mChannel != null && mChannel.isOpen();
        return open;
    }

    @Override
    public void close() {
        // clear disposes the subscription but keeps the CompositeDisposable usable, so connect can
        // subscribe again; roomMembers and the peer map are not reset, so a later connect
        // continues from the old member list.
        mCompositeDisposable.clear();
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
        }
    }

    @Override
    public void joinRoom(String userId) {
        if (mInstance != null) {
            // Sends a conference join message carrying the given userId through the service.
            ConferenceJoinMessage instance = new ConferenceJoinMessage();
            ConferenceJoinContent content = new ConferenceJoinContent();
            content.setUserId(userId);
            instance.setContent(content);
            IncomingData outgoingData = instance.toIncomingData();
            mInstance.send(outgoingData);
        }
    }


    @Override
    public void sendIceCandidate(String remotePeers, org.webrtc.IceCandidate candidate) {
        if (mInstance != null) {
            // Relays one ICE candidate to a single peer as a candidate action inside a
            // ConferencePostMSG envelope, which the msgArrived handler in connect reads back.
            ConferencePostMSGMessage instance = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();
            IceCandidate iceCandidate = new IceCandidate();
            // The candidate's sdp goes into the candidate field, the name the receiving side
            // reads.
            iceCandidate.setCandidate(candidate.sdp);
            iceCandidate.setSdpMid(candidate.sdpMid);
            iceCandidate.setSdpMLineIndex(candidate.sdpMLineIndex);
            MSG<IceCandidate> iceCandidateMSG = new MSG();
            iceCandidateMSG.setAction("candidate");
            iceCandidateMSG.setContent(iceCandidate);
            content.setMsg(Json.getInstance().toJson(iceCandidateMSG));
            // The target list always holds exactly this one peer id.
            ArrayList<String> targetList = new ArrayList<>();
            targetList.add(remotePeers);
            content.setTargets(targetList);
            instance.setContent(content);
            IncomingData outgoingData = instance.toIncomingData();

            mInstance.send(outgoingData);
        }

    }

    @Override
    public void sendAnswer(String remoteSocketId, String sdp) {
        if (mInstance != null) {
            // Same envelope as sendIceCandidate, but the content is the plain SDP string under the
            // action sdpAnswer, which the receiver passes to onReceiverAnswer.
            ConferencePostMSGMessage instance = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();
            MSG<String> stringMSG = new MSG();
            stringMSG.setAction("sdpAnswer");
            stringMSG.setContent(sdp);
            content.setMsg(Json.getInstance().toJson(stringMSG));
            ArrayList<String> targetList = new ArrayList<>();
            targetList.add(remoteSocketId);
            content.setTargets(targetList);
            instance.setContent(content);
            IncomingData outgoingData = instance.toIncomingData();

            mInstance.send(outgoingData);
        }

    }

    @Override
    public void sendOffer(String socketId, String description) {
        if (mInstance != null) {
            ConferencePostMSGMessage instance = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();
            MSG<String> msg = new MSG();
            // On the receiving side the sdpOffer action triggers onRemoteJoinToRoom and then
            // onReceiveOffer.
            msg.setAction("sdpOffer");
            msg.setContent(description);
            content.setMsg(Json.getInstance().toJson(msg));
            ArrayList<String> socketAray = new ArrayList<>();
            socketAray.add(socketId);
            content.setTargets(socketAray);
            instance.setContent(content);
            IncomingData outgoingData = instance.toIncomingData();

            mInstance.send(outgoingData);
        }

    }

    public void replaceExtra(String key, int value) {
        // Builds a replace-extra message whose extra map holds exactly one entry, the key with its
        // value boxed as an Integer.
        HashMap<String, Integer> extra = new HashMap<>();
        extra.put(key, Integer.valueOf(value));
        ConferenceReplaceExtraContent content = new ConferenceReplaceExtraContent();
        content.setExtra(extra);
        ConferenceReplaceExtraMessage msg = new ConferenceReplaceExtraMessage();
        msg.setContent(content);
        msg.toIncomingData();
    }
}
