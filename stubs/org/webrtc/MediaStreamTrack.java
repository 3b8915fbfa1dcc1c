// Stand-in for WebRTC's MediaStreamTrack (the served builds ship only Android native code): a
// track's id, kind and enabled flag. A track is known by its handle, the field nativeTrack, and
// every wrapper made from the same handle shares the same state.
package org.webrtc;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

public class MediaStreamTrack {
    static final class State {
        final String id;
        final String kind;
        volatile boolean enabled = true;
        final Set<VideoSink> sinks = new CopyOnWriteArraySet<>();

        State(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, State> STATES = new ConcurrentHashMap<>();

    private final long nativeTrack;
    final State state;

    MediaStreamTrack(long nativeTrack) {
        this.nativeTrack = nativeTrack;
        this.state = STATES.get(nativeTrack);
        if (state == null) throw new IllegalArgumentException("No track with handle " + nativeTrack);
    }

    /** Makes a new track and returns its handle. */
    static long create(String id, String kind) {
        long handle = NEXT_HANDLE.getAndIncrement();
        STATES.put(handle, new State(id, kind));
        return handle;
    }

    public String id() {
        return state.id;
    }

    /** "audio" or "video". */
    public String kind() {
        return state.kind;
    }

    public boolean enabled() {
        return state.enabled;
    }

    public boolean setEnabled(boolean enable) {
        state.enabled = enable;
        return true;
    }
}
