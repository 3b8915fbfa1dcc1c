package com.lornevo.hailstorm.webrtc;

import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.ReadyEvent;

/**
 * One state of a 1:1 WebRTC session, reacting to the signalling frames.
 */
public interface WebRTCState {
    void newPeer(NewPeerEvent event);

    void start();

    void peers();

    void createNewOffer(ReadyEvent readyEvent);

    void createAnswer(OfferEvent event);

    void addICECandidate(ICECandidateEvent iceCandidateEvent);
}
