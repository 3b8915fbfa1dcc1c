package com.lornevo.webrtc_conference;

import com.lornevo.new_im.event.content.ConferencePeersContent;

import org.webrtc.IceCandidate;

import java.util.List;
import java.util.Map;

/**
 * What the conference signalling tells the call: the socket's state, who joins and leaves, and
 * the SDP and ICE messages of each remote peer.
 */
public interface ISignalingEvents {
    void onWebSocketOpen();

    void onWebSocketOpenFailed(String msg);

    /**
     * The peers' infos as the last peers event reported them, by user id.
     */
    void peerStateChange(Map<String, ConferencePeersContent.PeerBean> infos);

    /**
     * connections are the peers this side offers to; myId is this user.
     */
    void onJoinToRoom(List<String> connections, String myId);

    void onRemoteJoinToRoom(String socketId);

    void onRemoteOutRoom(String socketId);

    void onReceiveOffer(String socketId, String description);

    void onReceiverAnswer(String socketId, String sdp);

    void onRemoteIceCandidate(String socketId, IceCandidate iceCandidate);
}
