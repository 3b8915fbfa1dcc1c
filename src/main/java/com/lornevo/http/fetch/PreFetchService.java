package com.lornevo.http.fetch;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Fetches a chat's messages ahead of the push channel (MessageFetchWorker), on the path of
 * MessageModuleImpl's history call.
 */
public interface PreFetchService {

    /**
     * count messages of chat teId after sequence seq (w=f; without it the route takes o as
     * "before"), with the chat itself, as seen by uid.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/chat/{teId}/topics?w=f")
    Observable<PrefetchTopicEntityResponce> getTopics(@Path("teId") String teId, @Query("o") long seq,
                                                      @Query("l") long count, @Query("uid") String uid);
}
