// Stand-in for WebRTC's PeerConnection (the served builds ship only Android native code): the
// signalling side of a connection without media. It writes SDP offers and answers for its
// streams, keeps the signalling state as descriptions are set, reports the remote tracks an SDP
// names, and runs every callback on one signalling thread. With no media transport, ICE gathers
// no candidates and the connection stays CHECKING.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    private static final String TAG = "PeerConnection";
    private static final ExecutorService SIGNALING_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong SESSION_IDS = new AtomicLong(System.currentTimeMillis());

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final Set<String> remoteTrackIds = new HashSet<>();
    private final Set<String> remoteKinds = new HashSet<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = SESSION_IDS.incrementAndGet();
    private int sessionVersion = 1;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private boolean hasLocal;
    private volatile boolean hasRemote;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            if (localStreams.contains(stream)) return false;
            localStreams.add(stream);
        }
        SIGNALING_THREAD.execute(observer::onRenegotiationNeeded);
        return true;
    }

    public void removeStream(MediaStream stream) {
        synchronized (localStreams) {
            localStreams.remove(stream);
        }
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, init);
        dataChannels.add(channel);
        return channel;
    }

    /** Keeps the remote candidate; there is no transport to try it on. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (signalingState == SignalingState.CLOSED || !hasRemote) return false;
        remoteCandidates.add(candidate);
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING_THREAD.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                    writeSdp(false, constraints.isTrue("OfferToReceiveAudio"), constraints.isTrue("OfferToReceiveVideo"))));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING_THREAD.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called in state " + signalingState);
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                    writeSdp(true, true, true)));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING_THREAD.execute(() -> {
            SignalingState next = nextState(sdp.type, true);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            hasLocal = true;
            changeSignaling(next);
            sdpObserver.onSetSuccess();
            if (gatheringState == IceGatheringState.NEW) {
                // Gathering finds no candidates: there is no media transport.
                gatheringState = IceGatheringState.COMPLETE;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            startChecking();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING_THREAD.execute(() -> {
            SignalingState next = nextState(sdp.type, false);
            if (next == null) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            hasRemote = true;
            changeSignaling(next);
            readRemoteTracks(sdp.description);
            sdpObserver.onSetSuccess();
            startChecking();
        });
    }

    /** Closes the connection; the observer hears nothing more. */
    public void dispose() {
        signalingState = SignalingState.CLOSED;
        for (DataChannel channel : dataChannels) {
            channel.close();
        }
        dataChannels.clear();
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (signalingState) {
            case STABLE:
                if (type == SessionDescription.Type.OFFER) {
                    return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case HAVE_LOCAL_OFFER:
                if (local && type == SessionDescription.Type.OFFER) return SignalingState.HAVE_LOCAL_OFFER;
                return !local && type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : null;
            case HAVE_REMOTE_OFFER:
                if (!local && type == SessionDescription.Type.OFFER) return SignalingState.HAVE_REMOTE_OFFER;
                return local && type == SessionDescription.Type.ANSWER ? SignalingState.STABLE : null;
            default:
                return null;
        }
    }

    private void changeSignaling(SignalingState next) {
        if (next == signalingState) return;
        Logging.d(TAG, "Signaling state " + signalingState + " -> " + next);
        signalingState = next;
        observer.onSignalingChange(next);
    }

    /** Once both sides are described, ICE would try the candidates; without a transport it stays here. */
    private void startChecking() {
        if (hasLocal && hasRemote && iceState == IceConnectionState.NEW) {
            iceState = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
        }
    }

    /** Reports each new track that the remote SDP names ("a=msid:stream track" under its m= line). */
    private void readRemoteTracks(String description) {
        String kind = null;
        for (String line : description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' ') > 0 ? line.indexOf(' ') : line.length());
                remoteKinds.add(kind);
            } else if (line.startsWith("a=msid:") && kind != null) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                if (ids.length < 2 || !remoteTrackIds.add(ids[1])) continue;
                MediaStream stream = remoteStreams.get(ids[0]);
                boolean newStream = stream == null;
                if (newStream) {
                    stream = new MediaStream(ids[0]);
                    remoteStreams.put(ids[0], stream);
                }
                MediaStreamTrack track;
                if ("video".equals(kind)) {
                    VideoTrack videoTrack = new VideoTrack(MediaStreamTrack.create(ids[1], kind));
                    stream.addTrack(videoTrack);
                    track = videoTrack;
                } else {
                    AudioTrack audioTrack = new AudioTrack(MediaStreamTrack.create(ids[1], kind));
                    stream.addTrack(audioTrack);
                    track = audioTrack;
                }
                if (newStream) observer.onAddStream(stream);
                observer.onAddTrack(new RtpReceiver(track), new MediaStream[]{stream});
            }
        }
    }

    /**
     * An SDP with an audio and a video section, each sending the local tracks of its kind. An
     * offer has a section for each kind it sends or asks to receive; an answer has those that
     * the remote offer has.
     */
    private String writeSdp(boolean answer, boolean receiveAudio, boolean receiveVideo) {
        List<String[]> audio = new ArrayList<>();
        List<String[]> video = new ArrayList<>();
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks) audio.add(new String[]{stream.id, track.id()});
                for (VideoTrack track : stream.videoTracks) video.add(new String[]{stream.id, track.id()});
            }
        }
        StringBuilder sdp = new StringBuilder();
        line(sdp, "v=0");
        line(sdp, "o=- " + sessionId + " " + (sessionVersion++) + " IN IP4 127.0.0.1");
        line(sdp, "s=-");
        line(sdp, "t=0 0");
        int mid = 0;
        if (answer ? remoteKinds.contains("audio") : !audio.isEmpty() || receiveAudio) {
            section(sdp, "m=audio 9 UDP/TLS/RTP/SAVPF 111", mid++, audio, receiveAudio,
                    "a=rtpmap:111 opus/48000/2");
        }
        if (answer ? remoteKinds.contains("video") : !video.isEmpty() || receiveVideo) {
            section(sdp, "m=video 9 UDP/TLS/RTP/SAVPF 96 102", mid, video, receiveVideo,
                    "a=rtpmap:96 VP8/90000", "a=rtpmap:102 H264/90000");
        }
        return sdp.toString();
    }

    private static void section(StringBuilder sdp, String mLine, int mid, List<String[]> tracks,
                                boolean receive, String... rtpmaps) {
        line(sdp, mLine);
        line(sdp, "c=IN IP4 0.0.0.0");
        line(sdp, "a=mid:" + mid);
        line(sdp, tracks.isEmpty() ? "a=recvonly" : receive ? "a=sendrecv" : "a=sendonly");
        for (String rtpmap : rtpmaps) line(sdp, rtpmap);
        for (String[] ids : tracks) line(sdp, "a=msid:" + ids[0] + " " + ids[1]);
    }

    private static void line(StringBuilder sdp, String line) {
        sdp.append(line).append("\r\n");
    }
}
