/*
 * Wraps WebRTC's callback-based offer and answer creation and description setting in Promises, and
 * rewrites generated SDP so H264 payload types lead the video media line. The create methods hand
 * PeerConnection an SdpCreateObserver whose callbacks resolve or reject the ResultHandler; the set
 * methods do the same through SdpSetObserver. preferCodec finds the first video m-line, collects
 * H264 payload numbers from a=rtpmap lines, moves them to the front with movePayloadTypesToFront
 * and rejoins the SDP with CRLF.
 */
package com.calviren.modules.forwarding.util;

import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionUtil {
    private final static String TAG = PeerConnectionUtil.class.getSimpleName();
    private static final String PREFER_CODEC = "H264";

    /**
     * Both receive directions are mandatory constraints, and the same set is used for offers and
     * answers.
     */
    public static MediaConstraints mediaConstraints() {
        MediaConstraints mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        return mediaConstraints;
    }

    static public Promise<String> createSdpOffer(PeerConnection pc) {
        return Promise.asyncHandle((ResultHandler<String> resultHandler) -> {
            // The cast selects the success-callback type for the lambda. The promise resolves with
            // the reordered SDP text only, not the SessionDescription, so a caller that needs a
            // SessionDescription must build one from it.
            pc.createOffer(new SdpCreateObserver((SdpCreateObserver.SdpCreateSuccessCallback) sdp -> {
                resultHandler.resolve(preferCodec(sdp.description, PREFER_CODEC, false));
            }, errorMsg -> resultHandler.reject(new Throwable(errorMsg))), mediaConstraints());
        });
    }

    static public Promise<String> createSdpAnswer(PeerConnection pc) {
        return Promise.asyncHandle((ResultHandler<String> resultHandler) -> {
            // Same flow as createSdpOffer: isAudio is false, so only the video m-line is
            // reordered.
            pc.createAnswer(new SdpCreateObserver(sdp -> resultHandler.resolve(preferCodec(sdp.description, PREFER_CODEC, false)), errorMsg -> resultHandler.reject(new Throwable(errorMsg))), mediaConstraints());
        });
    }

    static public Promise<Void> setLocalDescription(PeerConnection pc, SessionDescription sdp) {
        return Promise.asyncHandle((ResultHandler<Void> resultHandler) -> {
            // Setting a description yields no value, so success resolves with null; a failure
            // becomes a Throwable carrying WebRTC's message.
            pc.setLocalDescription(new SdpSetObserver(() -> resultHandler.resolve(null), errorMsg -> resultHandler.reject(new Throwable(errorMsg))), sdp);
        });
    }

    static public Promise<Void> setRemoteDescription(PeerConnection pc, SessionDescription sdp) {
        return Promise.asyncHandle((ResultHandler<Void> resultHandler) -> {
            pc.setRemoteDescription(new SdpSetObserver(() -> resultHandler.resolve(null), errorMsg -> resultHandler.reject(new Throwable(errorMsg))), sdp);
        });
    }

    /**
     * No-op base observer so each subclass overrides only the callbacks it needs; callbacks left
     * at this base are silently ignored.
     */
    static class MySdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String errorMessage) {
        }

        @Override
        public void onSetFailure(String errorMessage) {
        }
    }

    /**
     * Routes set-description results to the two callbacks; a null callback is skipped rather than
     * invoked.
     */
    static class SdpSetObserver extends MySdpObserver {
        interface SdpSetSuccessCallback {
            void success();
        }

        interface SdpSetErrorCallback {
            void error(String failedMsg);
        }

        SdpSetSuccessCallback successCallback;
        SdpSetErrorCallback errorCallback;

        public SdpSetObserver(SdpSetSuccessCallback successCallback, SdpSetErrorCallback errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onSetSuccess() {
            if (successCallback != null) {
                successCallback.success();
            }
        }

        @Override
        public void onSetFailure(String errorMessage) {
            if (errorCallback != null) {
                errorCallback.error(errorMessage);
            }
        }
    }

    /**
     * Routes create-offer or create-answer results to the two callbacks; a null callback is
     * skipped.
     */
    static class SdpCreateObserver extends MySdpObserver {
        interface SdpCreateSuccessCallback {
            void success(SessionDescription sdp);
        }

        interface SdpCreateErrorCallback {
            void error(String failedMsg);
        }

        SdpCreateSuccessCallback successCallback;
        SdpCreateErrorCallback errorCallback;

        public SdpCreateObserver(SdpCreateSuccessCallback successCallback, SdpCreateErrorCallback errorCallback) {
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            if (successCallback != null) {
                successCallback.success(sessionDescription);
            }
        }

        @Override
        public void onCreateFailure(String errorMessage) {
            if (errorCallback != null) {
                errorCallback.error(errorMessage);
            }
        }
    }

    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        // SDP lines end in CRLF. split drops the trailing empty piece, which joinString restores
        // at the end.
        final String[] lines = sdpDescription.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        // Without an m=video line there is nothing to reorder, so the SDP is returned unchanged.
        if (mLineIndex == -1) {
            LoggerEx.info(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdpDescription;
        }
        // A list with all the payload types with name |codec|. The payload types are
        // integers in the range 96-127, but they are stored as strings here.
        final List<String> codecPayloadTypes = new ArrayList<String>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";  //  ^a=rtpmap:(\d+) H264(/\d+)+[\r]?$
        // The pattern needs at least one "/number" after the codec name and matches
        // case-sensitively. For example "a=rtpmap:102 H264/90000" matches with group 1 "102",
        // while "a=rtpmap:102 h264/90000" does not.
        final Pattern regex = Pattern.compile(pattern);
        // Every line of the SDP is scanned, not only the video section, and matches are kept in
        // the order they appear.
        for (String line : lines) {
            Matcher matcher = regex.matcher(line);
            if (matcher.    matches()) {
                codecPayloadTypes.add(matcher.group(1)); //prefer h264 payload type in a=rtpmap: 在sdp中取到h264, 比如对应payload: 102
            }
        }
        // No H264 payload type found, so the SDP is returned unchanged.
        if (codecPayloadTypes.isEmpty()) {
            LoggerEx.warn(TAG, "No payload types with name " + codec);
            return sdpDescription;
        }

        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        // A malformed m-line makes movePayloadTypesToFront return null, and the original SDP is
        // kept.
        if (newMLine == null) {
            return sdpDescription;
        }
        LoggerEx.info(TAG,
                "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        // Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 102" with "a=rtpmap:102 H264/90000" becomes
        // "m=video 9 UDP/TLS/RTP/SAVPF 102 96", and every line, the last included, ends in CRLF
        // again.
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * Returns a line with the update payload types. Placing the |payloadTypes| at the front of the
     * list of payload types in the line |mLine|.
     *
     * @param mLine If mLine is "m=video 9 UDP/TLS/RTP/SAVPF 96 102" and the preferred payload type is 102,
     *              it will return "m=video 9 UDP/TLS/RTP/SAVPF 102 96";
     * @return null on failure.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port> <proto>
        // <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        // The format is: m=<media> <port> <proto> <fmt> ...
        final int HEADER_LENGTH = 3;
        // At least one format must follow the three header fields; "m=video 9 UDP/TLS/RTP/SAVPF"
        // alone has three parts and yields null.
        if (origLineParts.size() <= HEADER_LENGTH) {
            LoggerEx.error(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        // Split the line into header and payloadTypes.
        final List<String> header = origLineParts.subList(0, HEADER_LENGTH);  // m=video 9 UDP/TLS/RTP/SAVPF
        // Copied into an ArrayList because a view over Arrays.asList is fixed-size and removeAll
        // on it would throw UnsupportedOperationException.
        final List<String> payloadTypes = new ArrayList<String>(origLineParts.subList(HEADER_LENGTH, origLineParts.size()));  //96,98,102,125,127,124,116,44100,97,99,101,123,120
        // Removing the preferred numbers from the rest keeps each one from appearing twice once
        // they are placed in front.
        payloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |payloadTypes| moved to the beginning of the payload types.
        final List<String> newMLineParts = new ArrayList<String>();
        newMLineParts.addAll(header);
        // Preferred types go first in the order they were found in the rtpmap lines, followed by
        // the remaining types in their original order.
        newMLineParts.addAll(preferredPayloadTypes);
        newMLineParts.addAll(payloadTypes);
        return joinString(newMLineParts, " ", false /* delimiterAtEnd */);
    }

    /**
     * Returns "" for empty input; otherwise the elements are joined with the delimiter, plus one
     * more at the end if asked. For example ["a","b"] with "\r\n" and true gives "a\r\nb\r\n".
     */
    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * The trailing space in the prefix requires the media name to end there. Only the first
     * matching line's index is returned, or -1 if none matches, so at most one section gets
     * reordered.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

}
