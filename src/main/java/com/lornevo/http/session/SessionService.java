package com.lornevo.http.session;

import com.lornevo.data.AcuVersion;
import com.lornevo.http.Result;
import com.lornevo.http.session.resp.SearchUserResp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Chat read marks and search on the chat server, the version check on the account server. Paths
 * and keys are those of SessionModuleImpl's direct calls.
 */
public interface SessionService {

    /**
     * The data is the sequence up to which the user has read the chat.
     */
    @Headers("url_name:im_server")
    @POST("rest/apis/robot/read")
    Observable<Result<Long>> getTopicReadInfo(@Query("id") String teId, @Body GetTopicReadInfoRequest request);

    /**
     * Both values arrive URL-encoded: the key, and the key as ":(key)" for the content search.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/search/count")
    Observable<SearchUserResp> searchMixDataByKeyNew(@Query(value = "q", encoded = true) String key,
                                                     @Query(value = "qm", encoded = true) String contentKey);

    @Headers("url_name:ac_web")
    @GET("rest/open/terminal/android/version")
    Observable<Result<AcuVersion>> checkNewVersion(@Query("v") String curVersion);
}
