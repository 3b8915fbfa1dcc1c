package com.lornevo.conference;

import com.lornevo.http.EnterResponse;

import io.reactivex.Observable;

import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Answers a TC conference invitation of a chat on the chat server; type tells how (3 rejected,
 * 4 busy, others answered).
 */
public interface ConferenceInterface {

    @Headers("url_name:im_server")
    @PUT("rest/apis/chat/{teId}/conference/{sid}/answered")
    Observable<EnterResponse> enterConference(@Path("teId") String teId, @Path("sid") String sid, @Query("t") int type);
}
