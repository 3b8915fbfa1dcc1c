// Stand-in for WebRTC's MediaConstraints (the served builds ship only Android native code): the
// key/value options of an offer, an answer or an audio source.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();

    /** Whether the constraint key is set to "true". */
    boolean isTrue(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) return "true".equals(pair.getValue());
        }
        return false;
    }
}
