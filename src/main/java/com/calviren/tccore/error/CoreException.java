package com.calviren.tccore.error;

/**
 * Error of the conference core with a numeric code. The signal manager reports 1000 join failed,
 * 1001 kicked, 1002 bye and 1003 disconnected.
 */
public class CoreException extends Exception {
    private int code;

    public CoreException(int code) {
        this(code, "Core error " + code);
    }

    public CoreException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
