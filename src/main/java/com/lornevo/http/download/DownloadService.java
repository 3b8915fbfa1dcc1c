package com.lornevo.http.download;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Streams a file from the chat server (DownLoadClient writes it to disk as it arrives).
 */
public interface DownloadService {

    @Streaming
    @Headers("url_name:im_server")
    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);
}
