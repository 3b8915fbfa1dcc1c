package com.lornevo.http.upload;

/**
 * One progress report of a ProgressRequestBody: bytes written so far of the whole length (-1 when
 * unknown).
 */
public class ProgressModel {
    private final long currentBytes;
    private final long contentLength;

    public ProgressModel(long currentBytes, long contentLength) {
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    @Override
    public String toString() {
        return "ProgressModel{" +
                "currentBytes=" + currentBytes +
                ", contentLength=" + contentLength +
                '}';
    }
}
