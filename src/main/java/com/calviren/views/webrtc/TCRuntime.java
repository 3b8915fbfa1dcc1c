package com.calviren.views.webrtc;

import com.calviren.data.MemberBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.VideoTrack;

/**
 * State of the running call shared by WebRTCManager, the call screen and its float and
 * notification services. The collections are read and changed from the signalling threads and the
 * main thread.
 */
public class TCRuntime {
    /**
     * Action of the local broadcasts that carry a WebRTCConferenceEvent as extra "event".
     */
    public static final String ACTION_FROM_CONFERENCE = "com.calviren.action.FROM_CONFERENCE";

    /**
     * Members in the room; the local member comes first.
     */
    public static final List<MemberBean> roomMembers = new CopyOnWriteArrayList<>();
    /**
     * Video track of each member by id.
     */
    public static final Map<String, VideoTrack> roomVideoTrack = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, WebRTCManager.ProxyVideoSink> rendererMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Set once the call screen has been shown.
     */
    public static boolean isOpenSuccess = false;
    /**
     * Set once the call was answered, or placed by this side.
     */
    public static boolean isClickAnswer = false;

    /**
     * Sinks that carry each member's video to the view showing it, by member id.
     */
    public static Map<String, WebRTCManager.ProxyVideoSink> getRendererMap() {
        return rendererMap;
    }

    /**
     * The call is over: its flags go back to their start values.
     */
    public static void tcIsFinished() {
        isOpenSuccess = false;
        isClickAnswer = false;
    }
}
