package com.lornevo.http.login;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login on the account server (the base URL, or the server picked by the login type), logout on
 * the chat server. The login reply sets a persistent cookie that autoLogin presents instead of
 * credentials.
 */
public interface LoginService {

    @POST("rest/oauth/login")
    Observable<Result<LoginResponce>> login(@Body LoginRequestBody body);

    @POST("rest/oauth/autologin")
    Observable<Result<LoginResponce>> autoLogin(@Body AutoLoginRequest request);

    @Headers("url_name:im_server")
    @DELETE("rest/apis/user/logout")
    Observable<Result<String>> logout(@Query("p") boolean p);
}
