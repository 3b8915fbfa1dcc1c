package com.lornevo.http.webrtc_conference;

import com.lornevo.http.contacts.UserGroupsResp;
import com.lornevo.http.webrtc_conference.request.AddUserRequest;
import com.lornevo.http.webrtc_conference.request.CancelRequest;
import com.lornevo.http.webrtc_conference.request.CancelResp;
import com.lornevo.http.webrtc_conference.request.EnterRequest;
import com.lornevo.http.webrtc_conference.request.EnterResponse;
import com.lornevo.http.webrtc_conference.request.StartConferenceRequest;
import com.lornevo.http.webrtc_conference.response.StartConferenceResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Audio and video conferences on the conference server. Starting or entering one answers with
 * the class URL whose last segment is the enter code for the conference's own server.
 */
public interface WebRTCConferenceService {

    @Headers("url_name:im_webrtc_conference")
    @POST("rest/apis/conference/start")
    Observable<StartConferenceResponse> startConference(@Body StartConferenceRequest request);

    @Headers("url_name:im_webrtc_conference")
    @POST("rest/apis/conference/enter")
    Observable<EnterResponse> enterRoom(@Body EnterRequest request);

    @Headers("url_name:im_webrtc_conference")
    @POST("rest/apis/conference/cancel")
    Observable<CancelResp> cancel(@Body CancelRequest request);

    @Headers("url_name:im_webrtc_conference")
    @POST("rest/apis/conference/adduser")
    Observable<CancelResp> addUser(@Body AddUserRequest request);

    /**
     * The user groups to pick conference members from: the address list's top groups on the chat
     * server.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/usergroup/root")
    Observable<UserGroupsResp> queryAllUser();
}
