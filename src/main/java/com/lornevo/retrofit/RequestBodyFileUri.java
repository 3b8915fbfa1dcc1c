package com.lornevo.retrofit;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.lornevo.runtime.Runtime;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A request body that streams a file from a content or file Uri, read through the app's
 * ContentResolver when the request is written.
 */
public class RequestBodyFileUri extends RequestBody {
    private final Uri mUri;
    private final ContentResolver mResolver;

    private RequestBodyFileUri(Uri uri) {
        this.mUri = uri;
        this.mResolver = Runtime.getInstance().getContext().getContentResolver();
    }

    public static RequestBody create(Uri uri) {
        return new RequestBodyFileUri(uri);
    }

    @Override
    public MediaType contentType() {
        String type = mResolver.getType(mUri);
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    /**
     * -1 when the provider does not tell the length.
     */
    @Override
    public long contentLength() {
        try (AssetFileDescriptor fd = mResolver.openAssetFileDescriptor(mUri, "r")) {
            return fd == null ? -1 : fd.getLength();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream in = mResolver.openInputStream(mUri);
        if (in == null) {
            throw new IOException("Cannot open " + mUri);
        }
        try (Source source = Okio.source(in)) {
            sink.writeAll(source);
        }
    }
}
