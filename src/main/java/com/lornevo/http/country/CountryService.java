package com.lornevo.http.country;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The country the chat server sees the device in, and the push token upload (the path and key of
 * UserModuleImpl.updateToken2Server).
 */
public interface CountryService {

    @Headers("url_name:im_server")
    @GET("rest/apis/user/country")
    Observable<Result<CountyInfo>> getCountry();

    @Headers("url_name:im_server")
    @POST("rest/apis/user/token")
    Observable<Result<Object>> updateToken2Server(@Body TokenRequest request);
}
