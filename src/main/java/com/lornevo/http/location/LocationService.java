package com.lornevo.http.location;

import com.lornevo.http.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Reports the device's location to the chats that asked for it, on the path of
 * SessionModuleImpl.reportLocationByDistance.
 */
public interface LocationService {

    @Headers("url_name:im_server")
    @POST("rest/apis/location")
    Observable<Result<Object>> updateLocation(@Body UpdateLocationRequestBody body);
}
