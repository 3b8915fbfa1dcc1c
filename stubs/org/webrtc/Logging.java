// Stand-in for WebRTC's Logging (the served builds ship only Android native code): once enabled,
// the stand-in's signalling steps at or above the chosen severity go to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {

    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    private static volatile Severity minSeverity = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    static void d(String tag, String message) {
        if (minSeverity.compareTo(Severity.LS_INFO) <= 0) Log.i(tag, message);
    }
}
