package com.lornevo.http.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a response body and tells the listener its length when reading starts and the percent
 * read each time it grows.
 */
public class DownLoadResponseBody extends ResponseBody {
    private final ResponseBody mResponseBody;
    private final FileDownloadListener mListener;
    private BufferedSource mBufferedSource;

    public DownLoadResponseBody(ResponseBody responseBody, FileDownloadListener listener) {
        this.mResponseBody = responseBody;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                private long read;
                private int lastProgress = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long total = contentLength();
                    if (lastProgress == -1 && mListener != null) {
                        lastProgress = 0;
                        mListener.onStartDownload(total);
                    }
                    long count = super.read(sink, byteCount);
                    if (count != -1) {
                        read += count;
                    }
                    // Without a known length the percent stays 0 until the end.
                    int progress = count == -1 ? 100 : total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != lastProgress && mListener != null) {
                        lastProgress = progress;
                        mListener.onProgress(progress);
                    }
                    return count;
                }
            });
        }
        return mBufferedSource;
    }
}
