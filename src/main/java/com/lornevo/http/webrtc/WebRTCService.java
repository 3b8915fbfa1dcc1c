package com.lornevo.http.webrtc;

import com.lornevo.http.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 1:1 WebRTC calls of a chat, on the paths of MessageModuleImpl's rtc calls. The data of start
 * and join is the call's config.
 */
public interface WebRTCService {

    @Headers("url_name:im_server")
    @POST("rest/apis/chat/{teId}/rtc/start")
    Observable<Result<JsonObject>> startWebRTC2Server(@Path("teId") String teId, @Query("t") int callType,
                                                      @Query("v") int version);

    @Headers("url_name:im_server")
    @POST("rest/apis/chat/{teId}/rtc/join")
    Observable<Result<JsonObject>> joinWebRTC2Server(@Path("teId") String teId);

    @Headers("url_name:im_server")
    @PUT("rest/apis/chat/{teId}/rtc/{sid}/answered")
    Observable<Result<Object>> answerWebRTC2Server(@Path("teId") String teId, @Path("sid") String sessionId,
                                                   @Query("t") int answerType, @Query("v") int version);
}
