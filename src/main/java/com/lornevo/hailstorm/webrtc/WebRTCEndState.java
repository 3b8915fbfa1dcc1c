/*
 * A WebRTCState in which every method has an empty body. Peers, offers, answers and ICE candidates
 * passed to it are ignored, and start and peers do nothing.
 */
package com.lornevo.hailstorm.webrtc;

import com.lornevo.view.webrtc.ICECandidateEvent;
import com.lornevo.view.webrtc.NewPeerEvent;
import com.lornevo.view.webrtc.OfferEvent;
import com.lornevo.view.webrtc.ReadyEvent;

public class WebRTCEndState implements WebRTCState {
    @Override
    public void newPeer(NewPeerEvent event) {

    }

    @Override
    public void start() {

    }

    @Override
    public void peers() {

    }

    @Override
    public void createNewOffer(ReadyEvent readyEvent) {

    }

    @Override
    public void createAnswer(OfferEvent event) {

    }

    @Override
    public void addICECandidate(ICECandidateEvent iceCandidateEvent) {

    }
}
