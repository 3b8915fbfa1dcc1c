package com.lornevo.http.feedback;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Sends the user's feedback, with the rid of the uploaded log archive, to the chat server.
 */
public interface FeedbackService {

    @Headers("url_name:im_server")
    @POST("rest/apis/user/feedback")
    Observable<Result<Object>> feedback(@Body FeedbackRequest request);
}
